/*
 * Lists the users who liked a target given by the "mId" extra, with pull-to-refresh and load-more.
 * optType from the intent picks one of two URL templates, and loadUsers formats it with the target
 * id, offset and PAGE_SIZE. When the current user has an id, it POSTs that id and a token. Only
 * first-page responses are saved under the URL, and offline the saved JSON for the same URL is
 * parsed instead. parseUsers appends to users, creates FocusStudentAdapter on the first data and
 * afterwards notifies a full change or an inserted range.
 */
package com.jalsaza.universitystrategy.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.FocusStudentAdapter;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.interfaceModel.UserListBean;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ListDividerDecoration;
import com.jalsaza.universitystrategy.utils.MyLinearLayoutManager;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserGoodListActivity extends BaseLoadActivity implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener {

    private String targetId;
    /**
     * 0 selects GOOD_USER_LIST_URL and 1 selects GOOD_USER_LIST_ALT_URL; the intent default is 0.
     */
    private int optType;

    private RecyclerView recyclerView;

    private List<UserInfoModelNew> users;
    private FocusStudentAdapter adapter;
    private SwipeToLoadLayout refreshLayout;
    private boolean noMoreData;

    /**
     * Last URL built by loadUsers; it is also the cache key for saving and reading.
     */
    private String requestUrl;
    private int offset;
    private UserInfoModelNew currentUser;

    @Override
    protected void initData() {
        setActionBarEnabled(true);
        currentUser = SpUtils.getUserInfo();
        targetId = getIntent().getStringExtra("mId");
        optType = getIntent().getIntExtra("optType", 0);
    }

    @Override
    public int setContentView() {
        return R.layout.activity_user_fans;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        recyclerView = (RecyclerView) findViewById(R.id.rv_datas);
        recyclerView.setClipToPadding(false);
        // A 5dp top padding with clipToPadding off lets the first item start below a gap yet
        // scroll through it.
        recyclerView.setPadding(0, AppUtils.dpToPx(5), 0, 0);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(this));
        recyclerView.addItemDecoration(new ListDividerDecoration(AppUtils.dpToPx(5), Color.rgb(244, 244, 244)));

        refreshLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        actionBars.setTitle("点赞列表");
        actionBars.setLeftImgBack(this);

        users = new ArrayList<UserInfoModelNew>();
        // Only the first load shows the loading dialog; refresh and load-more rely on the pull
        // indicator.
        setLoading(true);
        loadUsers(true);
    }

    @Override
    public void onRefresh() {
        if (CommonUtils.checkNetworkAndStopRefresh(this, refreshLayout)) {
            loadUsers(true);
        }
    }

    @Override
    public void onLoadMore() {
        // Offline, or after an empty page, load-more only stops the indicator instead of sending a
        // request.
        if (AppUtils.isNetworkConnected() && !noMoreData) {
            loadUsers(false);
        } else {
            refreshLayout.setLoadingMore(false);
        }
    }

    /**
     * 请求点赞用户列表
     */
    protected void loadUsers(final boolean isRefresh) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The uid and token are added only for a user with an id; otherwise the POST has no
        // parameters.
        if (!TextUtils.isEmpty(currentUser.user_id)) {
            params.put("uid", currentUser.user_id);
            params.put("gkptoken", AppUtils.computeUserToken(currentUser.user_id));
        }
        // Saved so that a failed request restores the offset and the same page is asked for next
        // time.
        final int previousOffset = offset;
        offset = (isRefresh) ? 0 : offset + AppConstants.PAGE_SIZE;
        if (optType == 0) {
            requestUrl = HttpUtils.formatUrl(AppConstants.GOOD_USER_LIST_URL, targetId, offset, AppConstants.PAGE_SIZE);
        } else if (optType == 1) {
            requestUrl = HttpUtils.formatUrl(AppConstants.GOOD_USER_LIST_ALT_URL, targetId, offset, AppConstants.PAGE_SIZE);
        }
        if (!AppUtils.isNetworkConnected()) {
            setLoading(false);
            // Offline, the cached JSON for this exact URL is parsed; only offset 0 pages are ever
            // saved.
            parseUsers(InterfaceCacheDao.getInstance().getJson(requestUrl), isRefresh);
        } else {
            HttpUtils.getInstance().post(requestUrl, params, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    setLoading(false);
                    CommonUtils.stopRefreshing(refreshLayout);
                    parseUsers(response, isRefresh);
                    // Only refresh responses are cached, so the cache holds the first page alone.
                    if (isRefresh) {
                        InterfaceCacheDao.getInstance().saveJson(requestUrl, response);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    offset = previousOffset;
                    setLoading(false);
                    CommonUtils.stopRefreshing(refreshLayout);
                }
            }).setTag(toString());
        }

    }

    /**
     * 解析后台数据
     */
    private void parseUsers(String response, boolean isRefresh) {
        UserListBean listModel = HttpUtils.fromJson(response, UserListBean.class);
        if (listModel == null) {
            CommonUtils.showErrorTip(this, R.string.info_json_error);
        } else {
            // State "0" shows errmsg and leaves the list untouched.
            if ("0".equals(listModel.state)) {
                CommonUtils.showErrorTip(this, listModel.errmsg);
            } else {
                // An empty page sets noMoreData and changes nothing else, so even on refresh the
                // existing rows stay in place.
                if (AppUtils.isCollectionEmpty(listModel.res)) {
                    noMoreData = true;
                } else {
                    noMoreData = false;
                    if (isRefresh) {//刷新
                        users.clear();
                    }
                    users.addAll(listModel.res);
                    // The adapter is created only when the first non-empty page arrives, so the
                    // RecyclerView has no adapter until then.
                    if (adapter == null) {
                        adapter = new FocusStudentAdapter(this, users);
                        recyclerView.setAdapter(adapter);
                    } else {
                        if (isRefresh) {
                            adapter.notifyDataSetChanged();
                        } else {
                            // Notifies only the appended rows. With 20 rows shown and a page of 20
                            // added, size becomes 40 and the range starts at 20 with count 20.
                            adapter.notifyItemRangeInserted(users.size() - listModel.res.size(), listModel.res.size());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every click goes back; the only view this screen registers with this listener is the
        // action bar's back image.
        onBackPressed();
    }
}
