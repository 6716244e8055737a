/*
 * Holds the on-screen control layout and the state around it. The singleton part keeps the
 * OperateConfig, the working button set for the page in use, the edit mode, and the rocker and
 * touch listeners. useKeyConfig fills the working set from a backup copy (pages 0 and 21) or from
 * a page's saved JSON, checking saved buttons against the landscape backup and falling back to
 * page 0 on error. finishEditing either saves the set in the background or rebuilds it from the
 * page. The static part holds the menus, app callbacks, cheat data, toggle flags with their
 * listeners, orientation and operate model; setConfig must run before most instance methods, which
 * read config without a null check.
 */
package com.norvinor.library;

import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.view.View;

import com.norvinor.DrawableIds;
import com.norvinor.library.bean.BaseOperateButtonBean;
import com.norvinor.library.bean.BurstOperateButtonBean;
import com.norvinor.library.bean.CheatDataBean;
import com.norvinor.library.bean.ClickOperateButtonBean;
import com.norvinor.library.bean.CombOperateButtonBean;
import com.norvinor.library.bean.Direction;
import com.norvinor.library.bean.Menu;
import com.norvinor.library.bean.OneKeyOperate;
import com.norvinor.library.bean.OneKeyOperateButtonBean;
import com.norvinor.library.bean.OperateConfig;
import com.norvinor.library.bean.OperateModel;
import com.norvinor.library.bean.RockerOperateButtonBean;
import com.norvinor.library.listener.ArchiveActionListener;
import com.norvinor.library.listener.CheatOperations;
import com.norvinor.library.listener.LifecycleListener;
import com.norvinor.library.listener.MenuListener;
import com.norvinor.library.listener.OnToggleListener;
import com.norvinor.library.listener.OneKeyOperateListener;
import com.norvinor.library.listener.OperateLayoutController;
import com.norvinor.library.listener.OperateModelListener;
import com.norvinor.library.listener.PositionListener;
import com.norvinor.library.listener.SimpleCallback;
import com.norvinor.library.listener.ViewProvider;
import com.norvinor.library.popup.HandleMapPopup;
import com.norvinor.library.popup.OperateConfigPopup;
import com.norvinor.library.ui.view.BaseOperateRocker;
import com.norvinor.library.ui.view.OperateButton;
import com.norvinor.library.util.FileUtils;
import com.norvinor.library.util.LogUtils;
import com.norvinor.library.util.SettingsStore;
import com.norvinor.library.util.TaskExecutor;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 操作管理：按键布局与模式（单例），以及菜单、监听者与开关状态（静态）
 */
public class OperateManager {
    /**
     * The log tag passed to every LogUtils call in this class.
     */
    private static String TAG = "OperateManager";
    /**
     * Starts in mode 1 when the fast menu was left expanded, otherwise in mode 3.
     */
    private int mode = SettingsStore.getInstance().isFastMenuExpanded() ? 1 : 3;

    /**
     * The last rocker type applied or loaded, starting at RockerOperateButtonBean.NULL.
     * toggleRockerType decides the next type from it.
     */
    private int rockerType = RockerOperateButtonBean.NULL;

    /**
     * The controller that owns the button views; every call through it is skipped while it is
     * null.
     */
    private OperateLayoutController viewCallback;


    /**
     * Installed by setConfig. showOperateConfigPopup calls its onStart and showHandleMapPopup its
     * onStop, and both do nothing while it is null.
     */
    private LifecycleListener configPopupLauncher;

    /**
     * These listeners and modes are stored by setListeners and setRockerCallbacks and read back
     * only through the getters below.
     */
    private OneKeyOperateListener operateListener;
    private OperateButton.TouchType touchType;
    private BaseOperateRocker.DirectionMode directionMode;
    private BaseOperateRocker.CallBackMode callBackMode;
    private BaseOperateRocker.ShakeListener rockerListener;

    /**
     * Created on the first addModeListener; switchMode notifies the listeners in the order they
     * were added.
     */
    private List<PositionListener> modeListeners;
    /**
     * 当前按键配置，默认为0
     */
    private int currentKeyConfig = 0;
    /**
     * 编辑按键配置
     */
    private int editKeyConfig = 1;
    /**
     * Source of the backups, colours, burst period and working button set. It stays null until
     * applyConfig receives a non-null config.
     */
    private OperateConfig config;

