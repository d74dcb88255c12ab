/*
 * Home screen for word memorization. It loads the user's daily phrase, plan progress and challenge
 * count from the words home URL and caches each non-empty reply under that URL. With no plan, it
 * shows a "not set up" panel and how many users have finished the challenge. With a plan, it shows
 * today's word count and day progress. It reloads when an EventBus "refreshCalender" string
 * arrives, or when the settings screen (request 303) returns "needUpdate" true.
 */
package com.jalsaza.universitystrategy.activity;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.interfaceModel.WordsResponseModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 背单词
 */
public class WordsActivity extends BaseLoadActivity implements View.OnClickListener {

    private TextView englishView;
    private TextView chineseView;
    private ImageView settingView;
    private ImageView calendarView;
    private TextView dayWordsView;
    private TextView nowDayView;
    private TextView totalDayView;
    private TextView challengeNumView;
    private View notSettingView;
    private View hasSettingView;
    /**
     * Last parsed reply, read again by the begin-challenge click; stays null until the first reply
     * parses.
     */
    private WordsResponseModel responseModel;

    @Override
    protected void initData() {

    }

    @Override
    protected int setContentView() {
        return R.layout.activity_words;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Registers this activity so string events posted on the default bus reach onEvent.
        EventBus.getDefault().register(this);
        actionBars.setLeftImgBack(this);
        actionBars.setTitle("背单词");
        calendarView = (ImageView) findViewById(R.id.mCalendar);
        calendarView.setOnClickListener(this);
        settingView = (ImageView) findViewById(R.id.mSetting);
        settingView.setOnClickListener(this);
        englishView = (TextView) findViewById(R.id.tvEnglish);
        chineseView = (TextView) findViewById(R.id.tvChinese);
        dayWordsView = (TextView) findViewById(R.id.mDayWords);
        totalDayView = (TextView) findViewById(R.id.mTotalDay);
        nowDayView = (TextView) findViewById(R.id.mNowDay);
        challengeNumView = (TextView) findViewById(R.id.mChallengeNum);
        notSettingView = findViewById(R.id.mNotSetting);
        hasSettingView = findViewById(R.id.mHasSetting);
        findViewById(R.id.mThesaurus).setOnClickListener(this);
        findViewById(R.id.mFrequently).setOnClickListener(this);
        findViewById(R.id.mNewWord).setOnClickListener(this);
        findViewById(R.id.mToChallenge).setOnClickListener(this);
        findViewById(R.id.mBeginChallenge).setOnClickListener(this);
        findViewById(R.id.tv_word_test).setOnClickListener(this);
        loadWordsHome();
    }

    /**
     * Only the exact string "refreshCalender" triggers a reload; any other string is ignored.
     */
    public void onEvent(String message) {
        if (!TextUtils.isEmpty(message) && "refreshCalender".equals(message)) {
            loadWordsHome();
        }
    }

