/*
 * Shows one user's profile page and a paged list of that user's posts, and lets the viewer follow
 * or unfollow that user. initView sets up the list and pull gestures, then calls loadPosts, which
 * fetches a page over the network (caching each raw response by URL) or reads that cache when
 * offline. handleResponse then fills the shared posts list, computes the date labels and sets
 * noMoreData. changeAttention records follow changes in attentionChanged and attentionFocus, which
 * onBackPressed later broadcasts through EventBus.
 */
package com.jalsaza.universitystrategy.activity;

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
import com.jalsaza.universitystrategy.model.interfaceModel.UserPageModels;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.MyLinearLayoutManager;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.FailreView;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;
import com.jalsaza.universitystrategy.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.Map;

/**
 * 个人中心
 */
public class UserCenterActivity extends BaseUserPageActivity implements View.OnClickListener,
        FailreView.FailClickListener, OnRefreshListener, OnLoadMoreListener {

    private SwipeToLoadLayout swipeLayout; //下拉刷新组件
    private RecyclerView recyclerView; //列表
    private FailreView errorView; //加载失败view
    private LoadingDialog loadingDialog; //加载view
    private UserInfoModelNew userInfo; //用户信息
    /**
     * Id of the profile being viewed, which may differ from the logged-in user's id in userInfo.
     */
    private String userId;
    /**
     * Taken from the latest response; shown as the action bar title once the list is scrolled
     * down.
     */
    private String nickname;
    private ArrayList<CommUserPostModel> posts; //列表
    private UserCenterAdapter postAdapter;
    private boolean attentionChanged; //关注状态是否改变
    /**
     * Result of the last successful follow or unfollow; only read when attentionChanged is true.
     */
    private boolean attentionFocus;
    /**
     * Start index of the last page requested; each load-more adds PAGE_SIZE and a failed load-more
     * subtracts it again.
     */
    private int pageOffset;
    private boolean noMoreData;// 没有更多数据，不能加载更多了

    @Override
    public int setContentView() {
        return R.layout.activity_community_usercenter;
    }

    @Override
    protected void initData() {
        setActionBarEnabled(true);
        setLightMode(true);
        setOverLayActionBar(true);
        userInfo = SpUtils.getUserInfo();
        // With no "user_id" extra the page falls back to the logged-in user's own profile.
        userId = getIntent().getStringExtra("user_id");
        if (TextUtils.isEmpty(userId)) {
            userId = userInfo.user_id;
        }

    }

    @Override
    public void initView(Bundle savedInstanceState) {
        errorView = (FailreView) findViewById(R.id.view_error);
        errorView.setOnFailClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.lvCommunityDetailList);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(this));
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            // Running sum of dy, so it tracks total scroll distance only as long as every scroll
            // passes through this listener.
            private int scrollY;
            private boolean titleShown;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                scrollY += dy;
                // Past 250 px the bar switches to its solid look with a dark back icon, title and
                // divider; titleShown keeps this from repeating on every scroll event.
                if (scrollY > 250 && !titleShown) {
                    actionBars.getLeftImage().setImageResource(R.drawable.ic_back);
                    actionBars.setLineVisible(true);
                    actionBars.setTitle(nickname);
                    actionBars.getBackground().setAlpha(255);
                    titleShown = true;
                } else if (scrollY < 250) {
                    if (titleShown) {
                        actionBars.setTitle((CharSequence) null);
                        actionBars.getLeftImage().setImageResource(R.drawable.ic_back_white);
                        actionBars.setLineVisible(false);
                        titleShown = false;
                    }
                    // Below 250 px the bar fades in with scroll distance; for example scrollY 100
                    // gives alpha 100 out of 255, while anything under 60 stays fully transparent.
                    actionBars.getBackground().setAlpha(scrollY >= 60 ? scrollY : 0);
                }
            }

        });
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        actionBars.setLineVisible(false);
        actionBars.getBackground().setAlpha(0);
        // The back icon is the only view wired to this activity's onClick.
        actionBars.setLeftImage(R.drawable.ic_back_white, this);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
        posts = new ArrayList<CommUserPostModel>();
        // First page load; posts must exist before any response arrives, since handleResponse
        // appends to it.
        loadPosts(true);
    }

    /**
     * 加载数据，无网络时读取缓存
     *
     * @param isRefresh 是否从第一页重新加载
     */
    protected void loadPosts(final boolean isRefresh) {
        // A refresh restarts at offset 0; otherwise it advances one page, e.g. 0 becomes
        // PAGE_SIZE.
        pageOffset = isRefresh ? 0 : pageOffset + AppConstants.PAGE_SIZE;
        // Authenticates as the logged-in user while asking for userId's posts, so the cached
        // response is keyed by this full URL, offset included.
        final String url = HttpUtils.buildUrl(AppConstants.GET_USER_POST_LIST, userInfo.user_id,
                AppUtils.computeUserToken(userInfo.user_id), pageOffset, AppConstants.PAGE_SIZE, userId);
        if (!AppUtils.isNetworkConnected()) {
            loadFromCache(url, isRefresh);
            CommonUtils.stopRefreshing(swipeLayout);
        } else {
            // The loading dialog appears only for first-page loads that no swipe gesture started,
            // since a gesture already shows its own progress.
            if (isRefresh && !swipeLayout.isRefreshing() && !swipeLayout.isLoadingMore()) {
                setLoading(true);
            }
            HttpUtils.getInstance().get(url, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    setLoading(false);
                    CommonUtils.stopRefreshing(swipeLayout);
                    // The raw response is cached before parsing, so loadFromCache can replay it
                    // offline through the same handleResponse path.
                    InterfaceCacheDao.getInstance().saveJson(url, response);
                    handleResponse(response, isRefresh);
                }

                @Override
                public void onErrorResponse(VolleyError requestError) {
                    super.onErrorResponse(requestError);
                    pageOffset = pageOffset - AppConstants.PAGE_SIZE;
                    CommonUtils.stopRefreshing(swipeLayout);
                    setLoading(false);
                    // Only a failed first page swaps the list for the failure view; a failed
                    // load-more keeps the posts already shown.
                    if (isRefresh) {
                        errorView.setVisibility(View.VISIBLE);
                        swipeLayout.setVisibility(View.INVISIBLE);
                    }
                }

            }).setTag(UserCenterActivity.this.toString());
        }
    }

    private void handleResponse(String response, boolean isRefresh) {
        UserPageModels resultModel = HttpUtils.parseJson(response, UserPageModels.class);
        // Failure order: unparseable JSON, then a nonzero errcode, then state "0", which on a
        // refresh hides the list behind the failure view.
        if (resultModel == null) {
            CommonUtils.showErrorTip(UserCenterActivity.this, R.string.info_json_error);
        } else if (!"0".equals(resultModel.errcode)) {
            CommonUtils.showErrorTip(UserCenterActivity.this, resultModel.errmsg);
        } else {
            if ("0".equals(resultModel.state)) {
                if (isRefresh) {
                    swipeLayout.setVisibility(View.INVISIBLE);
                    errorView.setVisibility(View.VISIBLE);
                }
            } else if (resultModel.res != null) {
                if (resultModel.res.user_info != null) {
                    nickname = resultModel.res.user_info.nickname;
                }
                // On refresh, the old posts are dropped and paging resets, but only once valid
                // data has arrived.
                if (isRefresh) {
                    swipeLayout.setVisibility(View.VISIBLE);
                    noMoreData = false;
                    posts.clear();
                }
                // An empty page ends paging; onLoadMore checks noMoreData and makes no more
                // requests after that.
                if (AppUtils.isCollectionEmpty(resultModel.res.post_list)) {
                    noMoreData = true;
                } else {
                    posts.addAll(resultModel.res.post_list);
                    computeShowTime(posts);
                }
                // The adapter is built once, with the first response's res; later responses only
                // notify it of changes to the shared posts list.
                if (postAdapter == null) {
                    postAdapter = new UserCenterAdapter(UserCenterActivity.this, posts, resultModel.res);
                    recyclerView.setAdapter(postAdapter);
                } else {
                    postAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 计算时间并显示
     */
    private void computeShowTime(ArrayList<CommUserPostModel> posts) {
        CommUserPostModel model;
        CommUserPostModel previousModel;
        // Labels are recomputed over the whole list, so appending a page also fixes the boundary
        // with the previous page. A post shows its label only if it differs from the one before
        // it, e.g. "03.08", "03.08", "03.07" gives true, false, true.
        for (int i = 0; i < posts.size(); i++) {
            model = posts.get(i);
            model.simpleShowTime = formatActionTime(model);
            if (i == 0) {
                model.needShowTime = true;
            } else {
                previousModel = posts.get(i - 1);
                model.needShowTime = !model.simpleShowTime.equals(previousModel.simpleShowTime);
            }
        }
    }

    private String formatActionTime(CommUserPostModel model) {
        String simpleTime = "";
        if (model != null && !TextUtils.isEmpty(model.action_time)) {
            try {
                // Takes characters 5 to 9 and swaps '-' for '.', so a "yyyy-MM-dd..." string
                // yields "MM.dd"; a string too short throws, is caught, and the label stays empty.
                simpleTime = "1".equals(model.action_type) ? model.action_time.substring(5, 10).replace('-', '.')
                        : model.action_time.substring(5, 10).replace('-', '.');
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return simpleTime;
    }

    private void loadFromCache(String url, boolean isRefresh) {
        String cacheData = InterfaceCacheDao.getInstance().getJson(url);
        // An empty cache entry is not parsed. A failed first page shows the failure view, while a
        // failed load-more steps the offset back one page.
        if (!TextUtils.isEmpty(cacheData)) {
            handleResponse(cacheData, isRefresh);
        } else if (isRefresh) {
            errorView.setVisibility(View.VISIBLE);
            swipeLayout.setVisibility(View.INVISIBLE);
        } else {
            pageOffset = pageOffset - AppConstants.PAGE_SIZE;
        }
    }

    @Override
    public void onBackPressed() {
        if (attentionChanged) {
            // The opener passes "attentionPosition" to say which of its rows to update; without it
            // no event is posted.
            int position = getIntent().getIntExtra("attentionPosition", -1);
            if (position != -1) {
                OnAttentionStateEvent event = new OnAttentionStateEvent();
                event.attentionPosition = position;
                // The event carries the follow state as 1 or 0, not as a boolean.
                event.attentionIsFocus = attentionFocus ? 1 : 0;
                de.greenrobot.event.EventBus.getDefault().post(event);
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View arg0) {
        this.onBackPressed();
    }

    /**
     * 关注
     */
    public void changeAttention(final boolean attention, final UserCenterAdapter.FocusCallback callback) {
        // Creates the dialog lazily; the response handlers below dismiss it through the
        // loadingDialog field.
        getLoadingDialog().showWithTimeout(20000);
        String url = attention ? AppConstants.attention : AppConstants.cancelAttention;
        Map<String, String> params = new android.support.v4.util.ArrayMap<String, String>();
        params.put("uid", SpUtils.getUserId());
        params.put("gkptoken", AppUtils.computeUserToken(SpUtils.getUserId()));
        // fuid is the user being viewed, uid and gkptoken identify the logged-in user.
        params.put("fuid", userId);
        HttpUtils.getInstance().post(url, params, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                loadingDialog.dismiss();
                if (attention) {
                    if (!AppUtils.isCollectionEmpty(posts)) {
                        // The local follow cache stores the first post's id and is skipped when no
                        // posts are loaded; unfollowing removes the entry by user id alone.
                        FocusCacheDao.getInstance().saveFocusByStrings("1", userId, posts.get(0).id);
                    }
                } else {
                    FocusCacheDao.getInstance().removeFocusByStrings("1", userId);
                }
                // These flags only take effect when the user leaves, when onBackPressed turns them
                // into an event.
                attentionChanged = true;
                attentionFocus = attention;
                SpUtils.updateFocusNum(attention);
                if (callback != null) {
                    // Lets the adapter update its follow button after the server confirms; on
                    // error it is not called.
                    callback.onResult(attention);
                }
            }

            @Override
            public void onErrorResponse(VolleyError requestError) {
                super.onErrorResponse(requestError);
                loadingDialog.dismiss();
                CommonUtils.showErrorTip(UserCenterActivity.this, "操作失败");
            }
        });
    }

    @Override
    public void onRefresh() {
        // When there is no network this helper stops the spinner and the refresh is skipped.
        if (CommonUtils.checkNetworkAndStopRefresh(UserCenterActivity.this, swipeLayout)) {
            loadPosts(true);
        }
    }

    @Override
    public void onLoadMore() {
        if (noMoreData) {
            // Ends the load-more spinner at once, with no request, after an empty page.
            swipeLayout.setLoadingMore(false);
        } else {
            loadPosts(false);
        }
    }

    @Override
    public void onFailClick(View view, int methodId) {
        // The list stays hidden until a successful first page makes swipeLayout visible again.
        view.setVisibility(View.GONE);
        loadPosts(true);
    }

    public LoadingDialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, 3);
        }
        return loadingDialog;
    }

}
