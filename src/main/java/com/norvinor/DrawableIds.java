/*
 * Holds 209 named int id constants and no behaviour; other code reads these static fields to refer
 * to an entry by number instead of writing the number itself. The fields are listed in
 * alphabetical order of name, and their values rise strictly in that same order from 0x7f070006 to
 * 0x7f0700e3, so no two fields share a value. Most neighbouring fields differ by exactly one, with
 * a few skipped values noted below. Every field is static final and set from an int literal, which
 * makes each one a compile-time constant in Java.
 */
package com.norvinor;

/**
 * Final, together with the private constructor at the end, so the class can be neither subclassed
 * nor instantiated and is used only through its static fields. Because each field is a
 * compile-time constant, the Java compiler copies its number into any class that reads it, so a
 * changed value here reaches only code recompiled against the new class.
 */
public final class DrawableIds {

    /**
     * Lowest value in the class; 0x7f070000 through 0x7f070005 belong to no field here. Two fields
     * given the same value could not be told apart by code that compares ids, so any new field
     * needs a value no other field uses, and keeping the alphabetical, increasing order keeps the
     * list easy to check for clashes.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f070006;

    public static final int abc_action_bar_item_background_material = 0x7f070007;

    public static final int abc_btn_borderless_material = 0x7f070008;

    public static final int abc_btn_check_material = 0x7f070009;

    /**
     * The _000 and _015 suffixes sort in numeric order here only because both have three digits,
     * so these two names get consecutive values 0x7f07000a and 0x7f07000b.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f07000a;

    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f07000b;

    public static final int abc_btn_colored_material = 0x7f07000c;

    public static final int abc_btn_default_mtrl_shape = 0x7f07000d;

    public static final int abc_btn_radio_material = 0x7f07000e;

    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f07000f;

    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f070010;

    /**
     * The five-digit suffixes _00001 and _00012 sort the same way, giving 0x7f070011 and
     * 0x7f070012.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f070011;

    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f070012;

    public static final int abc_cab_background_internal_bg = 0x7f070013;

    public static final int abc_cab_background_top_material = 0x7f070014;

    public static final int abc_cab_background_top_mtrl_alpha = 0x7f070015;

    public static final int abc_control_background_material = 0x7f070016;

    public static final int abc_dialog_material_background = 0x7f070017;

    public static final int abc_edit_text_material = 0x7f070018;

    public static final int abc_ic_ab_back_material = 0x7f070019;

    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f07001a;

    public static final int abc_ic_clear_material = 0x7f07001b;

    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f07001c;

    public static final int abc_ic_go_search_api_material = 0x7f07001d;

    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f07001e;

    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f07001f;

    public static final int abc_ic_menu_overflow_material = 0x7f070020;

    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f070021;

    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f070022;

    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f070023;

    public static final int abc_ic_search_api_material = 0x7f070024;

    public static final int abc_ic_star_black_16dp = 0x7f070025;

    public static final int abc_ic_star_black_36dp = 0x7f070026;

    public static final int abc_ic_star_black_48dp = 0x7f070027;

    public static final int abc_ic_star_half_black_16dp = 0x7f070028;

    public static final int abc_ic_star_half_black_36dp = 0x7f070029;

    public static final int abc_ic_star_half_black_48dp = 0x7f07002a;

    public static final int abc_ic_voice_search_api_material = 0x7f07002b;

    public static final int abc_item_background_holo_dark = 0x7f07002c;

    public static final int abc_item_background_holo_light = 0x7f07002d;

    public static final int abc_list_divider_material = 0x7f07002e;

    public static final int abc_list_divider_mtrl_alpha = 0x7f07002f;

    public static final int abc_list_focused_holo = 0x7f070030;

    public static final int abc_list_longpressed_holo = 0x7f070031;

    public static final int abc_list_pressed_holo_dark = 0x7f070032;

    public static final int abc_list_pressed_holo_light = 0x7f070033;

    public static final int abc_list_selector_background_transition_holo_dark = 0x7f070034;

    public static final int abc_list_selector_background_transition_holo_light = 0x7f070035;

    public static final int abc_list_selector_disabled_holo_dark = 0x7f070036;

    public static final int abc_list_selector_disabled_holo_light = 0x7f070037;

    public static final int abc_list_selector_holo_dark = 0x7f070038;

    public static final int abc_list_selector_holo_light = 0x7f070039;

    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f07003a;

    public static final int abc_popup_background_mtrl_mult = 0x7f07003b;

    public static final int abc_ratingbar_indicator_material = 0x7f07003c;

    public static final int abc_ratingbar_material = 0x7f07003d;

    public static final int abc_ratingbar_small_material = 0x7f07003e;

    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f07003f;

    /**
     * As with the check and radio pairs above, _000 precedes _005 and takes the lower value,
     * 0x7f070040 against 0x7f070041.
     */
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f070040;

    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f070041;

    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f070042;

