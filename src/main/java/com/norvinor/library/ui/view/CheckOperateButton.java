/*
 * Shows a square image of the bean's normal background, with a tick bitmap drawn over its
 * bottom-right quarter while the bean is checked.
 */
package com.norvinor.library.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatImageView;

import com.norvinor.DrawableIds;
import com.norvinor.library.bean.CheckOperateButtonBean;

@SuppressLint("ViewConstructor")
public class CheckOperateButton extends AppCompatImageView {
    private Rect dstRect = new Rect();
    private Rect srcRect = new Rect();

    private CheckOperateButtonBean buttonBean;

    private Bitmap tickBitmap;


    public CheckOperateButton(Context context) {
        super(context);
        loadTickBitmap();
    }

    private void loadTickBitmap() {
        tickBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.tick);
        srcRect.set(0, 0, tickBitmap.getWidth(), tickBitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (buttonBean.isChecked()) {
            // For a 100×100 view, the tick is drawn into the rect (50, 50)–(100, 100).
            dstRect.set(getWidth() / 2, getHeight() / 2, getWidth(), getHeight());
            canvas.drawBitmap(tickBitmap, srcRect, dstRect, null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Height always copies the width from the spec, which keeps the button square.
        setMeasuredDimension(widthSize, widthSize);
    }

    /**
     * This must be called before the first draw, because onDraw reads the bean's checked flag.
     */
    public void setOperateButtonBean(CheckOperateButtonBean buttonBean) {
        this.buttonBean = buttonBean;
        setImageResource(buttonBean.getNormalBgResId());
    }
}
