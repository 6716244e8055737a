/*
 * Slides the expanded menu panel vertically between translation 0 (mode 0) and slideDistance (mode
 * 1), and hides the whole bar in modes 2 and 3. onLayout recomputes the slide distance and the two
 * touch regions. onTouchEvent maps taps in those regions to mode switches. The resulting mode
 * change returns through onPositionChanged, which animates. The view registers as a mode listener
 * while it is built and unregisters on detach. The two animators are created on first use and are
 * then reused.
 */
package com.norvinor.library.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Region;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PagerSnapHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norvinor.LayoutRes;
import com.norvinor.ViewIds;
import com.norvinor.library.OperateManager;
import com.norvinor.library.adapter.MenuRowAdapter;
import com.norvinor.library.listener.PositionListener;
import com.norvinor.library.util.LogUtils;
import com.norvinor.library.util.ScreenUtils;

/**
 * Bottom menu bar. pauseLayout holds the expanded menu rows and resumeLayout the collapsed handle.
 * Mode changes from OperateManager arrive through onPositionChanged.
 */
public class BottomActionbar extends RelativeLayout implements PositionListener {
    /**
     * The height of pauseLayout minus the height of resumeLayout, refreshed on every layout. For
     * example, 300 px and 60 px give a 240 px slide.
     */
    private float slideDistance = 0;
    /**
     * The strip from the top of the bar to 20 dp below the top of pauseLayout; in mode 0 a tap
     * here collapses the menu.
     */
    private Region clickRegion = new Region();
    /**
     * A box at the bottom centre, 80 dp wide and 20 dp tall; in mode 1 a tap here expands the
     * menu.
     */
    private Region resumeRegion = new Region();

    private RecyclerView recyclerView;
    private IndicatorView indicator;

    private RelativeLayout resumeLayout;
    private ViewGroup pauseLayout;

    private ObjectAnimator hideAnimator;
    private ObjectAnimator showAnimator;

    private MenuRowAdapter adapter;

    public BottomActionbar(Context context) {
        this(context, null);
    }

    private void createShowAnimator() {
        if (showAnimator != null) {
            // Built once; each later start takes the slideDistance of the latest layout.
            showAnimator.setFloatValues(slideDistance, 0.0F);
            return;
        }
        showAnimator = ObjectAnimator.ofFloat(pauseLayout, "TranslationY", slideDistance, 0.0F);
        showAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                LogUtils.logInfo("BottomActionbar", "底部展开动画结束:" + pauseLayout.getTranslationY());
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The visibility swap happens at the start, so the panel can be seen while it
                // slides up.
                pauseLayout.setVisibility(View.VISIBLE);
                resumeLayout.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void setupRecycler() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        // Seven menus per row when the manager's orientation is landscape, otherwise four.
        // onConfigurationChanged chooses by orientation only: four in portrait, seven otherwise.
        int rowMenusNumber = OperateManager.isLandscape() ? 7 : 4;
        adapter = new MenuRowAdapter(rowMenusNumber, OperateManager.getBottomMenus());
        recyclerView.setAdapter(adapter);
        indicator.setupWithRecyclerView(recyclerView);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;

        if (isPortrait) {
            adapter = new MenuRowAdapter(4, OperateManager.getBottomMenus());
        } else {
            adapter = new MenuRowAdapter(7, OperateManager.getBottomMenus());
        }
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (hideAnimator != null) {
            hideAnimator.cancel();
        }
        if (showAnimator != null) {
            showAnimator.cancel();
        }
        OperateManager.getInstance().removeModeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // In every mode other than 0 the collapsed offset is applied again, so it follows the
        // newly measured heights.
        slideDistance = pauseLayout.getHeight() - resumeLayout.getHeight();
        int mode = OperateManager.getInstance().getMode();
        if (mode != 0) {
            pauseLayout.setTranslationY(slideDistance);
        }
        int margin = ScreenUtils.dpToPx(20.0F);
        // With a 20 dp margin of 40 px and a width of 1080, clickRegion spans y from 0 to
        // pauseLayout.getTop() + 40. resumeRegion spans x from 460 to 620 and covers the last 40
        // px above getBottom().
        clickRegion.set(0, 0, getWidth(), margin + pauseLayout.getTop());
        resumeRegion.set(getWidth() / 2 - 2 * margin, getBottom() - margin, getWidth() / 2 + 2 * margin,
                getBottom());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int mode = OperateManager.getInstance().getMode();
        switch (mode) {
            case 0:
                // menu expanded: a touch above it collapses the menu
                if (clickRegion.contains((int) event.getX(), (int) event.getY())) {
                    OperateManager.getInstance().switchMode(1);
                }
                // While the menu is expanded, every touch is consumed, even one outside
                // clickRegion, so nothing behind the bar receives it.
                return true;
            case 1:
                // menu collapsed: a touch on the bottom handle expands it
                if (resumeRegion.contains((int) event.getX(), (int) event.getY())) {
                    OperateManager.getInstance().switchMode(0);
                    return true;
                }
                // While the menu is collapsed, touches outside the handle return false so they
                // pass through to the views behind.
                return false;
            default:
                return false;
        }
    }

    public BottomActionbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViews() {
        inflate(getContext(), LayoutRes.operate_bottom_actionbar, this);

        resumeLayout = (RelativeLayout) findViewById(ViewIds.layout_resume);
        pauseLayout = (ViewGroup) findViewById(ViewIds.layout_pause);
        recyclerView = (RecyclerView) findViewById(ViewIds.rv);
        indicator = (IndicatorView) findViewById(ViewIds.indicator);
        setupRecycler();
        // This registration is paired with the removeModeListener call in onDetachedFromWindow.
        OperateManager.getInstance().addModeListener(this);
    }

    private void createHideAnimator() {
        if (hideAnimator != null) {
            hideAnimator.setFloatValues(0.0F, slideDistance);
            return;
        }
        hideAnimator = ObjectAnimator.ofFloat(pauseLayout, "TranslationY", 0.0F, slideDistance);
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The panel stays visible until the slide down ends, and only then gives way to
                // the collapsed handle.
                resumeLayout.setVisibility(View.VISIBLE);
                pauseLayout.setVisibility(View.INVISIBLE);
                LogUtils.logInfo("BottomActionbar", "底部收缩动画结束:" + pauseLayout.getTranslationY());
            }
        });
    }

    public BottomActionbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        // The view first takes the current mode without animation; only later mode changes
        // animate.
        updateVisibility(false);
    }

    private void showPauseLayout(boolean hasAnim) {
        if (hasAnim) {
            createShowAnimator();
            showAnimator.start();
        } else {
            pauseLayout.setVisibility(View.VISIBLE);
            resumeLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void updateVisibility(boolean hasAnim) {
        int mode = OperateManager.getInstance().getMode();
        switch (mode) {

            case 0:
                setVisibility(View.VISIBLE);
                showPauseLayout(hasAnim);
                break;
            case 1:
                setVisibility(View.VISIBLE);
                hidePauseLayout(hasAnim);
                break;
            case 2:
            case 3:
                // The panel is reset without animation before the whole bar is hidden, so no slide
                // runs behind an invisible view.
                hidePauseLayout(false);
                setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    private void hidePauseLayout(boolean hasAnim) {
        if (hasAnim) {
            createHideAnimator();
            hideAnimator.start();
        } else {
            pauseLayout.setVisibility(View.INVISIBLE);
            resumeLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPositionChanged(int mode, int lastMode) {
        // Both arguments are ignored; the mode is read again from OperateManager, and every change
        // is animated.
        updateVisibility(true);
    }
}
