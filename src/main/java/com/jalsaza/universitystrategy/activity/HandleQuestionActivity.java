/*
 * Shows one question-and-answer post: a list header with the teacher, title and reply controls, a
 * list that switches between the post's replies and a live list, and a bottom bar that shows an
 * input box, an unlock button or a live-ended notice. Setup reads the intent, finds and wires the
 * views, then loads the first page through requestReplies, which builds a URL from the mode,
 * offset and filters, fetches it or reads the cache when offline, and parses it into replies or
 * lives for PostReplyAdapter. The post detail in that response decides the bottom bar through
 * getLiveStatus and setBottomState. Sending a reply uploads any pending images first, posts the
 * text, then merges the returned reply into the list. EventBus notices for this post show a
 * teacher banner for sixty seconds, and image picks are shared through the static SelectedItems
 * lists.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseActivity;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.database.UserNotifyDao;
import com.jalsaza.universitystrategy.listener.OnTextChangeListener;
import com.jalsaza.universitystrategy.model.EventBusModel.OnNewNotificationEvent;
import com.jalsaza.universitystrategy.model.interfaceModel.CommPostReplylModel;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.LiveListModel;
import com.jalsaza.universitystrategy.model.interfaceModel.LiveListResModel;
import com.jalsaza.universitystrategy.model.interfaceModel.PostDetaiInfolModel;
import com.jalsaza.universitystrategy.model.interfaceModel.PostDetailModel;
import com.jalsaza.universitystrategy.model.interfaceModel.PostReplyModel;
import com.jalsaza.universitystrategy.model.interfaceModel.StrRspModel;
import com.jalsaza.universitystrategy.model.usuallyModel.TaskShareBean;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.EmojiSpannableUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.LogUtil;
import com.jalsaza.universitystrategy.utils.OssManager;
import com.jalsaza.universitystrategy.utils.PromptType;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SelectedItems;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.ActionSheetDialog;
import com.jalsaza.universitystrategy.widget.FloatKeyboardMonitor;
import com.jalsaza.universitystrategy.widget.HandleQuestionPopup;
import com.jalsaza.universitystrategy.widget.InputViewTT;
import com.jalsaza.universitystrategy.widget.NetImageView2;
import com.jalsaza.universitystrategy.widget.PeriscopeLayout;
import com.jalsaza.universitystrategy.widget.PraisePopup;
import com.jalsaza.universitystrategy.widget.ShareDialog;
import com.jalsaza.universitystrategy.widget.UnlockNoticePopup;
import com.jalsaza.universitystrategy.widget.ViewHandleQuestionLiveItem;
import com.jalsaza.universitystrategy.widget.ViewLiveItem;
import com.jalsaza.universitystrategy.widget.ViewQuestionTopTime;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;
import com.jalsaza.universitystrategy.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 答疑详情
 */

public class HandleQuestionActivity extends BaseLoadActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, OnTextChangeListener, ViewQuestionTopTime.OnTopTimeChangeListener, ActionSheetDialog.OnSheetItemClickListener, OnRefreshListener, OnLoadMoreListener, UnlockNoticePopup.PayListener {
    /**
     * Post id from the "post_id" extra; it goes into every request URL and is matched against the
     * first field of incoming notices.
     */
    private String postId;
    private LoadingDialog loadingDialog;
    private TaskShareBean shareBean;
    /**
     * Set by setupPage; onResume checks it so a push launch that first went to login runs setup
     * once on return.
     */
    private boolean pageInitialized;
    /**
     * True while the list shows LiveListModel entries instead of replies; the adapter, paging,
     * parsing and scroll handling all branch on it.
     */
    private boolean liveMode;
    /**
     * Raised while images upload in sendWithImages; requestReplies and sendReply return at once
     * while it is true, and the upload callback clears it.
     */
    private boolean submitting = false;
    /**
     * URL of the latest list request, also used as the cache key when its response is saved.
     */
    private String requestUrl;
    private View footerView;
    /**
     * Lets onResume skip the first resume, because initView has already set up the page or opened
     * login by then.
     */
    private boolean firstResume = true;
    /**
     * Sixty-second timer whose constructor shows the notice banner and whose onFinish hides it; it
     * is replaced on each new notice.
     */
    private HandleQuestionActivity.NoticeCountDownTimer noticeTimer;
    /**
     * Set in setupPage; for example, if 32dp converts to 96px on a 1080px wide screen, each reply
     * item gets 984px.
     */
    private int itemWidth;//直播item的宽,屏幕宽-padding
    /**
     * "zero" means no target reply; any other value makes the first load use the by-reply URL and
     * scroll to that reply. readIntentExtras overwrites this default with the intent extra.
     */
    private String intentReplyId = "zero";
    /**
     * Passed unchanged to every reply item in getView.
     */
    private String intentReplyReplyId = "zero";//回复的id
    /**
     * Type of the last notice received; a later dismissal event hides the banner only when its
     * type matches this value.
     */
    private int lastNoticeType = -1;

    /**
     * One dialog reused both for the not-enough-gold prompt and for confirming removal of a picked
     * image.
     */
    private LoadingDialog goldDialog;

    /**
     * Reply rows in replies mode; cleared on refresh, extended by load-more, and edited in place
     * by addReply after a send.
     */
    private List<CommPostReplylModel> replies;
    /**
     * Live-list rows; kept when switching back to replies, so returning to live mode reuses them
     * without a new request.
     */
    private List<LiveListModel> lives;
    /**
     * Info block of the last parsed detail response; price, permission, start and end times, like
     * count and share text all come from it.
     */
    private PostDetaiInfolModel postDetail;
    private String noticeTeacherName;//老师的名字
    private String noticeTeacherId;//老师的id
    private String teacherUserId;//老师的id
    private boolean isPush;
    /**
     * Reply just posted while the host-only filter was on; parsePostDetail appends it after the
     * unfiltered refresh in descending order, then clears it.
     */
    private CommPostReplylModel pendingReply;

    private SwipeToLoadLayout swipeLayout;
    private LinearLayout noticeLayout;//老师回复的通知提示
    private FloatKeyboardMonitor keyboardMonitor;
    private NetImageView2 teacherIcon;
    private ListView listView;
    private TextView noticeTeacherNameView;
    private PeriscopeLayout periscopeLayout;
    private RelativeLayout bottomLayout;
    private RelativeLayout unlockLayout;
    private View liveEndView;
    private InputViewTT inputView;
    private HandleQuestionActivity.PostReplyAdapter replyAdapter;
    private ImageView threePointIcon;
    private TextView goodNumberText, descView, titleView;
    private TextView allReplyText;
    private TextView showRecommendText, showLiveText;//直播和推荐
    private TextView orderDescText, floorHostText;//asc正序,desc倒序
    private UserInfoModelNew userInfo;
    private ImageView orderDescIcon, floorHostIcon;
    private View recommendLineView, liveLineView;
    private RelativeLayout liveOptLayout;
    private View lineHeaderView;
    private ViewQuestionTopTime topTimeView;
    /**
     * Set when a page comes back with no replies and cleared when one has rows; onLoadMore stops
     * fetching while it is set.
     */
    private boolean noMoreData;//是否没有更多数据
    /**
     * Paging offset: 0 on refresh, advanced by AppConstants.PAGE_SIZE for each load-more, and
     * rolled back when a request fails.
     */
    private int offset;
    private TextView unlockText;
    private LoadingDialog tipDialog;

    @Override
    protected void initData() {
        // Registers this activity for the onEvent and onEventMainThread handlers below.
        de.greenrobot.event.EventBus.getDefault().register(this);
        setActionBarEnabled(false);
        setActionBarVisible(false);
        // Must run before initView, which branches on the isPush flag read here.
        readIntentExtras();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Kept for the task-share info passed to ShareDialog in sharePost.
        shareBean = (TaskShareBean) getIntent().getSerializableExtra("shareParams");
        // A push launch needs a signed-in user; if there is none, LoginActivity opens with isPush
        // and setupPage is left for onResume, because pageInitialized stays false.
        if (isPush) {
            if (AppUtils.isUserLoggedIn()) {
                setupPage();
            } else {
                Intent intent = new Intent(this, LoginActivity.class).putExtra("isPush", true);
                startActivity(intent);
            }
        } else {
            setupPage();
        }
    }

