/*
 * Draws one horizontal bar that grows from the left edge to a percentage of the screen width.
 * setPercent stores the target width and color and posts a message to the handler. Each onDraw
 * paints the bar at min(drawnWidth, targetWidth), grows drawnWidth by 10 px and, while it is still
 * short of the target, schedules another invalidate 5 ms later. The handler holds the view through
 * a WeakReference, so pending messages do not keep a strong reference to it.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.jalsaza.universitystrategy.utils.AppUtils;

import java.lang.ref.WeakReference;

public class BarChartView extends View {

    /**
     * Set to 33dp in the constructor; the bar always fills this height from the top.
     */
    private int barHeight = 0;
    /**
     * Width already reached by the growth animation, in pixels; it starts at 10 and grows by 10
     * per frame.
     */
    private int drawnWidth = 10;
    private int barColor = 0xddf3ff;

    private float targetWidth;
    /**
     * Percentages are taken of the screen width read when the view is created, not of the view's
     * own width.
     */
    private float maxWidth = AppUtils.getScreenWidth();

    public BarChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        barHeight = AppUtils.dpToPx(33);
    }

    public BarChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarChartView(Context context) {
        this(context, null);
    }

    /**
     * 图表数字显示
     *
     * @param percent
     * @param color
     */
    public void setPercent(int percent, int color) {
        // For example, 50 on a 1080 px screen gives a target of 540 px, reached in steps of 10 px
        // about every 5 ms.
        drawnWidth = 10;
        float targetWidth = maxWidth * percent / 100f;
        // A call with the same width changes neither the color nor anything on screen, because no
        // redraw is requested.
        if (targetWidth != this.targetWidth) {
            this.targetWidth = targetWidth;
            barColor = color;
            redrawHandler.sendEmptyMessage(0);
        }
    }

    private Paint paint;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The Paint is created lazily on the first draw and reused afterwards; only its color
        // changes per frame.
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStrokeWidth(10);
        }
        paint.setColor(barColor);
        float barWidth = Math.min(drawnWidth, targetWidth);
        canvas.drawRect(0, 0, barWidth, barHeight, paint);
        drawnWidth += 10;
        // Growth stops once drawnWidth reaches the target, so an unchanged view stops scheduling
        // frames.
        if (drawnWidth < targetWidth) {
            redrawHandler.sendEmptyMessageDelayed(0, 5);
        }
    }

    /**
     * Created in a field initializer, so it exists before the constructor body runs and is bound
     * to the Looper of the thread that creates the view.
     */
    private RedrawHandler redrawHandler = new RedrawHandler(this);

    private static class RedrawHandler extends Handler {
        private WeakReference<BarChartView> viewRef;

        RedrawHandler(BarChartView view) {
            viewRef = new WeakReference<BarChartView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            BarChartView barChartView = viewRef.get();
            if (barChartView != null) {
                // A view that has already been collected is skipped, so a late message does
                // nothing.
                barChartView.invalidate();
            }
        }
    }
}
