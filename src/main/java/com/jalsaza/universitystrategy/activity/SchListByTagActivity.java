/*
 * Lists schools for one tag or one city, picked by the SCHOOL_CITY_SEARCH_TYPE extra. loadSchools
 * builds the URL from the chosen id and an offset, and a successful response goes through
 * showSchools into the schools list, which the adapter and the click handler share. A
 * pull-to-refresh resets the offset to 0 and replaces the list. A load-more advances it by
 * PAGE_SIZE and appends, until noMore is set. A failed request restores the previous offset, so a
 * retry asks for the same page.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.SchRankListResModel;
import com.jalsaza.universitystrategy.model.usuallyModel.SchoolInfo;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.widget.NetImageView2;
import com.jalsaza.universitystrategy.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据tag或城市查找学校列表
 */
public class SchListByTagActivity extends BaseLoadActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, OnRefreshListener, OnLoadMoreListener {

    private int searchType;//0：根据tag搜索，1：根据城市id搜索

    private String cityId;
    private String cityName;

    private String tagId;
    private String tagName;

    private SwipeToLoadLayout swipeLayout;
    private ListView listView;
    private int offset;// 偏移量
    private boolean isLoading;
    /**
     * Set when a page comes back empty or when appended rows reach the server's total; cleared by
     * a refresh that returns data. While it is set, onLoadMore sends no request.
     */
    private boolean noMore;
    private View emptyView;
    /**
     * The latest parsed response, stored so showSchools can read it after onResponse has checked
     * it.
     */
    private SchRankListResModel rankResponse;
    private List<SchoolInfo> schools;
    private SchoolListAdapter adapter;

    @Override
    protected void initData() {
        setActionBarEnabled(true);
        // A missing extra defaults to 0, so the tag search is used.
        searchType = getIntent().getIntExtra("SCHOOL_CITY_SEARCH_TYPE", 0);
        if (searchType == 1) {// 根据城市id搜索
            cityId = getIntent().getStringExtra("SCHOOL_CITY_ID");
            cityName = getIntent().getStringExtra("SCHOOL_CITY_NAME");
        } else {// 根据tag搜索
            tagId = getIntent().getStringExtra("SCHOOL_TAG_ID");
            tagName = getIntent().getStringExtra("SCHOOL_TAG_NAME");
        }
    }

    @Override
    public int setContentView() {
        return R.layout.activity_schoollist_bycity;

    }

    @Override
    public void initView(Bundle savedInstanceState) {
        if (searchType == 0) {
            actionBars.setTitleText(tagName);
        } else {
            actionBars.setTitleText(cityName);
        }
        actionBars.setLeftImgBack(this);

        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
        listView = (ListView) findViewById(R.id.src_data);

        emptyView = findViewById(R.id.llEmpty);
        schools = new ArrayList<>();

        // The first page is loaded as a refresh, so it starts at offset 0.
        loadSchools(true);
    }