    public static final int abc_scrubber_track_mtrl_alpha = 0x7f070043;

    public static final int abc_seekbar_thumb_material = 0x7f070044;

    public static final int abc_seekbar_tick_mark_material = 0x7f070045;

    public static final int abc_seekbar_track_material = 0x7f070046;

    public static final int abc_spinner_mtrl_am_alpha = 0x7f070047;

    public static final int abc_spinner_textfield_background_material = 0x7f070048;

    public static final int abc_switch_thumb_material = 0x7f070049;

    public static final int abc_switch_track_mtrl_alpha = 0x7f07004a;

    public static final int abc_tab_indicator_material = 0x7f07004b;

    public static final int abc_tab_indicator_mtrl_alpha = 0x7f07004c;

    public static final int abc_text_cursor_material = 0x7f07004d;

    public static final int abc_text_select_handle_left_mtrl_dark = 0x7f07004e;

    public static final int abc_text_select_handle_left_mtrl_light = 0x7f07004f;

    public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f070050;

    public static final int abc_text_select_handle_middle_mtrl_light = 0x7f070051;

    public static final int abc_text_select_handle_right_mtrl_dark = 0x7f070052;

    public static final int abc_text_select_handle_right_mtrl_light = 0x7f070053;

    public static final int abc_textfield_activated_mtrl_alpha = 0x7f070054;

    public static final int abc_textfield_default_mtrl_alpha = 0x7f070055;

    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f070056;

    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f070057;

    public static final int abc_textfield_search_material = 0x7f070058;

    public static final int abc_vector_test = 0x7f070059;

    /**
     * The abc_ run ends at 0x7f070059 just above, and the values continue without a break into the
     * avd_ and bg_ names.
     */
    public static final int avd_hide_password = 0x7f07005a;

    public static final int avd_show_password = 0x7f07005b;

    public static final int bg_btn_use = 0x7f07005c;

    public static final int bg_cb_checked = 0x7f07005d;

    public static final int bg_cb_rec_checked = 0x7f07005e;

    public static final int bg_cb_rec_unchecked = 0x7f07005f;

    public static final int bg_cb_unchecked = 0x7f070060;

    public static final int bg_checkbox_circle = 0x7f070061;

    public static final int bg_checkbox_rec = 0x7f070062;

    public static final int bg_dialog_content = 0x7f070063;

    public static final int bg_dialog_footer = 0x7f070064;

    public static final int bg_dialog_title = 0x7f070065;

    public static final int bg_edit = 0x7f070066;

    public static final int bg_entry_landscape = 0x7f070067;

    public static final int bg_entry_portrait = 0x7f070068;

    public static final int bg_fast_show_layout = 0x7f070069;

    public static final int bg_list = 0x7f07006a;

    public static final int bg_on_pause = 0x7f07006b;

    public static final int bg_on_resume = 0x7f07006c;

    public static final int bg_selector_btn = 0x7f07006d;

    public static final int bg_stroke = 0x7f07006e;

    public static final int bg_title_big = 0x7f07006f;

    public static final int bg_title_small = 0x7f070070;

    /**
     * The btn_ names occupy 0x7f070071 through 0x7f070075 with no gap; they are spelled
     * differently from the button_ names that follow and sort before them.
     */
    public static final int btn_add = 0x7f070071;

    public static final int btn_bg_important = 0x7f070072;

    public static final int btn_bg_normal = 0x7f070073;

    public static final int btn_close = 0x7f070074;

    public static final int btn_reduce = 0x7f070075;

