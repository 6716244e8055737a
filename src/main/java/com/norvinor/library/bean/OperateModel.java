package com.norvinor.library.bean;

/**
 * 操作模式
 */
public enum OperateModel {
    /**
     * 键盘模式
     */
    KEYBOARD,
    /**
     * 触控模式
     */
    TOUCH,
    /**
     * 双模
     */
    BOTH
}
