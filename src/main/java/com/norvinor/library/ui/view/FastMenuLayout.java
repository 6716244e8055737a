/*
 * A floating quick-menu overlay whose visibility follows the mode held by OperateManager. Modes 0
 * and 2 hide it, mode 1 shows only the expand button, and mode 3 shows the collapse button with
 * the item rows. Each item row is shown only when OperateManager.containsMenu reports it, and each
 * click acts through OperateManager and, when one is set, the MenuListener. Dragging runs through
 * a ViewDragHelper: the helper decides interception, and onTouchEvent feeds it only in mode 3
 * while a drag is active or the touch lands on the hide view. Every release stores the container
 * position in SettingsStore, and onLayout moves the container back to that position on each layout
 * pass.
 */
package com.norvinor.library.ui.view;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvinor.DrawableIds;
import com.norvinor.LayoutRes;
import com.norvinor.StringIds;
import com.norvinor.ViewIds;
import com.norvinor.library.OperateManager;
import com.norvinor.library.bean.Menu;
import com.norvinor.library.bean.OperateModel;
import com.norvinor.library.listener.MenuListener;
import com.norvinor.library.listener.OnToggleListener;
import com.norvinor.library.listener.OperateModelListener;
import com.norvinor.library.listener.PositionListener;
import com.norvinor.library.popup.ArchivePopupWindow;
import com.norvinor.library.popup.CheatListPopup;
import com.norvinor.library.util.ApkUtils;
import com.norvinor.library.util.SettingsStore;

/**
 * 快捷菜单
 */
public class FastMenuLayout extends FrameLayout implements View.OnClickListener, PositionListener {
    private ViewGroup showLayout;
    private ViewGroup snapLayout;
    private ViewGroup archiveLayout;
    private ViewGroup cheatLayout;
    private ViewGroup speedLayout;
    private ImageView speedIcon;
    private TextView speedText;
    private ViewGroup orientationLayout;
    private ImageView orientationIcon;
    private TextView orientationText;
    private ViewGroup touchLayout;
    private ImageView touchIcon;
    private TextView touchText;

    /**
     * The child that a drag moves; its x/y is saved on release and restored in onLayout.
     */
    private ViewGroup layoutContainer;
    /**
     * Shown only in mode 3; a touch inside it is what lets onTouchEvent start feeding the drag
     * helper.
     */
    private View hideView;
    private ViewDragHelper dragHelper;
    /**
     * True from capture to release, so onTouchEvent keeps feeding the helper after the finger
     * leaves the hide view.
     */
    private boolean dragging = false;
    /**
     * Capture time in milliseconds, compared on release to tell a tap from a drag.
     */
    private long pressTime;

    public FastMenuLayout(Context context) {
        this(context, null);
    }

