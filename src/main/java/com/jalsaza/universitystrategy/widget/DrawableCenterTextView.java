/*
 * Shifts the whole TextView drawing to the right so the left drawable and its text sit together in
 * the middle of the view's width. It adds up the text width, the drawable padding and the drawable
 * width, then moves the canvas by half of the width left over inside the padding.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 图标与文字一起居中: a TextView whose left drawable stays next to the text, the pair centred
 * in the view's width.
 */
public class DrawableCenterTextView extends TextView {

    public DrawableCenterTextView(Context context) {
        super(context);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable left = getCompoundDrawables()[0];
        if (left != null) {
            // This is the text's width on a single line, measured with the view's own paint.
            float textWidth = getPaint().measureText(getText().toString());
            float contentWidth = textWidth + getCompoundDrawablePadding() + left.getIntrinsicWidth();
            float free = getWidth() - getPaddingLeft() - getPaddingRight() - contentWidth;
            // The content is shifted only when it is narrower than the space inside the padding;
            // otherwise the view draws as usual.
            if (free > 0) {
                canvas.save();
                canvas.translate(free / 2, 0);
                super.onDraw(canvas);
                canvas.restore();
                return;
            }
        }
        super.onDraw(canvas);
    }
}
