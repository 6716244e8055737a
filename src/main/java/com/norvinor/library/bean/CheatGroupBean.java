/*
 * One cheat group: a description, a cheat code, an optional list of child cheats, and a flag that
 * marks user-added groups. enable and selected hold runtime state and are left out of JSON output.
 * selected only ever reads true for custom groups, because the setter ignores non-custom groups
 * and the getter checks isCustom as well.
 */
package com.norvinor.library.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

/**
 * 金手指 - 组
 */
public class CheatGroupBean extends CheatBaseBean implements Serializable {
    private String desc;
    private String cheatCode;
    private boolean isCustom;
    private List<CheatChildBean> children;

    //运行参数
    @JSONField(serialize = false)
    private boolean enable;
    @JSONField(serialize = false)
    private boolean selected;

    public CheatGroupBean() {
    }

    public CheatGroupBean(String desc, String cheatCode, boolean isCustom) {
        this.desc = desc;
        this.cheatCode = cheatCode;
        this.isCustom = isCustom;
    }

    public String getCheatCode() {
        return cheatCode;
    }

    public List<CheatChildBean> getChildren() {
        return children;
    }

    public String getDesc() {
        return desc;
    }

    public boolean haveChildren() {
        // Tests whether a list is present, not whether it has entries, so an empty list still
        // counts as having children.
        return children != null;
    }

    public boolean isCustom() {
        return isCustom;
    }

    public boolean isEnable() {
        return enable;
    }

    public boolean isSelected() {
        // Checked here too because setCustom(false) does not clear a selected value that was set
        // earlier.
        return isCustom && selected;
    }

    public void setCheatCode(String cheatCode) {
        this.cheatCode = cheatCode;
    }

    public void setChildren(List<CheatChildBean> children) {
        this.children = children;
    }

    public void setCustom(boolean custom) {
        isCustom = custom;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setSelected(boolean selected) {
        if (this.isCustom) {
            this.selected = selected;
        }
    }
}
