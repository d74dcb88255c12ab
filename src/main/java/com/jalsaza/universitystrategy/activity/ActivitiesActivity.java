/*
 * Shows a paged list of activities with pull-to-refresh and load-more, and opens a tapped item
 * through its redirect type and value. initView starts the first load, and onRefresh and
 * onLoadMore also go through loadActivities. That method moves pageOffset and builds the request
 * URL from it and the stored user's id and token. It then fetches from the network or, when
 * offline, reads a cached response for the same URL. Both sources feed handleResponse, which
 * appends to the activities list shared with the adapter and sets noMoreData when a page comes
 * back empty.
 */
package com.jalsaza.universitystrategy.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.ActivityAdapter;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.interfaceModel.ActivitiesModel;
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

public class ActivitiesActivity extends BaseLoadActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnRefreshListener, OnLoadMoreListener {

    private SwipeToLoadLayout swipeLayout;
    private ListView listView;
    /**
     * Read once in initData; its user_id goes into every request URL, so a later login change is
     * not picked up on this screen.
     */
    private UserInfoModelNew currentUser;
    /**
     * Start index of the last requested page: 0 after a refresh, advanced by
     * AppConstants.PAGE_SIZE for each load-more, and put back when that request cannot be served.
     */
    private int pageOffset;
    /**
     * The same list instance is handed to the adapter, so it is cleared and appended to in place
     * and never replaced.
     */
    private List<ActivitiesModel.BrilliantActivitiesListModel> activities;
    /**
     * Set when a response carries no items; onLoadMore then stops its indicator without a request,
     * and only a non-empty refresh clears it again.
     */
    private boolean noMoreData;
    private ActivityAdapter adapter;

    @Override
    protected void initData() {
        currentUser = SpUtils.getUserInfo();
    }

    @Override
    public int setContentView() {
        return R.layout.page_find_person;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setTitle("活动");
        actionBars.setLeftImgBack(this);
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        listView = (ListView) findViewById(R.id.swipe_target);
        listView.setDivider(new ColorDrawable(CommonUtils.getAppColor(R.color.div_e2e1e6)));
        listView.setDividerHeight(AppUtils.dpToPx(10.0F));
        listView.setSelector(new ColorDrawable(CommonUtils.getAppColor(R.color.app_common_background_color)));

        swipeLayout.setOnLoadMoreListener(this);
        swipeLayout.setOnRefreshListener(this);

        setLoading(true);
        // Must exist before the first load because handleResponse appends into it.
        activities = new ArrayList<>();
        loadActivities(true);
    }

    private void loadActivities(final boolean refresh) {
        // Kept so that a failed or offline load-more can put the offset back; with a page size of
        // 10, an offset of 20 moves to 30 and returns to 20 on failure.
        final int previousOffset = pageOffset;
        pageOffset = refresh ? 0 : pageOffset + AppConstants.PAGE_SIZE;
        final String url = HttpUtils.buildUrl(AppConstants.activityListUrl, pageOffset, AppConstants.PAGE_SIZE, currentUser.user_id, AppUtils.computeUserToken(currentUser.user_id));

        if (!AppUtils.isNetworkConnected()) {
            setLoading(false);
            CommonUtils.stopRefreshing(swipeLayout);
            loadFromCache(url, refresh);
            // An offline load-more restores the offset so the next attempt asks for the same page,
            // while a refresh stays at 0.
            if (!refresh)
                pageOffset = previousOffset;
            return;
        }

        HttpUtils.getInstance().get(url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                setLoading(false);
                CommonUtils.stopRefreshing(swipeLayout);
                handleResponse(response, refresh);
                // Only refresh responses are cached, keyed by the full URL with offset 0, which is
                // the URL loadFromCache looks up on a later offline refresh.
                if (refresh) {
                    InterfaceCacheDao.getInstance().saveJson(url, response);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                setLoading(false);
                // Restores the offset from before this request, so the next load-more asks for the
                // same page again.
                pageOffset = previousOffset;
                CommonUtils.stopRefreshing(swipeLayout);
            }
        }).setTag(toString());
    }

    /**
     * A missing or empty cache entry is ignored and leaves the list as it is.
     */
    private void loadFromCache(String url, boolean refresh) {
        String json = InterfaceCacheDao.getInstance().getJson(url);
        if (!TextUtils.isEmpty(json))
            handleResponse(json, refresh);
    }

    /**
     * Has three early exits: a parse failure or an errcode other than "0" shows an error tip, and
     * a missing or empty list sets noMoreData. The clear happens after these checks, so an empty
     * refresh keeps the items already shown.
     */
    private void handleResponse(String response, boolean refresh) {
        ActivitiesModel result = HttpUtils.parseJson(response, ActivitiesModel.class);
        if (result == null) { // 解析错误
            CommonUtils.showErrorTip(this, R.string.info_json_error);
            return;
        }
        if (!"0".equals(result.errcode)) {
            CommonUtils.showErrorTip(this, result.errmsg);
            return;
        }
        if (result.res == null || AppUtils.isCollectionEmpty(result.res.activity_list)) {
            noMoreData = true;
            return;
        }

        if (refresh) {
            noMoreData = false;
            activities.clear();
        }
        activities.addAll(result.res.activity_list);
        // The adapter and the item click listener are set up on the first page that has items;
        // later pages only notify the existing adapter.
        if (adapter == null) {
            adapter = new ActivityAdapter(this, activities);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadMore() {
        // After an empty page no request will run to stop the load-more indicator, so it is
        // stopped here.
        if (noMoreData)
            swipeLayout.setLoadingMore(false);
        else
            loadActivities(false);
    }

    @Override
    public void onRefresh() {
        // Refreshes only when checkNetworkAndStopRefresh returns true.
        if (CommonUtils.checkNetworkAndStopRefresh(this, swipeLayout))
            loadActivities(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions map straight onto activities because no header views are added to the list
        // here.
        ActivitiesModel.BrilliantActivitiesListModel activity = activities.get(position);
        if (activity != null && !TextUtils.isEmpty(activity.url)) {
            // The url field decides whether the click does anything, but navigation uses
            // redirect_type and redirect_value.
            AppUtils.openByTypeString(this, activity.redirect_type, activity.redirect_value, true);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the action bar back button is registered with this listener, so every click leaves
        // the screen.
        onBackPressed();
    }
}
