/*
 * Gives library code constant names for six colour resources, each copied from the matching field
 * of the app's generated R.color when the class loads.
 */
package com.norvinor;

import com.norvinor.nes_25251.R;

/**
 * Colour ids read by the library code, as aliases of the generated R.
 */
public final class ColorRes {
    public static final int bg_dialog_title = R.color.bg_dialog_title;
    public static final int indicator_checked = R.color.indicator_checked;
    public static final int indicator_normal = R.color.indicator_normal;
    public static final int stroke = R.color.stroke;
    public static final int stroke_2 = R.color.stroke_2;
    public static final int text_bottom_btn = R.color.text_bottom_btn;

    /**
     * Only static constants live here, so the private constructor keeps the class from being
     * instantiated.
     */
    private ColorRes() {}
}
