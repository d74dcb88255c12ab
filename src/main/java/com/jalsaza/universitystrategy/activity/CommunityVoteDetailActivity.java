/*
 * Shows one community vote post with its paged replies, and lets the user vote, like, follow the
 * author, share, report, delete the post and reply with text and pictures. initData reads the
 * launch extras. initView then builds the screen through initViews, except on a push launch with
 * no logged-in user, where building waits for the next onResume. loadReplies fetches a page from
 * the network, caching each JSON under its URL, or reads that cache when offline;
 * handleDetailResponse binds the post header on refresh and fills the shared replyList. The
 * reverse-order and author-only switches live as Boolean tags on two header TextViews and are read
 * on every request. Sending goes through uploadImagesThenSend and sendReply to
 * handleReplyResponse, which may reload the list and put the just-sent reply back in.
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

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.GKApplication;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.HotCommentAdapter;
import com.jalsaza.universitystrategy.listener.OnTextChangeListener;
import com.jalsaza.universitystrategy.listener.OnReplyListener;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.base.BaseActivity;
import com.jalsaza.universitystrategy.base.BasePostDetailActivity;
import com.jalsaza.universitystrategy.model.MyInterface.StringResulCallback;
import com.jalsaza.universitystrategy.model.interfaceModel.FeedBaseBean;
import com.jalsaza.universitystrategy.model.interfaceModel.CommPostReplylModel;
import com.jalsaza.universitystrategy.model.interfaceModel.PostReplyModel;
import com.jalsaza.universitystrategy.model.interfaceModel.PostDetailModel;
import com.jalsaza.universitystrategy.model.interfaceModel.StrRspModel;
import com.jalsaza.universitystrategy.model.usuallyModel.TaskShareBean;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.EmojiSpannableUtils;
import com.jalsaza.universitystrategy.utils.PromptType;
import com.jalsaza.universitystrategy.utils.SelectedItems;
import com.jalsaza.universitystrategy.widget.ShareDialog;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.TextLongClickListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.utils.OssManager;
import com.jalsaza.universitystrategy.widget.ActionSheetDialog;
import com.jalsaza.universitystrategy.widget.FailreView;
import com.jalsaza.universitystrategy.widget.FloatKeyboardMonitor;
import com.jalsaza.universitystrategy.widget.InputViewTT;
import com.jalsaza.universitystrategy.widget.NetImageView;
import com.jalsaza.universitystrategy.widget.NetImageView2;
import com.jalsaza.universitystrategy.widget.PeriscopeLayout;
import com.jalsaza.universitystrategy.widget.TopicHeaderView;
import com.jalsaza.universitystrategy.widget.ViewHotComment;
import com.jalsaza.universitystrategy.widget.VoteResultView;
import com.jalsaza.universitystrategy.widget.TaskFinishPopup;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.OnLoadMoreListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 投票详情
 */