    /**
     * Gap: 0x7f070076 through 0x7f070079 belong to no field, so button_c1 starts at 0x7f07007a.
     * Each of button_c1 to button_c4 and button_f1 to button_f4 has a _press partner exactly one
     * higher, for example button_c1 at 0x7f07007a and button_c1_press at 0x7f07007b.
     */
    public static final int button_c1 = 0x7f07007a;

    public static final int button_c1_press = 0x7f07007b;

    public static final int button_c2 = 0x7f07007c;

    public static final int button_c2_press = 0x7f07007d;

    public static final int button_c3 = 0x7f07007e;

    public static final int button_c3_press = 0x7f07007f;

    public static final int button_c4 = 0x7f070080;

    public static final int button_c4_press = 0x7f070081;

    /**
     * The three button_down names sit at 0x7f070082 to 0x7f070084, between the c and f groups,
     * purely because of alphabetical order.
     */
    public static final int button_down = 0x7f070082;

    public static final int button_down_left = 0x7f070083;

    public static final int button_down_right = 0x7f070084;

    public static final int button_f1 = 0x7f070085;

    public static final int button_f1_press = 0x7f070086;

    public static final int button_f2 = 0x7f070087;

    public static final int button_f2_press = 0x7f070088;

    public static final int button_f3 = 0x7f070089;

    public static final int button_f3_press = 0x7f07008a;

    public static final int button_f4 = 0x7f07008b;

    public static final int button_f4_press = 0x7f07008c;

    public static final int button_left = 0x7f07008d;

    public static final int button_right = 0x7f07008e;

    /**
     * Gap: 0x7f07008f and 0x7f070090 are skipped between button_right at 0x7f07008e and
     * button_send at 0x7f070091.
     */
    public static final int button_send = 0x7f070091;

    /**
     * Gap: 0x7f070092 and 0x7f070093 are skipped; button_up, button_up_left and button_up_right
     * then run consecutively from 0x7f070094 to 0x7f070096.
     */
    public static final int button_up = 0x7f070094;

    public static final int button_up_left = 0x7f070095;

    public static final int button_up_right = 0x7f070096;

    /**
     * Gap: 0x7f070097 through 0x7f07009a are skipped before this field, the second four-value gap
     * in the class.
     */
    public static final int design_bottom_navigation_item_background = 0x7f07009b;

    public static final int design_fab_background = 0x7f07009c;

    public static final int design_ic_visibility = 0x7f07009d;

    public static final int design_ic_visibility_off = 0x7f07009e;

    public static final int design_password_eye = 0x7f07009f;

    public static final int design_snackbar_background = 0x7f0700a0;

    /**
     * The ic_ names run without a break from 0x7f0700a1 up to ic_hide_sound at 0x7f0700b0.
     */
    public static final int ic_arrow_top = 0x7f0700a1;

    public static final int ic_back = 0x7f0700a2;

    public static final int ic_edit = 0x7f0700a3;

    public static final int ic_fast_cheat = 0x7f0700a4;

    public static final int ic_fast_keyboard = 0x7f0700a5;

    public static final int ic_fast_land = 0x7f0700a6;

    public static final int ic_fast_left = 0x7f0700a7;

    public static final int ic_fast_operate_model_both = 0x7f0700a8;

    public static final int ic_fast_port = 0x7f0700a9;

    public static final int ic_fast_right = 0x7f0700aa;

    public static final int ic_fast_save_record = 0x7f0700ab;

    public static final int ic_fast_snap = 0x7f0700ac;

    public static final int ic_fast_speed_off = 0x7f0700ad;

    public static final int ic_fast_speed_on = 0x7f0700ae;

    public static final int ic_fast_touch = 0x7f0700af;

    public static final int ic_hide_sound = 0x7f0700b0;

    /**
     * Gap: 0x7f0700b1 is skipped between ic_hide_sound and this field, the only single-value gap
     * in the class.
     */
    public static final int ic_mtrl_chip_checked_black = 0x7f0700b2;

    public static final int ic_mtrl_chip_checked_circle = 0x7f0700b3;

    public static final int ic_mtrl_chip_close_circle = 0x7f0700b4;