    public FastMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FastMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initViews must run first because refreshVisibility touches hideView and showLayout,
        // which it looks up.
        initialize();
        refreshVisibility();
    }

    private void initialize() {
        initViews();
        // Registered here and removed in onDetachedFromWindow. Each mode change re-runs
        // refreshVisibility.
        OperateManager.getInstance().addModeListener(this);
    }

    private void initViews() {
        inflate(getContext(), LayoutRes.operate_fast_layout, this);
        layoutContainer = findViewById(ViewIds.layout_container);
        hideView = findViewById(ViewIds.iv_hide);
        // The callback keeps a dragged child inside this layout's padding and treats a short press
        // as a tap.
        dragHelper = ViewDragHelper.create(FastMenuLayout.this, new ViewDragHelper.Callback() {
            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                int leftBound = getPaddingLeft();
                int rightBound = getWidth() - child.getWidth() - leftBound;
                // Example: width 1080, child 200, padding 0 gives a range of 0 to 880, so a left
                // of -30 becomes 0 and 950 becomes 880.
                return Math.min(Math.max(left, leftBound), rightBound);
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                int topBound = getPaddingTop();
                int bottomBound = getHeight() - child.getHeight() - topBound;
                // Same clamp on the vertical axis: height 1920, child 80, padding 0 allows tops
                // from 0 to 1840.
                return Math.min(Math.max(top, topBound), bottomBound);
            }

            @Override
            public void onViewCaptured(View capturedChild, int activePointerId) {
                dragging = true;
                pressTime = System.currentTimeMillis();
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                dragging = false;
                // 按下到松开不足200毫秒视为点击
                if (System.currentTimeMillis() - pressTime < 200L) {
                    // Mode 1 is the state that refreshVisibility renders with only the expand
                    // button.
                    OperateManager.getInstance().switchMode(1);
                }
                // Runs after every release, tap or drag; the float position is truncated to int
                // before it is stored.
                SettingsStore.getInstance().saveFastLocation((int) layoutContainer.getX(), (int) layoutContainer.getY());
            }

            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Any child under the pointer may be captured.
                return true;
            }
        });
        showLayout = findViewById(ViewIds.layout_show);
        findViewById(ViewIds.iv_show).setOnClickListener(this);
        snapLayout = findViewById(ViewIds.layout_snap);
        snapLayout.setOnClickListener(this);
        // Item visibility is decided once here from containsMenu and is not re-checked later.
        snapLayout.setVisibility(OperateManager.containsMenu(Menu.FAST_SNAP) ? View.VISIBLE : View.GONE);
        archiveLayout = findViewById(ViewIds.layout_archive);
        archiveLayout.setOnClickListener(this);
        archiveLayout.setVisibility(OperateManager.containsMenu(Menu.FAST_ARCHIVE) ? View.VISIBLE : View
                .GONE);
        cheatLayout = findViewById(ViewIds.layout_cheat);
        cheatLayout.setOnClickListener(this);
        cheatLayout.setVisibility(OperateManager.containsMenu(Menu.FAST_CHEAT) ? View.VISIBLE : View.GONE);
        speedLayout = findViewById(ViewIds.layout_speed);
        speedIcon = findViewById(ViewIds.iv_speed);
        speedText = findViewById(ViewIds.tv_speed);
        boolean speedVisible = OperateManager.containsMenu(Menu.FAST_SPEED);
        speedLayout.setVisibility(speedVisible ? View.VISIBLE : View.GONE);
        // The click handler and the speed listener are attached only when the row is shown, so a
        // hidden row never reacts.
        if (speedVisible) {
            updateSpeedView(OperateManager.isSpeedEnabled());
            speedLayout.setOnClickListener(this);
            OperateManager.setSpeedListener(new OnToggleListener() {
                @Override
                public void onToggle(boolean isOpen) {
                    updateSpeedView(isOpen);
                }
            });
        }
        orientationLayout = findViewById(ViewIds.layout_orientation);
        orientationIcon = findViewById(ViewIds.iv_orientation);
        orientationText = findViewById(ViewIds.tv_orientation);
        boolean orientationVisible = OperateManager.containsMenu(Menu.FAST_ORIENTATION);
        orientationLayout.setVisibility(orientationVisible ? View.VISIBLE : View.GONE);
        if (orientationVisible) {
            updateOrientationView(OperateManager.isLandscape());
            orientationLayout.setOnClickListener(this);
        }
        touchLayout = findViewById(ViewIds.layout_touch);
        touchIcon = findViewById(ViewIds.iv_touch);
        touchText = findViewById(ViewIds.tv_touch);
        boolean touchVisible = OperateManager.containsMenu(Menu.FAST_TOUCH);
        touchLayout.setVisibility(touchVisible ? View.VISIBLE : View.GONE);
        if (touchVisible) {
            updateTouchIcon(OperateManager.getOperateModel());
            touchLayout.setOnClickListener(this);
            // Keeps the touch row in step with model changes made anywhere, including by
            // cycleOperateModel in onClick.
            OperateManager.addOperateModelListener(new OperateModelListener() {
                @Override
                public void onModelChanged(OperateModel operateModel) {
                    updateTouchIcon(operateModel);
                }
            });
        }
    }

    /**
     * Shows the opposite of the current state: while speed is on, the "off" icon and text are
     * shown.
     */
    private void updateSpeedView(boolean isOpen) {
        speedIcon.setImageResource(isOpen ? DrawableIds.ic_fast_speed_off : DrawableIds.ic_fast_speed_on);
        speedText.setText(isOpen ? StringIds.fast_speed_off : StringIds.fast_speed_on);
    }

    /**
     * While in landscape the portrait resources are shown, and the landscape ones otherwise.
     */
    private void updateOrientationView(boolean landscape) {
        orientationIcon.setImageResource(landscape ? DrawableIds.ic_fast_port : DrawableIds.ic_fast_land);
        orientationText.setText(landscape ? StringIds.fast_port : StringIds.fast_land);
    }

    /**
     * TOUCH shows the "both" resources, BOTH shows the keyboard resources, and any other model
     * shows the touch resources.
     */
    private void updateTouchIcon(OperateModel operateModel) {
        int touchIconRId;
        int touchTextId;
        switch (operateModel) {
            case TOUCH:
                touchIconRId = DrawableIds.ic_fast_operate_model_both;
                touchTextId = StringIds.fast_operate_model_both;
                break;
            case BOTH:
                touchIconRId = DrawableIds.ic_fast_keyboard;
                touchTextId = StringIds.fast_keyboard;
                break;
            default:
                touchIconRId = DrawableIds.ic_fast_touch;
                touchTextId = StringIds.fast_touch;
                break;
        }
        touchIcon.setImageResource(touchIconRId);
        touchText.setText(touchTextId);
    }

    /**
     * Dispatches on view id. The snap and speed branches leave the mode as it is; the other item
     * branches first switch to mode 3.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.iv_show) {
            // Mode 3 is the state that refreshVisibility renders with the collapse button and the
            // items.
            OperateManager.getInstance().switchMode(3);
            SettingsStore.getInstance().collapseFastMenu();
        } else if (v.getId() == ViewIds.layout_snap) {
            MenuListener listener = OperateManager.getMenuListener();
            if (listener != null) {
                listener.showMenu(this, Menu.FAST_SNAP, true);
            }
        } else if (v.getId() == ViewIds.layout_archive) {
            // When the check fails the click stops here, before the mode changes or any popup
            // opens.
            if (!ApkUtils.checkMarketAndPrompt()) {
                return;
            }
            OperateManager.getInstance().switchMode(3);
            MenuListener listener = OperateManager.getMenuListener();
            if (listener != null) {
                listener.showMenu(this, Menu.FAST_ARCHIVE, true);
            }
            ArchivePopupWindow archivePopupWindow = new ArchivePopupWindow(getContext());
            // The popup is anchored to the root view, not to this menu.
            archivePopupWindow.showAtAnchor(getRootView());
        } else if (v.getId() == ViewIds.layout_cheat) {
            if (!ApkUtils.checkMarketAndPrompt()) {
                return;
            }
            OperateManager.getInstance().switchMode(3);
            MenuListener listener = OperateManager.getMenuListener();
            if (listener != null) {
                listener.showMenu(this, Menu.FAST_CHEAT, true);
            }
            CheatListPopup cheatListPopup = new CheatListPopup(getContext());
            cheatListPopup.showAt(getRootView());
        } else if (v.getId() == ViewIds.layout_speed) {
            // Toggle before reading isSpeedEnabled so the listener receives the new state. The
            // button itself updates through the speed listener.
            OperateManager.toggleSpeed();
            MenuListener listener = OperateManager.getMenuListener();
            if (listener != null) {
                listener.showMenu(this, Menu.FAST_SPEED, OperateManager.isSpeedEnabled());
            }
        } else if (v.getId() == ViewIds.layout_orientation) {
            OperateManager.getInstance().switchMode(3);
            // Switch first, then re-read, so both the view and the listener get the new orientation
            // value.
            OperateManager.switchOrientation();
            updateOrientationView(OperateManager.isLandscape());
            MenuListener listener = OperateManager.getMenuListener();
            if (listener != null) {
                listener.showMenu(this, Menu.FAST_ORIENTATION, OperateManager.isLandscape());
            }
        } else if (v.getId() == ViewIds.layout_touch) {
            OperateManager.getInstance().switchMode(3);
            // The touch row is not updated here; the OperateModelListener registered in initViews
            // does that.
            OperateManager.cycleOperateModel();
        }
    }

    /**
     * The mode listener is added only in the constructor, so after this removal the view gets no
     * further mode changes even if it is attached again.
     */
    @Override
    protected void onDetachedFromWindow() {
        OperateManager.getInstance().removeModeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once the helper starts a drag it returns true, and the item buttons stop receiving that
        // gesture.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // FrameLayout places the children first; the saved position then overrides the container's
        // spot.
        super.onLayout(changed, left, top, right, bottom);
        int[] xy = SettingsStore.getInstance().getFastLocation();
        // Null means no position has been saved, so the default placement is kept.
        if (xy != null) {
            int x = xy[0];
            int y = xy[1];
            // The current size is kept. Example: saved (100, 300) with a 200x80 container gives
            // bounds 100,300 to 300,380.
            layoutContainer.layout(x, y, x + layoutContainer.getWidth(), y + layoutContainer.getHeight());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Outside mode 3, false is returned and the touch is left unconsumed.
        if (OperateManager.getInstance().isMode3()) {
            if (dragging) {
                dragHelper.processTouchEvent(event);
                return true;
            } else if (isPointInHideView((int) event.getRawX(), (int) event.getRawY())) {
                dragHelper.processTouchEvent(event);
                return true;
            }
        }
        return false;
    }

    /**
     * INVISIBLE rather than GONE keeps both views' space, so the layout does not shift when they
     * swap.
     */
    private void showExpandButton() {
        hideView.setVisibility(View.INVISIBLE);
        showLayout.setVisibility(View.VISIBLE);
    }

    private void showCollapseButton() {
        hideView.setVisibility(View.VISIBLE);
        showLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * 判断点是否在隐藏控件内
     *
     * @param x 点横坐标
     * @param y 点竖坐标
     */
    private boolean isPointInHideView(int x, int y) {
        if (hideView == null) {
            return false;
        }
        int[] location = new int[2];
        hideView.getLocationOnScreen(location);
        int left = location[0];
        int right = left + hideView.getWidth();
        int top = location[1];
        int bottom = top + hideView.getHeight();
        // The bounds are half-open: a view at left 100 that is 50 wide covers x from 100 to 149.
        return x >= left && x < right && y >= top && y < bottom;
    }

    @Override
    public void onPositionChanged(int mode, int lastMode) {
        // mode and lastMode are ignored; only the menu state is re-read.
        refreshVisibility();
    }

    /**
     * Mode values other than 0 to 3 leave the current visibility unchanged.
     */
    private void refreshVisibility() {
        switch (OperateManager.getInstance().getMode()) {
            case 0:
            case 2:
                setVisibility(View.GONE);
                break;
            case 1:
                showExpandButton();
                setVisibility(View.VISIBLE);
                break;
            case 3:
                showCollapseButton();
                setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
}
