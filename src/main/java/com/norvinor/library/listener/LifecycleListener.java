/*
 * Start and stop callbacks, with no arguments or results.
 */
package com.norvinor.library.listener;

/**
 * 生命周期监听者
 */
public interface LifecycleListener {

    void onStart();

    void onStop();

}