    protected void loadSchools(final boolean refresh) {
        // Saved so the error path can undo the step: with offset 0, a load-more moves it to
        // PAGE_SIZE, and if that fails it goes back to 0, so the next load-more asks for PAGE_SIZE
        // again.
        final int previousOffset = offset;
        offset = refresh ? 0 : (offset + AppConstants.PAGE_SIZE);
        if (isLoading) {
            setLoading(true);
            isLoading = false;
        }

        String url;
        if (searchType == 0) {
            url = HttpUtils.formatUrl(AppConstants.schoolListByTagUrl, tagId, offset);
        } else {
            url = HttpUtils.formatUrl(AppConstants.schoolListByCityUrl, cityId, offset);
        }
        HttpUtils.getInstance().request(url, new ResponseListener() {

            @Override
            public void onResponse(String jsonStr) {
                // Both the success and the error paths stop the refresh indicator before anything
                // else.
                setLoading(false);
                CommonUtils.stopRefreshing(swipeLayout);

                rankResponse = HttpUtils.fromJson(jsonStr, SchRankListResModel.class);
                // The page is accepted only when it parses, has a res and errcode is exactly "0";
                // otherwise an error tip is shown and the list is untouched.
                if (rankResponse == null || rankResponse.res == null) {
                    CommonUtils.showErrorTip(SchListByTagActivity.this,
                            R.string.info_json_error);
                } else if (!"0".equals(rankResponse.errcode)) {
                    CommonUtils.showErrorTip(SchListByTagActivity.this,
                            rankResponse.errmsg);
                } else {
                    showSchools(refresh);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
                offset = previousOffset;
                setLoading(false);
                CommonUtils.stopRefreshing(swipeLayout);
            }
        }).setTag(SchListByTagActivity.this.toString());
    }

    /**
     * An empty page sets noMore, and the empty view replaces the list only when nothing has been
     * loaded yet, so rows shown before stay visible.
     */
    private void showSchools(boolean isRefreshed) {
        if (AppUtils.isCollectionEmpty(rankResponse.res.school_list)) {
            noMore = true;
            if (schools.size() < 1) {
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            if (isRefreshed)
                schools.clear();
            schools.addAll(rankResponse.res.school_list);
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

            // The adapter is made once, around the same schools list, so later pages only need
            // notifyDataSetChanged.
            if (adapter == null) {
                adapter = new SchoolListAdapter(schools);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(this);
            } else {
                adapter.notifyDataSetChanged();
            }

            if (isRefreshed)
                noMore = false;
            // Only a load-more is checked against total, e.g. total "45" and 45 rows held sets
            // noMore; Integer.parseInt throws NumberFormatException if total is not a decimal
            // integer.
            if (!isRefreshed
                    && schools.size() >= Integer
                    .parseInt(rankResponse.res.total))
                noMore = true;
        }
    }

    @Override
    public void onRefresh() {
        // Loads only when the network check returns true.
        if (CommonUtils.checkNetworkAndStopRefresh(this, swipeLayout))
            loadSchools(true);
    }

    @Override
    public void onLoadMore() {
        // With noMore set, only the load-more indicator is stopped and no request is sent.
        if (noMore)
            swipeLayout.setLoadingMore(false);
        else
            loadSchools(false);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            // Only the action bar's back image is handled; other ids are ignored.
            case R.id.left_image:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                            long arg3) {
        // Logs the "college_detail" analytics event before opening the detail screen.
        MobclickAgent.onEvent(getApplicationContext(), "college_detail");

        startActivity(new Intent(this, SchoolInfoActivity.class).putExtra(
                "UNI_ID_FLAG", schools.get(position).uni_id));
    }

    private static class SchoolViewHolder {
        NetImageView2 logoView;
        TextView nameText;
        TextView introText;
    }

    /**
     * Wraps the activity's schools list without copying it; the logo size is computed once as 60dp
     * in pixels.
     */
    static class SchoolListAdapter extends BaseAdapter {
        private List<SchoolInfo> schools;
        private final int logoSize;

        public SchoolListAdapter(List<SchoolInfo> schools) {
            this.schools = schools;
            logoSize = AppUtils.dpToPx(60.0f);
        }

        @Override
        public int getCount() {
            return schools.size();
        }

        @Override
        public Object getItem(int position) {
            return getSchool(position);
        }

        public SchoolInfo getSchool(int position) {
            return schools.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SchoolViewHolder holder;
            if (convertView == null) {
                holder = new SchoolViewHolder();
                convertView = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.view_schoolinfo_bycitylist_item, parent,
                                false);
                holder.logoView = (NetImageView2) convertView
                        .findViewById(R.id.riSlogo);
                holder.nameText = (TextView) convertView
                        .findViewById(R.id.tvUni_name);
                holder.introText = (TextView) convertView
                        .findViewById(R.id.tvUni_intro);
                convertView.setTag(holder);
            } else {
                holder = (SchoolViewHolder) convertView.getTag();
            }

            SchoolInfo school = getSchool(position);
            // The oval shape and default image are set on every bind, because recycled rows reach
            // this point too.
            holder.logoView.setOval(true);
            holder.logoView.setDefaultImageResId(R.drawable.school_default_header);
            // The same pixel size fills both the width and the height places of the logo URL
            // template, after the university id.
            String logoUrl = HttpUtils.formatUrl(
                    AppConstants.schoolLogoUrl, school.uni_id, logoSize, logoSize);
            holder.logoView.setImageUrl(logoUrl);
            holder.nameText.setText(school.uni_name);
            holder.introText.setText(school.uni_intro);

            return convertView;
        }
    }
}
