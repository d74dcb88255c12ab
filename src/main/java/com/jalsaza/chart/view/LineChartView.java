/*
 * Draws one data set as a path through the screen positions that the base view's onDraw computes
 * and passes in. If a fill colour is set, a copy of the path is closed down to the bottom edge and
 * filled first, so the stroked line is drawn over it; dots are drawn last. One Paint is shared by
 * every call, and its style, width and colour are set again before each draw.
 */
package com.jalsaza.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.jalsaza.chart.model.LineSet;

/**
 * 折线图: draws each {@link LineSet} as a straight or smooth line with the area below it filled,
 * and a dot on every labelled point (unlabelled points only shape the line).
 */
public class LineChartView extends ChartView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChartView(Context context) {
        super(context);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas, LineSet set, float[] xs, float[] ys, float bottom) {
        // The point count comes from this set's ys; xs can be longer when another set has more
        // points, and only its first n entries are used.
        int n = ys.length;
        if (n == 0) {
            return;
        }
        Path line = new Path();
        line.moveTo(xs[0], ys[0]);
        for (int i = 1; i < n; i++) {
            if (set.smooth) {
                float midX = (xs[i - 1] + xs[i]) / 2;
                // Both control points sit at the horizontal midpoint, the first at the previous
                // height and the second at the current one, so the curve leaves and enters each
                // point level; for points (0,10) and (100,50) the controls are (50,10) and
                // (50,50).
                line.cubicTo(midX, ys[i - 1], midX, ys[i], xs[i], ys[i]);
            } else {
                line.lineTo(xs[i], ys[i]);
            }
        }
        if (set.fillColor != 0) {
            Path fill = new Path(line);
            fill.lineTo(xs[n - 1], bottom);
            fill.lineTo(xs[0], bottom);
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.fillColor);
            canvas.drawPath(fill, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(set.thickness);
        paint.setColor(set.lineColor);
        canvas.drawPath(line, paint);

        // A zero pointRadius falls back to the line thickness, but never below 4 px: thickness 2
        // gives radius 4, and thickness 6 gives 6.
        float radius = pointRadius > 0 ? pointRadius : Math.max(set.thickness, 4f);
        for (int i = 0; i < n; i++) {
            String label = set.points.get(i).label;
            if (label == null || label.length() == 0) {
                continue;
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.dotsColor);
            canvas.drawCircle(xs[i], ys[i], radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(Math.max(set.thickness / 2, 2f));
            paint.setColor(set.dotsStrokeColor);
            canvas.drawCircle(xs[i], ys[i], radius, paint);
        }
    }
}
