/*
 * Shows a university's past admission scores for one province and one stream, chosen with the wen
 * and li tabs. initData reads the university id and name from the launching Intent, loads the
 * stored user info and registers with EventBus. initView picks the starting province from that
 * user info and calls loadScores. loadScores fetches and parses the scores into scoreInfo, and
 * each tab switch then redraws from that cached model without a new request. Choosing another area
 * opens SelectAreaActivity, and an OnSelectAreaChangedEvent posted back triggers a reload for the
 * new province.
 */
package com.jalsaza.universitystrategy.activity;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.model.EventBusModel.OnSelectAreaChangedEvent;
import com.jalsaza.universitystrategy.model.interfaceModel.SchScoreInfoResModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;

import java.util.List;

public class SchoolScoreInfoActivity extends BaseLoadActivity implements View.OnClickListener {

    /**
     * Initial value only; initData replaces it with the Intent extra, which is null if the extra
     * is absent.
     */
    private String uniId = "0";
    private String uniName = "";
    private TextView areaNameView;
    private TextView wenTab;
    private TextView liTab;
    private TextView luquLabel;
    private TextView thisAvgView;
    private LinearLayout scoreListContainer;

    /**
     * Last parsed response body; stays null until the first successful parse, and every tab switch
     * renders from it.
     */
    private SchScoreInfoResModel.SchoolScoreInfoBenkeyipiModel scoreInfo;
    /**
     * Province id sent in the request and passed to SelectAreaActivity; it keeps the int default 0
     * unless initView or onEvent assigns it.
     */
    private int provinceId;
    private TextView noDataView;
    private LinearLayout scoreInfoContent;
    private UserInfoModelNew userInfo;
    private LinearLayout scoreTopContent;

    @Override
    public int setContentView() {
        return R.layout.activity_school_scoreinfo;
    }

    @Override
    protected void initData() {
        // Both extras are read without defaults, so a missing extra leaves uniId or uniName null.
        uniId = getIntent().getStringExtra("UNI_ID_FLAG");
        uniName = getIntent().getStringExtra("UNI_NAME_FLAG");
        userInfo = SpUtils.getUserInfo();

        setActionBarEnabled(true);
        // Registration makes onEvent receive OnSelectAreaChangedEvent posts for the rest of this
        // activity's life.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // uniName comes from initData, and the code below reads userInfo, so initData must run
        // before this method.
        actionBars.setTitle(uniName);
        actionBars.setLeftImgBack(this);

        areaNameView = (TextView) findViewById(R.id.tvAreaName);
        wenTab = (TextView) findViewById(R.id.tvWen);
        liTab = (TextView) findViewById(R.id.tvLi);
        luquLabel = (TextView) findViewById(R.id.tvLuquLabel);
        thisAvgView = (TextView) findViewById(R.id.tvThisAvg);
        scoreListContainer = (LinearLayout) findViewById(R.id.llScroeInfo);

        areaNameView.setOnClickListener(this);
        wenTab.setOnClickListener(this);
        liTab.setOnClickListener(this);

        scoreInfoContent = (LinearLayout) findViewById(R.id.llScoreInfoContent);
        scoreTopContent = (LinearLayout) findViewById(R.id.llScoreTopContent);
        noDataView = (TextView) findViewById(R.id.tvScoreNodate);

        // A prov_id of "0" maps to province 11 with a fixed label; an all-digit id is parsed and
        // shown with prov_name; any other value, including null or empty, leaves provinceId at its
        // current value and the area label unchanged.
        if ("0".equals(userInfo.prov_id)) {
            provinceId = 11;
            areaNameView.setText("北京");
        } else if (!TextUtils.isEmpty(userInfo.prov_id) && userInfo.prov_id.matches("[0-9]+")) {
            // The digit check does not bound the length, so a value such as "99999999999" passes
            // the regex but overflows int; parseInt then throws and the id falls back to 11, while
            // the label still shows prov_name.
            try {
                provinceId = Integer.parseInt(userInfo.prov_id);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                provinceId = 11;
            }
            areaNameView.setText(userInfo.prov_name);
        }

        // The first fetch uses whatever provinceId the branches above produced.
        loadScores();
    }


