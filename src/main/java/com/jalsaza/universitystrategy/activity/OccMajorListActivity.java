/*
 * Shows a paged list of entries for one occupation, whose id and title arrive as intent extras.
 * initView starts a first-page load, pull-to-refresh reloads from offset 0 and load-more moves the
 * offset forward by one page. All three go through loadPage, which sends the request and passes
 * the JSON to renderResult. The first page's response is saved under its URL, and a refresh with
 * no connection renders that saved copy instead. renderResult fills the shared majors list that
 * MajorAdapter reads, and tapping a row that has a job id opens OccMajorInfoActivity.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.interfaceModel.OccuForMajorsModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 业界学科列表Activity
 */
public class OccMajorListActivity extends BaseLoadActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnRefreshListener, OnLoadMoreListener {
    private String occupationId;
    private String occupationName;
    private SwipeToLoadLayout swipeLayout;
    private ListView listView;
    private View emptyView;
    /**
     * Offset of the most recently requested page; it moves forward before a request and is moved
     * back when that page fails or returns an error code.
     */
    private int pageOffset;
    /**
     * Set once a page comes back with no rows, so onLoadMore stops requesting until a later page
     * with rows clears it.
     */
    private boolean noMoreData;
    private UserInfoModelNew userInfo;
    /**
     * The same list object is handed to MajorAdapter, so rows change by clearing or appending here
     * and then calling notifyDataSetChanged.
     */
    private List<OccuForMajorsModel.OccuForMajorinfo> majors;
    private MajorAdapter adapter;

    @Override
    public int setContentView() {
        return R.layout.activity_user_fans2;
    }

    @Override
    protected void initData() {
        this.setActionBarEnabled(true);
        userInfo = SpUtils.getUserInfo();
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

        // The list must exist before loadPage, since a response is appended to it.
        setLoading(true);
        majors = new ArrayList<>();
        loadPage(true);
    }

    @Override
    public void onRefresh() {
        // Reloads only when the check returns true.
        if (CommonUtils.checkNetworkAndStopRefresh(this, swipeLayout)) {
            loadPage(true);
        }
    }

    @Override
    public void onLoadMore() {
        // With no more data only the footer is stopped, so no request goes out.
        if (noMoreData) {
            swipeLayout.setLoadingMore(false);
        } else {
            loadPage(false);
        }
    }

