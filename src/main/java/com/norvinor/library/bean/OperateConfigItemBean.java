/*
 * Describes one saved layout slot: a Serializable pair of slot id and in-use flag. Its display
 * name is worked out on each call to getName, either from SettingsStore or from the id.
 */
package com.norvinor.library.bean;

import android.text.TextUtils;

import com.norvinor.StringIds;
import com.norvinor.library.App;
import com.norvinor.library.util.SettingsStore;

import java.io.Serializable;

/**
 * 配置项Item实体类
 */
public class OperateConfigItemBean implements Serializable {
    private int id;
    private boolean using;

    public OperateConfigItemBean(boolean using, int id) {
        this.using = using;
        this.id = id;
    }

    /**
     * 获取配置项ID
     */
    public int getId() {
        return id;
    }

    /**
     * 获取配置项目名
     */
    public String getName() {
        // A non-empty name saved for this id wins; otherwise the name is built from the id.
        String configName = SettingsStore.getInstance().getConfigName(id);
        if (!TextUtils.isEmpty(configName)) {
            return configName;
        } else {
            // Ids below 11 count as landscape slots numbered by the id; higher ids are portrait
            // slots numbered id - 10. For example, id 13 gives number 3, so the portrait label
            // followed by "三".
            boolean landscape = id < 11;
            int number = landscape ? id : id - 10;
            String postName = landscape ? App.getContext().getString(StringIds.config_landscape) : App.getContext().getString(StringIds.config_portrait);
            switch (number) {
                case 1:
                    return postName + "一";
                case 2:
                    return postName + "二";
                case 3:
                    return postName + "三";
                case 4:
                    return postName + "四";
                case 5:
                    return postName + "五";
                case 6:
                    return postName + "六";
                case 7:
                    return postName + "七";
                case 8:
                    return postName + "八";
                case 9:
                    return postName + "九";
                case 10:
                    return postName + "十";
                // Numbers outside 1 to 10 fall through here, such as id 0, which gives the
                // landscape default name, or id 21, which gives the portrait default name.
                default:
                    return "默认" + postName;
            }
        }
    }

    /**
     * 是否正在启用中
     */
    public boolean isUsing() {
        return using;
    }

    /**
     * 设置配置项ID
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * 设置是否正在启用中
     */
    public void setUsing(boolean using) {
        this.using = using;
    }
}
