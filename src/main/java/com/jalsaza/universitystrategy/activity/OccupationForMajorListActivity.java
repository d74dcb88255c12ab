/*
 * Shows a paged list of occupations for the occupation id passed in the launching intent, each row
 * with its name and average salary, and opens a detail screen when a row is tapped. initView
 * starts the first load, and pull-to-refresh and load-more call loadData, which either sends a
 * network request or, for a first page with no network, reads cached JSON. Both paths end in
 * parseResponse, which adds rows to the occupations list and creates or refreshes the adapter. The
 * offset and noMoreData fields carry paging state between calls.
 */
package com.jalsaza.universitystrategy.activity;

import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.utils.AppUtils;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.base.BaseListAdapter;
import com.jalsaza.universitystrategy.base.AdapterViewHolder;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.OccuForMajorsModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 关联职业列表
 */
public class OccupationForMajorListActivity extends BaseLoadActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnRefreshListener, OnLoadMoreListener {
    private View emptyView;
    private ListView listView;
    private OccupationAdapter adapter;
    private SwipeToLoadLayout swipeLayout;
    /**
     * Rows shown so far. The adapter is created with this list, and later pages are appended to it
     * and announced with notifyDataSetChanged. It must exist before the first loadData call.
     */
    private List<OccuForMajorsModel.OccuForMajorinfo> occupations;

    private UserInfoModelNew userInfo;
    /**
     * Start index of the most recently requested page. It moves forward by PAGE_SIZE before each
     * load-more and moves back if that request fails.
     */
    private int offset;//分页参数
    /**
     * Set when a page comes back empty. A reset page that has rows clears it. onLoadMore checks it
     * before sending a request.
     */
    private boolean noMoreData;//没有更多数据
    private String occupationId;//职业ID
    private String occupationName;//职业名称


    @Override
    public int setContentView() {
        return R.layout.activity_user_fans2;
    }


    @Override
    protected void initData() {
        setActionBarEnabled(true);
        userInfo = SpUtils.getUserInfo();
        // The id goes into every request URL, and the name becomes the action bar title in
        // initView.
        occupationId = getIntent().getStringExtra("occupation_id");
        occupationName = getIntent().getStringExtra("occupation_name");
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setTitle(occupationName);
        actionBars.setLeftImgBack(this);
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
        listView = (ListView) findViewById(R.id.lvMessageSeeme);

        emptyView = findViewById(R.id.llEmptyMessageLayout);
        // Each path through loadData clears the loading state again: the response, the error, and
        // the offline cache branch.
        setLoading(true);
        //初始化列表
        occupations = new ArrayList<>();
        loadData(true);
    }

    @Override
    public void onRefresh() {
        loadData(true);
    }

    @Override
    public void onLoadMore() {
        // When the end has been reached, only the load-more spinner is stopped and no request is
        // sent.
        if (noMoreData) {
            swipeLayout.setLoadingMore(false);
        } else {
            loadData(false);
        }
    }

