/*
 * Fetches one forecast question for the stored user and shows it inside the content area. initView
 * starts the request at once, with a URL built from the user id and a token derived from it, and
 * loading stays on until a response or error arrives. showQuestion parses the JSON and closes the
 * screen when parsing fails or the state is not "1". Otherwise it adds a ViewForecastQuestion2 in
 * "qc" mode, reveals the content and changes the title. showContent hides the loading view and
 * shows the content layout, and the tvISee click uses it too.
 */
package com.jalsaza.universitystrategy.activity;

import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.utils.AppUtils;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.QuestionSingleModelNet;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.PromptType;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.ViewForecastQuestion2;

public class ForecastMustTestQuestionActivity extends BaseLoadActivity implements View.OnClickListener {
    /**
     * Parent of the question view added in showQuestion; showContent makes it visible.
     */
    private RelativeLayout contentLayout;
    private View loadingView;

    @Override
    protected void initData() {
        setActionBarEnabled(true);
    }

    @Override
    public int setContentView() {
        return R.layout.activity_forecast_must_test;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        loadingView = findViewById(R.id.rl_loading);

        contentLayout = (RelativeLayout) findViewById(R.id.rlQuestionContent);

        findViewById(R.id.tvISee).setOnClickListener(this);

        actionBars.setTitle("必考神题");
        actionBars.setLeftImgBack(this);

        requestQuestion();
    }

    protected void requestQuestion(){
        // The user id is read from SpUtils on each call, and the same id feeds both the URL and
        // the token.
        String userid = SpUtils.getUserInfo().user_id;
        String url = HttpUtils.formatUrl(AppConstants.MUST_TEST_QUESTION_URL,userid,
                AppUtils.computeUserToken(userid));

        setLoading(true);
        HttpUtils.getInstance().request(url, new ResponseListener() {
            @Override
            public void onResponse(String json) {
                // Loading is cleared before parsing, so the indicator is off on both the success
                // and failure branches of showQuestion.
                setLoading(false);
                showQuestion(json);
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network error only ends loading; no message is shown and the screen stays
                // open.
                setLoading(false);
            }
        }).setTag(toString());
    }

    private void showQuestion(String json) {
        QuestionSingleModelNet response = HttpUtils.fromJson(json, QuestionSingleModelNet.class);

        // A missing body and any state other than "1" count as failure, including a null state,
        // since the literal is on the left. The tip is shown before onBackPressed closes the
        // screen.
        if(response==null||!"1".equals(response.state)){
            CommonUtils.showErrorTip(this, "抓题失败，请稍后再试……");
            onBackPressed();
            return;
        }

        CommonUtils.showSnackbar(this, "抢到啦，神题已放入收藏里", PromptType.SUCCESS);

        // An empty res list makes get(0) throw, and a null one fails too; the catch only logs. The
        // view is then not added, showContent and the title update are skipped, and the snackbar
        // has already been shown.
        try {
            ViewForecastQuestion2 questionView = new ViewForecastQuestion2(this);
            questionView.setQType("qc");
            questionView.setdata(response.res.get(0));
            contentLayout.addView(questionView);

            showContent();

            setProgressText();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the initial title with the text "1/1", one question of one.
     */
    private void setProgressText(){
        SpannableString showtext=new SpannableString("1/1");
        showtext.setSpan(new ForegroundColorSpan(CommonUtils.getAppColor(R.color.question_readed)), 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        actionBars.setTitle(showtext.toString());
    }

    @Override
    public void onClick(View v) {
        // tvISee only reveals the content again; left_image closes the screen.
        switch (v.getId()){
            case R.id.tvISee:
                showContent();
                break;
            case R.id.left_image:
                onBackPressed();
                break;
        }
    }

    private void showContent(){
        loadingView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
    }
}