    private void loadPage(final boolean isRefresh) {
        // Kept so renderResult can restore the offset if this page's response is unusable; for
        // example, from offset 0 a load-more requests offset PAGE_SIZE, and a failed parse puts it
        // back to 0.
        final int previousOffset = pageOffset;
        pageOffset = isRefresh ? 0 : pageOffset + AppConstants.PAGE_SIZE;
        // The URL carries the offset, so each page has its own URL and its own cache key.
        final String url = HttpUtils.buildUrl(AppConstants.OCCUPATION_MAJORS_URL, occupationId, pageOffset, AppConstants.PAGE_SIZE, userInfo.user_id, AppUtils.computeUserToken(userInfo.user_id));
        // Load-more always goes to the network; only a refresh without a connection falls back to
        // the cache.
        if (AppUtils.isNetworkConnected() || !isRefresh) {
            emptyView.setVisibility(View.GONE);
            swipeLayout.setVisibility(View.VISIBLE);
            HttpUtils.getInstance().get(url, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    OccMajorListActivity.this.setLoading(false);
                    CommonUtils.stopRefreshing(swipeLayout);
                    // Only first-page responses are stored, which is what an offline refresh later
                    // reads.
                    if (isRefresh) {
                        InterfaceCacheDao.getInstance().saveJson(url, response);
                    }
                    renderResult(response, isRefresh, previousOffset);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    OccMajorListActivity.this.setLoading(false);
                    CommonUtils.stopRefreshing(swipeLayout);
                    // A failed refresh hides the list behind the empty view, while a failed
                    // load-more keeps the rows and steps the offset back one page so the next
                    // attempt asks for the same page.
                    if (isRefresh) {
                        emptyView.setVisibility(View.VISIBLE);
                        swipeLayout.setVisibility(View.GONE);
                    } else {
                        pageOffset -= AppConstants.PAGE_SIZE;
                    }
                }
            }).setTag(toString());
        } else {
            setLoading(false);
            CommonUtils.stopRefreshing(swipeLayout);
            showCachedData(url, true);
        }
    }

    /**
     * Called only for an offline refresh, after pageOffset was reset to 0, so passing it as the
     * previous offset leaves it at 0 if the cached JSON is unusable; a missing or empty cache
     * shows the empty view.
     */
    private void showCachedData(String url, boolean isRefresh) {
        String json = InterfaceCacheDao.getInstance().getJson(url);
        if (TextUtils.isEmpty(json)) {
            emptyView.setVisibility(View.VISIBLE);
            swipeLayout.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            swipeLayout.setVisibility(View.VISIBLE);
            renderResult(json, isRefresh, pageOffset);
        }
    }

    private void renderResult(String result, boolean isRefresh, int previousOffset) {
        OccuForMajorsModel model = HttpUtils.parseJson(result, OccuForMajorsModel.class);
        // A parse failure or an errcode other than "0" undoes the offset move made in loadPage
        // before the error tip is shown.
        if (model == null || !"0".equals(model.errcode)) {
            pageOffset = previousOffset;
        }
        if (model == null) {
            CommonUtils.showErrorTip(this, R.string.info_json_error);
            return;
        }
        if (!"0".equals(model.errcode)) {
            CommonUtils.showErrorTip(this, model.errmsg);
            return;
        }
        // With no res, the offset and rows stay as they are and nothing is shown.
        if (model.res == null) {
            return;
        }
        // An empty page marks the end: on refresh it replaces the list with the empty view, and on
        // load-more the rows already shown stay.
        if (AppUtils.isCollectionEmpty(model.res.list)) {
            noMoreData = true;
            if (isRefresh) {
                emptyView.setVisibility(View.VISIBLE);
                swipeLayout.setVisibility(View.GONE);
            }
            return;
        }
        noMoreData = false;
        if (isRefresh) {
            majors.clear();
        }
        majors.addAll(model.res.list);
        // The adapter and click listener are set up with the first page that has rows; later pages
        // only notify.
        if (adapter == null) {
            adapter = new MajorAdapter(majors);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes majors directly, since no header rows are added to this list view.
        OccuForMajorsModel.OccuForMajorinfo item = majors.get(position);
        // Rows without a job id open nothing.
        if (item != null && !TextUtils.isEmpty(item.job_id)) {
            startActivity(new Intent(this, OccMajorInfoActivity.class).putExtra("job_id", item.job_id).putExtra("job_name", item.job_name));
        }
    }

    private static class MajorViewHolder {
        TextView nameView;
        TextView salaryView;
    }

    /**
     * Row adapter over the activity's majors list; each item's id is its position.
     */
    private static class MajorAdapter extends BaseAdapter {
        private List<OccuForMajorsModel.OccuForMajorinfo> majorList;

        @Override
        public Object getItem(int position) {
            return getMajor(position);
        }

        public MajorAdapter(List<OccuForMajorsModel.OccuForMajorinfo> majorList) {
            this.majorList = majorList;
        }

        /**
         * Joins two strings into one styled text, each colored across its whole length;
         * EXCLUSIVE_EXCLUSIVE keeps a color from spreading to text inserted at either edge.
         */
        private SpannableStringBuilder buildSpannedText(String text1, ForegroundColorSpan span1, String text2, ForegroundColorSpan span2) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            SpannableString spanString = new SpannableString(text1);
            spanString.setSpan(span1, 0, text1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(spanString);
            spanString = new SpannableString(text2);
            spanString.setSpan(span2, 0, text2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(spanString);
            return builder;
        }

        @Override
        public int getCount() {
            return majorList.size();
        }

        public OccuForMajorsModel.OccuForMajorinfo getMajor(int position) {
            return majorList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MajorViewHolder holder = null;
            // A recycled row reuses the holder stored in its tag, skipping inflation and view
            // lookups.
            if (convertView == null) {
                holder = new MajorViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_occupation_for_major_list, parent, false);
                holder.nameView = (TextView) convertView.findViewById(R.id.tvOccupationName);
                holder.salaryView = (TextView) convertView.findViewById(R.id.tvSalary);
                convertView.setTag(holder);
            } else {
                holder = (MajorViewHolder) convertView.getTag();
            }

            OccuForMajorsModel.OccuForMajorinfo item = getMajor(position);
            holder.nameView.setText(item.job_name);
            // The label is dark grey and the value red; a salary of "-" is shown as is, and any
            // other value gets a ¥ prefix, so "8000" shows as "¥8000".
            holder.salaryView.setText(buildSpannedText("就业薪酬：", new ForegroundColorSpan(Color.rgb(68, 68, 68)), "-".equals(item.salary_avg) ? item.salary_avg : ("¥" + item.salary_avg), new ForegroundColorSpan(Color.rgb(245, 81, 80))));
            return convertView;
        }
    }
}
