/*
 * Shows one topic's post feed in a RecyclerView with pull-to-refresh and load-more. loadPosts
 * builds a paged URL and takes the response from the network, or from the interface cache when
 * offline. parsePosts stores the send type, title and follow state, then posts the result to
 * handler. onMessage and showPosts merge it into posts and notify the adapter. A scroll listener
 * fades the overlaid action bar in and out. The right button opens a share or join/quit sheet.
 * EventBus events either reload the feed or patch the adapter's selected post in place.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.jalsaza.universitystrategy.model.EventBusModel.BaoZhaoEvent;
import com.jalsaza.universitystrategy.model.EventBusModel.VoteChangeEvent;
import com.jalsaza.universitystrategy.model.interfaceModel.FeedBaseBean;
import com.jalsaza.universitystrategy.model.interfaceModel.StrRspModel;
import com.jalsaza.universitystrategy.model.interfaceModel.TopicDetailBean;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.MyLinearLayoutManager;
import com.jalsaza.universitystrategy.utils.PromptType;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.ActionSheetDialog;
import com.jalsaza.universitystrategy.widget.FailreView;
import com.jalsaza.universitystrategy.widget.ShareDialog;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;
import com.jalsaza.universitystrategy.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class TopicDetailActivity extends BaseTopicPageActivity implements View.OnClickListener,
        FailreView.FailClickListener, OnRefreshListener, OnLoadMoreListener {

    private UserInfoModelNew user;
    private Handler handler;
    private SwipeToLoadLayout swipeLayout;
    private RecyclerView recyclerView;
    private MyLinearLayoutManager layoutManager;
    private TopicDetailAdapter adapter;
    private LoadingDialog loadingDialog;
    /**
     * Running total of vertical scroll, built from onScrolled deltas. It is reset to 0 when a
     * refresh scrolls back to the top.
     */
    private int scrollY;

    /**
     * 分享标题...
     */
    private String subjectTitle;
    /**
     * Taken from each parsed response: 1 opens the vote builder, 2 opens the album picker, and any
     * other value opens the plain post screen.
     */
    private int sendType;

    private static final int WHAT_REFRESH = 1;
    private static final int WHAT_LOADMORE = 2;

    private ArrayList<FeedBaseBean> posts;

    @Override
    protected void initData() {
        EventBus.getDefault().register(this);
        setActionBarEnabled(true);
        setLightMode(true);
        setOverLayActionBar(true);
        // subjectId is an inherited field. The intent's title is only a starting value, because
        // parsePosts overwrites subjectTitle with the title from the server.
        subjectId = getIntent().getStringExtra("subject_id");
        subjectTitle = getIntent().getStringExtra("subject_title");
        user = SpUtils.getUserInfo();

        handler = new BaseActivity.ActivityHandler(this);
        posts = new ArrayList<>();
    }

    @Override
    protected void onMessage(Message msg) {
        // Handles the two message codes that parsePosts posts to handler. A refresh empties posts
        // first so the list holds only the new first page. A load-more appends to it.
        switch (msg.what){
            case WHAT_REFRESH:
                posts.clear();
                showPosts(msg);
                break;
            case WHAT_LOADMORE:
                showPosts(msg);
                break;
        }
    }

    private void showPosts(Message msg){
        // msg.obj is the res object parsePosts passed to Message.obtain.
        TopicDetailBean.TopicDetail topic = (TopicDetailBean.TopicDetail) msg.obj;
        if (topic != null){
            //保存数据...
            if (!AppUtils.isCollectionEmpty(topic.post_info)) posts.addAll(topic.post_info);
            if (adapter == null) {
                //初始化
                adapter = new TopicDetailAdapter(this, posts, topic, sendType);
                recyclerView.setAdapter(adapter);
            } else {
                if (msg.what == WHAT_REFRESH){
                    adapter.topic = topic;
                    adapter.notifyDataSetChanged();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // After a refresh the list jumps back to the top. scrollY is zeroed so
                            // the action bar logic restarts from the top state.
                            layoutManager.scrollToPositionWithOffset(0, 0);
                            scrollY = 0;
                        }
                    });
                } else {
                    // The first new post's adapter position is its index in posts plus one. For
                    // example, 30 old posts and 30 new ones give size 60, start 60 - 30 + 1 = 31,
                    // count 30.
                    if (posts != null && topic.post_info != null) adapter.notifyItemRangeInserted(posts.size() - topic.post_info.size() + 1
                            , topic.post_info.size());
                }
            }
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
        swipeLayout.setRefreshEnabled(true);
        swipeLayout.setLoadMoreEnabled(true);
        swipeLayout.setOnLoadMoreListener(this);
        swipeLayout.setOnRefreshListener(this);

        actionBars.setLineVisible(false);
        // The action bar overlays the content and starts fully transparent, with a white back icon
        // and white button text. The scroll listener below changes this.
        actionBars.getBackground().setAlpha(0);
        actionBars.setLeftImage(R.drawable.ic_back_white, this);
        TextView rightButton = actionBars.getRightButton();
        rightButton.setTextColor(Color.WHITE);
        rightButton.setText("更多");
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            private boolean titleShown;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Above 250 the bar switches once to its solid style with the title. Below 250 it
                // reverts once and then uses scrollY itself as alpha from 60 up. For example,
                // scrollY 120 gives alpha 120 and scrollY 40 gives alpha 0. At exactly 250 neither
                // branch runs.
                scrollY += dy;
                if (scrollY > 250 && !titleShown) {
                    actionBars.getLeftImage().setImageResource(R.drawable.ic_back);
                    actionBars.setLineVisible(true);
                    actionBars.getRightButton().setTextColor(CommonUtils.getAppColor(R.color.title_text_left_color));
                    actionBars.setTitleText(subjectTitle);
                    actionBars.getBackground().setAlpha(255);
                    titleShown = true;
                } else if (scrollY < 250){
                    if (titleShown) {
                        actionBars.setTitleText((CharSequence) null);
                        actionBars.getRightButton().setTextColor(Color.WHITE);
                        actionBars.getLeftImage().setImageResource(R.drawable.ic_back_white);
                        actionBars.setLineVisible(false);
                        titleShown = false;
                    }
                    actionBars.getBackground().setAlpha(scrollY >= 60 ? scrollY : 0);
                }
            }
        });
        setLoading(true);
        // The first load is a refresh, so it starts at offset 0.
        loadPosts(true);
    }

    private int offset;

    public void loadPosts(final boolean isRefresh){
        // A refresh restarts at offset 0, and each load-more adds 30: 0, 30, 60. On error the 30
        // is undone by restoring the previous offset, so the next load-more asks for the same page.
        final int previousOffset = offset;
        offset = isRefresh ? 0 : offset + 30;
        // The URL carries offset, subjectId and the inherited sortType, and it is also the cache
        // key. Changing the sort or page therefore gives a separate cache entry.
        final String url = HttpUtils.buildUrl(AppConstants.URL_TOPIC_DETAIL, user.user_id, AppUtils.computeUserToken(user.user_id), offset
                , subjectId, sortType);
        // Only refresh responses are saved, so only offset-0 URLs are ever cached. onLoadMore also
        // does not call this while offline, so this branch in practice serves refreshes.
        if (!AppUtils.isNetworkConnected()){
            String json = InterfaceCacheDao.getInstance().getJson(url);
            if (!TextUtils.isEmpty(json)) {
                parsePosts(json, isRefresh);
            }
            setLoading(false);
        } else {
            HttpUtils.getInstance().get(url, new ResponseListener() {
                @Override
                public void onResponse(String json) {
                    // Every exit from a network load closes the loading dialog opened by the
                    // normal_post event and stops the swipe spinner.
                    if (loadingDialog != null) loadingDialog.dismiss();
                    setLoading(false);
                    CommonUtils.stopRefreshing(swipeLayout);
                    parsePosts(json, isRefresh);

                    if (isRefresh) {
                        //写缓存
                        InterfaceCacheDao.getInstance().saveJson(url, json);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    if (loadingDialog != null) loadingDialog.dismiss();
                    CommonUtils.stopRefreshing(swipeLayout);
                    setLoading(false);
                    offset = previousOffset;
                }
            }).setTag(this.toString());
        }
    }

    private void parsePosts(String json, boolean isRefresh) {
        TopicDetailBean detailBean = HttpUtils.parseJson(json, TopicDetailBean.class);
        // A null parse shows a generic JSON error, and state "0" shows the server's errmsg. A null
        // res does nothing, leaving posts and offset unchanged.
        if (detailBean == null) CommonUtils.showErrorTip(this, R.string.info_json_error);
        else if ("0".equals(detailBean.state)) CommonUtils.showErrorTip(this, detailBean.errmsg);
        else if (detailBean.res != null){
            sendType = detailBean.res.send_type;
            subjectTitle = detailBean.res.title;
            // The right button's selected state records whether the user has joined the topic.
            // onClick reads it to offer quit or join.
            actionBars.getRightButton().setSelected(1 == detailBean.res.is_focus);
            // Refresh results are posted with a 400 ms delay, while load-more results are posted
            // at once.
            if (isRefresh) handler.sendMessageDelayed(Message.obtain(handler, WHAT_REFRESH, detailBean.res)
                    , 400);
            else handler.sendMessage(Message.obtain(handler, WHAT_LOADMORE, detailBean.res));
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.right_button:
                // In either sheet, position 1 opens the share dialog and any other position calls
                // changeFollow. It quits when the button is selected and joins when it is not.
                if (v.isSelected()) {
                    new ActionSheetDialog(this).addItem("分享", ActionSheetDialog.SheetItemColor.Black)
                            .addItem("退出圈子", ActionSheetDialog.SheetItemColor.Red)
                            .setOnItemClickListener(new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onItemClick(int position, int type, String data) {
                                    if (position == 1) showAnswerDialog();
                                    else changeFollow(false);
                                }
                            }).build().setCancelable(true).show();
                } else {
                    new ActionSheetDialog(this).addItem("分享", ActionSheetDialog.SheetItemColor.Black)
                            .addItem("加入圈子", ActionSheetDialog.SheetItemColor.Red)
                            .setOnItemClickListener(new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onItemClick(int position, int type, String data) {
                                    if (position == 1) showAnswerDialog();
                                    else changeFollow(true);
                                }
                            }).build().setCancelable(true).show();
                }
                break;
            case R.id.tvSendPost:
                if (sendType == 1){
                    //带投票
                    intent = new Intent(this, BuildVoteActivity.class);
                    startActivity(intent);
                } else if (sendType == 2){
                    //带图片
                    intent = new Intent(this, AlbumActivity.class)
                            .putExtra("maxNums", 9).putExtra("from", 1);
                    startActivity(intent);
                } else {
                    MobclickAgent.onEvent(getApplicationContext(), "ask_topic");
                    intent = new Intent(this, SendPostActivity.class);
                    intent.putExtra("topicId", subjectId);
                    intent.putExtra("topicName", subjectTitle);
                    startActivity(intent);
                }
                break;
            case R.id.left_image:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // When opened with isPush, MainActivity is started before the normal back handling
        // finishes this screen.
        if (getIntent().getBooleanExtra("isPush", false)){
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        super.onBackPressed();
    }

    private void showAnswerDialog() {
        // Needs a connection. The share link is the topic share URL with the topic id and the
        // current user's id as query parameters.
        if (!AppUtils.isNetworkConnected()) CommonUtils.showErrorTip(this, R.string.has_no_network);
        else {
            String image = user.avatar;
            String text = user.nickname + "  问你敢不敢回答";
            new ShareDialog(this).setTitle(text).setText("#" + subjectTitle + "#")
                    .setImageUrl(image).setShareUrl(AppConstants.URL_TOPIC_SHARE + "sid=" + subjectId
                            + "&uid=" + user.user_id).setImageType(0).show();
        }
    }

    private void changeFollow(final boolean isGood){
        // Join and quit post the same uid, token and fsid parameters and differ only in URL.
        // isGood picks join.
        String url = isGood ? AppConstants.URL_JOIN_TOPIC : AppConstants.URL_QUIT_TOPIC;

        HashMap<String, String> params = new HashMap<>();
        params.put("uid", user.user_id);
        params.put("gkptoken", AppUtils.computeUserToken(user.user_id));
        params.put("fsid", subjectId);
        HttpUtils.getInstance().post(url, params, new ResponseListener() {
            @Override
            public void onResponse(String json) {
                StrRspModel rspModel = HttpUtils.parseJson(json, StrRspModel.class);
                // A null parse shows nothing. State "0" shows errmsg. Any other state updates the
                // local focus cache under type "2", reloads the feed so the selected state
                // refreshes, and adjusts the stored focus count.
                if (rspModel != null){
                    if ("0".equals(rspModel.state)) CommonUtils.showErrorTip(TopicDetailActivity.this
                            , rspModel.errmsg);
                    else {
                        CommonUtils.showSnackbar(TopicDetailActivity.this, rspModel.errmsg, PromptType.SUCCESS);
                        FocusCacheDao followdb = FocusCacheDao.getInstance();
                        if (isGood) {
                            followdb.saveFocusByStrings("2", subjectId, null);
                        } else {
                            followdb.removeFocusByStrings("2", subjectId);
                        }

                        //刷新...
                        loadPosts(true);
                        SpUtils.updateFocusNum(isGood);
                    }
                }
            }
        }).setTag(super.toString());
    }

    @Override
    public void onFailClick(View view, int failType) {
        view.setVisibility(View.GONE);
        loadPosts(true);
    }

    /**
     * 普通帖子的事件通..
     */
    public void onEvent(String from){
        // Reacts only to the "normal_post" string. It shows a loading dialog with a 7000 ms
        // timeout, reloads from offset 0 and stops the event from reaching later subscribers.
        if (!TextUtils.isEmpty(from) && "normal_post".equals(from)){
            //显示Dialog
            if (loadingDialog == null) loadingDialog = new LoadingDialog(this);
            if (!loadingDialog.isShowing()) loadingDialog.showWithTimeout(7000);

            actionBars.setLineVisible(false);

            //刷新话题详情
            loadPosts(true);

            EventBus.getDefault().cancelEventDelivery(from);
        }
    }

    /**
     * Copies the new vote state into the post the adapter marked as selected, then redraws only
     * that row. ext_vote slot 0 is replaced only when the list exists. A failure to notify is
     * printed, not thrown.
     */
    public void onEvent(VoteChangeEvent event){
        if (event != null){
            EventBus.getDefault().cancelEventDelivery(event);
            if (adapter != null && adapter.selectedFeed != null){
                adapter.selectedFeed.ext_do = event.ext_do;
                if (adapter.selectedFeed.ext_vote != null) adapter.selectedFeed.ext_vote.set(0, event.ext_vote);
                try {
                    adapter.notifyItemChanged(adapter.selectedIndex);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same pattern as the vote event, but copies the ext_do and ext_grade values onto the selected
     * post.
     */
    public void onEvent(BaoZhaoEvent event){
        if (event != null) {
            EventBus.getDefault().cancelEventDelivery(event);
            if (adapter != null && adapter.selectedFeed != null) {
                adapter.selectedFeed.ext_do = event.ext_do;
                adapter.selectedFeed.ext_grade = event.ext_grade;
                try {
                    adapter.notifyItemChanged(adapter.selectedIndex);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Offline, the spinner is stopped and offset is left unchanged, so the next load-more asks
        // for the same page.
        if (AppUtils.isNetworkConnected()) loadPosts(false);
        else swipeLayout.setLoadingMore(false);
    }

    @Override
    public void onRefresh() {
        // The network check also stops the refresh indicator when offline, and in that case no
        // load is started.
        if (CommonUtils.checkNetworkAndStopRefresh(this, swipeLayout)) {
            loadPosts(true);
        }
    }

    /**
     * Stores the sort for the next loadPosts URL and sets the layout to refreshing. It does not
     * call loadPosts itself.
     */
    public void setSortType(int type){
        sortType = type;
        swipeLayout.setRefreshing(true);
    }
}
