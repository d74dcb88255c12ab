/*
 * Shows the knowledge points of one subject, whose id and name come from the intent extras "sId"
 * and "sName". initView first restores, per subject, the row the user last tapped; setupViews then
 * loads the list online or from a cache kept per URL, builds one row per point and flags the
 * remembered row. Tapping a row or its authority area records that index in the per-subject map,
 * saves it, and opens TestPointActivity or AuthorityActivity. The map is saved again in onDestroy.
 * When no recommended schedule is stored, the screen also fetches one.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.interfaceModel.ForeKPListResModel;
import com.jalsaza.universitystrategy.model.interfaceModel.RecScheduleResModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 预测界面
 *
 * @ClassName: ForecastActivity
 */
public class ForecastActivity extends BaseLoadActivity implements View.OnClickListener {

    private LinearLayout knowledgeContainer;
    private String subjectId, subjectName;
    /**
     * Maps a subject id, parsed as an int, to the index of the row last tapped in that subject.
     */
    private HashMap<Integer, Integer> selectedPositions = new HashMap<>();
    /**
     * Index of the row whose click flag is visible; it defaults to 0, the first row.
     */
    private int selectedIndex = 0;
    private UserInfoModelNew currentUser;

    @Override
    protected void initData() {
        setActionBarEnabled(false);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        subjectId = getIntent().getStringExtra("sId");
        subjectName = getIntent().getStringExtra("sName");

        // subjectId must already be read, because getSavedSelection parses it to look up this
        // subject's entry.
        HashMap<Integer, Integer> map = SpUtils.getForecastClickMap();
        if (map != null) {
            selectedPositions.putAll(map);
            selectedIndex = getSavedSelection();
        }
        currentUser = SpUtils.getUserInfo();
        setupViews();
    }

    private void setupViews() {
        actionBars.setTitle(subjectName);
        actionBars.setLeftImgBack(this);
        knowledgeContainer = (LinearLayout) findViewById(R.id.llItemContent);
        findViewById(R.id.rlFastPractice).setOnClickListener(this);
        // The schedule is requested only when nothing is stored yet.
        if (TextUtils.isEmpty(SpUtils.getRecommendScheduleData())) {
            loadSchedule();
        }
        loadForecast(subjectId);
        checkCache();
    }

    /**
     * 检查缓存，为空时重新获取
     */
    private void checkCache() {
        // trim makes a stored value that is only whitespace count as empty.
        if (TextUtils.isEmpty(SpUtils.getRecommendScheduleData().trim())) {
            CommonUtils.fetchRecommendSchedule();
        }
    }

    /**
     * 加载推荐的进度
     */
    private void loadSchedule() {
        HttpUtils.getInstance().request(AppConstants.NEW_RECOMMEND_STAGE,
                null, new ResponseListener() {
                    @Override
                    public void onResponse(String json) {
                        RecScheduleResModel info = HttpUtils.parseJson(json, RecScheduleResModel.class);
                        if (info != null && info.res != null) {
                            // Only a response with a non-empty begin_period is stored, so an empty
                            // answer leaves the store empty for the next check.
                            if (info.res.begin_period != null && info.res.begin_period.size() != 0) {
                                SpUtils.setRecommendScheduleData(json);
                            }
                        }
                    }
                }
        ).setTag(this.toString());
    }

    private void loadForecast(final String sId) {
        String userId = currentUser.user_id;
        // An empty string is used so the URL gets an empty user segment instead of a null.
        if (TextUtils.isEmpty(userId)) {
            userId = "";
        }
        // The formatted URL doubles as the cache key, so each subject and user pair has its own
        // cached entry.
        final String url = HttpUtils.formatUrl(AppConstants.MAP_FORECAST, sId, userId);
        if (!AppUtils.isNetworkConnected()) {
            // Offline, the cached JSON for this exact URL is shown; nothing happens if it was
            // never cached.
            loadFromCache(url);
        } else {
            setLoading(true);
            HttpUtils.getInstance().request(url, new ResponseListener() {
                @Override
                public void onResponse(String json) {
                    setLoading(false);
                    // Saved before rendering, so a later offline visit can show this same
                    // response.
                    InterfaceCacheDao.getInstance().saveJson(url, json);
                    showKnowledgeList(json);
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    super.onErrorResponse(volleyError);
                    setLoading(false);
                }
            }).setTag(this.toString());
        }
    }

    /**
     * 从缓存中获取数据
     */
    private void loadFromCache(String url) {
        String json = InterfaceCacheDao.getInstance().getJson(url);
        if (!TextUtils.isEmpty(json)) {
            showKnowledgeList(json);
        }
    }

