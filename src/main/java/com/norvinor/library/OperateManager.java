package com.norvinor.library;

import android.view.View;

import com.norvinor.library.bean.CheatDataBean;
import com.norvinor.library.bean.Menu;
import com.norvinor.library.bean.OperateConfig;
import com.norvinor.library.bean.OperateModel;
import com.norvinor.library.listener.ArchiveActionListener;
import com.norvinor.library.listener.CheatOperations;
import com.norvinor.library.listener.LifecycleListener;
import com.norvinor.library.listener.MenuListener;
import com.norvinor.library.listener.OnToggleListener;
import com.norvinor.library.listener.OneKeyOperateListener;
import com.norvinor.library.listener.OperateModelListener;
import com.norvinor.library.listener.SimpleCallback;
import com.norvinor.library.listener.ViewProvider;
import com.norvinor.library.popup.HandleMapPopup;
import com.norvinor.library.popup.OperateConfigPopup;
import com.norvinor.library.ui.view.BaseOperateRocker;
import com.norvinor.library.ui.view.OperateButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 操作管理：菜单、监听者与开关状态的静态入口
 */
public class OperateManager {

    /**
     * 游戏文件路径
     */
    public static String gameDataPath;

    private static final OperateManager instance = new OperateManager();

    private static List<Menu> menus = new ArrayList<>();
    private static MenuListener menuListener;
    private static ArchiveActionListener archiveListener;
    private static SimpleCallback stateCallback;
    private static ViewProvider operateCallback;
    private static CheatOperations cheatProvider;
    private static CheatDataBean cheatData;

    private static boolean debug;
    private static boolean soundEnabled = true;
    private static boolean shakeEnabled;
    private static boolean speedEnabled;
    private static OnToggleListener soundListener;
    private static OnToggleListener shakeListener;
    private static OnToggleListener speedListener;

    /**
     * 1 portrait, 6 landscape
     */
    private static int handleMapping = 6;

    private static OperateModel operateModel = OperateModel.BOTH;
    private static List<OperateModelListener> operateModelListeners = new ArrayList<>();

    private OperateManager() {
    }

    public static OperateManager getInstance() {
        return instance;
    }

    /**
     * @return 自定义作弊文件路径
     */
    public String getCheatPath() {
        return cheatProvider == null ? null : cheatProvider.getCustomCheatPath();
    }

    public static void setConfig(OperateConfig config, Menu... configMenus) {
        menus = new ArrayList<>(Arrays.asList(configMenus));
        // BOTTOM_OPERATE starts the timer and BOTTOM_HANDLE stops it: each opens its config list
        // on the game screen.
        OperateManager2.getInstance().setTimerCallback(new LifecycleListener() {
            @Override
            public void onStart() {
                View anchor = getAnchor();
                if (anchor != null) {
                    new OperateConfigPopup(anchor.getContext()).showAtAnchor(anchor);
                }
            }

            @Override
            public void onStop() {
                View anchor = getAnchor();
                if (anchor != null) {
                    new HandleMapPopup(anchor.getContext()).showAtAnchor(anchor);
                }
            }
        });
        OperateManager2.getInstance().setConfig(config);
    }

    private static View getAnchor() {
        return operateCallback == null ? null : operateCallback.getView();
    }

    public static boolean containsMenu(Menu menu) {
        return menus.contains(menu);
    }

    /**
     * @return 已配置的底部菜单，按配置顺序
     */
    public static List<Menu> getBottomMenus() {
        List<Menu> bottomMenus = new ArrayList<>();
        for (Menu menu : menus) {
            if (menu.isBottomMenu()) {
                bottomMenus.add(menu);
            }
        }
        return bottomMenus;
    }

    public static boolean isShowButtons() {
        return containsMenu(Menu.BOTTOM_OPERATE);
    }

    public static boolean isHandleEnabled() {
        return containsMenu(Menu.BOTTOM_HANDLE);
    }

    public static void setOperateListeners(MenuListener listener, OperateButton.TouchType touchType,
                                           OneKeyOperateListener oneKeyOperateListener,
                                           BaseOperateRocker.DirectionMode directionMode,
                                           BaseOperateRocker.CallBackMode callBackMode,
                                           BaseOperateRocker.ShakeListener rockerShakeListener) {
        menuListener = listener;
        OperateManager2.getInstance().setListeners(touchType, oneKeyOperateListener);
        OperateManager2.getInstance().setRockerCallbacks(directionMode, callBackMode, rockerShakeListener);
    }

