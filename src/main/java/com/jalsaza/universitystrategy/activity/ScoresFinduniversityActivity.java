/*
 * Score entry screen with two modes, chosen by the "type" extra. In mode 0 it looks up
 * universities for a score; in any other mode it opens a browser page about where students with
 * the same score went. The arts/science tabs are mutually exclusive. The area starts from the
 * user's default province and is replaced by an OnSelectAreaChangedEvent delivered through
 * EventBus, for which the screen registers in initView. In mode 0, submitScores checks that the
 * score is between 1 and 900, queries the server and passes the categories found, the score, the
 * tab and the area to ScoresFinduniversityListActivity.
 */
package com.jalsaza.universitystrategy.activity;

import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.utils.AppUtils;
import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.model.EventBusModel.OnSelectAreaChangedEvent;
import com.jalsaza.universitystrategy.model.interfaceModel.FinduniResModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.PromptType;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.SpUtils;

public class ScoresFinduniversityActivity extends BaseLoadActivity implements View.OnClickListener {
    private TextView artsTab;
    private TextView scienceTab;
    private EditText scoreInput;
    private TextView areaText;

    /**
     * 0 selects the score lookup; any other value selects the same-score browser page and its
     * title.
     */
    private int entryType;
    /**
     * Numeric province id sent with the score query and handed to SelectAreaActivity as the
     * current selection.
     */
    private int areaId;

    private UserInfoModelNew userInfo;

    @Override
    protected void initData() {
        entryType = getIntent().getIntExtra("type", 0);
        userInfo = SpUtils.getUserInfo();
    }

    @Override
    public int setContentView() {
        return R.layout.activity_scoresfinduniversity;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setupTitle();
        EventBus.getDefault().register(this);
        areaText = (TextView) findViewById(R.id.tvSelectArea);
        scoreInput = (EditText) findViewById(R.id.etScores);
        artsTab = (TextView) findViewById(R.id.tvWen);
        scienceTab = (TextView) findViewById(R.id.tvLi);
        // A subtype of "1" preselects arts; any other value, including null, preselects science.
        if ("1".equals(userInfo.subtype)) {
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
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // 6 is the IME "done" action
                if (actionId == 6) {
                    CommonUtils.hideKeyboard(view);
                }
                // Returning false lets the editor's default action handling still run after the
                // keyboard is hidden.
                return false;
            }
        });
        fillDefaultArea();
    }

    private void fillDefaultArea() {
        areaText.setText(userInfo.getDefaultProvName());
        // Any failure to parse the default province id, whether null or non-numeric, falls back to
        // 11.
        try {
            areaId = Integer.parseInt(userInfo.getDefaultProvID());
        } catch (Exception e) {
            areaId = 11;
            e.printStackTrace();
        }
    }

    /**
     * EventBus delivers events to this method because of its onEvent name; a null event is
     * ignored.
     */
    public void onEvent(OnSelectAreaChangedEvent event) {
        if (event != null) {
            areaId = event.areaID;
            areaText.setText(event.areaName);
        }
    }

    private void setupTitle() {
        if (entryType == 0) {
            actionBars.setTitle(CommonUtils.getAppString(R.string.scores_select_univisty));
        } else {
            actionBars.setTitle("同分考生去向");
        }
        actionBars.setLeftImgBack(this);
    }

    /**
     * Any click not listed, such as the action bar back image registered through
     * setLeftImgBack(this), falls to default and goes back.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvWen:
                // Selecting one tab clears the other, so artsTab.isSelected() alone decides the
                // value sent in submitScores.
                v.setSelected(true);
                scienceTab.setSelected(false);
                break;
            case R.id.tvLi:
                v.setSelected(true);
                artsTab.setSelected(false);
                break;
            case R.id.ll_choose_area:
                startActivity(new Intent(this, SelectAreaActivity.class).
                        putExtra("SELECT_AREA_SELECTID", areaId));
                break;
            case R.id.tvSure:
                if (entryType == 0) {
                    submitScores();
                } else {
                    // In this mode the typed score and chosen area are not used. The page URL is
                    // built only from the user id and its token, with share option 0.
                    Intent intent = new Intent(this, BrowserActivity.class);
                    intent.putExtra("BROWSER_URL_INFO", HttpUtils.formatUrl(AppConstants.SAME_SCORE_DESTINATION,
                            userInfo.user_id, AppUtils.computeUserToken(userInfo.user_id)));
                    intent.putExtra("SHARE_OPT_TYPE", 0);
                    startActivity(intent);
                }
                break;
            default:
                onBackPressed();
                break;
        }
    }

    /**
     * Checks the input first: an empty field shows a warning, text that is not a number shows an
     * error tip, and a value outside 1..900 shows the range error. Only a valid score starts the
     * request.
     */
    private void submitScores() {
        String scores = scoreInput.getText().toString().trim();
        if (TextUtils.isEmpty(scores)) {
            CommonUtils.showSnackbar(this, "请输入分数！", PromptType.WARNING);
            return;
        }
        try {
            // For example, "650" passes, "0" and "901" fail the range check, and "abc" throws and
            // is caught below.
            int intValue = Integer.parseInt(scores);
            if (intValue > 900 || intValue < 1) {
                CommonUtils.showErrorTip(this, R.string.info_input_fraction_error1);
                return;
            } else {
                CommonUtils.hideKeyboard(getCurrentFocus());
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.showErrorTip(this, "你输入的不是分数吧");
            return;
        }
        setLoading(true);
        // "1" for arts, "2" for science
        final String wenLi = artsTab.isSelected() ? "1" : "2";
        // The trimmed text is sent as typed, together with the arts/science code, the area id and
        // an empty final argument.
        String url = HttpUtils.formatUrl(AppConstants.SCORE_FIND_UNIVERSITY, scores, wenLi, areaId, "");
        HttpUtils.getInstance().request(url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                setLoading(false);
                FinduniResModel model = HttpUtils.parseJson(response, FinduniResModel.class);
                if (model == null) {
                    CommonUtils.showErrorTip(ScoresFinduniversityActivity.this, R.string.info_json_error);
                } else if ("0".equals(model.state) || model.res == null || AppUtils.isCollectionEmpty(model.res.cate_list)) {
                    CommonUtils.showErrorTip(ScoresFinduniversityActivity.this, model.errmsg);
                } else {
                    // The score, the arts/science code and the area are passed on so the list
                    // screen has the same query inputs; the area goes as a string.
                    startActivity(new Intent(ScoresFinduniversityActivity.this,
                            ScoresFinduniversityListActivity.class).
                            putStringArrayListExtra("cate_list", model.res.cate_list).
                            putExtra("scores", scores).
                            putExtra("wenLiId", wenLi).
                            putExtra("selectAreaID", String.valueOf(areaId)));
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // After the base listener has handled the error, the loading state is cleared so
                // the user can submit again.
                super.onErrorResponse(error);
                setLoading(false);
            }
        }).setTag(toString());
    }
}
