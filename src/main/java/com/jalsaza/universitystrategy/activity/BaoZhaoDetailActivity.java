/*
 * Shows one rated post: a header with the author, content, pictures, like and reply counts, a hot
 * reply and a row of score buttons, above a paged list of replies and an input bar for writing a
 * reply with pictures. Each list load goes through loadReplies, which builds the URL from the
 * order and author-filter toggles and reads either the network or the cached copy of that URL.
 * handleReplyPage then binds the header on a reset page and fills the shared replyList. Sending a
 * reply uploads pending pictures first, then posts, then either reloads the list or scrolls to the
 * new entry. Rating a post posts the score, locks the buttons and broadcasts the new grade on the
 * event bus.
 */
package com.jalsaza.universitystrategy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.GKApplication;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.HotCommentAdapter;
import com.jalsaza.universitystrategy.base.BaseActivity;
import com.jalsaza.universitystrategy.base.BasePostDetailActivity;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.listener.OnReplyListener;
import com.jalsaza.universitystrategy.listener.OnTextChangeListener;
import com.jalsaza.universitystrategy.model.EventBusModel.BaoZhaoEvent;
import com.jalsaza.universitystrategy.model.MyInterface.StringResulCallback;
import com.jalsaza.universitystrategy.model.interfaceModel.BaoZhaoResultModel;
import com.jalsaza.universitystrategy.model.interfaceModel.CommPostReplylModel;
import com.jalsaza.universitystrategy.model.interfaceModel.FeedBaseBean;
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
import com.jalsaza.universitystrategy.utils.OssManager;
import com.jalsaza.universitystrategy.utils.PromptType;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SelectedItems;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.utils.TextLongClickListener;
import com.jalsaza.universitystrategy.widget.ActionSheetDialog;
import com.jalsaza.universitystrategy.widget.CommunityPicture;
import com.jalsaza.universitystrategy.widget.FailreView;
import com.jalsaza.universitystrategy.widget.FloatKeyboardMonitor;
import com.jalsaza.universitystrategy.widget.InputViewTT;
import com.jalsaza.universitystrategy.widget.NetImageView2;
import com.jalsaza.universitystrategy.widget.PeriscopeLayout;
import com.jalsaza.universitystrategy.widget.ShareDialog;
import com.jalsaza.universitystrategy.widget.TaskFinishPopup;
import com.jalsaza.universitystrategy.widget.TopicHeaderView;
import com.jalsaza.universitystrategy.widget.ViewHotComment;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;
import com.jalsaza.universitystrategy.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * 报种详情
 *
 */
