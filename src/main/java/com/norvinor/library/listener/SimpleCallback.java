/*
 * One-method callback whose only method is a no-argument reset.
 */
package com.norvinor.library.listener;

/**
 * 简单回调
 */
public interface SimpleCallback {

    void reset();

}
