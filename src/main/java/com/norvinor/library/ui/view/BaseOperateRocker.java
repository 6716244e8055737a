/*
 * Provides the shared base for rocker controls: it sizes itself from a RockerOperateButtonBean and
 * only draws while OperateManager reports mode 2. In that mode it draws a locator bitmap, tinted
 * by the bean's selected flag. If the bean is marked hidden, a hide overlay is drawn under the
 * locator. onButtonChanged re-reads visibility and redraws. The callback mode, direction mode,
 * listeners and current direction are protected state held for subclasses, and the setters only
 * store them.
 */
package com.norvinor.library.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.view.View;

import com.norvinor.DrawableIds;
import com.norvinor.library.OperateManager;
import com.norvinor.library.bean.BaseOperateButtonBean;
import com.norvinor.library.bean.Direction;
import com.norvinor.library.bean.RockerOperateButtonBean;
import com.norvinor.library.listener.OperateButtonListener;

@SuppressLint("ViewConstructor")
public abstract class BaseOperateRocker extends View implements OperateButtonListener {

    /**
     * Supplies the size, show flag and selected flag. It must be non-null by the first measure or
     * draw, because only updateVisibility checks it for null.
     */
    protected RockerOperateButtonBean buttonBean;

    protected CallBackMode callBackMode = CallBackMode.CALL_BACK_MODE_MOVE;

    protected DirectionMode directionMode = DirectionMode.DIRECTION_8;
    protected AngleListener angleListener;
    protected ShakeListener shakeListener;
    protected Direction currentDirection = Direction.DIRECTION_CENTER;

    private Rect drawRect = new Rect();
    private Rect locRect = new Rect();
    /**
     * Both bitmaps stay null until the first draw in mode 2, so a rocker that is never drawn in
     * that mode never decodes them.
     */
    private Bitmap locBitmap;
    private Bitmap hideBitmap;
    private Rect hideRect = new Rect();
    private Paint paint;
    private Paint hidePaint;
    /**
     * Both filters read their colours once, when the view is constructed. Later colour changes in
     * OperateManager do not reach a view that already exists.
     */
    private PorterDuffColorFilter normalFilter = new PorterDuffColorFilter(OperateManager.getInstance().getNormalColor(), PorterDuff.Mode.SRC_IN);
    private PorterDuffColorFilter selectedFilter = new PorterDuffColorFilter(OperateManager.getInstance().getSelectedColor(), PorterDuff.Mode.SRC_IN);

    public BaseOperateRocker(Context context, RockerOperateButtonBean buttonBean) {
        super(context);
        this.buttonBean = buttonBean;
        initView();
    }

    private void initView() {
        initPaints();
    }

    /**
     * Decodes each bitmap at most once and sets its source rect to the full bitmap size, so
     * drawBitmap later stretches the whole image onto the view bounds.
     */
    private void loadBitmaps() {
        if (locBitmap == null) {
            locBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.operate_loc);
            locRect.set(0, 0, locBitmap.getWidth(), locBitmap.getHeight());
        }
        if (hideBitmap == null) {
            hideBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.operate_hide);
            hideRect.set(0, 0, hideBitmap.getWidth(), hideBitmap.getHeight());
        }
    }

    private void initPaints() {
        paint = new Paint();
        paint.setAntiAlias(true);
        hidePaint = new Paint();
        hidePaint.setAntiAlias(true);
    }

    @Override
    public void onButtonChanged() {
        updateVisibility();
        invalidate();
    }

    public void updateVisibility() {
        if (buttonBean == null) {
            return;
        }
        // In mode 2 the view is always VISIBLE, even when isShow is false, so the hide overlay can
        // be seen. Otherwise isShow true gives VISIBLE and false gives GONE, which also frees the
        // view's layout space.
        setVisibility(OperateManager.getInstance().isMode2() ? View.VISIBLE : (buttonBean.isShow() ? View.VISIBLE : View.GONE));
    }

    @Override
    public BaseOperateButtonBean getOperateButtonBean() {
        return buttonBean;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Outside mode 2 this base draws nothing of its own.
        if (!OperateManager.getInstance().isMode2()) {
            return;
        }

        loadBitmaps();
        drawRect.set(0, 0, getWidth(), getHeight());

        // The overlay is drawn first, so the locator bitmap is painted over it at the same
        // full-view bounds.
        if (!buttonBean.isShow()) {
            canvas.drawBitmap(hideBitmap, hideRect, drawRect, hidePaint);
        }
        // SRC_IN keeps the locator's alpha and replaces its colour, so opaque pixels take the
        // selected or normal colour.
        paint.setColorFilter(buttonBean.isSelected() ? selectedFilter : normalFilter);
        canvas.drawBitmap(locBitmap, locRect, drawRect, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs from the parent are ignored, and the size always comes from the bean
        // in pixels.
        setMeasuredDimension(buttonBean.getWidthPx(), buttonBean.getHeightPx());
    }

    public void setCallBackMode(CallBackMode callBackMode) {
        this.callBackMode = callBackMode;
    }

    public void setOnAngleChangeListener(AngleListener angleListener) {
        this.angleListener = angleListener;
    }

    public void setOnShakeListener(ShakeListener shakeListener) {
        // A plain shake listener always gets eight-direction mode.
        this.setShakeDirection(DirectionMode.DIRECTION_8, shakeListener);
    }

    public void setShakeDirection(DirectionMode directionMode, ShakeListener shakeListener) {
        this.directionMode = directionMode;
        this.shakeListener = shakeListener;
    }

    public interface ShakeListener {
        void onShake();

        void onDirectionReleased(Direction direction);

        void onDirectionPressed(Direction direction);
    }

    public interface AngleListener {
        void onAngleChanged(double angle);

        void onAngleStart();

        void onAngleReset();
    }

    public enum CallBackMode {
        CALL_BACK_MODE_MOVE,
        CALL_BACK_MODE_STATE_CHANGE
    }

    public enum DirectionMode {
        DIRECTION_2_HORIZONTAL,

        DIRECTION_2_VERTICAL,

        DIRECTION_4_ROTATE_0,

        DIRECTION_4_ROTATE_45,

        DIRECTION_8
    }
}