public class BaoZhaoDetailActivity extends BasePostDetailActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,
        OnTextChangeListener, OnReplyListener, FailreView.FailClickListener, ViewHotComment.OnAttentionClickListener, ViewHotComment.OnReplyDeleteListener, ActionSheetDialog.OnSheetItemClickListener, LoadingDialog.OnDialogClickListener, OnRefreshListener, OnLoadMoreListener {

    private NetImageView2 headAvatarView;
    private ImageView levelView;
    private ImageView userTagView;
    private TextView nicknameView;
    private TextView contentView;
    private ImageView genderView;
    private TextView gradeView;
    private CommunityPicture communityPicture;
    private View zanLineView;

    private ImageView zanIconView;
    private TextView goodCountView;
    private TextView replyCountView;

    private TextView replyAllNumsView;

    private ViewHotComment hotCommentView;
    private TextView hotLabelView;

    private TextView attentionText;

    /**
     * Post id from the "post_id" extra; it goes into every list URL, the reply post, likes,
     * sharing, reporting and deletion.
     */
    private String intentPostId;

    private PostDetaiInfolModel postInfo;

    /**
     * Target of the next reply: "0" replies to the post itself, otherwise it holds the id of the
     * comment being answered, set by onReplyClick.
     */
    private String replyId;
    private ListView replyListView;
    private InputViewTT inputView;

    /**
     * Both views keep a Boolean under R.id.tag_first that loadReplies reads: orderView true sends
     * type "1", louzhuView true sends is_mine "0".
     */
    private TextView orderView, louzhuView;
    private HttpUtils requestHelper;
    private SwipeToLoadLayout swipeLayout;
    private HotCommentAdapter replyAdapter;
    private FailreView errorView;
    /**
     * Set when the last page came back with no replies; onLoadMore then stops instead of
     * requesting another page.
     */
    private boolean noMoreReplies;
    /**
     * Offset of the last requested page, a multiple of AppConstants.PAGE_SIZE starting at 0.
     */
    private int replyOffset;
    /**
     * 记录是否为第一次恢复
     */
    private boolean firstResume = true;
    private String intentReplyReplyId;
    /**
     * Reply to jump to after the first load; the text "zero", like null or empty, means no jump,
     * and a refresh sets it to "zero".
     */
    private String intentReplyId;
    private boolean loadedOnce;/* 记录是否请求过网络 */
    private TaskShareBean shareParams;
    /**
     * User id of the post author from bindDetail, used to show the delete item and to follow the
     * author; the hot-reply branch of bindDetail overwrites it with info.user_id.
     */
    private String userId;
    /**
     * Score buttons; setScoreChecked maps child index i to score 2*i, so the order of children in
     * the layout matters.
     */
    private RadioGroup sourceGroup;
    private TextView markNumsView;
    private TextView sourceView;
    /**
     * Reply just sent while the author-only filter was on; it is kept until the reload that turns
     * the filter off, which appends it at the bottom if the server page lacks it.
     */
    private CommPostReplylModel pendingReply;

    /**
     * Reads the launch extras before any view exists; replyId starts at "0" so the first reply
     * targets the post.
     */
    @Override
    protected void initData() {
        setActionBarEnabled(false);
        requestHelper = HttpUtils.getInstance();
        shareParams = (TaskShareBean) getIntent().getSerializableExtra("shareParams");
        intentPostId = getIntent().getStringExtra("post_id");
        replyId = "0";
        // A launch from a push notification sets returnToMain, which disables swipe-back and
        // changes login and resume handling.
        returnToMain = getIntent().getBooleanExtra("isPush", false);
        if (returnToMain) {
            setSwipeBackEnable(false);
        }

        intentReplyId = getIntent().getStringExtra("intentReplyId");
        intentReplyReplyId = getIntent().getStringExtra("intentReplyReplyId");
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_vote_detail;
    }

    /**
     * A push launch with no logged-in user opens LoginActivity first and leaves loadedOnce false,
     * so onResume loads the content after returning.
     */
    @Override
    public void initView(Bundle savedInstanceState) {

        if (returnToMain && !AppUtils.isUserLoggedIn()) {
            startActivity(new Intent(this, LoginActivity.class).putExtra("isPush", true));
        } else {
            loadedOnce = true;
            loadContent();
        }
    }

    /**
     * On a push launch the content loads on the first resume after login; firstResume skips the
     * resume that directly follows initView, and loadedOnce prevents a second load.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // 推送且不是第一次恢复，则直接从loadContent()开始
        if (returnToMain && !firstResume && !loadedOnce) {
            loadedOnce = true;
            loadContent();
        }
        firstResume = false;
    }

    /**
     * Binds the views, listeners and reply adapter, then starts the first page load; initView and
     * onResume each call it at most once.
     */
    public void loadContent() {
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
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
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);

        // Touching the reply list hides the keyboard; returning false leaves the touch to the list
        // so scrolling and clicks still work.
        replyListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CommonUtils.hideKeyboard(BaoZhaoDetailActivity.this.getCurrentFocus());
                return false;
            }
        });

        // The header is added before setAdapter below, which keeps it at list position 0;
        // findJumpPosition relies on that offset.
        addHeader(replyListView);
        actionBars.setLeftImgBack(this);
        actionBars.getRightButton().setText("更多");
        actionBars.getRightButton().setVisibility(View.VISIBLE);
        actionBars.getRightButton().setOnClickListener(this);
        // The adapter holds this list instance, so later loads clear and refill it in place
        // instead of replacing it.
        replyList = new ArrayList<>();
        replyAdapter = new HotCommentAdapter(this, replyList);
        // Passing the target reply ids lets the adapter mark the reply the notification pointed
        // to.
        replyAdapter.setReplyId(intentReplyId);
        replyAdapter.setReplyReplyId(intentReplyReplyId);
        replyAdapter.setAttentionListener(this);
        replyAdapter.setReplyDeleteListener(this);
        replyAdapter.setReplyListener(this);
        replyListView.setAdapter(replyAdapter);

        bindKeyboardMonitor((FloatKeyboardMonitor) findViewById(R.id.mFloatKeyboardMonitor), inputView);

        loadReplies(true, false, false);
    }

    /**
     * Inflates the post header against the list as parent without attaching it, so list layout
     * params apply when addHeaderView adds it.
     */
    private void addHeader(ListView listview) {
        View header = LayoutInflater.from(this).inflate(R.layout.header_baozhao_detail, listview, false);
        containerLayout = (RelativeLayout) header.findViewById(R.id.rlAllCommentLayout);
        headAvatarView = (NetImageView2) header.findViewById(R.id.ivHeadView);
        levelView=(ImageView)header.findViewById(R.id.iv_user_level);
        headerView = (TopicHeaderView) header.findViewById(R.id.mViewUserGoodHeader);
        zanLineView = header.findViewById(R.id.ll_zan_nums_line);

        headAvatarView.setDefaultImageResId(R.drawable.topic_default_header_icon);
        headAvatarView.setOval(true);

        nicknameView = (TextView) header.findViewById(R.id.tvCommunityNickName);
        contentView = (TextView) header.findViewById(R.id.tvCommunitContent);
        replyAllNumsView = (TextView) header.findViewById(R.id.tv_reply_all_nums);
        communityPicture = (CommunityPicture) header.findViewById(R.id.mCommunityPicture);

        gradeView = (TextView) header.findViewById(R.id.tvCommunitReplyTime);
        genderView = (ImageView) header.findViewById(R.id.iv_user_gender);
        userTagView = (ImageView) header.findViewById(R.id.view_user_tag);

        sourceGroup = (RadioGroup) header.findViewById(R.id.rg_sources);
        markNumsView = (TextView) header.findViewById(R.id.tv_mark_nums);
        sourceView = (TextView) header.findViewById(R.id.tv_source);

        contentView.setOnClickListener(this);
        contentView.setOnLongClickListener(new TextLongClickListener());

        goodCountView=(TextView) header.findViewById(R.id.tv_vote_zan);
        zanIconView = (ImageView) header.findViewById(R.id.iv_vote_zan);
        header.findViewById(R.id.ll_vote_zan).setOnClickListener(this);

        header.findViewById(R.id.tv_vote_share).setOnClickListener(this);

        replyCountView = (TextView) header.findViewById(R.id.tv_vote_reply);
        replyCountView.setOnClickListener(this);

        hotCommentView = (ViewHotComment) header.findViewById(R.id.mViewHotComment);
        hotLabelView = (TextView) header.findViewById(R.id.tvHotLabel);

        attentionText = (TextView) header.findViewById(R.id.tvAttentionUser);
        attentionText.setOnClickListener(this);

        orderView = (TextView) header.findViewById(R.id.tvOrder);
        // Initial tag false makes the first request use type "0".
        orderView.setTag(R.id.tag_first, false);
        louzhuView = (TextView) header.findViewById(R.id.tvLouzhu);
        // Initial tag true makes the first request use is_mine "0".
        louzhuView.setTag(R.id.tag_first, true);

        orderView.setOnClickListener(this);
        louzhuView.setOnClickListener(this);

        replyListView.addHeaderView(header);
    }

    /**
     * Only RESULT_OK counts and the request code is not checked; the album's selection replaces
     * any earlier pending pictures, and the selection buffer is emptied so it does not carry over
     * to the next pick.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // 更新临时选择的图片到待发送处
            SelectedItems.clearPending();
            SelectedItems.addPending(SelectedItems.getSelected());
            inputView.setPreviewPictures(SelectedItems.getPending(), false);
            SelectedItems.clearSelected();
        }
    }

    /**
     * 更新、加载更多
     *
     * @param clear          是否清空记录
     * @param showProgress   是否显示进度框
     * @param checkLouzhuAdd 是否将刚发送的回复加到列表底部
     */
    private void loadReplies(final boolean clear, boolean showProgress, final boolean checkLouzhuAdd) {
        final String url;
        // A reset starts at offset 0; each load-more adds one page, e.g. with a page size of 20
        // the second and third pages use offsets 20 and 40.
        replyOffset = clear ? 0 : replyOffset + AppConstants.PAGE_SIZE;
        String type;
        // Tag true on orderView (label "倒序 ") sends type "1"; tag false (label "正序") sends "0".
        if ((Boolean) orderView.getTag(R.id.tag_first)) {
            type = "1";
        } else {
            type = "0";
        }
        String is_mine;
        // Tag true on louzhuView (label "看楼主") sends is_mine "0"; tag false (label "看全部") sends
        // "1".
        if ((Boolean) louzhuView.getTag(R.id.tag_first)) {
            is_mine = "0";
        } else {
            is_mine = "1";
        }
        // A target reply id other than "zero" picks the URL form that carries that id as an extra
        // argument.
        if (!TextUtils.isEmpty(intentReplyId) && !"zero".equals(intentReplyId)) {
            url = HttpUtils.formatUrl(AppConstants.POST_REPLY_LIST_WITH_ID_URL, intentPostId, replyOffset, AppConstants.PAGE_SIZE, AppUtils.computeUserToken(SpUtils.getUserId()), SpUtils.getUserId(), type, is_mine, intentReplyId);
        } else {
            url = HttpUtils.formatUrl(AppConstants.POST_REPLY_LIST_URL, intentPostId, replyOffset, AppConstants.PAGE_SIZE, AppUtils.computeUserToken(SpUtils.getUserId()), SpUtils.getUserId(), type, is_mine);
        }

        // Offline, the last saved response for this exact URL is used, so cached pages differ per
        // offset, order and filter.
        if (!AppUtils.isNetworkConnected()) {
            loadFromCache(url, clear, checkLouzhuAdd);
            CommonUtils.stopRefreshing(swipeLayout);
        } else {
            if (swipeLayout.getVisibility() != View.VISIBLE) {
                swipeLayout.setVisibility(View.VISIBLE);
            }
            // The inline loading state is shown only when the pull-to-refresh or load-more
            // indicator is not already visible.
            if (!swipeLayout.isRefreshing() && !swipeLayout.isLoadingMore()) {
                setLoading(true);
            }
            if (showProgress) {
                getProgressDialog().showWithTimeout(20 * 1000);
            }
            requestHelper.get(url, new ResponseListener() {

                @Override
                public void onResponse(String info) {
                    setLoading(false);
                    dismissProgressDelayed();
                    CommonUtils.stopRefreshing(swipeLayout);
                    // The raw response is saved under its URL before parsing, and later serves as
                    // the offline fallback for loadFromCache.
                    InterfaceCacheDao.getInstance().saveJson(url, info);
                    handleReplyPage(info, clear, checkLouzhuAdd);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    // Undoes the offset advance so the next load-more asks for the same page
                    // again; e.g. offset 40 goes back to 20 and the next load-more requests 40.
                    replyOffset -= AppConstants.PAGE_SIZE;
                    setLoading(false);
                    dismissProgressDelayed();
                    CommonUtils.stopRefreshing(swipeLayout);
                    // Only a failed reset swaps the list for the error view; a failed load-more
                    // keeps the replies already shown.
                    if (clear) {
                        swipeLayout.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                    }
                }
            }).setTag(toString());
        }
    }

    /**
     * With no cached copy, a reset shows the error view; a failed load-more leaves the screen as
     * it is.
     */
    private void loadFromCache(String url, boolean clear, boolean checkLouzhuAdd) {
        String cache = InterfaceCacheDao.getInstance().getJson(url);
        if (cache != null) {
            handleReplyPage(cache, clear, checkLouzhuAdd);
        } else {
            if (clear) {
                errorView.setVisibility(View.VISIBLE);
                swipeLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Parses one reply page and applies it; reset comes from loadReplies' clear flag and the last
     * flag allows appending pendingReply after the reload.
     */
    private void handleReplyPage(String json, boolean reset, boolean addToBottomIfLouzhuZeroFirst) {
        PostDetailModel postDeatilModel = HttpUtils.parseJson(json, PostDetailModel.class);
        if (postDeatilModel == null) {
            CommonUtils.showErrorTip(this, R.string.info_json_error);
        } else if (!"0".equals(postDeatilModel.errcode)) {
            CommonUtils.showErrorTip(this, postDeatilModel.errmsg);
            // An error with state "0" closes the screen after showing the server message.
            if ("0".equals(postDeatilModel.state)) {
                finish();
            }
        } else if (postDeatilModel.res != null) {
            // The header is rebound only on a reset page, so load-more pages never change the post
            // details.
            if (reset && postDeatilModel.res.info != null) {
                bindDetail(postDeatilModel.res);
            }
            // An empty page both ends paging and, on a reset, leaves the list empty after the
            // clear below.
            noMoreReplies = AppUtils.isCollectionEmpty(postDeatilModel.res.reply);
            if (reset) {
                replyList.clear();
            }
            if (!noMoreReplies) {
                replyList.addAll(postDeatilModel.res.reply);
            }
            replyAdapter.notifyDataSetChanged();

            // On a reset with a target reply, the list scrolls to it; the 500 ms delay gives the
            // list time to lay out the new rows before setSelection.
            if (reset && (intentReplyId != null && !"zero".equals(intentReplyId))) {
                int position;
                position = findJumpPosition();
                replyListView.clearFocus();
                // Position 0 is the header, so 0 also serves as "not found" and no scroll happens.
                if (position != 0) {
                    final int jumpPosition = position;
                    new BaseActivity.ActivityHandler(this).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            replyListView.setSelection(jumpPosition);
                        }
                    }, 500);
                }
            } else if (addToBottomIfLouzhuZeroFirst && pendingReply != null && (Boolean) orderView.getTag(R.id.tag_first)) {
                // Runs only for the reload that handleReplyPage triggers after a reply, with
                // orderView's tag true; the reply is added once, only if isNewReply accepts it,
                // and pendingReply is cleared so it is not added again.
                if (isNewReply(pendingReply)) {
                    replyList.add(pendingReply);
                }
                replyAdapter.notifyDataSetChanged();
                scrollToBottom(replyListView);
                pendingReply = null;
            }
        }
    }

    /**
     * 查找定位到指定的回复位置
     */
    private int findJumpPosition() {
        // Returns the list position of the reply whose id equals intentReplyId, counting the
        // header, or 0 when the list is empty or has no match.
        int jumpPosition = 0;
        if (!AppUtils.isCollectionEmpty(replyList)) {
            for (int i = 0; i < replyList.size(); i++) {
                CommPostReplylModel model = replyList.get(i);
                if (model != null && model.id != null && model.id.equals(intentReplyId)) {
                    // Adds 1 for the header row: the first reply (index 0) sits at list position
                    // 1.
                    jumpPosition = i + 1;
                    break;
                }
            }
        }

        return jumpPosition;
    }

    /**
     * 根据评分设置RadioButton选择状态并监听评分操作
     */
    private void setScoreChecked(RadioGroup sourceGroup, int score) {
        // The listener is removed first so checking a button in code does not submit a score
        // through onCheckedChanged.
        sourceGroup.setOnCheckedChangeListener(null);
        // A negative score means not yet rated: every button is cleared, enabled and listens
        // again. Otherwise the button at score/2 is checked, e.g. 10 checks child 5, and all
        // buttons are disabled with no listener, so the score cannot change.
        if (score < 0) {
            sourceGroup.clearCheck();
            for (int i = 0; i < sourceGroup.getChildCount(); i++) {
                sourceGroup.getChildAt(i).setEnabled(true);
            }

            sourceGroup.setOnCheckedChangeListener(this);
        } else {
            ((RadioButton) sourceGroup.getChildAt(score / 2)).setChecked(true);
            // 已评分则禁止再次评分
            for (int i = 0; i < sourceGroup.getChildCount(); i++) {
                sourceGroup.getChildAt(i).setEnabled(false);
            }
        }
    }

    /**
     * 绑定帖子详情
     */
    private void bindDetail(PostDetailModel.CommunityPostDetailModel detailModel) {
        // Fills the header from one reset page; postInfo is kept because onCheckedChanged reads
        // its id and grade list later.
        PostDetaiInfolModel info = detailModel.info;
        setScoreChecked(sourceGroup, info.ext_do);
        postInfo = info;
        postId = detailModel.info.id;


        // Only the first grade entry is shown; with none, the score and count views keep their
        // previous text.
        if (!AppUtils.isCollectionEmpty(info.ext_grade)) {
            FeedBaseBean.BaoZhaoModel baoZhaoModel = info.ext_grade.get(0);
            sourceView.setText(baoZhaoModel.avg_score + "分");
            markNumsView.setText(Integer.toString(baoZhaoModel.total_num));
        }

        communityPicture.setPicData(info.img);
        headerUsers = detailModel.info.good_user;
        // headerUsers holds the users who liked the post; the base class call fills the like row
        // from it.
        updateHeaderUsers(false, zanLineView);
        if (!AppUtils.isCollectionEmpty(info.user)) {
            UserInfoModelNew author = info.user.get(0);
            // With no graduation year, the current calendar year is shown as the grade, e.g.
            // "2024级" style text built from Calendar.YEAR.
            if (TextUtils.isEmpty(author.graduation_year))
                gradeView.setText(Calendar.getInstance().get(Calendar.YEAR) + "级");
            else
                gradeView.setText(author.graduation_year + "级");
            userId = author.user_id;
            if (replyAdapter != null) {
                // The adapter gets the author id so each reply can be compared against the post
                // author.
                replyAdapter.setAuthorId(userId);
            }
            bindAttentionButton(attentionText, author);

            headAvatarView.setImageUrl(author.avatar);
            CommonUtils.setRoleTextColor(levelView,nicknameView,author);
            nicknameView.setText(author.nickname);

            // The author object is stored as a tag so onClick can open that user's page from
            // either the avatar or the nickname.
            headAvatarView.setTag(R.id.tag_first, author);
            nicknameView.setTag(R.id.tag_first, author);
            headAvatarView.setOnClickListener(this);
            nicknameView.setOnClickListener(this);

            // Gender "1" shows the male icon; any other value, including null, shows the female
            // icon.
            if ("1".equals(author.gender)) {
                genderView.setImageResource(R.drawable.ic_feed_man);
            } else {
                genderView.setImageResource(R.drawable.ic_feed_woman);
            }

            CommonUtils.setVipIcon(userTagView,author,this);
        } else {
            headAvatarView.setImageUrl(null);
            gradeView.setText(Calendar.getInstance().get(Calendar.YEAR) + "级");
        }


        // The post content with emoji spans becomes the screen title, which sharing later reads
        // back from actionBars.
        Spannable spannable = EmojiSpannableUtils.toEmojiSpannable(info.content, false);
        actionBars.setTitle(spannable);


        contentView
                .setText(CommonUtils.buildContentWithEssenceTag(this, detailModel.info.content, detailModel.info.tag_id, false));
        contentView.setMovementMethod(LinkMovementMethod.getInstance());

        // Counts of null, empty or "0" show the plain label instead of a number.
        if (!TextUtils.isEmpty(info.good_num) && !"0".equals(info.good_num)) {
            goodCountView.setText(CommonUtils.formatCount(info.good_num));
            goodCountView.setTag(info.good_num);
        } else {
            goodCountView.setText("赞");
        }

        if (!TextUtils.isEmpty(info.reply_num) && !"0".equals(info.reply_num)) {
            replyCountView.setTag(info.reply_num);
            replyCountView.setText(CommonUtils.formatCount(info.reply_num));

            replyAllNumsView.setTag(detailModel.info.reply_num);
            replyAllNumsView.setText("所有评论 (" + info.reply_num + ")");
            containerLayout.setVisibility(View.VISIBLE);
        } else {
            // With no replies the tag is set to "0" and the "all comments" block is hidden.
            replyAllNumsView.setTag("0");
            replyCountView.setText("回复");
            containerLayout.setVisibility(View.GONE);
        }

        // The hot reply is shown only when it has an id and a positive hot_reply_total.
        post = detailModel.hot_repy;
        if (post != null && !TextUtils.isEmpty(post.id) && post.hot_reply_total > 0) {
            hotCommentView.setVisibility(View.VISIBLE);
            hotLabelView.setVisibility(View.VISIBLE);
            userId = detailModel.info.user_id;
            hotCommentView.bindReply(-1, userId, false, intentReplyId, intentReplyReplyId, post);
            hotCommentView.setOnAttentionClickListener(new ViewHotComment.OnAttentionClickListener() {
                @Override
                public void onAttentionClick(int position, String postId, String replyId, final TextView countView, final ImageView likeIcon) {
                    // Liking the hot reply plays the floating-hearts animation from the like icon;
                    // any failure there is caught so the like request still runs.
                    MobclickAgent.onEvent(getApplicationContext(), "upvote_thread");
                    try {
                        int[] location = new int[2];
                        location[1] -= AppUtils.getStatusBarHeight();
                        likeIcon.getLocationInWindow(location);

                        AppUtils.animateLikes(periscopeLayout, location, AppUtils.dpToPx(50.0F));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The like request result is checked for the text "成功" before the count
                    // changes, since success alone only means the request returned.
                    AppUtils.likeItem(postId, replyId, SpUtils.getUserInfo(), new StringResulCallback() {

                        @Override
                        public void onStringResul(String result, boolean success) {
                            if (success && result != null) {
                                if (result.contains("成功")) {
                                    String good_num = post.good_num;
                                    try {
                                        // Increments the stored count as an integer, e.g. "9"
                                        // becomes "10"; a count that does not parse as an integer
                                        // leaves both the model and the view unchanged.
                                        post.good_num = String.valueOf(Integer.valueOf(good_num) + 1);
                                        countView.setText(CommonUtils.formatCount(post.good_num));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
                }
            });
        } else {
            hotCommentView.setVisibility(View.GONE);
            hotLabelView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the error view and retries a full reset load.
     */
    @Override
    public void onFailClick(View v, int reason) {
        v.setVisibility(View.GONE);
        loadReplies(true, false, false);
    }

    @Override
    public void onRefresh() {
        if (CommonUtils.checkNetworkAndStopRefresh(this, swipeLayout)) {
            loadReplies(true, false, false);
            // The URL was already built inside loadReplies, so this request still carries the old
            // reply id; a response handled after this point sees "zero" and skips the jump.
            intentReplyId = "zero";
            intentReplyReplyId = "zero";
        }
    }

    @Override
    public void onLoadMore() {
        // Clears the load-more indicator when the last page was empty instead of asking for more.
        if (noMoreReplies) {
            swipeLayout.setLoadingMore(false);
        } else {
            loadReplies(false, false, false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.left_image:
                onBackPressed();
                break;
            case R.id.right_button:
                ActionSheetDialog dialog = new ActionSheetDialog(this);

                // "删除" is offered only when the author id matches the logged-in user id; "举报" and
                // "分享" are always offered.
                if (userId != null && userId.equals(SpUtils.getUserId())) {
                    dialog.addItem("删除", ActionSheetDialog.SheetItemColor.Black);
                }
                dialog.addItem("举报", ActionSheetDialog.SheetItemColor.Black);
                dialog.addItem("分享", ActionSheetDialog.SheetItemColor.Black);

                dialog.setOnItemClickListener(this);
                dialog.build().setCancelable(false).setCanceledOnTouchOutside(true).show();
                break;

            case R.id.ivHeadView:
            case R.id.tvCommunityNickName:
                // The tag holds the author set in bindDetail; before binding it is null and the
                // click does nothing.
                UserInfoModelNew tappedUser = (UserInfoModelNew) v.getTag(R.id.tag_first);
                if (tappedUser != null) {
                    // Role "2" opens the teacher page; every other role opens the normal user page
                    // with the avatar URL.
                    if ("2".equals(tappedUser.role)) {
                        Intent intent = new Intent(this, TeacherCenterActivity.class);
                        intent.putExtra("user_id", tappedUser.user_id);
                        startActivity(intent);
                    } else {
                        MobclickAgent.onEvent(getApplicationContext(), "homepage");
                        Intent intent = new Intent(this, UserCenterActivity.class);
                        intent.putExtra("user_id", tappedUser.user_id);
                        intent.putExtra("user_pic", tappedUser.avatar);
                        startActivity(intent);
                    }
                }
                break;

            case R.id.view_user_tag:
                startActivity(new Intent(this, BrowserActivity.class).putExtra("BROWSER_URL_INFO", SpUtils.getVipUrl()));
                break;
            case R.id.tvAttentionUser:
                // The follow button's selected state tells whether the author is followed; the
                // request asks for the opposite.
                toggleAttention(attentionText, userId, !attentionText.isSelected());
                break;

            case R.id.ll_vote_zan:
                if (!TextUtils.isEmpty(intentPostId)) {
                    upvotePost(zanIconView, goodCountView, intentPostId);
                }
                break;
            case R.id.tv_vote_share:
                sharePost(intentPostId, actionBars.getTitle(), shareParams);
                break;
            case R.id.tv_vote_reply:
                MobclickAgent.onEvent(getApplicationContext(), "state_reply");
                // Resetting replyId to "0" makes the next send a reply to the post rather than to
                // a comment.
                replyId = "0";
                setupReplyInput(inputView, "请输入...", true);
                inputView.setHintText("请输入");
                inputView.setReplyObject(true);
                break;

            case R.id.tvOrder:
                // Flips the order flag and its label, then reloads from offset 0 with the progress
                // dialog.
                if ((Boolean) orderView.getTag(R.id.tag_first)) {
                    orderView.setText("正序");
                    orderView.setTag(R.id.tag_first, false);
                } else {
                    orderView.setText("倒序 ");
                    orderView.setTag(R.id.tag_first, true);
                }
                loadReplies(true, true, false);
                break;

            case R.id.tvLouzhu:
                // Flips the author-only filter and its label, then reloads from offset 0 with the
                // progress dialog.
                if ((Boolean) louzhuView.getTag(R.id.tag_first)) {
                    louzhuView.setText("看全部");
                    louzhuView.setTag(R.id.tag_first, false);
                } else {
                    louzhuView.setText("看楼主");
                    louzhuView.setTag(R.id.tag_first, true);
                }
                loadReplies(true, true, false);
                break;
            default:
                // 点击图片 预览
                Intent intent = new Intent(this, PreviewPicActivity.class);
                // Any other clicked view is treated as a picture: its tag_first tag is read as a
                // URL string and previewed alone.
                ArrayList<String> pictures = new ArrayList<String>();
                pictures.add((String) v.getTag(R.id.tag_first));
                intent.putStringArrayListExtra("imgs", pictures);
                startActivity(intent);
                overridePendingTransition(0, 0);
                break;
        }
    }

    /**
     * Back first closes an open input panel, and only leaves the screen when nothing is shown
     * there.
     */
    @Override
    public void onBackPressed() {
        if (!inputView.isNoneShowType()) {
            inputView.switchShowType(InputViewTT.SHOW_Q_INPUT_NOTHING);
        } else {
            exitToMain();
        }
    }

    /**
     * SelectedItems is shared static state, so pending and selected pictures are cleared when the
     * screen closes to keep them out of the next one.
     */
    @Override
    public void finish() {
        super.finish();
        SelectedItems.clearPending();
        SelectedItems.clearSelected();
    }

    @Override
    public void onInputAction(int type, int index, String content) {
        switch (type) {

            case InputViewTT.CLICK_Q_INPUT_SELSECT_PICTURE:
                // The picker opens only when no pictures are pending; the add-picture case opens
                // it regardless.
                if (SelectedItems.getPendingCount() <= 0) {
                    SelectedItems.clearSelected();
                    Intent intent = new Intent(this, AlbumActivity.class);
                    // Request code 120 is not checked in onActivityResult; any RESULT_OK result is
                    // taken as an album selection.
                    startActivityForResult(intent, 120);
                }
                break;
            case InputViewTT.CLICK_Q_INPUT_DELETE_PICTURE:
                // index is the position of the removed picture within the pending list.
                SelectedItems.removePending(SelectedItems.getPending().get(index));
                inputView.setPreviewPictures(SelectedItems.getPending(), true);
                break;

            case InputViewTT.CLICK_Q_INPUT_ADD_PICTURE:
                SelectedItems.clearSelected();
                Intent intent = new Intent(this, AlbumActivity.class);
                startActivityForResult(intent, 120);
                break;

            // Previews the pending local pictures starting at the tapped index; with none pending
            // it returns early.
            case 8:
                if (SelectedItems.getPendingCount() == 0) {
                    return;
                }
                MobclickAgent.onEvent(getApplicationContext(), "view_pic");
                Intent intentPic = new Intent(this, PreviewPicActivity.class);
                intentPic.putStringArrayListExtra("imgs", SelectedItems.getPending());
                intentPic.putExtra("isNetPic", false);
                intentPic.putExtra("index", index);
                startActivity(intentPic);
                break;

            default:
                break;
        }
    }

    @Override
    public void onSendClick(int type, int index, Editable content) {
        // Only the send click sends. Pending pictures are uploaded first and the reply is posted from
        // the upload callback.
        if (type == InputViewTT.CLICK_Q_INPUT_SEND && checkContentValid(content)) {
            toggleInput(inputView);
            if (SelectedItems.getPendingCount() > 0) {
                uploadImagesThenReply(content);
            } else {
                sendReply(content, null);
            }
        }
    }

    private void sendReply(Editable content, List<String> imgUri) {
        String postContent = EmojiSpannableUtils.emojiSpansToText(content);
        // Validity and network are checked again here because the upload callback also calls this;
        // offline the reply is not sent.
        if (checkContentValid(content) && AppUtils.isNetworkConnected()) {
            ArrayMap<String, String> params = new ArrayMap<>();

            params.put("uid", SpUtils.getUserId());
            params.put("gkptoken", AppUtils.computeUserToken(SpUtils.getUserId()));
            params.put("post_id", intentPostId);

            // "0" answers the post; any other value answers that comment.
            params.put("reply_id", replyId);
            params.put("content", postContent);

            // 拼装图片地址
            if (!AppUtils.isCollectionEmpty(imgUri)) {
                // Joins the uploaded picture addresses with "#" and drops the trailing one, e.g.
                // ["a","b"] becomes "a#b".
                StringBuilder uris = new StringBuilder();
                for (String uri : imgUri) {
                    uris.append(uri).append("#");
                }
                if (uris.length() > 0) {
                    uris.deleteCharAt(uris.length() - 1);
                }
                params.put("img", uris.toString());
            }

            // The response is handled only if onResponseError finds no error in it.
            requestHelper.post(AppConstants.POST_REPLY_URL, params, true, new ResponseListener() {
                @Override
                public void onResponse(String json) {
                    if (!onResponseError(BaoZhaoDetailActivity.this, json)) {
                        handleReplyResult(json);
                    }
                }
            }).setTag(toString());
        }
    }


    /**
     * 更新用户输入区为回复该评论
     */
    @Override
    public void onReplyClick(CommPostReplylModel commPostReplylModel) {
        if (commPostReplylModel != null ) {

            if (!AppUtils.isCollectionEmpty(commPostReplylModel.user))
                setupReplyInput(inputView, commPostReplylModel.user.get(0).nickname, false);
            else
                setupReplyInput(inputView, "未知", false);

            // Saves the comment id so the next send answers that comment; the nickname falls back
            // to "未知" when the reply has no user.
            replyId = commPostReplylModel.id;
        }
    }

    private void handleReplyResult(String json) {
        PostReplyModel replyModel = HttpUtils.parseJson(json, PostReplyModel.class);
        // An errcode other than "0", or state "0", counts as failure and shows the server message.
        if (replyModel == null) {
            CommonUtils.showErrorTip(BaoZhaoDetailActivity.this, R.string.info_json_error);
        } else if (!"0".equals(replyModel.errcode) || "0".equals(replyModel.state)) {
            CommonUtils.showErrorTip(BaoZhaoDetailActivity.this, replyModel.errmsg);
        } else {
            // The input and pictures are cleared only when the response includes the new reply; a
            // success with no reply leaves them in place.
            if (!AppUtils.isCollectionEmpty(replyModel.res)) {
                inputView.clearInput();

                // A first entry in ext_1 with show_task "1" shows the task popup instead of the
                // success snackbar.
                if (!AppUtils.isCollectionEmpty(replyModel.ext_1) && replyModel.ext_1.get(0) != null && "1".equals(replyModel.ext_1.get(0).show_task)) {

                    TaskFinishPopup popup = new TaskFinishPopup(GKApplication.getInstance());
                    popup.showGoldNotice(replyModel.ext_1.get(0).task_process);
                    popup.showAtLocation((View) findViewById(R.id.llMyContent), Gravity.CENTER, 0, 0);
                } else {
                    CommonUtils.showSnackbar(this, "回复成功", PromptType.SUCCESS);
                }

                // The base class adds the new reply and updates the counters; the adapter is
                // notified afterwards.
                addReply(orderView, replyAllNumsView, replyModel.res.get(0), replyCountView);
                replyAdapter.notifyDataSetChanged();
                SelectedItems.clearPending();
                SelectedItems.clearSelected();
                inputView.setPreviewPictures(SelectedItems.getPending(), true);

                // 如果在看楼主式显示
                if (!(Boolean) louzhuView.getTag(R.id.tag_first)) {
                    // When the author-only filter is on, the filter is switched back to all and
                    // the reply is parked in pendingReply before reloading.
                    louzhuView.setText("看楼主");
                    louzhuView.setTag(R.id.tag_first, true);
                    pendingReply = replyModel.res.get(0);
                    // Only with orderView's tag true does the reload append pendingReply at the
                    // bottom; otherwise it is left for the server page to include.
                    if ((Boolean) orderView.getTag(R.id.tag_first)) {
                        loadReplies(true, false, true);
                    } else {
                        loadReplies(true, false, false);
                    }
                } else {
                    // With the filter already off, the new reply is brought into view: bottom when
                    // orderView's tag is true, top otherwise.
                    if ((Boolean) orderView.getTag(R.id.tag_first)) {
                        scrollToBottom(replyListView);
                    } else {
                        scrollToTop(replyListView);
                    }

                    // The "all comments" block is shown or hidden from the current list size.
                    setLayoutVisibleByCount(containerLayout, replyList == null ? "0" : ("" + replyList.size()));
                }
            }
        }
    }

    /**
     * Uploads the pending pictures with a 20-second loading dialog, then posts the reply from the
     * upload callback.
     */
    private void uploadImagesThenReply(final Editable content) {
        getProgressDialog().showLoading(20 * 1000, false);
        final ArrayList<String> pathList = SelectedItems.getPending();
        OssManager.getInstance().uploadImages(pathList, 1, new OssManager.UploadListCallback() {
            @Override
            public void onUploadFinished(ArrayList<String> uriList) {
                getProgressDialog().dismissDelayed(1000L);

                // At least one uploaded address sends the reply with the returned list; none turns
                // the dialog into a failure message and nothing is sent.
                if (uriList.size() > 0) {
                    sendReply(content, uriList);
                } else {
                    getProgressDialog().setType(1);
                    getProgressDialog().setContent("图片上传失败！", null);
                }
            }
        });
    }

    @Override
    public void onEmotionInsert(int type, int index, Spannable spannable) {
        // do nothing...
    }

    /**
     * Items are matched by their text; any item other than "删除" and "举报", that is "分享", goes to
     * the share branch.
     */
    @Override
    public void onItemClick(int position, int tag, String item) {
        if ("删除".equals(item)) {
            // Deletion asks for confirmation first; the confirm button calls
            // onClick(LoadingDialog, int) on this activity.
            getProgressDialog().setType(3);
            getProgressDialog().setContent(null, "记忆无法抹去，确定要删除？").setConfirmText("确定").setConfirmListener(this).setCancelText("再想想").show();
        } else if ("举报".equals(item)) {
            reportPost(intentPostId, "");
        } else {
            if (!AppUtils.isNetworkConnected()) {
                CommonUtils.showErrorTip(this, R.string.has_no_network);
            } else {
                MobclickAgent.onEvent(getApplicationContext(), "share_thread");
                new ShareDialog(this).setImageUrl(AppConstants.SHARE_IMAGE_URL).setShareUrl(AppConstants.SHARE_POST_URL_PREFIX + intentPostId).setText("").setTitle(actionBars.getTitle())
                        .setTaskShareInfo(ShareDialog.ShareType.Task, shareParams).show();
            }
        }
    }

    @Override
    public void onClick(LoadingDialog dialog, int which) {
        setLoading(true);
        AppUtils.deletePost(intentPostId, SpUtils.getUserInfo(), new StringResulCallback() {
            @Override
            public void onStringResul(String info, boolean success) {
                setLoading(false);
                if (success) {
                    StrRspModel deletePostModel = HttpUtils.parseJson(info, StrRspModel.class);
                    // Only state "1" closes the screen and posts the "deletePost" event.
                    if (deletePostModel != null && "1".equals(deletePostModel.state)) {
                        onBackPressed();
                        de.greenrobot.event.EventBus.getDefault().post("deletePost");
                    }
                }
            }
        });
    }

    /**
     * 提交评分
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Fires only when a user picks a button, because setScoreChecked detaches this listener
        // while it checks buttons in code and after a score exists.
        MobclickAgent.onEvent(this, "option_score");

        String score;
        // Each button id maps to its score string: rb_source_0 to "0" up to rb_source_8 to "8".
        switch (checkedId) {
            case R.id.rb_source_0:
                score = "0";
                break;
            case R.id.rb_source_2:
                score = "2";
                break;
            case R.id.rb_source_4:
                score = "4";
                break;
            case R.id.rb_source_6:
                score = "6";
                break;
            case R.id.rb_source_8:
                score = "8";
                break;
            // Any other id, which covers the last button, sends "10".
            default:
                score = "10";
                break;
        }

        // Reads postInfo.id, so this runs only after bindDetail has set postInfo and attached the
        // listener.
        Map<String, String> params = new ArrayMap<>();
        params.put("pid", postInfo.id);
        params.put("score", score);
        params.put("uid", SpUtils.getUserId());
        params.put("gkptoken", AppUtils.computeUserToken(SpUtils.getUserId()));

        // Kept as a final copy for the callback, which parses it into postInfo.ext_do.
        final String selectedScore = score;
        HttpUtils.getInstance().post(AppConstants.BAOZHAO_SCORE_URL, params, new ResponseListener() {
            @Override
            public void onResponse(String json) {
                BaoZhaoResultModel resultModel = HttpUtils.parseJson(json, BaoZhaoResultModel.class);
                if (resultModel != null && "1".equals(resultModel.state) && resultModel.res != null) {
                    // Local values change only when a grade entry exists. selectedScore is parsed
                    // back to an int, so "6" disables the group with its fourth button checked.
                    if (!AppUtils.isCollectionEmpty(postInfo.ext_grade)) {
                        postInfo.ext_grade.get(0).avg_score = Float.valueOf(resultModel.res.avg_score);
                        postInfo.ext_do = Integer.parseInt(selectedScore);
                        postInfo.ext_grade.get(0).total_num = resultModel.res.total_num;
                        sourceView.setText(resultModel.res.avg_score + "分");
                        markNumsView.setText(Integer.toString(resultModel.res.total_num));
                        setScoreChecked(sourceGroup, postInfo.ext_do);

                        // 推送到社区，更新里面的评分
                        BaoZhaoEvent event = new BaoZhaoEvent();
                        event.ext_do = postInfo.ext_do;
                        event.ext_grade = postInfo.ext_grade;
                        de.greenrobot.event.EventBus.getDefault().post(event);
                    }
                }
            }
        });
    }

    /**
     * Forwards a reply like from the list to the base class handler.
     */
    @Override
    public void onAttentionClick(final int position, final String postId, final String replyId, final TextView countView, final ImageView likeIcon) {
        upvoteComment(position, postId, replyId, countView, likeIcon);
    }

    @Override
    public void onReplyDeleted(int position) {
        // Removes the deleted reply only when the position falls inside the list.
        if (!AppUtils.isCollectionEmpty(replyList) && position < replyList.size() && replyList.size() >= 0) {
            replyList.remove(position);
            replyAdapter.notifyDataSetChanged();
        }
    }
}
