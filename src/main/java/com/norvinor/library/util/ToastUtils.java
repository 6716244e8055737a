/*
 * Shows short toasts from the application context. The previous toast, held in a static field, is
 * cancelled first, so rapid calls replace each other instead of queueing.
 */
package com.norvinor.library.util;

import android.widget.Toast;

import com.norvinor.library.App;

public class ToastUtils {

    private static Toast toast;

    public static void showToast(int resId) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(App.getContext(), resId, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showToast(CharSequence text) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(App.getContext(), text, Toast.LENGTH_SHORT);
        toast.show();
    }
}
