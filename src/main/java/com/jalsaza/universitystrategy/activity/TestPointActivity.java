/*
 * Lists the forecast knowledge points for the subject and point ids passed in the Intent. Each row
 * shows a colored progress ring for the point's attendance rate, its name and a difficulty rating,
 * and tapping a row opens ForeQuestionActivity. onResume reloads the saved user and calls
 * loadPoints(true), and pull-to-refresh does the same. loadPoints fetches over HTTP and caches the
 * JSON under the request URL, or reads that cache when offline. showPoints parses either source
 * into the points list, which PointAdapter reads by reference, so the list must be changed only
 * together with a notify or a new adapter.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.interfaceModel.ForeKPListResModel;
import com.jalsaza.universitystrategy.model.interfaceModel.KPListPointResModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.ForecastCircleView;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class TestPointActivity extends BaseLoadActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnRefreshListener{
    private String kpId;
    private String subjectId;
    private String kpName;

    private ListView listView;
    /**
     * Backing list shared by reference with PointAdapter. showPoints mutates it in place and then
     * notifies the adapter.
     */
    private List<ForeKPListResModel.ForecastKPListModel> points;
    private PointAdapter adapter;
    /**
     * Assigned in onResume before loadPoints reads its user_id for the URL and token.
     */
    private UserInfoModelNew userInfo;


    private SwipeToLoadLayout swipeLayout;

    @Override
    protected void initData() {
        kpId = getIntent().getStringExtra("kp_id");
        kpName = getIntent().getStringExtra("kp_name");
        subjectId = getIntent().getStringExtra("subject_id");
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        listView = (ListView) findViewById(R.id.lvTextPoint);
        swipeLayout=(SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        // Only pull-down refresh is used, and every load replaces the list.
        swipeLayout.setLoadMoreEnabled(false);
        swipeLayout.setOnRefreshListener(this);
        actionBars.setTitle(kpName);
        actionBars.setLeftImgBack(this);
        points = new ArrayList<>();
    }

    @Override
    public int setContentView() {
        return R.layout.activity_forecast_testpoint_list;
    }

    @Override
    public void onRefresh() {
        // loadPoints is called only when this network check passes.
        if (CommonUtils.checkNetworkAndStopRefresh(this, swipeLayout)) {
            loadPoints(true);
        }
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    protected void loadPoints(final boolean refresh) {
        // The same URL string is the cache key for both saveJson and getJson. A change in subject,
        // point, user or token therefore misses the earlier cache entry.
        final String url = HttpUtils.formatUrl(AppConstants.FORECAST_KP_LIST_URL, subjectId, kpId, userInfo.user_id, AppUtils.computeUserToken(userInfo.user_id));
        if (!AppUtils.isNetworkConnected()) {
            CommonUtils.stopRefreshing(swipeLayout);
            loadCachedPoints(url, refresh);
        } else {
            // During a swipe gesture the layout's own spinner already shows progress, so the full
            // loading overlay is used only for other loads, such as the one from onResume.
            if (!swipeLayout.isRefreshing() && !swipeLayout.isLoadingMore()) {
                setLoading(true);
            }
            HttpUtils.getInstance().get(url, new ResponseListener() {
                @Override
                public void onResponse(String result) {
                    setLoading(false);
                    CommonUtils.stopRefreshing(swipeLayout);
                    showPoints(result, refresh);
                    // Only refresh loads are cached, and every call in this file passes true.
                    if (refresh) {
                        InterfaceCacheDao.getInstance().saveJson(url, result);
                    }
                }
                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    setLoading(false);
                    CommonUtils.stopRefreshing(swipeLayout);
                }
            }).setTag(toString());
        }
    }

    private void loadCachedPoints(String url, boolean refresh) {
        String cachedJson = InterfaceCacheDao.getInstance().getJson(url);
        // With no cached entry nothing is shown and the list keeps its current rows.
        if (cachedJson != null) {
            showPoints(cachedJson, refresh);
        }
    }

    private void showPoints(String result, boolean refresh) {
        KPListPointResModel model = HttpUtils.fromJson(result, KPListPointResModel.class);
        if (model == null) {
            CommonUtils.showErrorTip(this, R.string.info_json_error);
        } else {
            // An errcode of "0" means success; any other value shows the server's errmsg instead.
            if ("0".equals(model.errcode)) {
                // This returns before the refresh clear, so an empty kp_list leaves the previous
                // rows on screen.
                if (model.res == null || AppUtils.isCollectionEmpty(model.res.kp_list)) {
                    return;
                }
                // A refresh replaces the rows; a non-refresh call appends to them.
                if (refresh) {
                    points.clear();
                }
                points.addAll(model.res.kp_list);
                // The adapter and the item click listener are attached on the first non-empty
                // result, so there is nothing to tap before data arrives.
                if (adapter == null) {
                    adapter = new PointAdapter(points);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(this);
                } else {
                    adapter.notifyDataSetChanged();
                }
            } else {
                CommonUtils.showErrorTip(this, model.errmsg);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        userInfo = SpUtils.getUserInfo();
        loadPoints(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MobclickAgent.onEvent(getApplicationContext(), "exercise_list");
        // Indexing points by position works because the adapter shows this same list in order.
        ForeKPListResModel.ForecastKPListModel model = points.get(position);
        if (model == null) {
            return;
        }
        Intent intent = new Intent(this, ForeQuestionActivity.class);
        intent.putExtra("subjectId", subjectId);
        intent.putExtra("kp_id", model.kp_id);
        // The question type and start index are fixed for every point opened from this list.
        intent.putExtra("qType", "q5");
        intent.putExtra("startindex", 0);
        this.startActivity(intent);
    }

    static class PointAdapter extends BaseAdapter {
        private List<ForeKPListResModel.ForecastKPListModel> models;

        public PointAdapter(List<ForeKPListResModel.ForecastKPListModel> models) {
            this.models = models;
        }

        @Override
        public int getCount() {
            return models.size();
        }

        @Override
        public Object getItem(int position) {
            return getModel(position);
        }

        public ForeKPListResModel.ForecastKPListModel getModel(int position) {
            return models.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_forecast_testpoint_list, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.circleView = (ForecastCircleView) convertView.findViewById(R.id.circlePrograss);
                viewHolder.kpNameView = (TextView) convertView.findViewById(R.id.kpName);
                viewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar1);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            ForeKPListResModel.ForecastKPListModel model = getModel(pos);
            // A null or blank rate shows an empty ring in the same blue as the lowest band. A
            // non-numeric rate makes parseFloat throw NumberFormatException.
            if(model.kp_attendance_rate!=null && !TextUtils.isEmpty(model.kp_attendance_rate.trim())){
                float rate = Float.parseFloat(model.kp_attendance_rate);
                // The color bands are 100 and above, 90 to just under 100, 80 to just under 90,
                // and everything lower. For example, 85.5 takes the third band and 42 takes the
                // blue one.
                if (rate >= 100) {
                    viewHolder.circleView.setSelectColor(Color.rgb(0xff, 0x97, 0x75));
                    viewHolder.circleView.setTextColor(Color.rgb(0xff, 0x97, 0x75));
                } else if(rate >= 90 && rate<100) {
                    viewHolder.circleView.setSelectColor(Color.rgb(0xff, 0xd2, 0x96));
                    viewHolder.circleView.setTextColor(Color.rgb(0xff, 0xd2, 0x96));
                } else if(rate>=80 && rate<90){
                    viewHolder.circleView.setSelectColor(Color.rgb(0xdb, 0xeb, 0x86));
                    viewHolder.circleView.setTextColor(Color.rgb(0xdb, 0xeb, 0x86));
                } else{
                    viewHolder.circleView.setSelectColor(Color.rgb(0x89, 0xd8, 0xfb));
                    viewHolder.circleView.setTextColor(Color.rgb(0x89, 0xd8, 0xfb));
                }
                // The rate is clamped after the color is chosen, so 130 draws a full ring at 100.
                // Because of this the ring never overfills.
                if(rate>=100){
                    rate=100f;
                }
                viewHolder.circleView.setProgress(rate);
            }else{
                viewHolder.circleView.setProgress(0);
                viewHolder.circleView.setSelectColor(Color.rgb(0x89, 0xd8, 0xfb));
                viewHolder.circleView.setTextColor(Color.rgb(0x89, 0xd8, 0xfb));
            }
            viewHolder.kpNameView.setText(model.kp_name);

            // kp_difficulty is used directly as the rating bar's integer progress, and empty gives
            // 0. A value such as "2.5" makes parseInt throw.
            viewHolder.ratingBar.setProgress(TextUtils.isEmpty(model.kp_difficulty) ? 0 : Integer.parseInt(model.kp_difficulty));
            return convertView;
        }
    }

    /**
     * Holds the row's child views, stored as the row's tag, so recycled rows skip the findViewById
     * lookups.
     */
    private static class ViewHolder {
        ForecastCircleView circleView;
        TextView kpNameView;
        RatingBar ratingBar;
    }

}
