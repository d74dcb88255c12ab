/*
 * Calendar arithmetic for a month counted from 1. Each method clears a Calendar and sets it to the
 * first day of that month before reading it.
 */
package com.jalsaza.universitystrategy.utils;

import java.util.Calendar;

/**
 * 月历计算，month从1开始
 */
public class CalendarUtils {

    public static int getDaysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time fields, so only the year, month and day set next count.
        calendar.clear();
        // month - 1 because Calendar counts months from 0; month 2 in a leap year gives 29 days.
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 当月1号是星期几：1为星期日，7为星期六
     */
    public static int getFirstDayOfWeek(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }
}
