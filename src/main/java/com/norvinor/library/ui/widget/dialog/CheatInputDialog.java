/*
 * Shows an inflated layout as a focusable, centred dialog built on PopupWindow. The constructor
 * inflates the layout, installs a touch interceptor that decides whether an outside touch closes
 * it, then hands the view to the subclass through onViewCreated. The setters only store the dim,
 * outside-touch and keyboard choices. show() then places the popup over the anchor's window and
 * pushes width and dim into that window's layout params through updateWindow, which setWidth
 * repeats while the dialog is showing.
 */
package com.norvinor.library.ui.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A popup used as a small dialog. It inflates the given layout, hands it to onViewCreated and
 * shows it centred over the anchor's window, optionally dimming what lies behind it. It is
 * focusable by default, so EditTexts in the layout take input.
 */
public abstract class CheatInputDialog extends PopupWindow {

    /**
     * Gives the window that show() centres over; it is kept for the whole life of the dialog.
     */
    private final View anchor;
    /**
     * Dim behind the dialog, 0..255. Example: 132 darkens the screen behind by about 52%.
     */
    private int dimAlpha;
    /**
     * Stays false until setDimAlpha or setDimEnabled(true), so by default nothing behind the
     * dialog is darkened.
     */
    private boolean dimEnabled;
    /**
     * Starts true, so a new dialog closes on an outside touch until
     * setCanceledOnTouchOutside(false) is called.
     */
    private boolean canceledOnTouchOutside = true;

    public CheatInputDialog(View anchor, int layoutRes) {
        // The layout is inflated with no parent and both sizes are WRAP_CONTENT; the final true
        // makes the popup focusable.
        super(View.inflate(anchor.getContext(), layoutRes, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.anchor = anchor;
        // A transparent background keeps the layout's own look and lets outside touches reach the
        // popup.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Returning true from the interceptor consumes the touch, so the popup never sees it as a
        // reason to close.
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A focusable popup closes on any touch outside it; consuming those touches keeps
                // it open.
                boolean outside = event.getAction() == MotionEvent.ACTION_OUTSIDE
                        || event.getX() < 0 || event.getY() < 0 || event.getX() >= v.getWidth() || event.getY() >= v.getHeight();
                return outside && !canceledOnTouchOutside;
            }
        });
        // This runs inside the base constructor, so a subclass's own field initializers have not
        // run yet when its onViewCreated is called.
        onViewCreated(getContentView());
    }

    /**
     * Binds the inflated layout. It runs once, from the constructor.
     */
    protected abstract void onViewCreated(View view);

    public void show() {
        // updateWindow needs the popup attached to a window to read its
        // WindowManager.LayoutParams, so it must come after showAtLocation.
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
        updateWindow();
    }

    /**
     * Sets the dim behind the dialog (0..255) and turns the dim on.
     */
    public void setDimAlpha(int alpha) {
        // The value is only stored; it reaches the window at the next show() or width change while
        // showing.
        dimAlpha = alpha;
        dimEnabled = true;
    }

    public void setDimEnabled(boolean enabled) {
        dimEnabled = enabled;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
        // Keeps PopupWindow's own outside-touch handling in step with the interceptor's flag.
        setOutsideTouchable(cancel);
    }

    public void setShowKeyboard(boolean show) {
        setSoftInputMode(show ? WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                : WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Also applies to a dialog that is already showing.
     */
    @Override
    public void setWidth(int width) {
        super.setWidth(width);
        if (isShowing()) {
            updateWindow();
        }
    }

    /**
     * @return the layout root's android:minWidth in px
     */
    public int getMinWidth() {
        return getContentView().getMinimumWidth();
    }

    private void updateWindow() {
        // The root view of a shown popup is the view the window manager holds, and its layout
        // params are the window's own.
        View root = getContentView().getRootView();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
        lp.width = getWidth();
        if (dimEnabled) {
            lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            // The 0..255 alpha maps linearly to 0..1: 255 gives a dimAmount of 1.0, 0 sets the
            // flag but darkens nothing.
            lp.dimAmount = dimAlpha / 255F;
        } else {
            // Clearing the flag removes any dim left from an earlier show.
            lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        }
        WindowManager wm = (WindowManager) getContentView().getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.updateViewLayout(root, lp);
    }
}
