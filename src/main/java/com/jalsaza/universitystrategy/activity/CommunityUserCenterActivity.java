/*
 * Shows a user's profile page: a paged list of their posts headed by the user's info, plus follow
 * and unfollow for that user. The user shown comes from the "user_id" intent extra, or the
 * signed-in user when that extra is empty. loadData pages by offset, reading the interface cache
 * when offline and the network otherwise. parseResponse merges each page into posts, recomputes
 * the day labels and updates the adapter. changeAttention records a follow change, and
 * onBackPressed reports it through EventBus to the screen that opened this one.
 */
package com.jalsaza.universitystrategy.activity;

import com.jalsaza.universitystrategy.utils.AppUtils;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.UserCenterAdapter;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.database.FocusCacheDao;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.EventBusModel.OnAttentionStateEvent;
import com.jalsaza.universitystrategy.model.interfaceModel.CommUserPostModel;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.UserPageModels;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.MyLinearLayoutManager;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.FailreView;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;
import com.jalsaza.universitystrategy.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.Map;

public class CommunityUserCenterActivity extends BaseUserPageActivity implements View.OnClickListener,
        FailreView.FailClickListener, OnRefreshListener, OnLoadMoreListener {

    @Override
    public int setContentView() {
        return R.layout.activity_community_usercenter;
    }

    private RecyclerView postRecycler;
    private ArrayList<CommUserPostModel> posts;
    private UserCenterAdapter adapter;
    /**
     * Id of the user whose posts are shown; currentUser is the signed-in user on whose behalf
     * requests are made.
     */
    private String userId;
    private UserInfoModelNew currentUser;
    private SwipeToLoadLayout swipeLayout;
    private int offset;
    /**
     * Set when a page comes back empty so onLoadMore stops without a request; cleared by the next
     * first-page load.
     */
    private boolean noMoreData;
    private LoadingDialog loadingDialog;
    private FailreView errorView;
    private String userNickname;
    /**
     * attentionChanged and attentionFocus hold the last successful follow change until
     * onBackPressed reports it.
     */
    private boolean attentionChanged;
    private boolean attentionFocus;

    @Override
    protected void initData() {
        setActionBarEnabled(true);
        setLightMode(true);
        setOverLayActionBar(true);
        currentUser = SpUtils.getUserInfo();
        userId = getIntent().getStringExtra("user_id");
        if (TextUtils.isEmpty(userId)) {
            userId = currentUser.user_id;
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        errorView = (FailreView) findViewById(R.id.view_error);
        errorView.setOnFailClickListener(this);
        postRecycler = (RecyclerView) findViewById(R.id.lvCommunityDetailList);
        postRecycler.setLayoutManager(new MyLinearLayoutManager(this));
        postRecycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
            private int scrolledY;
            private boolean titleShown;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                scrolledY += dy;
                // Past 250 the bar turns opaque, with the dark back icon and the user's nickname.
                // Below 250 it reverts, and alpha follows scrolledY but stays 0 under 60; for
                // example, 100 gives alpha 100 of 255.
                if (scrolledY > 250 && !titleShown) {
                    actionBars.getLeftImage().setImageResource(R.drawable.ic_back);
                    actionBars.setLineVisible(true);
                    actionBars.setTitle(userNickname);
                    actionBars.getBackGround().setAlpha(255);
                    titleShown = true;
                } else if (scrolledY < 250) {
                    if (titleShown) {
                        actionBars.setTitle((CharSequence) null);
                        actionBars.getLeftImage().setImageResource(R.drawable.ic_back_white);
                        actionBars.setLineVisible(false);
                        titleShown = false;
                    }
                    actionBars.getBackGround().setAlpha(scrolledY < 60 ? 0 : scrolledY);
                }

            }
        });
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        actionBars.setLineVisible(false);
        actionBars.getBackGround().setAlpha(0);
        actionBars.setLeftImage(R.drawable.ic_back_white, this);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
        posts = new ArrayList<>();
        // posts must exist before the first load, because parseResponse adds to it.
        loadData(true);

    }

    protected void loadData(final boolean clear) {
        // Offsets step by PAGE_SIZE: 0 for the first page, then PAGE_SIZE, then twice that, and so
        // on.
        offset = (clear ? 0 : offset + AppConstants.PAGE_SIZE);
        final String url = HttpUtils.formatUrl(AppConstants.USER_POST_LIST_URL, currentUser.user_id,
                AppUtils.computeUserToken(currentUser.user_id), offset, AppConstants.PAGE_SIZE, userId);
        if (!AppUtils.isNetworkConnected()) {
            // Offline, the cache for this URL is parsed; a first page with no cache entry shows
            // the error view instead.
            loadFromCache(url, clear);
            CommonUtils.stopRefreshing(swipeLayout);
        } else {
            // The page-level loading state is used only for a first load that no swipe gesture
            // started, since a gesture has its own indicator.
            if (clear && !swipeLayout.isRefreshing() && !swipeLayout.isLoadingMore())
                setLoading(true);
            HttpUtils.getInstance().get(url, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    setLoading(false);
                    CommonUtils.stopRefreshing(swipeLayout);
                    // Every response is cached under its URL, so later pages can be read offline
                    // as well as first pages.
                    InterfaceCacheDao.getInstance().saveJson(url, response);
                    parseResponse(response, clear);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    // Steps the offset back one page so the next load-more asks for the failed
                    // page again.
                    offset = offset - AppConstants.PAGE_SIZE;
                    CommonUtils.stopRefreshing(swipeLayout);
                    setLoading(false);
                    // Only a failed first page replaces the list with the error view; a failed
                    // later page leaves the shown posts in place.
                    if (clear) {
                        errorView.setVisibility(View.VISIBLE);
                        swipeLayout.setVisibility(View.INVISIBLE);
                    }
                }
            }).setTag(toString());

        }
    }

    private void parseResponse(String response, boolean clear) {
        UserPageModels userPageModels = HttpUtils.parseJson(response, UserPageModels.class);
        if (userPageModels == null) {
            CommonUtils.showErrorTip(this, R.string.info_json_error);
        } else {
            // A non-"0" errcode shows errmsg. An errcode of "0" with state "0" shows the error
            // view, on a first page only; otherwise the page is used.
            if (!"0".equals(userPageModels.errcode)) {
                CommonUtils.showErrorTip(this, userPageModels.errmsg);
            } else if ("0".equals(userPageModels.state)) {
                if (clear) {
                    swipeLayout.setVisibility(View.INVISIBLE);
                    errorView.setVisibility(View.VISIBLE);
                }
            } else {
                if (userPageModels.res == null) return;
                if (userPageModels.res.user_info != null) {
                    // Kept for the action bar title that appears after scrolling.
                    userNickname = userPageModels.res.user_info.nickname;
                }
                if (clear) {
                    noMoreData = false;
                    posts.clear();
                }
                if (!AppUtils.isCollectionEmpty(userPageModels.res.post_list)) {
                    posts.addAll(userPageModels.res.post_list);
                    // Labels are recomputed over the whole list, because the first post of an
                    // appended page is compared with the last post of the page before it.
                    computeShowTimes(posts);
                } else noMoreData = true;
                // The adapter is built once, with the first response's res; later pages only
                // trigger a full redraw.
                if (adapter == null) {
                    adapter = new UserCenterAdapter(this, posts, userPageModels.res);
                    postRecycler.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * A post shows its day label only when its label differs from the post above: labels A, A, B
     * give true, false, true. The first post is always marked.
     */
    private void computeShowTimes(ArrayList<CommUserPostModel> posts) {
        int count = posts.size();
        CommUserPostModel data;
        for (int i = 0; i < count; i++) {
            data = posts.get(i);
            data.simpleShowTime = formatTime(data);
            if (i == 0) {
                data.needShowTime = true;
            } else {
                //对比前一项的时间
                CommUserPostModel preData = posts.get(i - 1);
                data.needShowTime = !data.simpleShowTime.equals(preData.simpleShowTime);
            }
        }
    }

    /**
     * Takes characters 5 to 9 of action_time and replaces '-' with '.', so a "yyyy-MM-dd ..."
     * value gives "MM.dd". An empty time, or a string too short for the substring, yields "".
     */
    private String formatTime(CommUserPostModel post) {
        String simpleShowTime = "";
        if (post == null || TextUtils.isEmpty(post.action_time)) {
            return simpleShowTime;
        }
        try {
            if ("1".equals(post.action_type)) {
                simpleShowTime = post.action_time.substring(5, 10).replace('-', '.');
            } else {
                simpleShowTime = post.action_time.substring(5, 10).replace('-', '.');
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return simpleShowTime;
    }

    /**
     * With no cached JSON, only a first page switches to the error view; a later page changes
     * nothing.
     */
    private void loadFromCache(String url, boolean clear) {
        String response = InterfaceCacheDao.getInstance().getJson(url);
        if (!TextUtils.isEmpty(response)) {
            parseResponse(response, clear);
        } else {
            if (clear) {
                errorView.setVisibility(View.VISIBLE);
                swipeLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Reported only after a successful follow change, and only when the opener passed
        // "attentionPosition"; the event carries that position and 1 for followed or 0 for
        // unfollowed.
        if (attentionChanged) {//发送关注状态通知
            int position = getIntent().getIntExtra("attentionPosition", -1);
            if (position != -1) {
                OnAttentionStateEvent event = new OnAttentionStateEvent();
                event.attentionPosition = position;
                event.attentionIsFocus = attentionFocus ? 1 : 0;
                de.greenrobot.event.EventBus.getDefault().post(event);
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // The back icon is the only view given this listener.
        onBackPressed();
    }

    /**
     * Shows the loading dialog for up to 20000 ms; getLoadingDialog also fills the loadingDialog
     * field that both callbacks dismiss.
     */
    public void changeAttention(final boolean toFollow, final UserCenterAdapter.FocusCallback callback) {
        getLoadingDialog().showWithTimeout(20000);
        String url = toFollow ? AppConstants.FOLLOW_USER_URL : AppConstants.UNFOLLOW_USER_URL;
        Map<String, String> params = new android.support.v4.util.ArrayMap<>();
        params.put("uid", SpUtils.getUserId());
        params.put("gkptoken", AppUtils.computeUserToken(SpUtils.getUserId()));
        params.put("fuid", userId);
        HttpUtils.getInstance().post(url, params, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                loadingDialog.dismiss();
                InterfaceResponseBase result = HttpUtils.parseJson(response, InterfaceResponseBase.class);
                // Only a parsed response with a non-"0" errcode counts as a failure; an unparsable
                // response or a missing errcode is handled as success.
                if (result != null && result.errcode != null && !"0".equals(result.errcode)) {
                    CommonUtils.showErrorTip(CommunityUserCenterActivity.this, "操作失败");
                    return;
                }
                if (toFollow) {
                    if (!AppUtils.isCollectionEmpty(posts)) {
                        // Following caches the focus under type "1" with the id of the first shown
                        // post, and only when posts is not empty; unfollowing removes the entry.
                        FocusCacheDao.getInstance().saveFocusByStrings("1", userId, posts.get(0).id);
                    }
                } else
                    FocusCacheDao.getInstance().removeFocusByStrings("1", userId);
                attentionChanged = true;
                attentionFocus = toFollow;
                SpUtils.updateFocusNum(toFollow);
                if (callback != null) {
                    callback.onResult(toFollow);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                CommonUtils.showErrorTip(CommunityUserCenterActivity.this, "操作失败");
            }
        });
    }

    @Override
    public void onRefresh() {
        loadData(true);
    }

    @Override
    public void onLoadMore() {
        // Once a page has come back empty, load-more only stops its indicator.
        if (noMoreData) {
            swipeLayout.setLoadingMore(false);
        } else loadData(false);
    }

    @Override
    public void onFailClick(View faillayout, int type) {
        faillayout.setVisibility(View.GONE);
        swipeLayout.setVisibility(View.VISIBLE);
        loadData(true);
    }

    public LoadingDialog getLoadingDialog() {
        // Created on first use and reused afterwards.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, 3);
        }
        return loadingDialog;
    }
}