public class CommunityVoteDetailActivity extends BasePostDetailActivity
        implements View.OnClickListener, OnTextChangeListener, OnReplyListener,
        FailreView.FailClickListener, ViewHotComment.OnAttentionClickListener, ViewHotComment.OnReplyDeleteListener, ActionSheetDialog.OnSheetItemClickListener,
        LoadingDialog.DialogButtonListener, OnRefreshListener, OnLoadMoreListener {

    private HttpUtils requestManager;
    private String postId;
    private NetImageView2 headerAvatar;
    private ImageView levelIcon;
    private ImageView genderIcon;
    private TextView levelText;
    private TextView nickNameText;
    private TextView replyTimeText;

    /**
     * Start offset of the last requested reply page: reset to 0 on refresh, advanced by PAGE_SIZE
     * on load-more and moved back by PAGE_SIZE when a request fails.
     */
    private int offset;

    private HotCommentAdapter replyAdapter;
    private SwipeToLoadLayout refreshLayout;
    private ListView replyListView;

    private FailreView errorView;

    /**
     * Set from the last page received: true when it held no replies, which makes onLoadMore only
     * stop the indicator instead of requesting again.
     */
    private boolean noMoreReplies;
    /**
     * Lets onResume skip the resume that directly follows creation, so a deferred push launch is
     * built only on a later resume.
     */
    private boolean firstResume = true;
    /**
     * 是否进入后直接弹出输入框
     */
    private boolean editMode;
    /**
     * 分享回调用参数
     */
    private TaskShareBean shareParams;

    private TextView contentText; // 文本内容
    private NetImageView voteImage;
    private VoteResultView voteResultView;
    private TextView zanCountText;  // 赞的数量
    private ImageView zanIcon; // 赞的图片
    private TextView replyButton; // 回复按钮
    private TextView replyCountText; // 回复数量
    private InputViewTT inputView;

    private String replyTargetId; // 回复的目标id(默认为0-回复楼主)
    private String postUserId; // 主帖的用户id,用于判断是否需要有删除选项
    private ViewHotComment hotCommentView;
    private TextView hotLabelText;
    private TextView attentionText;
    private TextView orderText;
    private TextView louzhuText;
    private String intentReplyId; // 通知栏消息进来的,回复的id
    private String intentReplyReplyId; // 通知栏消息进来的,回复下面的回复的id
    private CommPostReplylModel pendingReply; // 切换正序倒序,或者看楼主后重新加载内容的时候自己刚刚发出的回复
    /**
     * Written by onEvent; when true at finish, a delayed "voteSuccess" event is posted.
     */
    private boolean voteEventSent;
    private boolean pushLaunch;
    /**
     * Keeps initViews to a single run per push launch, whether it is reached from initView or from
     * onResume.
     */
    private boolean pushHandled;

    @Override
    protected void initData() {
        setActionBarEnabled(false);
        requestManager = HttpUtils.getInstance();
        // "0" targets the post itself; onReplyClick replaces it with a reply id and the post's
        // reply button sets it back to "0".
        replyTargetId = "0";
        shareParams = (TaskShareBean) getIntent().getSerializableExtra("shareParams");
        postId = getIntent().getStringExtra("post_id");
        editMode = getIntent().getBooleanExtra("edit", false);
        // A push launch also sets the inherited returnToMain flag and turns off swipe-back.
        pushLaunch = returnToMain = getIntent().getBooleanExtra("isPush", false);
        if (pushLaunch) {
            setSwipeBackEnable(false);
        }
        intentReplyId = getIntent().getStringExtra("intentReplyId");
        intentReplyReplyId = getIntent().getStringExtra("intentReplyReplyId");
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_vote_detail;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // A push launch without a logged-in user opens LoginActivity and returns before any view
        // is wired; pushHandled stays false, so onResume builds the screen once the user comes
        // back.
        if (pushLaunch) {
            // 推送进入需要强制登录的情况下，需要等待登录后加载内容
            if (!AppUtils.isUserLoggedIn()) {
                final Intent intent = new Intent(this, LoginActivity.class).putExtra("isPush", true);
                startActivity(intent);
                return;
            }
        }

        pushHandled = true;
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume comes right after initView and is skipped; a later resume, such as
        // returning from the login screen, builds the views once, whether or not the user logged
        // in.
        if (pushLaunch && !firstResume && !pushHandled) {
            pushHandled = true;
            initViews();
        }
        firstResume = false;
    }

    public void initViews() {
        // Registering here means onEvent only receives events after the views exist, and for a
        // deferred push launch only after onResume builds them.
        de.greenrobot.event.EventBus.getDefault().register(this);
        refreshLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        periscopeLayout = (PeriscopeLayout) findViewById(R.id.mPeriscopeLayout);
        replyListView = (ListView) findViewById(R.id.lv_vote_replys);
        inputView = (InputViewTT) findViewById(R.id.pdiv_input);
        inputView.setScreenWidth(AppUtils.getScreenWidth());
        inputView.setOnInputViewClickListener(this);
        inputView.hideReward();
        inputView.setHintText("请输入...");
        inputView.setOnInputViewClickListener(this);
        errorView = (FailreView) findViewById(R.id.view_error);
        errorView.setOnFailClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        // Returns false so the list still scrolls and gets clicks; the touch only hides the
        // keyboard.
        replyListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CommonUtils.hideKeyboard(getCurrentFocus());
                return false;
            }
        });
        // Creates orderText and louzhuText with their starting tags; these must exist before
        // loadReplies reads them below.
        addHeaderView();
        actionBars.setLeftImgBack(this);// 监听返回
        actionBars.getRightButton().setText("更多");
        actionBars.getRightButton().setOnClickListener(this);
        actionBars.getRightButton().setVisibility(View.VISIBLE);

        replyList = new ArrayList<CommPostReplylModel>();
        // The adapter shares replyList, so every change to that list in this class is followed by
        // notifyDataSetChanged.
        replyAdapter = new HotCommentAdapter(this, replyList);
        // 设置关联的楼ID
        replyAdapter.setReplyId(intentReplyId);
        // 设置关联的楼ID的回复ID
        replyAdapter.setReplyReplyId(intentReplyReplyId);
        replyAdapter.setAttentionListener(this);
        replyAdapter.setReplyDeleteListener(this);
        replyAdapter.setReplyListener(this);
        replyListView.setAdapter(replyAdapter);

        bindKeyboardMonitor((FloatKeyboardMonitor) findViewById(R.id.mFloatKeyboardMonitor), inputView);

        // First load: a refresh from offset 0, with no progress dialog and no pending reply to
        // append.
        loadReplies(true, false, false);

        // 如果是从"编辑"按钮进入，弹出键盘
        if (editMode) {
            // Opens the keyboard input after 300 ms on high-performance devices and 600 ms
            // otherwise; the null check covers the input being gone by then.
            new BaseActivity.ActivityHandler(this).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (null != inputView) {
                        inputView.switchShowType(InputViewTT.SHOW_Q_INPUT_KEYBORAD_REQUEST_FOCSE);
                    }
                }
            }, AppUtils.isHighPerformance() ? 300 : 600);
        }
    }

    /**
     * EventBus delivers every posted String here: "vote" sets the flag and any other String clears
     * it, so the last String event before finish decides whether "voteSuccess" is posted.
     */
    public void onEvent(String type) {
        voteEventSent = "vote".equals(type);
    }

    /**
     * 添加头部
     */
    private void addHeaderView() {
        // Inflated without a parent; it becomes list row 0, which is why findReplyIndex adds 1 to
        // list indexes.
        final View headerView = LayoutInflater.from(this).inflate(R.layout.header_vote_detail, null);
        containerLayout = (RelativeLayout) headerView.findViewById(R.id.rlAllCommentLayout);
        headerAvatar = (NetImageView2) headerView.findViewById(R.id.ivHeadView);
        levelIcon = (ImageView) headerView.findViewById(R.id.iv_user_level);
        // this.headerView is the inherited TopicHeaderView field, while the local headerView is
        // the whole inflated header row.
        this.headerView = (TopicHeaderView) headerView.findViewById(R.id.mViewUserGoodHeader);
        // upvoteLine is the inherited row that updateHeaderUsers fills with the users who liked
        // the post.
        upvoteLine = headerView.findViewById(R.id.ll_zan_nums_line);


        headerAvatar.setDefaultImageResId(R.drawable.topic_default_header_icon);
        headerAvatar.setType(NetImageView2.ImageShape.CIRCLE);
        voteImage = (NetImageView) headerView.findViewById(R.id.niv_vote_img);
        voteImage.setDefaultImageResId(R.drawable.empty_photo);
        voteResultView = (VoteResultView) headerView.findViewById(R.id.ll_vote_opts);
        nickNameText = (TextView) headerView.findViewById(R.id.tvCommunityNickName);
        contentText = (TextView) headerView.findViewById(R.id.tvCommunitContent);
        replyCountText = (TextView) headerView.findViewById(R.id.tv_reply_all_nums);
        replyTimeText = (TextView) headerView.findViewById(R.id.tvCommunitReplyTime);
        genderIcon = (ImageView) headerView.findViewById(R.id.iv_user_gender);
        levelText = (TextView) headerView.findViewById(R.id.tv_user_level);

        contentText.setOnClickListener(this);
        contentText.setOnLongClickListener(new TextLongClickListener());
        zanCountText = (TextView) headerView.findViewById(R.id.tv_vote_zan);
        zanIcon = (ImageView) headerView.findViewById(R.id.iv_vote_zan);
        headerView.findViewById(R.id.ll_vote_zan).setOnClickListener(this);
        headerView.findViewById(R.id.tv_vote_share).setOnClickListener(this);
        replyButton = (TextView) headerView.findViewById(R.id.tv_vote_reply);
        replyButton.setOnClickListener(this);

        hotCommentView = (ViewHotComment) headerView.findViewById(R.id.mViewHotComment);
        hotLabelText = (TextView) headerView.findViewById(R.id.tvHotLabel);
        attentionText = (TextView) headerView.findViewById(R.id.tvAttentionUser);
        attentionText.setOnClickListener(this);
        orderText = (TextView) headerView.findViewById(R.id.tvOrder); // 正序/倒序
        // tag_first on orderText: true means reverse order and is sent as order "1"; starts false.
        orderText.setTag(R.id.tag_first, false);
        louzhuText = (TextView) headerView.findViewById(R.id.tvLouzhu); // 看楼主/看全部
        // tag_first on louzhuText: true means all replies and is sent as louzhu "0", false means
        // author only and is sent as "1"; starts true.
        louzhuText.setTag(R.id.tag_first, true);


        orderText.setOnClickListener(this);
        louzhuText.setOnClickListener(this);

        // 添加头部视图
        replyListView.addHeaderView(headerView);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result, whatever its request code, moves the pictures just taken from the
        // selected list into the pending list and shows them as previews in the input.
        if (resultCode == RESULT_OK) {
            // 选完图片后重新弹出键盘重新显示图片
            SelectedItems.clearPending();
            SelectedItems.addPending(SelectedItems.getSelected());
            inputView.setPreviewPictures(SelectedItems.getPending(), false);
            // 清空照相的暂存文件
            SelectedItems.clearSelected();
        }
    }


    /**
     * 加载回复内容
     *
     * @param refresh       是否加载刷新的内容
     * @param progress      是否显示进度条
     * @param appendPending 是否把自己刚发出的回复补到列表末尾
     */
    private void loadReplies(final boolean refresh, boolean progress, final boolean appendPending) {
        // Refresh restarts at 0 and each load-more adds PAGE_SIZE, so successive pages start at 0,
        // PAGE_SIZE, 2 × PAGE_SIZE and so on.
        offset = refresh ? 0 : offset + AppConstants.PAGE_SIZE;
        final String requestUrl;
        String order = (Boolean) orderText.getTag(R.id.tag_first) ? "1" : "0";
        String louzhu = (Boolean) louzhuText.getTag(R.id.tag_first) ? "0" : "1";
        // The locating URL is used while intentReplyId holds a reply id; "zero" is the marker that
        // onRefresh writes to stop locating.
        if (TextUtils.isEmpty(intentReplyId) || "zero".equals(intentReplyId)) {
            requestUrl = HttpUtils.formatUrl(AppConstants.POST_DETAIL, postId, offset, AppConstants.PAGE_SIZE,
                    AppUtils.computeUserToken(SpUtils.getUserId()), SpUtils.getUserId(), order, louzhu);
        } else {
            // 带有跳转的回复id时,请求定位到该回复的列表
            requestUrl = HttpUtils.formatUrl(AppConstants.POST_DETAIL_LOCATE_REPLY, postId, offset, AppConstants.PAGE_SIZE, AppUtils.computeUserToken(SpUtils.getUserId()),
                    SpUtils.getUserId(), order, louzhu, intentReplyId);
        }

        // Offline, the request URL is the cache key, so only a page fetched before with the same
        // order, filter, offset and locating id can be shown.
        if (!AppUtils.isNetworkConnected()) {
            loadFromCache(requestUrl, refresh, appendPending);
            CommonUtils.stopRefreshing(refreshLayout);
            return;
        }

        refreshLayout.setVisibility(View.VISIBLE);
        // Swipe gestures show their own indicator, so the general loading state is set only for
        // loads started another way.
        if (!refreshLayout.isRefreshing() && !refreshLayout.isLoadingMore()) {
            setLoading(true);
        }
        if (progress) {
            // Order and filter toggles ask for this dialog, with a 20000 ms timeout.
            getProgressDialog().showWithTimeout(20000);
        }

        requestManager.get(requestUrl, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                setLoading(false);
                dismissProgressDelayed();
                CommonUtils.stopRefreshing(refreshLayout);
                // The raw JSON is stored under the request URL before parsing, which is what
                // loadFromCache reads back offline.
                InterfaceCacheDao.getInstance().saveJson(requestUrl, response);
                handleDetailResponse(response, refresh, appendPending);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // Undoes the page advance, so a failed load-more asks for the same offset next
                // time; after a failed refresh offset is -PAGE_SIZE and the next load-more asks
                // for 0.
                offset = offset - AppConstants.PAGE_SIZE;
                setLoading(false);
                dismissProgressDelayed();
                CommonUtils.stopRefreshing(refreshLayout);
                // Only a failed refresh swaps the list for the error view; a failed load-more
                // keeps the replies already shown.
                if (refresh) {
                    refreshLayout.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        }).setTag(toString());
    }

    /**
     * 从缓存加载
     */
    private void loadFromCache(String requestUrl, boolean refresh, boolean appendPending) {
        // A cache miss changes nothing for load-more but shows the error view for a refresh.
        String responseStr = InterfaceCacheDao.getInstance().getJson(requestUrl);
        if (responseStr != null) {
            handleDetailResponse(responseStr, refresh, appendPending);
        } else if (refresh) {
            errorView.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        }
    }

    private void handleDetailResponse(String response, boolean refresh, boolean appendPending) {
        // Shared by the network and cache paths, so both bind the screen the same way.
        PostDetailModel responseModel = HttpUtils.parseJson(response, PostDetailModel.class);
        if (null == responseModel) {
            CommonUtils.showErrorTip(this, R.string.info_json_error);
        } else if ("0".equals(responseModel.errcode)) {
            // A success without res ends here and changes nothing on screen.
            if (null == responseModel.res) return;
            // The post header is bound only on refresh, so paging through replies does not rebind
            // it.
            if (refresh && null != responseModel.res.info) {
                // 绑定数据
                bindPostDetail(responseModel.res);
            }
            // An empty page marks the end of the replies; replyList is cleared and refilled only
            // when the page holds replies.
            noMoreReplies = AppUtils.isCollectionEmpty(responseModel.res.reply);
            if (!noMoreReplies) {
                if (refresh) {
                    replyList.clear();
                }
                replyList.addAll(responseModel.res.reply);
                replyAdapter.notifyDataSetChanged();
            }

            // After a refresh that located a reply, the list jumps to that reply's row 500 ms
            // later.
            if (refresh && null != intentReplyId && !"zero".equals(intentReplyId)) {
                final int position = findReplyIndex();
                replyListView.clearFocus();
                // 设置position
                new BaseActivity.ActivityHandler(CommunityVoteDetailActivity.this).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        replyListView.setSelection(position);
                    }
                }, 500);

            } else if (appendPending && null != pendingReply && (Boolean) orderText.getTag(R.id.tag_first)) {
                // 保证自己的回复在倒序的时候可以更新到底部
                if (isNewReply(pendingReply)) {
                    replyList.add(pendingReply);
                }
                scrollToBottom(replyListView);
                pendingReply = null;
            }
        } else {
            // An error with state "0" shows the tip and then closes the screen.
            CommonUtils.showErrorTip(this, responseModel.errmsg);
            if ("0".equals(responseModel.state)) {
                finish();
            }
        }

    }

    /**
     * 查找跳转回复在列表中的位置(含头部),找不到时返回0
     */
    private int findReplyIndex() {
        // Example: a target at index 2 of replyList is list row 3, since row 0 is the header; when
        // nothing matches, 0 is returned and the list stays at the header.
        int i = 0;
        if (AppUtils.isCollectionEmpty(replyList)) return i;
        for (int index = 0; index < replyList.size(); index++) {
            final CommPostReplylModel model = replyList.get(index);
            if (null != model && null != model.id && model.id.equals(intentReplyId)) {
                return index + 1;
            }
        }
        return i;
    }

    /**
     * 绑定帖子详情
     */
    private void bindPostDetail(final PostDetailModel.CommunityPostDetailModel detail) {
        // Only the first entry of ext_vote is shown; the listener writes the user's new result and
        // ext_do back into detail, so the model matches the view after voting.
        if (!AppUtils.isCollectionEmpty(detail.info.ext_vote)) {
            voteResultView.setResult(detail.info.ext_vote.get(0), detail.info.ext_do,
                    new VoteResultView.OnResultChangedListener() {
                        @Override
                        public void onResultChanged(FeedBaseBean.VoteResult ext_vote, int ext_do) {
                            detail.info.ext_vote.set(0, ext_vote);
                            detail.info.ext_do = ext_do;
                        }
                    });
        }

        // headerUsers and super.postId are fields of the base class, whose updateHeaderUsers draws
        // the liking users into upvoteLine.
        headerUsers = detail.info.good_user;
        super.postId = detail.info.id;
        updateHeaderUsers(false, upvoteLine);

        replyTimeText.setText(CommonUtils.formatShortDateTime(detail.info.create_time));
        // The first user entry is the author; its id goes to the adapter and decides whether the
        // action sheet offers delete.
        if (!AppUtils.isCollectionEmpty(detail.info.user)) {
            final UserInfoModelNew userInfoModel = detail.info.user.get(0);
            postUserId = userInfoModel.user_id;
            if (null != replyAdapter) {
                replyAdapter.setAuthorId(postUserId);
            }
            bindAttentionButton(attentionText, userInfoModel);
            headerAvatar.setImageUrl(userInfoModel.avatar);
            CommonUtils.setRoleTextColor(levelIcon, nickNameText, userInfoModel);
            nickNameText.setText(userInfoModel.nickname);
            // The tags hold the author model so onClick can open the matching profile from the
            // avatar or the nickname.
            headerAvatar.setTag(R.id.tag_first, userInfoModel);
            nickNameText.setTag(R.id.tag_first, userInfoModel);
            headerAvatar.setOnClickListener(this);
            nickNameText.setOnClickListener(this);
            // Gender "1" shows the male icon; any other value, null included, shows the female
            // one.
            if ("1".equals(userInfoModel.gender)) {
                genderIcon.setImageResource(R.drawable.ic_feed_man);
            } else {
                genderIcon.setImageResource(R.drawable.ic_feed_woman);
            }
            CommonUtils.setUserLevelText(levelText, userInfoModel, this); // 设置Level值
        } else {
            headerAvatar.setImageUrl(null);
        }
        // The title bar shows the content with emoji spans, and shareing uses that title; the body
        // adds the essence tag and makes links clickable.
        Spannable content = EmojiSpannableUtils.toEmojiSpannable(detail.info.content, false);
        actionBars.setTitleText(content);
        contentText.setText(CommonUtils.buildContentWithEssenceTag(this, detail.info.content, detail.info.tag_id, false));
        contentText.setMovementMethod(LinkMovementMethod.getInstance());

        // Empty or "0" likes show the plain label and leave the count tag unset; any other count
        // is shown through formatCount and kept as tag.
        if (TextUtils.isEmpty(detail.info.good_num) || "0".equals(detail.info.good_num)) {
            zanCountText.setText("赞");
        } else {
            zanCountText.setText(CommonUtils.formatCount(detail.info.good_num));
            zanCountText.setTag(detail.info.good_num);
        }
        if (!AppUtils.isCollectionEmpty(detail.info.img)) {
            voteImage.setVisibility(View.VISIBLE);
            // The first image path gets IMAGE_HOST in front and every "/thumb" removed, giving the
            // full-size address, which is also kept as tag for the preview opened in onClick's
            // default branch.
            final String voteImageStr = (AppConstants.IMAGE_HOST + detail.info.img.get(0)).replace("/thumb", "");
            voteImage.setImageUrl(voteImageStr);
            voteImage.setTag(R.id.tag_first, voteImageStr);
            voteImage.setOnClickListener(this);
        } else {
            voteImage.setVisibility(View.GONE);
        }

        // With no replies the "all comments" block is hidden and the count tag set to "0";
        // otherwise the count goes on the reply button, the heading (e.g. "所有评论 12") and both
        // tags.
        if (TextUtils.isEmpty(detail.info.reply_num) || "0".equals(detail.info.reply_num)) {
            replyButton.setText("回复");
            replyCountText.setTag("0");
            containerLayout.setVisibility(View.GONE);
        } else {
            replyButton.setTag(detail.info.reply_num);
            replyButton.setText(CommonUtils.formatCount(detail.info.reply_num));
            replyCountText.setText("所有评论 " + detail.info.reply_num);
            replyCountText.setTag(detail.info.reply_num);
            containerLayout.setVisibility(View.VISIBLE);
        }

        // The hot reply is shown only when present with a non-empty id and a positive
        // hot_reply_total; its likes go through the same upvoteComment as list rows, with -1
        // passed as its position.
        post = detail.hot_repy;
        if (null == post || TextUtils.isEmpty(post.id) || post.hot_reply_total <= 0) {
            hotCommentView.setVisibility(View.GONE);
            hotLabelText.setVisibility(View.GONE);
        } else {
            hotCommentView.setVisibility(View.VISIBLE);
            hotLabelText.setVisibility(View.VISIBLE);
            hotCommentView.bindReply(-1, postUserId, false, intentReplyId, intentReplyReplyId, post);
            hotCommentView.setOnAttentionClickListener(new ViewHotComment.OnAttentionClickListener() {
                @Override
                public void onAttentionClick(int position, String postId, String replyId, TextView countView, ImageView likeIcon) {
                    upvoteComment(position, postId, replyId, countView, likeIcon);
                }
            });
        }
    }


    @Override
    public void onFailClick(View view, int position) {
        // Hides the error view and retries the first page as a plain refresh.
        view.setVisibility(View.GONE);
        loadReplies(true, false, false);
    }

    @Override
    public void onRefresh() {
        // loadReplies builds the URL before intentReplyId becomes "zero", so a network refresh
        // still requests the locating list, while its later response sees "zero" and does not
        // jump; a cache load finishes before the reset.
        loadReplies(true, false, false);
        intentReplyId = "zero";
        intentReplyReplyId = "zero";
    }

    @Override
    public void onLoadMore() {
        // Once a page came back empty, load-more only stops its indicator.
        if (noMoreReplies) {
            refreshLayout.setLoadingMore(false);
        } else {
            loadReplies(false, false, false);
        }
    }

    @Override
    public void onClick(View v) {
        Object tag;
        switch (v.getId()) {
            case R.id.right_button:
                final ActionSheetDialog actionSheet = new ActionSheetDialog(this);
                // Delete is offered only when the logged-in user wrote the post; report and share
                // are always listed.
                if (postUserId != null && postUserId.equals(SpUtils.getUserId())) {
                    actionSheet.addItem("删除", ActionSheetDialog.SheetItemColor.Black);
                }
                actionSheet.addItem("举报", ActionSheetDialog.SheetItemColor.Black);
                actionSheet.addItem("分享", ActionSheetDialog.SheetItemColor.Black);
                actionSheet.setOnItemClickListener(this);
                actionSheet
                        .build()
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(true)
                        .show();
                break;
            case R.id.left_image:
                onBackPressed();
                break;
            case R.id.ivHeadView:
            case R.id.tvCommunityNickName:
                // The tag is set only by bindPostDetail, so taps before the post is bound do
                // nothing.
                tag = v.getTag(R.id.tag_first);
                if (null != tag) {
                    UserInfoModelNew userInfoModel = (UserInfoModelNew) tag;
                    if ("2".equals(userInfoModel.role)) {// 老师
                        final Intent intent = new Intent(this, TeacherCenterActivity.class);
                        intent.putExtra("user_id", userInfoModel.user_id);
                        startActivity(intent);
                    } else {
                        MobclickAgent.onEvent(getApplicationContext(), "homepage");
                        Intent intent = new Intent(this, CommunityUserCenterActivity.class);
                        intent.putExtra("user_id", userInfoModel.user_id);
                        intent.putExtra("user_pic", userInfoModel.avatar);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.tv_user_level:
                // Only the "SVIP" and "VIP" level labels open the browser page.
                if ("SVIP".equals(((TextView) v).getText()) || "VIP".equals(((TextView) v).getText())) {
                    startActivity(new Intent(this, BrowserActivity.class).putExtra("BROWSER_URL_INFO", "http://api.campus-guide.example/vip-detail"));
                }
                break;
            case R.id.tvAttentionUser:
                // Passes the opposite of the current selected state, so each tap toggles between
                // follow and unfollow.
                toggleAttention(attentionText, postUserId, !attentionText.isSelected());
                break;
            case R.id.ll_vote_zan:
                if (!TextUtils.isEmpty(postId)) {
                    // Needs the post id that initData takes from the intent.
                    upvotePost(zanIcon, zanCountText, postId);
                }
                break;

            case R.id.tv_vote_share:
                sharePost(postId, actionBars.getTitle(), shareParams);
                break;
            case R.id.tv_vote_reply: // 回复按钮
                MobclickAgent.onEvent(getApplicationContext(), "state_reply");
                // 回复主帖,replyID是0
                setupReplyInput(inputView, "请输入...", true);
                replyTargetId = "0";
                break;
            case R.id.tvOrder: // 切换正序/倒序
                // Flips the reverse-order flag, shows the other label and reloads from offset 0
                // with the progress dialog.
                if ((Boolean) orderText.getTag(R.id.tag_first)) {
                    orderText.setText("正序");
                    orderText.setTag(R.id.tag_first, false);
                } else {
                    orderText.setText("倒序 ");
                    orderText.setTag(R.id.tag_first, true);
                }
                loadReplies(true, true, false);
                break;
            case R.id.tvLouzhu: // 切换看楼主/看全部
                // Flips between author-only and all replies, then reloads from offset 0 with the
                // progress dialog.
                if ((Boolean) louzhuText.getTag(R.id.tag_first)) {
                    louzhuText.setText("看全部");
                    louzhuText.setTag(R.id.tag_first, false);
                } else {
                    louzhuText.setText("看楼主");
                    louzhuText.setTag(R.id.tag_first, true);
                }
                loadReplies(true, true, false);
                break;
            // Content taps stop here so they never reach the image preview branch.
            case R.id.tvCommunitContent:
                break;
            default: // 预览大图
                // Reached by the vote image, whose tag holds the full-size URL; the preview opens
                // with no transition animation.
                final Intent intent = new Intent(this, CommunityPreviewPicActivity.class);
                final ArrayList<String> imgs = new ArrayList<>();
                imgs.add((String) v.getTag(R.id.tag_first));
                intent.putStringArrayListExtra("imgs", imgs);
                startActivity(intent);
                overridePendingTransition(0, 0);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes any open input panel; only a back press with nothing open leaves
        // through exitToMain.
        if (!inputView.isNoneShowType()) {
            inputView.switchShowType(InputViewTT.SHOW_Q_INPUT_NOTHING);
        } else {
            exitToMain();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Picture selections are shared through SelectedItems, so they are emptied when this
        // screen closes.
        SelectedItems.clearPending();
        SelectedItems.clearSelected();
        // The "voteSuccess" event is posted 400 ms after closing.
        if (voteEventSent) {
            AppUtils.delayedPostEvent("voteSuccess", 400);
        }
    }


    @Override
    public void onInputAction(int type, int index, String content) {
        switch (type) {
            //打开相机
            case InputViewTT.CLICK_Q_INPUT_SELSECT_PICTURE:
                // A new picture can be taken only while none is pending; request code 120 comes
                // back through onActivityResult.
                if (SelectedItems.getPendingCount() <= 0) {
                    SelectedItems.clearSelected();
                    startActivityForResult(new Intent(this, CommunityBaoZhaoActivity.class), 120);
                }
                break;
            //删除图片
            case InputViewTT.CLICK_Q_INPUT_DELETE_PICTURE:
                // index points into the current selected list. The images are re-set on the input
                // view so it redraws without the removed one.
                SelectedItems.removePending(SelectedItems.getPending().get(index));
                // Re-sets the pending pictures so the input redraws without the removed one.
                inputView.setPreviewPictures(SelectedItems.getPending(), true);
                break;
            //重新拍照
            case InputViewTT.CLICK_Q_INPUT_ADD_PICTURE:
                SelectedItems.clearSelected();
                // Retaking empties the selected list first, so onActivityResult moves only the new
                // picture.
                startActivityForResult(new Intent(this, CommunityBaoZhaoActivity.class), 120);
                break;
            //点击图片
            case 8:
                // Opens the local preview at the tapped index only when pictures are pending.
                if (SelectedItems.getPendingCount() != 0) {
                    MobclickAgent.onEvent(getApplicationContext(), "view_pic");
                    final Intent intent = new Intent(this, CommunityPreviewPicActivity.class);
                    final ArrayList<String> imgs = SelectedItems.getPending();
                    intent.putStringArrayListExtra("imgs", imgs);
                    intent.putExtra("isNetPic", false);
                    intent.putExtra("index", index);
                    startActivity(intent);
                }
                break;

        }
    }


    @Override
    public void onSendClick(int type, int index, Editable editable) {
        switch (type) {
            case InputViewTT.CLICK_Q_INPUT_SEND:    //发送图片和文字
                // Invalid content stops here, before the input is closed.
                if (!checkContentValid(editable))
                    return;
                toggleInput(inputView);
                // Pending pictures are uploaded first and their URLs sent with the text; without
                // pictures the text is sent at once.
                if (SelectedItems.getPendingCount() > 0) {
                    uploadImagesThenSend(editable);
                } else {
                    sendReply(editable, null);
                }
                break;
        }
    }

    /**
     * 发送回复
     *
     * @param editable 要发送的文本
     * @param urls     图片的url
     */
    private void sendReply(Editable editable, final List<String> urls) {
        // Content and network are checked again here; offline, nothing is sent and this method
        // shows no message.
        String reply_content = EmojiSpannableUtils.emojiSpansToText(editable);
        if (checkContentValid(editable) && AppUtils.isNetworkConnected()) {
            android.support.v4.util.ArrayMap<String, String> params = new android.support.v4.util.ArrayMap<String, String>();
            params.put("uid", SpUtils.getUserId());
            params.put("gkptoken", AppUtils.computeUserToken(SpUtils.getUserId()));
            params.put("post_id", this.postId); // 帖子的id
            params.put("reply_id", replyTargetId);// 回复的目标id(默认为0-回复楼主)
            params.put("content", reply_content);
            if (!AppUtils.isCollectionEmpty(urls)) {
                final StringBuilder builder = new StringBuilder();
                for (String url : urls) {
                    // Example: uploaded "a.jpg" and "b.jpg" are joined with "#" and the trailing
                    // "#" removed, giving "a.jpg#b.jpg" as the img value.
                    builder.append(url).append("#");
                }
                if (builder.length() > 0) {
                    builder.deleteCharAt(builder.length() - 1);
                }
                params.put("img", builder.toString());
            }
            requestManager.post(AppConstants.POST_REPLY, params, true, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    // onResponseError deals with a failed response; only otherwise is the body
                    // parsed.
                    if (!onResponseError(CommunityVoteDetailActivity.this, response)) {
                        handleReplyResponse(response);
                    }
                }
            }).setTag(toString());
        }
    }

    /**
     * 解析回复响应
     */
    private void handleReplyResponse(String response) {
        PostReplyModel responseModel = HttpUtils.parseJson(response, PostReplyModel.class);
        if (null == responseModel) {
            CommonUtils.showErrorTip(this, R.string.info_json_error);
        } else if ("0".equals(responseModel.errcode) && !"0".equals(responseModel.state)) {
            if (!AppUtils.isCollectionEmpty(responseModel.res)) {
                inputView.clearInput();
                // The task popup replaces the success snackbar only when the first ext_1 entry has
                // show_task "1", and it shows that entry's task_process.
                if (AppUtils.isCollectionEmpty(responseModel.ext_1) || null == responseModel.ext_1.get(0) || !"1".equals(responseModel.ext_1.get(0).show_task)) {
                    CommonUtils.showSnackbar(CommunityVoteDetailActivity.this, "回复成功", PromptType.SUCCESS);
                } else {
                    final TaskFinishPopup replyTaskPopup = new TaskFinishPopup(GKApplication.getInstance());
                    replyTaskPopup.showGoldNotice(responseModel.ext_1.get(0).task_process);
                    replyTaskPopup.showAtLocation((View) findViewById(R.id.llMyContent), Gravity.CENTER, 0, 0);
                }
                // The base class adds the returned reply, given the order view, the new reply and
                // both count views.
                addReply(orderText, replyCountText, responseModel.res.get(0), replyButton);
                replyAdapter.notifyDataSetChanged();
                // 清空暂存文件
                SelectedItems.clearPending();
                SelectedItems.clearSelected();
                inputView.setPreviewPictures(SelectedItems.getPending(), true);
                // 如果回复时处于只看楼主模式，回复完切换回看全部
                if (!(Boolean) louzhuText.getTag(R.id.tag_first)) {
                    louzhuText.setText("看楼主");
                    louzhuText.setTag(R.id.tag_first, true);
                    // 刷新内容
                    pendingReply = responseModel.res.get(0);
                    if ((Boolean) orderText.getTag(R.id.tag_first)) {
                        // 倒序时添加在最后
                        loadReplies(true, false, true);
                    } else {
                        loadReplies(true, false, false);
                    }
                } else {
                    // 刷新内容
                    if ((Boolean) orderText.getTag(R.id.tag_first)) {
                        // Without a reload, the list scrolls to where the new reply sits: the
                        // bottom in reverse order, the top otherwise.
                        scrollToBottom(replyListView);
                    } else {
                        scrollToTop(replyListView);
                    }
                    // Shows or hides the comments block from the current list size.
                    setLayoutVisibleByCount(containerLayout, (replyList == null) ? "0" : "" + replyList.size());
                }
            }
        } else {
            CommonUtils.showErrorTip(this, responseModel.errmsg);
        }
    }


    /**
     * 先上传图片,再发送回复
     */
    private void uploadImagesThenSend(final Editable editable) {
        // A 20000 ms loading dialog covers the upload of all pending pictures.
        getProgressDialog().showLoading(20000, false);
        final ArrayList<String> paths = SelectedItems.getPending();
        OssManager.getInstance().uploadImages(paths, 1, new OssManager.UploadListCallback() {
            @Override
            public void onUploadFinished(final ArrayList<String> imgs) {
                getProgressDialog().dismissDelayed(1000L);
                // An empty URL list counts as failure and turns the dialog into an error message;
                // otherwise the uploaded URLs go to sendReply.
                if (imgs.size() > 0) {
                    // 发送信息
                    sendReply(editable, imgs);
                } else {
                    getProgressDialog().setType(1);
                    getProgressDialog().setContent("图片上传失败！", null);
                }
            }
        });
    }

    @Override
    public void onEmotionInsert(int type, int index, Spannable spannable) {
    }

    /**
     * 监听右上角的按钮,含删除、举报和分享
     */
    @Override
    public void onItemClick(int position, int tag, String other_btn_title) {
        // Delete only asks for confirmation; the deletion runs in onClick(LoadingDialog, int),
        // registered here as the confirm listener.
        if ("删除".equals(other_btn_title)) {
            getProgressDialog().setType(3);
            getProgressDialog().setContent(null, "记忆无法抹去，确定要删除？")
                    .setConfirmText("确定")
                    .setConfirmListener(this)
                    .setCancelText("再想想")
                    .show();
        } else if ("举报".equals(other_btn_title)) {
            reportPost(postId, "");
        } else {
            if (!AppUtils.isNetworkConnected()) {
                CommonUtils.showErrorTip(this, R.string.has_no_network);
                return;
            }
            MobclickAgent.onEvent(getApplicationContext(), "share_thread");
            new ShareDialog(this)
                    .setImageUrl(AppConstants.SHARE_IMAGE_URL)
                    .setShareUrl(AppConstants.POST_SHARE_URL + postId)
                    .setText("")
                    .setTitle(actionBars.getTitle())
                    .setTaskShareInfo(ShareDialog.ShareType.Task, shareParams)
                    .show();
        }
    }

    @Override
    public void onClick(LoadingDialog dialog, int button) {
        // Runs on delete confirmation; on state "1" the screen closes first and then "deletePost"
        // is posted on EventBus.
        setLoading(true);
        AppUtils.deletePost(this.postId, SpUtils.getUserInfo(), new StringResulCallback() {
            @Override
            public void onStringResul(String result, boolean isSuccess) {
                setLoading(false);
                if (isSuccess) {
                    final StrRspModel strRspModel = HttpUtils.parseJson(result, StrRspModel.class);
                    if (null != strRspModel && "1".equals(strRspModel.state)) {
                        finish();
                        de.greenrobot.event.EventBus.getDefault().post("deletePost");
                    }
                }
            }
        });
    }

    @Override
    public void onAttentionClick(int position, String postId, String replyId, TextView countView, ImageView likeIcon) {
        // List rows like replies through the same upvoteComment as the hot reply.
        upvoteComment(position, postId, replyId, countView, likeIcon);
    }

    @Override
    public void onReplyDeleted(int position) {
        // 如果有删除操作,需要把评论删除掉
        if (!AppUtils.isCollectionEmpty(replyList) && position < replyList.size() && replyList.size() >= 0) {
            replyList.remove(position);
            replyAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onReplyClick(CommPostReplylModel data) {
        // The reply target becomes the tapped reply's id; its author's nickname, or "未知" with no
        // author, goes to setupReplyInput.
        if (null != data) {
            if (!AppUtils.isCollectionEmpty(data.user)) {
                setupReplyInput(inputView, data.user.get(0).nickname, false);
            } else {
                setupReplyInput(inputView, "未知", false);
            }
            replyTargetId = data.id;
        }
    }
}
