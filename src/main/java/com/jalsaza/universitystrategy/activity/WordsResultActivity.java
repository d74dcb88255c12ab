/*
 * Shows one date of a word-recitation plan. initView reads the title, plan id, word count and date
 * from the launching intent, then loadCalendar posts the user id and its token, and renderCalendar
 * fills the challenge-day label, a colored summary and the month calendar with the plan range and
 * completed dates. selectedDate is parsed once in initView and drives every date computation and
 * the share link. The share rows open a ShareDialog whose text uses challengeDay, sumDay and
 * wordCount, so they carry real values only after the calendar response has been rendered.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.WordCalenderModel;
import com.jalsaza.universitystrategy.model.interfaceModel.WordsResponseModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.ShareDialog;
import com.jalsaza.universitystrategy.widget.calender.CircleMonthView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import de.greenrobot.event.EventBus;

import cz.msebera.android.httpclient.util.TextUtils;

public class WordsResultActivity extends BaseLoadActivity implements View.OnClickListener{
    private TextView completeDayText;
    private TextView monthText;
    private TextView infoText;
    private CircleMonthView calendarView;
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat dateTimeFormat;
    private Date selectedDate;
    /**
     * Plan id from the launching intent; it is used only as the planid parameter of the share
     * link.
     */
    private String planId;
    /**
     * Day number within the plan for selectedDate, set by renderCalendar and read by the share
     * texts; it stays 0 until the response arrives or when it cannot be computed.
     */
    private int challengeDay;
    /**
     * Total completed days reported by the server for the plan; it is null until renderCalendar
     * runs.
     */
    private String sumDay;
    /**
     * Text after the first slash of the nums extra, e.g. "120/3500" gives "3500"; it stays null
     * when the extra is empty or has no slash.
     */
    private String wordCount;


    @Override
    protected void initData() {
        setActionBarEnabled(true);
        // The date-only pattern parses the date extra and the date part of the plan start time;
        // the full pattern below parses the plan's start and end timestamps.
        dateFormat=new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        dateTimeFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_wordsresult;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        Intent intent=getIntent();
        completeDayText=(TextView) findViewById(R.id.tv_calendar_nowday);
        infoText=(TextView)findViewById(R.id.tv_calendar_info);
        monthText=(TextView)findViewById(R.id.tv_canlender_month);
        actionBars.setTitle(intent.getStringExtra("type"));
        planId=intent.getStringExtra("planid");
        actionBars.setLeftImgBack(this);

        String wordsNum= intent.getStringExtra("nums");
        if(!TextUtils.isEmpty(wordsNum)&&wordsNum.contains("/")){
            wordCount=wordsNum.substring(wordsNum.indexOf("/")+1);
        }

        calendarView=(CircleMonthView)findViewById(R.id.cmv_calender);
        findViewById(R.id.ll_share_wechat).setOnClickListener(this);
        findViewById(R.id.ll_share_wechatM).setOnClickListener(this);
        findViewById(R.id.ll_share_qq).setOnClickListener(this);
        findViewById(R.id.ll_share_qqzone).setOnClickListener(this);
        findViewById(R.id.ll_share_weibo).setOnClickListener(this);

        // The date extra must be in yyyy-MM-dd form; it becomes selectedDate, which sets the shown
        // month, the challenge day, the per-month count and the share timestamp.
        String dateString=intent.getStringExtra("date");
        try {
            selectedDate= dateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Started last so that the views and selectedDate are in place when the response handler
        // uses them.
        loadCalendar();
    }

    private void loadCalendar() {
        final String url = AppConstants.WORDS_CALENDAR_URL;
        String uid= SpUtils.getUserInfo().user_id;
        Map<String, String> params = new HashMap<>();
        params.put("uid",uid);
        params.put("gkptoken", AppUtils.computeUserToken(uid));
        // Both callbacks turn the loading state off; only a successful response reaches
        // renderCalendar.
        HttpUtils.getInstance().post(url, params, new ResponseListener(){
            @Override
            public void onResponse(String response) {
                setLoading(false);
                renderCalendar(response);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                setLoading(false);
                CommonUtils.showErrorTip(WordsResultActivity.this,R.string.has_no_network);
            }
        }).setTag(toString());
    }

    private void renderCalendar(String response) {
        // A null model means the body could not be parsed; a state other than "1" shows the
        // server's errmsg, and a missing res or empty user_plan leaves the screen unchanged.
        WordCalenderModel calenderModel=HttpUtils.parseJson(response,WordCalenderModel.class);
        if(calenderModel==null){
            CommonUtils.showErrorTip(this, R.string.info_json_error);
            return;
        }else if(!"1".equals(calenderModel.state)){
            CommonUtils.showErrorTip(this, calenderModel.errmsg);
            return;
        }
        if(calenderModel.res==null||AppUtils.isCollectionEmpty(calenderModel.res.user_plan)){
            return;
        }else{
            // Only the first plan in user_plan is shown.
            WordsResponseModel.ResBean.UserPlanBean planBean=calenderModel.res.user_plan.get(0);

            challengeDay=computeChallengeDay(planBean);
            completeDayText.setText("第"+ challengeDay+"天挑战完成");

            sumDay=planBean.sum_day;
            // The total comes from the server's sum_day; the month figure is counted locally from
            // the completed dates that fall in selectedDate's month.
            showCompletedStats(planBean.sum_day,calenderModel.res.complete_date);
            try {
                // Date.getYear counts from 1900 and getMonth from 0, hence the offsets; the
                // calendar shows selectedDate's month, not the current one.
                int year=selectedDate.getYear()+1900;
                int month=selectedDate.getMonth()+1;
                monthText.setText(year+"年"+month+"月");
                calendarView.setYearMonth(year,month);
                // Start and end must parse with the full date-time pattern; on failure the
                // exception is only logged, after the month label and year-month have already been
                // set, and the range and completed days are not applied.
                calendarView.setRange(dateTimeFormat.parse(planBean.start_time),dateTimeFormat.parse(planBean.end_time));
                calendarView.setDaysComplete(calenderModel.res.complete_date);
                calendarView.requestLayout();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the sentence with the total and the month count and colors each number green. The
     * first span starts at index 5 because the fixed prefix before the total is five characters
     * long; the second starts just after the four-character phrase before the month count, found
     * with lastIndexOf. Each span ends after the length of the inserted string, which is why both
     * counts arrive as strings.
     */
    private void showCompletedStats(String completeDays, List<String> completedDates) {
        int month = selectedDate.getMonth() + 1;
        String completedInMonth =countDaysInMonth(month, completedDates);

        String dynamicText="目前共完成"+completeDays+"天挑战,"+month+"月份累计完成"+completedInMonth+"天";
        SpannableString spannableString=new SpannableString(dynamicText);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.rgb(123,214, 32));
        int start=5;
        spannableString.setSpan(foregroundColorSpan,start,start+ completeDays.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        start=dynamicText.lastIndexOf("累计完成")+4;
        spannableString.setSpan(new ForegroundColorSpan(Color.rgb(123, 214, 32)),start,start+completedInMonth.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        infoText.setText(spannableString);
    }

    /**
     * Counts entries that start with the selected year and zero-padded month; e.g. month 3 builds
     * the prefix year-03, so only dates written that way in that month match. Null entries are
     * skipped, and a null or empty list gives "0".
     */
    private String countDaysInMonth(int month, List<String> completedDates) {
        int completedCount=0;
        if(AppUtils.isCollectionEmpty(completedDates)){
            return "0";
        }
        StringBuilder builder=new StringBuilder();
        builder.append(selectedDate.getYear()+1900).append("-");
        if(month<10){
            builder.append(0);
        }
        builder.append(month);
        String monthPrefix=builder.toString();
        for(String date:completedDates){
            if(date!=null&&date.startsWith(monthPrefix)){
                completedCount++;
            }
        }
        return String.valueOf(completedCount);
    }

    /**
     * Takes the text of start_time before its first space, parses it as a day at midnight, divides
     * the gap to selectedDate by 86,400,000 ms with integer division, and adds 1 so the start day
     * counts as day 1. E.g. a selectedDate five days after the start gives 5 + 1 = 6. Returns 0
     * when start_time is null or its date part fails to parse.
     */
    private int computeChallengeDay(WordsResponseModel.ResBean.UserPlanBean bean) {
        int challengeDay=0;
        if(bean.start_time!=null){
            String startDateString = bean.start_time.substring(0,bean.start_time.indexOf(" "));
            try {
                Date startDate=dateFormat.parse(startDateString);
                long millisDelta=selectedDate.getTime()-startDate.getTime();
                long daySpan=86400000L;
                challengeDay=Integer.parseInt(String.valueOf(millisDelta/daySpan))+1;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return challengeDay;
    }

    @Override
    public void onClick(View v) {
        String uid = SpUtils.getUserInfo().user_id;
        String imgUrl=null;
        String url=null;
        // Seconds since the epoch for selectedDate, sent as the t parameter of the share link
        // along with uid, its token and planId.
        long selectedSecondsRemoveMillis = selectedDate.getTime() / 1000L;
        url = HttpUtils.formatUrl("http://api.example/tiku-reciteword-dateshare?uid=%1$s&gkptoken=%2$s&planid=%3$s&t=%4$s",
                uid, AppUtils.computeUserToken(uid),planId,selectedSecondsRemoveMillis);

        // Every share row builds the same title and text from wordCount, challengeDay and sumDay;
        // the rows differ only in the share method called.
        ShareDialog dialog = null;
        switch (v.getId()) {
            case R.id.ll_share_wechat:
                dialog = new ShareDialog(this);
                dialog.setImageUrl(imgUrl).setText("第"+challengeDay+"天挑战完成,我已在备考星上坚持"+sumDay+"天").setTitle("我在备考星背了" + wordCount + "个高考单词").setShareUrl(
                        url).shareToWechat();
                break;
            case R.id.ll_share_wechatM:
                dialog = new ShareDialog(this);
                dialog.setImageUrl(imgUrl).setText("第"+challengeDay+"天挑战完成,我已在备考星上坚持"+sumDay+"天").setTitle("我在备考星背了" + wordCount + "个高考单词").setShareUrl(
                        url).shareToWechatMoments();
                break;
            case R.id.ll_share_weibo:
                dialog = new ShareDialog(this);
                dialog.setImageUrl(imgUrl).setText("第"+challengeDay+"天挑战完成,我已在备考星上坚持"+sumDay+"天").setTitle("我在备考星背了" + wordCount + "个高考单词").setShareUrl(
                        url).shareToWeibo();
                break;
            case R.id.ll_share_qq:
                dialog = new ShareDialog(this);
                dialog.setImageUrl(imgUrl).setText("第"+challengeDay+"天挑战完成,我已在备考星上坚持"+sumDay+"天").setTitle("我在备考星背了" + wordCount + "个高考单词").setShareUrl(
                        url).shareToQQ();
                break;
            case R.id.ll_share_qqzone:
                dialog = new ShareDialog(this);
                dialog.setImageUrl(imgUrl).setText("第"+challengeDay+"天挑战完成,我已在备考星上坚持"+sumDay+"天").setTitle("我在备考星背了" + wordCount + "个高考单词").setShareUrl(
                        url).shareToQZone();
                break;
            // Any other view routed to this listener posts the refreshCalender event before going
            // back.
            default:
                EventBus.getDefault().post("refreshCalender");
                onBackPressed();
                break;
        }
    }
}
