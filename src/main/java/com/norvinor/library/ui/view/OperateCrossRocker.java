/*
 * Draws a cross-shaped direction pad as one of nine bitmaps and turns touches into angles and
 * directions for the listeners inherited from BaseOperateRocker. onDraw works out the view centre
 * and a radius of half the shorter side, stores them in center and radius, and paints the bitmap
 * that matches currentDirection. onTouchEvent reads those stored values. A press resets the
 * direction and starts the listeners, each move turns the touch point into a whole-degree angle,
 * and updateDirection maps that angle to a Direction according to directionMode and callBackMode.
 * A release or cancel reports the held direction, resets it to centre and redraws the idle bitmap.
 */
package com.norvinor.library.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.norvinor.DrawableIds;
import com.norvinor.library.bean.BaseOperateButtonBean;
import com.norvinor.library.bean.Direction;
import com.norvinor.library.bean.RockerOperateButtonBean;
import com.norvinor.library.util.LogUtils;

/**
 * 十字摇杆
 */
@SuppressLint("ViewConstructor")
public class OperateCrossRocker extends BaseOperateRocker {

    /**
     * One decoded bitmap per Direction, all filled once by loadBitmaps in the constructor; onDraw
     * picks one by currentDirection, using bitmapNone for the centre and for any value its switch
     * does not list.
     */
    private Bitmap bitmapNone;
    private Bitmap bitmapUp;
    private Bitmap bitmapUpLeft;
    private Bitmap bitmapUpRight;
    private Bitmap bitmapDown;
    private Bitmap bitmapDownLeft;
    private Bitmap bitmapDownRight;
    private Bitmap bitmapLeft;
    private Bitmap bitmapRight;

    /**
     * Reused on every draw rather than allocated there: srcRect covers the whole chosen bitmap and
     * dstRect is the square it is scaled into.
     */
    private Rect srcRect = new Rect();
    private Rect dstRect = new Rect();
    /**
     * Anti-aliased paint whose alpha follows buttonBean through updateVisibility, so the same fade
     * applies to all nine bitmaps.
     */
    private Paint bitmapPaint;

    /**
     * Half the shorter side of the view, set in onDraw together with center; until the first draw
     * it stays 0 and center stays (0, 0), so a touch before then is measured from the top-left
     * corner.
     */
    private int radius;
    private Point center;

    /**
     * bitmapPaint must exist before updateVisibility runs here, otherwise the alpha from buttonBean
     * would never reach it.
     */
    public OperateCrossRocker(Context context, RockerOperateButtonBean buttonBean) {
        super(context, buttonBean);
        // Runs after super so getResources works on the view the base class has just set up.
        loadBitmaps();
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        // Filled in by onDraw; this empty point gives onTouchEvent a non-null centre even if a
        // touch arrives before the first draw.
        center = new Point();
        updateVisibility();
    }

    /**
     * Turns a touch point into a screen angle and passes it to updateDirection. Example: centre
     * (100, 100) and touch (110, 90) give lenX 10 and lenY -10, cos 0.707, acos 45 degrees, sign
     * -1, so -45 degrees, which toDegrees returns as 315.
     */
    private void calTouchCoordinate(Point pCenter, Point pTouch, float radius) {
        float lenX, lenY;
        double cos, angle, sign;

        // Offsets from the centre in screen pixels; lenY is positive below the centre because
        // screen y grows downward.
        lenX = pTouch.x - pCenter.x;
        lenY = pTouch.y - pCenter.y;

        // cos is the x offset over the distance, so acos gives 0 to π no matter which side of the
        // horizontal the touch is on; the sign below picks the half-plane.
        cos = lenX / (float) Math.sqrt(lenX * lenX + lenY * lenY);
        angle = Math.acos(cos);
        // Only the y comparison picks the half-plane, so a touch exactly level with the centre
        // counts as the lower half and gives 0 or 180. After toDegrees, 0 is right, 90 down, 180
        // left and 270 up.
        sign = pTouch.y < pCenter.y ? -1 : 1;
        double degrees = toDegrees(angle * sign);
        updateDirection(degrees);
        LogUtils.logInfo("OperateCrossRocker", "getRockerPositionPoint: 角度 :" + degrees);
    }

    /**
     * For inputs between -π and π the result is a whole degree from 0 to 359. Math.round makes it
     * an integer, so the .5 bounds in DIRECTION_8 are never hit exactly, and negatives from the
     * upper half are moved up by 360. Example: -0.785 rad gives -45, returned as 315; -3.14159 rad
     * gives -180, returned as 180.
     */
    private double toDegrees(double angle) {
        double degrees = Math.round(angle / Math.PI * 180);
        return degrees >= 0 ? degrees : (degrees + 360);
    }

