/*
 * A numbered gamepad mapping profile: a map from string keys to integer values, an id, and a flag
 * for whether the profile is in use. getName prefers a non-empty name that HandleConfigStore
 * returns for the id. Otherwise it joins the handle_map string resource with a Chinese numeral for
 * ids 1 to 10, or builds a default label for any other id.
 */
package com.norvinor.library.bean;

import android.text.TextUtils;

import com.norvinor.StringIds;
import com.norvinor.library.App;
import com.norvinor.library.util.HandleConfigStore;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

public class HandleConfig implements Serializable {
    /**
     * Public and mutable; multiHandle reads only its keys.
     */
    public HashMap<String, Integer> keyMap = new HashMap<>();
    private boolean using;
    private int id;

    public HandleConfig() {

    }

    public HandleConfig(boolean using, int id) {
        this.using = using;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        String configName = HandleConfigStore.getInstance().getConfigName(id);
        if (!TextUtils.isEmpty(configName)) {
            return configName;
        }

        String handleMap = App.getContext().getString(StringIds.handle_map);
        switch (id) {
            case 1:
                return handleMap + "一";
            case 2:
                return handleMap + "二";
            case 3:
                return handleMap + "三";
            case 4:
                return handleMap + "四";
            case 5:
                return handleMap + "五";
            case 6:
                return handleMap + "六";
            case 7:
                return handleMap + "七";
            case 8:
                return handleMap + "八";
            case 9:
                return handleMap + "九";
            case 10:
                return handleMap + "十";
            // Ids outside 1 to 10, including 0 from the no-argument constructor, get the
            // default-prefixed label.
            default:
                return "默认" + handleMap;
        }
    }

    public boolean isUsing() {
        return using;
    }

    public boolean multiHandle() {
        if (keyMap != null) {
            Iterator<String> iterator = keyMap.keySet().iterator();
            while (iterator.hasNext()) {
                // Any key containing a colon makes this true; a null map or one with no colons
                // gives false.
                if (iterator.next().contains(":")) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUsing(boolean using) {
        this.using = using;
    }
}