    @Override
    public int setContentView() {
        return R.layout.activity_handlequestion;
    }

    private void setupPage() {
        // Marked first so onResume does not run setup a second time for a push launch.
        pageInitialized = true;
        userInfo = SpUtils.getUserInfo();
        itemWidth = AppUtils.getScreenWidth() - AppUtils.dpToPx(32.0F);
        // Views must be found before listeners are bound and before the adapter is set and data
        // requested, since those steps use the view fields.
        findViews();
        bindListeners();
        setupAdapterAndLoad();
        // The banner starts hidden and the bar starts in the unlock state (2) until the first
        // detail response sets the real state through getLiveStatus.
        showNoticeLayout(false);
        setBottomState(2);
    }

    private void readIntentExtras() {
        postId = getIntent().getStringExtra("post_id");
        isPush = getIntent().getBooleanExtra("isPush", false);
        if (isPush) {
            // Swipe-back is off for push launches so leaving goes through onBackPressed and
            // finishToMain, which reopens MainActivity.
            setSwipeBackEnable(false);
        }
        postId = getIntent().getStringExtra("post_id");
        // These extras replace the "zero" defaults; a launcher that omits them leaves the fields
        // null.
        intentReplyId = getIntent().getStringExtra("intentReplyId");
        intentReplyReplyId = getIntent().getStringExtra("intentReplyReplyId");
    }

    private void findViews() {
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        noticeTeacherNameView = (TextView) findViewById(R.id.tvNoticTeacherName);
        noticeLayout = (LinearLayout) findViewById(R.id.llNotifyContent);
        threePointIcon = (ImageView) findViewById(R.id.ivThreePoint);
        goodNumberText = (TextView) findViewById(R.id.tvGoodNumber);
        periscopeLayout = (PeriscopeLayout) findViewById(R.id.mPeriscopeLayout);
        keyboardMonitor = (FloatKeyboardMonitor) findViewById(R.id.mFloatKeyboardMonitor);
        unlockLayout = (RelativeLayout) findViewById(R.id.rlUnlock);
        bottomLayout = (RelativeLayout) findViewById(R.id.rlBottom);
        liveEndView = findViewById(R.id.tv_live_end);
        inputView = (InputViewTT) findViewById(R.id.mInputViewTT);
        unlockText = (TextView) findViewById(R.id.tvUnlock);
        //输入状态
        inputView.setScreenWidth(AppUtils.getScreenWidth());
        inputView.setOnInputViewClickListener(this);
        listView = (ListView) findViewById(R.id.src_data);
        // The header is a fresh inflation each time findViews runs; its child views are looked up
        // from it below.
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_handlequestion_live, null);
        if (listView.getHeaderViewsCount() > 0) {
            listView.removeHeaderView(headerView);
        }
        // The header takes list position 0, so adapter rows start at 1; onItemClick subtracts one
        // for this. It is added before setupAdapterAndLoad sets the adapter, which older ListView
        // versions require.
        listView.addHeaderView(headerView);

        teacherIcon = (NetImageView2) headerView.findViewById(R.id.niv_teacher_icon);
        teacherIcon.setOval(true);
        teacherIcon.setDefaultImageResId(R.drawable.topic_default_header_icon);

