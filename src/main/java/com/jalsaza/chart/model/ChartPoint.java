package com.jalsaza.chart.model;

/**
 * 折线上的一个点: its x-axis label (empty for a point that only shapes the curve) and value.
 */
public class ChartPoint {
    public final String label;
    public final float value;

    public ChartPoint(String label, float value) {
        this.label = label;
        this.value = value;
    }
}
