/*
 * Holds the layout state shared by on-screen operate buttons: an id, a position, visibility,
 * opacity, a default size in dp with a size ratio, and a selection flag. Subclasses set the
 * default dp size through the constructor or the setters. getWidthPx and getHeightPx multiply that
 * size by sizeRatio before handing it to ScreenUtils.dpToPx. Identity rests on id alone, since
 * equals and hashCode use only it, so beans can sit in hash sets and be matched against a plain id
 * string.
 */
package com.norvinor.library.bean;

import com.norvinor.library.util.ScreenUtils;

import java.io.Serializable;

/**
 * 基础键位配置数据
 */
public abstract class BaseOperateButtonBean implements Serializable {
    /**
     * Limits for alpha and sizeRatio; the setters store values without checking them.
     */
    public static final float MAX_ALPHA = 1f;
    public static final float MIN_ALPHA = 0.2f;
    public static final float DEFAULT_ALPHA = 0.8f;
    public static final float DEFAULT_SIZE_RATIO = 1f;
    public static final float MIN_SIZE_RATIO = 0.8f;
    public static final float MAX_SIZE_RATIO = 1.2f;
    private String id;
    private int x;
    private int y;
    private boolean show = true;
    private float alpha = DEFAULT_ALPHA;
    /**
     * Unscaled size in dp, which is multiplied by sizeRatio on every pixel lookup.
     */
    private int defaultWidthDp, defaultHeightDp;
    private float sizeRatio = DEFAULT_SIZE_RATIO;
    private boolean selected = false;

    public BaseOperateButtonBean() {
    }

    public BaseOperateButtonBean(String id, int x, int y, int defaultWidthDp, int defaultHeightDp) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.defaultWidthDp = defaultWidthDp;
        this.defaultHeightDp = defaultHeightDp;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof BaseOperateButtonBean) {
            // Needs a non-null id, and compares ids only, so position, alpha and size play no
            // part.
            return id.equals(((BaseOperateButtonBean) o).id);
        } else if (String.class.isInstance(o)) {
            // A bare id string is also accepted, so a bean can be matched by its id.
            return id.equals(o);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    public float getAlpha() {
        return alpha;
    }

    public int getAlpha255() {
        // Truncates toward zero, e.g. the default 0.8 gives 204.
        return (int) (255 * alpha);
    }

    public int getDefaultHeightDp() {
        return defaultHeightDp;
    }

    public int getDefaultWidthDp() {
        return defaultWidthDp;
    }

    public int getHeightPx() {
        // E.g. 30 dp at ratio 1.2 hands about 36 dp to ScreenUtils.dpToPx.
        return ScreenUtils.dpToPx(defaultHeightDp * sizeRatio);
    }

    public String getId() {
        return id;
    }

    public float getSizeRatio() {
        return sizeRatio;
    }

    public int getWidthPx() {
        return ScreenUtils.dpToPx(defaultWidthDp * sizeRatio);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isShow() {
        return show;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setDefaultHeightDp(int defaultHeightDp) {
        this.defaultHeightDp = defaultHeightDp;
    }

    public void setDefaultWidthDp(int defaultWidthDp) {
        this.defaultWidthDp = defaultWidthDp;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public void setSizeRatio(float sizeRatio) {
        this.sizeRatio = sizeRatio;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }
}
