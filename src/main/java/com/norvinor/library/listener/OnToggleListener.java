/*
 * Single callback carrying the new checked state of a toggle.
 */
package com.norvinor.library.listener;

/**
 * 切换监听者
 */
public interface OnToggleListener {

    void onToggle(boolean isChecked);

}
