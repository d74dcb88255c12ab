package com.jalsaza.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.jalsaza.chart.model.ChartPoint;
import com.jalsaza.chart.model.LineSet;

import java.util.ArrayList;
import java.util.List;

/**
 * 图表基类: lays out the data sets over a value axis that starts at 0 and goes up in steps of
 * {@link #setStep(int)}, and draws the grid, the axes and the labels (y values with their unit
 * on the left, point labels under the x axis). Subclasses draw the data.
 */
public abstract class ChartView extends View {

    public enum GridDirection {
        HORIZONTAL, VERTICAL, FULL
    }

    protected final List<LineSet> data = new ArrayList<>();
    private GridDirection gridDirection;
    private Paint gridPaint;
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean xAxis = true;
    private boolean yAxis = true;
    private int step = 1;
    private float topSpacing;
    private float borderSpacing;
    private String yUnit = "";
    private boolean drawHorizontalGridMid = true;
    private boolean showLabels = true;
    private boolean showBorder;
    private float labelPadding;
    /** Radius of the dots on the points; 0 sizes them from the line thickness. */
    protected float pointRadius;
    private final float density;

    public ChartView(Context context) {
        this(context, null);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        axisPaint.setColor(Color.BLACK);
        axisPaint.setStrokeWidth(density);
        labelPaint.setColor(Color.GRAY);
        labelPaint.setTextSize(12 * density);
        labelPadding = 4 * density;
    }

    public void addData(LineSet set) {
        data.add(set);
    }

    public void setGrid(GridDirection direction, Paint paint) {
        this.gridDirection = direction;
        this.gridPaint = paint;
    }

    public void setAxisColor(int color) {
        axisPaint.setColor(color);
    }

    public void setLabelsColor(int color) {
        labelPaint.setColor(color);
    }

    public void setXAxis(boolean show) {
        this.xAxis = show;
    }

    public void setYAxis(boolean show) {
        this.yAxis = show;
    }

    /** 纵轴刻度间隔: grid lines and y labels every {@code step} units. */
    public void setStep(int step) {
        this.step = step;
    }

    /** Space above the highest grid line. */
    public void setTopSpacing(float spacing) {
        this.topSpacing = spacing;
    }

    /** Space between the sides and the first / last point. */
    public void setBorderSpacing(float spacing) {
        this.borderSpacing = spacing;
    }

    /** 纵轴单位, written after each y label. */
    public void setYUnit(String unit) {
        this.yUnit = unit == null ? "" : unit;
    }

    /** Whether a grid line is also drawn half way between two steps. */
    public void setDrawHorizontalGridMid(boolean draw) {
        this.drawHorizontalGridMid = draw;
    }

    /** Draws the chart with the data and settings given so far. */
    public void show() {
        invalidate();
    }

    // ---- the older version's names ----
    public void addSeries(LineSet set) {
        addData(set);
    }

    public void refresh() {
        show();
    }

    /** Whether the y and x labels are drawn. */
    public void setShowLabels(boolean show) {
        this.showLabels = show;
    }

    /** Whether the top and right edges of the chart area are drawn too, in the axis colour. */
    public void setShowBorder(boolean show) {
        this.showBorder = show;
    }

    /** Label text size, in dp. */
    public void setLabelTextSize(float size) {
        labelPaint.setTextSize(size * density);
    }

    /** Space between the labels and the axes, in pixels. */
    public void setLabelPadding(int padding) {
        this.labelPadding = padding;
    }

    /** Radius of the dots on the points, in pixels. */
    public void setPointRadius(float radius) {
        this.pointRadius = radius;
    }

    /** Draws one data set; xs / ys are the screen positions of its points. */
    protected abstract void drawData(Canvas canvas, LineSet set, float[] xs, float[] ys, float bottom);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float top = getPaddingTop() + topSpacing;
        Paint.FontMetrics fm = labelPaint.getFontMetrics();
        float labelHeight = fm.descent - fm.ascent;
        float bottom = getHeight() - getPaddingBottom() - labelHeight - labelPadding;
        if (right <= left || bottom <= top) {
            return;
        }
        float min = 0;
        float max = 0;
        int count = 0;
        for (LineSet set : data) {
            count = Math.max(count, set.points.size());
            for (ChartPoint p : set.points) {
                min = Math.min(min, p.value);
                max = Math.max(max, p.value);
            }
        }
        int unit = step > 0 ? step : 1;
        float axisMin = (float) (Math.floor(min / unit) * unit);
        float axisMax = (float) (Math.max(1, Math.ceil(max / unit)) * unit);
        float scale = (bottom - top) / (axisMax - axisMin);

        // 横向网格和纵轴标签
        for (float v = axisMin; v <= axisMax + 0.001f; v += unit) {
            float y = bottom - (v - axisMin) * scale;
            if (gridPaint != null && gridDirection != GridDirection.VERTICAL) {
                canvas.drawLine(left, y, right, y, gridPaint);
                if (drawHorizontalGridMid && v + unit <= axisMax) {
                    float mid = y - unit * scale / 2;
                    canvas.drawLine(left, mid, right, mid, gridPaint);
                }
            }
            if (!showLabels) {
                continue;
            }
            String text = (v == (int) v ? String.valueOf((int) v) : String.valueOf(v)) + yUnit;
            float width = labelPaint.measureText(text);
            float x = width + labelPadding <= left ? left - width - labelPadding : left + 2 * density;
            canvas.drawText(text, x, y - fm.descent, labelPaint);
        }

        float[] xs = new float[count];
        float inner = right - left - 2 * borderSpacing;
        for (int i = 0; i < count; i++) {
            xs[i] = left + borderSpacing + (count > 1 ? inner * i / (count - 1) : inner / 2);
            if (gridPaint != null && gridDirection != GridDirection.HORIZONTAL) {
                canvas.drawLine(xs[i], top, xs[i], bottom, gridPaint);
            }
        }
        for (LineSet set : data) {
            int n = set.points.size();
            float[] ys = new float[n];
            for (int i = 0; i < n; i++) {
                ys[i] = bottom - (set.points.get(i).value - axisMin) * scale;
            }
            drawData(canvas, set, xs, ys, bottom);
        }

        if (xAxis) {
            canvas.drawLine(left, bottom, right, bottom, axisPaint);
        }
        if (yAxis) {
            canvas.drawLine(left, top, left, bottom, axisPaint);
        }
        if (showBorder) {
            canvas.drawLine(left, top, right, top, axisPaint);
            canvas.drawLine(right, top, right, bottom, axisPaint);
        }
        // 横轴标签, taken from the first data set
        if (showLabels && !data.isEmpty()) {
            List<ChartPoint> points = data.get(0).points;
            for (int i = 0; i < points.size(); i++) {
                String label = points.get(i).label;
                if (label != null && label.length() > 0) {
                    canvas.drawText(label, xs[i] - labelPaint.measureText(label) / 2,
                            bottom + labelPadding - fm.ascent, labelPaint);
                }
            }
        }
    }
}
