/*
 * Plain value for one calendar day with two flags; @Keep stops code shrinking from removing or
 * renaming it.
 */
package com.jalsaza.universitystrategy.widget.calender;

import android.support.annotation.Keep;

@Keep
public class CalendarInfo {
    public int year;

    public int month;

    public int day;

    public boolean inTimeZone;

    public boolean isComplete;

    /**
     * This form always starts with isComplete false; use the five-argument form to set it.
     */
    public CalendarInfo(int year ,int month ,int day ,boolean inTimeZone){
        this.year = year;
        this.month = month;
        this.day = day;
        this.inTimeZone = inTimeZone;
        this.isComplete = false;
    }

    public CalendarInfo(int year ,int month ,int day ,boolean inTimeZone ,boolean isComplete){
        this.year = year;
        this.month = month;
        this.day = day;
        this.inTimeZone = inTimeZone;
        this.isComplete = isComplete;
    }
}
