package com.norvinor.library.listener;

/**
 * 位置监听者
 */
public interface PositionListener {

    /**
     * 当位置改变
     *
     * @param x 横坐标
     * @param y 纵坐标
     */
    void onPositionChanged(int x, int y);
}
