/*
 * Draws a rectangular stroke around a grid cell, rounding at most one corner. Each setter updates
 * the paint or the corner settings and requests a redraw. draw() rebuilds the path from the
 * current borderRect every time, so changes to the returned rect show on the next draw, but
 * changing the rect itself requests no redraw. The paint, rects, path and radii array belong to
 * this instance and are reused on every draw.
 */
package com.norvinor.library.ui.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.util.Arrays;

/**
 * Stroke outline of a selected grid field. The caller sets getBorderRect() in place before each
 * draw. Position names the corner of the whole grid the field sits in: only that corner is rounded,
 * following the grid's rounded outline; a MIDDLE field gets square corners.
 */
public class SelectionBorderDrawable extends Drawable {

    public enum Position {
        LEFT_TOP, RIGHT_TOP, LEFT_BOTTOM, RIGHT_BOTTOM, MIDDLE
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect borderRect = new Rect();
    private final RectF strokeRect = new RectF();
    private final Path path = new Path();
    /**
     * Eight floats, the per-corner x/y radius pairs that addRoundRect takes.
     */
    private final float[] radii = new float[8];
    /**
     * Used for both the x and y radius of the chosen corner; it stays 0 until set, which gives
     * square corners.
     */
    private float cornerRadius;
    private Position position = Position.MIDDLE;

    public SelectionBorderDrawable() {
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setBorderColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    public void setBorderWidth(int width) {
        paint.setStrokeWidth(width);
        invalidateSelf();
    }

    public void setCornerRadius(float radius) {
        cornerRadius = radius;
        invalidateSelf();
    }

    public void setPosition(Position position) {
        this.position = position;
        invalidateSelf();
    }

    /**
     * Returns the live internal rect, not a copy.
     */
    public Rect getBorderRect() {
        return borderRect;
    }

    @Override
    public void draw(Canvas canvas) {
        // Inset by half the stroke so the whole line stays inside the rect.
        float half = paint.getStrokeWidth() / 2;
        strokeRect.set(borderRect);
        // With a stroke width of 4, the rect 0,0,100,50 becomes 2,2,98,48.
        strokeRect.inset(half, half);
        // radii holds x/y pairs for top-left, top-right, bottom-right, bottom-left.
        Arrays.fill(radii, 0);
        // The index of the chosen corner's x radius: LEFT_TOP is 0, RIGHT_BOTTOM is 4, and MIDDLE
        // is -1, which leaves every corner square.
        int corner = position == Position.LEFT_TOP ? 0 : position == Position.RIGHT_TOP ? 2
                : position == Position.RIGHT_BOTTOM ? 4 : position == Position.LEFT_BOTTOM ? 6 : -1;
        if (corner >= 0) {
            radii[corner] = cornerRadius;
            radii[corner + 1] = cornerRadius;
        }
        // The path is reused, so without the reset each draw would add another outline to the old
        // ones.
        path.reset();
        path.addRoundRect(strokeRect, radii, Path.Direction.CW);
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Only the outline is painted and the inside stays transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
