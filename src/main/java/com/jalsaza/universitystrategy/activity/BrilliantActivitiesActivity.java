/*
 * Shows a paged list of activities as full-width network images and opens a target for each tapped
 * row. initView starts the first load, onRefresh reloads from offset zero, and onLoadMore asks for
 * the next page; all three go through loadActivities. When offline it reads the interface cache
 * through loadOffline; otherwise it sends a request whose ActivitiesLoadCallback passes the reply
 * to renderList. The offset and noMoreData fields are shared paging state, and loadOffline and the
 * callback step offset back when a page is not loaded. A tapped row's redirect_type picks a
 * screen, posts a home-tab event, or does nothing.
 */
package com.jalsaza.universitystrategy.activity;

import com.jalsaza.universitystrategy.utils.AppUtils;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.EventBusModel.OnChangeHomaTabEvent;
import com.jalsaza.universitystrategy.model.interfaceModel.ActivitiesModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.NetImageView;
import com.jalsaza.universitystrategy.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BrilliantActivitiesActivity extends BaseLoadActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnLoadMoreListener, OnRefreshListener {
    /**
     * Read once in initData. Its user_id goes into every page url, together with the token derived
     * from it, and into the edit-profile intent.
     */
    private UserInfoModelNew userInfo;
    //页面数据
    private List<ActivitiesModel.BrilliantActivitiesListModel> activities;
    /**
     * Created on the first non-empty page. It wraps the same list object as activities, so
     * clearing or appending there changes the rows, and later pages only need
     * notifyDataSetChanged.
     */
    private ActivityListAdapter adapter;
    //分页数据
    int offset;
    /**
     * Set when a page parses with errcode "0" but has no items. onLoadMore then sends nothing.
     * Only a reload that brings items clears it.
     */
    private boolean noMoreData;

    SwipeToLoadLayout swipeLayout;
    private ListView listView;

    @Override
    protected void initData() {
        userInfo = SpUtils.getUserInfo();
    }

    @Override
    public int setContentView() {
        return R.layout.page_find_person;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setTitle("精彩活动");
        actionBars.setLeftImgBack(this);
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        listView = (ListView) findViewById(R.id.swipe_target);
        listView.setDivider(new ColorDrawable(CommonUtils.getAppColor(R.color.div_e2e1e6)));
        listView.setDividerHeight(AppUtils.dpToPx(10.0F));
        listView.setSelector(new ColorDrawable(CommonUtils.getAppColor(R.color.app_common_background_color)));
        swipeLayout.setOnLoadMoreListener(this);
        swipeLayout.setOnRefreshListener(this);
        // Cleared either by the callback or, when offline, right away in loadActivities.
        setLoading(true);
        // Must exist before the first load, because renderList appends to it.
        activities = new ArrayList<>();
        loadActivities(true);
    }

    // 加载活动列表，reload为true时从第一页开始
    private void loadActivities(boolean reload) {
        // Kept so a failed request can put offset back to where it was before this call.
        int previousOffset = offset;
        // For example, offset 20 with a load-more becomes 20 + PAGE_SIZE, and with a reload
        // becomes 0; previousOffset holds 20 in both cases.
        offset = reload ? 0 : offset + AppConstants.PAGE_SIZE;

        // Arguments in format order: offset, page size, user id, token. The whole url is also the
        // cache key, so an offline read finds only a page fetched earlier with exactly these
        // values.
        String url = String.format(AppConstants.activitiesUrl, offset, AppConstants.PAGE_SIZE, userInfo.user_id, AppUtils.computeUserToken(userInfo.user_id));
        // No callback will run on this path, so the loading state and the refresh spinner are
        // stopped here.
        if (!AppUtils.isNetworkConnected()) {
            setLoading(false);
            CommonUtils.stopRefreshing(swipeLayout);
            loadOffline(url, reload);
        } else {
            // The callback captures reload, url and previousOffset at send time, so a reply
            // applies to the page that was asked for.
            HttpUtils.getInstance().get(url, new ActivitiesLoadCallback(this, reload, url, previousOffset)).setTag(this);
        }
    }

    /**
     * The callback caches only first-page replies, so a later page found empty in the cache moves
     * offset back one page; the next load-more then asks for the same page again. renderList still
     * runs on whatever was read.
     */
    private void loadOffline(String url, boolean isFirstPage) {
        String cachedJson = InterfaceCacheDao.getInstance().getJson(url);
        if (!isFirstPage && TextUtils.isEmpty(cachedJson)) {
            offset = offset - AppConstants.PAGE_SIZE;
        }
        renderList(cachedJson, isFirstPage);
    }

    /**
     * Four outcomes: null parse shows the json error tip; errcode other than "0" shows the
     * server's errmsg; a missing or empty activity_list sets noMoreData and leaves the rows as
     * they are; otherwise the items are appended.
     */
    final void renderList(String json, boolean reload) {
        ActivitiesModel response = HttpUtils.fromJson(json, ActivitiesModel.class);
        if (response == null) {
            CommonUtils.showErrorTip(this, R.string.info_json_error);
        } else if (!"0".equals(response.errcode)) {
            CommonUtils.showErrorTip(this, response.errmsg);
        } else if (response.res == null || AppUtils.isCollectionEmpty(response.res.activity_list)) {
            noMoreData = true;
        } else {
            // The old rows are cleared only once a reload has brought items, so a refresh that
            // fails or comes back empty keeps the current list on screen.
            if (reload) {
                noMoreData = false;
                activities.clear();
            }
            activities.addAll(response.res.activity_list);
            // The item click listener is registered with the adapter, so clicks can only arrive
            // once activities has rows.
            if (adapter == null) {
                adapter = new ActivityListAdapter(this, activities);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(this);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onLoadMore() {
        // The last page is already known, so this only stops the load-more spinner and sends no
        // request.
        if (noMoreData) {//已经是最后一页了
            swipeLayout.setLoadingMore(false);
        } else {
            loadActivities(false);
        }
    }

    @Override
    public void onRefresh() {
        loadActivities(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes activities directly, since this code adds no header views to the list.
        ActivitiesModel.BrilliantActivitiesListModel model = activities.get(position);
        // A row with an empty url is ignored for every redirect type, including types whose target
        // does not use the url.
        if (model != null && !TextUtils.isEmpty(model.url)) {
            // For type "8" the post id is taken from redirect_value; every other type is given
            // url.
            if ("8".equals(model.redirect_type)) {//帖子类型使用redirect_value,其他使用url
                handleRedirect(model.redirect_type, model.redirect_value);
            } else {
                handleRedirect(model.redirect_type, model.url);
            }
        }
    }

    private void handleRedirect(String redirectType, String redirectUrl) {
        // Type "2" and any value not listed here do nothing.
        switch (redirectType) { //跳转类型0网页,1绑定手机,3编辑个人信息,4院校排名,5切换首页标签,6专业查询,8帖子详情
            case "0":
                if (!TextUtils.isEmpty(redirectUrl)) {
                    startActivity(new Intent(this, BrowserActivity.class)
                            .putExtra("BROWSER_URL_INFO", redirectUrl)
                            .putExtra("SHARE_OPT_TYPE", 0));
                }
                break;
            case "1":
                startActivity(new Intent(this, UserBindPhoneActivity.class));
                break;
            case "2":
                break;
            case "3":
                MobclickAgent.onEvent(getApplicationContext(), "edit_info");
                startActivity(new Intent(this, UserCompletePersonalInfoActivity.class)
                        .putExtra("flag", "edit")
                        .putExtra("user_id", userInfo.user_id)
                        .putExtra("type", userInfo.type));
                break;
            case "4":
                startActivity(new Intent(this, IndexSchoolRankActivity.class));
                break;
            case "5":
                // Type 5 opens no screen. It posts an OnChangeHomaTabEvent with tabIndex 1 on the
                // default EventBus for its subscribers.
                OnChangeHomaTabEvent event = new OnChangeHomaTabEvent();
                event.tabIndex = 1;
                de.greenrobot.event.EventBus.getDefault().post(event);
                break;
            case "6":
                startActivity(new Intent(this, MajorQueryActivity.class));
                break;
            case "8":
                if (!TextUtils.isEmpty(redirectUrl)) {
                    MobclickAgent.onEvent(getApplicationContext(), "detail_thread");
                    startActivity(new Intent(this, CommunityPostDetailActivity.class)
                            .putExtra("post_id", redirectUrl)
                            .putExtra("post_title", "")
                            .putExtra("intentReplyId", "zero")
                            .putExtra("intentReplyReplyId", "zero"));
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    /**
     * Each row is a NetImageView 150dp high and center-cropped. It is created only when
     * convertView is null and reused otherwise.
     */
    static class ActivityListAdapter extends BaseAdapter {
        private Context context;
        private final List<ActivitiesModel.BrilliantActivitiesListModel> items;

        public ActivityListAdapter(Context context, List<ActivitiesModel.BrilliantActivitiesListModel> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = new NetImageView(context);
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(150.0F)));
                ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            ((NetImageView) view).setDefaultImageResId(R.drawable.empty_photo);
            ActivitiesModel.BrilliantActivitiesListModel model = items.get(position);
            // model.img is a path relative to imageBaseUrl.
            String url = AppConstants.imageBaseUrl + model.img;
            ((NetImageView) view).setImageUrl(url);
            return view;
        }
    }

    /**
     * A first page is also cached under its url for offline reading. A failed page restores the
     * offset from before its request, so the next load-more asks for the right page again.
     */
    static class ActivitiesLoadCallback extends ResponseListener {
        private final BrilliantActivitiesActivity activity;
        private final boolean reload;
        private final String url;
        private final int previousOffset;

        /**
         * Holds the values of one request, because offset on the activity may change before this
         * reply arrives.
         */
        ActivitiesLoadCallback(BrilliantActivitiesActivity activity, boolean reload, String url, int previousOffset) {
            this.activity = activity;
            this.reload = reload;
            this.url = url;
            this.previousOffset = previousOffset;
        }

        @Override
        public void onResponse(String response) {
            activity.setLoading(false);
            CommonUtils.stopRefreshing(activity.swipeLayout);
            // Rendering comes before caching. A first-page reply is saved under its url as
            // received, whatever its errcode.
            activity.renderList(response, reload);
            if (reload) {
                InterfaceCacheDao.getInstance().saveJson(url, response);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            activity.setLoading(false);
            CommonUtils.stopRefreshing(activity.swipeLayout);
            activity.offset = previousOffset;
        }
    }
}