    /**
     * 游戏文件路径
     */
    public static String gameDataPath;

    /**
     * Replaced as a whole by setConfig; getBottomMenus keeps its order.
     */
    private static List<Menu> menus = new ArrayList<>();
    private static MenuListener menuListener;
    private static ArchiveActionListener archiveListener;
    private static SimpleCallback stateCallback;
    private static ViewProvider operateCallback;
    private static CheatOperations cheatProvider;
    /**
     * Written by setCheatData; a null value makes hasCurrentCheatData return false.
     */
    private static CheatDataBean cheatData;

    private static boolean debug;
    /**
     * Sound starts on, while shake and speed start off.
     */
    private static boolean soundEnabled = true;
    private static boolean shakeEnabled;
    private static boolean speedEnabled;
    private static OnToggleListener soundListener;
    private static OnToggleListener shakeListener;
    private static OnToggleListener speedListener;

    /**
     * 1 portrait, 6 landscape
     */
    private static int orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;

    /**
     * Starts at BOTH; cycleOperateModel moves it one ordinal forward each call.
     */
    private static OperateModel operateModel = OperateModel.BOTH;
    /**
     * Listeners are only added, never removed, and each one hears every cycle.
     */
    private static List<OperateModelListener> operateModelListeners = new ArrayList<>();

    /**
     * Created on first getInstance through class initialisation, which the JVM performs once even
     * across threads.
     */
    private static class InstanceHolder {
        private static OperateManager instance = new OperateManager();
    }


    public boolean isMode3(){
        return mode==3;
    }

    public boolean isMode2(){
        return mode==2;
    }
    public void showOperateConfigPopup() {
        if (configPopupLauncher != null) {
            configPopupLauncher.onStart();
        }
    }

    public void showHandleMapPopup() {
        if (configPopupLauncher != null) {
            configPopupLauncher.onStop();
        }
    }


    public int getNormalColor(){
        // Both colour getters throw while config is null.
        return config.getOperateButtonLocNormalColor();
    }

    public int getSelectedColor(){
        return config.getOperateButtonLocSelectedColor();
    }

    public static OperateManager getInstance() {
        return InstanceHolder.instance;
    }

    private OperateManager(){

    }

    OperateConfig getConfig() {
        return config;
    }

    void applyConfig(OperateConfig config) {
        // A null config is ignored and the previous one kept. Most methods read config without a
        // null check, so a non-null config must be set before they are used.
        if (config == null) {
            return;
        }
        this.config = config;
        //最后一次操作所在页面
        int position = SettingsStore.getInstance().getLastConfigPosition();
        // Reloads the saved page, so setting a config rebuilds the working set and clears the
        // views.
        useKeyConfig(position);
    }

    public void setViewCallback(OperateLayoutController viewCallback) {
        this.viewCallback = viewCallback;
    }

    void setConfigPopupLauncher(LifecycleListener configPopupLauncher) {
        this.configPopupLauncher = configPopupLauncher;
    }

    public void setListeners(OperateButton.TouchType touchType, OneKeyOperateListener operateListener) {
        this.touchType = touchType;
        this.operateListener = operateListener;
    }
    public void addModeListener(PositionListener modeListener){
        // Created lazily; removeModeListener does nothing before the first add.
        if(modeListeners==null){
            modeListeners=new ArrayList<>();
        }
        modeListeners.add(modeListener);
    }

    public void removeModeListener(PositionListener modeListener){
        if(modeListeners==null){
            return;
        }
        modeListeners.remove(modeListener);
    }

    public void setRockerCallbacks(BaseOperateRocker.DirectionMode directionMode, BaseOperateRocker.CallBackMode callBackMode,
                                   BaseOperateRocker.ShakeListener rockerListener) {
        this.directionMode = directionMode;
        this.callBackMode = callBackMode;
        this.rockerListener = rockerListener;
        // Stored for rockers created later, and also pushed to a rocker view that is already
        // shown.
        if (viewCallback != null) {
            //改变已有摇杆的监听
            BaseOperateRocker operateRocker = viewCallback.getCurrentRockerView();
            if (operateRocker != null) {
                operateRocker.setCallBackMode(callBackMode);
                operateRocker.setShakeDirection(directionMode, rockerListener);
            }
        }
    }


