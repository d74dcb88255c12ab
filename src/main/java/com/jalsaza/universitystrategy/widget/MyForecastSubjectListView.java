/*
 * Shows a user's forecast questions for one subject as a paged list, with pull-to-refresh,
 * load-more and an empty placeholder. setSubjectId starts the first load, so userId must be set
 * before it, because the request URL trims it. loadData asks the server for pages of 20 starting
 * after the rows already held; without a network it reads a cached response keyed by the same URL
 * instead. Both paths feed parseResponse, which appends rows to the shared items list that
 * ForecastAdapter displays. Tapping a row opens ForeQuestionActivity for that row's date.
 */
package com.jalsaza.universitystrategy.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.activity.ForeQuestionActivity;
import com.jalsaza.universitystrategy.activity.TiKuNewActivity;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.interfaceModel.ForeMyQuestionModel;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.MyQuestionResModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyForecastSubjectListView extends LinearLayout implements AdapterView.OnItemClickListener, OnRefreshListener, OnLoadMoreListener {

    private ListView listView;
    private RelativeLayout emptyLayout;         // 无数据占位图
    /**
     * Both refresh and load-more callbacks come from this layout and route back into loadData.
     */
    private SwipeToLoadLayout swipeLayout;      // 下拉刷新布局

    private List<ForeMyQuestionModel> items;
    private ForecastAdapter adapter;
    /**
     * Must be non-null before setSubjectId, since loadData calls trim on it.
     */
    private String userId;                      // 用户Id
    private String subjectId;                   // 科目Id
    private Context context;

    public MyForecastSubjectListView(Context context) {
        super(context);
        initLayout(context);
    }

    private void initLayout(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_myforecast_subject_list, this);

        findViews();
        setupGoButton();
        setupList();
    }

    private void findViews() {
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
        listView = (ListView) findViewById(R.id.lv_forecast_list);
        emptyLayout = (RelativeLayout) findViewById(R.id.rlEmptyLayout);
    }

    private void setupGoButton() {
        // The hosting context is cast to Activity so it can be finished after TiKuNewActivity is
        // launched.
        findViewById(R.id.tvGoGrabQuestion).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MyForecastSubjectListView.this.context.startActivity(new Intent(MyForecastSubjectListView.this.context, TiKuNewActivity.class));
                ((Activity) MyForecastSubjectListView.this.context).finish();
            }
        });
    }

    private void setupList() {
        items = new ArrayList<>();
        adapter = new ForecastAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSubjectId(String subjectId) {
        // Each new subject clears the list and reloads from offset 0.
        this.subjectId = subjectId;
        loadData(true);
    }

    /**
     * 加载数据
     *
     * @param isRefresh 是否刷新
     */
    private void loadData(final boolean isRefresh) {
        // On refresh the old rows are dropped first, so the offset below becomes 0.
        if (isRefresh) {
            items.clear();
            adapter.notifyDataSetChanged();
        }

        // The offset is the number of rows already shown: after a first page of 20, load-more asks
        // for offset 20 with the same page size of 20.
        int offset = items.size();

        // 拼接请求接口Url
        final String url = HttpUtils.formatUrl(AppConstants.URL_MY_FORECAST_QUESTIONS,
                userId.trim(),
                subjectId,
                offset,
                20);

        // The refresh indicator is stopped right away here because the cache read does not wait on
        // a request.
        if (!AppUtils.isNetworkConnected()) { // 加载本地缓存
            loadCache(url, isRefresh);
            CommonUtils.stopRefreshing(swipeLayout);
        } else {
            swipeLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.INVISIBLE);
            // The list is shown and the placeholder hidden before the request, so a refresh starts
            // with an empty list rather than a leftover placeholder.
            HttpUtils.getInstance().get(url, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    CommonUtils.stopRefreshing(swipeLayout);
                    InterfaceResponseBase forecastResponseNew = HttpUtils.parseJson(response, InterfaceResponseBase.class);
                    if (forecastResponseNew == null) {
                        CommonUtils.showErrorTip((Activity) context, R.string.info_json_error);
                    } else if ("0".equals(forecastResponseNew.errcode)) {
                        // The body is parsed twice, first into the base model to check errcode,
                        // then inside parseResponse into the full list model.
                        parseResponse(response, isRefresh);
                        if (isRefresh) {
                            // Only refresh responses are stored, and their URL carries offset 0,
                            // so the offline path can serve the first page.
                            InterfaceCacheDao.getInstance().saveJson(url, response);
                        }
                    } else {
                        CommonUtils.showErrorTip((Activity) context, forecastResponseNew.errmsg);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    CommonUtils.stopRefreshing(swipeLayout);
                }
            });
        }
    }

    /**
     * 加载缓存数据
     */
    private void loadCache(String url, boolean isRefresh) {
        // On refresh, a missing or empty cache entry shows the empty placeholder and hides the list.
        String json = InterfaceCacheDao.getInstance().getJson(url);
        // A cached body goes through the same parsing as a live response, so it shows and appends
        // rows the same way.
        if (!TextUtils.isEmpty(json)) {
            parseResponse(json, isRefresh);
        } else if (isRefresh) {
            emptyLayout.setVisibility(View.VISIBLE);
            swipeLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 解析响应
     */
    private void parseResponse(String response, boolean isRefresh) {
        MyQuestionResModel forecastResponse = HttpUtils.parseJson(response,
                MyQuestionResModel.class);
        if (forecastResponse == null) {
            CommonUtils.showErrorTip((Activity) getContext(), R.string.info_json_error);
        } else {
            // An empty result shows the placeholder only on refresh; on load-more the existing
            // rows stay as they are.
            if (AppUtils.isCollectionEmpty(forecastResponse.res) && isRefresh) {
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.GONE);
                items.addAll(forecastResponse.res);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRefresh() {
        loadData(true);
    }

    @Override
    public void onLoadMore() {
        loadData(false);
    }

    private String formatDate(String pattern, Long time) {
        // time is in seconds and is multiplied by 1000 for Date: 86400 becomes 86,400,000 ms, one
        // day after the epoch, formatted in the device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        return format.format(new Date(time * 1000L));
    }

    /**
     * Launches the question screen for the tapped row's date with fixed extras kp_id "0" and qType
     * "qs".
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 打开所选日期的预测题
        if (items == null || position >= items.size()) {
            // Guards against a tap on a position beyond the loaded rows.
            return;
        }
        ForeMyQuestionModel item = items.get(position);
        MobclickAgent.onEvent(context.getApplicationContext(), "detail_pager");
        Intent it = new Intent(context, ForeQuestionActivity.class);
        it.putExtra("kp_id", "0");
        it.putExtra("qType", "qs");
        // A subjectId of "0" makes each row supply its own subject_id; otherwise every row uses
        // the current subjectId.
        if (subjectId.equals("0")) {
            it.putExtra("subjectId", item.subject_id);
        } else {
            it.putExtra("subjectId", subjectId);
        }
        it.putExtra("date", item.date);
        context.startActivity(it);
    }

    /**
     * 列表适配器
     */
    class ForecastAdapter extends BaseAdapter {
        /**
         * Reads straight from the outer items list, so notifyDataSetChanged after each change to
         * items keeps it in step.
         */
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the model; onItemClick reads items directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Row views are recycled, and the holder avoids repeating findViewById on reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.adapter_myforecast_subject_list, null);
                holder.dateView = (TextView) convertView.findViewById(R.id.myCollectionDate);
                holder.numView = (TextView) convertView.findViewById(R.id.myCollectionNum);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (!AppUtils.isCollectionEmpty(items)) {
                // date is parsed as a number of seconds; the date text is only written when it is
                // positive.
                Long time = Long.parseLong(items.get(position).date);
                if (time > 0) {
                    holder.dateView.setText(formatDate("yyyy年MM月dd日",
                            time));
                }
                holder.numView.setText(items.get(position).num);
            }

            return convertView;
        }

        class ViewHolder {
            TextView dateView;
            TextView numView;
        }
    }
}
