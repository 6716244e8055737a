/*
 * A tappable button with two background resource ids, one for its normal look and one while
 * pressed, and an 80 by 30 dp default size.
 */
package com.norvinor.library.bean;

/**
 * 基础按钮
 */
public class ClickOperateButtonBean extends BaseOperateButtonBean {
    public static final int DEFAULT_WIDTH_DP = 80;
    public static final int DEFAULT_HEIGHT_DP = 30;
    private int normalBgResId;
    private int pressBgResId;

    public ClickOperateButtonBean() {
    }

    public ClickOperateButtonBean(String id, int x, int y, int normalBgResId, int pressBgResId) {
        // Subclasses that need another size overwrite these defaults after this call, as the burst
        // and one-key beans do.
        super(id, x, y, DEFAULT_WIDTH_DP, DEFAULT_HEIGHT_DP);
        this.normalBgResId = normalBgResId;
        this.pressBgResId = pressBgResId;
    }

    public int getNormalBgResId() {
        return normalBgResId;
    }

    public int getPressBgResId() {
        return pressBgResId;
    }

    public void setNormalBgResId(int normalBgResId) {
        this.normalBgResId = normalBgResId;
    }

    public void setPressBgResId(int pressBgResId) {
        this.pressBgResId = pressBgResId;
    }
}
