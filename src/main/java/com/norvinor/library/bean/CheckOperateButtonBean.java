/*
 * A burst button with an added checked state; toBurstBean converts it back, pairing with
 * BurstOperateButtonBean.toCheckBean.
 */
package com.norvinor.library.bean;

/**
 * 选择触屏
 */
public class CheckOperateButtonBean extends BurstOperateButtonBean {
    private boolean checked;

    public CheckOperateButtonBean() {
    }

    public CheckOperateButtonBean(String id, int x, int y, int normalBgResId, int pressBgResId, boolean burst, boolean checked) {
        super(id, x, y, normalBgResId, pressBgResId, burst);
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public BurstOperateButtonBean toBurstBean() {
        // Keeps id, position, backgrounds and burst; checked, alpha, size ratio, visibility and
        // selection take the new bean's defaults.
        return new BurstOperateButtonBean(getId(), getX(), getY(), getNormalBgResId(), getPressBgResId(), isBurst());
    }
}
