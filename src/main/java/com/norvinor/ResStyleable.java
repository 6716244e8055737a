/*
 * Gives library views their custom attribute arrays and indexes, copied from the app's generated
 * R.styleable, so the views can read them through obtainStyledAttributes.
 */
package com.norvinor;

import com.norvinor.nes_25251.R;

/**
 * Styleables read by the library's custom views, as aliases of the generated R: X is the attribute
 * array for obtainStyledAttributes, X_attr the index of attr in it.
 */
public final class ResStyleable {
    /**
     * IndicatorView's array; the five indexes below are only valid against this array and the
     * TypedArray it produces.
     */
    public static final int[] IndicatorView = R.styleable.IndicatorView;
    public static final int IndicatorView_checked_color = R.styleable.IndicatorView_checked_color;
    public static final int IndicatorView_normal_color = R.styleable.IndicatorView_normal_color;
    public static final int IndicatorView_slider_gap = R.styleable.IndicatorView_slider_gap;
    public static final int IndicatorView_slider_height = R.styleable.IndicatorView_slider_height;
    public static final int IndicatorView_slider_width = R.styleable.IndicatorView_slider_width;

    /**
     * OneKeyInputView's array, holding the selected item border colour and the column and row
     * counts read through the three indexes below.
     */
    public static final int[] OneKeyInputView = R.styleable.OneKeyInputView;
    public static final int OneKeyInputView_ItemSelectedBorderColor = R.styleable.OneKeyInputView_ItemSelectedBorderColor;
    public static final int OneKeyInputView_columnNum = R.styleable.OneKeyInputView_columnNum;
    public static final int OneKeyInputView_rowNum = R.styleable.OneKeyInputView_rowNum;

    /**
     * Only static constants live here, so the private constructor keeps the class from being
     * instantiated.
     */
    private ResStyleable() {}
}
