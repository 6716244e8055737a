/*
 * Shows download progress in an AlertDialog whose layout (a progress bar, a percent label and a
 * cancel text) is inflated in the constructor but attached only in show(). Once the bar has been
 * laid out, a rounded two-layer drawable replaces its progress style. setProgress clamps the
 * value, moves the bar and shows the value as text, while tapping cancel only dismisses the
 * dialog.
 */
package com.norvinor.library.popup;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvinor.ColorRes;
import com.norvinor.LayoutRes;
import com.norvinor.ViewIds;

public class DownloadProgressDialog extends AlertDialog {

    private View contentView;
    private TextView tvCancel;
    private ProgressBar bar;
    private TextView tvProgress;

    public DownloadProgressDialog(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        contentView = View.inflate(getContext(), LayoutRes.dialog_download, null);
        bar = (ProgressBar) contentView.findViewById(ViewIds.progressBar);
        tvProgress = (TextView) contentView.findViewById(ViewIds.tvProgress);
        tvCancel = (TextView) contentView.findViewById(ViewIds.tvCancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Runs after layout so the bar's measured height is known
        bar.post(new Runnable() {
            @Override
            public void run() {
                applyProgressStyle();
            }
        });
    }

    /**
     * Half the measured height is used as the corner radius, which gives pill-shaped ends: a 12 px
     * bar gets radius 6. A zero height would give square corners.
     */
    private void applyProgressStyle() {
        if (bar == null) {
            return;
        }
        int radius = bar.getMeasuredHeight() / 2;
        GradientDrawable pbBackgroundShape = new GradientDrawable();
        pbBackgroundShape.setCornerRadius(radius);
        pbBackgroundShape.setColor(ContextCompat.getColor(getContext(), ColorRes.stroke_2));
        GradientDrawable pbShape = new GradientDrawable();
        pbShape.setCornerRadius(radius);
        pbShape.setColor(ContextCompat.getColor(getContext(), ColorRes.stroke));
        // The fill is clipped from the start edge, so only the share matching the bar's current
        // level is drawn over the background.
        ClipDrawable clipDrawable = new ClipDrawable(pbShape, Gravity.START, ClipDrawable.HORIZONTAL);

        Drawable[] drawables = new Drawable[2];
        drawables[0] = pbBackgroundShape;
        drawables[1] = clipDrawable;

        LayerDrawable layer = new LayerDrawable(drawables);
        // These ids let ProgressBar find which layer is the track and which layer it clips by
        // progress.
        layer.setId(0, android.R.id.background);
        layer.setId(1, android.R.id.progress);
        bar.setProgressDrawable(layer);
    }

    @Override
    public void show() {
        super.show();
        // This is set after super.show(), which creates the dialog, so this layout replaces
        // whatever AlertDialog installs during creation.
        setContentView(contentView);
    }


    public void setProgress(int progress) {
        // The value is clamped to 0..100, so 130 shows 100% and -5 shows 0%.
        progress = Math.max(Math.min(progress, 100), 0);
        // The animated overload exists only from API 24.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            bar.setProgress(progress, true);
        } else {
            bar.setProgress(progress);
        }
        tvProgress.setText(progress + "%");
    }
}
