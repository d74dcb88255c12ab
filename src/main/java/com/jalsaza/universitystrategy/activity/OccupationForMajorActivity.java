/*
 * Shows a list of occupations for the stored user's major, with pull-to-refresh, an empty view and
 * a cache for offline use. initView turns on loading and calls loadData(true). loadData builds the
 * URL from the user id, a token, an offset and the page size, then reads the cached first page
 * when offline or requests it and caches it. parseResponse validates errcode, fills the items list
 * behind OccupationAdapter and switches between the list and the empty view. The load-more
 * callback only stops its spinner, so loadData(false) is never called here, and tapping a row
 * opens OccupationForMajorListActivity with that occupation's id and name.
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
import com.jalsaza.universitystrategy.base.AdapterViewHolder;
import com.jalsaza.universitystrategy.base.BaseListAdapter;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.interfaceModel.OccupationForMajorResponseModel;
import com.jalsaza.universitystrategy.model.interfaceModel.OccupationForMajorinfo;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 专业对应职业
 */
public class OccupationForMajorActivity extends BaseLoadActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener,OnRefreshListener,OnLoadMoreListener {
    private SwipeToLoadLayout swipeLayout;//下拉刷新
    private ListView listView;
    private View emptyView;

    private UserInfoModelNew user;

    /**
     * Backing list held by OccupationAdapter; it is cleared and refilled in place on refresh.
     */
    private List<OccupationForMajorinfo> items;
    /**
     * Row offset of the requested page. It is reset to 0 on refresh, advanced by PAGE_SIZE
     * otherwise and stepped back by PAGE_SIZE when a request fails.
     */
    private double offset;
    private OccupationAdapter adapter;

    @Override
    public int setContentView() {
        return R.layout.activity_user_fans2;
    }

