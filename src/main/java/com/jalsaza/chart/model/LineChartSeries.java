package com.jalsaza.chart.model;

/**
 * Older version's line series: a {@link LineSet} under the older setter names. Its fill below the
 * line shows only once enabled.
 */
public class LineChartSeries extends LineSet {
    private int areaColor;
    private boolean fillEnabled;

    public void setLineWidth(float width) {
        setThickness(width);
    }

    /** Colour of the dots' ring. */
    public void setPointColor(int color) {
        setDotsStrokeColor(color);
    }

    /** Colour inside the dots. */
    public void setPointInnerColor(int color) {
        setDotsColor(color);
    }

    @Override
    public void setFillColor(int color) {
        areaColor = color;
        super.setFillColor(fillEnabled ? color : 0);
    }

    public void setFillEnabled(boolean enabled) {
        fillEnabled = enabled;
        super.setFillColor(enabled ? areaColor : 0);
    }
}
