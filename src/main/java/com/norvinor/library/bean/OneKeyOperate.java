/*
 * One recorded step of a one-key macro: an Action and the id of the key it applies to.
 */
package com.norvinor.library.bean;

import java.io.Serializable;

public class OneKeyOperate implements Serializable {
    /**
     * Same text as Action.SEND.name(), so the constant and that enum name match.
     */
    public static final String SEND_KEY_ID = "SEND";
    private Action action;
    private String keyId;//按下的按键

    public OneKeyOperate() {
    }

    public OneKeyOperate(Action action, String keyId) {
        this.action = action;
        this.keyId = keyId;
    }

    public Action getAction() {
        return action;
    }

    public String getKeyId() {
        return keyId;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }
}
