/*
 * Describes a one-key macro button in one of four slots, C1 to C4, that replays a list of
 * OneKeyOperate steps. create maps the slot code to a fixed id string and a pair of background
 * drawables, falling back to C1 for unknown codes. notifyBgResId derives the drawables again from
 * the stored oneKeyType. The button is square, reusing the 65 dp burst size.
 */
package com.norvinor.library.bean;

import com.norvinor.DrawableIds;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * 一键
 */
public class OneKeyOperateButtonBean extends ClickOperateButtonBean {
    /**
     * Ids and type codes for the four slots, e.g. C2 (2002) gives id "c2"; the codes do not
     * overlap CombOperateButtonBean's 1001 to 1004.
     */
    public static final String ID_C1 = "c1";
    public static final String ID_C2 = "c2";
    public static final String ID_C3 = "c3";
    public static final String ID_C4 = "c4";
    public static final int C1 = 2001;
    public static final int C2 = 2002;
    public static final int C3 = 2003;
    public static final int C4 = 2004;
    /**
     * Ordered steps; unlike the combined button's set, the list may repeat entries.
     */
    private List<OneKeyOperate> operates;
    private boolean advancedMode;//是否为 高级模式
    private int oneKeyType;

    @Retention(RetentionPolicy.SOURCE)
    public @interface OneKeyType {
    }

    public OneKeyOperateButtonBean() {
    }

    private OneKeyOperateButtonBean(@OneKeyType int oneKeyType, String id, int x, int y, int normalBgResId, int pressBgResId,
                                    List<OneKeyOperate> operates) {
        super(id, x, y, normalBgResId, pressBgResId);
        // Overrides ClickOperateButtonBean's 80 by 30 default with 65 by 65, a constant that comes
        // through BurstOperateButtonBean.
        setDefaultWidthDp(CombOperateButtonBean.DEFAULT_SIZE_DP);
        setDefaultHeightDp(CombOperateButtonBean.DEFAULT_SIZE_DP);
        this.operates = operates;
        this.oneKeyType = oneKeyType;
        // The no-argument constructor leaves this false too, so every new bean starts in normal
        // mode.
        advancedMode = false;
    }

    /**
     * Returns a new two-element array on each call, with the normal drawable first and the pressed
     * one second.
     */
    private static int[] bgResId(@OneKeyType int oneKeyType) {
        switch (oneKeyType) {
            case C1:
                return new int[]{DrawableIds.button_c1, DrawableIds.button_c1_press};
            case C2:
                return new int[]{DrawableIds.button_c2, DrawableIds.button_c2_press};
            case C3:
                return new int[]{DrawableIds.button_c3, DrawableIds.button_c3_press};
            case C4:
                return new int[]{DrawableIds.button_c4, DrawableIds.button_c4_press};
            default:
                return new int[]{DrawableIds.button_c1, DrawableIds.button_c1_press};
        }
    }

    /**
     * 默认为 普通模式
     */
    public static OneKeyOperateButtonBean create(@OneKeyType int oneKeyType, int x, int y,
                                                 List<OneKeyOperate> operates) {
        int[] bgResId = bgResId(oneKeyType);
        int normalBgResId = bgResId[0];
        int pressBgResId = bgResId[1];

        String id;
        switch (oneKeyType) {
            case C1:
                id = ID_C1;
                break;
            case C2:
                id = ID_C2;
                break;
            case C3:
                id = ID_C3;
                break;
            case C4:
                id = ID_C4;
                break;
            default:
                id = ID_C1;
                break;
        }

        return new OneKeyOperateButtonBean(oneKeyType, id, x, y, normalBgResId, pressBgResId, operates);
    }

    /**
     * 尽量 通过 notifyBgResId 更新 normalBgResId，pressBgResId
     */
    public static void notifyBgResId(OneKeyOperateButtonBean oneKeyOperateButtonBean) {
        // Reads oneKeyType directly, so call setOneKeyType first when switching slots; the id
        // stays as it was.
        int[] bgResId = bgResId(oneKeyOperateButtonBean.oneKeyType);
        int normalBgResId = bgResId[0];
        int pressBgResId = bgResId[1];

        oneKeyOperateButtonBean.setNormalBgResId(normalBgResId);
        oneKeyOperateButtonBean.setPressBgResId(pressBgResId);
    }

    public int getOneKeyType() {
        return oneKeyType;
    }

    public List<OneKeyOperate> getOperates() {
        return operates;
    }

    public boolean isActive() {
        // Expects a non-null list; true once it holds at least one step.
        return operates.size() > 0;
    }

    public boolean isAdvancedMode() {
        return advancedMode;
    }

    public void setAdvancedMode(boolean advancedMode) {
        this.advancedMode = advancedMode;
    }

    public void setOneKeyType(int oneKeyType) {
        this.oneKeyType = oneKeyType;
    }

    public void setOperates(List<OneKeyOperate> operates) {
        this.operates = operates;
    }
}
