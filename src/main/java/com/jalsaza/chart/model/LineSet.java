package com.jalsaza.chart.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 一条折线: its points and how it is drawn (line thickness and colour, dot colours, the fill
 * below the line, straight or smooth).
 */
public class LineSet {
    public final List<ChartPoint> points = new ArrayList<>();
    public float thickness = 4f;
    public int lineColor = 0xff000000;
    public int dotsColor = 0xff000000;
    public int dotsStrokeColor = 0xff000000;
    public int fillColor = 0;
    public boolean smooth;

    public void addPoint(ChartPoint point) {
        points.add(point);
    }

    public void setThickness(float thickness) {
        this.thickness = thickness;
    }

    public void setLineColor(int color) {
        this.lineColor = color;
    }

    public void setDotsColor(int color) {
        this.dotsColor = color;
    }

    public void setDotsStrokeColor(int color) {
        this.dotsStrokeColor = color;
    }

    public void setFillColor(int color) {
        this.fillColor = color;
    }

    public void setSmooth(boolean smooth) {
        this.smooth = smooth;
    }
}