    private void showKnowledgeList(String json) {
        ForeKPListResModel info = HttpUtils.parseJson(json, ForeKPListResModel.class);
        // An empty or unparsable list shows an error tip and leaves any rows already on screen.
        if (info != null && info.res != null && info.res.size() != 0) {
            // Clearing first makes a reload replace the rows instead of adding duplicates.
            knowledgeContainer.removeAllViews();
            for (int k = 0; k < info.res.size(); k++) {
                View view = LayoutInflater.from(this).inflate(R.layout.adapter_forecast_subject_list, null);
                TextView kpName = (TextView) view.findViewById(R.id.kpName);
                TextView kpSubNum = (TextView) view.findViewById(R.id.kpSubNum);
                TextView tvQuestionType = (TextView) view.findViewById(R.id.tvQuestionType);
                LinearLayout authorityForecast = (LinearLayout) view.findViewById(R.id.authorityForecast);
                ForeKPListResModel.ForecastKPListModel knowledgePoint = info.res.get(k);
                kpName.setText(knowledgePoint.kp_name);
                kpSubNum.setText(knowledgePoint.kp_sub_num);
                tvQuestionType.setText(CommonUtils.getQuestionTypeName(knowledgePoint.kp_ctype));
                // The tags carry the row index (tag_first), the model (tag_second) and the click
                // target (tag_three: 1 for the whole row, 2 for the authority area). onClick's
                // default branch reads all three.
                view.setTag(R.id.tag_first, k);
                view.setTag(R.id.tag_second, knowledgePoint);
                view.setTag(R.id.tag_three, 1);
                view.setOnClickListener(this);

                authorityForecast.setTag(R.id.tag_first, k);
                authorityForecast.setTag(R.id.tag_second, knowledgePoint);
                authorityForecast.setTag(R.id.tag_three, 2);
                authorityForecast.setOnClickListener(this);
                knowledgeContainer.addView(view);
            }
            // Must run after the rows are added, because it walks the container's children, whose
            // order matches info.res.
            updateSelectionFlags();
        } else {
            CommonUtils.showErrorTip(this, R.string.info_json_error);
        }
    }

    private void updateSelectionFlags() {
        if (knowledgeContainer != null && knowledgeContainer.getChildCount() > 0) {
            for (int index = 0; index < knowledgeContainer.getChildCount(); index++) {
                View v = knowledgeContainer.getChildAt(index);
                ImageView ivClickFlag = (ImageView) v.findViewById(R.id.ivClickFlag);
                // With selectedIndex 2 only the third row shows its flag. The others use
                // INVISIBLE, which keeps their space in the layout.
                if (selectedIndex == index) {
                    ivClickFlag.setVisibility(View.VISIBLE);
                } else {
                    ivClickFlag.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public int setContentView() {
        return R.layout.activity_forecast;
    }

    private int getSavedSelection() {
        // subjectId must be numeric, because Integer.parseInt throws otherwise. For example,
        // subject "3" with the saved map {3=4} returns 4, and a subject missing from the map
        // returns 0.
        if (selectedPositions == null || !selectedPositions.containsKey(Integer.parseInt(subjectId))) {
            return 0;
        }
        return selectedPositions.get(Integer.parseInt(subjectId));
    }

    @Override
    protected void onDestroy() {
        try {
            // The whole per-subject map is written back so the selection survives the next launch.
            SpUtils.setForecastClickMap(selectedPositions);
            de.greenrobot.event.EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.rlFastPractice:
                intent = new Intent(this, ForeQuestionActivity.class);
                intent.putExtra("subjectId", subjectId);
                intent.putExtra("qType", "qk");
                intent.putExtra("startindex", 0);
                startActivity(intent);
                break;
            case R.id.left_image:
                onBackPressed();
                break;
            default:
                try {
                    // Casting the tags unboxes them; any failure here is caught below and the
                    // click is ignored.
                    int target = (int) view.getTag(R.id.tag_three);
                    int index = (int) view.getTag(R.id.tag_first);
                    ForeKPListResModel.ForecastKPListModel data = (ForeKPListResModel.ForecastKPListModel) view.getTag(R.id.tag_second);
                    selectedIndex = index;
                    if (selectedPositions != null) {
                        // The choice is also saved right away, not only in onDestroy.
                        selectedPositions.put(Integer.parseInt(subjectId), selectedIndex);
                        CommonUtils.saveIntMap(selectedPositions);
                    }
                    updateSelectionFlags();
                    if (target == 1) {
                        MobclickAgent.onEvent(getApplicationContext(), "zhishidian_list");
                        // 跳转到考点界面
                        if (data != null) {
                            startActivity(new Intent(this, TestPointActivity.class)
                                    .putExtra("kp_id", data.kp_id)
                                    .putExtra("kp_name", data.kp_name)
                                    .putExtra("subject_id", subjectId)
                            );
                        }
                    } else if (target == 2) {
                        MobclickAgent.onEvent(getApplicationContext(), "forecast");
                        // 跳转到预测界面
                        if (data != null) {
                            startActivity(new Intent(this, AuthorityActivity.class)
                                    .putExtra("kp_id", data.kp_id)
                                    .putExtra("kp_name", data.kp_name));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
