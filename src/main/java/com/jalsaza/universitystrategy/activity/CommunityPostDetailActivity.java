/*
 * Shows one community post with its author, pictures, topic, like users, hot reply and a paged
 * reply list, and lets the user like, follow, share, report, delete and reply with text and
 * pictures. Data flows from loadPosts, which builds a URL that also serves as the cache key,
 * through the network or the local cache into parsePostDetail. On refresh parsePostDetail redraws
 * the header and replaces the replies; on load-more it appends them. Sending a reply may first
 * upload pending pictures, then posts the reply, updates the counters and sometimes reloads.
 * initViews must run before any load, because loadPosts reads the sort and filter state from view
 * tags.
 */
package com.jalsaza.universitystrategy.activity;

import com.jalsaza.universitystrategy.utils.AppUtils;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.GKApplication;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.HotCommentAdapter;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.base.BaseActivity;
import com.jalsaza.universitystrategy.base.BasePostDetailActivity;
import com.jalsaza.universitystrategy.listener.OnTextChangeListener;
import com.jalsaza.universitystrategy.listener.OnReplyListener;
import com.jalsaza.universitystrategy.model.MyInterface.StringResulCallback;
import com.jalsaza.universitystrategy.model.interfaceModel.CommPostReplylModel;
import com.jalsaza.universitystrategy.model.interfaceModel.PostReplyModel;
import com.jalsaza.universitystrategy.model.interfaceModel.PostDetailModel;
import com.jalsaza.universitystrategy.model.interfaceModel.StrRspModel;
import com.jalsaza.universitystrategy.model.usuallyModel.TaskShareBean;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.OssManager;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.TextLongClickListener;
import com.jalsaza.universitystrategy.utils.SelectedItems;
import com.jalsaza.universitystrategy.utils.EmojiSpannableUtils;
import com.jalsaza.universitystrategy.utils.PromptType;
import com.jalsaza.universitystrategy.utils.SubjectClickListener;
import com.jalsaza.universitystrategy.utils.UserClickListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.ActionSheetDialog;
import com.jalsaza.universitystrategy.widget.CommunityPicture;
import com.jalsaza.universitystrategy.widget.FailreView;
import com.jalsaza.universitystrategy.widget.FloatKeyboardMonitor;
import com.jalsaza.universitystrategy.widget.InputViewTT;
import com.jalsaza.universitystrategy.widget.NetImageView2;
import com.jalsaza.universitystrategy.widget.PeriscopeLayout;
import com.jalsaza.universitystrategy.widget.TaskFinishPopup;
import com.jalsaza.universitystrategy.widget.TopicHeaderView;
import com.jalsaza.universitystrategy.widget.ViewHotComment;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;
import com.jalsaza.universitystrategy.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 描述：帖子详情
 */
