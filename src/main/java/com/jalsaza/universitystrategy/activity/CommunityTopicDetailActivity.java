/*
 * Shows one community topic: its header data and a paged list of posts, with actions to post,
 * share, and join or leave the topic. loadData builds the page URL from the user, offset, topic id
 * and sort order. It reads the interface cache when offline, or the network otherwise, and passes
 * the JSON to parseResponse. parseResponse posts the topic through the handler as message 1 for a
 * first page or 2 for an appended page, and onMessage merges the posts into postList and the
 * adapter. A scroll listener fades the action bar in using the scrollY field, which onMessage
 * resets after a refresh. EventBus tags for a finished vote or post trigger a fresh first-page
 * load.
 */
package com.jalsaza.universitystrategy.activity;

import com.jalsaza.universitystrategy.utils.AppUtils;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.TopicDetailAdapter;
import com.jalsaza.universitystrategy.base.BaseActivity;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.database.FocusCacheDao;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.interfaceModel.FeedBaseBean;
import com.jalsaza.universitystrategy.model.interfaceModel.StrRspModel;
import com.jalsaza.universitystrategy.model.interfaceModel.TopicDetailBean;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.widget.ShareDialog;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.MyLinearLayoutManager;
import com.jalsaza.universitystrategy.utils.PromptType;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.ActionSheetDialog;
import com.jalsaza.universitystrategy.widget.FailreView;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;
import com.jalsaza.universitystrategy.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class CommunityTopicDetailActivity extends BaseTopicPageActivity implements View.OnClickListener,
        FailreView.FailClickListener, OnRefreshListener, OnLoadMoreListener {

    private SwipeToLoadLayout swipeLayout;
    /**
     * Receives the what-1 and what-2 messages built in parseResponse; it is created in initData,
     * before the first load starts.
     */
    private Handler handler;
    private RecyclerView recyclerView;
    /**
     * Posts in display order; the adapter is built on this same list, so it is changed in place
     * and never replaced.
     */
    private ArrayList<FeedBaseBean> postList;
    private TopicDetailAdapter adapter;
    private MyLinearLayoutManager layoutManager;
    /**
     * Posting mode from the last response: 1 opens the vote builder, 2 the photo post screen,
     * anything else the text post screen (see onClick).
     */
    private int sendType;
    private String subjectTitle;
    /**
     * Offset of the last requested page, in posts; 0 for the first page and raised by PAGE_SIZE
     * for each load-more.
     */
    private int offset;
    private UserInfoModelNew userInfo;
    private LoadingDialog loadingDialog;
    /**
     * Total vertical scroll of the list in pixels, summed from onScrolled deltas; it drives the
     * action bar fade.
     */
    private int scrollY;

    @Override
    protected void initData() {
        // Registered so onEvent receives the string tags sent after a vote or post made from this
        // screen.
        de.greenrobot.event.EventBus.getDefault().register(this);
        setActionBarEnabled(true);
        setLightMode(true);
        setOverLayActionBar(true);
        // subjectId is a base-class field; it and the title come from the launching intent, and
        // the title is later overwritten from the response.
        subjectId = getIntent().getStringExtra("subject_id");
        subjectTitle = getIntent().getStringExtra("subject_title");
        userInfo = SpUtils.getUserInfo();
        handler = new BaseActivity.ActivityHandler(this);
        postList = new ArrayList<>();
    }

    @Override
    protected void onMessage(Message msg) {
        // what 1 replaces the list with a refreshed first page; what 2 appends a further page.
        TopicDetailBean.TopicDetail topicDetail = (TopicDetailBean.TopicDetail) msg.obj;
        if (msg.what == 1) {//refresh
            postList.clear();
        }
        if (!AppUtils.isCollectionEmpty(topicDetail.post_info)) {
            postList.addAll(topicDetail.post_info);
        }
        if (adapter == null) {
            // The first payload builds the adapter, which receives the topic and the sendType
            // current at that moment.
            adapter = new TopicDetailAdapter(this, postList, topicDetail, sendType);
            recyclerView.setAdapter(adapter);
        } else {
            // A refresh swaps the new topic into the existing adapter and redraws all rows. An
            // appended page notifies only the new rows: with 20 posts shown and 20 added, postList
            // holds 40 and the range starts at 40 - 20 + 1 = 21 for 20 items.
            if (msg.what == 1) {
                adapter.topic = topicDetail;
                adapter.notifyDataSetChanged();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Jumps back to the top and zeroes scrollY so the action bar fade restarts
                        // from a transparent bar.
                        layoutManager.scrollToPositionWithOffset(0, 0);
                        scrollY = 0;
                    }
                });
            } else if (!AppUtils.isCollectionEmpty(topicDetail.post_info))
                adapter.notifyItemRangeInserted(postList.size() - topicDetail.post_info.size() + 1,
                        topicDetail.post_info.size());
        }
    }

    @Override
    public int setContentView() {
        return R.layout.activity_community_topicdetail;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        findViewById(R.id.tvSendPost).setOnClickListener(this);
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        recyclerView = (RecyclerView) findViewById(R.id.rv_datas);
        layoutManager = new MyLinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        swipeLayout.setOnLoadMoreListener(this);
        swipeLayout.setOnRefreshListener(this);
        actionBars.setLineVisible(false);
        // The bar starts fully transparent over the list; the scroll listener raises its alpha.
        actionBars.getBackGround().setAlpha(0);
        actionBars.setLeftImage(R.drawable.ic_back_white, this);
        TextView rightButton = actionBars.getRightButton();
        rightButton.setTextColor(Color.WHITE);
        // Opens the share and join/leave sheet; its selected state, set in parseResponse, tells
        // whether the user has joined.
        rightButton.setText("更多");
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            //是否已经显示了标题
            private boolean titleShown;

            @Override
            public void onScrolled(RecyclerView parent, int dx, int dy) {
                scrollY += dy;
                // Past 250 the bar turns opaque, with dark icons and the topic title. Below 250 it
                // reverts, and its alpha follows scrollY but stays 0 under 60; for example,
                // scrollY 120 gives alpha 120 of 255. At exactly 250 neither branch runs, so the
                // bar keeps its previous look.
                if (scrollY > 250 && !titleShown) {
                    actionBars.getLeftImage().setImageResource(R.drawable.ic_back);
                    actionBars.setLineVisible(true);
                    actionBars.getRightButton().setTextColor(CommonUtils.getAppColor(R.color.title_text_left_color));
                    actionBars.setTitle(subjectTitle);
                    actionBars.getBackGround().setAlpha(255);
                    titleShown = true;
                } else if (scrollY < 250) {
                    if (titleShown) {
                        actionBars.setTitle((CharSequence) null);
                        actionBars.getRightButton().setTextColor(Color.WHITE);
                        actionBars.getLeftImage().setImageResource(R.drawable.ic_back_white);
                        actionBars.setLineVisible(false);
                        titleShown = false;
                    }
                    actionBars.getBackGround().setAlpha(scrollY < 60 ? 0 : scrollY);
                }

            }
        });
        // Only this first load shows the page-level loading state; later loads use the swipe
        // layout indicators.
        setLoading(true);
        loadData(true);
    }

    /**
     * clear true loads the first page and replaces the list; false loads the next page and appends
     * it.
     */
    public void loadData(final boolean clear) {
        // Saved so a failed request can restore the offset it replaced.
        final int lastOffset = offset;
        offset = (clear ? 0 : offset + AppConstants.PAGE_SIZE);
        // Captured at request time so the response is parsed with the sort order it was requested
        // with, even if setSortType changes it in the meantime.
        final int sortTyp = sortType;
        final String url = HttpUtils.formatUrl(AppConstants.TOPIC_DETAIL_URL, userInfo.user_id,
                AppUtils.computeUserToken(userInfo.user_id), offset, subjectId, sortTyp);
        // Offline, the JSON cached for this exact URL is parsed instead; the dialog and indicators
        // are stopped first because no request will end them.
        if (!AppUtils.isNetworkConnected()) {
            String savedResponse = InterfaceCacheDao.getInstance().getJson(url);
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            setLoading(false);
            CommonUtils.stopRefreshing(swipeLayout);
            parseResponse(savedResponse, clear, sortTyp);
        } else {
            HttpUtils.getInstance().get(url, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    setLoading(false);
                    CommonUtils.stopRefreshing(swipeLayout);
                    parseResponse(response, clear, sortTyp);
                    // Only first-page responses are cached, which is what an offline reload finds
                    // under the offset-0 URL.
                    if (clear) {
                        InterfaceCacheDao.getInstance().saveJson(url, response);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    CommonUtils.stopRefreshing(swipeLayout);
                    setLoading(false);
                    // Undo the change made for this load, so a failed refresh keeps the offset of
                    // the list still shown and the next load-more asks for the same offset again.
                    offset = lastOffset;
                }
            }).setTag(this.toString());
        }
    }

    private void parseResponse(String response, boolean clear, int sortTyp) {
        // A null parse result shows a JSON error tip, state "0" shows the server's errmsg, and a
        // missing res is ignored silently.
        TopicDetailBean topicDetailBean = HttpUtils.parseJson(response, TopicDetailBean.class);
        if (topicDetailBean == null) {
            CommonUtils.showErrorTip(this, R.string.info_json_error);
        } else if ("0".equals(topicDetailBean.state)) {
            CommonUtils.showErrorTip(this, topicDetailBean.errmsg);
        } else {
            if (topicDetailBean.res == null) return;
            sendType = topicDetailBean.res.send_type;
            subjectTitle = topicDetailBean.res.title;
            // Selected means the user has joined the topic, which switches the right button's
            // sheet to offer leaving.
            actionBars.getRightButton().setSelected(1 == topicDetailBean.res.is_focus);
            if (clear) {
                // A refresh is delivered 400 ms later, while an appended page is sent at once.
                handler.sendMessageDelayed(Message.obtain(handler, 1, (topicDetailBean.res)), 400);
            } else {
                handler.sendMessage(Message.obtain(handler, 2, (topicDetailBean.res)));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image:
                onBackPressed();
                break;
            case R.id.tvSendPost:
                // sendType defaults to 0 before any response, which falls through to the text post
                // screen.
                if (sendType == 1) {
                    startActivity(new Intent(CommunityTopicDetailActivity.this, BuildVoteActivity.class));
                } else if (sendType == 2) {
                    startActivity(new Intent(CommunityTopicDetailActivity.this, CommunityBaoZhaoActivity.class)
                            .putExtra("maxNums", 9).putExtra("from", 1));
                } else {
                    MobclickAgent.onEvent(getApplicationContext(), "ask_topic");
                    Intent intent = new Intent(CommunityTopicDetailActivity.this, CommunitySendPostActivity2.class);
                    intent.putExtra("topicId", subjectId);
                    intent.putExtra("topicName", subjectTitle);
                    startActivity(intent);
                }
                break;
            case R.id.right_button:
                // In both sheets whichButton 1 shares; any other choice joins or leaves, depending
                // on the selected state.
                if (v.isSelected()) {
                    new ActionSheetDialog(this).addItem("分享", ActionSheetDialog.SheetItemColor.Black)
                            .addItem("退出圈子", ActionSheetDialog.SheetItemColor.Red)
                            .setOnItemClickListener(new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onItemClick(int whichButton, int tag, String content) {
                                    if (whichButton == 1) {
                                        shareTopic();
                                    } else {
                                        joinOrQuitTopic(false);
                                    }
                                }
                            }).build().setCancelable(true).show();
                } else {
                    new ActionSheetDialog(this).addItem("分享", ActionSheetDialog.SheetItemColor.Black)
                            .addItem("加入圈子", ActionSheetDialog.SheetItemColor.Red)
                            .setOnItemClickListener(new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onItemClick(int whichButton, int tag, String content) {
                                    if (whichButton == 1) {
                                        shareTopic();
                                    } else {
                                        joinOrQuitTopic(true);
                                    }
                                }
                            }).build().setCancelable(true).show();
                }
                break;
        }
    }

    /**
     * Requires a network connection; the shared card uses the current user's avatar and nickname
     * and a link carrying the topic id and user id.
     */
    private void shareTopic() {
        if (!AppUtils.isNetworkConnected()) {
            CommonUtils.showErrorTip(this, R.string.has_no_network);
            return;
        }
        String url = userInfo.avatar;
        String title = userInfo.nickname + "  问你敢不敢回答";
        new ShareDialog(this).setTitle(title).setText("#" + subjectTitle + "#")
                .setImageUrl(url).setShareUrl(AppConstants.TOPIC_SHARE_URL + "sid=" + subjectId +
                "&uid=" + userInfo.user_id).setImageType(0).show();
    }

    //加入或者退出话题
    private void joinOrQuitTopic(final boolean join) {
        // On a state other than "0", updates the local focus cache under type "2", reloads the
        // first page and adjusts the stored focus count. A response that does not parse does
        // nothing.
        String url = (join ? AppConstants.JOIN_TOPIC_URL : AppConstants.QUIT_TOPIC_URL);
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", userInfo.user_id);
        params.put("gkptoken", AppUtils.computeUserToken(userInfo.user_id));
        params.put("fsid", subjectId);
        HttpUtils.getInstance().post(url, params, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                StrRspModel rspModel = HttpUtils.parseJson(response, StrRspModel.class);
                if (rspModel != null) {
                    if ("0".equals(rspModel.state)) {
                        CommonUtils.showErrorTip(CommunityTopicDetailActivity.this, rspModel.errmsg);
                    } else {
                        CommonUtils.showSnackbar(CommunityTopicDetailActivity.this, rspModel.errmsg,
                                PromptType.SUCCESS);
                        FocusCacheDao dbHelper = FocusCacheDao.getInstance();
                        if (join) {
                            dbHelper.saveFocusByStrings("2", subjectId, null);
                        } else {
                            dbHelper.removeFocusByStrings("2", subjectId);
                        }
                        loadData(true);
                        SpUtils.updateFocusNum(join);
                    }
                }
            }
        }).setTag(this.toString());
    }

    @Override
    public void onFailClick(View faillayout, int type) {
        faillayout.setVisibility(View.GONE);
        loadData(true);
    }

    /**
     * 监听eventbus
     */
    public void onEvent(String eventTag) {
        // Only these two tags are handled. The loading dialog shows for up to 7000 ms and is
        // dismissed by loadData's callbacks, and cancelEventDelivery stops the event from reaching
        // further subscribers.
        if ("voteSuccess".equals(eventTag) || "baozhao".equals(eventTag)) {
            if (loadingDialog == null)
                loadingDialog = new LoadingDialog(this);
            if (!loadingDialog.isShowing()) {
                loadingDialog.showWithTimeout(7000);
            }
            actionBars.setLineVisible(false);
            loadData(true);
            de.greenrobot.event.EventBus.getDefault().cancelEventDelivery(eventTag);
        }
    }

    @Override
    public void onLoadMore() {
        // When offline, load-more and pull-to-refresh only stop their indicators; unlike loadData,
        // they do not fall back to the cache.
        if (AppUtils.isNetworkConnected()) {
            loadData(false);
        } else {
            swipeLayout.setLoadingMore(false);
        }
    }

    @Override
    public void onRefresh() {
        if (AppUtils.isNetworkConnected()) {
            loadData(true);
        } else {
            swipeLayout.setRefreshing(false);
        }
    }

    @Override
    public void loadPosts(boolean isRefresh) {
        // Lets the base class reload the list or extend it.
        loadData(isRefresh);
    }

    public void setSortType(int sortType) {
        // The new order is read by the next loadData call when it builds the URL; setRefreshing
        // shows the refresh indicator.
        this.sortType = sortType;
        swipeLayout.setRefreshing(true);
    }
}
