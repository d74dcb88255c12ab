/*
 * Supplies fixed colors, the text size, the cell height and the style mode for the month views.
 * Every getter returns a constant, with sizes converted from dp through AppUtils.dpToPx on each
 * call.
 */
package com.jalsaza.universitystrategy.widget.calender;

import android.graphics.Color;

import com.jalsaza.universitystrategy.utils.AppUtils;

/**
 * Calendar theme configuration
 */
public class CalendarTheme {

    public int getCellColor() {
        return Color.rgb(246, 246, 246);
    }

    public int getTodayColor() {
        return Color.parseColor("#2397FF");
    }

    public int getCanvasColor() {
        return Color.WHITE;
    }

    public int getCompleteColor() {
        return Color.rgb(123, 214, 32);
    }

    public int getTextColor() {
        return Color.rgb(51, 51, 51);
    }

    public int getOtherTextColor() {
        return Color.rgb(153, 153, 153);
    }

    public int getDayTextSize() {
        return AppUtils.dpToPx(14);
    }

    /**
     * BaseMonthView reads this once in its constructor as the measured row height.
     */
    public int getCellHeight() {
        return AppUtils.dpToPx(45);
    }

    public int getStyleMode() {
        return 0;
    }
}
