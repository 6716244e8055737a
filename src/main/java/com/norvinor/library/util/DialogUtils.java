/*
 * Shows a two-button tip dialog, with many showDialog overloads that all funnel into the last one.
 * Integer overloads resolve string resources through the app context, Activity overloads skip
 * finishing or windowless activities and use the decor view as host, and shorter overloads default
 * the labels to confirm/cancel and outside-touch cancelling to true. The final method builds the
 * dialog from the pop_tip layout, fills the message and labels, wires both buttons to dismiss
 * first and then call their listener, shows it and sets its width from the host view.
 */
package com.norvinor.library.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvinor.LayoutRes;
import com.norvinor.StringIds;
import com.norvinor.ViewIds;
import com.norvinor.library.App;
import com.norvinor.library.ui.widget.dialog.CheatInputDialog;

public class DialogUtils {

    /**
     * message is a string resource id, resolved in the next overload.
     */
    public static void showDialog(Activity activity, int message, View.OnClickListener ok, View.OnClickListener cancel) {
        showDialog(activity, message, ok, cancel, true);
    }

    public static void showDialog(Activity activity, int message, View.OnClickListener ok, View.OnClickListener cancel, boolean canceledOnTouchOutside) {
        showDialog(activity, App.getContext().getString(message), ok, cancel, canceledOnTouchOutside);
    }

    public static void showDialog(Activity activity, CharSequence message, View.OnClickListener ok, View.OnClickListener cancel) {
        showDialog(activity, message, ok, cancel, true);
    }

    /**
     * Returns silently when the activity is finishing or has no window.
     */
    public static void showDialog(Activity activity, CharSequence message, View.OnClickListener ok, View.OnClickListener cancel, boolean canceledOnTouchOutside) {
        if (activity.isFinishing()) {
            return;
        }
        if (activity.getWindow() == null) {
            return;
        }
        showDialog(activity.getWindow().getDecorView(), message, ok, cancel, canceledOnTouchOutside);
    }

    public static void showDialog(View view, int message, View.OnClickListener ok, View.OnClickListener cancel) {
        showDialog(view, App.getContext().getString(message), ok, cancel);
    }

    /**
     * Button labels default to the confirm and cancel strings.
     */
    public static void showDialog(View view, CharSequence message, View.OnClickListener ok, View.OnClickListener cancel) {
        showDialog(view, message, App.getContext().getString(StringIds.confirm), ok, App.getContext().getString(StringIds.cancel), cancel);
    }

    public static void showDialog(View view, CharSequence message, View.OnClickListener ok, View.OnClickListener cancel, boolean canceledOnTouchOutside) {
        showDialog(view, message, App.getContext().getString(StringIds.confirm), ok, App.getContext().getString(StringIds.cancel), cancel, canceledOnTouchOutside);
    }

    public static void showDialog(View view, CharSequence message, CharSequence ok, View.OnClickListener okListener, CharSequence cancel, View.OnClickListener cancelListener) {
        showDialog(view, message, ok, okListener, cancel, cancelListener, true);

    }

    /**
     * Entry point every other overload reaches; view is the host and its size sets the dialog
     * width.
     */
    public static void showDialog(View view, final CharSequence message, final CharSequence ok, final View.OnClickListener okListener, final CharSequence cancel, final View.OnClickListener cancelListener, boolean canceledOnTouchOutside) {
        CheatInputDialog dialog = new CheatInputDialog(view, LayoutRes.pop_tip) {
            @Override
            protected void onViewCreated(final View root) {
                final TextView tipView = root.findViewById(ViewIds.tv_tip);
                tipView.setText(message);
                // Line count is only known after layout, so alignment is chosen in a posted task:
                // one line is centred, more are start-aligned, and above five lines the horizontal
                // padding is halved.
                tipView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (tipView.getLineCount() > 1) {
                            tipView.setGravity(Gravity.START);
                            if (tipView.getLineCount() > 5) {
                                root.setPadding(root.getPaddingLeft() / 2, root.getPaddingTop(), root.getPaddingRight() / 2, root.getPaddingBottom());
                            }
                        } else {
                            tipView.setGravity(Gravity.CENTER);
                        }
                    }
                });
                Button confirm = root.findViewById(ViewIds.btn_confirm);
                confirm.setText(ok);
                // Dismisses before calling the listener; a null listener just closes the dialog.
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        if (okListener != null) {
                            okListener.onClick(v);
                        }
                    }
                });

                Button cancelBtn = root.findViewById(ViewIds.btn_cancel);
                cancelBtn.setText(cancel);
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        if (cancelListener != null) {
                            cancelListener.onClick(v);
                        }
                    }
                });
            }
        };
        // Dim alpha on the usual 0-255 scale.
        dialog.setDimAlpha(132);
        dialog.setDimEnabled(true);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
        // Width is set after show, as half the host width for a wider-than-tall host and 70%
        // otherwise, never below the dialog's minimum, e.g. 1920x1080 gives 960 and 1080x1920
        // gives 756.
        int width = view.getWidth();
        int height = view.getHeight();
        if (width > height) {
            dialog.setWidth(Math.max((int) (view.getWidth() * 0.5), dialog.getMinWidth()));
        } else {
            dialog.setWidth(Math.max((int) (view.getWidth() * 0.7), dialog.getMinWidth()));
        }
    }
}
