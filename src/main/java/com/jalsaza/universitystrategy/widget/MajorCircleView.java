/*
 * Draws a ring of up to five coloured arcs over a full base circle, with each arc's length given
 * as a percentage of 360 degrees. Call setColorList and setPrograssList before the first draw.
 * setPrograssList turns the percentages into ArcSegment start/sweep pairs laid end to end from the
 * top of the circle, then requests a redraw. onDraw strokes the base circle, then one arc per
 * colour slot, inside square bounds fixed on the first draw. Radius and stroke width are in
 * pixels.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MajorCircleView extends View {

    Paint basePaint;
    Paint progressPaint;
    /**
     * Ring radius in pixels. initBounds reads it only once, so calling setRadius after the first
     * draw resizes the base circle but not the arc bounds.
     */
    private int radius = 240;
    private int[] colors;
    private double[] progress;
    private int width, height;
    private RectF bounds;
    /**
     * Segments built by buildArcs, indexed the same way as progress; null until setPrograssList is
     * called.
     */
    private List<ArcSegment> arcs;

    /**
     * One arc in canvas degrees: startAngle is measured clockwise from the 3 o'clock position, and
     * sweepAngle is the arc's length.
     */
    class ArcSegment {
        public int startAngle;
        public int sweepAngle;

        @Override
        public String toString() {
            return startAngle + ":" + sweepAngle;
        }
    }

    public MajorCircleView(Context context) {
        super(context);
        initPaints();
    }

    public MajorCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }


    public MajorCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    public void setRadius(int radius){
        this.radius = radius;
    }

    public void setColorList(int... colors) {
        this.colors = colors;
    }

    /**
     * Replaces the percentages, rebuilds every segment and schedules onDraw. The array must not be
     * null, because buildArcs reads its length.
     */
    public void setPrograssList(double... _progress) {
        this.progress = _progress;
        buildArcs();
        invalidate();
    }

    /**
     * Returns a copy of segment index with its sweep widened by toDegrees(0.3), which truncates
     * 1.08 to 1 degree, so each arc runs one degree into the next. For an index with no segment it
     * returns start 0 and sweep 0.
     */
    private ArcSegment getArc(int index) {
        ArcSegment arcSegment = new ArcSegment();
        if (arcs != null && index < arcs.size()) {
            arcSegment.startAngle = arcs.get(index).startAngle;
            arcSegment.sweepAngle = arcs.get(index).sweepAngle + toDegrees(0.3d);
        }
        return arcSegment;
    }

    /**
     * 创建分段过程
     */
    private void buildArcs() {
        // Each call starts a fresh list, and only indexes 0 to 4 create segments, so entries past
        // the fifth are ignored. Segment 0 starts at -90 (12 o'clock) and each later segment
        // starts where the previous one ended. For example, progress 25, 50 gives 90 degrees from
        // -90, then 180 degrees from 0.
        arcs = new ArrayList<>();
        for (int i = 0; i < progress.length; i++) {
            switch (i) {
                case 0:
                    ArcSegment arcSegment0 = new ArcSegment();
                    arcSegment0.sweepAngle = toDegrees(progress[0]);
                    arcSegment0.startAngle = -90;
                    arcs.add(arcSegment0);
                    System.out.println(i + "=>" + arcSegment0.toString());
                    break;
                case 1:
                    ArcSegment arcSegment1 = new ArcSegment();
                    arcSegment1.sweepAngle = toDegrees(progress[1]);
                    arcSegment1.startAngle = arcs.get(0).startAngle + arcs.get(0).sweepAngle;
                    arcs.add(arcSegment1);
                    System.out.println(i + "=>" + arcSegment1.toString());
                    break;
                case 2:
                    ArcSegment arcSegment2 = new ArcSegment();
                    arcSegment2.sweepAngle = toDegrees(progress[2]);
                    arcSegment2.startAngle = arcs.get(1).startAngle + arcs.get(1).sweepAngle;
                    arcs.add(arcSegment2);
                    System.out.println(i + "=>" + arcSegment2.toString());
                    break;
                case 3:
                    ArcSegment arcSegment3 = new ArcSegment();
                    arcSegment3.sweepAngle = toDegrees(progress[3]);
                    arcSegment3.startAngle = arcs.get(2).startAngle + arcs.get(2).sweepAngle;
                    arcs.add(arcSegment3);
                    System.out.println(i + "=>" + arcSegment3.toString());
                    break;
                case 4:
                    ArcSegment arcSegment4 = new ArcSegment();
                    arcSegment4.sweepAngle = toDegrees(progress[4]);
                    arcSegment4.startAngle = arcs.get(3).startAngle + arcs.get(3).sweepAngle;
                    arcs.add(arcSegment4);
                    System.out.println(i + "=>" + arcSegment4.toString());
                    break;
            }
        }
    }

    /**
     * Converts a percentage to whole degrees by truncation: 33.3 gives 119.88, stored as 119, and
     * such losses add up along the chain of segments.
     */
    private int toDegrees(double percent) {
        return (int) (360d * percent / 100);
    }

    @Override
    public void setBackgroundColor(int color) {
        invalidate();
    }

    public void initPaints() {
        basePaint = new Paint();
        basePaint.setStrokeWidth(30);
        basePaint.setColor(Color.WHITE);
        basePaint.setStyle(Paint.Style.STROKE);
        basePaint.setAntiAlias(true);

        progressPaint = new Paint();
        progressPaint.setStrokeWidth(30);
        progressPaint.setColor(Color.BLUE);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size part of both specs and ignores the measure mode.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec
                .getSize(heightMeasureSpec));
    }

    /**
     * Square of side 2 * radius centred in the view, built only once. With width 600 and radius
     * 240, the left edge is (600 - 480) / 2 = 60 and the right edge is 540. Later size changes
     * keep these first bounds.
     */
    private void initBounds() {
        if (bounds == null) {
            bounds = new RectF();
            int w = (width - radius * 2) / 2;
            int h = (height - radius * 2) / 2;
            bounds.set(w, h, w + radius * 2, h + radius * 2);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Size is read at draw time, after layout, so initBounds receives real dimensions.
        width = getWidth();
        height = getHeight();
        initBounds();

        // colors needs at least five entries, one per arc slot; the base circle shares colors[0]
        // with the first arc.
        basePaint.setColor(colors[0]);
        canvas.drawCircle(width / 2, height / 2, radius, basePaint);

        /**画进度***/
        progressPaint.setColor(colors[0]);
        // getArc returns sweep 0 for a missing segment, so fewer than five percentages leave the
        // remaining slots empty.
        canvas.drawArc(bounds, getArc(0).startAngle,
                getArc(0).sweepAngle, false, progressPaint);

        progressPaint.setColor(colors[1]);
        canvas.drawArc(bounds, getArc(1).startAngle,
                getArc(1).sweepAngle, false, progressPaint);

        progressPaint.setColor(colors[2]);
        canvas.drawArc(bounds, getArc(2).startAngle,
                getArc(2).sweepAngle, false, progressPaint);

        progressPaint.setColor(colors[3]);
        canvas.drawArc(bounds, getArc(3).startAngle,
                getArc(3).sweepAngle, false, progressPaint);

        progressPaint.setColor(colors[4]);
        canvas.drawArc(bounds, getArc(4).startAngle,
                getArc(4).sweepAngle, false, progressPaint);
    }

}
