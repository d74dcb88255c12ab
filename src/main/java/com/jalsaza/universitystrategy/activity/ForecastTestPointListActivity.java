/*
 * Lists the forecast knowledge points for one subject and parent point taken from the launching
 * intent, with pull-to-refresh. Each onResume reloads the stored user and calls loadPoints(true).
 * That call fetches from the network, or renders the JSON cached for the same URL when offline,
 * and network responses received on refresh are cached as raw JSON. renderPoints checks the parsed
 * errcode, then fills the points list that backs PointAdapter. Each row shows an attendance-rate
 * ring coloured by band plus a difficulty rating, and tapping a row opens
 * ForecastTestPointQuestionActivity2 for that point.
 */
package com.jalsaza.universitystrategy.activity;

import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.utils.AppUtils;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.AdapterViewHolder;
import com.jalsaza.universitystrategy.base.BaseListAdapter;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.interfaceModel.KPListPointResModel;
import com.jalsaza.universitystrategy.model.interfaceModel.ForeKPListResModel.ForecastKPListModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.ForecastCircleView;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 押题 某一学科下的考点
 */
public class ForecastTestPointListActivity extends BaseLoadActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener,OnRefreshListener{
    private String kpId,kpName,subjectId;
    private PointAdapter adapter;

    private SwipeToLoadLayout swipeLayout;//下拉刷新
    private ListView listView;
    /**
     * Set in onResume, not initData. loadPoints reads user.user_id, so it must not run before the
     * first onResume.
     */
    private UserInfoModelNew user;

    /**
     * Backing list for PointAdapter. The adapter holds this same instance, so the list is changed
     * in place and never reassigned after initView.
     */
    private List<ForecastKPListModel> points;

    @Override
    protected void initData() {
        kpId = getIntent().getStringExtra("kp_id");
        kpName = getIntent().getStringExtra("kp_name");
        subjectId = getIntent().getStringExtra("subject_id");
    }

    @Override
    public int setContentView() {
        return R.layout.activity_forecast_testpoint_list;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        listView = (ListView) findViewById(R.id.lvTextPoint);
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        // Only pull-to-refresh is enabled, and every loadPoints call in this class passes true, so
        // each load replaces the list.
        swipeLayout.setLoadMoreEnabled(false);
        swipeLayout.setOnRefreshListener(this);

        actionBars.setTitle(kpName);
        actionBars.setLeftImgBack(this);

        points = new ArrayList<>();
    }