    /**
     * 获取列表数据
     */
    private void loadData(final boolean isReset) {
        // A reset starts at 0. A load-more adds one page. For example, with PAGE_SIZE 20, three
        // load-mores after a refresh ask for offsets 20, 40 and 60.
        offset = isReset ? 0 : offset + AppConstants.PAGE_SIZE;
        final String url = HttpUtils.formatUrl(AppConstants.OCCU_FOR_MAJORS_URL,
                occupationId,
                offset, AppConstants.PAGE_SIZE, userInfo.user_id, AppUtils.computeUserToken(userInfo.user_id));

        // A load-more always goes to the network, whatever the connectivity. Only a reset load
        // with no connection reads the cache.
        if (AppUtils.isNetworkConnected() || !isReset) {
            emptyView.setVisibility(View.GONE);
            swipeLayout.setVisibility(View.VISIBLE);
            HttpUtils.getInstance().get(url, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    setLoading(false);
                    CommonUtils.stopRefreshing(swipeLayout);
                    // Only first-page responses are cached. They are keyed by the full URL, which
                    // is the same URL the offline branch builds and looks up in loadFromCache.
                    if (isReset) InterfaceCacheDao.getInstance().saveJson(url, response);
                    parseResponse(response, isReset);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    setLoading(false);
                    CommonUtils.stopRefreshing(swipeLayout);
                    // A failed first page swaps the list for the empty view. A failed load-more
                    // undoes the offset step, so the next attempt asks for the same page again.
                    if (isReset) {
                        emptyView.setVisibility(View.VISIBLE);
                        swipeLayout.setVisibility(View.GONE);
                    } else {
                        offset -= AppConstants.PAGE_SIZE;
                    }
                }
            }).setTag(toString());
        } else {
            setLoading(false);
            CommonUtils.stopRefreshing(swipeLayout);
            // Cache is read only on this reset path, so true is passed and a cached page replaces
            // the list.
            loadFromCache(url, true);
        }
    }

    /**
     * 从缓存加载
     */
    private void loadFromCache(String url, boolean isReset) {
        String response = InterfaceCacheDao.getInstance().getJson(url);
        // If no JSON is cached for this URL, the empty view is shown instead of the list.
        if (TextUtils.isEmpty(response)) {
            emptyView.setVisibility(View.VISIBLE);
            swipeLayout.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            swipeLayout.setVisibility(View.VISIBLE);
            parseResponse(response, isReset);
        }
    }

    /**
     * 返回成功数据
     */
    private void parseResponse(String response, boolean isReset) {
        // There are four outcomes. Unparseable JSON shows a generic error tip. A nonzero errcode
        // shows the server message. A null res does nothing. Otherwise the page's rows are applied
        // below.
        OccuForMajorsModel occupationModel = HttpUtils.fromJson(response, OccuForMajorsModel.class);
        if (occupationModel == null) {
            CommonUtils.showErrorTip(this, R.string.info_json_error);
        } else if (!"0".equals(occupationModel.errcode)) {
            CommonUtils.showErrorTip(this, occupationModel.errmsg);
        } else if (occupationModel.res != null) {
            if (AppUtils.isCollectionEmpty(occupationModel.res.list)) {
                noMoreData = true;
                // An empty later page keeps the rows already shown and only stops further loads.
                if (isReset) {
                    emptyView.setVisibility(View.VISIBLE);
                    swipeLayout.setVisibility(View.GONE);
                }
            } else {
                if (isReset) {
                    // Clearing first makes a refresh replace the rows rather than append
                    // duplicates.
                    occupations.clear();
                    noMoreData = false;
                }
                occupations.addAll(occupationModel.res.list);
                // The adapter and the click listener are attached only when the first non-empty
                // page arrives.
                if (adapter == null) {
                    adapter = new OccupationAdapter(occupations, R.layout.adapter_occupation_for_major_list);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(this);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes occupations directly, because the adapter is built on that list.
        OccuForMajorsModel.OccuForMajorinfo occupation = occupations.get(position);
        // Rows without a job_id do not open the detail screen.
        if (occupation != null && !TextUtils.isEmpty(occupation.job_id)) {
            startActivity(new Intent(this, OccupationForMajorInfoActivity.class).putExtra("job_id", occupation.job_id).putExtra("job_name", occupation.job_name));
        }
    }

    private static class OccupationAdapter extends BaseListAdapter<OccuForMajorsModel.OccuForMajorinfo> {
        public OccupationAdapter(List<OccuForMajorsModel.OccuForMajorinfo> objects, int layoutResId) {
            super(objects, layoutResId);
        }

        @Override
        public void convert(AdapterViewHolder helper, int position, OccuForMajorsModel.OccuForMajorinfo item) {
            helper.setText(R.id.tvOccupationName, item.job_name);
            // A salary of "-" is shown as it is. Any other value gets a ¥ prefix, so "8000"
            // becomes "¥8000". The label is drawn in dark gray and the value in red.
            helper.setText(R.id.tvSalary, createSalarySpan("就业薪酬：", new ForegroundColorSpan(Color.rgb(68, 68, 68)), "-".equals(item.salary_avg) ? item.salary_avg : "¥" + item.salary_avg, new ForegroundColorSpan(Color.rgb(245, 81, 80))));
        }

        /**
         * Builds "label + value" with each part colored over its whole length.
         * SPAN_EXCLUSIVE_EXCLUSIVE keeps the first color from spreading onto the text appended
         * after it.
         */
        private SpannableStringBuilder createSalarySpan(String text1, ForegroundColorSpan color1, String text2, ForegroundColorSpan color2) {
            SpannableStringBuilder salaryBuilder = new SpannableStringBuilder();
            SpannableString ss1 = new SpannableString(text1);
            ss1.setSpan(color1, 0, text1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            salaryBuilder.append(ss1);
            SpannableString ss2 = new SpannableString(text2);
            ss2.setSpan(color2, 0, text2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            salaryBuilder.append(ss2);
            return salaryBuilder;
        }
    }
}