    @Override
    protected void initData() {
        setActionBarEnabled(true);

        user = SpUtils.getUserInfo();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setTitle(CommonUtils.getAppString(R.string.occupation_for_major_title));
        actionBars.setLeftImgBack(this);

        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        swipeLayout.setOnLoadMoreListener(this);
        swipeLayout.setOnRefreshListener(this);

        listView = (ListView) findViewById(R.id.lvMessageSeeme);
        emptyView=findViewById(R.id.llEmptyMessageLayout);

        // Loading is cleared on every path that loadData(true) takes: offline cache, response or
        // error.
        setLoading(true);

        items = new ArrayList<OccupationForMajorinfo>();

        loadData(true);
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    @Override
    public void onLoadMore() {
        // Only ends the load-more spinner; no further page is requested.
        swipeLayout.setLoadingMore(false);
    }

    @Override
    public void onRefresh() {
        loadData(true);
    }

    private void loadData(final boolean refresh) {
        // Example: the first page uses offset 0 and the next uses 30. AppConstants.PAGE_SIZE is passed
        // alongside.
        offset = refresh ? 0 :(offset+ AppConstants.PAGE_SIZE);
        // The offset is part of the URL, so the cache entry saved on refresh is keyed by the
        // offset-0 URL.
        final String url = HttpUtils.formatUrl(AppConstants.OCCUPATION_FOR_MAJOR_URL, user.user_id,
                AppUtils.computeUserToken(user.user_id),offset,AppConstants.PAGE_SIZE);

        // offline refresh falls back to the cached first page
        if(!AppUtils.isNetworkConnected() && refresh){
            setLoading(false);
            CommonUtils.stopRefreshing(swipeLayout);
            loadFromCache(url,true);
            return;
        }

        // Online loads hide the empty view up front, and parseResponse shows it again if a refresh
        // returns no rows.
        emptyView.setVisibility(View.GONE);
        swipeLayout.setVisibility(View.VISIBLE);

        HttpUtils.getInstance().request(url, new ResponseListener() {
            @Override
            public void onResponse(String json) {
                if(refresh){
                    // Saved before parsing, so even a body with an error errcode replaces the
                    // cached first page.
                    InterfaceCacheDao.getInstance().saveJson(url,json);
                }
                setLoading(false);
                CommonUtils.stopRefreshing(swipeLayout);
                parseResponse(json, refresh);
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
                // Steps the offset back by one page; the next refresh sets it to 0 again.
                offset -= AppConstants.PAGE_SIZE;
                setLoading(false);
                CommonUtils.stopRefreshing(swipeLayout);
            }
        }).setTag(toString());
    }

    private void loadFromCache(String url, boolean refresh) {
        String json = InterfaceCacheDao.getInstance().getJson(url);

        // A null or empty string both mean nothing is cached, so the empty view replaces the list.
        if(TextUtils.isEmpty(json)){
            emptyView.setVisibility(View.VISIBLE);
            swipeLayout.setVisibility(View.GONE);
            return;
        }
        else{
            emptyView.setVisibility(View.GONE);
            swipeLayout.setVisibility(View.VISIBLE);
        }

        parseResponse(json,refresh);
    }

    private void parseResponse(String json, boolean refresh) {
        OccupationForMajorResponseModel response = HttpUtils.fromJson(json, OccupationForMajorResponseModel.class);
        if(response==null){
            CommonUtils.showErrorTip(OccupationForMajorActivity.this, R.string.info_json_error);
            return;
        }
        // Only errcode "0" counts as success; any other value, null included, shows errmsg.
        if(!"0".equals(response.errcode)){
            CommonUtils.showErrorTip(OccupationForMajorActivity.this,response.errmsg);
            return;
        }

        if(response.res!=null&&!AppUtils.isCollectionEmpty(response.res.list)){
            // Refresh clears the list before appending, while a later page appends to the rows
            // already shown.
            if(refresh){
                items.clear();
            }
            items.addAll(response.res.list);

            if(adapter==null){
                adapter = new OccupationAdapter(items,R.layout.adapter_occupation_for_major);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(this);
            }
            else{
                adapter.notifyDataSetChanged();
            }
        }
        else{
            // An empty refresh shows the empty view but leaves items and the adapter unchanged
            // behind it. An empty later page changes nothing.
            if(refresh){
                emptyView.setVisibility(View.VISIBLE);
                swipeLayout.setVisibility(View.GONE);
            }
        }
    }

    private static class OccupationAdapter extends BaseListAdapter<OccupationForMajorinfo>{

        public OccupationAdapter(List<OccupationForMajorinfo> datas, int res) {
            super(datas, res);
        }

        @Override
        public void convert(AdapterViewHolder helper, int position, OccupationForMajorinfo item) {
            helper.setText(R.id.tvOccupationName, item.name);

            // A salary of "-" is shown as is, and any other value gets a yen sign, e.g. "8000"
            // becomes "¥8000". The label is dark grey and the amount red.
            helper.setText(R.id.tvSalary, buildSpannable("就业薪酬：", new ForegroundColorSpan(Color.rgb(68, 68, 68)),
                   "-".equals(item.salary) ? item.salary :"\u00a5"+item.salary, new ForegroundColorSpan(Color.rgb(245, 81, 80))));

            helper.setText(R.id.tvOccupationDesc,item.intro);

            // Jobs are joined with one leading space each and then trimmed, e.g. ["A","B"] gives
            // "A B"; a null or empty list gives an empty string.
            StringBuilder sb = new StringBuilder();
            if(!AppUtils.isCollectionEmpty(item.typical_job)){
                for (String job : item.typical_job) {
                    sb.append(" ").append(job);
                }
            }
            helper.setText(R.id.tvOccupationModel, buildSpannable("典型职业:", new ForegroundColorSpan(Color.rgb(68, 68, 68)),
                    sb.toString().trim(), new ForegroundColorSpan(Color.rgb(160, 160, 160))));
        }

        /**
         * Concatenates two runs, each coloured over its whole length. EXCLUSIVE_EXCLUSIVE keeps
         * text inserted at a run's edges from taking its colour.
         */
        private SpannableStringBuilder buildSpannable(String text, ForegroundColorSpan strapColor , String number, ForegroundColorSpan numberColor){
            SpannableStringBuilder ssb = new SpannableStringBuilder();

            SpannableString ss1 = new SpannableString(text);
            ss1.setSpan(strapColor, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(ss1);

            SpannableString ss2 = new SpannableString(number);
            ss2.setSpan(numberColor, 0, number.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(ss2);

            return ssb;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // No header is added to this ListView, so position indexes items directly.
        OccupationForMajorinfo item = items.get(position);
        if(item!=null){
            startActivity(new Intent(OccupationForMajorActivity.this,OccupationForMajorListActivity.class)
                    .putExtra("occupation_id", item.id)
                    .putExtra("occupation_name",item.name));
        }
    }
}
