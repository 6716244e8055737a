/*
 * Kinds of step a OneKeyOperate records: key down, key up, and send.
 */
package com.norvinor.library.bean;

public enum Action {
    DOWN,
    UP,
    SEND
}
