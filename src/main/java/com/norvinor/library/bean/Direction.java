/*
 * Eight compass directions and a center, each tied to its button drawable id; DIRECTION_CENTER
 * carries 0 in place of a DrawableIds entry.
 */
package com.norvinor.library.bean;

import com.norvinor.DrawableIds;

public enum Direction {
    /**
     * Listed counterclockwise from up, so ordinal order walks around the ring of directions.
     */
    DIRECTION_UP(DrawableIds.button_up),
    DIRECTION_UP_LEFT(DrawableIds.button_up_left),
    DIRECTION_LEFT(DrawableIds.button_left),
    DIRECTION_DOWN_LEFT(DrawableIds.button_down_left),
    DIRECTION_DOWN(DrawableIds.button_down),
    DIRECTION_DOWN_RIGHT(DrawableIds.button_down_right),
    DIRECTION_RIGHT(DrawableIds.button_right),
    DIRECTION_UP_RIGHT(DrawableIds.button_up_right),
    DIRECTION_CENTER(0);

    private int drawableRes;

    Direction(int drawableRes) {
        this.drawableRes = drawableRes;
    }

    public int getDrawableRes() {
        return drawableRes;
    }
}
