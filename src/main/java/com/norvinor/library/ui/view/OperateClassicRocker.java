/*
 * Turns touches on a round view into angle and direction events for a joystick control.
 * onTouchEvent passes each finger offset from the view centre to onMove, which clamps the drawn
 * knob, checks the dead zone, computes a whole-degree angle and maps it to a sector according to
 * directionMode. releaseDirection ends a held direction when the finger returns to the dead zone
 * or lifts. currentDirection is the state these steps share, and onDraw paints the base and the
 * knob from knobX and knobY.
 */
package com.norvinor.library.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.norvinor.DrawableIds;
import com.norvinor.library.OperateManager;
import com.norvinor.library.bean.Direction;
import com.norvinor.library.bean.RockerOperateButtonBean;

/**
 * 经典摇杆: a round base with a knob that follows the finger. Directions use the same angles,
 * modes and listener calls as OperateCrossRocker; a touch closer to the centre than
 * OperateManager.getClassicRockerRatio() of the radius is the dead zone and holds no direction.
 */
@SuppressLint("ViewConstructor")
public class OperateClassicRocker extends BaseOperateRocker {

    /**
     * Sectors in angle order (0 right, 90 down, 180 left, 270 up) for each direction mode.
     */
    private static final Direction[] SECTORS_8 = {Direction.DIRECTION_RIGHT, Direction.DIRECTION_DOWN_RIGHT,
            Direction.DIRECTION_DOWN, Direction.DIRECTION_DOWN_LEFT, Direction.DIRECTION_LEFT,
            Direction.DIRECTION_UP_LEFT, Direction.DIRECTION_UP, Direction.DIRECTION_UP_RIGHT};
    /**
     * Axis directions for 90 degree sectors centred on 0, 90, 180 and 270, so the index is taken
     * after a 45 degree shift.
     */
    private static final Direction[] SECTORS_4_ROTATE_45 = {Direction.DIRECTION_RIGHT, Direction.DIRECTION_DOWN,
            Direction.DIRECTION_LEFT, Direction.DIRECTION_UP};
    /**
     * Diagonals indexed by quadrant with no shift: 0..89 is down-right, 90..179 down-left,
     * 180..269 up-left and 270..359 up-right.
     */
    private static final Direction[] SECTORS_4_ROTATE_0 = {Direction.DIRECTION_DOWN_RIGHT, Direction.DIRECTION_DOWN_LEFT,
            Direction.DIRECTION_UP_LEFT, Direction.DIRECTION_UP_RIGHT};

    /**
     * Decoded once in the constructor and scaled to the current radius on every draw.
     */
    private Bitmap bgBitmap;
    private Bitmap btnBitmap;
    /**
     * Reused by drawBitmap on every frame instead of being allocated in onDraw.
     */
    private Rect srcRect = new Rect();
    private Rect dstRect = new Rect();
    private Paint bitmapPaint;

    /**
     * Knob offset from the view centre, already clamped so the knob stays inside the base.
     */
    private float knobX;
    private float knobY;

