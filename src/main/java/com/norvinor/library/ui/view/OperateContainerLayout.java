/*
 * Builds a transparent overlay of on-screen controls from the beans held by the OperateManager
 * singleton and lets them be edited while the manager reports mode2. The title bar always sits at
 * child index 0 and carries the edit actions; every later child is a click button or a rocker. In
 * mode2 a ViewDragHelper drags the captured control and writes its final x/y back into its bean,
 * and layoutChildren places each control from its bean, kept inside the right and bottom edges.
 * Bean changes made elsewhere come back through the OperateLayoutController methods, which find
 * the matching child and call onButtonChanged. The layout registers with the manager when built
 * and unregisters on detach.
 */
package com.norvinor.library.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Region;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.norvinor.R;
import com.norvinor.library.bean.BaseOperateButtonBean;
import com.norvinor.library.bean.BurstOperateButtonBean;
import com.norvinor.library.bean.ClickOperateButtonBean;
import com.norvinor.library.bean.OperateModel;
import com.norvinor.library.bean.RockerOperateButtonBean;
import com.norvinor.library.OperateManager;
import com.norvinor.library.listener.OperateButtonListener;
import com.norvinor.library.listener.OperateLayoutController;
import com.norvinor.library.listener.PositionListener;
import com.norvinor.library.popup.CombButtonPopup;
import com.norvinor.library.popup.OneKeyPopup;
import com.norvinor.library.ui.widget.dialog.CheatInputDialog;
import com.norvinor.library.util.DialogUtils;
import com.norvinor.library.util.LogUtils;
import com.norvinor.library.util.ScreenUtils;
import com.norvinor.library.util.ToastUtils;

import java.util.Set;

/**
 * 用于放置按钮的容器
 */

public class OperateContainerLayout extends FrameLayout implements OperateLayoutController, PositionListener {
    /**
     * Set by onConfigurationChanged so that hideBigTitle builds a new animator for the newly
     * inflated title view and the new titleOffset, instead of reusing one bound to the removed
     * view.
     */
    private boolean upAnimNeedsReset;
    /**
     * Same role as upAnimNeedsReset, but for showBigTitle's animator.
     */
    private boolean titleAnimNeedsReset;
    private ObjectAnimator showBigTitleAnimator;
    private ObjectAnimator hideBigTitleAnimator;
    /**
     * The fade animators act on this whole container's alpha; each is built on first use and then
     * restarted as is.
     */
    private ObjectAnimator hideAnimator;
    private ObjectAnimator showAnimator;

    private View bigTitleView;
    private View smallTitleView;
    /**
     * Height of the big title minus height of the small one, recomputed in layoutChildren; it
     * stays 0 before the first layout, so a title animation started then moves nothing.
     */
    private float titleOffset = 0;
    private ViewDragHelper dragHelper;
    private ViewGroup titleBar;
    /**
     * Title bar area minus its bottom 20dp strip; in mode2 touches outside it are intercepted by
     * this layout, while touches inside reach the title bar buttons.
     */
    private Region contentRegion = new Region();
    /**
     * Center strip at the bottom of the title bar; an up event here hides the big title.
     */
    private Region bottomHandleRegion = new Region();
    /**
     * Center strip at the top of the title bar; an up event here shows the big title.
     */
    private Region topHandleRegion = new Region();

    public OperateContainerLayout(Context context) {
        this(context, null);
    }

    /**
     * Creates one child per bean, in the set's iteration order: click beans become OperateButton
     * views appended at the end, and rocker beans go through addRocker with index -1, which also
     * appends. Beans of any other type get no view here.
     */
    private void addOperateButtons() {
        Set<BaseOperateButtonBean> buttons = OperateManager.getInstance().getOperateButtons();
        for (BaseOperateButtonBean button : buttons) {
            if (button instanceof ClickOperateButtonBean) {
                addView(new OperateButton(getContext(), (ClickOperateButtonBean) button));
            } else if (button instanceof RockerOperateButtonBean) {
                addRocker((RockerOperateButtonBean) button, -1);
            }
        }
    }

