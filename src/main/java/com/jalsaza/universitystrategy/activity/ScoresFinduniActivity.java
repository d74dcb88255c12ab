/*
 * Collects a score, an arts or science choice and a province. Depending on the "type" extra read
 * in initData, it then either asks the server for school categories or opens a web page instead.
 * The province starts as the stored user's default and is replaced when the choice from
 * SelectAreaActivity arrives through EventBus at onEvent. For entryType 0, submitScores validates
 * the score, requests the category list over HTTP and on success passes the list and the query
 * values to ScoresFinduniversityListActivity. Any other entryType opens BrowserActivity with a URL
 * built from the user id and a token.
 */
package com.jalsaza.universitystrategy.activity;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.model.EventBusModel.OnSelectAreaChangedEvent;
import com.jalsaza.universitystrategy.model.interfaceModel.FinduniResModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.PromptType;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;

/**
 * 输分数查大学 ，通过输入分数与地区，前往分数找大学列表
 */
public class ScoresFinduniActivity extends BaseLoadActivity implements View.OnClickListener {
    /**
     * Read once in initData. It supplies the default tab, the default province and the browser
     * URL.
     */
    private UserInfoModelNew user;

    private EditText scoreInput;
    private TextView areaText;
    private TextView artsTab;
    private TextView scienceTab;

    /**
     * Sent to SelectAreaActivity as the current choice and used in the score query. It starts as
     * the user default and is then updated from area events.
     */
    private int selectedAreaId;
    private int entryType;//0=输分数选学校，其他=同分考生去向


    @Override
    protected void initData() {
        entryType = getIntent().getIntExtra("type", 0);
        user = SpUtils.getUserInfo();
    }

