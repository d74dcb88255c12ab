/*
 * Shows a score report for one knowledge point: the user's ranking, correct count out of the
 * total, two circular percentage views and a grid of per-question results. initView binds the
 * views, paints both circles at 0 and calls requestData, which fetches the report for kpId or,
 * offline, reads the cached response for the same URL. parseResponse checks errcode, fills the
 * summary, and hands the question list, screen width and subjectId to the grid.
 */
package com.jalsaza.universitystrategy.activity;

import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.interfaceModel.ForecastReportList;
import com.jalsaza.universitystrategy.model.interfaceModel.ForeReporttResModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.widget.ActionBars;
import com.jalsaza.universitystrategy.widget.ForecastCircleView;
import com.jalsaza.universitystrategy.widget.MyReportGridView;

import java.util.ArrayList;

/**
 * 成绩单界面
 */
public class ForecastSchoolReportActivity extends BaseLoadActivity implements View.OnClickListener {

    /**
     * 成绩单Key
     */
    private String kpId;
    /**
     * Passed on to the grid together with the question data.
     */
    private String subjectId;

    /**
     * 成绩网格与滚动容器
     */
    private MyReportGridView reportGrid;
    private ScrollView scrollView;

    /**
     * 摘要显示区域
     */
    private TextView rankingText;
    private TextView totalNumText;
    private TextView correctNumText;
    /**
     * 百分比圆形绘制控件
     */
    private ForecastCircleView correctRateView;
    /**
     * Circle for the year-on-year accuracy; correctRateView shows the user's own accuracy.
     */
    private ForecastCircleView yoyRateView;

    /**
     * 成绩列表数据
     */
    private ArrayList<ForecastReportList> questionList;

    @Override
    protected void initData() {
        this.kpId = this.getIntent().getStringExtra("kp_id");
        this.subjectId = this.getIntent().getStringExtra("subjectId");
    }

    @Override
    public int setContentView() {

        return R.layout.activity_forecast_school_report;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        /**
         * 顶部标题初始化设定
         */
        ActionBars actionBar = actionBars;
        actionBar.setTitle("成绩单");

        //设置标题栏
        TextView left_button = actionBar.getLeft_button();
        left_button.setText("返回");
        left_button.setVisibility(View.VISIBLE);
        left_button.setOnClickListener(this);
        reportGrid = (MyReportGridView) this.findViewById(R.id.mMyReportGridView);
        scrollView = (ScrollView) this.findViewById(R.id.mScrollView);

        correctRateView = (ForecastCircleView) this.findViewById(R.id.correctRate);
        yoyRateView = (ForecastCircleView) this.findViewById(R.id.tCorrectRate);

        // Both circles start at 0, so empty rings show until the report arrives.
        setRates(0, 0);


        rankingText = (TextView) this.findViewById(R.id.userRanking);
        totalNumText = (TextView) this.findViewById(R.id.tvTotalNum);
        correctNumText = (TextView) this.findViewById(R.id.tvCorrectNum);

        initReport();

    }

    private void initReport() {
        questionList = new ArrayList<ForecastReportList>();
        scrollView.fullScroll(ScrollView.FOCUS_UP);

        requestData(true);
    }



    protected void requestData(boolean isFirstPage) {

        String user_id = SpUtils.getUserInfo().user_id;
        // A blank id is sent as an empty string, so the request still goes out without a user.
        if(TextUtils.isEmpty(user_id.trim())) {
            user_id = "";
        }

        // kpId selects the report, and the same URL serves as the cache key when offline.
        String url = String.format(AppConstants.FORECAST_REPORT_URL, user_id, kpId);
        if (!AppUtils.isNetworkConnected()) {
            loadFromCache(url);
        } else {
            HttpUtils.getInstance().get(url, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    parseResponse(response);
                }
            }).setTag(this);
        }

    }

    private void parseResponse(String response) {
        ForeReporttResModel result = HttpUtils.parseJson(response, ForeReporttResModel.class);
        if (result != null && result.res != null) {
            if ("0".equals(result.errcode)) {
                showSummary(result);
                // The grid is updated only for a non-empty list, so an empty list leaves earlier
                // content in place.
                if (!AppUtils.isCollectionEmpty(result.res.user_question_list)) {
                    questionList.clear();
                    questionList.addAll(result.res.user_question_list);
                    reportGrid.setData(questionList, AppUtils.getScreenWidth(), subjectId);
                }
            } else {
                CommonUtils.showToast(result.errmsg);
            }
        } else {
            CommonUtils.showToast(R.string.info_json_error);
        }

    }

    private void loadFromCache(String url) {
        String response = InterfaceCacheDao.getInstance().getJson(url);
        // Only a null cache entry is skipped silently; any other string goes through parseResponse
        // and its error toasts.
        if (response != null) {
            parseResponse(response);
        }
    }
    /**
     * 设定准确率
     *
     * @param correctRate    正确率
     * @param yearOnYearRate 同比率
     */
    private void setRates(int correctRate, int yearOnYearRate) {

        correctRateView.setUnSelectColor(Color.rgb(137, 216, 251));
        correctRateView.setSelectColor(Color.rgb(255, 255, 255));
        correctRateView.setTextColor(Color.rgb(255, 255, 255));

        yoyRateView.setUnSelectColor(Color.rgb(137, 216, 251));
        yoyRateView.setSelectColor(Color.rgb(255, 255, 255));
        yoyRateView.setTextColor(Color.rgb(255, 255, 255));


        // Progress values are given as whole percentages.
        correctRateView.setProgress(correctRate);
        yoyRateView.setProgress(yearOnYearRate);

    }

    private void showSummary(ForeReporttResModel response) {
        rankingText.setText(response.res.user_ranking);
        totalNumText.setText("/" + response.res.kp_question_num);
        correctNumText.setText(response.res.user_correct_num);

        //计算百分比
        String userAccuracyText = response.res.user_accuracy;
        String yoyAccuracyText = response.res.kp_yoy_accuracy;
        // Both accuracy strings must be present. Each is parsed as a float and cast to int, which
        // truncates, so "87.6" shows 87; if either is empty the circles keep their previous
        // values.
        if (!TextUtils.isEmpty(userAccuracyText) && !TextUtils.isEmpty(yoyAccuracyText)) {
            float userAccuracy = Float.parseFloat(userAccuracyText);
            float yoyAccuracy = Float.parseFloat(yoyAccuracyText);
            correctRateView.setUnSelectColor(Color.rgb(137, 216, 251));
            correctRateView.setSelectColor(Color.rgb(255, 255, 255));
            correctRateView.setTextColor(Color.rgb(255, 255, 255));
            correctRateView.setProgress((int) userAccuracy);

            yoyRateView.setUnSelectColor(Color.rgb(137, 216, 251));
            yoyRateView.setSelectColor(Color.rgb(255, 255, 255));
            yoyRateView.setTextColor(Color.rgb(255, 255, 255));
            yoyRateView.setProgress((int) yoyAccuracy);
        }



    }

    @Override
    public void onClick(View v) {
        // Only the back button registers this listener, so any click here goes back.
        this.onBackPressed();
    }


}
