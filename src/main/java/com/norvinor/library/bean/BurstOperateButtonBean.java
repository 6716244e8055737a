/*
 * A click button that also carries a burst flag and a square 65 dp default size, which replaces
 * the parent's 80 by 30 default after the super call.
 */
package com.norvinor.library.bean;

/**
 * 连发按钮
 */
public class BurstOperateButtonBean extends ClickOperateButtonBean {
    public static final int DEFAULT_SIZE_DP = 65;
    private boolean burst;

    public BurstOperateButtonBean() {
    }

    public BurstOperateButtonBean(String id, int x, int y, int normalBgResId, int pressBgResId, boolean burst) {
        super(id, x, y, normalBgResId, pressBgResId);
        this.burst = burst;
        setDefaultWidthDp(DEFAULT_SIZE_DP);
        setDefaultHeightDp(DEFAULT_SIZE_DP);
    }

    public boolean isBurst() {
        return burst;
    }

    public void setBurst(boolean burst) {
        this.burst = burst;
    }

    public CheckOperateButtonBean toCheckBean() {
        // Copies id, position, backgrounds and burst into a new unchecked bean; alpha, size ratio,
        // visibility and selection take the new bean's defaults.
        return new CheckOperateButtonBean(getId(), getX(), getY(), getNormalBgResId(), getPressBgResId(), isBurst(), false);
    }
}
