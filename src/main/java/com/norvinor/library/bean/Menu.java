/*
 * Menu entries split into two groups by a gravity code, 1 for the bottom menu and 2 for the fast
 * menu, which isBottomMenu and isFastMenu test.
 */
package com.norvinor.library.bean;

public enum Menu {
    BOTTOM_EXIT(1),
    BOTTOM_RELOAD(1),
    BOTTOM_SOUND(1),
    BOTTOM_BIOS(1),
    BOTTOM_SHAKE(1),
    BOTTOM_SETTING(1),
    BOTTOM_OPERATE(1),
    BOTTOM_HANDLE(1),
    FAST_CHEAT(2),
    FAST_SNAP(2),
    FAST_SPEED(2),
    FAST_ORIENTATION(2),
    FAST_TOUCH(2),
    FAST_ARCHIVE(2);

    private int gravity;

    Menu(int gravity) {
        this.gravity = gravity;
    }

    public boolean isBottomMenu() {
        return gravity == 1;
    }

    public boolean isFastMenu() {
        return gravity == 2;
    }
}
