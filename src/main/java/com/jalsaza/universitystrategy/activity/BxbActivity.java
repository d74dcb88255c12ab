/*
 * Shows one topic, named by the subject_id extra, with a paged list of its posts under a zooming
 * header. requestPosts fetches a page by offset and sort order, and falls back to a cached reply
 * when offline. parseTopic turns the reply into a handler message, and onMessage with renderTopic
 * either resets feedList on a refresh or appends to it. feedList is the same list the
 * BxbTopicAdapter shows. A scroll listener fades the transparent action bar in as the list moves.
 * EventBus events from other screens either trigger a reload or patch the adapter's current post
 * in place.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.BxbTopicAdapter;
import com.jalsaza.universitystrategy.base.BaseActivity;
import com.jalsaza.universitystrategy.base.BaseTopicDetailActivity;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.listener.OnRefreshTouchListener;
import com.jalsaza.universitystrategy.model.EventBusModel.BaoZhaoEvent;
import com.jalsaza.universitystrategy.model.EventBusModel.VoteChangeEvent;
import com.jalsaza.universitystrategy.model.interfaceModel.FeedBaseBean;
import com.jalsaza.universitystrategy.model.interfaceModel.TopicDetailBean;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.MyLinearLayoutManager;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;
import com.jalsaza.universitystrategy.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class BxbActivity extends BaseTopicDetailActivity implements View.OnClickListener ,
        BxbTopicAdapter.OnSortChangeListener, OnRefreshTouchListener, OnRefreshListener, OnLoadMoreListener {

    /**
     * Built from BaseActivity.ActivityHandler. parseTopic posts messages with what 1 or 2 to it,
     * which onMessage handles, and it is also handed to setupPullRefresh.
     */
    private Handler handler;

    /**
     * Sort order sent with each request, "0" or "1", set by onSortChanged.
     */
    private String orderType;
    public String subjectId;
    private String subjectTitle;

    private LoadingDialog loadingDialog;
    /**
     * Offset of the last requested page: reset to 0 on a refresh and advanced by PAGE_SIZE on each
     * load-more.
     */
    private int pageOffset;
    /**
     * Running sum of vertical scroll deltas, used to pick the action bar's style and alpha; set
     * back to 0 when a refresh scrolls to the top.
     */
    private int scrollOffset;
    /**
     * The same list instance the adapter is built with, so the addAll and clear calls here change
     * what the adapter shows.
     */
    private ArrayList<FeedBaseBean> feedList;
    /**
     * Guards requestPosts so that only one request runs at a time.
     */
    private boolean isLoading = false;
    private UserInfoModelNew userInfo;

    private RecyclerView recyclerView;
    private SwipeToLoadLayout swipeLayout;
    private BxbTopicAdapter adapter;
    private MyLinearLayoutManager layoutManager;

    @Override
    protected void initData() {
        de.greenrobot.event.EventBus.getDefault().register(this);
        setActionBarEnabled(true);
        setLightMode(true);
        setOverLayActionBar(true);

        subjectId = getIntent().getStringExtra("subject_id");
        subjectTitle = getIntent().getStringExtra("subject_title");
        userInfo = SpUtils.getUserInfo();

        handler = new BaseActivity.ActivityHandler(this);
        feedList = new ArrayList<>();
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_bxb;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        findViewById(R.id.tvSendPost).setOnClickListener(this);
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        recyclerView = (RecyclerView) findViewById(R.id.rv_datas);
        layoutManager = new MyLinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        swipeLayout.setHeaderZoomEnabled(true);
        // The swipe layout only drives load-more here; the adapter is also given this activity as
        // its refresh listener.
        swipeLayout.setRefreshEnabled(false);
        swipeLayout.setLoadMoreEnabled(true);
        swipeLayout.setOnLoadMoreListener(this);
        swipeLayout.setOnRefreshListener(this);

        actionBars.setLineVisible(false);
        // The bar starts fully transparent, with a white back icon over the header.
        actionBars.getBackground().setAlpha(0);
        actionBars.setLeftImage(R.drawable.ic_back_white,this);

        loadingIcon = (ImageView) findViewById(R.id.ivRefreshLoading);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            private boolean titleShown;
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Above 250 the bar switches once to its solid style and shows the topic title.
                // Below 250 it switches back if needed, and its alpha follows the offset directly,
                // or is 0 under 60. Example: an offset of 120 gives alpha 120 and 40 gives 0;
                // exactly 250 changes nothing.
                scrollOffset += dy;
                if(scrollOffset > 250 && !titleShown){
                    actionBars.getLeftImage().setImageResource(R.drawable.ic_back);
                    actionBars.setLineVisible(true);
                    actionBars.getRightButton().setTextColor(CommonUtils.getAppColor(R.color.title_text_left_color));
                    actionBars.setTitle(subjectTitle);
                    actionBars.getBackground().setAlpha(255);
                    titleShown = true;
                }else if(scrollOffset < 250){
                    if(titleShown){
                        actionBars.setTitle((CharSequence) null);
                        actionBars.getRightButton().setTextColor(Color.WHITE);
                        actionBars.getLeftImage().setImageResource(R.drawable.ic_back_white);
                        actionBars.setLineVisible(false);
                        titleShown = false;
                    }
                    actionBars.getBackground().setAlpha(scrollOffset < 60 ? 0 : scrollOffset);
                }
            }
        });
        setLoading(true);
        // The first load uses sort order "0" and counts as a refresh.
        orderType = "0";
        loadPosts(true);
    }

    @Override
    protected void onMessage(Message msg) {
        switch (msg.what){
            case 1://刷新
                // A refresh empties the list and makes the bar transparent before the new page is
                // rendered.
                feedList.clear();
                if (actionBars != null) {
                    actionBars.getBackground().setAlpha(0);
                }
                renderTopic(msg);
                break;
            case 2:
                renderTopic(msg);
                break;
            case 99:
                hideLoading();
                break;
        }
    }

    private void renderTopic(Message msg) {
        if (msg != null) {
            TopicDetailBean.TopicDetail topic = (TopicDetailBean.TopicDetail) msg.obj;
            if(topic != null){
                if(!AppUtils.isCollectionEmpty(topic.post_info)){
                    feedList.addAll(topic.post_info);
                }
                // The adapter is created from the first rendered page and that page's topic; later
                // pages reuse it.
                if(adapter == null){
                    adapter = new BxbTopicAdapter(this,feedList,topic);
                    adapter.setOnRefreshListener(this);
                    adapter.setOnSortChangeListener(this);
                    recyclerView.setAdapter(adapter);
                }else {
                    if(msg.what == 1){
                        // On a refresh the topic data is replaced and the list jumps back to the
                        // top. scrollOffset is reset so the bar logic starts again from zero.
                        adapter.topic = topic;
                        adapter.notifyDataSetChanged();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                layoutManager.scrollToPositionWithOffset(0,0);
                                scrollOffset = 0;
                            }
                        });
                    }else {
                        if(feedList != null && topic.post_info != null) {
                            // The new posts were already appended above, so the insert starts at
                            // the first new post's index plus one. Example: 20 posts before and 10
                            // new gives size 30, start 21 and count 10.
                            adapter.notifyItemRangeInserted(feedList.size() - topic.post_info.size() + 1, topic.post_info.size());
                        }
                    }
                }
            }
        }
    }

    public void loadPosts(boolean isRefresh){
        requestPosts(isRefresh, false);
    }

    public void requestPosts(final boolean isRefresh, final boolean showLoadingDialog){
        if(isLoading) {
            return;
        }else {
            isLoading = true;
        }

        // Example: if pageOffset is 2×PAGE_SIZE, a load-more asks for 3×PAGE_SIZE and a refresh
        // asks for 0, while previousOffset keeps 2×PAGE_SIZE for the error path.
        final int previousOffset = pageOffset;
        pageOffset = isRefresh ? 0 : pageOffset + AppConstants.PAGE_SIZE;
        // The URL carries user, token, offset, topic and sort order, so each combination is its
        // own cache key.
        final String url = HttpUtils.buildUrl(AppConstants.TOPIC_DETAIL_URL, userInfo.user_id, AppUtils.computeUserToken(userInfo.user_id),
                pageOffset, subjectId, orderType);

        if(!AppUtils.isNetworkConnected()){
            //无网络时读取缓存
            isLoading = false;
            setLoading(false);
            hideLoading();
            // Offline, the cached reply for this exact URL is parsed if one exists. Only refresh
            // replies are stored, so the cache holds first pages.
            String json = InterfaceCacheDao.getInstance().getJson(url);
            if(!TextUtils.isEmpty(json)){
                parseTopic(json,isRefresh);
            }
        }else {
            if(showLoadingDialog){
                // The dialog is created once and then reused by later requests and by the
                // normal_post event.
                if(loadingDialog == null){
                    loadingDialog = new LoadingDialog(this);
                }
                if(!loadingDialog.isShowing()){
                    loadingDialog.showWithTimeout(7000);
                }
            }
            HttpUtils.getInstance().get(url, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    isLoading = false;
                    if(loadingDialog != null){
                        loadingDialog.dismiss();
                    }
                    setLoading(false);
                    hideLoading();
                    CommonUtils.stopRefreshing(swipeLayout);

                    // The reply is parsed first, and only a refresh reply is then cached under its
                    // URL.
                    parseTopic(response, isRefresh);
                    if(isRefresh){
                        InterfaceCacheDao.getInstance().saveJson(url, response);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    isLoading = false;
                    if(loadingDialog != null){
                        loadingDialog.dismiss();
                    }
                    hideLoading();
                    CommonUtils.stopRefreshing(swipeLayout);
                    setLoading(false);
                    // This lets the next load-more ask for the same page again, also after a
                    // failed refresh.
                    pageOffset = previousOffset;
                }
            }).setTag(BxbActivity.this.toString());
        }
    }

    private void parseTopic(String response, boolean isRefresh) {
        // A reply that cannot be parsed shows the generic JSON error, and state "0" shows the
        // server's errmsg. Otherwise a non-null res updates the title and focus button and is
        // passed on as a handler message.
        TopicDetailBean responseBean = HttpUtils.fromJson(response, TopicDetailBean.class);
        if(responseBean == null){
            CommonUtils.showErrorTip(this,R.string.info_json_error);
        }else {
            if("0".equals(responseBean.state)){
                CommonUtils.showErrorTip(this,responseBean.errmsg);
            }else {
                if(responseBean.res != null){
                    if(!TextUtils.isEmpty(responseBean.res.title)){
                        subjectTitle = responseBean.res.title;
                    }
                    // The right button's selected state follows is_focus, where 1 means selected.
                    actionBars.getRightButton().setSelected(1 == responseBean.res.is_focus);

                    if(isRefresh) {
                        // Refresh results are sent 400 ms later as message 1; load-more results
                        // are sent at once as message 2.
                        handler.sendMessageDelayed(Message.obtain(handler, 1, responseBean.res), 400L);
                    }else {
                        handler.sendMessage(Message.obtain(handler, 2, responseBean.res));
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v){
        switch(v.getId()){
            case R.id.tvSendPost:
                // Logs the analytics event, then opens the post composer with this topic's id and
                // name.
                MobclickAgent.onEvent(getApplicationContext(), "ask_topic");
                Intent intent = new Intent(this,SendPostActivity.class);
                intent.putExtra("topicId",subjectId);
                intent.putExtra("topicName",subjectTitle);
                intent.putExtra("is_benxiao",true);
                startActivity(intent);
                break;
            case R.id.left_image:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // When the screen was opened with the isPush extra set, MainActivity is started before
        // this screen closes.
        if(getIntent().getBooleanExtra("isPush",false)){
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        super.onBackPressed();
    }

    public void onEvent(String event){
        // A "normal_post" event shows the loading dialog and reloads the first page; delivery is
        // then cancelled so later subscribers do not receive it.
        if("normal_post".equals(event)){
            if(loadingDialog == null){
                loadingDialog = new LoadingDialog(this);
            }
            if(!loadingDialog.isShowing()){
                loadingDialog.showWithTimeout(7000);
            }
            actionBars.setLineVisible(false);
            loadPosts(true);
            de.greenrobot.event.EventBus.getDefault().cancelEventDelivery(event);
        }
    }

    public void onEvent(BaoZhaoEvent event){
        if(event != null){
            de.greenrobot.event.EventBus.getDefault().cancelEventDelivery(event);
            // The event's values are copied into the adapter's currentBean, and only the row at
            // currentIndex is redrawn; notify errors are caught and printed.
            if(adapter != null && adapter.currentBean != null){
                adapter.currentBean.ext_do = event.ext_do;
                adapter.currentBean.ext_grade = event.ext_grade;
                try {
                    adapter.notifyItemChanged(adapter.currentIndex);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void onEvent(VoteChangeEvent voteEvent){
        if(voteEvent == null) return;
        de.greenrobot.event.EventBus.getDefault().cancelEventDelivery(voteEvent);
        if(adapter != null && adapter.currentBean != null){
            adapter.currentBean.ext_do = voteEvent.ext_do;
            // Only the first ext_vote entry is replaced, and only when the list exists.
            if(adapter.currentBean.ext_vote != null){
                adapter.currentBean.ext_vote.set(0,voteEvent.ext_vote);
            }
            try {
                adapter.notifyItemChanged(adapter.currentIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Offline, the load-more spinner is stopped and no request is made.
        if(AppUtils.isNetworkConnected()){
            loadPosts(false);
        }else {
            swipeLayout.setLoadingMore(false);
        }
    }

    @Override
    public void onRefresh() {
        if(CommonUtils.checkNetworkAndStopRefresh(this, swipeLayout)){
            loadPosts(true);
        }
    }

    @Override
    public void onSortChanged(int sort) {
        // Any value other than 1 selects order "0", and both paths reload the first page with the
        // loading dialog. If a request is still running, requestPosts returns at once and the new
        // order is first used by the next load.
        if(sort == 1){
            orderType = "1";
            requestPosts(true,true);
        }else {
            orderType = "0";
            requestPosts(true,true);
        }
    }

    @Override
    public void onRefreshTouch(View view) {
        // Keeps the header view and the current screen metrics, then hands the list, layout
        // manager and handler to setupPullRefresh.
        headerBgView = view;
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        setupPullRefresh(recyclerView,layoutManager,handler);
    }

    @Override
    protected void onPullRefresh() {
        // A pull made while offline starts no request.
        if (AppUtils.isNetworkConnected()) {
            loadPosts(true);
        }
    }
}
