/*
 * Draws a horizontally centred row of small coloured bars, one per RecyclerView item, and
 * highlights the bar of the first visible item each time scrolling stops. setupWithRecyclerView
 * binds the list and builds the bars; refresh rebuilds them from the adapter's count and also runs
 * on configuration changes. Bar colours, size and gap come from styled attributes, with defaults.
 */
package com.norvinor.library.ui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norvinor.ColorRes;
import com.norvinor.ResStyleable;

public class IndicatorView extends RelativeLayout {
    private int normalColor;
    private int checkedColor;
    private int sliderWidth;
    private int sliderHeight;
    private int sliderGap;

    private LinearLayout indicatorContainer;
    private RecyclerView recyclerView;
    /**
     * Adapter count at the last setup or refresh; the scroll listener clamps its index with it.
     */
    private int itemCount;
    /**
     * Bar currently drawn in the checked colour; it resets to 0 whenever the bars are rebuilt.
     */
    private int selectedIndex;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The TypedArray is recycled inside readAttributes once all values are read.
        readAttributes(context.obtainStyledAttributes(attrs, ResStyleable.IndicatorView));
        indicatorContainer = new LinearLayout(context);
        LayoutParams lp = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_HORIZONTAL);
        addView(indicatorContainer, lp);
    }

    private void readAttributes(TypedArray a) {
        normalColor = a.getColor(ResStyleable.IndicatorView_normal_color,
                getResources().getColor(ColorRes.indicator_normal));
        checkedColor = a.getColor(ResStyleable.IndicatorView_checked_color,
                getResources().getColor(ColorRes.indicator_checked));
        // These defaults are raw pixels, not dp: 20 wide, 5 high, 10 apart.
        sliderWidth = a.getDimensionPixelOffset(ResStyleable.IndicatorView_slider_width, 20);
        sliderHeight = a.getDimensionPixelOffset(ResStyleable.IndicatorView_slider_height, 5);
        sliderGap = a.getDimensionPixelOffset(ResStyleable.IndicatorView_slider_gap, 10);
        a.recycle();
    }

    /**
     * Reacts only when scrolling settles. The layout manager must be a LinearLayoutManager,
     * because of the cast below.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView rv, int newState) {
            super.onScrollStateChanged(rv, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (recyclerView == null) {
                    return;
                }
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null) {
                    return;
                }
                int newIndex = layoutManager.findFirstVisibleItemPosition();
                newIndex = Math.max(newIndex, 0);
                // Example: with 5 items, a position of -1 becomes 0 and a position of 7 becomes 4.
                newIndex = Math.min(newIndex, itemCount - 1);
                selectIndicator(newIndex);
            }
        }
    };

    /**
     * Indices at or past the bar count are ignored, as are repeats of the current index; otherwise
     * every bar is recoloured.
     */
    private void selectIndicator(int newIndex) {
        int childCount = indicatorContainer.getChildCount();
        if (newIndex >= childCount) {
            return;
        }
        if (selectedIndex == newIndex) {
            return;
        }
        selectedIndex = newIndex;
        for (int i = 0; i < childCount; i++) {
            View childAt = indicatorContainer.getChildAt(i);
            if (i == newIndex) {
                childAt.setBackgroundColor(checkedColor);
            } else {
                childAt.setBackgroundColor(normalColor);
            }
        }
    }

    public void setupWithRecyclerView(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        this.recyclerView = recyclerView;
        // Removing before adding keeps a second call with the same list from registering the
        // listener twice.
        this.recyclerView.removeOnScrollListener(scrollListener);
        this.recyclerView.addOnScrollListener(scrollListener);

        // With no adapter or no items, existing bars and itemCount are left as they were.
        if (recyclerView.getAdapter() != null) {
            itemCount = recyclerView.getAdapter().getItemCount();
            if (itemCount > 0) {
                addIndicatorViews();
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilding here also moves the highlight back to the first bar.
        refresh();
    }

    private void addIndicatorViews() {
        // Existing bars are removed first so repeated calls do not stack. The first bar starts
        // checked, as selectedIndex says. The gap is a left margin on every bar after the first.
        indicatorContainer.removeAllViews();
        selectedIndex = 0;
        for (int i = 0; i < itemCount; i++) {
            View view = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(sliderWidth, sliderHeight);
            if (i > 0) {
                view.setBackgroundColor(normalColor);
                lp.setMargins(sliderGap, 0, 0, 0);
            } else {
                view.setBackgroundColor(checkedColor);
            }
            indicatorContainer.addView(view, lp);
        }
    }

    /**
     * Zero items clears the bars; without a list or adapter nothing changes.
     */
    public void refresh() {
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            itemCount = recyclerView.getAdapter().getItemCount();
            if (itemCount > 0) {
                addIndicatorViews();
            } else {
                indicatorContainer.removeAllViews();
            }
        }
    }
}
