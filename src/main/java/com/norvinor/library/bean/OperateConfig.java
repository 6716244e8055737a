/*
 * Holds the on-screen control settings: marker colours, landscape and portrait button layouts,
 * burst period, classic rocker ratio, player count and key maps. Builder collects the settings
 * with chained setters, and build() turns them into an OperateConfig. On each call, build() first
 * writes player-expanded key names and codes into static fields of HandleKeyMapper, so the latest
 * build replaces those tables for every reader. Next it builds each orientation's button set,
 * filling default alpha and size ratio on the beans. The private constructor then passes the sets
 * and the default key map through FileUtils.deepCopy.
 */
package com.norvinor.library.bean;

import android.graphics.Color;

import com.norvinor.library.HandleKeyMapper;
import com.norvinor.library.util.FileUtils;

import java.util.HashMap;
import java.util.LinkedHashSet;

/**
 * 操作配置类
 */
public class OperateConfig {

    /**
     * 面板点位默认色值
     */
    private int operateButtonLocNormalColor;

    /**
     * 面板点位选中色值
     */
    private int operateButtonLocSelectedColor;

    /**
     * The constructor never sets this, so it stays null until setOperateButtons is called.
     */
    private LinkedHashSet<BaseOperateButtonBean> operateButtons;

    /**
     * Holds the map given to Builder.setHandleMap after FileUtils.deepCopy; unlike the static key
     * tables, it is not expanded per player.
     */
    private HashMap<String, Integer> defaultHandleMap;

    /**
     * Null until setCurrentHandleMap is called; the constructor does not set it.
     */
    private HandleConfig currentHandleMap;

    private long burstPeriod;

    /**
     * The constructor always overwrites this 1f initializer, so an instance gets the Builder's
     * value, which is 0 unless setClassicRockerCallbackRatio was called.
     */
    private float classicRockerCallbackRatio = 1f;

    /**
     * Stays null when the Builder had no portrait layout, because the constructor only fills it
     * for a non-null portrait set.
     */
    private LinkedHashSet<BaseOperateButtonBean> backupPortraitButtons;

    private LinkedHashSet<BaseOperateButtonBean> backupLandscapeButtons;

    private boolean defaultShowScreenButton;

    /**
     * Stored as given to the Builder, default 2; the same count decides how many copies of the key
     * tables build() writes.
     */
    private int supportPlayerNum;

    /**
     * 获取备份横屏操作按钮信息
     */
    public LinkedHashSet<BaseOperateButtonBean> getBackupLandscapeButtons() {
        return backupLandscapeButtons;
    }

    /**
     * 获取备份竖屏操作按钮信息
     */
    public LinkedHashSet<BaseOperateButtonBean> getBackupPortraitButtons() {
        return backupPortraitButtons;
    }

    /**
     * 获取连发周期
     */
    public long getBurstPeriod() {
        return burstPeriod;
    }

    /**
     * 获取传统摇杆转义比例
     */
    public float getClassicRockerCallbackRatio() {
        return classicRockerCallbackRatio;
    }

    /**
     * 获取当前按键键值集合
     */
    public HandleConfig getCurrentHandleMap() {
        return currentHandleMap;
    }

    /**
     * 获取默认键值集合
     */
    public HashMap<String, Integer> getDefaultHandleMap() {
        return defaultHandleMap;
    }

    /**
     * 获取面板点位默认色值
     */
    public int getOperateButtonLocNormalColor() {
        return operateButtonLocNormalColor;
    }

    /**
     * 获取面板点位选中色值
     */
    public int getOperateButtonLocSelectedColor() {
        return operateButtonLocSelectedColor;
    }

    /**
     * 获取操作按钮集合
     */
    public LinkedHashSet<BaseOperateButtonBean> getOperateButtons() {
        return operateButtons;
    }

    /**
     * 获取支持的玩家数
     */
    public int getSupportPlayerNum() {
        return supportPlayerNum;
    }

    /**
     * 是否默认显示屏幕按键
     */
    public boolean isDefaultShowScreenButton() {
        return defaultShowScreenButton;
    }

    /**
     * 设置当前按键键值集合
     */
    public void setCurrentHandleMap(HandleConfig currentHandleMap) {
        this.currentHandleMap = currentHandleMap;
    }

