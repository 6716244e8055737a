/*
 * Lets library classes refer to twenty layouts through one class instead of the app's generated R.
 * Each field copies the matching R.layout id when the class loads, so a layout renamed or removed
 * in the app breaks this class at compile time. The list covers the handle map editor, the
 * download dialog, list items for archives, cheats, handle maps and configs, the bottom action
 * bar, the fast layout and the popups. Nothing is computed: every value is whatever R holds.
 */
package com.norvinor;

import com.norvinor.nes_25251.R;

/**
 * Layout ids read by the library code, as aliases of the generated R. The values are not fixed
 * numbers: they follow whatever aapt assigns.
 */
public final class LayoutRes {
    /**
     * The only activity layout here; the other entries are dialogs, list items, bars and popups.
     */
    public static final int activity_handle_map_edit = R.layout.activity_handle_map_edit;
    public static final int dialog_download = R.layout.dialog_download;
    public static final int item_archive = R.layout.item_archive;
    public static final int item_cheat_child = R.layout.item_cheat_child;
    public static final int item_cheat_group = R.layout.item_cheat_group;
    public static final int item_handle_map = R.layout.item_handle_map;
    public static final int item_operate_config = R.layout.item_operate_config;
    public static final int operate_bottom_action_btn = R.layout.operate_bottom_action_btn;
    public static final int operate_bottom_actionbar = R.layout.operate_bottom_actionbar;
    public static final int operate_fast_layout = R.layout.operate_fast_layout;
    public static final int pop_archive_list = R.layout.pop_archive_list;
    public static final int pop_cheat_list = R.layout.pop_cheat_list;
    public static final int pop_comb_btn = R.layout.pop_comb_btn;
    public static final int pop_config_list = R.layout.pop_config_list;
    public static final int pop_edit_config_name = R.layout.pop_edit_config_name;
    public static final int pop_input_keycode = R.layout.pop_input_keycode;
    public static final int pop_insert_cheat = R.layout.pop_insert_cheat;
    public static final int pop_one_key = R.layout.pop_one_key;
    public static final int pop_start_num_download = R.layout.pop_start_num_download;
    public static final int pop_tip = R.layout.pop_tip;

    /**
     * Only static constants live here, so the private constructor keeps the class from being
     * instantiated.
     */
    private LayoutRes() {}
}