    public static MenuListener getHandleListener() {
        return menuListener;
    }

    public static MenuListener getPopupListener() {
        return menuListener;
    }

    public static void setArchiveListener(ArchiveActionListener listener) {
        archiveListener = listener;
    }

    public static ArchiveActionListener getBluetoothListener() {
        return archiveListener;
    }

    public static void setCallback(SimpleCallback callback) {
        stateCallback = callback;
    }

    public static SimpleCallback getStateListener() {
        return stateCallback;
    }

    /**
     * @param provider 提供游戏界面根 View
     */
    public static void setOperateCallback(ViewProvider provider) {
        operateCallback = provider;
    }

    public static ViewProvider getOperateCallback() {
        return operateCallback;
    }

    public static void setCheatProvider(CheatOperations provider) {
        cheatProvider = provider;
    }

    public static CheatOperations getCheatProvider() {
        return cheatProvider;
    }

    public static CheatOperations getCheatHandler() {
        return cheatProvider;
    }

    public static void setCheatData(CheatDataBean data) {
        cheatData = data;
    }

    public static CheatDataBean getCheatData() {
        return cheatData;
    }

    public static boolean hasCurrentCheatData() {
        return cheatData != null;
    }

    // Debug flag: gates logging and stack traces (read by isHandleConnected).
    public static void setTouchEnabled(boolean enabled) {
        debug = enabled;
    }

    public static boolean isHandleConnected() {
        return debug;
    }

    // Sound flag
    public static void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
        if (soundListener != null) {
            soundListener.onToggle(soundEnabled);
        }
    }

    public static void toggleTouch() {
        setSoundEnabled(!soundEnabled);
    }

    public static boolean isTouchEnabled() {
        return soundEnabled;
    }

    public static void setTouchpadListener(OnToggleListener listener) {
        soundListener = listener;
    }

    // Shake flag
    public static void setShakeEnabled(boolean enabled) {
        shakeEnabled = enabled;
        if (shakeListener != null) {
            shakeListener.onToggle(shakeEnabled);
        }
    }

    public static void toggleRocker() {
        setShakeEnabled(!shakeEnabled);
    }

    public static boolean isRockerVisible() {
        return shakeEnabled;
    }

    public static void setRockerListener(OnToggleListener listener) {
        shakeListener = listener;
    }

    // Speed flag
    public static void toggleMenu() {
        speedEnabled = !speedEnabled;
        if (speedListener != null) {
            speedListener.onToggle(speedEnabled);
        }
    }

    public static boolean isMenuVisible() {
        return speedEnabled;
    }

    public static void setSpeedListener(OnToggleListener listener) {
        speedListener = listener;
    }

    public static int getHandleMapping() {
        return handleMapping;
    }

    public static void setHandleMapping(int mapping) {
        handleMapping = mapping;
    }

    /**
     * @return 是否横屏
     */
    public static boolean isHandleMappingEnabled() {
        return handleMapping == 6;
    }

    /**
     * Flips landscape and portrait, loads that orientation's default layout and asks the menu
     * listener for the matching requested orientation (1 portrait, 6 sensor landscape).
     */
    public static void switchHandleMapping() {
        int mapping = handleMapping == 6 ? 1 : 6;
        handleMapping = mapping;
        OperateManager2.getInstance().reloadConfig(mapping);
        if (menuListener != null) {
            menuListener.onMenuItemSelected(mapping);
        }
    }

    public static OperateModel getOperateModel() {
        return operateModel;
    }

    /**
     * KEYBOARD → TOUCH → BOTH → KEYBOARD
     */
    public static void cycleOperateModel() {
        OperateModel[] models = OperateModel.values();
        operateModel = models[(operateModel.ordinal() + 1) % models.length];
        for (OperateModelListener listener : operateModelListeners) {
            listener.onModelChanged(operateModel);
        }
    }

    public static void addOperateModelListener(OperateModelListener listener) {
        operateModelListeners.add(listener);
    }
}