    /**
     * 设置面板点位默认色值
     */
    public void setOperateButtonLocNormalColor(int operateButtonLocNormalColor) {
        this.operateButtonLocNormalColor = operateButtonLocNormalColor;
    }

    /**
     * 设置面板点位选中色值
     */
    public void setOperateButtonLocSelectedColor(int operateButtonLocSelectedColor) {
        this.operateButtonLocSelectedColor = operateButtonLocSelectedColor;
    }

    /**
     * 设置操作按钮集合
     */
    public void setOperateButtons(LinkedHashSet<BaseOperateButtonBean> operateButtons) {
        this.operateButtons = operateButtons;
    }

    /**
     * 仅由Builder构造
     */
    private OperateConfig(int operateButtonLocNormalColor, int operateButtonLocSelectedColor, LinkedHashSet<BaseOperateButtonBean> landscapeButtons, LinkedHashSet<BaseOperateButtonBean> portraitButtons, long burstPeriod, float classicRockerCallbackRatio, int supportPlayerNum, HashMap<String, Integer> defaultHandleMap, boolean defaultShowScreenButton) {
        this.operateButtonLocNormalColor = operateButtonLocNormalColor;
        this.operateButtonLocSelectedColor = operateButtonLocSelectedColor;
        this.burstPeriod = burstPeriod;
        this.classicRockerCallbackRatio = classicRockerCallbackRatio;
        // The landscape set is always passed to deepCopy, while the portrait set is skipped when
        // null, which leaves backupPortraitButtons null.
        backupLandscapeButtons = FileUtils.deepCopy(landscapeButtons);
        if (portraitButtons != null) {
            this.backupPortraitButtons = FileUtils.deepCopy(portraitButtons);
        }
        this.defaultHandleMap = FileUtils.deepCopy(defaultHandleMap);
        this.defaultShowScreenButton = defaultShowScreenButton;
        this.supportPlayerNum = supportPlayerNum;
    }

    /**
     * 构造者类
     */
    public static class Builder {
        //屏幕配置
        private int operateButtonLocNormalColor = Color.WHITE;
        /**
         * Defaults used when the setters are not called: white for normal markers and red for
         * selected ones.
         */
        private int operateButtonLocSelectedColor = Color.RED;
        private LinkedHashSet<ClickOperateButtonBean> landscapeButtons;
        /**
         * Rocker coordinates stay -1 unless their setters are called, and getProcessedSet passes
         * them to the rocker bean unchanged.
         */
        private int landRockerX = -1;
        private int landRockerY = -1;
        private int portRockerX = -1;
        private int portRockerY = -1;
        /**
         * Set only by the constructor; RockerOperateButtonBean.NULL means no rocker bean is added
         * to either layout.
         */
        private int rockerType;
        private LinkedHashSet<ClickOperateButtonBean> portraitButtons;
        private float landAlpha = BaseOperateButtonBean.DEFAULT_ALPHA;
        private float portAlpha = BaseOperateButtonBean.DEFAULT_ALPHA;
        private float landSizeRatio = BaseOperateButtonBean.DEFAULT_SIZE_RATIO;
        private float portSizeRatio = BaseOperateButtonBean.DEFAULT_SIZE_RATIO;
        private float classicRockerCallbackRatio = 0f;
        private long burstPeriod = 100L;

        //其他配置
        private boolean defaultShowScreenButton = false;
        private HashMap<String, Integer> defaultHandleMap = null;
        /**
         * With the default of 2, build() writes each key name and code table twice over, once per
         * player.
         */
        private int supportPlayerNum = 2;
        private int[] handleMapValues = null;
        private String[] handleMapNames = null;

        /**
         * 构造函数
         *
         * @param landscapeButtons 横屏模式按钮布局
         */
        public Builder(LinkedHashSet<ClickOperateButtonBean> landscapeButtons, int rockerType) {
            this.landscapeButtons = landscapeButtons;
            this.rockerType = rockerType;
        }

