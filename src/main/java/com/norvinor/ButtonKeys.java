/*
 * Maps button names and direction names to the integer ids used by the input layer, and supplies
 * the id list, labels and hardware key map that MyApp hands to setHandleMap. KEY_CODES is filled
 * once in the static block and read by getKeyCode and toKeyCodes; the other methods build a new
 * array or map on each call.
 */
package com.norvinor;

import android.view.KeyEvent;

import com.norvinor.library.bean.ClickOperateButtonBean;
import com.norvinor.library.bean.Direction;

import java.util.HashMap;

public class ButtonKeys {
    private static HashMap<String, Integer> KEY_CODES = new HashMap<>();

    static {
        // A and X share 11 and B and Y share 12 here, while getKeyMap gives the hardware X and Y
        // buttons their own ids, 15 and 16.
        KEY_CODES.put("A", 11);
        KEY_CODES.put("B", 12);
        KEY_CODES.put("X", 11);
        KEY_CODES.put("Y", 12);
        KEY_CODES.put("SELECT", 13);
        KEY_CODES.put("START", 14);
        KEY_CODES.put(Direction.DIRECTION_UP.name(), 0);
        KEY_CODES.put(Direction.DIRECTION_UP_RIGHT.name(), 7);
        KEY_CODES.put(Direction.DIRECTION_RIGHT.name(), 6);
        KEY_CODES.put(Direction.DIRECTION_DOWN_RIGHT.name(), 5);
        KEY_CODES.put(Direction.DIRECTION_DOWN.name(), 4);
        KEY_CODES.put(Direction.DIRECTION_DOWN_LEFT.name(), 3);
        KEY_CODES.put(Direction.DIRECTION_LEFT.name(), 2);
        KEY_CODES.put(Direction.DIRECTION_UP_LEFT.name(), 1);
    }



    /**
     * An id missing from KEY_CODES makes get return null, and unboxing that to int throws
     * NullPointerException.
     */
    public static int getKeyCode(String id) {
        return KEY_CODES.get(id);
    }

    /**
     * 全局按键ID
     */
    public static int[] getButtonIds() {
        // Same length (18) and order as getButtonLabels, so 15 sits at the index of 连发A and 901 at
        // the index of F1.
        return new int[]{0, 4, 2, 6, 11, 12, 15, 16, 14, 13,
                901, 902, 903, 904, 905, 906, 907, 908};
    }

    /**
     * Keeps the input order, so keys[i] is the id of buttons[i]; an empty argument list gives an
     * empty array.
     */
    public static int[] toKeyCodes(ClickOperateButtonBean... buttons) {
        int[] keys = new int[buttons.length];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = getKeyCode(buttons[i].getId());
        }
        return keys;
    }

    public static HashMap<String, Integer> getKeyMap() {
        HashMap<String, Integer> map = new HashMap<>();
        //key为KeyEvent.KEYCODE_XXX  例如：KeyEvent.KEYCODE_1返回值为8，则该值对应为 “1”
        map.put(String.valueOf(KeyEvent.KEYCODE_DPAD_LEFT), 2);
        map.put(String.valueOf(KeyEvent.KEYCODE_DPAD_RIGHT), 6);
        map.put(String.valueOf(KeyEvent.KEYCODE_DPAD_UP), 0);
        map.put(String.valueOf(KeyEvent.KEYCODE_DPAD_DOWN), 4);
        map.put(String.valueOf(KeyEvent.KEYCODE_BUTTON_START), 14);
        map.put(String.valueOf(KeyEvent.KEYCODE_BUTTON_SELECT), 13);
        map.put(String.valueOf(KeyEvent.KEYCODE_BUTTON_B), 12);
        map.put(String.valueOf(KeyEvent.KEYCODE_BUTTON_A), 11);
        map.put(String.valueOf(KeyEvent.KEYCODE_BUTTON_X), 15);
        map.put(String.valueOf(KeyEvent.KEYCODE_BUTTON_Y), 16);
        return map;
    }

    public static String[] getButtonLabels() {
        return new String[]{
                "↑", "↓", "←", "→",
                "A", "B", "连发A", "连发B",
                "START", "SELECT",
                "F1", "F2","F3", "F4","C1", "C2","C3", "C4"};
    }
}