        titleView = (TextView) headerView.findViewById(R.id.tv_handlequsttion_title);
        descView = (TextView) headerView.findViewById(R.id.tv_handlequsttion_desc);
        headerView.findViewById(R.id.tv_enter_team).setOnClickListener(this);
        orderDescText = (TextView) headerView.findViewById(R.id.cbOrderByDesc);
        headerView.findViewById(R.id.ll_only_teacher).setOnClickListener(this);
        headerView.findViewById(R.id.ll_change_index).setOnClickListener(this);
        orderDescIcon = (ImageView) headerView.findViewById(R.id.cbOrderByDescIcon);
        floorHostIcon = (ImageView) headerView.findViewById(R.id.cbFloorHostIcon);
        floorHostText = (TextView) headerView.findViewById(R.id.cbFloorHost);
        allReplyText = (TextView) headerView.findViewById(R.id.tvAllReply);
        showRecommendText = (TextView) headerView.findViewById(R.id.tvShowRecommend);
        showLiveText = (TextView) headerView.findViewById(R.id.tvShowLive);
        recommendLineView = headerView.findViewById(R.id.tvShowRecommendLine);
        liveLineView = headerView.findViewById(R.id.tvShowLiveLine);
        liveOptLayout = (RelativeLayout) headerView.findViewById(R.id.rlLiveOptItem);
        lineHeaderView = headerView.findViewById(R.id.viewLineHeader);
        // Unlike the controls above, the countdown view is looked up in the activity layout, not
        // in the list header.
        topTimeView = (ViewQuestionTopTime) findViewById(R.id.mViewQuestionTopTime);
    }

    /**
     * True only when the detail carries a non-empty permiss list whose first entry is "1"; a
     * missing detail or empty list gives false.
     */
    private boolean hasPermission() {
        if ((postDetail != null) && (!AppUtils.isCollectionEmpty(postDetail.permiss))) {
            return "1".equals(postDetail.permiss.get(0));
        }
        return false;
    }

    //状态 1 展示输入框  2 展示解锁信息  3 直播已结束
    private void setBottomState(int state) {
        switch (state) {
            case 0:
                inputView.hideKeyboard();
                inputView.setHintText("");
                inputView.setVisibility(View.VISIBLE);
                unlockLayout.setVisibility(View.GONE);
                liveEndView.setVisibility(View.VISIBLE);
                break;
            case 1://可以答疑
                inputView.setVisibility(View.VISIBLE);
                // Hint shown only in state 1; states 0 and 3 clear it.
                inputView.setHintText("\u8bf7\u8f93\u5165\u5185\u5bb9");
                unlockLayout.setVisibility(View.GONE);
                liveEndView.setVisibility(View.GONE);
                break;

            case 2://需要解锁
                inputView.hideKeyboard();
                inputView.setVisibility(View.GONE);
                unlockLayout.setVisibility(View.VISIBLE);
                liveEndView.setVisibility(View.GONE);
                break;
            case 3://直播已结束
                inputView.hideKeyboard();
                inputView.setHintText("");
                inputView.setVisibility(View.VISIBLE);
                unlockLayout.setVisibility(View.GONE);
                liveEndView.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void bindListeners() {
        // Every click target registered here, and the header views in findViews, is handled in
        // onClick by view id.
        findViewById(R.id.tvBack).setOnClickListener(this);
        findViewById(R.id.tvUnlock).setOnClickListener(this);
        goodNumberText.setOnClickListener(this);
        threePointIcon.setOnClickListener(this);

        showRecommendText.setOnClickListener(this);
        showLiveText.setOnClickListener(this);
        noticeLayout.setOnClickListener(this);
        liveEndView.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        swipeLayout.setOnLoadMoreListener(this);
        swipeLayout.setOnRefreshListener(this);

        // Keyboard state 0 restores the input panel's saved show state; state 1 switches the panel
        // to show type 1 unless nothing is showing, then records 1 as its show type. Other states
        // are ignored.
        keyboardMonitor.setOnKeyBoardStateChangeListener(new FloatKeyboardMonitor.KeyBoardStateListener() {
            @Override
            public void onStateChanged(int keyBoardState) {
                switch (keyBoardState) {
                    case 0:
                        if (inputView != null) {
                            inputView.restoreShowState();
                        }
                        break;
                    case 1:
                        if (inputView != null) {
                            if (!inputView.isNoneShowType()) {
                                inputView.switchShowType(1);
                            }
                            inputView.setShowTypeValue(1);
                        }
                        break;
                }
            }
        });

        // In replies mode, a drag or fling collapses an open input panel; idle scroll states and
        // live mode leave it alone.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (!liveMode) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                        if (inputView != null) {
                            if (!inputView.isNoneShowType()) {
                                inputView.switchShowType(-1);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Any "finish" string posted on the bus closes this screen; with this EventBus naming the
     * handler runs on the posting thread.
     */
    public void onEvent(String message) {
        if ("finish".equals(message)) {
            finish();
        }
    }

    //通知处理
    public void onEventMainThread(OnNewNotificationEvent event) {
        // Handles both new-notice events and the dismissal events that dismissNotice posts; runs
        // on the main thread, so it can touch views.
        if (event != null) {
            System.out.println("\u7b54\u7591\u8be6\u60c5\u754c\u9762 \u65b0\u6d88\u606f\u7684\u901a\u77e5---" + event.content);
            // Nothing is shown until a user id is stored locally.
            if (TextUtils.isEmpty(userInfo.user_id)) //没保存到本地
                return;
            // Only notices whose parsed first field equals this post's id go further.
            if (isNoticeForThisPost(event.content)) {
                if (event.isReceive) {
                    // Recorded so a later dismissal of the same type can hide the banner.
                    lastNoticeType = event.type;
                    if (event.type == 1) { //老师的回复
                        // A type 1 notice must start with "sys#7"; the teacher's name is the last
                        // parsed field and the teacher's id the third.
                        if (!event.content.startsWith("sys#7"))
                            return;
                        String[] strings = CommonUtils.parseHuanxinParams("sys#7", event.content);
                        if (strings != null) {
                            noticeTeacherName = strings[strings.length - 1];
                            noticeTeacherId = strings[2];
                        }
                    } else if (event.type == 6) {
                        // A type 6 notice clears the teacher id, so tapping its banner hides it
                        // without opening the question popup; the name is the second parsed field.
                        noticeTeacherId = "";
                        String[] strings = CommonUtils.parseHuanxinParams("sys#6", event.content);
                        if (strings != null) {
                            noticeTeacherName = strings[1];
                        }
                    }
                    // The previous timer is cancelled before a new one starts, so a second notice
                    // restarts the sixty seconds (60000 ms, 1000 ms ticks) instead of running two
                    // timers.
                    if (noticeTimer != null) {
                        noticeTimer.cancel();
                    }
                    noticeTimer = new HandleQuestionActivity.NoticeCountDownTimer(1000 * 60, 1000);
                    noticeTimer.start();

                } else {
                    // A dismissal only hides the banner when it matches the last received type and
                    // that type is 1.
                    if (lastNoticeType == event.type) {
                        if (event.type == 1) { //老师的回复
                            showNoticeLayout(false);
                        }
                    }
                }
            }
        }
    }

    private boolean isNoticeForThisPost(String content) {
        LogUtil.debug(getClass().getSimpleName(), content);
        // Parsed with the "sys#7" prefix whatever the event type; the post matches when the first
        // field equals postId and neither user id nor post id is empty.
        String[] ss = CommonUtils.parseHuanxinParams("sys#7", content);
        return (!TextUtils.isEmpty(userInfo.user_id) && !TextUtils.isEmpty(postId) && ss != null && ss[0].equals(postId));
    }

    private void setupAdapterAndLoad() {
        // Sets the red-dot state on the input bar before the lists and adapter are created.
        inputView.setRedDotShowState(1);
        replies = new ArrayList<>();
        lives = new ArrayList<>();
        replyAdapter = new HandleQuestionActivity.PostReplyAdapter();
        listView.setAdapter(replyAdapter);
        // With the "zero" sentinel the first page uses the plain detail URL; any other value,
        // including null, selects the by-reply URL, which carries intentReplyId.
        if ("zero".equals(intentReplyId)) {
            requestReplies(true, true, false, orderDescText.isSelected(), floorHostText.isSelected(), false, "");
        } else {
            requestReplies(true, true, false, orderDescText.isSelected(), floorHostText.isSelected(), true, "");
        }
        // Runs after the first request has been sent; liveMode is already false by default, so
        // that request uses the replies URL. This call also swaps in a fresh adapter, which the
        // response then notifies through the replyAdapter field.
        switchLiveMode(false);
    }

    private void dismissNotice(int noticeType) {
        // Clears the stored notice of this type for the current user, then broadcasts a dismissal
        // that this activity also receives in onEventMainThread.
        UserNotifyDao.getInstance().updateNotify(userInfo.user_id, noticeType, 0, "", false);
        OnNewNotificationEvent event = new OnNewNotificationEvent();
        event.isReceive = false;
        event.type = noticeType;
        de.greenrobot.event.EventBus.getDefault().post(event);
    }

    private void showNoticeLayout(boolean showNotice) {
        if (showNotice) {
            noticeLayout.setVisibility(View.VISIBLE);
            // Shows the name taken from the last notice; it may be null if no notice has been
            // parsed yet.
            noticeTeacherNameView.setText(noticeTeacherName);
        } else {
            noticeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadMore() {
        // Live mode has no load-more here; the footer spinner is simply stopped.
        if (liveMode) {
            CommonUtils.stopRefreshing(swipeLayout);
        } else {
            // Replies are paged only until a page comes back empty and sets noMoreData.
            if (replies != null && !noMoreData) {
                requestReplies(false, false, false, orderDescText.isSelected(), floorHostText.isSelected(), false, "");
            } else {
                CommonUtils.stopRefreshing(swipeLayout);
            }
        }
    }

    @Override
    public void onRefresh() {
        // The refresh request is sent only when this check returns true; otherwise the helper
        // stops the spinner itself.
        if (CommonUtils.checkNetworkAndStopRefresh(this, swipeLayout)) {
            requestReplies(true, false, false, orderDescText.isSelected(), floorHostText.isSelected(), false, "");
        }
    }

    @Override
    public void onItemClick(int position, int uid, String name) {
        // Compares with the second label that the action sheet in onClick adds; that label reports
        // the post with an empty reason, and any other item opens sharing.
        if ("\u4e3e\u62a5".equals(name)) {
            reportPost(postId, "");
        } else {
            sharePost();
        }
    }

    /**
     * isRefresh resets paging, isNeedDataView shows the page loading view, isNeedDialog shows the
     * dialog instead, and the order and host-only flags go into the URL as 1 or 0. The last
     * parameter is the id of a just-sent reply, passed through to parsePostDetail, and it hides
     * the intentReplyId field.
     */
    private void requestReplies(final boolean isRefresh, boolean isNeedDataView, final boolean isNeedDialog,
                                boolean orderByDesc, boolean getHostOnly, boolean isClickReplyDetailGetData, final String intentReplyId) {
        // No list request while images are uploading.
        if (submitting) {
            return;
        }
        // Saved so onErrorResponse can roll the offset back; with a page size of 20, a failed
        // load-more from 20 moves to 40 and then returns to 20, so a retry asks for the same page.
        final int previousOffset = offset;
        offset = isRefresh ? 0 : offset + AppConstants.PAGE_SIZE;
        // Live mode uses the live-detail URL and ignores the order and host-only flags.
        if (liveMode) {
            requestUrl = HttpUtils.formatUrl(AppConstants.URL_LIVE_DETAIL, userInfo.user_id,
                    AppUtils.computeUserToken(userInfo.user_id), postId, offset, AppConstants.PAGE_SIZE);
        } else {
            if (!isClickReplyDetailGetData) {
                requestUrl = HttpUtils.formatUrl(AppConstants.URL_POST_DETAIL, postId, offset, AppConstants.PAGE_SIZE, AppUtils.computeUserToken(userInfo.user_id),
                        userInfo.user_id, orderByDesc ? 1 : 0, getHostOnly ? 1 : 0);
            } else {
                // This branch reads the intentReplyId field, not the parameter of the same name.
                requestUrl = HttpUtils.formatUrl(AppConstants.URL_POST_DETAIL_BY_REPLY, postId, offset, AppConstants.PAGE_SIZE, AppUtils.computeUserToken(userInfo.user_id),
                        userInfo.user_id, orderByDesc ? 1 : 0, getHostOnly ? 1 : 0, this.intentReplyId);
            }
        }
        // Offline, the page comes from the cache saved under this exact URL, so a hit needs the
        // same offset, order and filter as an earlier online load.
        if (!AppUtils.isNetworkConnected()) {
            loadFromCache(requestUrl, isRefresh, intentReplyId);
        } else {
            // The data loading view wins over the dialog when both flags are set.
            if (isNeedDataView) {
                setLoading(true);
            } else if (isNeedDialog) {
                showLoading();
            }
            HttpUtils.getInstance().get(requestUrl, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    // Spinners and dialogs are stopped before the error check, so they close on
                    // failed responses too.
                    CommonUtils.stopRefreshing(swipeLayout);
                    setLoading(false);
                    hideLoading();
                    // Error responses return here, before parsing and before caching.
                    if (onResponseError(HandleQuestionActivity.this, response)) return;
                    try {
                        // liveMode is read when the response arrives, not when the request was
                        // sent.
                        if (liveMode)
                            parseLiveList(response, isRefresh);
                        else
                            parsePostDetail(response, isRefresh, intentReplyId);
                    } catch (Exception e) {
                        // Parse failures only show a tip; the response is still cached below.
                        e.printStackTrace();
                        CommonUtils.showErrorTip(HandleQuestionActivity.this, R.string.info_loaddata_error);
                    }

                    try {
                        // Saved under the requestUrl field after parsing; a cache write failure is
                        // only logged.
                        InterfaceCacheDao.getInstance().saveJson(requestUrl, response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    // Restores the offset captured before this request.
                    offset = previousOffset;
                    CommonUtils.stopRefreshing(swipeLayout);
                    setLoading(false);
                    hideLoading();
                }
            });
        }
    }

    private void loadFromCache(String url, boolean isRefresh, String intentReplyId) {
        // An empty or missing cache entry changes nothing on screen; a hit is parsed as a
        // post-detail response.
        String response = InterfaceCacheDao.getInstance().getJson(url);
        if (!TextUtils.isEmpty(response)) {
            parsePostDetail(response, isRefresh, intentReplyId);
        }
    }

    private void showLoading() {
        // Created lazily and not shown again while already visible; the Integer.MAX_VALUE timeout
        // keeps it up until hideLoading runs in a response callback.
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(this);
        else if (loadingDialog.isShowing())
            return;
        loadingDialog.showWithTimeout(Integer.MAX_VALUE);
    }

    private void hideLoading() {
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    private void parsePostDetail(String response, boolean isRefresh, String intentReplyId) {
        // A null model shows a JSON error, state "0" shows the server's errmsg, and any other
        // state updates the list, detail, bottom bar and footer.
        PostDetailModel model = HttpUtils.parseJson(response, PostDetailModel.class);
        if (model == null) {
            CommonUtils.showErrorTip(this, R.string.info_json_error);
        } else if ("0".equals(model.state)) {
            CommonUtils.showErrorTip(this, model.errmsg);
        } else {
            if (model.res != null) {
                // Refresh empties the list before checking the page, so an empty refreshed page
                // leaves an empty list.
                if (isRefresh && replies != null) replies.clear();
                if (model.res.reply.size() > 0) {
                    noMoreData = false;
                    if (isRefresh) replies.clear();
                    replies.addAll(model.res.reply);
                    replyAdapter.notifyDataSetChanged();
                } else {
                    // An empty page stops further load-more calls.
                    noMoreData = true;
                }
                // The info block is taken from every page, load-more included, and the bottom bar
                // is recomputed from it each time.
                postDetail = model.res.info;
                if (postDetail != null) {
                    setBottomState(getLiveStatus(postDetail.start_time, postDetail.end_time));
                    // The header is rebound only on a refresh in replies mode.
                    if (isRefresh && !liveMode) {
                        bindPostDetail();
                    }
                } else if (isRefresh && !liveMode) {
                    // Without info, getLiveStatus("", "") returns 0, which shows the live-end
                    // view.
                    setBottomState(getLiveStatus("", ""));
                }
                // The empty-notice footer appears only when a refresh leaves no replies.
                if (isRefresh) {
                    if (replies.size() <= 0) {
                        //空布局
                        setFooterVisible(true);
                    } else {
                        setFooterVisible(false);
                    }
                    // For a target reply from the intent, the index comes from findReplyPosition
                    // (0 when not found), and selection is posted to the handler so it runs after
                    // the adapter update.
                    if (!"zero".equals(this.intentReplyId)) {
                        final int position = findReplyPosition(this.intentReplyId);
                        new BaseActivity.ActivityHandler(this).post(new Runnable() {
                            @Override
                            public void run() {
                                listView.setSelection(position);
                            }
                        });
                    } else if (!TextUtils.isEmpty(intentReplyId)) {
                        if (orderDescText.isSelected()) {
                            if (pendingReply != null && intentReplyId.equals(pendingReply.id)) {
                                if (canAddReply(pendingReply)) replies.add(pendingReply);
                                scrollToReplyDelayed();
                                pendingReply = null;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Guards addition of pendingReply: false on a null list or reply or an empty id, true on an
     * empty list, otherwise false only when the id equals the last row's id. For example, last row
     * id "42" and reply id "42" gives false; the same id further up the list is not checked.
     */
    protected boolean canAddReply(CommPostReplylModel reply) {
        if (replies == null || reply == null) return false;

        if (TextUtils.isEmpty(reply.id)) return false;

        if (replies.size() == 0) return true;

        return !reply.id.equals(replies.get(replies.size() - 1).id);
    }

    //根据开始时间和结束时间判断 状态 1 展示输入框  2 展示解锁信息  3 直播已结束
    private int getLiveStatus(String startTime, String endTime) {
        int status = 0;
        if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
            status = 0;
        } else {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            try {
                long start = format.parse(startTime).getTime();
                long end = format.parse(endTime).getTime();
                long now = new Date().getTime();
                if (end - start <= 1000) {
                    status = 3;
                } else if (now >= end) {
                    status = 3;
                } else if (now < start) {
                    // The before-start branch and the in-progress branch below decide the same
                    // way: free or unlocked gives 1, otherwise 2.
                    if (isPriceFree()) { //免费
                        status = 1;
                    } else {
                        if (hasPermission()) { //已解锁
                            status = 1;
                        } else {
                            status = 2;
                        }
                    }
                } else if (now >= start && now < end) {
                    if (isPriceFree()) { //免费
                        status = 1;
                    } else {
                        if (hasPermission()) { //已解锁
                            status = 1;
                        } else {
                            status = 2;
                        }
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
                status = -1;
            }
        }
        return status;
    }

    private boolean isPriceFree() {
        // Free only when price is exactly the string "0"; "0.0" or a null detail counts as paid.
        return postDetail != null && "0".equals(postDetail.price); //免费
    }

    //解析的数据
    private void parseLiveList(String response, boolean isRefresh) {
        LiveListResModel model;
        try {
            Gson gson = new GsonBuilder().create();
            // The response is trimmed before Gson parses it; a malformed body shows a JSON error
            // and leaves the list unchanged.
            model = gson.fromJson(response.trim(), LiveListResModel.class);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.showErrorTip(this, R.string.info_json_error);
            return;
        }

        if (model != null && model.res != null) {
            // A refresh replaces the live rows and a load-more appends them; a null model or null
            // res leaves both the list and adapter untouched.
            if (isRefresh) {
                lives.clear();
                lives.addAll(model.res);
            } else {
                lives.addAll(model.res);
            }
            replyAdapter.notifyDataSetChanged();
        }
    }

    private void bindPostDetail() {
        if (postDetail != null) {
            // Shows the stored like count without changing it.
            updateGoodNum(false);
            titleView.setText(postDetail == null ? "" : postDetail.title);
            // The unlock button label is the price followed by a fixed suffix.
            unlockText.setText(postDetail == null ? "" : postDetail.price + "\u91d1\u7816\u89e3\u9501");
            allReplyText.setText(postDetail == null ? "" : postDetail.reply_num);
            if (!AppUtils.isCollectionEmpty(postDetail.user)) {
                // Only the first user entry is used; its user_id becomes teacherUserId, which the
                // team button and every reply item receive.
                UserInfoModelNew user = postDetail.user.get(0);
                if (user != null) {
                    teacherIcon.setImageUrl(user.avatar);
                    descView.setText(user.nickname
                            + " | "
                            + user.subject_name
                            + " | "
                            + user.teach_source);
                    teacherUserId = user.user_id;
                } else {
                    teacherIcon.setImageUrl(null);
                }
            } else {
                teacherIcon.setImageUrl(null);
            }
            if (topTimeView != null) {
                if (postDetail != null) {
                    // Starts the header countdown for the post's time range; onTimeChanged below
                    // receives its callbacks.
                    topTimeView.setTimeRange(postDetail.start_time, postDetail.end_time);
                    topTimeView.setOnTopTimeChangeListener(this);
                } else {
                    topTimeView.setTimeRange("", "");
                }
            }
        }
    }

    //点赞数
    private void updateGoodNum(boolean isPraise) {
        // After a successful like, the count is parsed, raised by one, shown and written back to
        // postDetail so later bindings keep it; for example "12" becomes 13. A non-number shows
        // "0" and leaves the stored value as it was.
        if (isPraise) {
            try {
                int num = Integer.parseInt(postDetail.good_num);
                num += 1;
                goodNumberText.setText(CommonUtils.formatCount(String.valueOf(num)));
                postDetail.good_num = String.valueOf(num);
            } catch (Exception e) {
                e.printStackTrace();
                goodNumberText.setText("0");
            }
        } else {
            // Display only: a missing detail or empty count shows "0", anything else goes through
            // CommonUtils.formatCount.
            if (postDetail == null || TextUtils.isEmpty(postDetail.good_num)) {
                goodNumberText.setText("0");
            } else {
                goodNumberText.setText(CommonUtils.formatCount(postDetail.good_num));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivThreePoint:
                // Two-item sheet whose labels are matched by name in onItemClick(int, int,
                // String).
                ActionSheetDialog dialog = new ActionSheetDialog(this);
                dialog.addItem("\u5206\u4eab", ActionSheetDialog.SheetItemColor.Black);
                dialog.addItem("\u4e3e\u62a5", ActionSheetDialog.SheetItemColor.Black);
                dialog.setOnItemClickListener(this);
                dialog.build().setCancelable(false).setCanceledOnTouchOutside(true).show();
                break;
            case R.id.tvUnlock:
                // The popup shows the price ("0" before any detail loads) and reports its payment
                // choice to onPay.
                UnlockNoticePopup unlockNoticePopup = new UnlockNoticePopup(this);
                unlockNoticePopup.setGoldNum(postDetail == null ? "0" : postDetail.price);
                unlockNoticePopup.setPayListener(this);
                unlockNoticePopup.showAtLocation((View) findViewById(R.id.llMyContent), Gravity.CENTER, 0, 0);
                break;
            case R.id.tvGoodNumber:
                // Plays the like animation and sends the like request; the count changes only when
                // the server reports success.
                upvotePost();
                break;

            case R.id.tvBack:
                onBackPressed();
                break;

            case R.id.llNotifyContent:
                onNoticeClick();
                break;
            // teacherUserId is null until bindPostDetail has found a teacher entry.
            case R.id.tv_enter_team:
                Intent intentToTeam = new Intent(this, TeacherCenterActivity.class);
                intentToTeam.putExtra("user_id", teacherUserId);
                startActivity(intentToTeam);
                break;
            case R.id.tvShowLive:
                // Leaves live mode, shows the like button again and reloads replies from offset 0.
                if (liveMode) {
                    switchLiveMode(false);
                    if (goodNumberText.getVisibility() != View.VISIBLE)
                        goodNumberText.setVisibility(View.VISIBLE);
                    requestReplies(true, false, false, orderDescText.isSelected(), floorHostText.isSelected(), false, "");
                }
                break;

            case R.id.tvShowRecommend:
                // Enters live mode and hides the like button; lives fetched earlier are reused,
                // otherwise the first live page loads with the data loading view.
                if (!liveMode) {
                    switchLiveMode(true);
                    if (goodNumberText.getVisibility() != View.GONE)
                        goodNumberText.setVisibility(View.GONE);
                    if (lives.size() > 0) {
                        replyAdapter.notifyDataSetChanged();
                    } else {
                        requestReplies(true, true, false, orderDescText.isSelected(), floorHostText.isSelected(), false, "");
                    }
                }
                break;
            case R.id.ll_only_teacher://只看楼主
                // The text view's selected state is the host-only flag read by every later
                // request; the icon mirrors it.
                if (floorHostText.isSelected()) {
                    floorHostText.setSelected(false);
                } else {
                    floorHostText.setSelected(true);
                }
                floorHostIcon.setSelected(floorHostText.isSelected());
                requestReplies(true, false, true, orderDescText.isSelected(), floorHostText.isSelected(), false, "");
                break;
            case R.id.ll_change_index://替换正序或者倒序排列
                // Selected means descending, sent as 1; the label text switches with it and the
                // list reloads from offset 0 with the dialog.
                orderDescText.setSelected(!orderDescText.isSelected());
                orderDescIcon.setSelected(orderDescText.isSelected());
                if (orderDescText.isSelected()) {
                    orderDescText.setText("\u5012\u5e8f");
                } else {
                    orderDescText.setText("\u6b63\u5e8f");
                }
                requestReplies(true, false, true, orderDescText.isSelected(), floorHostText.isSelected(), false, "");
                break;
        }
    }

    private void onNoticeClick() {
        // Stops the timer and hides the banner even when no popup follows.
        cancelNoticeTimer();
        showNoticeLayout(false);
        // The popup opens only for a type 1 notice, which sets the teacher id; the stored notice
        // is cleared first, and the id is blanked so a second tap does nothing.
        if (!TextUtils.isEmpty(postId) && !TextUtils.isEmpty(noticeTeacherId)) {
            dismissNotice(1);
            HandleQuestionPopup popup = new HandleQuestionPopup(HandleQuestionActivity.this);
            popup.showQuestion(userInfo.user_id, postId, noticeTeacherId, "1");
            popup.showAtLocation((View) findViewById(R.id.llMyContent), Gravity.CENTER, 0, 0);
            noticeTeacherId = "";
        }
    }

    private void cancelNoticeTimer() {
        // CountDownTimer.cancel does not call onFinish, so it is called here directly to run the
        // hide step.
        try {
            if (noticeTimer != null) {
                noticeTimer.cancel();
                noticeTimer.onFinish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void switchLiveMode(boolean isLive) {
        // Live mode hides the reply options row, header line and whole bottom bar; replies mode
        // shows them and moves the tab underline back.
        if (isLive) {
            liveLineView.setVisibility(View.INVISIBLE);
            recommendLineView.setVisibility(View.VISIBLE);
            liveOptLayout.setVisibility(View.GONE);
            lineHeaderView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            liveMode = true;
        } else {
            liveLineView.setVisibility(View.VISIBLE);
            recommendLineView.setVisibility(View.INVISIBLE);
            liveOptLayout.setVisibility(View.VISIBLE);
            lineHeaderView.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            liveMode = false;
        }
        // A fresh adapter makes ListView drop recycled rows, so getView never receives a row whose
        // tag holder belongs to the other mode.
        replyAdapter = new HandleQuestionActivity.PostReplyAdapter();
        listView.setAdapter(replyAdapter);
    }

    private void upvotePost() {
        // Sends the analytics event and starts the hearts animation at the like button's window
        // position before the request; animation errors are only logged.
        MobclickAgent.onEvent(getApplicationContext(), "upvote_thread");
        try {
            int location[] = new int[2];
            goodNumberText.getLocationInWindow(location);
            AppUtils.animateLikes(periscopeLayout, location, AppUtils.dpToPx(50.0F));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The second URL argument is sent empty; the request is tagged with this activity's
        // toString().
        String url = HttpUtils.formatUrl(AppConstants.URL_POST_UPVOTE, postId, "",
                AppUtils.computeUserToken(userInfo.user_id), userInfo.user_id);
        HttpUtils.getInstance().get(url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                StrRspModel model = HttpUtils.parseJson(response, StrRspModel.class);

                if (model == null) {
                    CommonUtils.showErrorTip(HandleQuestionActivity.this, R.string.info_json_error);
                } else if ("0".equals(model.state)) {
                    CommonUtils.showErrorTip(HandleQuestionActivity.this, model.errmsg);
                } else if (model.res != null && model.res.contains("\u6210\u529f")) {
                    //点赞成功
                    updateGoodNum(true);
                } else {
                    CommonUtils.showErrorTip(HandleQuestionActivity.this, "\u70b9\u8d5e\u5931\u8d25\uff01");
                }
            }
        }).setTag(this.toString());
    }

    //解锁回调
    @Override
    public void onPay(int type) {
        // Only payment type 1 is handled; the request sends tid "1" together with the user token
        // and post id.
        if (type == 1) {
            String url = AppConstants.URL_UNLOCK_POST;
            HashMap<String, String> params = new HashMap<>();
            params.put("uid", userInfo.user_id);
            params.put("gkptoken", AppUtils.computeUserToken(userInfo.user_id));
            params.put("tid", "1");//金砖解锁
            params.put("pid", postId);
            HttpUtils.getInstance().post(url, params, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    InterfaceResponseBase model = HttpUtils.parseJson(response, InterfaceResponseBase.class);

                    if (model == null) {
                        CommonUtils.showErrorTip(HandleQuestionActivity.this, R.string.info_json_error);
                    } else if ("91".equals(model.errcode)) {
                        showGoldNotEnoughDialog();
                    } else if ("1".equals(model.state)) {
                        CommonUtils.showSnackbar(HandleQuestionActivity.this, "\u652f\u4ed8\u6210\u529f\uff01", PromptType.SUCCESS);
                        // The bar is unlocked directly; postDetail.permiss is not changed here, so
                        // the next detail parse recomputes the state from server data.
                        setBottomState(1);
                    } else {
                        CommonUtils.showErrorTip(HandleQuestionActivity.this, model.errmsg);
                    }
                }
            });
        }
    }

    private void showGoldNotEnoughDialog() {
        // Skipped while the activity is finishing; otherwise the shared dialog is created or reset
        // to type 0.
        if (!isFinishing()) {
            if (goldDialog == null)
                goldDialog = new LoadingDialog(this, 0);
            else
                goldDialog.setType(0);
            goldDialog.setContent("\u91d1\u7816\u4e0d\u8db3",
                    getResources().getString(R.string.gold_not_enough))
                    .setCancelText("\u77e5\u9053\u4e86")
                    .setConfirmText("\u505a\u4efb\u52a1")
                    .setConfirmListener(new LoadingDialog.OnDialogClickListener() {
                        @Override
                        public void onClick(LoadingDialog dialog, int which) {
                            dialog.dismiss();
                            // Opens the task screen only when the listener receives which == 6;
                            // the dialog is dismissed in every case.
                            if (which == 6) {
                                startActivity(new Intent(dialog.getContext(), UserMyTaskActivity.class));
                            }
                        }
                    }).show();
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press collapses an open input panel; the next one leaves the screen.
        if (!inputView.isNoneShowType()) {
            inputView.switchShowType(-1);
        } else {
            finishToMain();
        }
    }

    private void finishToMain() {
        // A push launch starts MainActivity before this screen finishes.
        if (isPush) {
            Intent myIntent = new Intent(this, MainActivity.class);
            myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(myIntent);
        }
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // Clears the static image selections so the next screen that uses SelectedItems starts
        // empty.
        super.finish();
        SelectedItems.clearSelected();
        SelectedItems.clearPending();
    }

    @Override
    public void onInputAction(int type, final int position, String item) {
        // Actions from the input bar: types 4 and 7 open the album with request code 120, 6
        // confirms removing a pending image, 8 previews the pending images; other types are
        // ignored.
        switch (type) {
            case 4:
                // With 5 selected images already, the album does not open.
                if (SelectedItems.getSelectedCount() >= 5) {
                    CommonUtils.showSnackbar(this, "\u6700\u591a\u53ea\u80fd\u9009\u62e95\u5f20\u56fe\u7247\u54e6", PromptType.WARNING);
                } else {
                    Intent intent = new Intent(this, AlbumActivity.class);
                    this.startActivityForResult(intent, 120);
                }

                break;
            case 6:
                //删除确认框
                if (goldDialog == null)
                    goldDialog = new LoadingDialog(this);
                goldDialog.setType(0);
                goldDialog.setContent(null, "\u8981\u5220\u9664\u8fd9\u5f20\u56fe\u7247\u5417\uff1f").setConfirmText("\u786e\u5b9a")
                        .setCancelText("\u53d6\u6d88").setConfirmListener(new LoadingDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(LoadingDialog dialog, int which) {
                        dialog.dismiss();
                        // Removes the pending image at the tapped index, then refreshes both the
                        // list and the input bar's previews.
                        SelectedItems.getPending().remove(position);
                        if (replyAdapter != null) replyAdapter.notifyDataSetChanged();
                        if (inputView != null)
                            inputView.setPreviewPictures(SelectedItems.getPending(), true);
                    }
                }).show();
                break;
            case 7:
                if (SelectedItems.getSelectedCount() >= 5) {
                    CommonUtils.showSnackbar(this, "\u6700\u591a\u53ea\u80fd\u9009\u62e95\u5f20\u56fe\u7247\u54e6", PromptType.WARNING);
                } else {
                    // Unlike type 4, the selection is cleared before the album opens.
                    SelectedItems.clearSelected();
                    Intent intent = new Intent(this, AlbumActivity.class);
                    this.startActivityForResult(intent, 120);
                }
                break;

            case 8:
                MobclickAgent.onEvent(getApplicationContext(), "view_pic");
                Intent intent = new Intent(this, PreviewPicActivity.class);
                // Previews the pending local images starting at the tapped index.
                intent.putStringArrayListExtra("imgs",
                        SelectedItems.getPending());
                intent.putExtra("needLocation", true);
                intent.putExtra("isNetPic", false);
                intent.putExtra("index", position);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onSendClick(int type, int start, Editable s) {
        // Only send type 3 is handled. The raw text is checked for empty and for more than 300
        // characters (301 fails) before images are uploaded, and sendReply checks the text again
        // after the reward prefix is removed.
        switch (type) {
            case 3:
                if (TextUtils.isEmpty(s)) {
                    CommonUtils.showSnackbar(this, "\u8bf7\u8f93\u5165\u5185\u5bb9", PromptType.WARNING);
                    break;
                }
                if (s.length() < 1) {
                    CommonUtils.showSnackbar(this, "\u5185\u5bb9\u957f\u5ea6\u5fc5\u987b\u5927\u4e8e1\u4e2a\u5b57\u7b26", PromptType.WARNING);
                    break;
                }
                if (s.length() > 300) {
                    CommonUtils.showSnackbar(this, "\u5185\u5bb9\u957f\u5ea6\u5fc5\u987b\u5c0f\u4e8e\u4e8e300\u4e2a\u5b57\u7b26",
                            PromptType.WARNING);
                    break;
                }
                // The input panel collapses before sending, and stays collapsed if the send fails.
                if (inputView != null)
                    inputView.switchShowType(-1);
                // Pending images go up first; their URLs then reach sendReply through the upload
                // callback.
                if (!SelectedItems.getPending().isEmpty()) {
                    sendWithImages(s);
                } else {
                    sendReply(s, null);
                }
                break;
        }
    }

    /**
     * Checks the text against the three reward prefix strings in order and returns "1", "2" or "3"
     * for the first match, or "" for none.
     */
    private String rewardTypeOf(String left) {
        return left.startsWith(getResources().getString(R.string.string_inputview_reward_1)) ? "1" :
                left.startsWith(getResources().getString(R.string.string_inputview_reward_10)) ? "2" :
                        left.startsWith(getResources().getString(R.string.string_inputview_reward_50)) ? "3" :
                                "";
    }

    /**
     * Removes the same prefix that rewardTypeOf matches, in the same order, so type and content
     * agree; for example, the reward_10 string followed by "hello" gives content "hello" and type
     * "2".
     */
    private String stripRewardPrefix(String left) {
        if (left.startsWith(getResources().getString(R.string.string_inputview_reward_1))) {
            left = left.substring(getResources().getString(R.string.string_inputview_reward_1).length(), left.length());
        } else if (left.startsWith(getResources().getString(R.string.string_inputview_reward_10))) {
            left = left.substring(getResources().getString(R.string.string_inputview_reward_10).length(), left.length());
        } else if (left.startsWith(getResources().getString(R.string.string_inputview_reward_50))) {
            left = left.substring(getResources().getString(R.string.string_inputview_reward_50).length(), left.length());
        }
        return left;
    }

    @Override
    public void onEmotionInsert(int type, int start, Spannable s) {
    }

    /**
     * Emoji spans are turned into text first, then the reward prefix is removed; the checks run on
     * what is left, so a reward prefix with no text is rejected as empty. Offline, nothing is sent
     * and no tip is shown.
     */
    private void sendReply(final Editable s, String uploadImageUrl) {
        if (submitting) {
            return;
        }

        String input = EmojiSpannableUtils.emojiSpansToText(s);
        String content = stripRewardPrefix(input);
        String rtype = rewardTypeOf(input);

        if (TextUtils.isEmpty(content)) {
            CommonUtils.showSnackbar(this, "\u8bf7\u8f93\u5165\u5185\u5bb9\uff01", PromptType.WARNING);
            return;
        }
        if (content.length() < 1) {
            CommonUtils.showSnackbar(this, "\u5185\u5bb9\u957f\u5ea6\u5fc5\u987b\u5927\u4e8e1\u4e2a\u5b57\u7b26", PromptType.WARNING);
            return;
        }
        if (content.length() > 300) {
            CommonUtils.showSnackbar(this, "\u5185\u5bb9\u957f\u5ea6\u5fc5\u987b\u5c0f\u4e8e\u4e8e300\u4e2a\u5b57\u7b26", PromptType.WARNING);
            return;
        }
        if (AppUtils.isNetworkConnected()) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("uid", userInfo.user_id);
            params.put("gkptoken", AppUtils.computeUserToken(userInfo.user_id));
            params.put("post_id", postId);
            // An empty reply_id marks a reply to the post itself.
            params.put("reply_id", "");
            params.put("content", content);
            // img is sent only after an upload, as the '#'-joined URL list.
            if (uploadImageUrl != null)
                params.put("img", uploadImageUrl);
            params.put("rtype", rtype);
            HttpUtils.getInstance().post(AppConstants.URL_POST_REPLY, params, true,
                    new ResponseListener() {
                        @Override
                        public void onResponse(String json) {
                            if (onResponseError(HandleQuestionActivity.this, json))
                                return;

                            try {
                                parseReplyResult(json);
                            } catch (Exception e) {
                                e.printStackTrace();
                                CommonUtils.showErrorTip(HandleQuestionActivity.this, R.string.info_loaddata_error);
                            }
                            // The raw response is cached under the reply URL after parsing, even
                            // when the reply failed.
                            InterfaceCacheDao.getInstance().saveJson(AppConstants.URL_POST_REPLY, json);
                        }
                    });
        }
    }

    /**
     * A task popup is shown first, even for a failed reply. The result counts as success only when
     * errcode is "0" and state is not "0", and only a non-empty res changes the list.
     */
    private void parseReplyResult(String json) {
        PostReplyModel model;
        try {
            Gson gson = new GsonBuilder().create();
            model = gson.fromJson(json, PostReplyModel.class);
            if (model == null)
                return;
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.showErrorTip(this, R.string.info_json_error);
            return;
        }

        //获得任务奖励
        if (!AppUtils.isCollectionEmpty(model.ext_1)
                && model.ext_1.get(0) != null && "1".equals(model.ext_1.get(0).show_task)) {
            PraisePopup praisePopup = new PraisePopup(HandleQuestionActivity.this);
            praisePopup.showTasks(model.ext_1.get(0).task_process, false);
            praisePopup.showAtLocation((View) findViewById(R.id.llMyContent), Gravity.CENTER,
                    0, 0);
        }

        if (!"0".equals(model.errcode) || "0".equals(model.state)) {
            CommonUtils.showErrorTip(this, model.errmsg);
            return;
        }

        if (model.res.size() > 0) {
            if (inputView != null) {
                inputView.clearInput();
            }
            CommonUtils.showSnackbar(this, "\u56de\u590d\u6210\u529f", PromptType.SUCCESS);
            // Clears the static picks and then shows the now-empty pending list in the input bar.
            clearAlbum();
            inputView.setPreviewPictures(SelectedItems.getPending(), true);
            // When host-only is on, the filter is turned off and the list reloads from offset 0.
            // The new reply is kept as pendingReply and its id is passed on so parsePostDetail can
            // append it.
            if (floorHostText.isSelected()) {
                //只看楼主
                submitting = false;
                floorHostText.setSelected(false);
                floorHostIcon.setSelected(false);
                pendingReply = model.res.get(0);
                requestReplies(true, false, true, orderDescText.isSelected(), false, false, model.res.get(0).id);
            } else {
                // In descending order the new reply is added at the end and the list scrolls to
                // the last row after a delay; in ascending order it goes first and the list jumps
                // to the top.
                if (orderDescText.isSelected()) {
                    addReply(model.res.get(0), false);
                    if (replies.size() > 0) {
                        //空布局
                        setFooterVisible(false);
                    } else {
                        setFooterVisible(false);
                    }
                    replyAdapter.notifyDataSetChanged();
                    scrollToReplyDelayed();
                } else {
                    addReply(model.res.get(0), true);
                    if (replies.size() > 0) {
                        //空布局
                        setFooterVisible(false);
                    } else {
                        // In ascending order the empty footer shows only if the list is still
                        // empty after the insert.
                        setFooterVisible(true);
                    }
                    replyAdapter.notifyDataSetChanged();
                    scrollToTop();
                }

            }
        }
    }

    private void scrollToTop() {
        if (listView != null) {
            listView.setSelection(0);
        }
    }

    private void scrollToReplyDelayed() {
        // The 400 ms delay lets the list update before selecting the last reply index, computed
        // when the runnable runs.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                int position = lastReplyPosition();
                if (listView != null) {
                    listView.setSelection(position);
                }
            }
        }, 400);
    }

    /**
     * Returns the index of the first reply whose id matches, or 0 when the list is empty or
     * nothing matches, so a missing target scrolls to the top.
     */
    protected int findReplyPosition(String replyId) {
        if (AppUtils.isCollectionEmpty(replies)) {
            return 0;
        }

        int index = 0;
        for (CommPostReplylModel reply : replies) {
            if (reply != null && reply.id != null && reply.id.equals(replyId)) {
                index = replies.indexOf(reply);
                break;
            }
        }

        return index;
    }

    private int lastReplyPosition() {
        // Index of the last reply, or 0 for an empty or null list.
        return AppUtils.isCollectionEmpty(replies) ? 0 : replies.size() - 1;
    }

    private void clearAlbum() {
        SelectedItems.clearSelected();
        SelectedItems.clearPending();
    }

    /**
     * A reply_id of "0" marks a reply to the post itself, inserted first or appended by isInsert.
     * Otherwise the parent row is looked up by id: if found, the reply gets the current user as
     * author and is appended to the parent's nested list, which is created if missing. If the
     * parent is not loaded, the reply is placed like a top-level row.
     */
    private void addReply(CommPostReplylModel model, boolean isInsert) {
        if (replies == null) return;

        if ("0".equals(model.reply_id)) {
            if (isInsert) replies.add(0, model);
            else replies.add(model);
        } else {
            int index = indexOfReply(model.reply_id);
            if (index != -1) {
                List<UserInfoModelNew> users = new ArrayList<>();
                UserInfoModelNew user = new UserInfoModelNew();
                user.nickname = userInfo.nickname;
                user.avatar = userInfo.openpic;
                user.user_id = userInfo.user_id;
                users.add(user);
                model.user = users;
                if (replies.get(index).reply != null) {
                    replies.get(index).reply.add(replies.get(index).reply.size(), model);
                } else {
                    replies.get(index).reply = new ArrayList<>();
                    replies.get(index).reply.add(0, model);
                }
            } else {
                if (isInsert) {
                    replies.add(0, model);
                } else {
                    replies.add(model);
                }
            }
        }
    }


    /**
     * Linear search by row id; -1 when the list is null or no row matches.
     */
    private int indexOfReply(String topId) {
        if (replies == null) {
            return -1;
        }

        if (replies.size() > 0) {
            for (int i = 0; i < replies.size(); i++) {
                if (topId.equals(replies.get(i).id)) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Joins the URLs with '#' and drops the last separator, so ["a", "b"] becomes "a#b"; an empty
     * list would fail on the substring, which is why its caller checks size first.
     */
    private String joinImageUrls(List<String> imgs) {
        StringBuilder sb = new StringBuilder();
        for (String s : imgs) {
            sb.append(s).append("#");
        }
        return sb.substring(0, sb.length() - 1);
    }

    private void sendWithImages(final Editable s) {
        // Blocks list loads and other sends until the upload callback runs.
        submitting = true;
        ArrayList<String> items = SelectedItems.getPending();
        OssManager.getInstance().uploadImages(
                items, 1, new OssManager.UploadListCallback() {
                    @Override
                    public void onUploadFinished(ArrayList<String> list) {
                        // Cleared before sendReply, which would otherwise return at once because
                        // of this flag.
                        submitting = false;
                        // An empty result list shows an upload-failure tip, unless the activity is
                        // finishing.
                        if (list.size() > 0) {
                            sendReply(s, joinImageUrls(list));
                        } else {
                            if (!isFinishing())
                                CommonUtils.showErrorTip(HandleQuestionActivity.this,
                                        "\u56fe\u7247\u4e0a\u4f20\u5931\u8d25\uff01");
                        }
                    }
                });
    }

    private void reportPost(String postId, String reason) {
        // Offline, only a tip appears. Online, success shows the server text when it contains the
        // success marker; other responses are silent, and a network error shows a failure tip.
        if (!AppUtils.isNetworkConnected()) {
            CommonUtils.showErrorTip(this, R.string.has_no_network);
        } else {
            AppUtils.reportPost(postId, reason, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    StrRspModel model = HttpUtils.parseJson(response, StrRspModel.class);
                    if (model == null || model.res == null) {
                        CommonUtils.showErrorTip(HandleQuestionActivity.this, R.string.info_json_error);
                    } else if (model.res.contains("\u6210\u529f")) {
                        CommonUtils.showSnackbar(HandleQuestionActivity.this, model.res, PromptType.SUCCESS);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    CommonUtils.showErrorTip(HandleQuestionActivity.this, "\u4e3e\u62a5\u5931\u8d25\uff01");
                }
            });

        }
    }

    private void sharePost() {
        // The share link is SHARE_POST_URL followed by the post id; the body is the post content,
        // or "" before any detail loads.
        if (!AppUtils.isNetworkConnected()) {
            CommonUtils.showErrorTip(this, R.string.has_no_network);
        } else {
            MobclickAgent.onEvent(getApplicationContext(), "share_thread");
            ShareDialog shareDialog = new ShareDialog(this);
            shareDialog.setImageType(0)
                    .setShareUrl(AppConstants.SHARE_POST_URL + postId)
                    .setImageUrl("")
                    .setTitle(AppConstants.SHARE_TITLE)
                    .setText(postDetail == null ? "" : postDetail.content)
                    .setTaskShareInfo(ShareDialog.ShareType.Task, shareBean)
                    .show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //刷新图片
        if (requestCode == 120 && resultCode == RESULT_OK) {
            SelectedItems.clearPending();
            SelectedItems.addPending(SelectedItems.getSelected());
            inputView.setPreviewPictures(SelectedItems.getPending(), false);
            SelectedItems.clearSelected();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Moves past the header row at list position 0, so position becomes an index into lives.
        position--;
        if (liveMode) {
            // Live rows of type "1" open another copy of this screen for that post with both reply
            // targets set to "zero"; other live rows show the tip dialog.
            if ((lives != null) && (position >= 0) && (position < lives.size()) && (lives.get(position) != null)) {
                if ("1".equals(lives.get(position).type)) {
                    Intent intent = new Intent(this, HandleQuestionActivity.class);
                    intent.putExtra("post_id", lives.get(position).post_id);
                    intent.putExtra("post_title", "");
                    intent.putExtra("intentReplyId", "zero");
                    intent.putExtra("intentReplyReplyId", "zero");
                    startActivity(intent);
                } else {
                    if (tipDialog == null)
                        tipDialog = new LoadingDialog(this);
                    tipDialog.showMessage();
                }
            }
        } else {
            //收回底部菜单
            if (inputView != null && !inputView.isNoneShowType()) {
                inputView.switchShowType(-1);
            }
        }
    }

    //答疑计时
    @Override
    public void onTimeChanged(int remainTimeId, long millisRemaining) {
        // Only remainTimeId 3 is handled; it switches the bar to state 3.
        switch (remainTimeId) {
            case 3:
                setBottomState(3);
                break;
        }
    }

    @Override
    public void onResume() {
        // Covers a push launch that went to login: the first resume is skipped, and a later resume
        // runs setup once if it has not run yet.
        if (isPush && !firstResume && !pageInitialized) {
            setupPage();
        }
        firstResume = false;
        super.onResume();
        // onStop cancels the countdown, so each resume restarts it from the stored times and moves
        // the bar to state 3 if the post has already ended.
        if (topTimeView != null && postDetail != null) {
            topTimeView.cancelCountDown();
            topTimeView.setTimeRange(postDetail.start_time, postDetail.end_time);
            topTimeView.setOnTopTimeChangeListener(this);
            if (getLiveStatus(postDetail.start_time, postDetail.end_time) == 3) {
                setBottomState(3);
            }
        }
    }

    @Override
    protected void onStop() {
        //必须在页面销毁的时候 取消倒计时
        if (topTimeView != null) {
            // The listener is removed as well, so no onTimeChanged arrives while stopped; onResume
            // sets it again.
            topTimeView.cancelCountDown();
            topTimeView.setOnTopTimeChangeListener(null);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also clears the static image selections; any exception during cleanup is only logged.
        try {
            if (topTimeView != null) {
                topTimeView.cancelCountDown();
                topTimeView.setOnTopTimeChangeListener(null);
            }
            clearAlbum();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created by onEventMainThread with a 60000 ms duration; the constructor shows the banner and
     * onFinish hides it. runOnUiThread lets both run from any thread, and the tick does nothing.
     */
    class NoticeCountDownTimer extends CountDownTimer {

        public NoticeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showNoticeLayout(true);
                }
            });
        }

        @Override
        public void onFinish() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showNoticeLayout(false);
                }
            });
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

    }

    private void setFooterVisible(boolean isShow) {
        // Inflated once and reused; when shown it is removed before being added again, so the list
        // never holds it twice.
        if (footerView == null) {
            footerView = LayoutInflater.from(HandleQuestionActivity.this).inflate(R.layout.view_foot_notice, null);
        }
        if (isShow) {
            if (footerView.getParent() != null) {
                listView.removeFooterView(footerView);
            }
            listView.addFooterView(footerView);
        } else {
            listView.removeFooterView(footerView);
        }
    }

    class PostReplyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count follows the current mode, and a null list counts as 0.
            return liveMode ? (lives != null ? lives.size() : 0) : (replies != null ? replies.size() : 0);
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not a row model; callers read the lists directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (liveMode) {
                LiveItemHolder holder;
                // Live rows use ViewLiveItem with a LiveItemHolder tag; switchLiveMode's fresh
                // adapter keeps these apart from reply rows when recycling.
                if (convertView == null) {
                    holder = new LiveItemHolder();
                    holder.item = new ViewLiveItem(HandleQuestionActivity.this);
                    convertView = holder.item;
                    convertView.setTag(holder);
                } else {
                    holder = (LiveItemHolder) convertView.getTag();
                }

                LiveListModel model = lives.get(position);
                if (model != null) {
                    // A null live row keeps whatever the recycled view showed before.
                    holder.item.setLayoutParams(1);
                    holder.item.bindData(2, model);
                }
            } else {
                ReplyItemHolder holder;
                if (convertView == null) {
                    holder = new ReplyItemHolder();
                    holder.item = new ViewHandleQuestionLiveItem(HandleQuestionActivity.this);
                    convertView = holder.item;
                    convertView.setTag(holder);
                } else {
                    holder = (ReplyItemHolder) convertView.getTag();
                }
                //作为reply item
                CommPostReplylModel model = replies.get(position);
                if (model != null) {
                    // Each reply row gets the teacher's user id, the target reply-reply id from
                    // the intent and the computed item width.
                    holder.item.bindData(model, teacherUserId, intentReplyReplyId, itemWidth);
                }
            }
            return convertView;
        }

        class ReplyItemHolder {
            ViewHandleQuestionLiveItem item;
        }

        class LiveItemHolder {
            ViewLiveItem item;
        }
    }
}
