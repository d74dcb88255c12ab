/*
 * Shows a countdown banner for a time-limited Q&A window whose start and end come as yyyy-MM-dd
 * HH:mm:ss strings. setTimeRange compares the window with the current time and chooses the ended,
 * not-started or running state; when running, it starts a TopTimeCountDown for the time left. The
 * timer reports its start, ticks and finish both to TopTimeHandler, which updates the views, and
 * to an optional OnTopTimeChangeListener. cancelCountDown stops the active timer.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ViewQuestionTopTime extends LinearLayout {
    private TextView askText;
    private TextView timeText;
    private TextView limitText;
    private LinearLayout timeContent;

    private OnTopTimeChangeListener timeChangeListener;
    /**
     * state is 1 when a countdown is created, 2 on each tick with remain in milliseconds, and 3 at
     * finish; remain is -1 for states 1 and 3.
     */
    public interface OnTopTimeChangeListener
    {
        public void onTimeChanged(int state,long remain);
    }

    private TopTimeCountDown countDownTimer;
    /**
     * Holds the view through a WeakReference so queued messages do not keep it reachable; a
     * message that arrives after the view is collected is dropped.
     */
    static class TopTimeHandler extends Handler {
        private WeakReference<ViewQuestionTopTime> viewRef;
        private TopTimeHandler(ViewQuestionTopTime timeView) {
            viewRef = new WeakReference<>(timeView);



        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ViewQuestionTopTime view = viewRef.get();
            if(view == null)
                return;
            switch (msg.what) {
                case 1: // start
                    view.setRunningState(true);
                    break;
                // A tick re-applies the running look and shows the time left; obj carries the
                // boxed milliseconds from onTick.
                case 2:

                    view.setRunningState(true);
                    long millisUntilFinished=(long)msg.obj;
                    view.timeText.setText(view.formatTime(millisUntilFinished));
                    break;
                case 3: // finish
                    view.setRunningState(false);
                    break;
            }
        }
    }

    private TopTimeHandler timeHandler;

    /**
     * Running shows the limit label, time and ask text on the yellow background. Stopped hides the
     * time and ask text and shows the ended label in white on red.
     */
    private void setRunningState(boolean isRunning) {
        if(isRunning) {
            limitText.setVisibility(VISIBLE);
            timeText.setVisibility(VISIBLE);
            askText.setVisibility(VISIBLE);

            timeContent.setBackgroundResource(R.drawable.rounded_rectangle_yellow_questiontitle);
            limitText.setText("限时 ");
            limitText.setTextColor(Color.BLACK);

        } else {
            limitText.setVisibility(VISIBLE);
            timeText.setVisibility(GONE);
            askText.setVisibility(GONE);


            timeContent.setBackgroundResource(R.drawable.rounded_rectangle_red_questiontitle);
            limitText.setText("限时答疑已结束");
            limitText.setTextColor(Color.WHITE);

        }
    }

    public ViewQuestionTopTime(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ViewQuestionTopTime(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // The handler is created before anything else because setTimeRange and every timer
        // callback send messages through it.
        timeHandler = new TopTimeHandler(this);
        LayoutInflater.from(context).inflate(R.layout.view_question_toptime, this);

        askText = (TextView)findViewById(R.id.tvAskText);
        timeText = (TextView)findViewById(R.id.tvquestionTime);
        limitText = (TextView)findViewById(R.id.tvLimitText);
        timeContent=(LinearLayout)findViewById(R.id.llTopTimeContent);


    }

    /**
     *
     * @param startTimeStr    2016-08-05 00:11:00
     * @param endTimeStr      same format as startTimeStr
     */
    public void setTimeRange(String startTimeStr, String endTimeStr) {
        // A missing start or end shows the ended state. That state is sent as a message, so it
        // applies when the handler processes it rather than at once.
        if (TextUtils.isEmpty(startTimeStr) || TextUtils.isEmpty(endTimeStr)) {
            timeContent.setVisibility(VISIBLE);
            timeHandler.sendEmptyMessage(3);
            return;
        } else {
            if (timeContent != null) {
                timeContent.setVisibility(VISIBLE);
            }
        }

        // The parser uses the device's default time zone, the same one getCurrentTimeStr reads the
        // clock in.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
         try {
            long timeStart = sdf.parse(startTimeStr).getTime();
            long timeEnd = sdf.parse(endTimeStr).getTime();
            // The current time is formatted and parsed with the same pattern, so all three values
            // are whole seconds in one time zone.
            long timeCurrent = sdf.parse(getCurrentTimeStr()).getTime();

            // A window of one second or less is treated as already ended.
            if(timeEnd - timeStart <= 1000) {
                timeContent.setVisibility(VISIBLE);
                setRunningState(false);
            } else {
                if(timeCurrent >= timeEnd) {
                    timeContent.setVisibility(VISIBLE);

                    setRunningState(false);
                } else if(timeCurrent < timeStart) {  // 未开始
                    timeContent.setVisibility(VISIBLE);

                    setUnstartState(startTimeStr);
                } else if(timeCurrent >= timeStart && timeCurrent < timeEnd) {
                    timeContent.setVisibility(VISIBLE);
                    setRunningState(true);

                    // Counts down the milliseconds left with a tick every second. With 90 seconds
                    // left, ticks arrive near 90000, 89000 and so on, and onFinish follows.
                    this.countDownTimer = new TopTimeCountDown(timeEnd - timeCurrent, 1000);
                    countDownTimer.start();
                }
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the start time in white on red. A start today keeps the text between the first space
     * and the last colon (HH:mm). Any other start keeps the text between the first hyphen and the
     * last colon (MM-dd HH:mm). An exception, such as a string without those separators, falls
     * back to the fixed not-started label.
     */
    private void setUnstartState(String timeStr) {
        try {
            limitText.setVisibility(VISIBLE);
            timeText.setVisibility(GONE);
            askText.setVisibility(GONE);


            timeContent.setBackgroundResource(R.drawable.rounded_rectangle_red_questiontitle);
            limitText.setTextColor(Color.WHITE);
             //2016-08-05 00:11:00
            if(isToday(timeStr)) {
                limitText.setText("今天" + timeStr.substring(timeStr.indexOf(" ") + 1, timeStr.lastIndexOf(":")) + "开始"); // 00:11
            } else {
                limitText.setText(timeStr.substring(timeStr.indexOf("-") + 1, timeStr.lastIndexOf(":"))  + "开始"); // 08-05 00:11
            }
        } catch (Exception e) {
            limitText.setText("限时答疑未开始");
            e.printStackTrace();
        }
    }

    /**
     * Compares only the date part before the first space with the device calendar. The date must
     * split on hyphens into exactly three parts; otherwise year stays empty, parseInt throws and
     * the result is false. Leading zeros are fine because parseInt reads "08" as 8, and
     * Calendar.MONTH counts from zero, hence the +1.
     */
    private boolean isToday(String time) {
        boolean today = false;
         try {
              if(TextUtils.isEmpty(time.trim()))
                   return  false;
              String timeTemp=time;
              if(timeTemp.trim().contains(" "))
              {
                  timeTemp=timeTemp.split(" ")[0];
               }

            String year="";
            String month="";
            String day="";
              if(!TextUtils.isEmpty(timeTemp.trim()) && timeTemp.contains("-"))
             {
                 String[] arrays=timeTemp.split("-");
                 if(arrays.length==3)
                 {
                     year=arrays[0];
                     month=arrays[1];
                     day=arrays[2];
                 }
              }

             Calendar calendar = Calendar.getInstance();

            int curYear = calendar.get(Calendar.YEAR);
            int curMonth = calendar.get(Calendar.MONTH) + 1;
            int curDay = calendar.get(Calendar.DATE);

            int year1 =  Integer.parseInt(year);
            int month1 = Integer.parseInt(month);
            int day1 = Integer.parseInt(day);

            if(curYear == year1 && curMonth == month1 &&
                    curDay == day1) {
                today = true;
            }

        } catch (Exception e) {
            today = false;
             e.printStackTrace();
        }

        return today;
    }

    /**
     * Formats as minutes:seconds, with minutes not wrapped into hours and leftover milliseconds
     * dropped: 754000 ms gives "12:34", 9000 ms takes the zero-minute branch and gives "00:09",
     * and 7200000 ms gives "120:00".
     */
    private String formatTime(long millisUntilFinished) {
        StringBuilder builder = new StringBuilder();
        long minute = millisUntilFinished / (60 * 1000);
        long second = (millisUntilFinished - (minute * 60 * 1000)) / 1000;
        if(minute > 0) {
            if(minute < 10) {
                builder.append(0);
            }
            builder.append(minute);
            builder.append(":");
            if(second < 10) {
                builder.append(0);
            }
            builder.append(second);
        } else {
            builder.append("00:");
            if(second < 10) {
                builder.append(0);
            }
            builder.append(second);
        }

        return builder.toString();
    }

    /**
     * Fields are not zero-padded, so a one-digit month, hour or minute appears as a single digit;
     * the yyyy-MM-dd HH:mm:ss parser in setTimeRange still reads these numbers.
     */
    private String getCurrentTimeStr() {
        Calendar now = Calendar.getInstance();
        int year =  now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH) + 1;
        int day = now.get(Calendar.DAY_OF_MONTH);
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int min = now.get(Calendar.MINUTE);
        int sec = now.get(Calendar.SECOND);

        StringBuilder builder = new StringBuilder();
        builder.append(year);
        builder.append("-");
        builder.append(month);
        builder.append("-");
        builder.append(day);
        builder.append(" ");
        builder.append(hour);
        builder.append(":");
        builder.append(min);
        builder.append(":");
        builder.append(sec);
        return builder.toString();
    }

    /**
     * The constructor already reports the start, as message 1 and state 1, before start() is
     * called. Tick and finish callbacks then go through the handler, which was created on the
     * thread that built the view.
     */
    class TopTimeCountDown extends CountDownTimer {

        public TopTimeCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            timeHandler.sendEmptyMessage(1);

            if(timeChangeListener != null) {
                timeChangeListener.onTimeChanged(1, -1);
            }
        }

        @Override
        public void onFinish() {
            timeHandler.sendEmptyMessage(3);

            if(timeChangeListener != null) {
                timeChangeListener.onTimeChanged(3, -1);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            Message msg = Message.obtain();
            msg.what = 2;
            msg.obj = millisUntilFinished;
            timeHandler.sendMessage(msg);

            if(timeChangeListener != null) {
                timeChangeListener.onTimeChanged(2, millisUntilFinished);
            }
        }
    }

    /**
     * Stops the timer without sending the finish message, so the banner keeps the last time it
     * showed.
     */
    public void cancelCountDown() {
        if(countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    public void setOnTopTimeChangeListener(OnTopTimeChangeListener listener) {
        this.timeChangeListener = listener;
    }
}
