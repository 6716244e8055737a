/*
 * Forwards info and debug messages to android.util.Log only while OperateManager.isDebug() returns
 * true, checking that flag on every call.
 */
package com.norvinor.library.util;

import android.util.Log;

import com.norvinor.library.OperateManager;

public class LogUtils {

    public static void logInfo(String tag, String msg) {
        if (isLoggingEnabled()) {
            Log.i(tag, msg);
        }
    }

    public static void logDebug(String tag, String msg) {
        if (isLoggingEnabled()) {
            Log.d(tag, msg);
        }
    }

    private static boolean isLoggingEnabled() {
        return OperateManager.isDebug();
    }
}