    public OperateClassicRocker(Context context, RockerOperateButtonBean buttonBean) {
        super(context, buttonBean);
        bgBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.rocker_classic_bg);
        btnBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.rocker_classic_btn);
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        updateVisibility();
    }

    /**
     * Half of the shorter side, as in the cross rocker. The knob is half the base's diameter.
     */
    private int getRadius() {
        // Integer division: a 200x120 view gives 60, so the base is 120 px across and the knob 60
        // px.
        return Math.min(getWidth(), getHeight()) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        int radius = getRadius();
        drawBitmap(canvas, bgBitmap, centerX, centerY, radius);
        // The knob centre moves at most radius / 2 and the knob's own radius is radius / 2, so its
        // edge can just reach the base's edge and never pass it.
        drawBitmap(canvas, btnBitmap, (int) (centerX + knobX), (int) (centerY + knobY), radius / 2);
        // The base class draws after the bitmaps, so anything it paints lands above them.
        super.onDraw(canvas);
    }

    private void drawBitmap(Canvas canvas, Bitmap bitmap, int x, int y, int radius) {
        srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // A square of side 2 * radius centred on (x, y); the bitmap is stretched to fill it
        // whatever its aspect ratio.
        dstRect.set(x - radius, y - radius, x + radius, y + radius);
        canvas.drawBitmap(bitmap, srcRect, dstRect, bitmapPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // As in the cross rocker: start from the centre so the first sector is reported.
                currentDirection = Direction.DIRECTION_CENTER;
                if (null != angleListener) {
                    angleListener.onAngleStart();
                }
                if (null != shakeListener) {
                    shakeListener.onShake();
                }
                // 按下后继续按移动处理
            case MotionEvent.ACTION_MOVE:
                // Finger offset in pixels from the view centre, positive to the right and down.
                onMove(event.getX() - getWidth() / 2f, event.getY() - getHeight() / 2f);
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                knobX = 0;
                knobY = 0;
                if (null != angleListener) {
                    angleListener.onAngleReset();
                }
                // Also runs when no direction is held, so onDirectionReleased can receive
                // DIRECTION_CENTER after a lift inside the dead zone.
                releaseDirection();
                invalidate();
                break;
            default:
                break;
        }
        // Returning true for ACTION_DOWN keeps the rest of the gesture coming to this view.
        return true;
    }

    private void onMove(float dx, float dy) {
        int radius = getRadius();
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        float maxOffset = radius / 2f;
        // With radius 60, maxOffset is 30; a finger at (40, 30) is 50 away, so scale is 0.6 and
        // the knob sits at (24, 18).
        float scale = distance > maxOffset ? maxOffset / distance : 1f;
        knobX = dx * scale;
        knobY = dy * scale;

        // Uses the unclamped finger distance: with a ratio of 0.3 and radius 60, anything under 18
        // px is the dead zone.
        if (distance < OperateManager.getInstance().getClassicRockerRatio() * radius) {
            // Back in the dead zone: a held direction is released once.
            if (Direction.DIRECTION_CENTER != currentDirection) {
                releaseDirection();
            }
            return;
        }
        // Whole degrees in 0..359, 0 right and 90 down, the cross rocker's convention.
        double angle = (Math.round(Math.toDegrees(Math.atan2(dy, dx))) + 360) % 360;
        if (null != angleListener) {
            angleListener.onAngleChanged(angle);
        }
        Direction direction;
        switch (directionMode) {
            case DIRECTION_2_HORIZONTAL:
                // 90..269 counts as left, including straight down at 90; the rest counts as right.
                direction = angle >= 90 && angle < 270 ? Direction.DIRECTION_LEFT : Direction.DIRECTION_RIGHT;
                break;
            case DIRECTION_2_VERTICAL:
                // 0..179 counts as down, including straight right at 0; 180..359 counts as up.
                direction = angle < 180 ? Direction.DIRECTION_DOWN : Direction.DIRECTION_UP;
                break;
            case DIRECTION_4_ROTATE_0:
                // angle is at most 359, so the index stays within 0..3.
                direction = SECTORS_4_ROTATE_0[(int) (angle / 90)];
                break;
            case DIRECTION_4_ROTATE_45:
                // Angle 100 becomes 145 and index 1, down; angle 330 becomes 15 and index 0,
                // right.
                direction = SECTORS_4_ROTATE_45[(int) (((angle + 45) % 360) / 90)];
                break;
            default:
                // Angle 30 becomes 52.5 and index 1, down-right; angle 350 becomes 12.5 and index
                // 0, right.
                direction = SECTORS_8[(int) (((angle + 22.5) % 360) / 45)];
                break;
        }
        // Move mode reports every sample; state-change mode only a new sector.
        if (CallBackMode.CALL_BACK_MODE_MOVE == callBackMode || direction != currentDirection) {
            // Moving from one sector straight into another sends only onDirectionPressed for the
            // new direction, with no release for the old one.
            currentDirection = direction;
            if (null != shakeListener) {
                shakeListener.onDirectionPressed(direction);
            }
        }
    }

    /**
     * onDirectionReleased gets the direction held until now, then the rocker is back at the centre.
     */
    private void releaseDirection() {
        if (null != shakeListener) {
            shakeListener.onDirectionReleased(currentDirection);
        }
        currentDirection = Direction.DIRECTION_CENTER;
    }

    @Override
    public void updateVisibility() {
        super.updateVisibility();
        // The base constructor calls this before bitmapPaint exists; the constructor calls it again.
        if (null != buttonBean && null != bitmapPaint) {
            // A single paint draws both bitmaps, so the bean's alpha fades the base and the knob
            // together.
            bitmapPaint.setAlpha(buttonBean.getAlpha255());
        }
    }
}
