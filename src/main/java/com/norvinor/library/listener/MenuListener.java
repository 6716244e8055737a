package com.norvinor.library.listener;

import android.view.View;

import com.norvinor.library.bean.Menu;

/**
 * 菜单监听者
 */
public interface MenuListener {

    /**
     * 屏幕方向已切换
     *
     * @param requestedOrientation 请求的屏幕方向
     */
    void onOrientationChanged(int requestedOrientation);

    /**
     * 显示菜单
     */
    void showMenu(View dependOnView, Menu menu, boolean show);

    /**
     * 隐藏菜单
     */
    void hideMenu();

    /**
     * 关闭菜单
     */
    void dismissMenu();

}
