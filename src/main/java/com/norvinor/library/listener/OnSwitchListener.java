package com.norvinor.library.listener;

/**
 * 开关监听者
 */
public interface OnSwitchListener {

    /**
     * 当开关切换
     *
     * @param enable 是否开启
     */
    void onSwitch(boolean enable);

}
