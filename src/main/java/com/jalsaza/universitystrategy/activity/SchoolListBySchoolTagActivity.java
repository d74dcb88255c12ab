/*
 * Shows a paged list of schools for either a tag or a city, chosen by the SCHOOL_CITY_SEARCH_TYPE
 * extra. loadSchools computes the page offset, requests that page and passes a valid response to
 * showSchools through the shared rankResponse field. A refresh restarts at offset 0 and replaces
 * the rows, while a load-more advances by PAGE_SIZE and appends. A failed load rolls the offset
 * back, and noMoreData stops further load-more requests once the end is reached. Tapping a row
 * logs an analytics event and opens SchoolInfoActivity.
 */
package com.jalsaza.universitystrategy.activity;

import com.jalsaza.universitystrategy.utils.AppUtils;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.AdapterViewHolder;
import com.jalsaza.universitystrategy.base.BaseListAdapter;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.SchRankListResModel;
import com.jalsaza.universitystrategy.model.usuallyModel.SchoolInfo;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.widget.NetImageView2;
import com.jalsaza.universitystrategy.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SchoolListBySchoolTagActivity extends BaseLoadActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, OnRefreshListener, OnLoadMoreListener {
    private String cityId;
    private String cityName;
    private String tagId;
    private String tagName;

    /**
     * initData treats 1 as city and anything else as tag. initView and loadSchools treat 0 as tag
     * and anything else as city.
     */
    private int searchType;
    /**
     * Start index of the page last requested; it advances only on load-more and is restored when a
     * load fails.
     */
    private int offset;
    private boolean loadPending;
    /**
     * Set once an empty page arrives or the row count reaches the server's total; cleared by a
     * successful refresh that returns rows.
     */
    private boolean noMoreData;

    private View emptyView;
    private List<SchoolInfo> schools;
    private SwipeToLoadLayout refreshLayout;
    private ListView listView;
    /**
     * Latest parsed page, written in the response callback and read by showSchools.
     */
    private SchRankListResModel rankResponse;
    /**
     * Created on the first non-empty page; later pages only notify it, because it wraps the same
     * schools list.
     */
    private SchoolListAdapter adapter;

    @Override
    protected void initData() {
        setActionBarEnabled(true);
        searchType = getIntent().getIntExtra("SCHOOL_CITY_SEARCH_TYPE", 0);
        if (searchType == 1) {
            cityId = getIntent().getStringExtra("SCHOOL_CITY_ID");
            cityName = getIntent().getStringExtra("SCHOOL_CITY_NAME");
        } else {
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
            actionBars.setTitle(tagName);
        } else {
            actionBars.setTitle(cityName);
        }
        actionBars.setLeftImgBack(this);
        refreshLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        listView = (ListView) findViewById(R.id.src_data);
        emptyView = findViewById(R.id.llEmpty);
        schools = new ArrayList<>();
        loadSchools(true);
    }

    protected void loadSchools(final boolean isRefresh) {
        // Pages are 30 entries long
        final int previousOffset = offset;
        offset = isRefresh ? 0 : offset + AppConstants.PAGE_SIZE;
        if (loadPending) {
            setLoading(true);
            loadPending = false;
        }
        String url;
        if (searchType == 0)
            url = HttpUtils.formatUrl(AppConstants.SCHOOL_LIST_BY_TAG, tagId, offset);
        else
            url = HttpUtils.formatUrl(AppConstants.SCHOOL_LIST_BY_CITY, cityId, offset);
        HttpUtils.getInstance().request(url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                setLoading(false);
                CommonUtils.stopRefreshing(refreshLayout);
                rankResponse = HttpUtils.parseJson(response, SchRankListResModel.class);
                // A null parse or a missing res counts as a JSON error.
                if (rankResponse == null || rankResponse.res == null) {
                    offset = previousOffset;
                    CommonUtils.showErrorTip(SchoolListBySchoolTagActivity.this, R.string.info_json_error);
                } else if (!"0".equals(rankResponse.errcode)) {
                    offset = previousOffset;
                    CommonUtils.showErrorTip(SchoolListBySchoolTagActivity.this, rankResponse.errmsg);
                } else {
                    showSchools(isRefresh);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure stops both the loading state and the swipe indicator, so the
                // user can try again.
                offset = previousOffset;
                setLoading(false);
                CommonUtils.stopRefreshing(refreshLayout);
            }
        }).setTag(toString());
    }

    private void showSchools(boolean isRefresh) {
        // An empty page marks the end of the data. The empty view replaces the list only when
        // nothing has been loaded, so a refresh that returns nothing leaves the earlier rows in
        // place.
        if (AppUtils.isCollectionEmpty(rankResponse.res.school_list)) {
            noMoreData = true;
            if (schools.size() < 1) {
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            // The list is cleared only once new rows have arrived, so a refresh keeps showing the
            // old rows until its response is ready.
            if (isRefresh) {
                schools.clear();
            }
            schools.addAll(rankResponse.res.school_list);
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            if (adapter == null) {
                adapter = new SchoolListAdapter(schools, R.layout.view_schoolinfo_bycitylist_item);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(this);
            } else {
                adapter.notifyDataSetChanged();
            }
            // A successful refresh with rows re-enables load-more.
            if (isRefresh) {
                noMoreData = false;
            }
            // The end check runs only for load-more. For example, with a total of "45" and pages
            // of 30, the refresh shows 30 rows, and one load-more brings the count to 45, which
            // meets the total and sets noMoreData. If a first page already holds everything, one
            // more load-more returns empty and sets the flag instead.
            if (!isRefresh && schools.size() >= Integer.parseInt(rankResponse.res.total)) {
                noMoreData = true;
            }
        }
    }

    @Override
    public void onRefresh() {
        loadSchools(true);
    }

    @Override
    public void onLoadMore() {
        // Ends the load-more indicator at once instead of sending a request that cannot return
        // rows.
        if (noMoreData) {
            refreshLayout.setLoadingMore(false);
        } else {
            loadSchools(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Sends the "college_detail" analytics event before opening the school's detail screen.
        MobclickAgent.onEvent(getApplicationContext(), "college_detail");
        startActivity(new Intent(this, SchoolInfoActivity.class).
                putExtra("UNI_ID_FLAG", schools.get(position).uni_id));
    }

    static class SchoolListAdapter extends BaseListAdapter<SchoolInfo> {
        /**
         * 60dp converted to pixels, used as both width and height in the logo URL so the server
         * returns an image sized for the icon.
         */
        private final int iconSize = AppUtils.dpToPx(60.0F);

        public SchoolListAdapter(List<SchoolInfo> datas, int layoutId) {
            super(datas, layoutId);
        }

        @Override
        public void convert(AdapterViewHolder viewHolder, int position, SchoolInfo school) {
            NetImageView2 schoolIcon = (NetImageView2) viewHolder.getView(R.id.riSlogo);
            // The icon shows the logo fetched for the school's uni_id as a circle, and a default
            // header image is set before the URL is applied.
            schoolIcon.setType(NetImageView2.ImageShape.CIRCLE);
            schoolIcon.setDefaultImageResId(R.drawable.school_default_header);
            schoolIcon.setImageUrl(HttpUtils.formatUrl(AppConstants.SCHOOL_LOGO, school.uni_id, iconSize, iconSize));
            viewHolder.setText(R.id.tvUni_name, school.uni_name);
            viewHolder.setText(R.id.tvUni_intro, school.uni_intro);
        }
    }

}