    protected void loadWordsHome() {
        final String url = AppConstants.WORDS_HOME_URL;
        Map<String, String> map = new HashMap<>();
        // The request sends the user id plus a token computed from that same id.
        map.put("uid", SpUtils.getUserInfo().user_id);
        map.put("gkptoken", AppUtils.computeUserToken(SpUtils.getUserInfo().user_id));
        setLoading(true);
        HttpUtils.getInstance().request(url, map, new ResponseListener() {

            @Override
            public void onResponse(String response) {
                setLoading(false);
                bindResponse(response);
                if (!TextUtils.isEmpty(response)) {
                    // Empty replies are bound but never written to the cache.
                    InterfaceCacheDao.getInstance().saveJson(url, response);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                setLoading(false);
                CommonUtils.showErrorTip(WordsActivity.this, R.string.connect_server_fail);
            }
        }).setTag(toString());
    }

    /**
     * A reply that does not parse leaves responseModel null and shows a JSON error tip. Otherwise
     * the daily English and Chinese lines are filled in before the plan state.
     */
    private void bindResponse(String response) {
        responseModel = HttpUtils.parseJson(response, WordsResponseModel.class);
        if (responseModel == null) {
            CommonUtils.showErrorTip(this, R.string.info_json_error);
        } else {
            englishView.setText(responseModel.res.day_alert.english);
            chineseView.setText(responseModel.res.day_alert.chinese);
            bindResult(responseModel.res);
        }
    }
    /**
     * Colors the count orange and appends the plain suffix "人正在进行挑战". For example, "12" gives
     * "12人正在进行挑战" with the span covering offsets 0 to 2.
     */
    private SpannableStringBuilder buildChallengeText(String count) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        SpannableString ss1 = new SpannableString(count);

        ss1.setSpan(new ForegroundColorSpan(Color.rgb(0xff, 0x9c, 00)), 0, count.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableStringBuilder.append(ss1);

        String text2 = "人正在进行挑战";

        SpannableString ss2 = new SpannableString(text2);

        spannableStringBuilder.append(ss2);

        return spannableStringBuilder;

    }

    private void bindResult(WordsResponseModel.ResBean mRes) {
        if (mRes != null) {
            // An empty user_plan collection selects the no-plan layout. Otherwise the first
            // day_info entry supplies the progress numbers, so it must hold at least one element
            // when a plan exists.
            boolean noPlan = AppUtils.isCollectionEmpty(mRes.user_plan);
            if (noPlan) {
                showPlanState(false, null);
                String planCompleteNum = mRes.plan_complete_num;
                showCompleteCount(planCompleteNum);
            } else {
                showPlanState(true, mRes.day_info.get(0));
                challengeNumView.setText(buildChallengeText(mRes.plan_complete_num));
            }
        }
    }

    /**
     * The orange span starts at 2 because the prefix "已有" is two characters long. For example,
     * "35" gives "已有35人超过你，完成考纲单词挑战" with offsets 2 to 4 covering "35".
     */
    private void showCompleteCount(String planCompleteNum) {
        SpannableString spString =
                new SpannableString("已有" + planCompleteNum + "人超过你，完成考纲单词挑战");
        spString.setSpan(new ForegroundColorSpan(Color.rgb(0xff, 0x9c, 00)), 2, planCompleteNum.length() + 2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        challengeNumView.setText(spString);
    }


    private void showPlanState(boolean hasPlan, WordsResponseModel.ResBean.DayInfoBean day_info) {
        if (hasPlan) {
            calendarView.setVisibility(View.VISIBLE);
            settingView.setVisibility(View.VISIBLE);
            dayWordsView.setText(day_info.total_word);
            // Total days get a leading slash so they read after the current day, as in "3"
            // followed by "/30".
            totalDayView.setText("/" + day_info.total_day);
            nowDayView.setText(day_info.now_day);
            hasSettingView.setVisibility(View.VISIBLE);
            notSettingView.setVisibility(View.GONE);
        } else {
            calendarView.setVisibility(View.GONE);
            settingView.setVisibility(View.GONE);
            hasSettingView.setVisibility(View.GONE);
            notSettingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image:
                onBackPressed();
                break;
            case R.id.mCalendar:
                startActivity(new Intent(this, MyCalenderActivity.class));
                break;
            case R.id.mSetting:
                // Request code 303 is the one onActivityResult checks for a reload; the
                // mToChallenge entry opens the same settings screen with the same code.
                startActivityForResult(new Intent(this, WordsSettingActivity.class), 303);
                break;
            case R.id.mBeginChallenge:
                // Ignored until a reply with at least one day_info entry has been bound.
                if (responseModel == null || responseModel.res == null || AppUtils.isCollectionEmpty(responseModel.res.day_info)) {
                    return;
                }
                String today_success = responseModel.res.day_info.get(0).today_success;
                // isComplete is true only when today_success is exactly "1".
                startActivity(new Intent(this, WordsDetailActivity.class).putExtra("type", 1)
                        .putExtra("isComplete", today_success.equals("1")));
                break;
            case R.id.mToChallenge:
                startActivityForResult(new Intent(this, WordsSettingActivity.class), 303);
                break;
            case R.id.mFrequently:
                // Frequently used words, the thesaurus and new words each open the same list
                // screen with type 1, 0 and 2.
                startActivity(new Intent(this, WordsListActivity.class).putExtra("type", 1));
                break;
            case R.id.mThesaurus:
                startActivity(new Intent(this, WordsListActivity.class).putExtra("type", 0));
                break;
            case R.id.mNewWord:
                startActivity(new Intent(this, WordsListActivity.class).putExtra("type", 2));
                break;
            case R.id.tv_word_test:
                // The word test page opens in the in-app browser, with user parameters appended to
                // its URL.
                startActivity(new Intent(this, BrowserActivity.class).putExtra("BROWSER_URL_INFO",
                        AppUtils.appendUserParams(AppConstants.WORD_TEST_URL)));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 303:
                // The settings screen must return an intent with needUpdate true to cause a
                // reload; cancelling, or returning no data, leaves the screen as it is.
                if (data != null && data.getBooleanExtra("needUpdate", false)) {
                    loadWordsHome();
                }
                break;
        }
    }
}
