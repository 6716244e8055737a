/*
 * Square image view that shows the button image for a one-key operate and can draw a small action
 * label in its bottom-right corner. setOperate picks the label from the operate's action and the
 * image from OperateManager by key id, then invalidates so onDraw paints the label over the image.
 * The label's paint and margin are built on the first draw that has a label to show.
 */
package com.norvinor.library.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextPaint;
import android.text.TextUtils;

import com.norvinor.ColorRes;
import com.norvinor.StringIds;
import com.norvinor.library.bean.Action;
import com.norvinor.library.bean.OneKeyOperate;
import com.norvinor.library.OperateManager;
import com.norvinor.library.util.ScreenUtils;

@SuppressLint("ViewConstructor")
public class OneKeyOperateButton extends AppCompatImageView {
    /**
     * 动作文字（UP/DOWN），若为空则不设置
     */
    private String actionText;
    /**
     * 动作文字画笔
     */
    private Paint textPaint;
    /**
     * 动作文字边距
     */
    private int textMargin;

    /**
     * Only the context constructor exists, so this view is created in code and not inflated from
     * XML, which is why the lint check is suppressed.
     */
    public OneKeyOperateButton(Context context) {
        super(context);
    }

    /**
     * A null operate clears both the text and the image. Only DOWN and UP get an action text. A
     * result of -1 from the manager leaves the current image unchanged.
     */
    public void setOperate(OneKeyOperate operate, boolean showAction) {
        if (operate == null) {
            actionText = null;
            setImageDrawable(null);
        } else {
            if (showAction) {
                actionText = null;
                if (operate.getAction() == Action.DOWN) {
                    actionText = getResources().getString(StringIds.one_key_action_down);
                } else if (operate.getAction() == Action.UP) {
                    actionText = getResources().getString(StringIds.one_key_action_up);
                }
            } else {
                actionText = null;
            }
            String keyId = operate.getKeyId();
            int buttonDrawableRes = OperateManager.getInstance().getButtonDrawableRes(keyId);
            if (buttonDrawableRes != -1) {
                setImageResource(buttonDrawableRes);
            }
        }
        // The label is painted in onDraw and is not part of the drawable, so a label change alone
        // would not show without this redraw.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!TextUtils.isEmpty(actionText)) {
            // The paint and textMargin are created together on the first labelled draw, so
            // textMargin stays 0 until then.
            if (textPaint == null) {
                textPaint = new TextPaint();
                textPaint.setColor(getResources().getColor(ColorRes.text_bottom_btn));
                textPaint.setTextSize(ScreenUtils.spToPx(9.0F));
                textPaint.setStyle(Paint.Style.FILL);
                textPaint.setAntiAlias(true);
                textMargin = ScreenUtils.dpToPx(4.0F);
            }
            //绘制动作文字（UP/DOWN）
            float startX = getWidth() - textPaint.measureText(actionText) - (textMargin >> 1);
            float startY = getHeight() - textMargin;
            canvas.drawText(actionText, startX, startY, textPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is ignored and the width is copied, so a width of 120 always measures as
        // 120 by 120.
        int size = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(size, size);
    }

    /**
     * Changes only the image and leaves any current action label as it is.
     */
    public void setImage(String keyId) {
        int buttonDrawableRes = OperateManager.getInstance().getButtonDrawableRes(keyId);
        if (buttonDrawableRes != -1) {
            setImageResource(buttonDrawableRes);
        }
    }
}
