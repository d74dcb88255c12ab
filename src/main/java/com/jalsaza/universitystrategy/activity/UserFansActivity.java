/*
 * Lists the users who follow the signed-in user in a RecyclerView inside a swipe layout, paging 30
 * entries at a time by offset. loadFans builds the page URL from user id, token and pageOffset. It
 * then either reads the interface cache when offline or requests the network, and hands the text
 * to handleFansResponse, which appends to fansList and notifies FocusStudentAdapter.
 * Pull-to-refresh reloads from offset 0 and load-more moves the offset on. noMoreData ends further
 * load-more once a page comes back empty.
 */
package com.jalsaza.universitystrategy.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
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
import java.util.List;

public class UserFansActivity extends BaseLoadActivity implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener {

    private SwipeToLoadLayout swipeLayout;
    private RecyclerView swipeTarget;

    /**
     * Offset of the last requested page, in steps of 30; 0 is the first page.
     */
    private int pageOffset;
    private View messageCenterEmptyView;
    private List<UserInfoModelNew> fansList;
    private FocusStudentAdapter fansAdapter;
    /**
     * Set when a page returns no users; load-more then only stops its indicator.
     */
    private boolean noMoreData;

    @Override
    protected void initData() {
        setActionBarEnabled(true);
        fansList = new ArrayList<UserInfoModelNew>();
    }

    @Override
    public int setContentView() {
        return R.layout.activity_user_fans;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setTitle(getResources().getString(R.string.user_message_fans));
        actionBars.setLeftImgBack(this);
        swipeTarget = (RecyclerView) findViewById(R.id.rv_datas);
        swipeTarget.setClipToPadding(false);
        // With clipToPadding off, the list starts 5dp down but still scrolls under that padding.
        swipeTarget.setPadding(0, AppUtils.dpToPx(5.0F), 0, 0);
        MyLinearLayoutManager linearLayoutManager = new MyLinearLayoutManager(this);
        swipeTarget.setLayoutManager(linearLayoutManager);
        //添加分隔线
        swipeTarget.addItemDecoration(new ListDividerDecoration(AppUtils.dpToPx(5.0F), Color.rgb(244, 244, 244)));
        messageCenterEmptyView = findViewById(R.id.llEmptyMessageLayout);
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        swipeLayout.setOnLoadMoreListener(this);
        swipeLayout.setOnRefreshListener(this);

        // The first load shows the full loading overlay instead of the swipe indicator.
        loadFans(true, true);
    }

    private void loadFans(final boolean isFirst, final boolean showLoading) {
        // Kept so a failed request can put the offset back.
        final int previousOffset = pageOffset;
        // A first load resets to 0; otherwise the offset grows by 30, e.g. 30 becomes 60 for the
        // third page.
        pageOffset = isFirst ? 0 : pageOffset + 30;
        final String url = HttpUtils.formatUrl(AppConstants.USER_FANS_URL,
                SpUtils.getUserId(), AppUtils.computeUserToken(SpUtils.getUserId()), pageOffset);
        // Offline, the cache for this exact URL is read instead. Only first pages are cached, so
        // later pages offline usually parse to nothing.
        if (!AppUtils.isNetworkConnected()) {
            handleFansResponse(InterfaceCacheDao.getInstance().getJson(url), isFirst);
            // An offline load-more stops the indicator and takes back the 30 it added, e.g. 60
            // back to 30.
            if (!isFirst) {
                CommonUtils.stopRefreshing(swipeLayout);
                pageOffset -= 30;
            }
        } else {
            // showLoading chooses between the loading overlay and the swipe indicator; each
            // callback below closes the same one it used.
            if (showLoading) {
                setLoading(true);
            }
            HttpUtils.getInstance().request(url, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    if (showLoading) {
                        setLoading(false);
                    } else {
                        CommonUtils.stopRefreshing(swipeLayout);
                    }
                    UserFansActivity.this.handleFansResponse(response, isFirst);
                    if (isFirst) { // 只存储首次加载的
                        InterfaceCacheDao.getInstance().saveJson(url, response);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    if (showLoading) {
                        setLoading(false);
                    } else {
                        CommonUtils.stopRefreshing(swipeLayout);
                    }
                    // Restores the offset so the next load-more asks for the same page again.
                    pageOffset = previousOffset;
                }
            });
        }
    }

    /**
     * A parse failure or state "0" shows an error and the empty view. An empty res only sets
     * noMoreData and keeps the current list. Otherwise the page is added.
     */
    private void handleFansResponse(String response, boolean isFirst) {
        UserListBean userListBean = HttpUtils.parseJson(response, UserListBean.class);
        if (userListBean == null) {
            CommonUtils.showErrorTip(UserFansActivity.this, R.string.info_json_error);
            messageCenterEmptyView.setVisibility(View.VISIBLE);
        } else if ("0".equals(userListBean.state)) {
            CommonUtils.showErrorTip(UserFansActivity.this, userListBean.errmsg);
            messageCenterEmptyView.setVisibility(View.VISIBLE);
        } else if (AppUtils.isCollectionEmpty(userListBean.res)) {
            // The empty view is left unchanged here, so a later empty page does not hide fans
            // already shown.
            noMoreData = true;
        } else {
            noMoreData = false;
            messageCenterEmptyView.setVisibility(View.GONE);
            if (isFirst) {
                fansList.clear();
            }
            fansList.addAll(userListBean.res);
            // The adapter is created on the first page with data and then reused.
            if (fansAdapter == null) {
                fansAdapter = new FocusStudentAdapter(UserFansActivity.this, fansList);
                swipeTarget.setAdapter(fansAdapter);
            } else if (isFirst) {
                fansAdapter.notifyDataSetChanged();
            } else {
                // Notifies only the new rows: with 30 shown and 30 added, the size is 60 and rows
                // 30 to 59 are inserted.
                fansAdapter.notifyItemRangeInserted(fansList.size() - userListBean.res.size(), userListBean.res.size());
            }
        }
    }

    @Override
    public void onClick(final View view) {
        // The only listener set here is the back image, so any click goes back.
        this.onBackPressed();
    }

    @Override
    public void onLoadMore() {
        // No more pages: stops the load-more indicator without a request.
        if (noMoreData) {
            swipeLayout.setLoadingMore(false);
        } else {
            loadFans(false, false);
        }
    }

    @Override
    public void onRefresh() {
        // Reloads the first page only if the network check passes.
        if (CommonUtils.checkNetworkAndStopRefresh(UserFansActivity.this, swipeLayout)) {
            loadFans(true, false);
        }
    }
}
