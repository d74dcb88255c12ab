/*
 * Shows a duration as HH:MM:SS across six single-digit text views from the view_timer_clock
 * layout. setLeftTime splits a count of seconds into hours, minutes and seconds and writes each
 * field as two digits, padding values below 10 with a leading zero.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;

/**
 * 计时器View
 */
public class TimerClockView extends LinearLayout {
    /**
     * Each time field is split into a tens digit view and a ones digit view.
     */
    private TextView hourTens, hourOnes;
    private TextView minuteTens, minuteOnes;
    private TextView secondTens, secondOnes;

    public TimerClockView(Context context) {
        this(context, null);
    }

    public TimerClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER);
        inflate(context, R.layout.view_timer_clock, this);
        hourTens = (TextView) findViewById(R.id.tv_hour01);
        hourOnes = (TextView) findViewById(R.id.tv_hour02);
        minuteTens = (TextView) findViewById(R.id.tv_minute01);
        minuteOnes = (TextView) findViewById(R.id.tv_minute02);
        secondTens = (TextView) findViewById(R.id.tv_second01);
        secondOnes = (TextView) findViewById(R.id.tv_second02);
    }

    /**
     * leftTime is a number of seconds. Example: 3725 gives 3725 % 60 = 5 seconds, 3725 / 60 % 60 =
     * 2 minutes and 3725 / 3600 = 1 hour, shown as 01:02:05. Hours are not wrapped at 24, so 30
     * hours shows as 30.
     */
    public void setLeftTime(long leftTime) {
        int leftSecond = (int) (leftTime % 60);
        int leftMinute = (int) (leftTime / 60 % 60);
        int leftHour = (int) (leftTime / 3600);

        // Values above 9 are split into two digits; single digits get an explicit "0" in the tens
        // view.
        if (leftHour > 9) {
            hourTens.setText(String.valueOf(leftHour / 10));
            hourOnes.setText(String.valueOf(leftHour % 10));
        } else {
            hourTens.setText("0");
            hourOnes.setText(String.valueOf(leftHour));
        }

        if (leftMinute > 9) {
            minuteTens.setText(String.valueOf(leftMinute / 10));
            minuteOnes.setText(String.valueOf(leftMinute % 10));
        } else {
            minuteTens.setText("0");
            minuteOnes.setText(String.valueOf(leftMinute));
        }

        if (leftSecond > 9) {
            secondTens.setText(String.valueOf(leftSecond / 10));
            secondOnes.setText(String.valueOf(leftSecond % 10));
        } else {
            secondTens.setText("0");
            secondOnes.setText(String.valueOf(leftSecond));
        }

    }

}