    public RockerOperateButtonBean getRockerButton() {
        BaseOperateButtonBean buttonBean;
        // Returns the first rocker in iteration order, or null when there is none.
        for (Iterator<BaseOperateButtonBean> iterator = config.getOperateButtons().iterator(); iterator.hasNext(); ) {
            buttonBean = iterator.next();
            if (buttonBean instanceof RockerOperateButtonBean) {
                return (RockerOperateButtonBean) buttonBean;
            }
        }
        return null;
    }




    public Set<BaseOperateButtonBean> getOperateButtons() {
        return config.getOperateButtons();
    }


    public OperateButton.TouchType getTouchType() {
        return touchType;
    }

    public OneKeyOperateListener getOperateListener() {
        return operateListener;
    }

    public BaseOperateRocker.DirectionMode getDirectionMode() {
        return directionMode;
    }

    public BaseOperateRocker.CallBackMode getCallBackMode() {
        return callBackMode;
    }

    public BaseOperateRocker.ShakeListener getRockerListener() {
        return rockerListener;
    }

    /**
     * 使用按键配置
     * @param page 哪一页
     */
    public void useKeyConfig(int page) {
        LogUtils.logInfo(TAG,"使用按键配置："+page);
        // Recorded before loading, so setEditKeyConfig compares against the page now in use.
        currentKeyConfig = page;

        // This is saved before loading. If loading fails, resetToDefaultConfig goes through
        // useKeyConfig(0), which overwrites it with 0.
        SettingsStore.getInstance().saveLastConfigPosition(page);

        LinkedHashSet<BaseOperateButtonBean> buttonBeans;
        if (page == 0) {
            // Pages 0 and 21 start from a deep copy of the landscape or portrait backup, so later
            // edits to the working set leave the backups as they were. Any other page starts empty
            // and is filled from its saved JSON by loadOperateButtons.
            buttonBeans = FileUtils.deepCopy(config.getBackupLandscapeButtons());
        } else if (page == 21) {
            buttonBeans = FileUtils.deepCopy(config.getBackupPortraitButtons());
        } else {
            buttonBeans = new LinkedHashSet<>();
        }
        // The fresh set must be in the config before loadOperateButtons runs, because that method
        // adds to whatever config.getOperateButtons() returns.
        config.setOperateButtons(buttonBeans);
        // For a saved page this may fall back to resetToDefaultConfig, which runs useKeyConfig(0)
        // inside this call. That ends the nesting, since page 0 never reads saved JSON, and then
        // notifyConfigChanged runs once more here.
        loadOperateButtons(page);
        notifyConfigChanged();
    }

    public int getMode() {
        return mode;
    }

    public BaseOperateButtonBean getSelectedButton(){
        // Returns the first selected bean in set order, or null when no bean is selected.
        for (BaseOperateButtonBean buttonBean : config.getOperateButtons()) {
            if(buttonBean.isSelected()) {
                return buttonBean;
            }
        }
        return null;
    }

