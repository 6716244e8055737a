/*
 * One entry under a cheat group: a description and a cheat code, both written to JSON, plus an
 * enable flag that holds runtime state.
 */
package com.norvinor.library.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 金手指 - 子
 */
public class CheatChildBean extends CheatBaseBean implements Serializable {
    private String desc;
    private String cheatCode;

    //运行参数
    @JSONField(serialize = false)
    private boolean enable;

    public CheatChildBean() {
    }

    /**
     * Leaves enable false, so a newly built child starts disabled.
     */
    public CheatChildBean(String desc, String cheatCode) {
        this.desc = desc;
        this.cheatCode = cheatCode;
    }

    public String getCheatCode() {
        return cheatCode;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setCheatCode(String cheatCode) {
        this.cheatCode = cheatCode;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * JSON written from this bean leaves the flag out, so a bean rebuilt from that JSON starts
     * disabled.
     */
    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
