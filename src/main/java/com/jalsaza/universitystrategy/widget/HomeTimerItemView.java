/*
 * Shows a daily-question countdown built from start/end time pairs in HH:mm:ss form.
 * getNextSchedule compares the pairs with the current time, and the first pair in list order that
 * is running or still ahead wins. A running session counts down to its end, and the row becomes
 * clickable, opening MustQuestionActivity. An upcoming session counts down to its start, and the
 * row is not clickable. TickHandler takes one second off leftTime each tick and updates the
 * TimerClockView; when leftTime drops below zero, getNextSchedule runs again.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.MustQuestionActivity;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class HomeTimerItemView extends RelativeLayout implements View.OnClickListener{
    NetImageView iconImage;
    TimerClockView clockView;
    TextView endDescText;
    TextView descText;
    TextView tagText;

    /**
     * Start/end pairs in the order given by setSchedules.
     */
    private ArrayList<Pair<String,String>> schedules;
    /**
     * Seconds remaining in the current countdown, shared between getNextSchedule and TickHandler.
     */
    private long leftTime;

    /**
     * The handler holds the view only through a WeakReference, so a pending tick does not keep a
     * discarded view reachable.
     */
    private TickHandler tickHandler = new TickHandler(HomeTimerItemView.this);
    /**
     * 1px grey stroke, white fill and 2dp corners; applied to the tag only while a session is
     * running.
     */
    private GradientDrawable tagBackground;

    public HomeTimerItemView(Context context) {
        this(context, null);
    }

    @Deprecated
    public HomeTimerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.item_home_timer, this);
        setBackgroundColor(CommonUtils.getAppColor(R.color.white));
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        schedules = new ArrayList<Pair<String, String>>();
        iconImage = (NetImageView) findViewById(R.id.niv_timer_icon);
        clockView = (TimerClockView) findViewById(R.id.tcv_clock);
        endDescText = (TextView) findViewById(R.id.tv_question_time_desc_end);
        descText = (TextView) findViewById(R.id.tv_question_time_desc);
        tagText = (TextView) findViewById(R.id.tv_timer_tag);
        tagBackground = new GradientDrawable();
        tagBackground.setStroke(1,CommonUtils.getAppColor(R.color.color_dcdcdc));
        tagBackground.setColor(CommonUtils.getAppColor(R.color.white));
        tagBackground.setCornerRadius(AppUtils.dpToPx(2));
    }

    @Override
    public void onClick(View v) {
        getContext().startActivity(new Intent(getContext(),MustQuestionActivity.class));
    }

    /**
     * endTimes must have at least as many items as startTimes, and extra end times are ignored. An
     * empty list clears the schedules without calling getNextSchedule.
     */
    public void setSchedules(ArrayList<String> startTimes,ArrayList<String> endTimes){
        schedules.clear();
        int schedulecount = startTimes.size();
        for(int i = 0;i<schedulecount;i++){
            schedules.add(new Pair<String, String>(startTimes.get(i),endTimes.get(i)));
        }
        if(!AppUtils.isCollectionEmpty(schedules)){
            getNextSchedule();
        }
    }


    private void getNextSchedule(){
        requestFocus();
        // Formats the current time the same way as the schedule strings, so both parse with
        // parseTimeToSeconds.
        SimpleDateFormat schedulefomat = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
        String now = schedulefomat.format(new Date());
        try {
            long startSeconds, endSeconds;
            long nowSeconds = parseTimeToSeconds(now);
            for (Pair<String,String> schedule:schedules) {
                startSeconds = parseTimeToSeconds(schedule.first);
                endSeconds = parseTimeToSeconds(schedule.second);
                // 正在进行中
                if (nowSeconds >= startSeconds && nowSeconds <= endSeconds) {
                    descText.setText("每日精选题");
                    endDescText.setText("后结束");
                    tagText.setVisibility(VISIBLE);
                    setOnClickListener(this);
                    // For example, now 10:15:00 and a session from 10:00:00 to 10:30:00 give 37800
                    // - 36900 = 900 seconds.
                    leftTime = endSeconds -nowSeconds;
                    tagText.setBackgroundDrawable(tagBackground);
                    scheduleTick();
                    clockView.setLeftTime(leftTime);
                    return;
                }else if(startSeconds>nowSeconds){
                    setOnClickListener(null);
                    tagText.setVisibility(GONE);
                    descText.setText("每日精选题倒计时中");
                    endDescText.setText("后出现");
                    leftTime = startSeconds -nowSeconds;
                    clockView.setLeftTime(leftTime);
                    scheduleTick();
                    return;
                }
            }
            // Reached when no pair is running or ahead; if now is past the last end time, count
            // down to tomorrow's first start.
            if(nowSeconds>parseTimeToSeconds(schedules.get(schedules.size()-1).second)){
                //等第二日第一个出现
                leftTime = parseTimeToSeconds(schedules.get(0).first) + (parseTimeToSeconds("24:00:00")-nowSeconds);
                clockView.setLeftTime(leftTime);
                scheduleTick();

                setOnClickListener(null);
                tagText.setVisibility(GONE);
                descText.setText("每日精选题倒计时中");
                endDescText.setText("后出现");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private static class TickHandler extends Handler {
        private final WeakReference<HomeTimerItemView> viewRef;
        private TickHandler(HomeTimerItemView view) {
            viewRef = new WeakReference<HomeTimerItemView>(view);
        }
        @Override
        public void handleMessage(Message msg) {
            HomeTimerItemView view = viewRef.get();
            // Only what == 1 is a tick; other messages are ignored.
            if (view != null&&msg.what==1) {
                view.leftTime = view.leftTime - 1;
                // Past zero, the schedule is re-evaluated, which picks the next state and starts a
                // new tick chain if one is found.
                if (view.leftTime < 0){
                    view.getNextSchedule();
                }else{
                    view.clockView.setLeftTime(view.leftTime);
                    view.scheduleTick();
                }
            }
        }
    }

    private void scheduleTick(){
        // Clearing any pending tick first keeps a single one-second chain, even when
        // getNextSchedule and the handler both schedule.
        if(tickHandler.hasMessages(1)){
            tickHandler.removeMessages(1);
        }
        tickHandler.sendEmptyMessageDelayed(1,1000);
    }

    /**
     * 将时分秒的字符串转化为总秒数
     */
    private long parseTimeToSeconds(String time){
        // Needs three colon-separated numeric fields, or it throws, which getNextSchedule catches
        // and logs. For example, 01:02:03 gives 3600 + 120 + 3 = 3723.
        String[] elements = time.split(":");
        int hours = Integer.parseInt(elements[0]);
        int minutes = Integer.parseInt(elements[1]);
        int seconds = Integer.parseInt(elements[2]);
        return hours*3600+minutes*60+seconds;

    }
}