    /**
     * uniId and provinceId are formatted into the score URL. A parsed response replaces scoreInfo
     * and redraws with the li tab selected, even if the wen tab was active before the reload.
     */
    protected void loadScores() {
        setLoading(true);
        String url = HttpUtils.formatUrl(AppConstants.SCHOOL_SCORE_INFO_URL, uniId, provinceId);

        HttpUtils.getInstance().get(url, new ResponseListener() {

            @Override
            public void onResponse(String json) {
                setLoading(false);
                SchScoreInfoResModel schScoreInfoResModel = HttpUtils.parseJson(json, SchScoreInfoResModel.class);
                // A null parse result shows the no-data message in the li wording and clears the
                // list, but it keeps the previous scoreInfo.
                if (schScoreInfoResModel == null) {
                    showEmptyState(false, true, true);
                } else {
                    scoreInfo = schScoreInfoResModel.res;
                    selectScoreTab(false);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error only the loading state is turned off; scoreInfo and the
                // current views stay as they were.
                super.onErrorResponse(error);
                setLoading(false);
            }
        }).setTag(toString());
    }

    /**
     * The tab colors and backgrounds are set first. Then one of three cases runs: no model, a
     * model whose four batches are all null, or a render of every batch with a non-empty list for
     * the chosen stream, in a fixed batch order.
     */
    private void selectScoreTab(boolean isWen) {

        if (isWen) {
            wenTab.setTextColor(CommonUtils.getAppColor(R.color.score_line_text_select));
            wenTab.setBackgroundResource(R.drawable.bg_schoolinfo_score_button_select);
            liTab.setTextColor(CommonUtils.getAppColor(R.color.score_line_text_unselect));
            liTab.setBackgroundResource(R.drawable.bg_schoolinfo_score_button_unselect);
        } else {
            wenTab.setTextColor(CommonUtils.getAppColor(R.color.score_line_text_unselect));
            wenTab.setBackgroundResource(R.drawable.bg_schoolinfo_score_button_unselect);
            liTab.setTextColor(CommonUtils.getAppColor(R.color.score_line_text_select));
            liTab.setBackgroundResource(R.drawable.bg_schoolinfo_score_button_select);
        }

        // Both empty cases show the no-data message and clear the previously rendered list.
        if (scoreInfo == null) {
            showEmptyState(isWen, true, true);
        } else if (scoreInfo.benkeyipi == null
                && scoreInfo.benkeerpi == null
                && scoreInfo.benkesanpi == null
                && scoreInfo.zhuankepi == null) {
            showEmptyState(isWen, true, true);
        } else {
            scoreInfoContent.setVisibility(View.VISIBLE);
            scoreTopContent.setVisibility(View.VISIBLE);
            if (scoreListContainer != null) {
                scoreListContainer.removeAllViews();
            }
            // Reset to "-" so the headline shows a dash when no item is rendered below.
            thisAvgView.setText("-");

            // If the chosen stream has no list in any batch, this hides scoreInfoContent again
            // after it was just made visible. The loop then adds nothing, because every list for
            // the stream is empty.
            showEmptyState(isWen, !hasScores(scoreInfo, isWen), false);
            // flag makes only the first item rendered overall, taken from the first non-empty
            // batch, fill the headline label and thisAvgView.
            boolean flag = true;
            SchScoreInfoResModel.SchoolScoreInfoList temp = null;
            List<SchScoreInfoResModel.SchoolScoreInfoItem> scoreList = null;
            String piciName = "";
            String prefixName = "";
            for (int i = 0; i < 4; i++) {
                if (i == 0) {
                    piciName = "本科一批";
                    temp = scoreInfo.benkeyipi;
                } else if (i == 1) {
                    piciName = "本科二批";
                    temp = scoreInfo.benkeerpi;
                } else if (i == 2) {
                    piciName = "本科三批";
                    temp = scoreInfo.benkesanpi;
                } else if (i == 3) {
                    piciName = "专科一批";
                    temp = scoreInfo.zhuankepi;
                }
                if (temp != null) {
                    // Reset each pass so a list from an earlier batch is never reused when this
                    // batch's list for the stream is null.
                    scoreList = null;
                    if (isWen) {
                        prefixName = "文科";
                        if (temp.score_list_wen != null) {
                            scoreList = temp.score_list_wen;
                        }
                    } else {
                        prefixName = "理科";
                        if (temp.score_list_li != null) {
                            scoreList = temp.score_list_li;
                        }
                    }
                    if (!AppUtils.isCollectionEmpty(scoreList)) {
                        // Each non-empty batch gets a section view with its title, and one row per
                        // item is added into that section's llScoreList.
                        View scoreLayout = View.inflate(getApplicationContext(), R.layout.view_schoolinfo_scorelist_item, null);
                        LinearLayout scoreInfoParent = (LinearLayout) scoreLayout.findViewById(R.id.llScoreList);
                        TextView piciNameView = (TextView) scoreLayout.findViewById(R.id.tvPiciLabel);
                        piciNameView.setText("往年 " + piciName + " 录取分数");

                        int size = scoreList.size();
                        for (int j = 0; j < size; j++) {
                            View itemLayout = View.inflate(getApplicationContext(), R.layout.view_school_scoreinfo_item, null);
                            TextView yearView = (TextView) itemLayout.findViewById(R.id.tvYear);
                            TextView avgView = (TextView) itemLayout.findViewById(R.id.tvAvg);
                            TextView weiciView = (TextView) itemLayout.findViewById(R.id.tvWeici);
                            TextView shengKongView = (TextView) itemLayout.findViewById(R.id.tvShengKong);
                            TextView luquView = (TextView) itemLayout.findViewById(R.id.tvLuqurenshu);

                            SchScoreInfoResModel.SchoolScoreInfoItem scoreInfoItem = scoreList.get(j);
                            // Empty or "0" values are overwritten in place on the cached model, so
                            // later tab switches find "-" already stored. For example, an item
                            // with year "0" and avg "" shows "-" in both columns.
                            if (TextUtils.isEmpty(scoreInfoItem.year) || scoreInfoItem.year.equals("0")) {
                                scoreInfoItem.year = "-";
                            }

                            if (TextUtils.isEmpty(scoreInfoItem.avg) || scoreInfoItem.avg.equals("0")) {
                                scoreInfoItem.avg = "-";
                            }
                            if (TextUtils.isEmpty(scoreInfoItem.weici) || scoreInfoItem.weici.equals("0")) {
                                scoreInfoItem.weici = "-";
                            }

                            if (TextUtils.isEmpty(scoreInfoItem.shengkong) || scoreInfoItem.shengkong.equals("0")) {
                                scoreInfoItem.shengkong = "-";
                            }

                            if (TextUtils.isEmpty(scoreInfoItem.luqurenshu) || scoreInfoItem.luqurenshu.equals("0")) {
                                scoreInfoItem.luqurenshu = "-";
                            }

                            yearView.setText(scoreInfoItem.year);
                            avgView.setText(scoreInfoItem.avg);
                            weiciView.setText(scoreInfoItem.weici);
                            shengKongView.setText(scoreInfoItem.shengkong);
                            luquView.setText(scoreInfoItem.luqurenshu);
                            if (flag) {
                                // The headline uses the already replaced year, so a year of "0"
                                // yields a label that starts with "-年".
                                luquLabel.setText(scoreInfoItem.year + "年" + prefixName + getResources().getString(R.string.school_score_luquLabel));
                                thisAvgView.setText(scoreInfoItem.avg);
                                flag = false;
                            }
                            scoreInfoParent.addView(itemLayout);
                        }
                        if (scoreListContainer != null) {
                            scoreListContainer.addView(scoreLayout);
                        }
                    }
                }
            }
        }

    }

    /**
     * Returns true if at least one of the four batches is non-null and holds a non-empty list for
     * the chosen stream; a null model returns false. scoreEmpty is shared across the cases but is
     * reassigned before each use.
     */
    private boolean hasScores(SchScoreInfoResModel.SchoolScoreInfoBenkeyipiModel scoreInfo, boolean isWen) {
        boolean hasAny = false;
        if (scoreInfo != null) {
            boolean scoreEmpty = false;
            boolean hasBenkeyipi = false;
            boolean hasBenkeerpi = false;
            boolean hasBenkesanpi = false;
            boolean hasZhuankepi = false;
            for (int i = 0; i < 4; i++) {
                switch (i) {
                    case 0:
                        if (scoreInfo.benkeyipi == null) {
                            hasBenkeyipi = false;
                        } else {
                            if (isWen) {
                                scoreEmpty = AppUtils.isCollectionEmpty(scoreInfo.benkeyipi.score_list_wen);
                            } else{
                                scoreEmpty = AppUtils.isCollectionEmpty(scoreInfo.benkeyipi.score_list_li);
                            }
                            hasBenkeyipi = !scoreEmpty;
                        }
                        break;
                    case 1:
                        if (scoreInfo.benkeerpi == null) {
                            hasBenkeerpi = false;
                        } else {
                            if (isWen) {
                                scoreEmpty = AppUtils.isCollectionEmpty(scoreInfo.benkeerpi.score_list_wen);
                            } else{
                                scoreEmpty = AppUtils.isCollectionEmpty(scoreInfo.benkeerpi.score_list_li);
                            }
                            hasBenkeerpi = !scoreEmpty;
                        }
                        break;
                    case 2:
                        if (scoreInfo.benkesanpi == null) {
                            hasBenkesanpi = false;
                        } else {
                            if (isWen) {
                                scoreEmpty = AppUtils.isCollectionEmpty(scoreInfo.benkesanpi.score_list_wen);
                            } else{
                                scoreEmpty = AppUtils.isCollectionEmpty(scoreInfo.benkesanpi.score_list_li);
                            }
                            hasBenkesanpi = !scoreEmpty;
                        }
                        break;
                    case 3:
                        if (scoreInfo.zhuankepi == null) {
                            hasZhuankepi = false;
                        } else {
                            if (isWen) {
                                scoreEmpty = AppUtils.isCollectionEmpty(scoreInfo.zhuankepi.score_list_wen);
                            } else{
                                scoreEmpty = AppUtils.isCollectionEmpty(scoreInfo.zhuankepi.score_list_li);
                            }
                            hasZhuankepi = !scoreEmpty;
                        }
                }
            }
            // The four per-batch flags are combined with OR, so a single non-empty list is enough.
            if(hasBenkeyipi || hasBenkeerpi || hasBenkesanpi || hasZhuankepi){
                hasAny = true;
            }
        }

        return hasAny;
    }

    /**
     * Switches between the score views and the no-data message, optionally clearing the score list.
     */
    private void showEmptyState(boolean isWen, boolean showNoScore, boolean clearScoreList) {
        // The message is built from the area label's current text, so the label must be updated
        // before this runs, as onEvent does.
        if (showNoScore) {
            luquLabel.setVisibility(View.GONE);
            thisAvgView.setVisibility(View.GONE);
            String category = "";
            if(isWen){
                category = "文科";
            }else{
                category = "理科";
            }
            noDataView.setText("该校" + category + "在" + areaNameView.getText().toString() + "暂无招生或暂无数据");
            noDataView.setVisibility(View.VISIBLE);
            scoreInfoContent.setVisibility(View.GONE);
        } else {
            luquLabel.setVisibility(View.VISIBLE);
            thisAvgView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
            scoreInfoContent.setVisibility(View.VISIBLE);
        }
        // Only the clearScoreList argument controls clearing. selectScoreTab passes false when it
        // is about to rebuild the list itself.
        if (clearScoreList && scoreListContainer != null) {
            scoreListContainer.removeAllViews();
        }
    }

    @Override
    public void onClick(View v) {
        // The tabs only redraw from scoreInfo, which is already in memory, and issue no request.
        switch (v.getId()) {
            case R.id.tvWen:
                selectScoreTab(true);
                break;
            case R.id.tvLi:
                selectScoreTab(false);
                break;
            case R.id.tvAreaName:
                // The current provinceId is passed as the preselected area. The new choice comes
                // back through onEvent, not through an activity result.
                startActivity(new Intent(this, SelectAreaActivity.class).putExtra("SELECT_AREA_SELECTID", provinceId));
                break;
            case R.id.left_image:
                onBackPressed();
                break;
        }
    }

    /**
     * greenrobot EventBus delivers events to methods named onEvent on registered objects. The
     * province id and label are updated before the reload, so both the request URL and any no-data
     * message use the new area.
     */
    public void onEvent(OnSelectAreaChangedEvent event) {
        provinceId = event.areaID;
        areaNameView.setText(event.areaName);
        loadScores();
    }
}
