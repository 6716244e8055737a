package com.norvinor.library.listener;

/**
 * 位置监听者
 */
public interface PositionListener {

    /**
     * 当模式改变
     *
     * @param mode     新模式
     * @param lastMode 原模式
     */
    void onPositionChanged(int mode, int lastMode);
}
