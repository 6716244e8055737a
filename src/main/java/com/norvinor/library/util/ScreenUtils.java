/*
 * Screen helpers: dp and sp to pixels using the system display metrics, orientation checks through
 * the app context's configuration, and the shorter or longer side of the default display.
 */
package com.norvinor.library.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.WindowManager;

import com.norvinor.library.App;

/**
 * 像素与dp转换工具类
 */
public class ScreenUtils {

    public static int dpToPx(float dp) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel for positive values, e.g. 10dp
        // at density 1.75 gives 17.5 + 0.5 = 18.
        return (int) (dp * scale + 0.5f);
    }

    public static int spToPx(float sp) {
        final float scale = Resources.getSystem().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5f);
    }

    public static boolean isLandscape() {
        return App.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPortrait() {
        return App.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Returns -1 when no window manager is available; otherwise the smaller of the display's width
     * and height, e.g. 1080 for 1920x1080.
     */
    public static int getMinScreenSide() {
        WindowManager wm = (WindowManager) App.getContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return -1;
        }
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        return Math.min(point.x, point.y);
    }

    /**
     * Same as getMinScreenSide but returns the larger side, e.g. 1920 for 1920x1080.
     */
    public static int getMaxScreenSide() {
        WindowManager wm = (WindowManager) App.getContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return -1;
        }
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        return Math.max(point.x, point.y);
    }
}
