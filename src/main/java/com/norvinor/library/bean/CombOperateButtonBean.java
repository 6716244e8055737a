/*
 * Describes a combined button in one of four slots, F1 to F4, that groups a set of burst buttons.
 * create maps the slot code to a fixed id string and a pair of background drawables. notifyBgResId
 * derives that pair again from the stored combType. Unknown slot codes fall back to the F1 id and
 * drawables.
 */
package com.norvinor.library.bean;

import com.norvinor.DrawableIds;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.LinkedHashSet;

/**
 * 组合连发按钮
 */
public class CombOperateButtonBean extends BurstOperateButtonBean {
    /**
     * String ids and int type codes for the four slots; create pairs them up, e.g. F3 (1003) gives
     * id "f3".
     */
    public static final String ID_F1 = "f1";
    public static final String ID_F2 = "f2";
    public static final String ID_F3 = "f3";
    public static final String ID_F4 = "f4";
    public static final int F1 = 1001;
    public static final int F2 = 1002;
    public static final int F3 = 1003;
    public static final int F4 = 1004;

    /**
     * Marker annotation with no members, so it does not limit which ints callers pass.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CombinedType {
    }

    /**
     * Keeps insertion order, and since beans compare by id it holds at most one button per id.
     */
    private LinkedHashSet<BurstOperateButtonBean> burstOperateButtonBeans;
    private int combType;

    public CombOperateButtonBean() {
    }

    private CombOperateButtonBean(@CombinedType int combType, String id,
                                  int x, int y, int normalBgResId, int pressBgResId,
                                  LinkedHashSet<BurstOperateButtonBean> burstOperateButtonBeans) {
        // The combined button's own burst flag always starts false.
        super(id, x, y, normalBgResId, pressBgResId, false);
        this.burstOperateButtonBeans = burstOperateButtonBeans;
        this.combType = combType;
    }

    /**
     * Returns a new two-element array with the normal drawable at index 0 and the pressed one at
     * index 1.
     */
    private static int[] bgResId(@CombinedType int combType) {
        switch (combType) {
            case F1:
                return new int[]{DrawableIds.button_f1, DrawableIds.button_f1_press};
            case F2:
                return new int[]{DrawableIds.button_f2, DrawableIds.button_f2_press};
            case F3:
                return new int[]{DrawableIds.button_f3, DrawableIds.button_f3_press};
            case F4:
                return new int[]{DrawableIds.button_f4, DrawableIds.button_f4_press};
            default:
                return new int[]{DrawableIds.button_f1, DrawableIds.button_f1_press};
        }
    }

    public static CombOperateButtonBean create(@CombinedType int combType, int x, int y, LinkedHashSet<BurstOperateButtonBean> burstOperateButtonBeans) {
        int[] bgResId = bgResId(combType);
        int normalBgResId = bgResId[0];
        int pressBgResId = bgResId[1];

        String id;
        switch (combType) {
            case F1:
                id = ID_F1;
                break;
            case F2:
                id = ID_F2;
                break;
            case F3:
                id = ID_F3;
                break;
            case F4:
                id = ID_F4;
                break;
            default:
                id = ID_F1;
                break;
        }

        // Size and alpha come from the burst defaults: 65 dp square, alpha 0.8, ratio 1.
        return new CombOperateButtonBean(combType, id, x, y, normalBgResId, pressBgResId, burstOperateButtonBeans);
    }

    public static void notifyBgResId(CombOperateButtonBean combOperateButtonBean) {
        int[] bgResId = bgResId(combOperateButtonBean.combType);
        int normalBgResId = bgResId[0];
        int pressBgResId = bgResId[1];

        combOperateButtonBean.setNormalBgResId(normalBgResId);
        combOperateButtonBean.setPressBgResId(pressBgResId);
    }

    public LinkedHashSet<BurstOperateButtonBean> getBurstOperateButtonBeans() {
        return burstOperateButtonBeans;
    }

    public int getCombType() {
        return combType;
    }

    public boolean isActive() {
        // Expects a non-null set; an empty set means no buttons are grouped yet.
        return burstOperateButtonBeans.size() > 0;
    }

    public void setBurstOperateButtonBeans(LinkedHashSet<BurstOperateButtonBean> burstOperateButtonBeans) {
        this.burstOperateButtonBeans = burstOperateButtonBeans;
    }

    /**
     * Leaves the backgrounds as they are; call notifyBgResId afterwards to match them to the new
     * type.
     */
    public void setCombType(int combType) {
        this.combType = combType;
    }
}
