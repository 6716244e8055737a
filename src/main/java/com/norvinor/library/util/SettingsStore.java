/*
 * Lazily created singleton over one private SharedPreferences file. It holds configuration strings
 * and their names keyed by an integer position, the last used position, a saved x/y pair and
 * whether the fast menu is expanded. The preferences object and a single editor are created on
 * first use and then reused, and every write goes through that editor with apply().
 */
package com.norvinor.library.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvinor.library.App;

public class SettingsStore {

    /**
     * getLastConfigPosition returns this when no position is saved; the shown code never changes
     * it.
     */
    private int defaultConfigPosition = 0;

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private SettingsStore() {

    }

    /**
     * One cached editor serves every write; each apply() commits whatever changes are pending on
     * it.
     */
    private SharedPreferences.Editor getEditor() {
        if (editor == null) {
            editor = getPrefs().edit();
        }
        return editor;
    }

    public static SettingsStore getInstance() {
        return SettingsStoreHolder.INSTANCE;
    }

    private static class SettingsStoreHolder {
        private static SettingsStore INSTANCE = new SettingsStore();
    }

    private SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = App.getContext().getSharedPreferences("aiwu_simulator", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public void saveConfigName(int position, String name) {
        getEditor().putString("operateConfigName_" + position, name).apply();
    }

    public String getConfigName(int position) {
        return getPrefs().getString("operateConfigName_" + position, null);
    }

    public void saveConfig(int position, String config) {
        getEditor().putString("operateConfig_" + position, config).apply();
    }

    public String getConfig(int position) {
        return getPrefs().getString("operateConfig_" + position, null);
    }

    public void saveLastConfigPosition(int position) {
        getEditor().putInt("lastConfigPosition", position).apply();
    }

    public int getLastConfigPosition() {
        return getPrefs().getInt("lastConfigPosition", defaultConfigPosition);
    }

    /**
     * The position is read first, so this removes the config and name under the last saved
     * position, or under position 0 if none is saved, together with the saved position itself.
     */
    public void clearLastConfig() {
        int position = getLastConfigPosition();
        getEditor().remove("lastConfigPosition")
                .remove("operateConfig_" + position)
                .remove("operateConfigName_" + position)
                .apply();
    }

    public void deleteConfig(int position) {
        getEditor().remove("operateConfig_" + position)
                .remove("operateConfigName_" + position)
                .apply();
    }

    /**
     * Stored as "x_y", so "120_340" parses to {120, 340}. Returns null when nothing is saved or
     * when either part is missing or not a number, since the exception is caught.
     */
    public int[] getFastLocation() {
        try {
            int[] fastLocation = new int[2];
            String raw = getPrefs().getString("fastLocation", null);
            if (raw == null) {
                return null;
            }
            String[] list = raw.split("_");
            fastLocation[0] = Integer.parseInt(list[0]);
            fastLocation[1] = Integer.parseInt(list[1]);
            return fastLocation;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void saveFastLocation(int x, int y) {
        getEditor().putString("fastLocation", x + "_" + y).apply();
    }

    public void clearFastLocation() {
        getEditor().remove("fastLocation").apply();
    }

    /**
     * Stays expanded until collapseFastMenu is called; no shown method sets it back to true.
     */
    public boolean isFastMenuExpanded() {
        return getPrefs().getBoolean("expandFastMenu", true);
    }

    public void collapseFastMenu() {
        getEditor().putBoolean("expandFastMenu", false).apply();
    }
}