    /**
     * Runs on release or cancel. onDirectionReleased receives the direction held just before the
     * reset, so currentDirection must be cleared only after that call.
     */
    private void onRelease() {
        //返回原始位置
        if (null != angleListener) {
            // Angle listeners hear of the reset before the shake listener gets the released
            // direction.
            angleListener.onAngleReset();
        }
        if (null != shakeListener) {
            shakeListener.onDirectionReleased(currentDirection);
        }
        currentDirection = Direction.DIRECTION_CENTER;
    }

    /**
     * Runs on press and fires onAngleStart and onShake. Resetting to center first means that in
     * state-change mode the first move always differs from the stored direction and gets reported.
     */
    private void onPress() {
        currentDirection = Direction.DIRECTION_CENTER;
        if (null != angleListener) {
            angleListener.onAngleStart();
        }
        if (null != shakeListener) {
            shakeListener.onShake();
        }
    }

    /**
     * 加载各方向的位图
     */
    private void loadBitmaps() {
        // Each resource is decoded at its own size; onDraw stretches it into the view square, so
        // the resource size only affects sharpness and memory.
        bitmapNone = BitmapFactory.decodeResource(getResources(), DrawableIds.rocker_cross_none);
        bitmapUp = BitmapFactory.decodeResource(getResources(), DrawableIds.rocker_cross_up);
        bitmapUpLeft = BitmapFactory.decodeResource(getResources(), DrawableIds.rocker_cross_up_left);
        bitmapUpRight = BitmapFactory.decodeResource(getResources(), DrawableIds.rocker_cross_up_right);
        bitmapDown = BitmapFactory.decodeResource(getResources(), DrawableIds.rocker_cross_down);
        bitmapDownLeft = BitmapFactory.decodeResource(getResources(), DrawableIds.rocker_cross_down_left);
        bitmapDownRight = BitmapFactory.decodeResource(getResources(), DrawableIds.rocker_cross_down_right);
        bitmapLeft = BitmapFactory.decodeResource(getResources(), DrawableIds.rocker_cross_left);
        bitmapRight = BitmapFactory.decodeResource(getResources(), DrawableIds.rocker_cross_right);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Size is read on every draw, so center and radius follow any size change before the next
        // touch reads them.
        int width = getWidth();
        int height = getHeight();
        int centerX = width / 2;
        int centerY = height / 2;
        center.set(centerX, centerY);
        // Half the shorter side keeps the square dstRect inside the view. Example: 200 by 100
        // gives centre (100, 50) and radius 50, so dstRect becomes (50, 0, 150, 100).
        radius = width > height ? centerY : centerX;
        Bitmap currentBitmap;
        // currentDirection is set by the touch handlers, which call invalidate so this switch runs
        // again with the new value.
        switch (currentDirection) {
            case DIRECTION_UP:
                currentBitmap = bitmapUp;
                break;
            case DIRECTION_UP_LEFT:
                currentBitmap = bitmapUpLeft;
                break;
            case DIRECTION_UP_RIGHT:
                currentBitmap = bitmapUpRight;
                break;
            case DIRECTION_RIGHT:
                currentBitmap = bitmapRight;
                break;
            case DIRECTION_DOWN:
                currentBitmap = bitmapDown;
                break;
            case DIRECTION_DOWN_LEFT:
                currentBitmap = bitmapDownLeft;
                break;
            case DIRECTION_DOWN_RIGHT:
                currentBitmap = bitmapDownRight;
                break;
            case DIRECTION_LEFT:
                currentBitmap = bitmapLeft;
                break;
            default:
                currentBitmap = bitmapNone;
                break;
        }

        if (null != srcRect && null != dstRect) {
            //根据位图尺寸得到对应的矩形
            srcRect.set(0, 0, currentBitmap.getWidth(), currentBitmap.getHeight());
            // The whole bitmap is stretched into a square with sides of twice the radius around
            // the centre, whatever its own aspect ratio.
            dstRect.set(
                    center.x - radius,
                    center.y - radius,
                    center.x + radius,
                    center.y + radius);
            //将位图画于画布
            canvas.drawBitmap(currentBitmap, srcRect, dstRect, bitmapPaint);
        }
        // The base class draws after the bitmap, so anything it paints lies on top of the pad.
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measurement is left to the base class; the square drawn in onDraw fits whatever size
        // results.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction is compared unmasked, so pointer-down and pointer-up events from extra fingers
        // reach the default branch and are ignored.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // No break: a press is also handled as a move, so the first touch already sets a
                // direction and picks a bitmap.
                onPress();
                // 按下后继续按移动处理
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX();
                float moveY = event.getY();
                // Coordinates are cut to whole pixels before the angle is worked out.
                Point touch = new Point((int) moveX, (int) moveY);
                calTouchCoordinate(center, touch, radius);
                // Redraws so onDraw shows the bitmap for the direction just set.
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // After onRelease, currentDirection is DIRECTION_CENTER, so the invalidate below
                // brings back bitmapNone; the release coordinates are only logged.
                onRelease();
                moveX = event.getX();
                moveY = event.getY();
                invalidate();
                LogUtils.logInfo("OperateCrossRocker", "onTouchEvent: 抬起位置 : x = " + moveX + " y = " + moveY);
                break;
            default:
                break;
        }
        // Consuming every event, including the ones ignored above, keeps the MOVE and UP events
        // that follow ACTION_DOWN coming to this view.
        return true;
    }

    @Override
    public void updateVisibility() {
        super.updateVisibility();
        // Covers calls that happen before the constructor creates bitmapPaint; the constructor calls
        // this method again once bitmapPaint exists.
        if (null != buttonBean && null != bitmapPaint) {
            // Paint.setAlpha takes 0 to 255, and the value from getAlpha255 is applied to it as
            // given.
            bitmapPaint.setAlpha(buttonBean.getAlpha255());
        }
    }

    /**
     * Reports every angle to angleListener, then maps it to a Direction by directionMode. In
     * CALL_BACK_MODE_MOVE each call notifies, even if the direction has not changed; in
     * CALL_BACK_MODE_STATE_CHANGE a notification goes out only when the sector differs from
     * currentDirection. A directionMode not listed here, or any other callBackMode, leaves
     * currentDirection as it was and notifies nothing.
     */
    private void updateDirection(double angle) {
        if (null != angleListener) {
            // Sent on every move in both callback modes, before any direction logic.
            angleListener.onAngleChanged(angle);
        }

        if (CallBackMode.CALL_BACK_MODE_MOVE == callBackMode) {
            switch (directionMode) {
                case DIRECTION_2_HORIZONTAL:
                    // Bounds are half-open, so straight down (90) counts as left and straight up
                    // (270) counts as right.
                    if ((0 <= angle && 90 > angle) || (270 <= angle && 360 > angle)) {
                        //向右
                        currentDirection = Direction.DIRECTION_RIGHT;
                        notifyDirectionChanged(currentDirection);
                    } else if (90 <= angle && 270 > angle) {
                        //向左
                        currentDirection = Direction.DIRECTION_LEFT;
                        notifyDirectionChanged(currentDirection);
                    }
                    break;
                case DIRECTION_2_VERTICAL:
                    // Angles below 180 are the lower half because screen y points down; exactly
                    // right (0) counts as down and exactly left (180) as up.
                    if (0 <= angle && 180 > angle) {
                        //向下
                        currentDirection = Direction.DIRECTION_DOWN;
                        notifyDirectionChanged(currentDirection);
                    } else if (180 <= angle && 360 > angle) {
                        //向上
                        currentDirection = Direction.DIRECTION_UP;
                        notifyDirectionChanged(currentDirection);
                    }
                    break;
                // Each quadrant maps to a diagonal only. Example: 315, up and to the right, gives
                // DIRECTION_UP_RIGHT, and 100 gives DIRECTION_DOWN_LEFT.
                case DIRECTION_4_ROTATE_0: {
                    if (0 <= angle && 90 > angle) {
                        //向右下角
                        currentDirection = Direction.DIRECTION_DOWN_RIGHT;
                        notifyDirectionChanged(currentDirection);
                    } else if (90 <= angle && 180 > angle) {
                        //向左下角
                        currentDirection = Direction.DIRECTION_DOWN_LEFT;
                        notifyDirectionChanged(currentDirection);
                    } else if (180 <= angle && 270 > angle) {
                        //向左上角
                        currentDirection = Direction.DIRECTION_UP_LEFT;
                        notifyDirectionChanged(currentDirection);
                    } else if (270 <= angle && 360 > angle) {
                        //向右上角
                        currentDirection = Direction.DIRECTION_UP_RIGHT;
                        notifyDirectionChanged(currentDirection);
                    }
                    break;
                }
                // Four 90-degree sectors centred on the axes. Example: 100 falls in 45 to 135 and
                // gives DIRECTION_DOWN; 320 wraps into the right sector with 0 to 45.
                case DIRECTION_4_ROTATE_45: {
                    if ((0 <= angle && 45 > angle) || (315 <= angle && 360 > angle)) {
                        //向右
                        currentDirection = Direction.DIRECTION_RIGHT;
                        notifyDirectionChanged(currentDirection);
                    } else if (45 <= angle && 135 > angle) {
                        //向下
                        currentDirection = Direction.DIRECTION_DOWN;
                        notifyDirectionChanged(currentDirection);
                    } else if (135 <= angle && 225 > angle) {
                        // 向左
                        currentDirection = Direction.DIRECTION_LEFT;
                        notifyDirectionChanged(currentDirection);
                    } else if (225 <= angle && 315 > angle) {
                        // 向上
                        currentDirection = Direction.DIRECTION_UP;
                        notifyDirectionChanged(currentDirection);
                    }
                    break;
                }
                // Eight 45-degree sectors centred every 45 degrees, with right split across 0 and
                // 360. Example: 30 lies in 22.5 to 67.5 and gives DIRECTION_DOWN_RIGHT.
                case DIRECTION_8: {
                    if ((0 <= angle && 22.5 > angle) || (337.5 <= angle && 360 > angle)) {
                        //向右
                        currentDirection = Direction.DIRECTION_RIGHT;
                        notifyDirectionChanged(currentDirection);
                    } else if (22.5 <= angle && 67.5 > angle) {
                        currentDirection = Direction.DIRECTION_DOWN_RIGHT;
                        notifyDirectionChanged(currentDirection);
                    } else if (67.5 <= angle && 112.5 > angle) {
                        currentDirection = Direction.DIRECTION_DOWN;
                        notifyDirectionChanged(currentDirection);
                    } else if (112.5 <= angle && 157.5 > angle) {
                        currentDirection = Direction.DIRECTION_DOWN_LEFT;
                        notifyDirectionChanged(currentDirection);
                    } else if (157.5 <= angle && 202.5 > angle) {
                        currentDirection = Direction.DIRECTION_LEFT;
                        notifyDirectionChanged(currentDirection);
                    } else if (202.5 <= angle && 247.5 > angle) {
                        currentDirection = Direction.DIRECTION_UP_LEFT;
                        notifyDirectionChanged(currentDirection);
                    } else if (247.5 <= angle && 292.5 > angle) {
                        currentDirection = Direction.DIRECTION_UP;
                        notifyDirectionChanged(currentDirection);
                    } else if (292.5 <= angle && 337.5 > angle) {
                        currentDirection = Direction.DIRECTION_UP_RIGHT;
                        notifyDirectionChanged(currentDirection);
                    }
                    break;
                }
            }
        } else if (CallBackMode.CALL_BACK_MODE_STATE_CHANGE == callBackMode) {
            // Same sectors as the move branch, but each one is checked against currentDirection
            // first, so sliding within a sector sends nothing and only crossing into another
            // sector notifies.
            switch (directionMode) {
                case DIRECTION_2_HORIZONTAL: {
                    if ((0 <= angle && 90 > angle) || (270 <= angle && 360 > angle)) {
                        //向右
                        if (Direction.DIRECTION_RIGHT != currentDirection) {
                            currentDirection = Direction.DIRECTION_RIGHT;
                            notifyDirectionChanged(currentDirection);
                        }
                    } else if (90 <= angle && 270 > angle) {
                        //向左
                        if (Direction.DIRECTION_LEFT != currentDirection) {
                            currentDirection = Direction.DIRECTION_LEFT;
                            notifyDirectionChanged(currentDirection);
                        }
                    }
                    break;
                }
                case DIRECTION_2_VERTICAL: {
                    if (0 <= angle && 180 > angle) {
                        //向下
                        if (Direction.DIRECTION_DOWN != currentDirection) {
                            currentDirection = Direction.DIRECTION_DOWN;
                            notifyDirectionChanged(currentDirection);
                        }
                    } else if (180 <= angle && 360 > angle) {
                        //向上
                        if (Direction.DIRECTION_UP != currentDirection) {
                            currentDirection = Direction.DIRECTION_UP;
                            notifyDirectionChanged(currentDirection);
                        }
                    }
                    break;
                }
                case DIRECTION_4_ROTATE_0: {
                    if (0 <= angle && 90 > angle) {
                        if (Direction.DIRECTION_DOWN_RIGHT != currentDirection) {
                            currentDirection = Direction.DIRECTION_DOWN_RIGHT;
                            notifyDirectionChanged(currentDirection);
                        }
                    } else if (90 <= angle && 180 > angle) {
                        if (Direction.DIRECTION_DOWN_LEFT != currentDirection) {
                            currentDirection = Direction.DIRECTION_DOWN_LEFT;
                            notifyDirectionChanged(currentDirection);
                        }
                    } else if (180 <= angle && 270 > angle) {
                        if (Direction.DIRECTION_UP_LEFT != currentDirection) {
                            currentDirection = Direction.DIRECTION_UP_LEFT;
                            notifyDirectionChanged(currentDirection);
                        }
                    } else if (270 <= angle && 360 > angle) {
                        if (Direction.DIRECTION_UP_RIGHT != currentDirection) {
                            currentDirection = Direction.DIRECTION_UP_RIGHT;
                            notifyDirectionChanged(currentDirection);
                        }
                    }
                    break;
                }
                case DIRECTION_4_ROTATE_45: {
                    if ((0 <= angle && 45 > angle) || (315 <= angle && 360 > angle)) {
                        //向右
                        if (Direction.DIRECTION_RIGHT != currentDirection) {
                            currentDirection = Direction.DIRECTION_RIGHT;
                            notifyDirectionChanged(currentDirection);
                        }
                    } else if (45 <= angle && 135 > angle) {
                        //向下
                        if (Direction.DIRECTION_DOWN != currentDirection) {
                            currentDirection = Direction.DIRECTION_DOWN;
                            notifyDirectionChanged(currentDirection);
                        }
                    } else if (135 <= angle && 225 > angle) {
                        // 向左
                        if (Direction.DIRECTION_LEFT != currentDirection) {
                            currentDirection = Direction.DIRECTION_LEFT;
                            notifyDirectionChanged(currentDirection);
                        }
                    } else if (225 <= angle && 315 > angle) {
                        // 向上
                        if (Direction.DIRECTION_UP != currentDirection) {
                            currentDirection = Direction.DIRECTION_UP;
                            notifyDirectionChanged(currentDirection);
                        }
                    }
                    break;
                }
                // Example: a drag from 20 to 30 degrees reports DIRECTION_RIGHT and then
                // DIRECTION_DOWN_RIGHT once each, however many moves land in between.
                case DIRECTION_8: {
                    if ((0 <= angle && 22.5 > angle) || (337.5 <= angle && 360 > angle)) {
                        if (Direction.DIRECTION_RIGHT != currentDirection) {
                            currentDirection = Direction.DIRECTION_RIGHT;
                            notifyDirectionChanged(currentDirection);
                        }
                    } else if (22.5 <= angle && 67.5 > angle) {
                        if (Direction.DIRECTION_DOWN_RIGHT != currentDirection) {
                            currentDirection = Direction.DIRECTION_DOWN_RIGHT;
                            notifyDirectionChanged(currentDirection);
                        }
                    } else if (67.5 <= angle && 112.5 > angle) {
                        if (Direction.DIRECTION_DOWN != currentDirection) {
                            currentDirection = Direction.DIRECTION_DOWN;
                            notifyDirectionChanged(currentDirection);
                        }
                    } else if (112.5 <= angle && 157.5 > angle) {
                        if (Direction.DIRECTION_DOWN_LEFT != currentDirection) {
                            currentDirection = Direction.DIRECTION_DOWN_LEFT;
                            notifyDirectionChanged(currentDirection);
                        }
                    } else if (157.5 <= angle && 202.5 > angle) {
                        if (Direction.DIRECTION_LEFT != currentDirection) {
                            currentDirection = Direction.DIRECTION_LEFT;
                            notifyDirectionChanged(currentDirection);
                        }
                    } else if (202.5 <= angle && 247.5 > angle) {
                        if (Direction.DIRECTION_UP_LEFT != currentDirection) {
                            currentDirection = Direction.DIRECTION_UP_LEFT;
                            notifyDirectionChanged(currentDirection);
                        }
                    } else if (247.5 <= angle && 292.5 > angle) {
                        if (Direction.DIRECTION_UP != currentDirection) {
                            currentDirection = Direction.DIRECTION_UP;
                            notifyDirectionChanged(currentDirection);
                        }
                    } else if (292.5 <= angle && 337.5 > angle) {
                        if (Direction.DIRECTION_UP_RIGHT != currentDirection) {
                            currentDirection = Direction.DIRECTION_UP_RIGHT;
                            notifyDirectionChanged(currentDirection);
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Hands the new direction to onDirectionPressed of shakeListener; nothing is sent when no listener
     * is set.
     */
    private void notifyDirectionChanged(Direction direction) {
        if (null != shakeListener) {
            shakeListener.onDirectionPressed(direction);
        }
    }
}
