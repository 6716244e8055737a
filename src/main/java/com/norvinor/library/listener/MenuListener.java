package com.norvinor.library.listener;

import android.view.View;

import com.norvinor.library.bean.Menu;

/**
 * 菜单监听者
 */
public interface MenuListener {

    /**
     * 当菜单选择
     *
     * @param itemId 菜单项Id
     */
    void onMenuItemSelected(int itemId);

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