public class CommunityPostDetailActivity extends BasePostDetailActivity implements View.OnClickListener, OnTextChangeListener, OnReplyListener, FailreView.FailClickListener,
        ViewHotComment.OnAttentionClickListener, ViewHotComment.OnReplyDeleteListener, ActionSheetDialog.OnSheetItemClickListener, LoadingDialog.DialogButtonListener,
        OnRefreshListener, OnLoadMoreListener {

    // views
    private NetImageView2 ivOwnerHead;
    private TextView tvOwnerAreaSubject, tvCommunityNickName, tvTopicTitle, tvCommunityContent, tvCommunityReplyTime;

    // reply
    private TextView tvPostReply;
    private TextView tvPostZan, tvReplyAllNums;
    /**
     * True when opened with the "isPush" extra. It disables swipe-back, is also copied into the
     * inherited returnToMain flag, and makes initView require a login before building views.
     */
    private boolean isPush;


    private CommunityPicture communityPicture;
    private ViewHotComment hotComment;
    /**
     * tvOrder and tvLouzhu keep their on/off state as a Boolean tag under R.id.tag_first, and
     * loadPosts turns that state into the order and type query values.
     */
    private TextView tvOrder, tvLouzhu, tvAttentionUser, tvHotLabel;

    private ImageView ivPostZan, ivUserLevel, ivUserGender;
    private TextView tvUserLevel;

    // intent
    private String postId, postTitle, nickname;
    /**
     * Reply to jump to on a refresh. The value "zero" means no jump and no by-reply URL, and
     * onRefresh sets it.
     */
    private String intentReplyId, intentReplyReplyId;
    private String authorId;
    /**
     * Target of the next sent reply. "0" replies to the post itself; any other value is the id of
     * the reply picked in onReplyClick.
     */
    private String replyId;
    private FailreView errorView;
    private SwipeToLoadLayout swipeLoadLayout;
    private FloatKeyboardMonitor keyboardMonitor;
    private InputViewTT inputView;

    private ListView listView;
    private HotCommentAdapter adapter;
    /**
     * Set when a page comes back with no replies, so onLoadMore stops requesting. Any refresh that
     * returns replies clears it again.
     */
    private boolean noMoreData;
    /**
     * Start index of the last requested page. Load-more moves it forward and a failed request
     * rolls it back.
     */
    private int offset;
    private HttpUtils requestManager;
    /**
     * Optional share data from the intent, handed to every share action on this screen.
     */
    private TaskShareBean shareParams;
    /**
     * firstResume makes the first onResume do nothing here. initialized limits initViews to a
     * single run, even when onResume calls it after a push login.
     */
    private boolean firstResume = true;
    private boolean initialized;


    /**
     * Registers this screen for EventBus string events, which onEvent handles, then reads the
     * intent extras that initView and loadPosts rely on.
     */
    @Override
    protected void initData() {
        EventBus.getDefault().register(this);
        setOverLayActionBar(false);
        setActionBarVisible(true);
        readIntentExtras();
    }

    @Override
    public int setContentView() {
        return R.layout.activity_community_postdetail;
    }

    private void readIntentExtras() {
        // The push flag is also stored in the inherited returnToMain field.
        this.isPush = returnToMain = getIntent().getBooleanExtra("isPush", false);
        this.shareParams = (TaskShareBean) getIntent().getSerializableExtra("shareParams");

        if (isPush) {
            setSwipeBackEnable(false);
        }

        requestManager = HttpUtils.getInstance();
        this.postId = getIntent().getStringExtra("post_id");
        this.postTitle = getIntent().getStringExtra("post_title");

        // reply
        this.replyId = "0";
        // Either id may be absent. A null intentReplyId makes loadPosts use the plain URL, but
        // parsePostDetail still takes its jump path and, finding no match, selects position 0.
        this.intentReplyId = getIntent().getStringExtra("intentReplyId");
        this.intentReplyReplyId = getIntent().getStringExtra("intentReplyReplyId");
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // A push arrival without a login opens the login screen and leaves the views unbuilt;
        // onResume builds them on a later return.
        if (this.isPush && !AppUtils.isUserLoggedIn()) {
            Intent intent = new Intent(this, LoginActivity.class).putExtra("isPush", true);
            startActivity(intent);
        } else {
            initViews();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume is skipped, so only a later return, such as from the login screen, can
        // build the views here.
        if (this.isPush && !firstResume) {
            if (!initialized) {
                initViews();
            }
        }
        firstResume = false;
    }

    private void initViews() {
        // Set at once so that no later onResume can build the views a second time.
        initialized = true;

        errorView = (FailreView) findViewById(R.id.view_error);
        errorView.setOnFailClickListener(this);
        swipeLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        swipeLoadLayout.setOnRefreshListener(this);
        swipeLoadLayout.setOnLoadMoreListener(this);

        listView = (ListView) findViewById(R.id.lvCommunityDetailList);

        // header：listView
        View headerview = LayoutInflater.from(this).inflate(R.layout.header_postdetail_view, null);
        // The share and like buttons in the header also route their clicks through onClick.
        headerview.findViewById(R.id.tv_post_share).setOnClickListener(this);

        tvPostReply = (TextView) headerview.findViewById(R.id.tv_post_reply);
        this.upvoteLine = headerview.findViewById(R.id.ll_zan_nums_line);
        tvPostReply.setOnClickListener(this);
        tvPostZan = (TextView) headerview.findViewById(R.id.tv_post_zan);
        tvReplyAllNums = (TextView) headerview.findViewById(R.id.tv_reply_all_nums);
        ivPostZan = (ImageView) headerview.findViewById(R.id.iv_post_zan);
        headerview.findViewById(R.id.ll_post_zan).setOnClickListener(this);

        // 点赞用户头像列表
        this.headerView = (TopicHeaderView) headerview.findViewById(R.id.mViewUserGoodHeader);

        // 帖子user信息
        this.ivUserGender = (ImageView) headerview.findViewById(R.id.iv_user_gender);
        this.tvUserLevel = (TextView) headerview.findViewById(R.id.tv_user_level);
        this.tvCommunityContent = (TextView) headerview.findViewById(R.id.tvCommunitContent);
        this.tvCommunityNickName = (TextView) headerview.findViewById(R.id.tvCommunityNickName);
        this.ivUserLevel = (ImageView) headerview.findViewById(R.id.iv_user_level);
        this.tvCommunityReplyTime = (TextView) headerview.findViewById(R.id.tvCommunitReplyTime);
        this.tvOwnerAreaSubject = (TextView) headerview.findViewById(R.id.tvOwnerAreaSubject);
        this.ivOwnerHead = (NetImageView2) headerview.findViewById(R.id.ivOwnerHeadView);

        // 头像
        this.ivOwnerHead.setType(NetImageView2.ImageShape.CIRCLE);
        this.ivOwnerHead.setDefaultImageResId(R.drawable.topic_default_header_icon);
        this.tvTopicTitle = (TextView) headerview.findViewById(R.id.tvTopicTitle);
        this.communityPicture = (CommunityPicture) headerview.findViewById(R.id.mCommunityPicture);

        // hot comment
        this.hotComment = (ViewHotComment) headerview.findViewById(R.id.mViewHotComment);

        // all comment
        this.tvOrder = (TextView) headerview.findViewById(R.id.tvOrder);
        // Starting tags: order off, which sends order "0", and filter on, which sends type "0".
        // loadPosts unboxes these tags, so they must be set before the first load or it would
        // throw a NullPointerException.
        this.tvOrder.setTag(R.id.tag_first, false);
        this.tvLouzhu = (TextView) headerview.findViewById(R.id.tvLouzhu);
        this.tvLouzhu.setTag(R.id.tag_first, true);
        this.tvAttentionUser = (TextView) headerview.findViewById(R.id.tvAttentionUser);
        this.tvHotLabel = (TextView) headerview.findViewById(R.id.tvHotLabel);
        this.containerLayout = (RelativeLayout) headerview.findViewById(R.id.rlAllCommentLayout);

        // add header
        this.listView.addHeaderView(headerview);
        keyboardMonitor = (FloatKeyboardMonitor) findViewById(R.id.mFloatKeyboardMonitor);
        inputView = (InputViewTT) findViewById(R.id.mInputViewTT);
        inputView.setScreenWidth(AppUtils.getScreenWidth());
        inputView.setOnInputViewClickListener(this);
        inputView.hideReward();
        inputView.setHintText("请输入...");

        // The back image and the right "更多" button both send their clicks to this activity's
        // onClick.
        actionBars.setLeftImgBack(this);
        TextView rightButton = actionBars.getRightButton();
        rightButton.setText("更多");
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);

        // 点赞动画
        periscopeLayout = (PeriscopeLayout) findViewById(R.id.mPeriscopeLayout);

        // event
        bindListeners();
        // Listeners are attached before the first load starts.
        loadPostDetail();
    }

    private void bindListeners() {
        tvOrder.setOnClickListener(this);
        tvLouzhu.setOnClickListener(this);
        tvAttentionUser.setOnClickListener(this);

        // 触摸列表时隐藏键盘
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the list still handle the touch and scroll normally.
                CommonUtils.hideKeyboard(getCurrentFocus());
                return false;
            }
        });

        // 长按复制
        tvCommunityContent.setOnLongClickListener(new TextLongClickListener());
        bindKeyboardMonitor(keyboardMonitor, inputView);
      }

    /*************************************************** 加载数据 ***********************************************************/

    private void loadPostDetail() {
        // Shows the intent's title at once. showPostInfo later replaces it with the loaded post
        // content.
        Spannable spannable = EmojiSpannableUtils.toEmojiSpannable(postTitle, false);
        actionBars.setTitleText(spannable);

        // The list and adapter are made here, in the one initViews run. The intent reply ids are
        // passed to the adapter only at this point, so a later change to "zero" in onRefresh does
        // not reach the adapter.
        this.replyList = new ArrayList<CommPostReplylModel>();
        adapter = new HotCommentAdapter(this, replyList);
        adapter.setReplyId(intentReplyId);
        adapter.setReplyReplyId(intentReplyReplyId);
        adapter.setAttentionListener(this);
        adapter.setReplyDeleteListener(this);
        adapter.setReplyListener(this);
        listView.setAdapter(adapter);

        // First load: refresh from offset 0, with no blocking dialog, and not after a reply.
        loadPosts(true, false, false);
    }

    /**
     * Loads one page of 30 replies. A refresh starts again at offset 0, and a load-more moves
     * forward by 30, so pages start at 0, 30, 60. showProgress shows the blocking dialog.
     * fromReply marks a reload made after sending a reply.
     */
    protected void loadPosts(final boolean refresh, boolean showProgress, final boolean fromReply) {
        // 每页 30 条
        offset = refresh ? 0 : offset + AppConstants.PAGE_SIZE;

        // Example: tvOrder tag false sends order "0". tvLouzhu tag true sends type "0", and one
        // tap on tvLouzhu turns the type into "1".
        final String order = (Boolean) tvOrder.getTag(R.id.tag_first) ? "1" : "0";
        final String type = (Boolean) tvLouzhu.getTag(R.id.tag_first) ? "0" : "1";

        // The full request URL doubles as the cache key. It contains offset, order and type, so
        // each page of each sort and filter is cached separately.
        final String cacheKey;
        // A real reply id, one that is neither empty nor "zero", requests the page around that
        // reply by adding the id to the URL.
        if (!TextUtils.isEmpty(intentReplyId) && !"zero".equals(intentReplyId)) {
            cacheKey = HttpUtils.formatUrl(AppConstants.POST_DETAIL_BY_REPLY_URL, postId,
                    offset, AppConstants.PAGE_SIZE, AppUtils.computeUserToken(SpUtils.getUserId()), SpUtils.getUserId(), order, type, intentReplyId);
        } else {
            cacheKey = HttpUtils.formatUrl(AppConstants.POST_DETAIL_URL, postId, offset, AppConstants.PAGE_SIZE,
                    AppUtils.computeUserToken(SpUtils.getUserId()), SpUtils.getUserId(), order, type);
        }

        // Offline, the same URL is looked up in the local cache, and the pull spinner is stopped
        // at once.
        if (!AppUtils.isNetworkConnected()) {
            loadFromCache(cacheKey, refresh, fromReply);
            CommonUtils.stopRefreshing(swipeLoadLayout);
        } else {
            swipeLoadLayout.setVisibility(View.VISIBLE);
            // The inline loading state is shown only when no pull spinner is already running.
            if (!swipeLoadLayout.isRefreshing() && !swipeLoadLayout.isLoadingMore()) {
                setLoading(true);
            }

            // showProgress is true only for the toggle taps in onClick, so switching order or
            // filter blocks the screen with a dialog.
            if (showProgress) {
                getProgressDialog().showWithTimeout(20000);
            }
            requestManager.get(cacheKey, new ResponseListener() {

                @Override
                public void onResponse(String responseInfo) {
                    setLoading(false);
                    dismissProgressDelayed();
                    CommonUtils.stopRefreshing(swipeLoadLayout);
                    // The raw response is stored before parsing, so even a response that carries
                    // an error code becomes the offline copy.
                    InterfaceCacheDao.getInstance().saveJson(cacheKey, responseInfo);
                    parsePostDetail(responseInfo, refresh, fromReply);
                }


                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    // Rolls the offset back so the next load-more requests the same page again.
                    // For example, with PAGE_SIZE 30, a failed step from 30 to 60 returns to 30,
                    // and the retry requests 60.
                    offset = offset - AppConstants.PAGE_SIZE;
                    setLoading(false);
                    dismissProgressDelayed();
                    CommonUtils.stopRefreshing(swipeLoadLayout);
                    // Only a failed refresh swaps the list for the error view; a failed load-more
                    // leaves the shown replies in place.
                    if (refresh) {
                        swipeLoadLayout.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                    }
                }
            }).setTag(toString());
        }
    }

    /**
     * Handles one page from the network or the cache. A null model shows a JSON error. A nonzero
     * errcode shows errmsg and closes the screen when state is "0". A success whose res is null
     * changes nothing.
     */
    private void parsePostDetail(String responseInfo, boolean refresh, boolean fromReply) {
        PostDetailModel model = HttpUtils.parseJson(responseInfo,
                PostDetailModel.class);
        if (model == null) {
            CommonUtils.showErrorTip(this, R.string.info_json_error);
        } else if (!"0".equals(model.errcode)) {
            CommonUtils.showErrorTip(this, model.errmsg);
            if ("0".equals(model.state)) {
                finish();
            }
        } else if (model.res != null) {
            // info
            if (refresh) {
                showPostInfo(model.res);
                // The list is emptied only on refresh and only after the header is drawn, so a
                // load-more page is appended to the replies already shown.
                replyList.clear();
            }

            // comment list
            if (!AppUtils.isCollectionEmpty(model.res.reply)) {
                if (refresh) {
                    noMoreData = false;
                }
                replyList.addAll(model.res.reply);
                adapter.notifyDataSetChanged();

                // This jump runs after every refresh while intentReplyId is not "zero", null
                // included, in which case findReplyIndex gives 0. The selection is posted with a
                // delay of 500, after the adapter has been notified.
                if (refresh && !"zero".equals(intentReplyId)) {
                    final int index = findReplyIndex();
                    listView.clearFocus();
                    new BaseActivity.ActivityHandler(this).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.setSelection(index);
                        }
                    }, 500);
                } else if (fromReply && pendingReply != null && (Boolean) tvOrder.getTag(R.id.tag_first)) {
                    if (isNewReply(pendingReply)) {
                        replyList.add(pendingReply);
                    }
                    scrollToTop(listView);
                    pendingReply = null;
                }
            } else {
                // An empty page ends paging. After a refresh the list has already been cleared, so
                // no replies are shown.
                noMoreData = true;
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Fills the header from data.info and the hot reply. With a null info, nothing in the header
     * changes.
     */
    private void showPostInfo(PostDetailModel.CommunityPostDetailModel data) {
        if (data.info != null) {
            tvCommunityReplyTime.setText(CommonUtils.formatShortDateTime(data.info
                    .create_time));

            // The first user entry is taken as the author. Its id sets authorId, which decides
            // whether delete is offered and is passed to the adapter and the hot reply.
            if (!AppUtils.isCollectionEmpty(data.info.user)) {
                UserInfoModelNew user = data.info.user.get(0);
                authorId = user.user_id;
                if (adapter != null) {
                    adapter.setAuthorId(authorId);
                }
                bindAttentionButton(tvAttentionUser, user);
                nickname = user.nickname;
                ivOwnerHead.setImageUrl(user.avatar);

                CommonUtils.setRoleTextColor(ivUserLevel, tvCommunityNickName, user);

                // An empty province is replaced by "北京" inside the model itself before it is
                // shown.
                if (TextUtils.isEmpty(user.prov_name)) {
                    user.prov_name = "北京";
                }
                tvOwnerAreaSubject.setText(user.prov_name);

                // Only gender "1" shows the man icon; any other value, null included, shows the
                // woman icon.
                if ("1".equals(user.gender)) {
                    ivUserGender.setImageResource(R.drawable.ic_feed_man);
                } else {
                    ivUserGender.setImageResource(R.drawable.ic_feed_woman);
                }

                CommonUtils.setUserLevelText(tvUserLevel, user, this);
                ivOwnerHead.setOnClickListener(new UserClickListener(this, user));
                tvCommunityNickName.setOnClickListener(new UserClickListener(this,
                        user));
            } else {
                // Without user data, authorId and nickname keep whatever values they had before.
                tvOwnerAreaSubject.setText(getResources().getString(R.string.community_default_areaandsubject));
                ivOwnerHead.setImageUrl(null);
            }

            // 帖子内容
            Spannable spannable = EmojiSpannableUtils.toEmojiSpannable(data.info.content, false);

            // The title bar and postTitle switch from the intent title to the post content, so
            // later shares use the content.
            actionBars.setTitleText(spannable);
            postTitle = data.info.content;
            tvCommunityContent.setText(CommonUtils.buildContentWithEssenceTag(this, data.info.content, data.info.tag_id, false));

            // LinkMovementMethod makes the spans built into the content respond to taps.
            tvCommunityContent.setMovementMethod(LinkMovementMethod.getInstance());
            tvCommunityNickName.setText(nickname);

            // 赞
            if (TextUtils.isEmpty(data.info.good_num) || "0".equals(data.info.good_num)) {
                this.tvPostZan.setText("赞");
            } else {
                this.tvPostZan.setTag(data.info.good_num);
                this.tvPostZan.setText(CommonUtils.formatCount(data.info.good_num));
            }

            if (data.info.img != null) {
                if (data.info.img.size() > 0) {
                    this.communityPicture.setVisibility(View.VISIBLE);
                    // Pictures are sized to the screen width minus 10 dp.
                    this.communityPicture.setImages(data.info.img, AppUtils.getScreenWidth() - AppUtils.dpToPx(10.0f));

                } else {
                    this.communityPicture.setVisibility(View.GONE);
                }
            } else {
                this.communityPicture.setVisibility(View.GONE);
            }


            if (data.info.subject_info != null) {
                if (data.info.subject_info.size() > 0) {
                    this.tvTopicTitle.setVisibility(View.VISIBLE);
                    // Only the first topic is shown, prefixed with "#", and tapping it opens that
                    // topic.
                    this.tvTopicTitle.setText("#" + data.info.subject_info.get(0).title);
                    this.tvTopicTitle.setOnClickListener(new SubjectClickListener(this, data.info.subject_info.get(0)));
                } else {
                    this.tvTopicTitle.setVisibility(View.GONE);
                }
            } else {
                this.tvTopicTitle.setVisibility(View.GONE);
            }


            // The reply count drives three views. Both counters get the raw count, or "0", as
            // their tag, and the all-comments block is hidden when there are no replies.
            if (TextUtils.isEmpty(data.info.reply_num) || "0".equals(data.info.reply_num)) {
                this.tvPostReply.setText("回复");
                this.tvPostReply.setTag("0");
                this.containerLayout.setVisibility(View.GONE);
                this.tvReplyAllNums.setTag("0");
            } else {

                this.tvPostReply.setTag(data.info.reply_num);
                this.tvPostReply.setText(CommonUtils.formatCount(data.info.reply_num));
                this.tvReplyAllNums.setText("全部评论 (" + data.info.reply_num + ")");
                this.tvReplyAllNums.setTag(data.info.reply_num);
                this.containerLayout.setVisibility(View.VISIBLE);
            }

            headerUsers = data.info.good_user;
            // super.postId writes the base class's field. This class's private postId is a
            // separate field and keeps the intent's value.
            super.postId = data.info.id;
            updateHeaderUsers(false, upvoteLine);
            post = data.hot_repy;
            // The hot reply is shown only with a non-empty id and a positive hot_reply_total. It
            // is bound at position -1, and its like taps go to upvoteComment just as list rows do.
            if (post != null && !TextUtils.isEmpty(post.id) && post.hot_reply_total > 0) {
                this.hotComment.setVisibility(View.VISIBLE);
                this.tvHotLabel.setVisibility(View.VISIBLE);
                this.hotComment.bindReply(-1, authorId, false, intentReplyId, intentReplyReplyId, post);
                this.hotComment
                        .setOnAttentionClickListener(new ViewHotComment.OnAttentionClickListener() {
                            @Override
                            public void onAttentionClick(int position, String postId, String replyId, TextView countView, ImageView likeIcon) {
                                upvoteComment(position, postId, replyId, countView, likeIcon);
                            }
                        });
            } else {
                this.hotComment.setVisibility(View.GONE);
                this.tvHotLabel.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Without a cached copy, only a refresh shows the error view; an offline load-more with no
     * cache changes nothing on screen.
     */
    private void loadFromCache(String cacheKey, boolean refresh, boolean fromReply) {
        String cacheData = InterfaceCacheDao.getInstance().getJson(cacheKey);
        if (cacheData != null) {
            parsePostDetail(cacheData, refresh, fromReply);
        } else if (refresh) {
            errorView.setVisibility(View.VISIBLE);
            swipeLoadLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the list position of intentReplyId for setSelection, or 0 (the header) when the list
     * is empty or the id is not among the loaded replies.
     */
    protected int findReplyIndex() {
        if (!AppUtils.isCollectionEmpty(replyList)) {
            for (int i = 0; i < replyList.size(); i++) {
                CommPostReplylModel reply = replyList.get(i);
                if (reply != null && reply.id != null && reply.id.equals(intentReplyId)) {
                    // 列表带一个 header，位置需加 1
                    return i + 1;
                }
            }
        }
        return 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_button:
                ActionSheetDialog actionSheet = new ActionSheetDialog(this);
                // Delete is offered only to the post's author. Before the post loads, authorId is
                // null and the item is left out.
                if (SpUtils.getUserId().equals(authorId)) {
                    actionSheet.addItem("删除",
                            ActionSheetDialog.SheetItemColor.Black);
                }
                actionSheet.addItem("分享",
                        ActionSheetDialog.SheetItemColor.Black);
                actionSheet.addItem("举报",
                        ActionSheetDialog.SheetItemColor.Black);
                actionSheet.setOnItemClickListener(this);
                actionSheet.build().setCancelable(false).setCanceledOnTouchOutside(true).show();
                break;
            case R.id.left_image:
                onBackPressed();
                break;
            case R.id.tv_post_reply:
                MobclickAgent.onEvent(getApplicationContext(), "state_reply");
                // Tapping the post's reply button resets the target to the post itself.
                this.replyId = "0";
                setupReplyInput(inputView, nickname, true);
                break;
            case R.id.tv_user_level:
                // Opens the membership page only when the level text reads "SVIP" or "VIP".
                if ("SVIP".equals(((TextView) v).getText()) || "VIP".equals(((TextView) v).getText())) {
                    startActivity(new Intent(this, BrowserActivity.class)
                            .putExtra(
                                    "BROWSER_URL_INFO",
                                    "http://api.campusapp.example/vip-detail"));
                }
                break;
            case R.id.tvAttentionUser:
                // The requested follow state is the opposite of the button's current selected
                // state.
                final boolean attention = !tvAttentionUser.isSelected();
                toggleAttention(tvAttentionUser, authorId, attention);
                break;
            case R.id.tvOrder:
                // Each toggle tap flips the tag and the label, then refreshes from offset 0 with
                // the blocking dialog.
                if ((Boolean) tvOrder.getTag(R.id.tag_first)) {
                    tvOrder.setText("正序");
                    tvOrder.setTag(R.id.tag_first, false);
                } else {
                    tvOrder.setText("倒序 ");
                    tvOrder.setTag(R.id.tag_first, true);
                }
                loadPosts(true, true, false);
                break;
            case R.id.tvLouzhu:
                if ((Boolean) tvLouzhu.getTag(R.id.tag_first)) {
                    tvLouzhu.setText("看全部");
                    tvLouzhu.setTag(R.id.tag_first, false);
                } else {
                    tvLouzhu.setText("看楼主");
                    tvLouzhu.setTag(R.id.tag_first, true);
                }

                loadPosts(true, true, false);
                break;

            case R.id.ll_post_zan:
                // Liking needs the intent's post id; without it the tap is ignored.
                if (!TextUtils.isEmpty(postId)) {
                    upvotePost(ivPostZan, tvPostZan, postId);
                }
                break;
            case R.id.tv_post_share:
                sharePost(postId, postTitle, shareParams);
                break;
        }
    }

    /**
     * The confirm button of this dialog lands in onClick(LoadingDialog, int), which deletes the
     * post.
     */
    private void showDeleteDialog() {
        getProgressDialog().setType(3);
        getProgressDialog().setContent(null, "记忆无法抹去，确定要删除？").setConfirmText("确定").setConfirmListener(this).setCancelText("再想想").show();
    }

    /**
     * Picture actions from the input bar. Selection goes through static SelectedItems lists, and
     * the pending list holds the pictures that will be attached to the next reply.
     */
    @Override
    public void onInputAction(int type, int index, String content) {
        switch (type) {
            case InputViewTT.CLICK_Q_INPUT_SELSECT_PICTURE:
                // The picker opens from this action only when nothing is pending yet.
                if (SelectedItems.getPendingCount() <= 0) {
                    SelectedItems.clearSelected();
                    startActivityForResult(new Intent(this,
                            CommunityBaoZhaoActivity.class), 120);
                }
                break;
            case InputViewTT.CLICK_Q_INPUT_DELETE_PICTURE:
                final ArrayList<String> paths = SelectedItems.getPending();
                // Removes the pending path at the tapped index, then redraws the previews.
                SelectedItems.removePending(paths.get(index));
                inputView.setPreviewPictures(SelectedItems.getPending(), true);
                break;
            case InputViewTT.CLICK_Q_INPUT_ADD_PICTURE:
                SelectedItems.clearSelected();
                startActivityForResult(new Intent(this,
                        CommunityBaoZhaoActivity.class), 120);
                break;
            case 8:
                // Previews the pending local pictures, starting at the tapped index; nothing opens
                // when none are pending.
                if (SelectedItems.getPendingCount() != 0) {
                    MobclickAgent.onEvent(this, "view_pic");
                    Intent intent = new Intent(this,
                            CommunityPreviewPicActivity.class);
                    intent.putStringArrayListExtra("imgs",
                            SelectedItems.getPending());
                    intent.putExtra("isNetPic", false);
                    intent.putExtra("index", index);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onSendClick(int type, int index, Editable content) {
        switch (type) {
            case InputViewTT.CLICK_Q_INPUT_SEND:
                // A valid send first closes the input. It then uploads pending pictures before
                // sending, or sends the text alone.
                if (checkContentValid(content)) {
                    toggleInput(inputView);
                    if (SelectedItems.getPendingCount() > 0) {
                        uploadImages(content);
                    } else {
                        sendReply(content, null);
                    }
                }
                break;
        }
    }

    @Override
    public void onEmotionInsert(int type, int index, Spannable spannable) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both picker launches use code 120 and no other result is requested here, so only
        // resultCode is checked. The picked set replaces the pending one, and the selection is
        // then cleared.
        if (resultCode == RESULT_OK) {
            SelectedItems.clearPending();
            SelectedItems.addPending(SelectedItems.getSelected());
            inputView.setPreviewPictures(SelectedItems.getPending(), false);
            SelectedItems.clearSelected();
        }
    }

    /*******************************************************
     * 回复
     ***********************************************************/


    private void uploadImages(final Editable editable) {
        getProgressDialog().showLoading(20000, false);
        ArrayList<String> selectedImages = SelectedItems.getPending();
        OssManager.getInstance().uploadImages(selectedImages, 1,
                new OssManager.UploadListCallback() {
                    @Override
                    public void onUploadFinished(ArrayList<String> filenames) {
                        getProgressDialog().dismissDelayed(1000L);
                        // The reply is sent only when at least one upload returned a name, which
                        // joinImageUrls requires; otherwise the dialog shows an upload failure.
                        if (filenames.size() > 0) {
                            sendReply(
                                    editable,
                                    joinImageUrls(filenames));
                        } else {
                            getProgressDialog().setType(1);
                            getProgressDialog().setContent("图片上传失败！", null);
                        }
                    }
                });
    }

    /**
     * Emoji spans are turned into text before the check. The check runs again here because
     * uploadImages also calls this method. Offline, nothing is sent and no message is shown.
     */
    private void sendReply(Editable content, String imgs) {
        String spannedString = EmojiSpannableUtils.emojiSpansToText(content);
        if (!checkContentValid(content)) {
            return;
        }
        final String url = AppConstants.POST_REPLY_URL;
        if (AppUtils.isNetworkConnected()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("uid", SpUtils.getUserId());
            params.put("gkptoken", AppUtils.computeUserToken(SpUtils.getUserId()));
            params.put("post_id", this.postId);
            // replyId "0" posts under the post itself; any other value answers that reply.
            params.put("reply_id", this.replyId);
            params.put("content", spannedString);

            if (imgs != null) {
                params.put("img", imgs);
            }
            requestManager.post(url, params, true, new ResponseListener() {
                @Override
                public void onResponse(String responseInfo) {
                    if (!onResponseError(CommunityPostDetailActivity.this, responseInfo)) {
                        try {
                            parseReplyResponse(responseInfo);
                            // The reply response is cached under the fixed reply URL, so each send
                            // overwrites the previous copy.
                            InterfaceCacheDao.getInstance().saveJson(url, responseInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                            CommonUtils.showErrorTip(CommunityPostDetailActivity.this, R.string.info_loaddata_error);
                        }
                    }
                }
            });
        }
    }

    /**
     * Shows an error when errcode is not "0" or when state is "0". Otherwise only the first
     * returned reply is used.
     */
    private void parseReplyResponse(String responseInfo) {
        PostReplyModel model = HttpUtils.parseJson(responseInfo,
                PostReplyModel.class);
        if (model == null) {
            CommonUtils.showErrorTip(this, R.string.info_json_error);
        } else if (!"0".equals(model.errcode) || "0".equals(model.state)) {
            CommonUtils.showErrorTip(this, model.errmsg);
        } else {
            if (!AppUtils.isCollectionEmpty(model.res)) {
                CommPostReplylModel newReply = model.res.get(0);
                if (inputView != null) {
                    inputView.clearInput();
                }

                // 任务进度弹窗
                if (!AppUtils.isCollectionEmpty(model.ext_1) && model.ext_1.get(0) != null && "1".equals(model.ext_1.get(0).show_task)) {
                    TaskFinishPopup taskPopup = new TaskFinishPopup(GKApplication.getInstance());
                    taskPopup.showGoldNotice(model.ext_1.get(0).task_process);
                    taskPopup.showAtLocation((View) findViewById(R.id.llMyContent), Gravity.CENTER, 0, 0);
                } else {
                    CommonUtils.showSnackbar(this, "回复成功", PromptType.SUCCESS);
                }
                // The inherited addReply receives the order toggle, both counter views and the new
                // reply.
                addReply(tvOrder, tvReplyAllNums, newReply, tvPostReply);
                adapter.notifyDataSetChanged();
                // Pending and selected pictures are cleared here, so the preview drawn next is
                // empty.
                clearPickedImages();

                inputView.setPreviewPictures(SelectedItems.getPending(), true);

                // If the tvLouzhu toggle is off, it is switched back on and the list reloads from
                // offset 0. pendingReply is kept so that, with tvOrder on, parsePostDetail can add
                // the reply after the reload.
                if (!(Boolean) tvLouzhu.getTag(R.id.tag_first)) {
                    tvLouzhu.setText("看楼主");
                    tvLouzhu.setTag(R.id.tag_first, true);
                    pendingReply = newReply;

                    if ((Boolean) tvOrder.getTag(R.id.tag_first)) {
                        loadPosts(true, false, true);
                    } else {
                        loadPosts(true, false, false);
                    }
                } else {
                    // With the toggle already on, no reload happens. The list scrolls to the top
                    // when tvOrder is on and to the bottom otherwise, and the all-comments block
                    // follows the list size.
                    if ((Boolean) tvOrder.getTag(R.id.tag_first)) {
                        scrollToTop(listView);
                    } else {
                        scrollToBottom(listView);
                    }
                    setLayoutVisibleByCount(containerLayout, replyList == null ? "0" : replyList.size() + "");
                }
            }
        }
    }

    private void clearPickedImages() {
        SelectedItems.clearPending();
        SelectedItems.clearSelected();
    }

    /**
     * Joins names with '#'. For example, ["a.jpg", "b.jpg"] builds "a.jpg#b.jpg#" and the last '#'
     * is cut off. An empty list would make substring(0, -1) throw, so callers pass at least one
     * name.
     */
    private String joinImageUrls(List<String> filenames) {
        StringBuilder sb = new StringBuilder();
        for (String filename : filenames) {
            sb.append(filename).append("#");
        }
        return sb.substring(0, sb.length() - 1);
    }

    @Override
    public void onLoadMore() {
        // With noMoreData set, the spinner stops and no request goes out.
        if (noMoreData) {
            this.swipeLoadLayout.setLoadingMore(false);
        } else {
            loadPosts(false, false, false);
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh drops the jump target, so this load and later ones use the plain URL and
        // never jump.
        this.intentReplyId = "zero";
        this.intentReplyReplyId = "zero";
        loadPosts(true, false, false);
    }


    /**
     * EventBus string events: "buySuccess" reloads the first page and "finish" closes the screen.
     * Other values are ignored.
     */
    public void onEvent(String type) {
        if ("buySuccess".equals(type)) {
            loadPosts(true, false, false);
        } else if ("finish".equals(type)) {
            finish();
        }
    }

    /**
     * Confirm handler of the delete dialog. The screen closes and "deletePost" is broadcast only
     * when the call succeeds and its state is "1".
     */
    @Override
    public void onClick(LoadingDialog dialog, int which) {
        setLoading(true);
        AppUtils.deletePost(postId,
                SpUtils.getUserInfo(), new StringResulCallback() {
                    @Override
                    public void onStringResul(String value, boolean success) {
                        setLoading(false);
                        if (success) {
                            StrRspModel deletePostModel = HttpUtils.parseJson(value, StrRspModel.class);
                            if (deletePostModel != null && "1".equals(deletePostModel.state)) {
                                finish();
                                EventBus.getDefault().post("deletePost");
                            }
                        }
                    }
                });
    }

    @Override
    public void onFailClick(View v, int type) {
        // Hides the error view and retries from offset 0. When online, loadPosts makes the list
        // visible again.
        v.setVisibility(View.GONE);
        loadPosts(true, false, false);
    }

    @Override
    public void onItemClick(int position, int tag, String content) {
        // Sheet items are matched by their text. Any item other than delete or report, which here
        // means share, shares the post.
        if ("删除".equals(content)) {
            showDeleteDialog();
        } else if ("举报".equals(content)) {
            reportPost(postId, "");
        } else {
            sharePost(postId, postTitle, shareParams);
        }
    }

    @Override
    public void onReplyDeleted(int position) {
        // Ignores positions past the end of the list.
        if (!AppUtils.isCollectionEmpty(replyList) && position < replyList.size()
                && replyList.size() >= 0) {
            replyList.remove(position);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttentionClick(int position, String postId, String replyId, TextView countView, ImageView likeIcon) {
        upvoteComment(position, postId, replyId, countView, likeIcon);
    }


    @Override
    public void onBackPressed() {
        // Back first closes an open input panel. Only when nothing is shown does it leave through
        // exitToMain.
        if (!inputView.isNoneShowType()) {
            inputView.switchShowType(InputViewTT.SHOW_Q_INPUT_NOTHING);
        } else {
            exitToMain();
        }
    }

    @Override
    public void finish() {
        // Every call to finish clears the static picture lists, so another screen does not pick up
        // unsent pictures.
        super.finish();
        SelectedItems.clearPending();
        SelectedItems.clearSelected();
    }


    /**
     * Reply that was just sent and is waiting for the reload started in parseReplyResponse.
     * parsePostDetail adds it if needed and then clears it.
     */
    private CommPostReplylModel pendingReply;

    @Override
    public void onReplyClick(CommPostReplylModel replyModel) {
        if (replyModel != null) {
            if (!AppUtils.isCollectionEmpty(replyModel.user)) {
                setupReplyInput(inputView, replyModel.user.get(0).nickname, false);
            } else {
                setupReplyInput(inputView, "未知", false);
            }
            replyId = replyModel.id;
        }
    }
}