    /**
     * The menu_ names run consecutively from 0x7f0700b5 to 0x7f0700be; the shake and sound entries
     * each come as a close and open pair, with close one lower because it sorts first.
     */
    public static final int menu_bios = 0x7f0700b5;

    public static final int menu_exit = 0x7f0700b6;

    public static final int menu_handle_map = 0x7f0700b7;

    public static final int menu_operate = 0x7f0700b8;

    public static final int menu_reload = 0x7f0700b9;

    public static final int menu_setting = 0x7f0700ba;

    public static final int menu_shake_close = 0x7f0700bb;

    public static final int menu_shake_open = 0x7f0700bc;

    public static final int menu_sound_close = 0x7f0700bd;

    public static final int menu_sound_open = 0x7f0700be;

    public static final int mtrl_snackbar_background = 0x7f0700bf;

    public static final int mtrl_tabs_default_indicator = 0x7f0700c0;

    public static final int navigation_empty_icon = 0x7f0700c1;

    /**
     * The notification_ and notify_ names form one consecutive run from 0x7f0700c2 to 0x7f0700cd.
     */
    public static final int notification_action_background = 0x7f0700c2;

    public static final int notification_bg = 0x7f0700c3;

    public static final int notification_bg_low = 0x7f0700c4;

    public static final int notification_bg_low_normal = 0x7f0700c5;

    public static final int notification_bg_low_pressed = 0x7f0700c6;

    public static final int notification_bg_normal = 0x7f0700c7;

    public static final int notification_bg_normal_pressed = 0x7f0700c8;

    public static final int notification_icon_background = 0x7f0700c9;

    public static final int notification_template_icon_bg = 0x7f0700ca;

    public static final int notification_template_icon_low_bg = 0x7f0700cb;

    public static final int notification_tile_bg = 0x7f0700cc;

    public static final int notify_panel_notification_icon_bg = 0x7f0700cd;

    /**
     * The four one_key_input_ names take 0x7f0700ce through 0x7f0700d1 in alphabetical order, not
     * in the first, middle, last order their names suggest.
     */
    public static final int one_key_input_divider_line = 0x7f0700ce;

    public static final int one_key_input_first_row_bg = 0x7f0700cf;

    public static final int one_key_input_last_row_bg = 0x7f0700d0;

    public static final int one_key_input_middle_row_bg = 0x7f0700d1;

    public static final int operate_burst = 0x7f0700d2;

    public static final int operate_hide = 0x7f0700d3;

    public static final int operate_loc = 0x7f0700d4;

    public static final int rocker_classic_bg = 0x7f0700d5;

    public static final int rocker_classic_btn = 0x7f0700d6;

    /**
     * Nine rocker_cross_ names follow at 0x7f0700d7 through 0x7f0700df, for four single
     * directions, four diagonal ones and none; sorting by name places rocker_cross_none between
     * rocker_cross_left and rocker_cross_right.
     */
    public static final int rocker_cross_down = 0x7f0700d7;

    public static final int rocker_cross_down_left = 0x7f0700d8;

    public static final int rocker_cross_down_right = 0x7f0700d9;

    public static final int rocker_cross_left = 0x7f0700da;

    public static final int rocker_cross_none = 0x7f0700db;

    public static final int rocker_cross_right = 0x7f0700dc;

    public static final int rocker_cross_up = 0x7f0700dd;

    public static final int rocker_cross_up_left = 0x7f0700de;

    public static final int rocker_cross_up_right = 0x7f0700df;

    /**
     * The values continue without a break past the rocker_ names, from 0x7f0700e0 here to the end
     * of the class.
     */
    public static final int svg_splash_loading = 0x7f0700e0;

    public static final int tick = 0x7f0700e1;

    public static final int tooltip_frame_dark = 0x7f0700e2;

    /**
     * Highest value in the class. The range 0x7f070006 to 0x7f0700e3 holds 222 values, of which
     * 209 are used; the other 13 are the gaps of four, two, two, four and one noted above.
     */
    public static final int tooltip_frame_light = 0x7f0700e3;

    /**
     * Private and empty, so code outside this class cannot create an instance; with no other
     * constructor declared, the class exists only as a holder for the static constants.
     */
    private DrawableIds() {
    }
}
