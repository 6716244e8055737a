/*
 * Stores handle key mappings in SharedPreferences, one file per config id named
 * "handle_config_<id>" mapping key names to int codes, plus one shared file holding per-id names,
 * per-id screen-button flags and the last used id. Id 0 is the built-in default from
 * HandleKeyMapper and is never read from storage. A single instance is created lazily through the
 * holder class.
 */
package com.norvinor.library.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.norvinor.library.App;
import com.norvinor.library.HandleKeyMapper;
import com.norvinor.library.bean.HandleConfig;

import java.util.HashMap;
import java.util.Map;

public class HandleConfigStore {

    private static final String TAG = "HandleConfigStore";
    private SharedPreferences preferences;
    /**
     * Editor for the shared file, created once and reused; each setter applies it immediately.
     */
    private SharedPreferences.Editor editor;

    /**
     * Clears the id's file before writing, so the saved map replaces the previous one entirely;
     * empty keys are skipped and a null map changes nothing.
     */
    public void saveConfig(int configId, HashMap<String, Integer> keyMap) {
        if (keyMap == null) {
            return;
        }
        SharedPreferences configPreferences = App.getContext().getSharedPreferences("handle_config_" + configId, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = configPreferences.edit();
        editor.clear();
        for (Map.Entry<String, Integer> entry : keyMap.entrySet()) {
            String key = entry.getKey();
            int value = entry.getValue();
            if (!TextUtils.isEmpty(key)) {
                LogUtils.logInfo(TAG, "save " + key + "->" + value);
                editor.putInt(key, value);
            }
        }
        editor.apply();
    }

    /**
     * 获取指定配置
     *
     * @param configId 0表示默认的配置
     */
    public HandleConfig getConfig(int configId) {
        // Id 0 always yields a fresh config holding the default map.
        if (configId == 0) {
            HandleConfig config = new HandleConfig();
            config.setId(0);
            config.keyMap = HandleKeyMapper.getInstance().getDefaultHandleMap();
            return config;
        }
        SharedPreferences configPreferences = App.getContext().getSharedPreferences("handle_config_" + configId, Context.MODE_PRIVATE);
        // An empty file means no saved config, reported as null.
        if (configPreferences.getAll().isEmpty()) {
            return null;
        }
        HandleConfig config = new HandleConfig();
        config.setId(configId);
        for (Map.Entry<String, ?> stringEntry : configPreferences.getAll().entrySet()) {
            String key = stringEntry.getKey();
            // Values are read as Integer, matching what saveConfig writes.
            Integer value = (Integer) stringEntry.getValue();
            config.keyMap.put(key, value);
        }
        return config;
    }

    private HandleConfigStore() {

    }

    public static HandleConfigStore getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private SharedPreferences getPrefs() {
        if (preferences == null) {
            preferences = App.getContext().getSharedPreferences("handle_config_preferences", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    private SharedPreferences.Editor getEditor() {
        if (editor == null) {
            editor = getPrefs().edit();
        }
        return editor;
    }

    public void setConfigName(int configId, String configName) {
        getEditor().putString("handle_config_name_" + configId, configName).apply();
    }

    public String getConfigName(int configId) {
        return getPrefs().getString("handle_config_name_" + configId, null);
    }

    /**
     * Same emptiness test getConfig uses to return null for non-zero ids.
     */
    public boolean isConfigEmpty(int configId) {
        SharedPreferences configPreferences = App.getContext().getSharedPreferences("handle_config_" + configId, Context.MODE_PRIVATE);
        return configPreferences.getAll().isEmpty();
    }

    public void deleteConfig(int configId) {
        SharedPreferences configPreferences = App.getContext().getSharedPreferences("handle_config_" + configId, Context.MODE_PRIVATE);
        // Removes the key map, the name and the screen-button flag, so a copy into this id starts
        // clean.
        configPreferences.edit().clear().apply();
        getEditor().remove("handle_config_name_" + configId).remove("handle_config_show_screen_button_" + configId).apply();
    }

    public void setScreenButtonShown(int configId, boolean show) {
        getEditor().putBoolean("handle_config_show_screen_button_" + configId, show).apply();
    }

    public boolean isScreenButtonShown(int configId) {
        // An id without a stored flag falls back to HandleKeyMapper's default.
        return getPrefs().getBoolean("handle_config_show_screen_button_" + configId, HandleKeyMapper.getInstance().isDefaultShowScreenButton());
    }

    public int getLastConfigId() {
        // Defaults to 0, the built-in config.
        return getPrefs().getInt("last_config_id", 0);
    }

    public void setLastConfigId(int configId) {
        getEditor().putInt("last_config_id", configId).apply();
    }

    /**
     * Holder class so the instance is created on the first getInstance call.
     */
    private static class InstanceHolder {
        private static HandleConfigStore INSTANCE = new HandleConfigStore();
    }
}
