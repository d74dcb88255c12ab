/*
 * Stand-in for the Hyphenate chat SDK's TimeInfo (com.hyphenate.util), which can't be had here: a
 * span of time in milliseconds.
 */
package com.hyphenate.util;

public class TimeInfo {
    private long startTime;
    private long endTime;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
