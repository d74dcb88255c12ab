/*
 * Shows one community post with its paged replies in a list whose header holds the post body,
 * author, likes, hot reply and the sort and author-only toggles. initData registers for EventBus
 * events and reads the intent extras. initView then builds the views, unless the screen was opened
 * from a push while logged out; in that case onResume builds them after login. loadReplies builds
 * a request URL from the page offset and the two toggle tags, then reads the network or the local
 * cache, and handleDetailResponse binds the header and fills the shared replyList. Replies typed
 * in the input view are posted by sendReply, with pending pictures uploaded first, and
 * handleReplyResponse merges the new reply or reloads.
 */
package com.jalsaza.universitystrategy.activity;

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
import com.jalsaza.universitystrategy.base.BaseActivity;
import com.jalsaza.universitystrategy.base.BasePostDetailActivity;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.listener.OnReplyListener;
import com.jalsaza.universitystrategy.listener.OnTextChangeListener;
import com.jalsaza.universitystrategy.model.MyInterface.StringResulCallback;
import com.jalsaza.universitystrategy.model.interfaceModel.CommPostReplylModel;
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
import com.jalsaza.universitystrategy.utils.SubjectClickListener;
import com.jalsaza.universitystrategy.utils.TextLongClickListener;
import com.jalsaza.universitystrategy.utils.UserClickListener;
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class PostDetailActivity extends BasePostDetailActivity implements View.OnClickListener, OnTextChangeListener,
        OnReplyListener, FailreView.FailClickListener, ViewHotComment.OnAttentionClickListener, ViewHotComment.OnReplyDeleteListener,
        ActionSheetDialog.OnSheetItemClickListener, LoadingDialog.OnDialogClickListener, OnRefreshListener, OnLoadMoreListener {

    /**
     * intentReplyId names a reply to jump to. An empty value or "zero" selects the plain list URL,
     * and onRefresh sets both ids to "zero". intentReplyReplyId is only passed on to the adapter
     * and the hot-reply view.
     */
    private String intentReplyId, intentReplyReplyId;
    /**
     * Author nickname from the last header bind, used as the target name when replying to the post
     * itself.
     */
    private String nickname;

    /**
     * authorId is compared with the logged-in user id to offer deletion. replyId is the target of
     * the next outgoing reply, where "0" means the post itself; onReplyClick sets it to a reply's
     * id.
     */
    private String authorId, intentPostId, replyId;

    private SwipeToLoadLayout swipeLayout;

    private ListView listView;
    private TextView replyView, zanView, nicknameView;
    private ImageView zanIconView, levelView, genderView, userTagView;
    /**
     * orderView and landlordOnlyView keep their state as a boolean under R.id.tag_first, and
     * loadReplies turns that into request parameters.
     */
    private TextView replyCountView, orderView, landlordOnlyView, authorFollowView, hotLabelView;

    private TextView contentView, topicTitleView;

    private TextView gradeText;
    private FloatKeyboardMonitor keyboardMonitor;
    private InputViewTT inputView;
    private NetImageView2 avatarView;
    private CommunityPicture communityPicture;
    private ViewHotComment hotCommentView;

    private FailreView loadFaillayout;
    private HotCommentAdapter adapter;

    private String postContent;
    /**
     * noMoreData is set when a page comes back empty and makes onLoadMore stop. first stays true
     * until the first onResume, so the resume right after initView does not build the views a
     * second time.
     */
    private boolean noMoreData, first = true;
    private boolean viewsInitialized;
    private HttpUtils httpHelper;
    /**
     * Offset of the last requested page. A refresh sets it to 0, a load-more adds PAGE_SIZE and a
     * failed request subtracts it again. After a failed refresh it sits at minus PAGE_SIZE, so the
     * next load-more asks for offset 0.
     */
    private int pageOffset;

    // 发表回复后等待重新加载完成再追加到列表的回复
    private CommPostReplylModel pendingReply;
    /**
     * Share parameters from the intent, passed unchanged to sharePost.
     */
    private TaskShareBean shareParams;
    @Override
    protected void initData() {

        de.greenrobot.event.EventBus.getDefault().register(this);
        setActionBarEnabled(false);
        setActionBarVisible(true);
        initIntentParams();

    }

    @Override
    public int setContentView() {
        return R.layout.activity_community_postdetail;
    }

    /**
     * The "isPush" extra sets returnToMain, which also disables swipe-back, so leaving goes
     * through onBackPressed and exitToMain. replyId starts at "0", so the first reply targets the
     * post.
     */
    private void initIntentParams() {

        returnToMain = getIntent().getBooleanExtra("isPush", false);
        shareParams = (TaskShareBean) getIntent().getSerializableExtra("shareParams");
        if (returnToMain) {
            setSwipeBackEnable(false);
        }

        httpHelper = HttpUtils.getInstance();
        intentPostId = getIntent().getStringExtra("post_id");
        postContent = getIntent().getStringExtra("post_title");
        replyId = "0";

        intentReplyId = getIntent().getStringExtra("intentReplyId");
        intentReplyReplyId = getIntent().getStringExtra("intentReplyReplyId");

    }

    @Override
    public void initView(Bundle savedInstanceState) {

        if (returnToMain && !com.jalsaza.universitystrategy.utils.AppUtils.isUserLoggedIn()) {
            startActivity(new Intent(this, LoginActivity.class).putExtra("isPush", true));
        } else {
            initViews();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (returnToMain && !first && !viewsInitialized) {
            initViews();
        }
        first = false;

    }

    /**
     * Views must exist before loadReplies, which reads the toggle tags and swipeLayout. The header
     * is added to the list before setupAdapter calls setAdapter, so list position 0 is the header
     * and reply i sits at position i + 1.
     */
    private void initViews() {
        viewsInitialized = true;
        loadFaillayout = (FailreView) findViewById(R.id.view_error);
        loadFaillayout.setOnFailClickListener(this);

        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);

        listView = (ListView) findViewById(R.id.lvCommunityDetailList);
        View listHeader = LayoutInflater.from(this).inflate(R.layout.header_postdetail_view, listView, false);
        listHeader.findViewById(R.id.tv_post_share).setOnClickListener(this);
        replyView = (TextView) listHeader.findViewById(R.id.tv_post_reply);
        upvoteLine = listHeader.findViewById(R.id.ll_zan_nums_line);
        replyView.setOnClickListener(this);
        zanView = (TextView) listHeader.findViewById(R.id.tv_post_zan);
        replyCountView = (TextView) listHeader.findViewById(R.id.tv_reply_all_nums);
        zanIconView = (ImageView) listHeader.findViewById(R.id.iv_post_zan);
        listHeader.findViewById(R.id.ll_post_zan).setOnClickListener(this);

        headerView = (TopicHeaderView) listHeader.findViewById(R.id.mViewUserGoodHeader);

        genderView = (ImageView) listHeader.findViewById(R.id.iv_user_gender);
        userTagView = (ImageView) listHeader.findViewById(R.id.view_user_tag);
        contentView = (TextView) listHeader.findViewById(R.id.tvCommunitContent);
        nicknameView = (TextView) listHeader.findViewById(R.id.tvCommunityNickName);
        levelView = (ImageView) listHeader.findViewById(R.id.iv_user_level);
        gradeText = (TextView) listHeader.findViewById(R.id.tvCommunitReplyTime);
        avatarView = (NetImageView2) listHeader.findViewById(R.id.ivOwnerHeadView);
        avatarView.setOval(true);
        avatarView.setDefaultImageResId(R.drawable.topic_default_header_icon);

        topicTitleView = (TextView) listHeader.findViewById(R.id.tvTopicTitle);

        communityPicture = (CommunityPicture) listHeader.findViewById(R.id.mCommunityPicture);

        hotCommentView = (ViewHotComment) listHeader.findViewById(R.id.mViewHotComment);

        orderView = (TextView) listHeader.findViewById(R.id.tvOrder);
        // Initial tags are order false and author-only true, so the first request sends order "0"
        // and louzhu "0".
        orderView.setTag(R.id.tag_first, false);
        landlordOnlyView = (TextView) listHeader.findViewById(R.id.tvLouzhu);
        landlordOnlyView.setTag(R.id.tag_first, true);
        authorFollowView = (TextView) listHeader.findViewById(R.id.tvAttentionUser);
        hotLabelView = (TextView) listHeader.findViewById(R.id.tvHotLabel);

        containerLayout = (RelativeLayout) listHeader.findViewById(R.id.rlAllCommentLayout);
        listView.addHeaderView(listHeader);

        keyboardMonitor = (FloatKeyboardMonitor) findViewById(R.id.mFloatKeyboardMonitor);
        inputView = (InputViewTT) findViewById(R.id.mInputViewTT);
        inputView.setScreenWidth(AppUtils.getScreenWidth());
        inputView.setOnInputViewClickListener(this);
        inputView.hideReward();
        inputView.setHintText("请输入...");

        // The right button labelled "更多" is handled by onClick under R.id.right_button and opens
        // the action sheet.
        actionBars.setLeftImgBack(this);
        TextView tv = actionBars.getRightButton();
        tv.setText("更多");
        tv.setVisibility(View.VISIBLE);
        tv.setOnClickListener(this);

        periscopeLayout = (PeriscopeLayout) findViewById(R.id.mPeriscopeLayout);

        bindListeners();
        setupAdapter();

    }

    private void bindListeners() {
        orderView.setOnClickListener(this);
        landlordOnlyView.setOnClickListener(this);
        authorFollowView.setOnClickListener(this);
        // Hides the keyboard on any touch in the list. Returning false lets the list still scroll
        // and handle clicks.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                CommonUtils.hideKeyboard(PostDetailActivity.this.getCurrentFocus());
                return false;
            }
        });
        contentView.setOnLongClickListener(new TextLongClickListener());
        bindKeyboardMonitor(keyboardMonitor, inputView);
    }

    /**
     * Uses the intent's post_title as the title until the detail arrives. replyList is the same
     * list object the adapter displays, so later loads change it in place with clear and addAll
     * followed by notifyDataSetChanged.
     */
    private void setupAdapter() {

        Spannable span = EmojiSpannableUtils.toEmojiSpannable(postContent, false);
        actionBars.setTitle(span);

        replyList = new ArrayList<CommPostReplylModel>();
        adapter = new HotCommentAdapter(this, replyList);
        adapter.setReplyId(intentReplyId);
        adapter.setReplyReplyId(intentReplyReplyId);
        adapter.setAttentionListener(this);
        adapter.setReplyDeleteListener(this);
        adapter.setReplyListener(this);

        listView.setAdapter(adapter);

        loadReplies(true, false, false);

    }

    /**
     * refresh restarts at offset 0, showProgress shows a dialog that times out after 20000 ms, and
     * scrollToButtom is passed on so handleDetailResponse can place pendingReply. The full URL is
     * also the cache key: each online response is saved under it, and offline calls read it back.
     */
    protected void loadReplies(final boolean refresh, final boolean showProgress, final boolean scrollToButtom) {
        pageOffset = refresh ? 0 : pageOffset + AppConstants.PAGE_SIZE;
        // Order tag true sends "1", false sends "0". The author-only tag is inverted: true sends
        // louzhu "0" and false sends "1".
        String order = (boolean) orderView.getTag(R.id.tag_first) ? "1" : "0";
        String louzhu = (boolean) landlordOnlyView.getTag(R.id.tag_first) ? "0" : "1";
        String requestUrl;
        // With a reply to locate, the locate URL is used, which takes intentReplyId as an extra
        // parameter.
        if (TextUtils.isEmpty(intentReplyId) || intentReplyId.equals("zero")) {
            requestUrl = AppConstants.POST_REPLY_LIST_URL;
            requestUrl = HttpUtils.formatUrl(requestUrl, intentPostId, pageOffset, AppConstants.PAGE_SIZE,
                    com.jalsaza.universitystrategy.utils.AppUtils.computeUserToken(SpUtils.getUserId()), SpUtils.getUserId(), order, louzhu);
        } else {
            requestUrl = AppConstants.POST_REPLY_LOCATE_URL;
            requestUrl = HttpUtils.formatUrl(requestUrl, intentPostId, pageOffset, AppConstants.PAGE_SIZE,
                    com.jalsaza.universitystrategy.utils.AppUtils.computeUserToken(SpUtils.getUserId()), SpUtils.getUserId(), order, louzhu, intentReplyId);
        }
        // Offline, the data comes from the cache only and any spinner is stopped. pageOffset is
        // not rolled back here.
        if (!AppUtils.isNetworkConnected()) {
            loadFromCache(requestUrl, refresh, scrollToButtom);
            CommonUtils.stopRefreshing(swipeLayout);
        } else {
            final String url_str = requestUrl;
            swipeLayout.setVisibility(View.VISIBLE);
            // The loading state is only shown when no pull-to-refresh or load-more spinner is
            // already running.
            if (!swipeLayout.isRefreshing() && !swipeLayout.isLoadingMore()) {
                setLoading(true);
            }
            if (showProgress) {
                getProgressDialog().showWithTimeout(20000);
            }
            httpHelper.get(requestUrl, new ResponseListener() {
                @Override
                public void onResponse(String json) {
                    setLoading(false);
                    dismissProgressDelayed();
                    CommonUtils.stopRefreshing(swipeLayout);
                    InterfaceCacheDao.getInstance().saveJson(url_str, json);
                    handleDetailResponse(json, refresh, scrollToButtom);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    // Undoes this call's offset step so the same page is requested again on the
                    // next load-more.
                    pageOffset = pageOffset - AppConstants.PAGE_SIZE;
                    setLoading(false);
                    dismissProgressDelayed();
                    CommonUtils.stopRefreshing(swipeLayout);
                    // Only a failed refresh swaps the list for the failure view. onFailClick hides
                    // it again and retries.
                    if (refresh) {
                        swipeLayout.setVisibility(View.GONE);
                        loadFaillayout.setVisibility(View.VISIBLE);
                    }
                }
            }).setTag(toString());
        }
    }

    /**
     * Success requires errcode "0". Any other code shows errmsg and also closes the screen when
     * state is "0". On a refresh the header is bound and the list is cleared before the page is
     * appended.
     */
    private void handleDetailResponse(String json, boolean refresh, boolean scrollToButtom) {

        PostDetailModel base = HttpUtils.parseJson(json, PostDetailModel.class);
        if (base == null) {
            CommonUtils.showErrorTip(this, R.string.info_json_error);
        } else if (!"0".equals(base.errcode)) {
            CommonUtils.showErrorTip(this, base.errmsg);
            if ("0".equals(base.state)) {
                finish();
            }
        } else if (base.res != null) {
            if (refresh) {
                bindPostDetail(base.res);
                replyList.clear();
            }
            // An empty page marks the end of the data. The adapter is still notified because a
            // refresh may just have cleared the list.
            if (AppUtils.isCollectionEmpty(base.res.reply)) {
                noMoreData = true;
                adapter.notifyDataSetChanged();
            } else {
                if (refresh) {
                    noMoreData = false;
                }
                replyList.addAll(base.res.reply);
                adapter.notifyDataSetChanged();
                // The jump is also taken when intentReplyId is empty, since only "zero" is
                // excluded. getReplyPosition then returns 0, the header. The 500 ms delay lets the
                // list lay out the new rows before setSelection runs.
                if (refresh && !"zero".equals(intentReplyId)) {
                    final int position = getReplyPosition();
                    listView.clearFocus();
                    new BaseActivity.ActivityHandler(this).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.setSelection(position);
                        }
                    }, 500);
                } else if (scrollToButtom && pendingReply != null && (boolean) orderView.getTag(R.id.tag_first)) {
                    if (isNewReply(pendingReply)) {
                        replyList.add(pendingReply);
                    }
                    scrollToBottom(listView);
                    pendingReply = null;
                }
            }
        }
    }

    /**
     * The first entry of info.user is taken as the author. Without one, the avatar is cleared and
     * the grade shows the current year.
     */
    private void bindPostDetail(PostDetailModel.CommunityPostDetailModel detailModel) {

        if (detailModel.info != null) {

            if (!AppUtils.isCollectionEmpty(detailModel.info.user)) {
                UserInfoModelNew user = detailModel.info.user.get(0);
                // An empty graduation_year falls back to the current calendar year, so 2024 shows
                // as "2024级".
                if (TextUtils.isEmpty(user.graduation_year)) {
                    gradeText.setText(Calendar.getInstance().get(Calendar.YEAR) + "级");
                } else {
                    gradeText.setText(user.graduation_year + "级");
                }
                authorId = user.user_id;
                // The adapter gets the author id as well, so reply rows can compare against it.
                if (adapter != null)
                    adapter.setAuthorId(authorId);
                bindAttentionButton(authorFollowView, user);
                nickname = user.nickname;
                avatarView.setImageUrl(user.avatar);
                CommonUtils.setRoleTextColor(levelView, nicknameView, user);
                // Fills an empty province on the model object itself with the default "北京".
                if (TextUtils.isEmpty(user.prov_name)) {
                    user.prov_name = "北京";
                }
                // Gender "1" selects the male icon. Every other value, including empty, selects
                // the female icon.
                if ("1".equals(user.gender)) {
                    genderView.setImageResource(R.drawable.ic_feed_man);
                } else {
                    genderView.setImageResource(R.drawable.ic_feed_woman);
                }
                CommonUtils.setVipIcon(userTagView, user, this);
                avatarView.setOnClickListener(new UserClickListener(this, user));
                nicknameView.setOnClickListener(new UserClickListener(this, user));
            } else {
                avatarView.setImageUrl(null);
                gradeText.setText(Calendar.getInstance().get(Calendar.YEAR) + "级");
            }

            // Once the detail arrives, the post content replaces the intent title in the action
            // bar and in postContent, which sharing uses.
            Spannable span = EmojiSpannableUtils.toEmojiSpannable(detailModel.info.content, false);
            actionBars.setTitle(span);
            postContent = detailModel.info.content;
            contentView.setText(CommonUtils.buildContentWithEssenceTag(this, detailModel.info.content,
                    detailModel.info.tag_id, false));
            // LinkMovementMethod makes link spans in the content clickable.
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
            nicknameView.setText(nickname);

            // A count other than empty or "0" is formatted for display, and the raw string is kept
            // as the tag. Otherwise the label "赞" is shown.
            if (!TextUtils.isEmpty(detailModel.info.good_num) && !"0".equals(detailModel.info.good_num)) {
                zanView.setTag(detailModel.info.good_num);
                zanView.setText(CommonUtils.formatCount(detailModel.info.good_num));
            } else {
                zanView.setText("赞");
            }

            // The picture grid and the topic line are shown only for non-empty lists. Only the
            // first subject is displayed and linked.
            if (detailModel.info.img != null) {
                if (detailModel.info.img.size() > 0) {
                    communityPicture.setVisibility(View.VISIBLE);
                    communityPicture.setPicData(detailModel.info.img);
                } else {
                    communityPicture.setVisibility(View.GONE);
                }
            } else {
                communityPicture.setVisibility(View.GONE);
            }

            if (detailModel.info.subject_info != null) {
                if (detailModel.info.subject_info.size() > 0) {
                    topicTitleView.setVisibility(View.VISIBLE);
                    topicTitleView.setText("#" + detailModel.info.subject_info.get(0).title);
                    topicTitleView.setOnClickListener(new SubjectClickListener(this, detailModel.info.subject_info.get(0)));
                } else {
                    topicTitleView.setVisibility(View.GONE);
                }
            } else {
                topicTitleView.setVisibility(View.GONE);
            }


            // The raw reply count goes into the tags of replyView and replyCountView, where
            // addReply can read it. With no replies the tags become "0" and the comment section is
            // hidden.
            if (!TextUtils.isEmpty(detailModel.info.reply_num) && !"0".equals(detailModel.info.reply_num)) {
                replyView.setTag(detailModel.info.reply_num);
                replyView.setText(CommonUtils.formatCount(detailModel.info.reply_num));
                replyCountView.setText("全部评论 (" + detailModel.info.reply_num + ")");
                replyCountView.setTag(detailModel.info.reply_num);
                containerLayout.setVisibility(View.VISIBLE);
            } else {
                replyView.setText("回复");
                replyView.setTag("0");
                containerLayout.setVisibility(View.GONE);

                replyCountView.setTag("0");
            }
            // Hands the liking users and post id to updateHeaderUsers, which draws them into
            // upvoteLine.
            headerUsers = detailModel.info.good_user;
            postId = detailModel.info.id;
            updateHeaderUsers(false, upvoteLine);
            post = detailModel.hot_repy;
            // The hot reply is shown only when it has an id and hot_reply_total is above zero.
            if (post == null || TextUtils.isEmpty(post.id) || post.hot_reply_total <= 0) {

                hotCommentView.setVisibility(View.GONE);
                hotLabelView.setVisibility(View.GONE);

            } else {

                hotCommentView.setVisibility(View.VISIBLE);
                hotLabelView.setVisibility(View.VISIBLE);

                hotCommentView.bindReply(-1, authorId, false, intentReplyId, intentReplyReplyId, post);
                // Likes on the hot reply go through the same upvoteComment path as list rows.
                hotCommentView.setOnAttentionClickListener(new ViewHotComment.OnAttentionClickListener() {
                    @Override
                    public void onAttentionClick(int position, String objId, String autherId, TextView praiseView, ImageView praiseImg) {
                        upvoteComment(position, objId, autherId, praiseView, praiseImg);
                    }
                });
            }

        }
    }

    /**
     * Cached JSON goes through the same handler as a live response. A cache miss shows the failure
     * view only on refresh, and a load-more miss changes nothing on screen.
     */
    private void loadFromCache(String requestUrl, boolean refresh, boolean scrollToButtom) {
        String json = InterfaceCacheDao.getInstance().getJson(requestUrl);
        if (json != null) {
            handleDetailResponse(json, refresh, scrollToButtom);
        } else if (refresh) {
            loadFaillayout.setVisibility(View.VISIBLE);
            swipeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the list position of the reply whose id equals intentReplyId, adding 1 for the
     * header. For example, a match at index 2 gives position 3. No match gives 0, the header.
     */
    protected int getReplyPosition() {
        int position = 0;
        if (!AppUtils.isCollectionEmpty(replyList)) {
            for (int i = 0; i < replyList.size(); i++) {
                CommPostReplylModel model = replyList.get(i);
                if (model != null && model.id != null && model.id.equals(intentReplyId)) {
                    position = i + 1;
                    break;
                }
            }
        }
        return position;
    }

    @Override
    public void onClick(View v) {
        // The delete item is offered only when the user id equals authorId, which is null before
        // the detail loads. Chosen items reach onItemClick by their label text.
        switch (v.getId()) {
            case R.id.right_button:
                ActionSheetDialog sheet = new ActionSheetDialog(this);
                if (SpUtils.getUserId().equals(authorId)) {
                    sheet.addItem("删除", ActionSheetDialog.SheetItemColor.Black);
                }
                sheet.addItem("分享", ActionSheetDialog.SheetItemColor.Black);
                sheet.addItem("举报", ActionSheetDialog.SheetItemColor.Black);
                sheet.setOnItemClickListener(this);
                sheet.build().setCancelable(false).setCanceledOnTouchOutside(true).show();
                break;
            case R.id.left_image:
                onBackPressed();
                break;
            case R.id.tv_post_reply:
                MobclickAgent.onEvent(getApplicationContext(), "state_reply");
                // Resets the target to the post itself before opening the input.
                replyId = "0";
                setupReplyInput(inputView, nickname, true);
                break;
            case R.id.view_user_tag:
                startActivity(new Intent(this, BrowserActivity.class).putExtra(
                        "BROWSER_URL_INFO", SpUtils.getVipUrl()));
                break;
            case R.id.tvAttentionUser:
                // Asks for the opposite of the button's current selected state.
                toggleAttention(authorFollowView, authorId, !authorFollowView.isSelected());
                break;
            case R.id.tvOrder:
                // Flips the order tag and reloads from offset 0 with the progress dialog. The
                // author-only toggle below works the same way.
                if ((boolean) orderView.getTag(R.id.tag_first)) {
                    orderView.setText("正序");
                    orderView.setTag(R.id.tag_first, false);
                } else {
                    orderView.setText("倒序 ");
                    orderView.setTag(R.id.tag_first, true);
                }
                loadReplies(true, true, false);
                break;
            case R.id.tvLouzhu:
                if ((boolean) landlordOnlyView.getTag(R.id.tag_first)) {
                    landlordOnlyView.setText("看全部");
                    landlordOnlyView.setTag(R.id.tag_first, false);
                } else {
                    landlordOnlyView.setText("看楼主");
                    landlordOnlyView.setTag(R.id.tag_first, true);
                }
                loadReplies(true, true, false);
                break;
            case R.id.ll_post_zan:
                if (!TextUtils.isEmpty(intentPostId)) {
                    upvotePost(zanIconView, zanView, intentPostId);
                }
                break;
            case R.id.tv_post_share:
                sharePost(intentPostId, postContent, shareParams);
                break;
        }


    }

    /**
     * The confirm listener is this activity, so confirming runs onClick(LoadingDialog, int), which
     * deletes the post.
     */
    private void showDeleteConfirm() {
        getProgressDialog().setType(3);
        getProgressDialog().setContent(null, "记忆无法抹去，确定要删除？").setConfirmText("确定").setConfirmListener(this)
                .setCancelText("再想想").show();
    }

    @Override
    public void onInputAction(int type, int index, String content) {
        switch (type) {
            case 4:
                // With no picture pending, the selection is cleared first so the album starts
                // empty.
                if (SelectedItems.getPendingCount() <= 0) {
                    SelectedItems.clearSelected();
                    startActivityForResult(new Intent(this, AlbumActivity.class), 120);
                }
                break;
            case 6:
                SelectedItems.removePending(SelectedItems.getPending().get(index));
                inputView.setPreviewPictures(SelectedItems.getPending(), true);
                break;
            case 7:
                SelectedItems.clearSelected();
                startActivityForResult(new Intent(this, AlbumActivity.class), 120);
                break;
            case 8:
                if (SelectedItems.getPendingCount() != 0) {
                    MobclickAgent.onEvent(this, "view_pic");
                    Intent intent = new Intent(this, PreviewPicActivity.class);
                    intent.putStringArrayListExtra("imgs", SelectedItems.getPending());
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
            case 3:
                if (checkContentValid(content)) {
                    toggleInput(inputView);
                    // 有待上传图片时先上传再发送
                    if (SelectedItems.getPendingCount() > 0)
                        uploadImagesThenSend(content);
                    else
                        sendReply(content, null);
                }
                break;
        }
    }

    @Override
    public void onEmotionInsert(int type, int selection, Spannable span) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        if (resultCode == RESULT_OK) {
            SelectedItems.clearPending();
            SelectedItems.addPending(SelectedItems.getSelected());
            inputView.setPreviewPictures(SelectedItems.getPending(), false);
            SelectedItems.clearSelected();
        }
    }

    /**
     * Shows a loading dialog with a 20000 ms limit. The reply is sent only if the upload callback
     * returns at least one path, and an empty result shows an upload failure message instead.
     */
    private void uploadImagesThenSend(final Editable content) {
        getProgressDialog().showLoading(20000, false);
        final ArrayList<String> images = SelectedItems.getPending();
        OssManager.getInstance().uploadImages(images, 1, new OssManager.UploadListCallback() {

            @Override
            public void onUploadFinished(ArrayList<String> object) {
                getProgressDialog().dismissDelayed(1000L);
                if (object.size() > 0) {
                    String picUrl = joinImagePaths(object);
                    sendReply(content, picUrl);
                } else {
                    getProgressDialog().setType(1);
                    getProgressDialog().setContent("图片上传失败！", null);
                }
            }
        });
    }

    /**
     * Emoji spans are turned back into text before posting. Offline nothing is sent. The "img"
     * field is added only when pictures were uploaded.
     */
    private void sendReply(Editable content, String picUrl) {
        final String des = EmojiSpannableUtils.emojiSpansToText(content);

        if (checkContentValid(content)) {
            final String url = AppConstants.POST_REPLY_URL;
            if (AppUtils.isNetworkConnected()) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("uid", SpUtils.getUserId());
                params.put("gkptoken", com.jalsaza.universitystrategy.utils.AppUtils.computeUserToken(SpUtils.getUserId()));
                params.put("post_id", intentPostId);
                params.put("reply_id", replyId);
                params.put("content", des);
                if (picUrl != null) {
                    params.put("img", picUrl);
                }
                httpHelper.post(url, params, true,
                        new ResponseListener() {
                            @Override
                            public void onResponse(String json) {
                                // onResponseError handles error replies itself, and true stops
                                // further handling.
                                if (onResponseError(PostDetailActivity.this, json)) {
                                    return;
                                }
                                try {
                                    handleReplyResponse(json);
                                    InterfaceCacheDao.getInstance().saveJson(url, json);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    CommonUtils.showErrorTip(PostDetailActivity.this, R.string.info_loaddata_error);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Success needs errcode "0" and a state other than "0", plus a non-empty res, whose first
     * element is the created reply. Any other errcode or state shows errmsg.
     */
    private void handleReplyResponse(String json) {
        PostReplyModel base = HttpUtils.parseJson(json, PostReplyModel.class);
        if (base == null) {
            CommonUtils.showErrorTip(this, R.string.info_json_error);
        } else if ("0".equals(base.errcode) && !"0".equals(base.state)) {
            if (!AppUtils.isCollectionEmpty(base.res)) {
                if (inputView != null) {
                    inputView.clearInput();
                }
                // The task popup appears only when the first ext_1 entry has show_task "1".
                // Otherwise a plain success snackbar is shown.
                if (AppUtils.isCollectionEmpty(base.ext_1) || base.ext_1.get(0) == null || !"1".equals(base.ext_1.get(0).show_task)) {
                    CommonUtils.showSnackbar(this, "回复成功", PromptType.SUCCESS);
                } else {
                    TaskFinishPopup popup = new TaskFinishPopup(GKApplication.getInstance());
                    popup.showGoldNotice(base.ext_1.get(0).task_process);
                    popup.showAtLocation((View) findViewById(R.id.llMyContent), Gravity.CENTER, 0, 0);
                }

                // addReply puts the new reply into the list and updates the counters from the
                // order and count views.
                addReply(orderView, replyCountView, base.res.get(0), replyView);
                adapter.notifyDataSetChanged();

                // Pending pictures are cleared before the preview is refreshed, so the preview
                // ends up empty.
                clearSelectionOnFinish();
                inputView.setPreviewPictures(SelectedItems.getPending(), true);

                //当前只看楼主时切回全部并重新加载
                if (!(boolean) landlordOnlyView.getTag(R.id.tag_first)) {
                    // Resets the toggle to show all replies and reloads from offset 0. The new
                    // reply waits in pendingReply, and only the order-tag-true reload passes
                    // scrollToButtom to place it.
                    landlordOnlyView.setText("看楼主");
                    landlordOnlyView.setTag(R.id.tag_first, true);
                    pendingReply = base.res.get(0);
                    if ((boolean) orderView.getTag(R.id.tag_first)) {
                        loadReplies(true, false, true);
                    } else {
                        loadReplies(true, false, false);
                    }
                } else {

                    // Order tag true scrolls to the bottom and false to the top, then the comment
                    // section is shown or hidden by the list size.
                    if ((boolean) orderView.getTag(R.id.tag_first)) {
                        scrollToBottom(listView);
                    } else {
                        scrollToTop(listView);
                    }
                    setLayoutVisibleByCount(containerLayout, replyList == null ? "0" : replyList.size() + "");
                }
            }
        } else {
            CommonUtils.showErrorTip(this, base.errmsg);
        }
    }

    private void clearSelectionOnFinish() {
        SelectedItems.clearPending();
        SelectedItems.clearSelected();
    }

    /**
     * Joins paths with "#" and drops the trailing separator, so ["a","b"] becomes "a#b#" and then
     * "a#b". The list must be non-empty, which the caller checks with size > 0.
     */
    private String joinImagePaths(List<String> object) {
        StringBuilder sb = new StringBuilder();
        for (String string : object) {
            sb.append(string).append("#");
        }
        return sb.substring(0, sb.length() - 1);

    }

    @Override
    public void onLoadMore() {
        if (noMoreData) {
            swipeLayout.setLoadingMore(false);
        } else {
            loadReplies(false, false, false);
        }
    }

    @Override
    public void onRefresh() {
        if (CommonUtils.checkNetworkAndStopRefresh(this, swipeLayout)) {
            intentReplyId = "zero";
            intentReplyReplyId = "zero";
            loadReplies(true, false, false);
        }
    }

    /**
     * Receives strings from EventBus. "buySuccess" reloads from the start and "finish" closes the
     * screen.
     */
    public void onEvent(String action) {
        if ("buySuccess".equals(action)) {
            loadReplies(true, false, false);
        } else if ("finish".equals(action)) {
            finish();
        }
    }

    @Override
    public void onClick(LoadingDialog dialog, int code) {
        setLoading(true);
        com.jalsaza.universitystrategy.utils.AppUtils.deletePost(intentPostId, SpUtils.getUserInfo(), new StringResulCallback() {
            @Override
            public void onStringResul(String json, boolean result) {
                setLoading(false);
                if (result) {
                    StrRspModel model = HttpUtils.parseJson(json, StrRspModel.class);
                    if (model != null && "1".equals(model.state)) {
                        onBackPressed();
                        de.greenrobot.event.EventBus.getDefault().post("deletePost");
                    }
                }
            }
        });

    }

    @Override
    public void onFailClick(View view, int position) {
        view.setVisibility(View.GONE);
        loadReplies(true, false, false);
    }

    /**
     * Items are matched by label text. Anything other than delete or report, which here is the
     * share item, shares the post.
     */
    @Override
    public void onItemClick(int type, int position, String content) {
        if ("删除".equals(content)) {
            showDeleteConfirm();
        } else if ("举报".equals(content)) {
            reportPost(intentPostId, "");
        } else {
            sharePost(intentPostId, postContent, shareParams);
        }
    }

    @Override
    public void onReplyDeleted(int groupPosition) {
        if (com.jalsaza.universitystrategy.utils.AppUtils.isCollectionEmpty(replyList)) {
            return;
        }
        if (groupPosition < replyList.size()) {
            if (replyList.size() >= 0) {
                replyList.remove(groupPosition);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onAttentionClick(int position, String objId, String authorId, TextView view, ImageView imgUpPraise) {
        upvoteComment(position, objId, authorId, view, imgUpPraise);
    }

    @Override
    public void onBackPressed() {
        if (!inputView.isNoneShowType()) {
            inputView.switchShowType(-1);
        } else {
            exitToMain();
        }
    }

    @Override
    public void finish() {
        super.finish();
        SelectedItems.clearPending();
        SelectedItems.clearSelected();
    }

    @Override
    public void onReplyClick(CommPostReplylModel replyModel) {
        if (replyModel != null) {
            if (!com.jalsaza.universitystrategy.utils.AppUtils.isCollectionEmpty(replyModel.user)) {
                setupReplyInput(inputView, replyModel.user.get(0).nickname, false);
            } else {
                setupReplyInput(inputView, "未知", false);
            }
            replyId = replyModel.id;
        }
    }
}
