/*
 * Singleton that turns gamepad KeyEvents into emulator codes, using the key map currently selected
 * in HandleConfigStore. The map and its screen-button flag are loaded on the first getKeyCode and
 * loaded again whenever useHandleConfig selects another map. The default-map, screen-button and
 * player-count getters forward to OperateManager's OperateConfig, which must already be set.
 * pressButton handles the codes that stand for on-screen F and C buttons by pressing or releasing
 * the matching OperateButton view, and returns false for any other code so the caller handles it.
 */
package com.norvinor.library;

import android.content.Context;
import android.view.InputDevice;
import android.view.KeyEvent;

import com.norvinor.library.bean.HandleConfig;
import com.norvinor.library.bean.OperateConfig;
import com.norvinor.library.ui.act.HandleMapEditActivity;
import com.norvinor.library.ui.view.OperateButton;
import com.norvinor.library.util.HandleConfigStore;

import java.util.HashMap;

/**
 * 手柄键位映射
 */
public class HandleKeyMapper {

    /**
     * Key names and emulator codes, index-aligned, one block per player (player 2's codes are
     * +100000). Written by OperateConfig.Builder.build().
     */
    public static String[] handleKeyNames;
    public static int[] handleKeyCodes;

    /**
     * The map in use and its show-screen-buttons flag, read by reloadHandleConfig().
     */
    private HandleConfig handleConfig;
    private boolean screenButtonShown;

    private HandleKeyMapper() {
    }

    public static HandleKeyMapper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final HandleKeyMapper INSTANCE = new HandleKeyMapper();
    }

    /**
     * Returns OperateManager's config as it is, so the three getters below throw
     * NullPointerException until a config has been set.
     */
    private OperateConfig getConfig() {
        return OperateManager.getInstance().getConfig();
    }

    /**
     * 默认键位（配置 0），key 为 KeyEvent 键值字符串
     */
    public HashMap<String, Integer> getDefaultHandleMap() {
        return getConfig().getDefaultHandleMap();
    }

    public boolean isDefaultShowScreenButton() {
        return getConfig().isDefaultShowScreenButton();
    }

    public int getSupportPlayerNum() {
        return getConfig().getSupportPlayerNum();
    }

    /**
     * 使用指定键位配置
     */
    public void useHandleConfig(int configId) {
        // The id is stored first, and reloadHandleConfig then reads that same id back from the
        // store.
        HandleConfigStore.getInstance().setLastConfigId(configId);
        reloadHandleConfig();
    }

    /**
     * 编辑指定键位配置
     */
    public void editHandleMap(int configId, Context context) {
        // Only opens the editor. The map in use is not reloaded here, so edits apply after the
        // next reloadHandleConfig or useHandleConfig.
        HandleMapEditActivity.start(context, configId);
    }

    /**
     * Reads the map in use again, with its show-screen-buttons flag. With screen buttons on, player
     * 1 plays on the screen (the editor hides player 1's rows), so the gamepad drives only player
     * 2's codes.
     */
    public void reloadHandleConfig() {
        int configId = HandleConfigStore.getInstance().getLastConfigId();
        handleConfig = HandleConfigStore.getInstance().getConfig(configId);
        screenButtonShown = HandleConfigStore.getInstance().isScreenButtonShown(configId);
    }

    /**
     * The emulator code that the map in use gives this key: 0-7 directions, 11-16 buttons, 901-908
     * F1-F4/C1-C4, +100000 for player 2. The key is "keyCode", or "descriptor:keyCode" in a
     * multi-handle map, as the editor stores it. -1 when the key is not mapped.
     */
    public int getKeyCode(KeyEvent event) {
        // First call loads the map lazily; if the store still has no map, every key counts as
        // unmapped.
        if (handleConfig == null) {
            reloadHandleConfig();
        }
        if (handleConfig == null) {
            return -1;
        }
        // Builds the lookup key the way the editor stores it. For example, key code 96 on a
        // multi-handle map with device descriptor d gives "d:96"; otherwise the key is "96".
        String key = String.valueOf(event.getKeyCode());
        InputDevice device = event.getDevice();
        // Without an InputDevice the plain key code is looked up, even on a multi-handle map.
        if (handleConfig.multiHandle() && device != null) {
            key = device.getDescriptor() + ":" + key;
        }
        Integer code = handleConfig.keyMap.get(key);
        // With screen buttons shown, codes below 100000 (player 1) are dropped. For example, 11
        // returns -1 while 100011 passes.
        if (code == null || (screenButtonShown && code < 100000)) {
            return -1;
        }
        return code;
    }

    /**
     * F1-F4 (901-904) and C1-C4 (905-908) press or release the on-screen button of that id.
     * Returns false for every other code, which goes to the core as it is.
     */
    public boolean pressButton(int code, boolean down) {
        if (code < 901 || code > 908) {
            return false;
        }
        OperateButton button = OperateManager.getInstance()
                .findButtonView(code < 905 ? "f" + (code - 900) : "c" + (code - 904));
        // Returns true even when no view has that id, so the caller treats the code as handled and
        // does not pass it on.
        if (button != null) {
            if (down) {
                // A press runs the button's action with false, and a release calls sendRelease.
                button.performAction(false);
            } else {
                button.sendRelease();
            }
        }
        return true;
    }
}