    /**
     * Inserts the bar at index 0 so that clearButtons and onConfigurationChanged can find it by
     * position, and so the FrameLayout draws it beneath every control. The lookups and the
     * listener binding must come after addView, because findViewById only searches children that
     * are already attached.
     */
    private void initTitleBar() {
        titleBar = (ViewGroup) View.inflate(getContext(), R.layout.operate_titlebar, null);
        addView(titleBar, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        smallTitleView = findViewById(R.id.smallTitle);
        bigTitleView = findViewById(R.id.bigTitle);
        updateTitleVisibility();
        bindButtonListeners();
    }

    public OperateContainerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Order matters: the title bar must exist before addOperateButtons so that it takes index 0,
     * and the callbacks are registered last so the manager never calls into a half-built layout.
     */
    public OperateContainerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setBackgroundColor(Color.TRANSPARENT);
        initTitleBar();
        addOperateButtons();

        dragHelper = ViewDragHelper.create(this, 1.0f, new ViewDragHelper.Callback() {
            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // The left padding is used as the margin on both sides; for example, width 1000,
                // child 100 and padding 10 keep left within 10 to 890.
                int leftBounds = getPaddingLeft();
                int rightBounds = getWidth() - child.getWidth() - leftBounds;

                return Math.min(Math.max(left, leftBounds), rightBounds);
            }

            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only controls can be dragged, and only in mode2; the title bar does not
                // implement OperateButtonListener, so it is never captured.
                return OperateManager.getInstance().isMode2() && child instanceof OperateButtonListener;
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                int topBounds = getPaddingTop();
                int bottomBounds = getHeight() - child.getHeight() - topBounds;

                return Math.min(Math.max(top, topBounds), bottomBounds);
            }

            @Override
            public void onViewCaptured(View capturedChild, int activePointerId) {
                // Keeps a single selection: every bean is cleared, then only the captured one is
                // marked, and the children are redrawn to show it.
                if (capturedChild instanceof OperateButtonListener) {
                    Set<BaseOperateButtonBean> buttons = OperateManager.getInstance().getOperateButtons();
                    for (BaseOperateButtonBean button : buttons) {
                        button.setSelected(false);
                    }
                    BaseOperateButtonBean bean = ((OperateButtonListener) capturedChild).getOperateButtonBean();
                    if (bean != null) {
                        bean.setSelected(true);
                    }
                    // 按钮跟新
                    refreshChildren();
                }
            }

            @Override
            public void onViewReleased(View releasedChild, float xVel, float yVel) {
                LogUtils.logInfo("OperateContainerLayout", releasedChild.getTag() + "---" + releasedChild.getX() + "---" + releasedChild.getY());
                if (releasedChild instanceof OperateButtonListener) {
                    BaseOperateButtonBean bean = ((OperateButtonListener) releasedChild).getOperateButtonBean();
                    // Storing the dropped position in the bean is what makes it last, since the
                    // next layoutChildren places the view from the bean and would otherwise snap
                    // it back.
                    bean.setX((int) releasedChild.getX());
                    bean.setY((int) releasedChild.getY());
                }
            }
        });

        OperateManager.getInstance().setViewCallback(this);
        OperateManager.getInstance().addModeListener(this);
    }

    /**
     * Maps each title bar button to its action; the size and alpha buttons share one popup and
     * pass mode 1 or 2 to choose between them.
     */
    private void bindButtonListeners() {
        View backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSaveConfigDialog();
            }
        });

        View resetButton = findViewById(R.id.btn_revert);
        resetButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmReset();
            }
        });

        View rockerButton = findViewById(R.id.btn_rocker);
        rockerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                OperateManager.getInstance().toggleRockerType();
            }
        });

        View combButton = findViewById(R.id.btn_comb);
        combButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showCombPopup();
            }
        });

        View oneButton = findViewById(R.id.btn_one_key);
        oneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showOneKeyPopup();
            }
        });

        View burstButton = findViewById(R.id.btn_burst);
        burstButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBurst();
            }
        });

        View showButton = findViewById(R.id.btn_show);
        showButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleShow();
            }
        });

        View sizeButton = findViewById(R.id.btn_size);
        sizeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddReducePopup(v, 1);
            }
        });

        View alphaButton = findViewById(R.id.btn_alpha);
        alphaButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddReducePopup(v, 2);
            }
        });
    }

    /**
     * Works only when the selected bean is a BurstOperateButtonBean; no selection or any other
     * type shows the not-selected toast and changes nothing.
     */
    private void toggleBurst() {
        BaseOperateButtonBean bean = OperateManager.getInstance().getSelectedButton();
        if (!(bean instanceof BurstOperateButtonBean)) {
            ToastUtils.showToast(getContext().getString(R.string.not_selected_button));
            return;
        }
        BurstOperateButtonBean burstBean = (BurstOperateButtonBean) bean;
        burstBean.setBurst(!burstBean.isBurst());
        OperateManager.getInstance().notifyButtonUpdated(bean);
    }

    /**
     * Flips the selected bean's show flag, then notifies the manager so that the change is drawn.
     */
    private void toggleShow() {
        BaseOperateButtonBean bean = OperateManager.getInstance().getSelectedButton();
        if (bean == null) {
            ToastUtils.showToast(getContext().getString(R.string.not_selected_button));
            return;
        }
        bean.setShow(!bean.isShow());
        OperateManager.getInstance().notifyButtonUpdated(bean);
    }

    /**
     * Returns early if the big title is already fully shown. fromBottom slides it from
     * -titleOffset down to 0, swapping visibility as soon as the animation starts; otherwise the
     * big title is placed at once with no animation.
     */
    private void showBigTitle(boolean fromBottom) {
        if (bigTitleView.getVisibility() == View.VISIBLE && bigTitleView.getTranslationY() == 0 && smallTitleView.getVisibility() == View.INVISIBLE) {
            return;
        }

        if (fromBottom) {
            if (showBigTitleAnimator == null || titleAnimNeedsReset) {
                titleAnimNeedsReset = false;
                showBigTitleAnimator = ObjectAnimator.ofFloat(bigTitleView, "TranslationY", -(titleOffset), 0);
                showBigTitleAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        bigTitleView.setVisibility(View.VISIBLE);
                        smallTitleView.setVisibility(View.INVISIBLE);
                    }
                });
            }
            showBigTitleAnimator.start();
        } else {
            bigTitleView.setTranslationY(0);
            bigTitleView.setVisibility(View.VISIBLE);
            smallTitleView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Slides the big title up by titleOffset and swaps to the small title only when the animation
     * ends, so the big one stays visible while it moves.
     */
    private void hideBigTitle() {
        if (smallTitleView.getVisibility() == View.VISIBLE && bigTitleView.getVisibility() == View.INVISIBLE) {
            return;
        }

        if (hideBigTitleAnimator == null || upAnimNeedsReset) {
            upAnimNeedsReset = false;
            hideBigTitleAnimator = ObjectAnimator.ofFloat(bigTitleView, "TranslationY", 0, -(titleOffset));
            hideBigTitleAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    smallTitleView.setVisibility(View.VISIBLE);
                    bigTitleView.setVisibility(View.INVISIBLE);
                }
            });
        }

        hideBigTitleAnimator.start();
    }

    /**
     * Deselects every bean and redraws all controls; used on a tap on empty space and on entering
     * modes 1 and 3.
     */
    private void clearSelection() {
        Set<BaseOperateButtonBean> buttons = OperateManager.getInstance().getOperateButtons();
        for (BaseOperateButtonBean button : buttons) {
            button.setSelected(false);
        }
        refreshChildren();
    }

    private void showCombPopup() {
        CombButtonPopup popup = new CombButtonPopup(getContext());
        popup.showAt(getRootView());
    }

    private void showOneKeyPopup() {
        OneKeyPopup popup = new OneKeyPopup(getContext());
        popup.showAt(getRootView());
    }

    /**
     * Only the confirm listener does anything: it asks the manager to clear its buttons; the
     * cancel action is null.
     */
    private void confirmReset() {
        DialogUtils.showDialog(getRootView(), R.string.reset_tip, new OnClickListener() {
            @Override
            public void onClick(View v) {
                OperateManager.getInstance().clearOperateButtons();
            }
        }, null);
    }

    /**
     * With nothing selected, the alpha of every bean changes and the null notification makes
     * updateButton redraw all children; with a selection, only that bean changes and only its view
     * is redrawn.
     */
    private void adjustAlphaAll(boolean isAdd) {
        BaseOperateButtonBean selectedBean = OperateManager.getInstance().getSelectedButton();
        if (selectedBean == null) {
            Set<BaseOperateButtonBean> buttons = OperateManager.getInstance().getOperateButtons();
            for (BaseOperateButtonBean bean : buttons) {
                adjustAlpha(isAdd, bean);
            }
            OperateManager.getInstance().notifyButtonUpdated(null);
        } else {
            adjustAlpha(isAdd, selectedBean);
            OperateManager.getInstance().notifyButtonUpdated(selectedBean);
        }
    }

    /**
     * Steps alpha by 0.2 and clamps the result to 0.2 through 1.0; for example, 0.9 raised gives
     * 1.1, which becomes 1.0, and 0.3 lowered gives 0.1, which becomes 0.2. At a bound the step in
     * that direction is skipped.
     */
    private void adjustAlpha(boolean isAdd, BaseOperateButtonBean bean) {
        if (bean == null) {
            return;
        }
        float alpha = bean.getAlpha();
        if (alpha >= 1.0F && isAdd) {
            return;
        }
        if (alpha <= 0.2F && !isAdd) {
            return;
        }
        alpha = isAdd ? alpha + 0.2F : alpha - 0.2F;
        alpha = Math.max(0.2F, Math.min(1.0F, alpha));
        bean.setAlpha(alpha);
    }

    /**
     * The anchor is the title bar button that was pressed; the dialog does not take focus and
     * closes on a touch outside it.
     */
    private void showAddReducePopup(View anchor, int mode) {
        CheatInputDialog inputDialog = new AddReducePopup(anchor, R.layout.pop_add_reduce, mode);
        inputDialog.setDimAlpha(144);
        inputDialog.setFocusable(false);
        inputDialog.setCanceledOnTouchOutside(true);
        inputDialog.show();
    }

    // mode 1 adjusts the size, mode 2 adjusts the alpha
    private class AddReducePopup extends CheatInputDialog {
        /**
         * 1 routes the add and reduce buttons to scaleButtons, 2 routes them to adjustAlphaAll;
         * any other value makes both buttons do nothing.
         */
        final int mode;

        AddReducePopup(View anchor, int layoutId, int mode) {
            super(anchor, layoutId);
            this.mode = mode;
        }

        @Override
        protected void onViewCreated(View contentView) {
            // Both ids must exist in the layout passed in, as the listeners are set on the views
            // without checking them.
            Button addButton = (Button) contentView.findViewById(R.id.btn_add);
            Button reduceButton = (Button) contentView.findViewById(R.id.btn_reduce);
            addButton.setOnClickListener(new AddClickListener());
            reduceButton.setOnClickListener(new ReduceClickListener());
        }

        private class AddClickListener implements OnClickListener {
            @Override
            public void onClick(View v) {
                if (mode == 1) {
                    scaleButtons(true);
                } else if (mode == 2) {
                    adjustAlphaAll(true);
                }
            }
        }

        private class ReduceClickListener implements OnClickListener {
            @Override
            public void onClick(View v) {
                if (mode == 1) {
                    scaleButtons(false);
                } else if (mode == 2) {
                    adjustAlphaAll(false);
                }
            }
        }
    }

    /**
     * Uses the same selection rule as adjustAlphaAll, but re-runs layoutChildren directly so the
     * new positions in the beans are applied to the views at once.
     */
    final void scaleButtons(boolean isAdd) {
        BaseOperateButtonBean selectedBean = OperateManager.getInstance().getSelectedButton();
        if (selectedBean == null) {
            Set<BaseOperateButtonBean> beans = OperateManager.getInstance().getOperateButtons();
            for (BaseOperateButtonBean bean : beans) {
                scaleButton(isAdd, bean);
            }
            layoutChildren();
        } else {
            scaleButton(isAdd, selectedBean);
            layoutChildren();
        }
    }

    /**
     * Steps the size ratio by 0.1 until it reaches about 0.8 or 1.2, and moves x and y by 5% of
     * the default size so the control grows or shrinks around its center. For example, a 200 px
     * default width gains 20 px at 0.1, so x moves 10 px left. The compound assignment truncates
     * to int: x 100 with width 150 becomes 92.5, stored as 92.
     */
    private void scaleButton(boolean isAdd, BaseOperateButtonBean bean) {
        if (bean == null) {
            return;
        }

        float sizeRatio = bean.getSizeRatio();
        if (sizeRatio >= 1.2F && isAdd) {
            return;
        }
        if (sizeRatio <= 0.8F && !isAdd) {
            return;
        }

        int originalX = bean.getX();
        int originalY = bean.getY();
        int originalWidth = ScreenUtils.dpToPx(bean.getDefaultWidthDp());
        int originalHeight = ScreenUtils.dpToPx(bean.getDefaultHeightDp());
        if (isAdd) {
            sizeRatio += 0.1F;
            // Half of the 0.1 size change falls on each side, which is why the offset is 0.05 of
            // the default size.
            originalX -= originalWidth * 0.05F;
            originalY -= originalHeight * 0.05F;
        } else {
            sizeRatio -= 0.1F;
            originalX += originalWidth * 0.05F;
            originalY += originalHeight * 0.05F;
        }

        bean.setSizeRatio(sizeRatio);
        bean.setX(originalX);
        bean.setY(originalY);
    }

    /**
     * CLASSIC gives a classic rocker and any other type gives a cross rocker. Shake callbacks are
     * set only when the manager holds a listener; index -1 appends the view.
     */
    private void addRocker(RockerOperateButtonBean buttonBean, int index) {
        BaseOperateRocker rockerView;
        if (buttonBean.getRockerType() == RockerOperateButtonBean.CLASSIC) {
            rockerView = new OperateClassicRocker(getContext(), buttonBean);
        } else {
            rockerView = new OperateCrossRocker(getContext(), buttonBean);
        }
        BaseOperateRocker.ShakeListener rockerShakeListener = OperateManager.getInstance().getRockerListener();
        if (rockerShakeListener != null) {
            rockerView.setCallBackMode(OperateManager.getInstance().getCallBackMode());
            rockerView.setShakeDirection(OperateManager.getInstance().getDirectionMode(), rockerShakeListener);
        }
        addView(rockerView, index);
    }

    @Override
    public void updateButton(BaseOperateButtonBean buttonBean) {
        if (buttonBean == null) {
            refreshChildren();
        } else {
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View view = getChildAt(i);
                if (view instanceof OperateButtonListener) {
                    OperateButtonListener listener = (OperateButtonListener) view;
                    BaseOperateButtonBean bean = listener.getOperateButtonBean();
                    if (bean.equals(buttonBean)) {
                        listener.onButtonChanged();
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void replaceRocker(int rockerType) {
        int count = getChildCount();
        int i = 0;
        for (; i < count; i++) {
            View view = getChildAt(i);
            if (view instanceof OperateButtonListener) {
                OperateButtonListener listener = (OperateButtonListener) view;
                BaseOperateButtonBean bean = listener.getOperateButtonBean();
                if (bean instanceof RockerOperateButtonBean) {
                    removeViewAt(i);
                    break;
                }
            }
        }
        // no rocker found: insert right after the title bar
        if (i >= count) {
            // Index 1 is directly after the title bar, which always sits at index 0.
            i = 1;
        }
        // The rocker type is not used. The first rocker view is replaced by a new one built from the
        // manager's rocker bean at the same index, so a type change keeps its place in the child
        // order.
        addRocker(OperateManager.getInstance().getRockerButton(), i);
    }

    @Override
    public void clearButtons() {
        removeViews(1, getChildCount() - 1);
        addOperateButtons();
    }

    @Override
    public BaseOperateRocker getCurrentRockerView() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (view instanceof BaseOperateRocker) {
                return (BaseOperateRocker) view;
            }
        }
        return null;
    }

    /**
     * Asks every control to redraw itself from its bean; the title bar is skipped, as it is not a
     * listener.
     */
    public void refreshChildren() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (view instanceof OperateButtonListener) {
                OperateButtonListener listener = (OperateButtonListener) view;
                listener.onButtonChanged();
            }
        }
    }

    @Override
    public void showSaveConfigDialog() {
        DialogUtils.showDialog(getRootView(), R.string.save_config_tip, new OnClickListener() {
            @Override
            public void onClick(View v) {
                OperateManager.getInstance().finishEditing(true);
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                OperateManager.getInstance().finishEditing(false);
            }
        });
    }

    /**
     * Outside mode2 the bar is GONE; in mode2 it shows with the big title placed at once, without
     * animation.
     */
    public void updateTitleVisibility() {
        if (OperateManager.getInstance().isMode2()) {
            titleBar.setVisibility(View.VISIBLE);
            showBigTitle(false);
        } else {
            titleBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        upAnimNeedsReset = true;
        titleAnimNeedsReset = true;

        removeViewAt(0);
        initTitleBar();
    }

    @Override
    protected void onDetachedFromWindow() {
        OperateManager.getInstance().removeModeListener(this);
        OperateManager.getInstance().setViewCallback(null);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        int orientation = height > width ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;

        // Children are placed only when the orientation of this layout matches the manager's
        // orientation; on a mismatch onLayout leaves every child where it was.
        if (orientation == OperateManager.getOrientation()) {
            layoutChildren();
        }
    }

    /**
     * Uses the measured size of the container, so it is only meaningful after a measure pass. Each
     * control is placed from its bean, and any change made while placing it is written back into
     * the bean.
     */
    public void layoutChildren() {
        int count = getChildCount();
        int containerWidth = getMeasuredWidth();
        int containerHeight = getMeasuredHeight();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (view instanceof OperateButtonListener) {
                OperateButtonListener listener = (OperateButtonListener) view;
                BaseOperateButtonBean buttonBean = listener.getOperateButtonBean();
                if (buttonBean == null) {
                    continue;
                }
                int width = buttonBean.getWidthPx();
                int height = buttonBean.getHeightPx();
                int x = buttonBean.getX();
                int y = buttonBean.getY();
                // A rocker at -1,-1 has no saved position and goes to the bottom left with a 30 px
                // margin; for example, height 1080 and rocker height 300 give y = 750.
                if (buttonBean instanceof RockerOperateButtonBean && x == -1 && y == -1) {
                    x = 30;
                    y = containerHeight - height - 30;
                }

                // 计算是否出屏
                if (x + width > containerWidth) {
                    x = containerWidth - width;
                }
                if (y + height > containerHeight) {
                    y = containerHeight - height;
                }

                buttonBean.setX(x);
                buttonBean.setY(y);
                view.layout(x, y, x + width, y + height);
            } else {
                // Any child that is not a control, in practice the title bar, is laid out full
                // width at the top using its measured height.
                int topHeight = view.getMeasuredHeight();
                view.layout(0, 0, containerWidth, topHeight);

                // For example, with width 1080, handle 40 px and bar height 200, the content area
                // spans y 0 to 160, the bottom handle spans x 460 to 620 and y 160 to 200, and the
                // top handle spans the same x range and y 0 to 40.
                int handle = ScreenUtils.dpToPx(20.0F);
                // 重新设置区域
                contentRegion.set(0, 0, containerWidth, topHeight - handle);
                //底部区域
                bottomHandleRegion.set(containerWidth / 2 - 2 * handle, topHeight - handle, containerWidth / 2 + 2 * handle, topHeight);
                //顶部区域
                topHandleRegion.set(containerWidth / 2 - 2 * handle, 0, containerWidth / 2 + 2 * handle, handle);

                // 标题偏移量
                titleOffset = bigTitleView.getMeasuredHeight() - smallTitleView.getMeasuredHeight();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (OperateManager.getInstance().isMode2()) {
            return !contentRegion.contains((int) ev.getX(), (int) ev.getY());
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (OperateManager.getInstance().isMode2()) {
            // Every event feeds the drag helper first, which moves the buttons and stores a drop;
            // an up on a handle or on empty space is then handled here as well.
            dragHelper.processTouchEvent(event);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (topHandleRegion.contains((int) event.getX(), (int) event.getY())) {
                    // A release on the top handle slides the big title down into view.
                    showBigTitle(true);
                    return true;
                } else if (bottomHandleRegion.contains((int) event.getX(), (int) event.getY())) {
                    hideBigTitle();
                    return true;
                } else if (dragHelper.findTopChildUnder((int) event.getX(), (int) event.getY()) == null) {
                    // 取消选中
                    clearSelection();
                    return true;
                }
            }
            return true;
        } else if (OperateManager.getOperateModel() == OperateModel.KEYBOARD) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * In the TOUCH model every event is reported as not handled, so neither this layout nor its
     * children ever see it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (OperateManager.getOperateModel() == OperateModel.TOUCH) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onPositionChanged(int mode, int lastMode) {
        // Entering mode 0 fades the whole container out, and leaving 0 fades it back in;
        // entering modes 1 and 3 also drops the selection.
        switch (mode) {
            case 0:
                fadeOut();
                break;
            case 1:
                clearSelection();
                updateTitleVisibility();
                refreshChildren();
                break;
            case 2:
                updateTitleVisibility();
                refreshChildren();
                break;
            case 3:
                clearSelection();
                updateTitleVisibility();
                refreshChildren();
                break;
        }
        // This check runs after the switch, so leaving mode 0 both applies the new mode's updates
        // and starts the fade-in.
        if (lastMode == 0) {
            fadeIn();
        }
    }

    /**
     * The container keeps its place in the layout with alpha 0 after this fade; each run starts
     * again from alpha 1.
     */
    private void fadeOut() {
        if (hideAnimator == null) {
            hideAnimator = ObjectAnimator.ofFloat(this, "alpha", 1, 0);
            hideAnimator.setDuration(500);
        }
        hideAnimator.start();
    }

    /**
     * Restores alpha from 0 to 1 over 500 ms, undoing fadeOut.
     */
    private void fadeIn() {
        if (showAnimator == null) {
            showAnimator = ObjectAnimator.ofFloat(this, "alpha", 0, 1);
            showAnimator.setDuration(500);
        }
        showAnimator.start();
    }

    @Override
    public OperateButton findOperateButton(String id) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (view instanceof OperateButton) {
                OperateButton button = (OperateButton) view;
                if (button.getOperateButtonBean().getId().equals(id)) {
                    return button;
                }
            }
        }
        return null;
    }


}
