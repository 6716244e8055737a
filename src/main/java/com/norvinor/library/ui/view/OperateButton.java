/*
 * Custom view for one on-screen operate button, described by a ClickOperateButtonBean that gives
 * its size, backgrounds, visibility and alpha. In normal mode, touches pass through a
 * GestureDetector. A press starts burst repetition for burst beans and may fire a click, depending
 * on the manager's TouchType, while lift or cancel stops the repetition and sends a release.
 * Clicks and releases go to OperateManager's operate listener, and the payload depends on whether
 * the bean is a combination, a one-key or a plain button. In mode 2, the position-edit mode, the
 * view ignores touches and instead overlays burst, hidden and location icons.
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
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.norvinor.DrawableIds;
import com.norvinor.library.bean.BaseOperateButtonBean;
import com.norvinor.library.bean.BurstOperateButtonBean;
import com.norvinor.library.bean.ClickOperateButtonBean;
import com.norvinor.library.bean.CombOperateButtonBean;
import com.norvinor.library.bean.OneKeyOperate;
import com.norvinor.library.bean.OneKeyOperateButtonBean;
import com.norvinor.library.OperateManager;
import com.norvinor.library.listener.OperateButtonListener;

import java.util.List;

/**
 * 操作按钮
 */
@SuppressLint("ViewConstructor")
public class OperateButton extends View implements
        OperateButtonListener {
    /**
     * A negated state attribute matches only when that state is absent, so these two sets choose
     * between the normal and the pressed background.
     */
    private static final int[] NOT_PRESSED_STATE = new int[]{-android.R.attr.state_pressed};
    private static final int[] PRESSED_STATE = new int[]{android.R.attr.state_pressed};

    private ClickOperateButtonBean buttonBean;
    private GestureDetector gestureDetector;
    private StateListDrawable background;

    /**
     * Created on the constructing thread's looper and used only to schedule repeatRunnable.
     */
    private Handler handler = new Handler();

    /**
     * 按钮的位移图标
     */
    private Bitmap locIcon;
    /**
     * 按钮连发图标
     */
    private Bitmap burstBitmap;
    /**
     * 按钮隐藏图标
     */
    private Bitmap hideBitmap;

    private Paint bitmapPaint;
    /**
     * 按钮其它显示画笔
     */
    private Paint overlayPaint;

    private Rect viewRect = new Rect();
    private Rect locRect = new Rect();

    /**
     * Both filters read the manager's colours once, when the view is built. SRC_IN tints only the
     * opaque pixels of the location icon.
     */
    private PorterDuffColorFilter normalFilter = new PorterDuffColorFilter(
            OperateManager.getInstance().getNormalColor(),
            PorterDuff.Mode.SRC_IN);

    private PorterDuffColorFilter selectedFilter = new PorterDuffColorFilter(
            OperateManager.getInstance().getSelectedColor(),
            PorterDuff.Mode.SRC_IN);
    private Rect burstRect = new Rect();
    private Rect hideRect = new Rect();

    /**
     * Each run sends one burst action and then schedules itself again after getBurstPeriod
     * milliseconds, so the chain keeps going until stopRepeat removes it.
     */
    private Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            performAction(true);
            if (handler != null) {
                handler.postDelayed(this, OperateManager.getInstance().getBurstPeriod());
            }
        }
    };

    /**
     * The bean must not be null here, because init reads its resource ids and pixel size in
     * initBackground.
     */
    public OperateButton(Context context, ClickOperateButtonBean buttonBean) {
        super(context);
        this.buttonBean = buttonBean;
        init();
    }

    private void stopRepeat() {
        if (handler != null) {
            handler.removeCallbacks(repeatRunnable);
        }
    }

    /**
     * The background must exist before updateState runs, because updateState sets its alpha.
     */
    private void init() {
        initPaints();
        initBackground();
        initGestureDetector();
        updateState();
    }

    /**
     * A drawable that fails to load leaves out its state. Both drawables are bounded to the bean's
     * pixel size.
     */
    private void initBackground() {
        background = new StateListDrawable();
        Drawable normalDrawable = ContextCompat.getDrawable(getContext(), buttonBean.getNormalBgResId());
        if (normalDrawable != null) {
            normalDrawable.setBounds(0, 0, buttonBean.getWidthPx(), buttonBean.getHeightPx());
            background.addState(NOT_PRESSED_STATE, normalDrawable);
        }
        Drawable pressedDrawable = ContextCompat.getDrawable(getContext(), buttonBean.getPressBgResId());
        if (pressedDrawable != null) {
            pressedDrawable.setBounds(0, 0, buttonBean.getWidthPx(), buttonBean.getHeightPx());
            background.addState(PRESSED_STATE, pressedDrawable);
        }
        setBackground(background);
    }

    /**
     * Decoded once, on the first mode-2 draw. Each rect covers the whole source bitmap, so
     * drawBitmap stretches the icon over viewRect.
     */
    private void loadBitmaps() {
        if (locIcon == null) {
            locIcon = BitmapFactory.decodeResource(getResources(), DrawableIds.operate_loc);
            locRect.set(0, 0, locIcon.getWidth(), locIcon.getHeight());
        }
        if (burstBitmap == null) {
            burstBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.operate_burst);
            burstRect.set(0, 0, burstBitmap.getWidth(), burstBitmap.getHeight());
        }
        if (hideBitmap == null) {
            hideBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.operate_hide);
            hideRect.set(0, 0, hideBitmap.getWidth(), hideBitmap.getHeight());
        }
    }

    private void initGestureDetector() {
        gestureDetector = new GestureDetector(getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        // Switches the StateListDrawable to the pressed background.
                        setPressed(true);
                        startBurst();
                        if (OperateManager.getInstance().getTouchType() == TouchType.DOWN) {
                            triggerClick();
                        }
                        // Every type claims the gesture for this view, so the lift that stops the
                        // burst and sends the release comes to it.
                        return true;
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        // Fires after the double-tap timeout, so a quick double tap yields one
                        // click.
                        if (OperateManager.getInstance().getTouchType() == TouchType.SINGLE_TAP_CONFIRMED) {
                            triggerClick();
                            return true;
                        }
                        return super.onSingleTapConfirmed(e);
                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        if (OperateManager.getInstance().getTouchType() == TouchType.SINGLE_TAP_UP) {
                            triggerClick();
                            return true;
                        }
                        return super.onSingleTapUp(e);
                    }
                });
    }

    private void initPaints() {
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        overlayPaint = new Paint();
        overlayPaint.setAntiAlias(true);
    }

    /**
     * 触发按钮点击事件
     */
    private void triggerClick() {
        // A burst button never sends a single click, because its actions all come from the
        // repetition begun in startBurst.
        if (OperateManager.getInstance().getOperateListener() == null
                || buttonBean == null
                || (buttonBean instanceof BurstOperateButtonBean
                && ((BurstOperateButtonBean) buttonBean).isBurst())) {
            return;
        }

        performAction(false);
    }

    private void startBurst() {
        if (OperateManager.getInstance().getOperateListener() == null
                || buttonBean == null
                || !(buttonBean instanceof BurstOperateButtonBean)
                || !((BurstOperateButtonBean) buttonBean).isBurst()) {
            return;
        }
        if (handler == null) {
            handler = new Handler();
        }
        // post rather than postDelayed sends the first burst action at once and the next one a
        // period later.
        handler.post(repeatRunnable);
    }

    /**
     * 获取该按钮的属性数据（包括位置和大小）
     */
    @Override
    public BaseOperateButtonBean getOperateButtonBean() {
        return buttonBean;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the repeat chain so a detached view does not keep sending actions.
        stopRepeat();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The burst and hidden marks are drawn first and the location icon last, so it sits on
        // top. All three are stretched over the full view.
        if (OperateManager.getInstance().isMode2()) {
            loadBitmaps();
            viewRect.set(0, 0, getWidth(), getHeight());
            //绘制是否连发
            if (buttonBean instanceof BurstOperateButtonBean
                    && ((BurstOperateButtonBean) buttonBean).isBurst()) {
                canvas.drawBitmap(burstBitmap, burstRect, viewRect, overlayPaint);
            }
            //绘制隐藏标识
            if (!buttonBean.isShow()) {
                canvas.drawBitmap(hideBitmap, hideRect, viewRect, overlayPaint);
            }
            //绘制位移图片
            bitmapPaint.setColorFilter(buttonBean.isSelected() ? selectedFilter : normalFilter);
            canvas.drawBitmap(locIcon, locRect, viewRect, bitmapPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's specs are ignored, so the size always comes from the bean.
        int w = buttonBean.getWidthPx();
        int h = buttonBean.getHeightPx();
        setMeasuredDimension(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        //位置编辑模式，由上层处理按钮事件
        if (OperateManager.getInstance().isMode2()) {
            return false;
        }
        // Lift and cancel are handled here directly and never reach the gesture detector, so every
        // press ends with the repeat stopped, the pressed look cleared and a release sent.
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            stopRepeat();
            setPressed(false);
            sendRelease();
            return true;
        } else {
            return gestureDetector.onTouchEvent(ev);
        }
    }

    /**
     * isBurst is true from the repeat runnable and false from triggerClick. A combination sends
     * its burst beans as an array, a one-key bean sends its advanced flag and operate list while
     * ignoring isBurst, and any other bean sends itself. It expects a registered listener, which
     * triggerClick and startBurst check first.
     */
    public void performAction(boolean isBurst) {
        if (buttonBean instanceof CombOperateButtonBean) {
            BurstOperateButtonBean[] buttons = ((CombOperateButtonBean) buttonBean).getBurstOperateButtonBeans().toArray(new BurstOperateButtonBean[0]);
            OperateManager.getInstance().getOperateListener().onClickOperate(this, isBurst, buttons);
        } else if (buttonBean instanceof OneKeyOperateButtonBean) {
            List<OneKeyOperate> operates = ((OneKeyOperateButtonBean) buttonBean).getOperates();
            OperateManager.getInstance().getOperateListener()
                    .onOneKeyOperate(this, ((OneKeyOperateButtonBean) buttonBean).isAdvancedMode(), operates);
        } else {
            OperateManager.getInstance().getOperateListener().onClickOperate(this, isBurst, buttonBean);
        }
    }

    public void updateState() {
        if (buttonBean == null) {
            return;
        }
        // In mode 2, hidden buttons stay visible so they can be edited, and onDraw marks them with
        // the hidden icon.
        if (OperateManager.getInstance().isMode2()) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(buttonBean.isShow() ? VISIBLE : GONE);
        }
        if (background != null) {
            // Drawable.setAlpha takes 0 to 255, which is the range the bean's value is handed over
            // in.
            background.setAlpha(buttonBean.getAlpha255());
        }
    }

    public void sendRelease() {
        // A combination button reports its own burst flag. A one-key button, or any button while
        // no operate listener is registered, sends no release at all.
        if (OperateManager.getInstance().getOperateListener() == null) {
            return;
        }
        if (buttonBean instanceof CombOperateButtonBean) {
            BurstOperateButtonBean[] buttons = ((CombOperateButtonBean) buttonBean).getBurstOperateButtonBeans().toArray(new BurstOperateButtonBean[0]);
            OperateManager.getInstance().getOperateListener().onClickOperateCancel(this, ((CombOperateButtonBean) buttonBean).isBurst(), buttons);
        } else if (!(buttonBean instanceof OneKeyOperateButtonBean)) {
            // A plain click bean is not a BurstOperateButtonBean, so it reports false.
            boolean isBurst = buttonBean instanceof BurstOperateButtonBean &&
                    ((BurstOperateButtonBean) buttonBean).isBurst();
            OperateManager.getInstance().getOperateListener().onClickOperateCancel(this, isBurst, buttonBean);
        }
    }

    @Override
    public void onButtonChanged() {
        updateState();
        invalidate();
    }

    /**
     * One global choice, read from OperateManager.getTouchType, that decides which gesture
     * callback fires the click.
     */
    public enum TouchType {
        /**
         * 当按钮被按下时触发
         */
        DOWN,
        /**
         * 当按钮被单击时触发
         * 注意与SINGLE_TAP_CONFIRMED区别，当多次单击时，该触发会被触发多次
         */
        SINGLE_TAP_UP,
        /**
         * 当按钮被单击时触发（很短时间内允许第二次单击触发）
         * 注意与SINGLE_TAP_UP区别，当多次单击时，该触发只会被触发一次
         */
        SINGLE_TAP_CONFIRMED;
    }
}
