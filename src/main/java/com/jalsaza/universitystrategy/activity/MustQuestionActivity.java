/*
 * Loads one question for the signed-in user and shows it in this screen. The GET URL is built from
 * the stored user id and a token computed from that id, and the request is tagged with the
 * activity's toString(). A successful reply is parsed into a single-question model. If the state
 * is "1", a question view is built from the first result and added to the content layout. The
 * loading area is then hidden and the title is replaced with a progress string. A parse failure or
 * any other state shows an error tip and closes the screen through onBackPressed.
 */
package com.jalsaza.universitystrategy.activity;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.QuestionSingleModelNet;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.PromptType;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.ViewForecastQuestion2;

public class MustQuestionActivity extends BaseLoadActivity implements View.OnClickListener {
    private View loadingArea;
    private RelativeLayout contentLayout;

    @Override
    protected void initData() {
        setActionBarEnabled(true);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        loadingArea = findViewById(R.id.rl_loading);//loading效果区域
        this.contentLayout = (RelativeLayout) findViewById(R.id.rlQuestionContent);
        findViewById(R.id.tvISee).setOnClickListener(this);

        actionBars.setTitle("必考神题");
        actionBars.setLeftImgBack(this);
        loadQuestion();
    }


    /**
     * Sets the loading state before sending the request, and both callbacks clear it again. A
     * network error only clears the loading state after the base listener handles it, so the
     * screen stays open without content.
     */
    protected void loadQuestion() {
        String uid = SpUtils.getUserInfo().user_id;
        String url = HttpUtils.formatUrl(AppConstants.MUST_QUESTION_URL, uid, AppUtils.computeUserToken(uid));
        setLoading(true);
        HttpUtils.getInstance()
                .get(url, new ResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        setLoading(false);
                        showQuestion(response);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        setLoading(false);
                    }
                })
                .setTag(toString());
    }


    /**
     * 显示抢到的题目
     *
     * @param jsonString 接口返回的 JSON
     */
    private void showQuestion(String jsonString) {
        QuestionSingleModelNet model = HttpUtils.parseJson(jsonString, QuestionSingleModelNet.class);
        // A null model, a null state or any state other than "1" all count as failure, and the
        // activity is left at once.
        if (model == null|| !"1".equals(model.state)) {
            CommonUtils.showErrorTip(this, "抓题失败，请稍后再试……");
            onBackPressed();
            return;
        }

        CommonUtils.showSnackbar(this, "抢到啦，神题已放入收藏里", PromptType.SUCCESS);
        // model.res.get(0) throws if the result list is null or empty. The catch then prints the
        // stack trace, so no view is added and the content layout stays hidden.
        try {
            ViewForecastQuestion2 questionView = new ViewForecastQuestion2(this);
            questionView.setQType("qc");
            questionView.setdata(model.res.get(0));
            contentLayout.addView(questionView);

            // showContent runs before showProgress. The content becomes visible first, and then
            // the title set in initView is overwritten with "1/1".
            showContent();
            showProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The span runs from index 0 to indexOf("/"), which is 1, so it covers only the leading "1".
     * The title is then set from toString(), which gives plain text.
     */
    private void showProgress() {
        String mProgress = "1/1";
        SpannableString spannableString = new SpannableString("1/1");
        spannableString.setSpan(new ForegroundColorSpan(CommonUtils.getAppColor(R.color.question_readed)),
                0, mProgress.indexOf("/"), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        actionBars.setTitle(spannableString.toString());
    }


    @Override
    public int setContentView() {
        return R.layout.activity_forecast_must_test;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvISee:
                showContent();
                break;

            case R.id.left_image:
                onBackPressed();
                break;
        }
    }

    private void showContent() {
        loadingArea.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);


    }
}