    @Override
    public int setContentView() {
        return R.layout.activity_scoresfinduniversity;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setupTitle();
        // Registering lets the area chosen in SelectAreaActivity reach onEvent.
        EventBus.getDefault().register(this);
        areaText = (TextView) findViewById(R.id.tvSelectArea);
        scoreInput = (EditText) findViewById(R.id.etScores);
        artsTab = (TextView) findViewById(R.id.tvWen);
        scienceTab = (TextView) findViewById(R.id.tvLi);
        // A user subtype of "1" starts on the arts tab; any other value, including null, starts on
        // science.
        if ("1".equals(user.subtype)) {
            artsTab.setSelected(true);
        } else {
            scienceTab.setSelected(true);
        }

        findViewById(R.id.tvSure).setOnClickListener(this);
        findViewById(R.id.ll_choose_area).setOnClickListener(this);
        scienceTab.setOnClickListener(this);
        artsTab.setOnClickListener(this);

        scoreInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false lets the editor still run its default handling of the action
                // after the keyboard is hidden.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    CommonUtils.hideKeyboard(v);
                }
                return false;
            }
        });

        initDefaultArea();
    }

    private void initDefaultArea() {
        areaText.setText(user.getDefaultProvName());
        // Falls back to area 11 when the stored id is missing or not a number. For example, null
        // or "" makes parseInt throw NumberFormatException.
        try {
            selectedAreaId = Integer.parseInt(user.getDefaultProvID());
        } catch (Exception e) {
            selectedAreaId = 11;
            e.printStackTrace();
        }
    }

    /**
     * EventBus calls this by name when an OnSelectAreaChangedEvent is posted. The id and label are
     * updated together, so the query matches what is shown.
     */
    public void onEvent(OnSelectAreaChangedEvent event) {
        if (event != null) {
            selectedAreaId = event.areaID;
            areaText.setText(event.areaName);
        }
    }

    private void setupTitle() {
        if (entryType == 0) {
            actionBars.setTitle(CommonUtils.getAppString(R.string.scores_select_univisty));
        } else {
            actionBars.setTitle("\u540C\u5206\u8003\u751F\u53BB\u5411");
        }
        actionBars.setLeftImgBack(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The two tabs act as a pair: selecting one clears the other. With the choice made in
            // initView, exactly one stays selected when submitScores reads artsTab.
            case R.id.tvWen:
                v.setSelected(true);
                scienceTab.setSelected(false);
                break;
            case R.id.tvLi:
                v.setSelected(true);
                artsTab.setSelected(false);
                break;
            case R.id.ll_choose_area:
                startActivity(new Intent(this, SelectAreaActivity.class).putExtra("SELECT_AREA_SELECTID", selectedAreaId));
                break;
            case R.id.tvSure:

                if (entryType == 0) {
                    submitScores();
                } else {
                    // Any non-zero entry type skips the score form and opens the page whose URL
                    // carries the user id and the token computed from it.
                    Intent intent = new Intent(this, BrowserActivity.class);
                    String tokenString = AppUtils.computeUserToken(user.user_id);
                    String url = HttpUtils.formatUrl(AppConstants.SAME_SCORE_DESTINATION, user.user_id, tokenString);
                    intent.putExtra("BROWSER_URL_INFO", url);
                    intent.putExtra("SHARE_OPT_TYPE", 0);
                    startActivity(intent);
                }
                break;
            // Any other clicked view, such as the action bar back image set in setupTitle, goes
            // back.
            default:
                onBackPressed();
                break;
        }


    }

    /**
     * Validates the trimmed score before any request. For example, "95" passes; "0" or "901" gets
     * the range error; "abc" or "95.5" makes parseInt throw and gets the not-a-score tip.
     */
    private void submitScores() {
        final String score = scoreInput.getText().toString().trim();
        if (TextUtils.isEmpty(score)) {
            CommonUtils.showSnackbar(this, "\u8BF7\u8F93\u5165\u5206\u6570\uFF01", PromptType.WARNING);
            return;
        } else {
            try {
                int s = Integer.parseInt(score);
                if (s > 900 || s < 1) {
                    CommonUtils.showErrorTip(this, R.string.info_input_fraction_error1);
                    return;
                }

                CommonUtils.hideKeyboard(getCurrentFocus());

            } catch (Exception e) {
                e.printStackTrace();
                CommonUtils.showErrorTip(this, "\u4F60\u8F93\u5165\u7684\u4E0D\u662F\u5206\u6570\u5427");
                return;
            }
        }
        // Loading is turned on only after validation passes, and it is turned off in both response
        // callbacks.
        setLoading(true);
        // The arts tab maps to "1" and anything else to "2". The same value goes into the URL and
        // on to the list screen.
        String wenLiId;
        if (artsTab.isSelected()) {
            wenLiId = "1";
        } else {
            wenLiId = "2";
        }
        // The score goes into the URL as the trimmed text, not the parsed int, so "095" is sent as
        // typed.
        String url = HttpUtils.formatUrl(AppConstants.FIND_UNI_BY_SCORE_URL,
                score,
                wenLiId,
                selectedAreaId,
                "");

        // Copied to a final local so the anonymous listener can read it.
        final String wlId = wenLiId;
        HttpUtils.getInstance().request(url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                setLoading(false);
                FinduniResModel model = HttpUtils.parseJson(response, FinduniResModel.class);
                if (model == null) {
                    CommonUtils.showErrorTip(ScoresFinduniActivity.this, R.string.info_json_error);
                } else if ("0".equals(model.state) || model.res == null || AppUtils.isCollectionEmpty(model.res.cate_list)) {
                    CommonUtils.showErrorTip(ScoresFinduniActivity.this, model.errmsg);
                } else {
                    // The area id is sent as a String because the list screen reads it with
                    // getStringExtra.
                    startActivity(new Intent(ScoresFinduniActivity.this, ScoresFinduniversityListActivity.class)
                            .putStringArrayListExtra("cate_list", model.res.cate_list)
                            .putExtra("scores", score)
                            .putExtra("wenLiId", wlId)
                            .putExtra("selectAreaID", String.valueOf(selectedAreaId)));
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // The parent's error handling runs first, then loading is cleared so the form can
                // be submitted again.
                super.onErrorResponse(error);
                setLoading(false);
            }
        }).setTag(toString());
    }
}