        /**
         * Repeats the names once per player, so names [A, B] with 2 players become [A, B, A, B];
         * with a player count of 1 or less, the same array is returned unchanged, and null stays
         * null.
         */
        private String[] getHandleMapNames() {
            String[] values = handleMapNames;
            if (values == null) {
                return null;
            } else if (supportPlayerNum > 1) {
                //当支持玩家超过1时，将原有按键复制至新数组中
                values = new String[values.length * supportPlayerNum];
                // Copy i (starting at 1) fills the slots from (i - 1) * length, so each player's
                // block lines up with the matching block from getHandleMapValues.
                for (int i = 1; i <= supportPlayerNum; i++) {
                    System.arraycopy(handleMapNames, 0, values, (i - 1) * handleMapNames.length, handleMapNames.length);
                }
            }
            return values;
        }

        /**
         * Lays out one block per player, as getHandleMapNames does, but shifts each code by 100000
         * for each player after the first: codes [19, 20] with 2 players give [19, 20, 100019,
         * 100020]. With a player count of 1 or less, the input array is returned unchanged.
         */
        private int[] getHandleMapValues() {
            int[] values = handleMapValues;
            if (values == null) {
                return null;
            } else if (supportPlayerNum > 1) {
                //当支持玩家超过1时，将原有按键复制至新数组中
                values = new int[values.length * supportPlayerNum];
                for (int i = 1; i <= supportPlayerNum; i++) {
                    System.arraycopy(handleMapValues, 0, values, (i - 1) * handleMapValues.length, handleMapValues.length);
                    // Rewrites the block just copied by arraycopy, adding (i - 1) * 100000; player
                    // 1 (i = 1) keeps the original codes.
                    for (int j = 0; j < handleMapValues.length; j++) {
                        //每位玩家的键值按十万递增
                        values[handleMapValues.length * (i - 1) + j] = handleMapValues[j] + (i - 1) * 100000;
                    }
                }
            }
            return values;
        }

        /**
         * Builds one orientation's layout, with the rocker first when one is set, followed by the
         * Builder's buttons. The set holds the same bean objects the caller passed in, so the
         * alpha and size changes below alter those beans too.
         */
        private LinkedHashSet<BaseOperateButtonBean> getProcessedSet(boolean landscape) {
            LinkedHashSet<BaseOperateButtonBean> tempSet = null;
            // Landscape always gets a set; portrait gets null when no portrait layout was set.
            if (landscape || portraitButtons != null) {
                tempSet = new LinkedHashSet<>();
                if (rockerType != RockerOperateButtonBean.NULL) {
                    // Added before the buttons so it comes first in the set's iteration order; it
                    // uses the orientation's rocker coordinates.
                    tempSet.add(new RockerOperateButtonBean(landscape ? landRockerX : portRockerX, landscape ? landRockerY : portRockerY, rockerType));
                }
                // landscapeButtons must not be null here, since addAll throws NullPointerException
                // on a null collection.
                tempSet.addAll(landscape ? landscapeButtons : portraitButtons);
                //将默认数值进行替换
                for (BaseOperateButtonBean buttonBean : tempSet) {
                    // Only a bean whose alpha still equals DEFAULT_ALPHA takes the orientation's
                    // alpha, so a value set on the bean itself is kept, and a later build leaves
                    // already replaced values alone.
                    if (buttonBean.getAlpha() == BaseOperateButtonBean.DEFAULT_ALPHA) {
                        buttonBean.setAlpha(landscape ? landAlpha : portAlpha);
                    }
                    if (buttonBean.getSizeRatio() == BaseOperateButtonBean.DEFAULT_SIZE_RATIO) {
                        buttonBean.setSizeRatio(landscape ? landSizeRatio : portSizeRatio);
                    }
                }
            }
            return tempSet;
        }

        /**
         * 创建构造者参数
         *
         * @return 操作配置
         */
        public OperateConfig build() {
            //保存键值集合
            HandleKeyMapper.handleKeyNames = getHandleMapNames();
            // These are static fields, so each build() replaces the key tables for all users of
            // HandleKeyMapper, including users of configs built earlier.
            HandleKeyMapper.handleKeyCodes = getHandleMapValues();
            // The landscape set is processed before the portrait set; the constructor stores them
            // as the backup layouts and leaves operateButtons unset.
            return new OperateConfig(operateButtonLocNormalColor, operateButtonLocSelectedColor, getProcessedSet(true), getProcessedSet(false), burstPeriod, classicRockerCallbackRatio, supportPlayerNum, defaultHandleMap, defaultShowScreenButton);
        }

