package com.jalsaza.universitystrategy.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.ApiUrls;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.UserCenterAdapter;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.db.AttentionDao;
import com.jalsaza.universitystrategy.db.ResponseCache;
import com.jalsaza.universitystrategy.model.EventBusModel.OnAttentionStateEvent;
import com.jalsaza.universitystrategy.model.interfaceModel.CommunityUserPostModel;
import com.jalsaza.universitystrategy.model.interfaceModel.UserPageModels;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.JsonResponseListener;
import com.jalsaza.universitystrategy.utils.MyLinearLayoutManager;
import com.jalsaza.universitystrategy.utils.ToastUtils;
import com.jalsaza.universitystrategy.utils.UserSession;
import com.jalsaza.universitystrategy.widget.FailreView;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;
import com.jalsaza.universitystrategy.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.Map;

/**
 * Post timeline of one user. The signed-in user's id and token authorise the request, while userId
 * selects whose posts are listed.
 */
public class CommunityUserCenterActivity extends BaseLoadActivity implements View.OnClickListener,
        FailreView.OnFailClickListener, OnRefreshListener, OnLoadMoreListener {

    @Override
    public int setContentView() {
        return R.layout.activity_community_usercenter;
    }

    private RecyclerView postRecycler;
    private ArrayList<CommunityUserPostModel> posts;
    private UserCenterAdapter adapter;
    private String userId;
    private UserInfoModelNew currentUser;
    private SwipeToLoadLayout swipeLayout;
    private int offset;
    private boolean noMoreData;
    private LoadingDialog loadingDialog;
    private FailreView errorView;
    private String userNickname;
    private boolean attentionChanged;
    private boolean attentionFocus;

    @Override
    protected void initData() {
        setTranslucentStatus(true);
        setLightMode(true);
        setOverLayActionBar(true);
        currentUser = UserSession.getUserInfo();
        userId = getIntent().getStringExtra("user_id");
        // With no user_id extra, or an empty one, the screen shows the signed-in user's own posts.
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
                if (scrolledY > 250 && !titleShown) {
                    titleBar.getLeftImage().setImageResource(R.drawable.ic_back);
                    titleBar.setLineVisible(true);
                    titleBar.setTitle(userNickname);
                    titleBar.getBackGround().setAlpha(255);
                    titleShown = true;
                } else if (scrolledY < 250) {
                    if (titleShown) {
                        titleBar.setTitle((CharSequence) null);
                        titleBar.getLeftImage().setImageResource(R.drawable.ic_back_white);
                        titleBar.setLineVisible(false);
                        titleShown = false;
                    }
                    titleBar.getBackGround().setAlpha(scrolledY < 60 ? 0 : scrolledY);
                }

            }
        });
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        titleBar.setLineVisible(false);
        titleBar.getBackGround().setAlpha(0);
        titleBar.setLeftImage(R.drawable.ic_back_white, this);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
        posts = new ArrayList<>();
        loadData(true);

    }

    protected void loadData(final boolean clear) {
        // Pages hold 30 posts, passed as the page size too. The third page uses offset 60.
        offset = (clear ? 0 : offset + 30);
        final String url = HttpUtils.formatUrl(ApiUrls.USER_POST_LIST_URL, currentUser.user_id,
                CommonUtils.getToken(currentUser.user_id), offset, 30, userId);
        if (!CommonUtils.isNetworkAvailable()) {
            loadFromCache(url, clear);
            ToastUtils.resetRefreshState(swipeLayout);
        } else {
            // The full-screen loading state is shown only for a first page that no pull gesture
            // has started, so it never doubles the swipe spinner.
            if (clear && !swipeLayout.isRefreshing() && !swipeLayout.isLoadingMore())
                setLoading(true);
            HttpUtils.getInstance().get(url, new JsonResponseListener() {
                @Override
                public void onResponse(String response) {
                    setLoading(false);
                    ToastUtils.resetRefreshState(swipeLayout);
                    // Every successful page is cached under its own URL, including its offset, so
                    // offline reads can replay any page fetched before.
                    ResponseCache.getInstance().put(url, response);
                    parseResponse(response, clear);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    // Roll the offset back so the failed page is requested again. Only a failed
                    // first page swaps the list for the error view.
                    offset = offset - 30;
                    ToastUtils.resetRefreshState(swipeLayout);
                    setLoading(false);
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
            ToastUtils.showToastRes(this, R.string.info_json_error);
        } else {
            // A nonzero errcode is shown as a toast. A state of "0" with errcode "0" shows the
            // error view, but only for a first page, so an existing list stays visible.
            if (!"0".equals(userPageModels.errcode)) {
                ToastUtils.showToast(this, userPageModels.errmsg);
            } else if ("0".equals(userPageModels.state)) {
                if (clear) {
                    swipeLayout.setVisibility(View.INVISIBLE);
                    errorView.setVisibility(View.VISIBLE);
                }
            } else {
                if (userPageModels.res == null) return;
                if (userPageModels.res.user_info != null) {
                    userNickname = userPageModels.res.user_info.nickname;
                }
                if (clear) {
                    // A refresh clears the end-of-list flag. An empty page sets it, and load-more
                    // then stops without a request.
                    noMoreData = false;
                    posts.clear();
                }
                if (!CommonUtils.isEmpty(userPageModels.res.post_list)) {
                    posts.addAll(userPageModels.res.post_list);
                    // Time labels are recomputed over the whole list, so the grouping stays right
                    // across the boundary between two pages.
                    computeShowTimes(posts);
                } else noMoreData = true;
                if (adapter == null) {
                    adapter = new UserCenterAdapter(this, posts, userPageModels.res);
                    postRecycler.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void computeShowTimes(ArrayList<CommunityUserPostModel> posts) {
        int count = posts.size();
        CommunityUserPostModel data;
        for (int i = 0; i < count; i++) {
            data = posts.get(i);
            data.simpleShowTime = formatTime(data);
            if (i == 0) {
                data.needShowTime = true;
            } else {
                //对比前一项的时间
                CommunityUserPostModel preData = posts.get(i - 1);
                // A post shows its time label only when its day label differs from the post before
                // it. The first post always shows one.
                data.needShowTime = !data.simpleShowTime.equals(preData.simpleShowTime);
            }
        }
    }

    private String formatTime(CommunityUserPostModel post) {
        String simpleShowTime = "";
        if (post == null || TextUtils.isEmpty(post.action_time)) {
            return simpleShowTime;
        }
        try {
            if ("1".equals(post.action_type)) {
                // For action_time shaped yyyy-MM-dd…, characters 5 to 9 give MM-dd, shown as
                // MM.dd. A value shorter than 10 characters throws, is caught, and yields "".
                simpleShowTime = post.action_time.substring(5, 10).replace('-', '.');
            } else {
                simpleShowTime = post.action_time.substring(5, 10).replace('-', '.');
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return simpleShowTime;
    }

    private void loadFromCache(String url, boolean clear) {
        String response = ResponseCache.getInstance().get(url);
        if (!TextUtils.isEmpty(response)) {
            parseResponse(response, clear);
        } else {
            // With no cached copy, only a first page falls back to the error view. A missing
            // further page changes nothing.
            if (clear) {
                errorView.setVisibility(View.VISIBLE);
                swipeLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (attentionChanged) {//发送关注状态通知
            // An event is sent only when the follow state changed here and the opener passed
            // attentionPosition. The default of -1 means no position was given.
            int position = getIntent().getIntExtra("attentionPosition", -1);
            if (position != -1) {
                OnAttentionStateEvent event = new OnAttentionStateEvent();
                event.attentionPosition = position;
                event.attentionIsFocus = attentionFocus ? 1 : 0;
                a.a.a.c_2.a().d(event);
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // The only view registered with this listener is the title bar's back image.
        onBackPressed();
    }

    public void followUser(final boolean toFollow, final UserCenterAdapter.OnFollowListener callback) {
        // getLoadingDialog sets loadingDialog, so both callbacks below can dismiss it without a
        // null check.
        getLoadingDialog().showWithTimeout(20000);
        String url = toFollow ? ApiUrls.FOLLOW_USER_URL : ApiUrls.UNFOLLOW_USER_URL;
        Map<String, String> params = new android.support.v4.util.ArrayMap<>();
        params.put("uid", UserSession.getUserId());
        params.put("gkptoken", CommonUtils.getToken(UserSession.getUserId()));
        params.put("fuid", userId);
        HttpUtils.getInstance().post(url, params, new JsonResponseListener() {
            @Override
            public void onResponse(String response) {
                loadingDialog.dismiss();
                if (toFollow) {
                    // The local follow record stores the first listed post's id. With no posts
                    // loaded, following adds no local record.
                    if (!CommonUtils.isEmpty(posts)) {
                        AttentionDao.getInstance().add("1", userId, posts.get(0).id);
                    }
                } else
                    AttentionDao.getInstance().remove("1", userId);
                attentionChanged = true;
                attentionFocus = toFollow;
                UserSession.updateAttentionState(toFollow);
                if (callback != null) {
                    callback.onFollowChanged(toFollow);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                ToastUtils.showToast(CommunityUserCenterActivity.this, "操作失败");
            }
        });
    }

    @Override
    public void onRefresh() {
        loadData(true);
    }

    @Override
    public void onLoadMore() {
        if (noMoreData) {
            swipeLayout.setLoadingMore(false);
        } else loadData(false);
    }

    @Override
    public void onFailClick(View faillayout, int type) {
        faillayout.setVisibility(View.GONE);
        loadData(true);
    }

    public LoadingDialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, 3);
        }
        return loadingDialog;
    }
}
