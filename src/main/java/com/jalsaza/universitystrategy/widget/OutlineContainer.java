/*
 * Frames its children with a white rectangle outline drawn over them, its stroke two
 * density-independent pixels wide, so its width in real pixels follows the screen density.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 带描边的页面容器: holds one page of a {@link JazzyViewPager} and draws a thin outline round it.
 */
public class OutlineContainer extends FrameLayout {
    private final Paint outlinePaint = new Paint();

    public OutlineContainer(Context context) {
        this(context, null);
    }

    public OutlineContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        outlinePaint.setColor(Color.WHITE);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density * 2);
        setWillNotDraw(false);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so that the outline, drawn after them, stays on top of the page
        // content.
        super.dispatchDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), outlinePaint);
    }
}
