/*
 * Application subclass that stores itself and a main-looper Handler in static fields during
 * onCreate, so any code can get a Context or post work to the UI thread.
 */
package com.norvinor.library;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 应用基类：全局 Context 与主线程 Handler
 */
public class App extends Application {

    private static App instance;
    private static Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        // Both statics stay null until this runs, so getInstance, getContext and getHandler return
        // null before then.
        instance = this;
        handler = new Handler(Looper.getMainLooper());
    }

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    /**
     * Posts to the main thread.
     */
    public static Handler getHandler() {
        return handler;
    }
}