    void reloadConfig(int orientation) {
        SettingsStore.getInstance().clearFastLocation();
        // Orientation 6 selects landscape page 0 and any other orientation selects portrait page
        // 21. Fast location is cleared first.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            useKeyConfig(0);
        } else {
            useKeyConfig(21);
        }
    }

    /**
     * 切换状态
     *
     * @param mode 状态
     */
    public void switchMode(int mode) {
        int oldMode = this.mode;
        // Switching to the current mode does nothing: no listeners fire and the menu is not
        // touched.
        if (oldMode != mode) {
            this.mode = mode;
            LogUtils.logInfo(TAG,"切换状态---"+oldMode+">>>"+mode);
            if (modeListeners != null) {
                for (PositionListener modeListener : modeListeners) {
                    // Listeners receive the new mode first, then the old one.
                    modeListener.onPositionChanged(mode,oldMode);
                }
            }
            MenuListener menuListener = OperateManager.getMenuListener();
            if (menuListener != null) {
                // Mode 0 dismisses the menu. Mode 1 hides it only when the previous mode was not
                // 3. Other changes leave the menu alone.
                if (mode == 0) {
                    menuListener.dismissMenu();
                } else if (oldMode != 3) {
                    // For example, finishEditing going from 2 to 1 hides the menu, while a switch
                    // from 3 to 1 leaves it as it was.
                    if (mode == 1) {
                        menuListener.hideMenu();
                    }
                }
            }
        }
    }

    /**
     * Asks each bean's equals whether it matches the id string; an empty set gives false.
     */
    private boolean containsButton(String keyId, LinkedHashSet<BaseOperateButtonBean> buttonBeans) {
        for (BaseOperateButtonBean bean : buttonBeans) {
            if (bean.equals(keyId)) {
                return true;
            }
        }
        return false;
    }

    private <T extends ClickOperateButtonBean> T matchBackupButton(T buttonBean, LinkedHashSet<BaseOperateButtonBean> operateButtonBeans) {
        // The hash lookup rejects early. The loop then finds the equal backup instance to copy
        // from, which relies on equals and hashCode agreeing.
        if (operateButtonBeans.contains(buttonBean)) {
            for (BaseOperateButtonBean bean : operateButtonBeans) {
                if (bean instanceof ClickOperateButtonBean && bean.equals(buttonBean)) {
                    ClickOperateButtonBean backupButtonBean = (ClickOperateButtonBean) bean;
                    // Background ids always come from the backup, never from the saved JSON. A
                    // null result tells the caller to drop the button.
                    buttonBean.setNormalBgResId(backupButtonBean.getNormalBgResId());
                    buttonBean.setPressBgResId(backupButtonBean.getPressBgResId());
                    // Returns the same instance it was given, now carrying the backup's
                    // backgrounds.
                    return buttonBean;
                }
            }

        }
        return null;
    }

    private void applyRockerType(int rockerType) {
        // Recorded before the NULL check, so after a page with no rocker toggleRockerType sees -1
        // and switches to CLASSIC.
        this.rockerType = rockerType;
        // -1 means no rocker: the type is recorded and the buttons are left unchanged.
        if (rockerType == RockerOperateButtonBean.NULL) {
            return;
        }
        RockerOperateButtonBean rockerButton = getRockerButton();
        if (rockerButton != null) {
            //切换摇杆样式
            rockerButton.setRockerType(rockerType);
        } else {
            //没有摇杆，添加摇杆
            config.getOperateButtons().add(new RockerOperateButtonBean(-1, -1, rockerType));
        }
        if (viewCallback != null) {
            // The view replaces its rocker even when only the type of an existing bean changed.
            viewCallback.replaceRocker(rockerType);
        }
    }

    private void loadOperateButtons(int page) {
        // Both default pages take the rocker type from the landscape backup, even portrait page
        // 21.
        if (page == 0) {
            applyRockerType(getBackupRockerType());
            OperateManager.setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (page == 21) {
            applyRockerType(getBackupRockerType());
            OperateManager.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            // The saved JSON is the array that saveButtons wrote for this same page number.
            String json = SettingsStore.getInstance().getConfig(page);
            if (!TextUtils.isEmpty(json)) {
                int pageOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                try {
                    JSONArray jsonArray = JSON.parseArray(json);
                    // Pages above 10 use orientation 1, like portrait page 21, and the rest use 6,
                    // like landscape page 0. For example, page 12 gives 1 and page 3 gives 6. If
                    // anything throws, the catch sets 6 back for the landscape page 0 it loads.
                    pageOrientation = page > 10 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                    // Saved buttons are always checked against the landscape backup, whatever the
                    // page number.
                    LinkedHashSet<BaseOperateButtonBean> configOperateButtons = config.getBackupLandscapeButtons();
                    LinkedHashSet<BaseOperateButtonBean> operateButtons = config.getOperateButtons();
                    // Objects are added in array order, so the working set keeps the saved order;
                    // a bean equal to one already added is ignored by the LinkedHashSet.
                    for (int j = 0; j < jsonArray.size(); j++) {
                        JSONObject object = jsonArray.getJSONObject(j);
                        if (object == null) {
                            continue;
                        }
                        // The first key found decides the bean type, checked in this order:
                        // rockerType, combType, oneKeyType, burst. An object with none of them is
                        // read as a plain click button.
                        if (object.containsKey("rockerType")) {
                            RockerOperateButtonBean buttonBean = object.toJavaObject(RockerOperateButtonBean.class);
                            // A saved rocker is added without any backup check, and if the array
                            // holds several rockers the last one's type is the one recorded.
                            operateButtons.add(buttonBean);
                            // Only the field is recorded, for toggleRockerType; unlike
                            // applyRockerType, no view is touched.
                            rockerType = buttonBean.getRockerType();
                            continue;
                        }
                        if (object.containsKey("combType")) {
                            CombOperateButtonBean buttonBean = object.toJavaObject(CombOperateButtonBean.class);
                            Iterator<BurstOperateButtonBean> iterator = buttonBean.getBurstOperateButtonBeans().iterator();
                            while (iterator.hasNext()) {
                                BurstOperateButtonBean burstButtonBean = iterator.next();
                                // A burst entry with no equal button in the backup is dropped on
                                // its own. A comb left with no entries is not added at all.
                                if (matchBackupButton(burstButtonBean, configOperateButtons) == null) {
                                    //菜单中不存在该按钮
                                    iterator.remove();
                                }
                            }
                            if (!buttonBean.getBurstOperateButtonBeans().isEmpty()) {
                                // notifyBgResId runs only on combs that keep at least one entry.
                                CombOperateButtonBean.notifyBgResId(buttonBean);
                                operateButtons.add(buttonBean);
                            }
                            continue;
                        }
                        if (object.containsKey("oneKeyType")) {
                            OneKeyOperateButtonBean buttonBean = object.toJavaObject(OneKeyOperateButtonBean.class);
                            List<OneKeyOperate> keys = buttonBean.getOperates();
                            Iterator<OneKeyOperate> iterator = keys.iterator();
                            while (iterator.hasNext()) {
                                OneKeyOperate key = iterator.next();
                                // SEND and the direction keys are kept without a backup check. Any
                                // other key survives only if containsButton finds it in the
                                // backup.
                                if (key.getKeyId().equals("SEND")) {
                                    continue;
                                }
                                boolean isMove = false;
                                for (Direction direction : Direction.values()) {
                                    if (key.getKeyId().equals(direction.name())) {
                                        isMove = true;
                                        break;
                                    }
                                }
                                if (!isMove && !containsButton(key.getKeyId(), configOperateButtons)) {
                                    iterator.remove();
                                }
                            }
                            // As with combs, a one-key button left with no keys is dropped.
                            if (!keys.isEmpty()) {
                                OneKeyOperateButtonBean.notifyBgResId(buttonBean);
                                operateButtons.add(buttonBean);
                            }
                            continue;
                        }
                        if (object.containsKey("burst")) {
                            BurstOperateButtonBean buttonBean = object.toJavaObject(BurstOperateButtonBean.class);
                            if (matchBackupButton(buttonBean, configOperateButtons) != null) {
                                operateButtons.add(buttonBean);
                            }
                            continue;
                        }
                        ClickOperateButtonBean buttonBean = object.toJavaObject(ClickOperateButtonBean.class);
                        // A click button with no equal in the backup is dropped, the same as a
                        // burst.
                        if (matchBackupButton(buttonBean, configOperateButtons) != null) {
                            operateButtons.add(buttonBean);
                        }
                    }
                } catch (Exception e) {
                    // The stack trace is printed only in debug mode. The fallback to defaults
                    // happens either way.
                    if (OperateManager.isDebug()) {
                        e.printStackTrace();
                    }
                    pageOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                    resetToDefaultConfig();
                } finally {
                    // This runs after any resetToDefaultConfig in the catch, so the orientation
                    // chosen here is the one left in effect.
                    OperateManager.setOrientation(pageOrientation);
                }

            } else {
                // A missing or empty saved config is handled like a broken one.
                resetToDefaultConfig();
            }
        }
    }

    private void resetToDefaultConfig() {
        LogUtils.logInfo(TAG,"上次的按键配置有错误，改为使用默认配置");
        // Clears the stored page data and fast location, then loads page 0.
        SettingsStore.getInstance().clearLastConfig();
        SettingsStore.getInstance().clearFastLocation();
        useKeyConfig(0);
    }

    private int getBackupRockerType() {
        LinkedHashSet<BaseOperateButtonBean> buttons = config.getBackupLandscapeButtons();
        if (config != null && buttons != null) {
            // The first rocker in the landscape backup decides the type; when there is none the
            // result is RockerOperateButtonBean.NULL.
            for (BaseOperateButtonBean bean : buttons) {
                if (bean instanceof RockerOperateButtonBean) {
                    return ((RockerOperateButtonBean) bean).getRockerType();
                }
            }
        }
        return RockerOperateButtonBean.NULL;
    }

    public void toggleRockerType(){
        // Any type other than 0, including -1, switches to 0, and 0 switches to 1.
        if(rockerType!=RockerOperateButtonBean.CLASSIC){
            applyRockerType(RockerOperateButtonBean.CLASSIC);
        }else{
            applyRockerType(RockerOperateButtonBean.CROSS);
        }
    }
    /**
     * Returns a new set, so changes to the set leave the config alone, but the beans in it are the
     * same objects as in the working set.
     */
    public LinkedHashSet<OneKeyOperateButtonBean> getOneKeyButtons() {
        LinkedHashSet<OneKeyOperateButtonBean> buttonBeans = new LinkedHashSet<>();
        LinkedHashSet<BaseOperateButtonBean> operateButtonBeans = config.getOperateButtons();
        for (BaseOperateButtonBean buttonBean : operateButtonBeans) {
            if (buttonBean instanceof OneKeyOperateButtonBean) {
                buttonBeans.add((OneKeyOperateButtonBean) buttonBean);
            }
        }
        return buttonBeans;
    }

    /**
     *
     * @param editKeyConfig 哪一页、序号
     */
    public void setEditKeyConfig(int editKeyConfig) {
        LogUtils.logInfo(TAG,"编辑按键配置："+editKeyConfig);
        this.editKeyConfig = editKeyConfig;
        // The page is reloaded only when it differs from the one in use, and the mode always ends
        // at 2.
        if (editKeyConfig != currentKeyConfig) {
            useKeyConfig(editKeyConfig);
        }
        // Mode listeners fire only if the mode was not already 2.
        getInstance().switchMode(2);
    }

    /**
     * Unlike the page 0 and 21 loads in useKeyConfig, no copy is made here.
     */
    public HashSet<BaseOperateButtonBean> getBackupButtons(boolean landscape) {
        if (landscape) {
            return config.getBackupLandscapeButtons();
        } else {
            return config.getBackupPortraitButtons();
        }
    }

    public void clearOperateButtons() {
        // Starts from an empty set, then keeps only what loadOperateButtons adds for
        // editKeyConfig.
        config.setOperateButtons(new LinkedHashSet<BaseOperateButtonBean>());
        // Nothing is saved here: the page's stored JSON, or page 0 when it has none, rebuilds the
        // set.
        loadOperateButtons(editKeyConfig);
        notifyConfigChanged();
    }

    /**
     * Called after useKeyConfig and clearOperateButtons replace the working set.
     */
    public void notifyConfigChanged() {
        if (viewCallback != null) {
            viewCallback.clearButtons();
        }
    }

    public void showSaveConfigDialog() {
        if (viewCallback != null) {
            viewCallback.showSaveConfigDialog();
        }
    }

    /**
     * Returns a new set holding the same comb bean objects as the working set, in its order.
     */
    public LinkedHashSet<CombOperateButtonBean> getCombButtons() {
        LinkedHashSet<CombOperateButtonBean> buttonBeans = new LinkedHashSet<>();
        LinkedHashSet<BaseOperateButtonBean> operateButtonBeans = config.getOperateButtons();
        for (BaseOperateButtonBean buttonBean : operateButtonBeans) {
            if (buttonBean instanceof CombOperateButtonBean) {
                buttonBeans.add((CombOperateButtonBean) buttonBean);
            }
        }
        return buttonBeans;
    }

    public long getBurstPeriod(){
        return config.getBurstPeriod();
    }

    /**
     * 获取按键对应的drawableResId
     */
    public int getButtonDrawableRes(String keyId) {
        // Lookup order: SEND, then direction names, then click buttons in the landscape backup.
        // Returns -1 when nothing matches; keyId must be non-null.
        if (keyId.equals("SEND")) {
            return DrawableIds.button_send;
        } else {
            for (Direction direction : Direction.values()) {
                if (keyId.equals(direction.name())) {
                    return direction.getDrawableRes();
                }
            }
            LinkedHashSet<BaseOperateButtonBean> operateButtonBeans = config.getBackupLandscapeButtons();
            if (operateButtonBeans != null) {
                for (BaseOperateButtonBean bean : operateButtonBeans) {
                    if (bean instanceof ClickOperateButtonBean) {
                        // Backup click buttons are matched by id string equality, unlike
                        // containsButton, which uses the bean's equals.
                        if (bean.getId().equals(keyId)) {
                            return ((ClickOperateButtonBean) bean).getNormalBgResId();
                        }
                    }
                }
            }
        }
        return -1;
    }

    public void notifyButtonUpdated(BaseOperateButtonBean buttonBean){
        if (viewCallback != null) {
            viewCallback.updateButton(buttonBean);
        }
    }

    public float getClassicRockerRatio(){
        return config.getClassicRockerCallbackRatio();
    }

    OperateButton findButtonView(String id) {
        // Null or empty ids return null without asking the view.
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        if (viewCallback != null) {
            return viewCallback.findOperateButton(id);
        }
        return null;
    }

    private void saveButtons(final LinkedHashSet<BaseOperateButtonBean> buttons) {
        final int page = editKeyConfig;
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // A null or empty set is never written, so an earlier save for the page stays in
                // place.
                if (buttons == null || buttons.isEmpty()) {
                    return;
                }
                String data = JSON.toJSONString(buttons);
                // The target page is the editKeyConfig taken when the task was queued, and the
                // set is the copy finishEditing made then. This JSON is what loadOperateButtons
                // parses back.
                SettingsStore.getInstance().saveConfig(page, data);
                LogUtils.logInfo(TAG,"保存配置:"+page);
            }
        });
    }

    public void finishEditing(boolean keepEdits) {
        // true keeps the edits by saving the working set. false drops them by rebuilding from what
        // editKeyConfig loads. Either way the mode ends at 1.
        if (keepEdits) {
            // The deep copy is taken on the calling thread, so later edits to the working set
            // cannot change what the background task serialises.
            LinkedHashSet<BaseOperateButtonBean> buttons = FileUtils.deepCopy(config.getOperateButtons());
            saveButtons(buttons);
        } else {
            // For example, after editing page 3 this empties the set and reloads page 3's saved
            // JSON, or page 0 when page 3 has none.
            clearOperateButtons();
        }
        getInstance().switchMode(1);
    }

    /**
     * @return 自定义作弊文件路径
     */
    public String getCheatPath() {
        return cheatProvider == null ? null : cheatProvider.getCustomCheatPath();
    }

    public static void setConfig(OperateConfig config, Menu... configMenus) {
        // Copies the varargs into a new list, so later changes to the caller's array do not change
        // the menus.
        menus = new ArrayList<>(Arrays.asList(configMenus));
        // BOTTOM_OPERATE opens the button-layout list (onStart) and BOTTOM_HANDLE the gamepad-map
        // list (onStop), each on the game screen.
        getInstance().setConfigPopupLauncher(new LifecycleListener() {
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
        // Runs after the menus and launcher are in place, and reloads the last saved page.
        getInstance().applyConfig(config);
    }

    /**
     * Returns the game view from setOperateCallback; both popups are skipped while it is missing.
     */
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

    public static boolean hasOperateMenu() {
        return containsMenu(Menu.BOTTOM_OPERATE);
    }

    public static boolean hasHandleMenu() {
        return containsMenu(Menu.BOTTOM_HANDLE);
    }

    public static void setOperateListeners(MenuListener listener, OperateButton.TouchType touchType,
                                           OneKeyOperateListener oneKeyOperateListener,
                                           BaseOperateRocker.DirectionMode directionMode,
                                           BaseOperateRocker.CallBackMode callBackMode,
                                           BaseOperateRocker.ShakeListener rockerShakeListener) {
        // The menu listener is stored statically, and the rest go to the singleton;
        // setRockerCallbacks also updates a rocker already on screen.
        menuListener = listener;
        getInstance().setListeners(touchType, oneKeyOperateListener);
        getInstance().setRockerCallbacks(directionMode, callBackMode, rockerShakeListener);
    }

    public static MenuListener getMenuListener() {
        return menuListener;
    }

    public static void setArchiveListener(ArchiveActionListener listener) {
        archiveListener = listener;
    }

    public static ArchiveActionListener getArchiveListener() {
        return archiveListener;
    }

    public static void setStateCallback(SimpleCallback callback) {
        stateCallback = callback;
    }

    public static SimpleCallback getStateCallback() {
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

    public static void setCheatData(CheatDataBean data) {
        cheatData = data;
    }

    public static CheatDataBean getCheatData() {
        return cheatData;
    }

    public static boolean hasCurrentCheatData() {
        return cheatData != null;
    }

    // Debug flag: gates logging and stack traces (read by isDebug).
    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static boolean isDebug() {
        return debug;
    }

    // Sound flag
    public static void setSoundEnabled(boolean enabled) {
        // The listener gets the value on every call, even when it did not change.
        soundEnabled = enabled;
        if (soundListener != null) {
            soundListener.onToggle(soundEnabled);
        }
    }

    public static void toggleSound() {
        setSoundEnabled(!soundEnabled);
    }

    public static boolean isSoundEnabled() {
        return soundEnabled;
    }

    public static void setSoundListener(OnToggleListener listener) {
        soundListener = listener;
    }

    // Shake flag
    public static void setShakeEnabled(boolean enabled) {
        shakeEnabled = enabled;
        if (shakeListener != null) {
            shakeListener.onToggle(shakeEnabled);
        }
    }

    public static void toggleShake() {
        setShakeEnabled(!shakeEnabled);
    }

    public static boolean isShakeEnabled() {
        return shakeEnabled;
    }

    public static void setShakeListener(OnToggleListener listener) {
        shakeListener = listener;
    }

    // Speed flag
    public static void toggleSpeed() {
        // Speed has no setter: it can only be flipped, and the listener hears each flip.
        speedEnabled = !speedEnabled;
        if (speedListener != null) {
            speedListener.onToggle(speedEnabled);
        }
    }

    public static boolean isSpeedEnabled() {
        return speedEnabled;
    }

    public static void setSpeedListener(OnToggleListener listener) {
        speedListener = listener;
    }

    public static int getOrientation() {
        return orientation;
    }

    /**
     * A plain write with no listener; loadOperateButtons calls it on every page load.
     */
    public static void setOrientation(int orientation) {
        OperateManager.orientation = orientation;
    }

    /**
     * @return 是否横屏
     */
    public static boolean isLandscape() {
        return orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }

    /**
     * Flips landscape and portrait, loads that orientation's default layout and asks the menu
     * listener for the matching requested orientation (1 portrait, 6 sensor landscape).
     */
    public static void switchOrientation() {
        // For example, 6 gives 1 and 1 gives 6, and any other stored value also becomes 6.
        int newOrientation = orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        orientation = newOrientation;
        // Page 0 or 21 is loaded before the menu listener is told of the new orientation.
        getInstance().reloadConfig(newOrientation);
        if (menuListener != null) {
            menuListener.onOrientationChanged(newOrientation);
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
        // Steps in enum declaration order and wraps the last model back to the first; listeners
        // hear the new model only after it is stored.
        operateModel = models[(operateModel.ordinal() + 1) % models.length];
        for (OperateModelListener listener : operateModelListeners) {
            listener.onModelChanged(operateModel);
        }
    }

    public static void addOperateModelListener(OperateModelListener listener) {
        operateModelListeners.add(listener);
    }
}
