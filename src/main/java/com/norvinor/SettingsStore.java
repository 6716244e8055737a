/*
 * Singleton over the default SharedPreferences that stores the shake, sound and video-mode
 * settings. The holder class creates the instance on the first getInstance call, and prefs and
 * editor are each fetched once and then reused.
 */
package com.norvinor;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.norvinor.library.App;

public class SettingsStore {
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;

    private SharedPreferences.Editor getEditor() {
        if (editor == null) {
            editor = getPrefs().edit();
        }
        return editor;
    }

    public static SettingsStore getInstance() {
        return SettingsHolder.INSTANCE;
    }

    private SettingsStore() {

    }

    private SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
        }
        return prefs;
    }

    public void setShakeEnabled(boolean enabled) {
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        getEditor().putBoolean("enable_shake", enabled).apply();
    }

    public boolean isShakeEnabled() {
        // Until a setter runs, shake is off, sound is on and video mode is 0.
        return getPrefs().getBoolean("enable_shake", false);
    }

    public void setSoundEnabled(boolean enabled) {
        getEditor().putBoolean("enable_sound", enabled).apply();
    }

    public boolean isSoundEnabled() {
        return getPrefs().getBoolean("enable_sound", true);
    }


    public void setVideoMode(int mode) {
        getEditor().putInt("video_mode", mode).apply();
    }

    public int getVideoMode() {
        return getPrefs().getInt("video_mode", 0);
    }

    /**
     * The nested holder delays creating the instance until getInstance first uses it.
     */
    private static class SettingsHolder {
        private static SettingsStore INSTANCE = new SettingsStore();
    }
}