        /**
         * 设置横竖屏透明度
         */
        public Builder setAlpha(float alpha) {
            // Sets landscape and portrait alpha together; a later call to setAlpha(alpha,
            // landscape) changes just one of them.
            this.landAlpha = alpha;
            this.portAlpha = alpha;
            return this;
        }

        /**
         * 设置连发周期
         */
        public Builder setBurstPeriod(long burstPeriod) {
            this.burstPeriod = burstPeriod;
            return this;
        }

        /**
         * 设置传统摇杆回调比率
         */
        public Builder setClassicRockerCallbackRatio(float ratio) {
            this.classicRockerCallbackRatio = ratio;
            return this;
        }

        /**
         * 是否默认显示屏幕触控按钮
         */
        public Builder setDefaultShowScreenButton(boolean defaultShowScreenButton) {
            this.defaultShowScreenButton = defaultShowScreenButton;
            return this;
        }

        /**
         * 设置键值集合
         */
        public Builder setHandleMap(int[] handleMapValues, String[] handleMapNames, HashMap<String, Integer> defaultHandleMap) {
            // Only references to the arrays are kept; build() expands them per player, and index k
            // of the names still matches index k of the codes as long as both arrays have the same
            // length.
            this.defaultHandleMap = defaultHandleMap;
            this.handleMapValues = handleMapValues;
            this.handleMapNames = handleMapNames;
            return this;
        }

        /**
         * 设置横屏模式摇杆X坐标点位
         */
        public Builder setLandRockerX(int landRockerX) {
            this.landRockerX = landRockerX;
            return this;
        }

        /**
         * 设置横屏模式摇杆Y坐标点位
         */
        public Builder setLandRockerY(int landRockerY) {
            this.landRockerY = landRockerY;
            return this;
        }

        /**
         * 设置面板点位默认色值
         */
        public Builder setOperateButtonLocNormalColor(int operateButtonLocNormalColor) {
            this.operateButtonLocNormalColor = operateButtonLocNormalColor;
            return this;
        }

        /**
         * 设置面板点位选中色值
         */
        public Builder setOperateButtonLocSelectedColor(int operateButtonLocSelectedColor) {
            this.operateButtonLocSelectedColor = operateButtonLocSelectedColor;
            return this;
        }

        /**
         * 竖屏模式摇杆X坐标点位
         */
        public Builder setPortRockerX(int portRockerX) {
            this.portRockerX = portRockerX;
            return this;
        }

        /**
         * 竖屏模式摇杆Y坐标点位
         */
        public Builder setPortRockerY(int portRockerY) {
            this.portRockerY = portRockerY;
            return this;
        }

        /**
         * 设置竖屏模式操作按钮布局
         */
        public Builder setPortraitButtons(LinkedHashSet<ClickOperateButtonBean> portraitButtons) {
            this.portraitButtons = portraitButtons;
            return this;
        }

        /**
         * 设置尺寸比例
         *
         * @param landscape 是否为横屏模式
         */
        public Builder setSizeRatio(float sizeRatio, boolean landscape) {
            // Sets only one orientation's ratio, which getProcessedSet applies to beans that still
            // have DEFAULT_SIZE_RATIO.
            if (landscape) {
                this.landSizeRatio = sizeRatio;
            } else {
                this.portSizeRatio = sizeRatio;
            }
            return this;
        }

        /**
         * 支持的玩家数
         */
        public Builder setSupportPlayerNum(int supportPlayerNum) {
            // Any value of 1 or less leaves the key name and code tables unexpanded in build().
            this.supportPlayerNum = supportPlayerNum;
            return this;
        }

        /**
         * 设置透明度
         *
         * @param landscape 是否为横屏模式
         */
        public Builder setAlpha(float alpha, boolean landscape) {
            // Sets one orientation's alpha; if setAlpha(alpha) is called afterwards, it overwrites
            // both.
            if (landscape) {
                this.landAlpha = alpha;
            } else {
                this.portAlpha = alpha;
            }
            return this;
        }
    }

}