    @Override
    public void onRefresh() {
        loadPoints(true);
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    protected void loadPoints(final boolean refresh){
        final String url = HttpUtils.formatUrl(AppConstants.TEST_POINT_LIST_URL, subjectId, kpId,
                user.user_id,AppUtils.computeUserToken(user.user_id));

        // Offline: stop the spinner and render the JSON last cached under this exact URL, if any.
        if(!AppUtils.isNetworkConnected()){
            CommonUtils.stopRefreshing(swipeLayout);
            loadFromCache(url,refresh);
            return;
        }

        // The full loading view is used only when no swipe gesture already shows a spinner, e.g.
        // on the onResume load.
        if(!(swipeLayout.isRefreshing() || swipeLayout.isLoadingMore())){
            setLoading(true);
        }

        HttpUtils.getInstance().request(url, new ResponseListener() {
            @Override
            public void onResponse(String json) {
                setLoading(false);
                CommonUtils.stopRefreshing(swipeLayout);

                renderPoints(json,refresh);

                // Saved after rendering and regardless of errcode, so the cache holds the raw body
                // of the latest refresh response.
                if(refresh){
                    InterfaceCacheDao.getInstance().saveJson(url, json);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);

                setLoading(false);
                CommonUtils.stopRefreshing(swipeLayout);
            }
        }).setTag(toString());
    }

    private void loadFromCache(String url, boolean refresh) {
        String json = InterfaceCacheDao.getInstance().getJson(url);
        // With nothing cached, the list keeps whatever rows it already had.
        if(json!=null){
            renderPoints(json,refresh);
        }
    }

    private void renderPoints(String json, boolean refresh) {
        KPListPointResModel response = HttpUtils.fromJson(json, KPListPointResModel.class);
        if(response==null){
            CommonUtils.showErrorTip(ForecastTestPointListActivity.this, R.string.info_json_error);
            return;
        }
        // Only errcode "0" counts as success; any other value, null included, shows errmsg.
        if(!"0".equals(response.errcode)){
            CommonUtils.showErrorTip(ForecastTestPointListActivity.this,response.errmsg);
            return;
        }

        // A missing or empty kp_list changes nothing, so a refresh that returns no points keeps
        // the previous rows.
        if(response.res!=null&&!AppUtils.isCollectionEmpty(response.res.kp_list)){
            if(refresh){
                points.clear();
            }
            points.addAll(response.res.kp_list);

            // The adapter and item listener are created on the first non-empty result. Later
            // results only notify, since the adapter wraps the same list.
            if(adapter==null){
                adapter = new PointAdapter(points,R.layout.adapter_forecast_testpoint_list);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(this);
            }
            else{
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        user = SpUtils.getUserInfo();
        loadPoints(true);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        MobclickAgent.onEvent(getApplicationContext(),"exercise_list");

        // No header is added to this ListView, so position indexes points directly.
        ForecastKPListModel item = points.get(position);

        if(item!=null){
            // The question screen gets the subject, the point's kp_id, type "q5" and a start index
            // of 0.
            startActivity(new Intent(ForecastTestPointListActivity.this,
                    ForecastTestPointQuestionActivity2.class)

                    .putExtra("subjectId",subjectId)
                    .putExtra("kp_id", item.kp_id)
                    .putExtra("qType", "q5")
                    .putExtra("startindex", 0)
            );
        }
    }

    static class PointAdapter extends BaseListAdapter<ForecastKPListModel>{

        public PointAdapter(List<ForecastKPListModel> datas, int res) {
            super(datas, res);
        }

        @Override
        public void convert(AdapterViewHolder helper, int position, ForecastKPListModel item) {
            ForecastCircleView progressbar = (ForecastCircleView) helper.getView(R.id.circlePrograss);
            // A null or blank rate draws an empty ring in the lowest band's colour.
            if(item.kp_attendance_rate==null||TextUtils.isEmpty(item.kp_attendance_rate.trim()))
            {
                progressbar.setProgress(0f);
                progressbar.setSelectColor(Color.rgb(137, 216, 251));
                progressbar.setTextColor(Color.rgb(137, 216, 251));
            }
            else{
                // Text that is not numeric makes parseFloat throw NumberFormatException.
                float kp_attendance_rate = Float.parseFloat(item.kp_attendance_rate);
                // Bands are 100 and above, 90 to below 100, 80 to below 90, and everything lower;
                // e.g. a rate of 95 takes the second colour and draws 95.
                if (kp_attendance_rate >= 100){
                    progressbar.setSelectColor(Color.rgb(255, 151, 117));
                    progressbar.setTextColor(Color.rgb(255, 151, 117));
                }  else if(kp_attendance_rate >= 90&&kp_attendance_rate < 100){
                    progressbar.setSelectColor(Color.rgb(255, 210, 150));
                    progressbar.setTextColor(Color.rgb(255, 210, 150));
                }  else if(kp_attendance_rate >= 80&&kp_attendance_rate < 90){
                    progressbar.setSelectColor(Color.rgb(219, 235, 134));
                    progressbar.setTextColor(Color.rgb(219, 235, 134));
                } else{
                    progressbar.setSelectColor(Color.rgb(137, 216, 251));
                    progressbar.setTextColor(Color.rgb(137, 216, 251));
                }

                // The ring is capped at 100, so a rate of 120 draws 100 in the top band's colour.
                progressbar.setProgress(!(kp_attendance_rate >= 100) ? kp_attendance_rate : 100f);
            }

            helper.setText(R.id.kpName, item.kp_name);

            // kp_difficulty must be an integer string, or parseInt throws. It becomes the
            // RatingBar's raw progress, so its scale follows that bar's max.
            int difficultyNum = Integer.parseInt(item.kp_difficulty);

            RatingBar ratingBar = (RatingBar) helper.getView(R.id.ratingBar1);
            ratingBar.setProgress(difficultyNum);
        }
    }
}
