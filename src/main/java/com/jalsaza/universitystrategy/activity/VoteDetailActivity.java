/*
 * Shows one vote post with its paged replies and lets the user vote, like, share, follow the
 * author, report or delete the post, and reply with text and pictures. loadData builds the request
 * URL from the sort and author-filter states kept as Boolean tags on orderText and louzhuText,
 * plus an optional target reply. It then fetches the page over the network or from the local
 * cache, and handleResponse binds the header and fills replyList through the adapter. pageOffset,
 * replyTargetId, pendingReply and the statically accessed SelectedItems pictures are shared
 * between the loading, reply and input callbacks. initHeaderView must run before the first
 * loadData, because loadData unboxes those tags.
 */
package com.jalsaza.universitystrategy.activity;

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
import com.jalsaza.universitystrategy.model.interfaceModel.FeedBaseBean;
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
import com.jalsaza.universitystrategy.widget.FailreView;
import com.jalsaza.universitystrategy.widget.FloatKeyboardMonitor;
import com.jalsaza.universitystrategy.widget.InputViewTT;
import com.jalsaza.universitystrategy.widget.NetImageView;
import com.jalsaza.universitystrategy.widget.NetImageView2;
import com.jalsaza.universitystrategy.widget.PeriscopeLayout;
import com.jalsaza.universitystrategy.widget.ShareDialog;
import com.jalsaza.universitystrategy.widget.TaskFinishPopup;
import com.jalsaza.universitystrategy.widget.TopicHeaderView;
import com.jalsaza.universitystrategy.widget.ViewHotComment;
import com.jalsaza.universitystrategy.widget.VoteResultView;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;
import com.jalsaza.universitystrategy.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 投票贴详情
 */
public class VoteDetailActivity extends BasePostDetailActivity implements View.OnClickListener, OnTextChangeListener, //
        OnReplyListener, FailreView.FailClickListener, ViewHotComment.OnAttentionClickListener, //
        ViewHotComment.OnReplyDeleteListener, ActionSheetDialog.OnSheetItemClickListener, //
        LoadingDialog.OnDialogClickListener, OnRefreshListener, OnLoadMoreListener {

    /**
     * Shared HTTP helper; requests are tagged with this activity's toString so they can be grouped
     * by screen.
     */
    private HttpUtils requestUtils;

    private SwipeToLoadLayout swipeLayout;// 上拉加载控件
    private ListView listView;
    private HotCommentAdapter replyAdapter;

    private InputViewTT inputView;
    private VoteResultView voteResultView;
    private TextView gradeText;
    private TextView attentionText;
    private NetImageView2 headImage;
    private TextView nicknameText;
    private ImageView genderImage;
    private ImageView userTagImage;
    private TextView contentText;
    private TextView voteReplyText;
    private NetImageView voteImage;
    private TextView replyAllNumsText;
    private ViewHotComment hotCommentView;
    private TextView hotLabelText;
    // 底部赞的UI
    private ImageView voteZanImage;
    private TextView voteZanText;
    private FailreView failView;


    /**
     * Set by the "edit" extra; when true, initViews opens the reply keyboard shortly after the
     * first load starts.
     */
    private boolean editMode;
    /**
     * True when opened from a push; it also sets the inherited returnToMain flag and disables
     * swipe-back, and it decides whether views are built late after a login.
     */
    private boolean isPush;
    private String replyTargetId; // 回复对象的id，"0" 表示直接回复帖子
    private CommPostReplylModel pendingReply; // 待加载回复对象
    /**
     * Reply to jump to after the first refresh; null, empty or "zero" means no jump and the plain
     * detail URL. onRefresh sets it to "zero" so later refreshes stop jumping.
     */
    private String replyId;
    private String replyReplyId;

    private TaskShareBean shareBean; //任务分享信息
    /**
     * Author's user id, taken from the first entry of the post's user list; it decides whether
     * "删除" is offered and is passed to the adapter and hot comment view.
     */
    private String authorId;
    /**
     * Post id from the intent, used for every request, like, share, report and delete on this
     * screen.
     */
    private String intentPostId;

    /**
     * Its R.id.tag_first Boolean is the sort state: true sends sort "1", false sends sort "0". It
     * starts false in initHeaderView.
     */
    private TextView orderText;
    /**
     * Its R.id.tag_first Boolean is the author filter: true sends louzhu "0" and false sends
     * louzhu "1". It starts true in initHeaderView.
     */
    private TextView louzhuText;

    /**
     * Offset of the last requested page. A refresh sets it to 0 and each load-more adds PAGE_SIZE,
     * so offsets run 0, PAGE_SIZE, 2*PAGE_SIZE.
     */
    private int pageOffset;
    /**
     * Guards initViews so it runs at most once, whether it is reached from initView or from a
     * later onResume.
     */
    private boolean viewsInitialized;
    /**
     * Lets onResume tell the resume right after creation apart from a return from another screen,
     * such as login.
     */
    private boolean firstResume = true;
    /**
     * Set when a response brings an empty reply list; onLoadMore then stops the spinner instead of
     * requesting another page.
     */
    private boolean noMoreData;


    /**
     * Reads every intent extra before any view exists. replyTargetId starts at "0", so a send with
     * no reply chosen answers the post itself.
     */
    @Override
    protected void initData() {
        setActionBarEnabled(false);

        requestUtils = HttpUtils.getInstance();
        replyTargetId = "0";

        shareBean = (TaskShareBean) getIntent().getSerializableExtra("shareParams");
        intentPostId = getIntent().getStringExtra("post_id");
        editMode = getIntent().getBooleanExtra("edit", false);
        isPush = returnToMain = getIntent().getBooleanExtra("isPush", false);
        if (isPush) {
            setSwipeBackEnable(false);
        }
        replyId = getIntent().getStringExtra("intentReplyId");
        replyReplyId = getIntent().getStringExtra("intentReplyReplyId");
    }

    /**
     * Layout inflated for this screen; it must hold every id looked up in initViews.
     */
    @Override
    protected int setContentView() {
        return R.layout.activity_vote_detail;
    }

    /**
     * A push opened while logged out starts LoginActivity and leaves the views unbuilt. onResume
     * builds them on return, because viewsInitialized stays false.
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        if (isPush && !AppUtils.isUserLoggedIn()) {
            startActivity(new Intent(this, LoginActivity.class).putExtra("isPush", true));
        } else {
            viewsInitialized = true;
            initViews();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume is skipped because initView already ran. A later resume, such as the
        // return from login, builds the views once, guarded by viewsInitialized.
        if (isPush && !firstResume) {
            if (!viewsInitialized) {
                viewsInitialized = true;
                initViews();
            }
        }
        firstResume = false;
    }

    /**
     * Builds the screen once. Call order matters: the header is added before setAdapter, and the
     * list and adapter exist before the first loadData fills them.
     */
    public void initViews() {
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        periscopeLayout = (PeriscopeLayout) findViewById(R.id.mPeriscopeLayout);
        listView = (ListView) findViewById(R.id.lv_vote_replys);
        inputView = (InputViewTT) findViewById(R.id.pdiv_input);                 // 带图片的
        inputView.setScreenWidth(AppUtils.getScreenWidth());

        inputView.setOnInputViewClickListener(this);
        inputView.hideReward();
        inputView.setHintText("请输入...");
        inputView.setOnInputViewClickListener(this);
        failView = (FailreView) findViewById(R.id.view_error);
        failView.setOnFailClickListener(this);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);


        // Returning false keeps the touch event flowing to the list, so scrolling and item clicks
        // still work while the keyboard is hidden.
        listView.setOnTouchListener(new View.OnTouchListener() {// 触摸就收起键盘
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CommonUtils.hideKeyboard(getCurrentFocus());
                return false;
            }
        });
        // Adds the header before setAdapter, as older ListView versions require, and sets the
        // order and filter tags that loadData reads.
        initHeaderView(listView);               // 绑定其他View

        actionBars.setLeftImgBack(this);        // 标题栏
        actionBars.getRightButton().setText("更多");
        actionBars.getRightButton().setOnClickListener(this);
        actionBars.getRightButton().setVisibility(View.VISIBLE);

        // The inherited replyList is the same list instance the adapter shows, so handleResponse
        // and onReplyDeleted change it in place and then notify the adapter.
        replyList = new ArrayList<>();
        replyAdapter = new HotCommentAdapter(this, replyList);
        replyAdapter.setReplyId(replyId);
        replyAdapter.setReplyReplyId(replyReplyId);
        replyAdapter.setAttentionListener(this);
        replyAdapter.setReplyDeleteListener(this);
        replyAdapter.setReplyListener(this);
        listView.setAdapter(replyAdapter);

        // Connects the floating keyboard monitor to the input view so the input panel follows
        // keyboard show and hide events.
        bindKeyboardMonitor((FloatKeyboardMonitor) findViewById(R.id.mFloatKeyboardMonitor), inputView);
        // First refresh without a progress dialog; the in-layout loading indicator shows instead,
        // because the swipe layout is not refreshing yet.
        loadData(true, false, false);
        // The keyboard is raised after a delay, 300 ms on fast devices and 600 ms otherwise, so it
        // opens after the layout settles. The null check covers a callback that runs after the
        // views are gone.
        if (editMode) {
            new BaseActivity.ActivityHandler(this).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (inputView != null) {
                        inputView.switchShowType(InputViewTT.SHOW_Q_INPUT_KEYBORAD_REQUEST_FOCSE);
                    }
                }
            }, AppUtils.isHighPerformance() ? 300L : 600L);
        }
    }

    /**
     * Inflates the post header against the list without attaching it, wires its click targets to
     * onClick, and appends it as list header position 0. Reply rows therefore start at list
     * position 1.
     */
    private void initHeaderView(ListView lv) {
        View view = LayoutInflater.from(this).inflate(R.layout.header_vote_detail, lv, false);
        containerLayout = (RelativeLayout) view.findViewById(R.id.rlAllCommentLayout);
        headImage = (NetImageView2) view.findViewById(R.id.ivHeadView);
        headerView = (TopicHeaderView) view.findViewById(R.id.mViewUserGoodHeader);
        upvoteLine = view.findViewById(R.id.ll_zan_nums_line);
        headImage.setDefaultImageResId(R.drawable.topic_default_header_icon);
        headImage.setOval(true);
        voteImage = (NetImageView) view.findViewById(R.id.niv_vote_img);
        voteImage.setDefaultImageResId(R.drawable.empty_photo);
        voteResultView = (VoteResultView) view.findViewById(R.id.ll_vote_opts);
        nicknameText = (TextView) view.findViewById(R.id.tvCommunityNickName);
        contentText = (TextView) view.findViewById(R.id.tvCommunitContent);
        replyAllNumsText = (TextView) view.findViewById(R.id.tv_reply_all_nums);
        gradeText = (TextView) view.findViewById(R.id.tvCommunitReplyTime);
        genderImage = (ImageView) view.findViewById(R.id.iv_user_gender);
        userTagImage = (ImageView) view.findViewById(R.id.view_user_tag);
        contentText.setOnClickListener(this);
        contentText.setOnLongClickListener(new TextLongClickListener());
        voteZanText = (TextView) view.findViewById(R.id.tv_vote_zan);
        voteZanImage = (ImageView) view.findViewById(R.id.iv_vote_zan);
        view.findViewById(R.id.ll_vote_zan).setOnClickListener(this);
        view.findViewById(R.id.tv_vote_share).setOnClickListener(this);
        voteReplyText = (TextView) view.findViewById(R.id.tv_vote_reply);
        voteReplyText.setOnClickListener(this);
        hotCommentView = (ViewHotComment) view.findViewById(R.id.mViewHotComment);
        hotLabelText = (TextView) view.findViewById(R.id.tvHotLabel);
        attentionText = (TextView) view.findViewById(R.id.tvAttentionUser);
        attentionText.setOnClickListener(this);
        orderText = (TextView) view.findViewById(R.id.tvOrder);
        // Starting sort state false, so the first load sends sort "0". Without this tag, the
        // Boolean unboxing in loadData would throw.
        orderText.setTag(R.id.tag_first, false);
        louzhuText = (TextView) view.findViewById(R.id.tvLouzhu);
        // Starting filter state true, so the first load sends louzhu "0" (all replies).
        louzhuText.setTag(R.id.tag_first, true);
        orderText.setOnClickListener(this);
        louzhuText.setOnClickListener(this);
        listView.addHeaderView(view);
    }


    /* 从相册返回后，把相册选中的图片放入待发送集合，刷新编辑框中预览区的图片，
     * 最后清除相册的选中集合 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            SelectedItems.clearPending();
            SelectedItems.addPending(SelectedItems.getSelected());
            inputView.setPreviewPictures(SelectedItems.getPending(), false);
            SelectedItems.clearSelected();
        }
    }

    /**
     * isRefresh restarts at offset 0 and replaces the list; showDialog adds a blocking progress
     * dialog; isSubmitReply marks the refresh that follows a sent reply, so handleResponse can
     * append the pending reply.
     */
    private void loadData(final boolean isRefresh, boolean showDialog, final boolean isSubmitReply) {
        // Example: after a refresh the offset is 0, and two load-mores raise it to PAGE_SIZE and
        // then 2*PAGE_SIZE.
        pageOffset = isRefresh ? 0 : pageOffset + AppConstants.PAGE_SIZE;
        // 根据楼主和正序 逆序状态获取回复列表
        String sort;
        // Example: with orderText tagged true and louzhuText tagged false, the request carries
        // sort "1" and louzhu "1".
        if ((Boolean) orderText.getTag(R.id.tag_first)) {
            sort = "1";
        } else {
            sort = "0";
        }
        String louzhu;
        if ((Boolean) louzhuText.getTag(R.id.tag_first)) {
            louzhu = "0";
        } else {
            louzhu = "1";
        }

        String cacheKey;
        // The URL doubles as the cache key. A real reply id selects the by-reply endpoint with
        // that id appended, so the server can return the page that holds it.
        if (TextUtils.isEmpty(replyId) || "zero".equals(replyId)) {
            cacheKey = HttpUtils.buildUrl(AppConstants.URL_POST_DETAIL, intentPostId, pageOffset, AppConstants.PAGE_SIZE, AppUtils.computeUserToken(SpUtils.getUserId()), SpUtils.getUserId(), sort, louzhu);
        } else {
            cacheKey = HttpUtils.buildUrl(AppConstants.URL_POST_DETAIL_BY_REPLY, intentPostId, pageOffset, AppConstants.PAGE_SIZE, AppUtils.computeUserToken(SpUtils.getUserId()), SpUtils.getUserId(), sort, louzhu, replyId);
        }


        // Offline, the last saved response for this exact URL is replayed at once, so paging and
        // filters only work for URLs fetched before.
        if (!AppUtils.isNetworkConnected()) {
            loadFromCache(cacheKey, isRefresh, isSubmitReply);
            CommonUtils.stopRefreshing(swipeLayout);
        } else {
            swipeLayout.setVisibility(View.VISIBLE);
            // The inline loading indicator is skipped while a pull gesture already shows its own
            // spinner.
            if (!swipeLayout.isRefreshing() && !swipeLayout.isLoadingMore()) {
                setLoading(true);
            }
            if (showDialog) {
                getProgressDialog().showWithTimeout(20000);
            }
            requestUtils.get(cacheKey, new ResponseListener() {
                @Override
                public void onResponse(String json) {
                    setLoading(false);
                    dismissProgressDelayed();
                    CommonUtils.stopRefreshing(swipeLayout);
                    // The response is saved under its URL before parsing, so the offline path can
                    // replay it later.
                    InterfaceCacheDao.getInstance().saveJson(cacheKey, json);
                    handleResponse(json, isRefresh, isSubmitReply);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    // A failed page rolls the offset back by one page, so the next load-more asks
                    // for the same offset again.
                    pageOffset = pageOffset - AppConstants.PAGE_SIZE;
                    setLoading(false);
                    dismissProgressDelayed();
                    CommonUtils.stopRefreshing(swipeLayout);
                    // Only a failed refresh swaps the list for the error view; a failed load-more
                    // keeps the replies already shown.
                    if (isRefresh) {
                        swipeLayout.setVisibility(View.GONE);
                        failView.setVisibility(View.VISIBLE);
                    }
                }
            }).setTag(toString());
        }
    }

    /**
     * A cache miss on a refresh shows the error view, whose retry runs onFailClick; a cache miss
     * on a load-more does nothing.
     */
    private void loadFromCache(String cacheKey, boolean isRefresh, boolean isSubmitReply) {
        String jsonFromCache = InterfaceCacheDao.getInstance().getJson(cacheKey);
        if (jsonFromCache != null) {
            handleResponse(jsonFromCache, isRefresh, isSubmitReply);
        } else {
            if (isRefresh) {
                failView.setVisibility(View.VISIBLE);
                swipeLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handles both network and cached JSON. A parse failure shows a generic tip. A non-zero
     * errcode shows the server message and closes the screen when state is "0". Otherwise the
     * header is rebound on refresh and the replies are merged.
     */
    private void handleResponse(String json, boolean isRefresh, boolean isSubmitReply) {
        PostDetailModel model = HttpUtils.parseJson(json, PostDetailModel.class);
        if (model == null) {
            CommonUtils.showErrorTip(this, R.string.info_json_error);
        } else {
            if (!"0".equals(model.errcode)) {
                CommonUtils.showErrorTip(this, model.errmsg);
                if ("0".equals(model.state)) {
                    finish();
                }
            } else {
                if (model.res != null) {
                    if (isRefresh && model.res.info != null) {
                        bindPostDetail(model.res);
                    }
                    // A page with no replies leaves replyList as it was, even on a refresh; only
                    // non-empty pages replace or extend it.
                    noMoreData = AppUtils.isCollectionEmpty(model.res.reply);
                    if (!noMoreData) {       // 有更多评论
                        if (isRefresh) {
                            replyList.clear();
                        }
                        replyList.addAll(model.res.reply);
                        replyAdapter.notifyDataSetChanged();
                    }
                    // Takes the normal path for load-more, or when no target reply is set. A
                    // refresh with a real replyId instead jumps to that reply.
                    if (!isRefresh || replyId == null || "zero".equals(replyId)) {      // 判读是否是正常刷新和加载


                        // After a plain load, or when no reply is pending, nothing more is needed.
                        if (!isSubmitReply || pendingReply == null) {                   // 提交回复后需要补上刚发出的回复
                            return;
                        }
                        // The pending reply is appended only when the order tag is true.
                        // handleReplyResponse passes isSubmitReply as true only in that state.
                        if (!(Boolean) orderText.getTag(R.id.tag_first)) {
                            return;
                        }
                        // isNewReply guards against adding the reply twice when the reloaded page
                        // already holds it; pendingReply is cleared only after it has been used.
                        if (isNewReply(pendingReply)) {
                            replyList.add(pendingReply);
                        }
                        scrollToBottom(listView);
                        pendingReply = null;
                    } else {

                        // The selection is set after 500 ms so the adapter has laid out the new
                        // rows first. Clearing focus keeps a focused view from pulling the list
                        // back.
                        final int replyPosition = findReplyPosition();      // 由于头部的原因需要重头加1
                        listView.clearFocus();
                        new BaseActivity.ActivityHandler(this).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //由于头部view的原因，真是的view的positon应该是 json 列表中的 +1
                                listView.setSelection(replyPosition);
                            }
                        }, 500L);
                    }
                }
            }
        }
    }

    /**
     * Returns the list position of replyId, one past its index because of the header. Example: a
     * reply at index 2 gives position 3. If it is not found, the result is 0, which is the header.
     */
    private int findReplyPosition() {
        if (!AppUtils.isCollectionEmpty(replyList)) {
            for (int i = 0; i < replyList.size(); i++) {
                CommPostReplylModel comment = replyList.get(i);
                if (comment != null && comment.id != null) {
                    if (comment.id.equals(replyId)) {
                        return i + 1;
                    }
                }
            }
        }

        return 0;
    }


    /**
     * 帖子内容与发帖人信息绑定
     *
     * @param detail
     */
    private void bindPostDetail(final PostDetailModel.CommunityPostDetailModel detail) {
        // The listener writes vote changes back into this detail object, replacing the first vote
        // entry and ext_do, so the model matches what the vote view shows.
        if (!AppUtils.isCollectionEmpty(detail.info.ext_vote)) {
            voteResultView.setResult(detail.info.ext_vote.get(0), detail.info.ext_do, new VoteResultView.OnResultChangedListener() {
                @Override
                public void onResultChanged(FeedBaseBean.VoteResult votResult, int extDo) {
                    detail.info.ext_vote.set(0, votResult);        // 改投票的数量
                    detail.info.ext_do = extDo;
                }
            });
        }
        // Feeds the inherited header-user strip that shows who liked the post; postId here is the
        // inherited field, set from the server's id.
        headerUsers = detail.info.good_user;                      //顶行头像
        postId = detail.info.id;
        updateHeaderUsers(false, upvoteLine);

        if (!AppUtils.isCollectionEmpty(detail.info.user)) {
            UserInfoModelNew user = detail.info.user.get(0);           // 帖子发布者信息
            // An empty graduation year falls back to the current year, so the label always reads
            // "<year>级".
            if (TextUtils.isEmpty(user.graduation_year)) {
                gradeText.setText(Calendar.getInstance().get(Calendar.YEAR) + "级");
            } else {
                gradeText.setText(user.graduation_year + "级");
            }
            authorId = user.user_id;                   // 作者id
            if (replyAdapter != null)
                replyAdapter.setAuthorId(authorId);        // 适配器的作者id
            bindAttentionButton(attentionText, user);
            headImage.setImageUrl(user.avatar);
            // 增加认证
            CommonUtils.setRoleTextColor(null, nicknameText, user);
            nicknameText.setText(user.nickname);
            // The user model is stored on both the avatar and the nickname, so the shared onClick
            // case can open the right profile.
            headImage.setTag(R.id.tag_first, user);
            nicknameText.setTag(R.id.tag_first, user);
            headImage.setOnClickListener(this);
            nicknameText.setOnClickListener(this);

            // Only gender "1" shows the male icon; any other value, including null, shows the
            // female icon.
            if ("1".equals(user.gender)) {
                genderImage.setImageResource(R.drawable.ic_feed_man);
            } else {
                genderImage.setImageResource(R.drawable.ic_feed_woman);
            }
            CommonUtils.setVipIcon(userTagImage, user, this);
        } else {
            headImage.setImageUrl(null);
            gradeText.setText(Calendar.getInstance().get(Calendar.YEAR) + "级");
        }

        actionBars.setTitle(EmojiSpannableUtils.toEmojiSpannable(detail.info.content, false));        //文本

        contentText.setText(CommonUtils.buildContentWithEssenceTag(this, detail.info.content, detail.info.tag_id, false));
        contentText.setMovementMethod(LinkMovementMethod.getInstance());        // 支持连接点击事件

        // The raw count is kept as the tag only when it is non-zero; otherwise the label reads "赞"
        // and the tag keeps its previous value.
        if (!TextUtils.isEmpty(detail.info.good_num) && !"0".equals(detail.info.good_num)) {
            voteZanText.setText(CommonUtils.formatCount(detail.info.good_num));
            voteZanText.setTag(detail.info.good_num);
        } else {
            voteZanText.setText("赞");
        }
        if (!AppUtils.isCollectionEmpty(detail.info.img)) {   // 图片的设置
            voteImage.setVisibility(View.VISIBLE);
            String imgUrl = AppConstants.IMAGE_URL_PREFIX + detail.info.img.get(0);

            // Example: "prefix/x/thumb/a.jpg" becomes "prefix/x/a.jpg", so the full image loads.
            // The URL tag is what onClick's default branch opens in PreviewPicActivity.
            imgUrl = imgUrl.replace("/thumb", "");
            voteImage.setImageUrl(imgUrl);
            voteImage.setTag(R.id.tag_first, imgUrl);
            voteImage.setOnClickListener(this);
        } else {
            voteImage.setVisibility(View.GONE);
        }


        // An empty or "0" count shows "回复", sets the count tag to "0" and hides the "所有评论" header;
        // any other count is shown and stored as the tag.
        if (!TextUtils.isEmpty(detail.info.reply_num) && !"0".equals(detail.info.reply_num)) {  // 回复的标签设置
            voteReplyText.setTag(detail.info.reply_num);
            voteReplyText.setText(CommonUtils.formatCount(detail.info.reply_num));
            replyAllNumsText.setText("所有评论 " + detail.info.reply_num);
            replyAllNumsText.setTag(detail.info.reply_num);
            containerLayout.setVisibility(View.VISIBLE);
        } else {
            voteReplyText.setText("回复");
            replyAllNumsText.setTag("0");
            containerLayout.setVisibility(View.GONE);
        }
        // 热门评论
        post = detail.hot_repy;
        // The hot comment shows only when it has an id and a positive total. Position -1 marks it
        // as outside the reply list, and its like clicks go through the same upvoteComment as list
        // rows.
        if (post != null && !TextUtils.isEmpty(post.id) && post.hot_reply_total > 0) {
            hotCommentView.setVisibility(View.VISIBLE);
            hotLabelText.setVisibility(View.VISIBLE);
            hotCommentView.bindReply(-1, authorId, false, replyId, replyReplyId, post);
            hotCommentView.setOnAttentionClickListener(new ViewHotComment.OnAttentionClickListener() {
                @Override
                public void onAttentionClick(int position, String postId, String replyId, TextView countText, ImageView likeView) {
                    upvoteComment(position, postId, replyId, countText, likeView);
                }
            });
        } else {
            hotCommentView.setVisibility(View.GONE);
            hotLabelText.setVisibility(View.GONE);
        }
    }


    // 。。。。。。。。。。。。。。。。。   接口回调
    @Override
    public void onFailClick(View v, int failreType) {
        // Hides the error view and retries a full refresh; the list becomes visible again once the
        // request starts.
        v.setVisibility(View.GONE);
        loadData(true, false, false);
    }

    /**
     * Runs only when a network is available. The refresh URL is built before replyId becomes
     * "zero", so this request still targets the reply, but the asynchronous response sees "zero"
     * and skips the jump.
     */
    @Override
    public void onRefresh() {
        if (CommonUtils.checkNetworkAndStopRefresh(this, swipeLayout)) {
            loadData(true, false, false);
            replyId = "zero";
            replyReplyId = "zero";
        }
    }

    /**
     * With noMoreData set, the footer spinner is stopped and no request is made; otherwise the
     * next page loads with the current sort and filter.
     */
    @Override
    public void onLoadMore() {
        if (noMoreData) {
            swipeLayout.setLoadingMore(false);
        } else {
            loadData(false, false, false); // 加载更多时筛选状态不改变
        }
    }

    /**
     * One handler serves the action bar and header. Any view without its own case, which here is
     * the vote image, falls to the default branch and previews the URL in its tag.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_button:  // 三个点菜单
                ActionSheetDialog sheetDialog = new ActionSheetDialog(this);
                // The delete item appears only for the post's author. onItemClick dispatches
                // by these exact titles.
                if (authorId != null && authorId.equals(SpUtils.getUserId())) {
                    sheetDialog.addItem("删除", ActionSheetDialog.SheetItemColor.Black);
                }
                sheetDialog.addItem("举报", ActionSheetDialog.SheetItemColor.Black);
                sheetDialog.addItem("分享", ActionSheetDialog.SheetItemColor.Black);
                sheetDialog.setOnItemClickListener(this);
                sheetDialog.build().setCancelable(false).setCanceledOnTouchOutside(true).show();
                break;
            case R.id.left_image:  // 返回
                onBackPressed();
                break;
            case R.id.ivHeadView:  // 个人中心
            case R.id.tvCommunityNickName:
                // Role "2" opens the teacher profile; every other role logs an analytics event and
                // opens the user center with the id and avatar.
                UserInfoModelNew userInfo = (UserInfoModelNew) v.getTag(R.id.tag_first);
                if (userInfo != null) {
                    if ("2".equals(userInfo.role)) {        //2老师身份
                        Intent teacherIntent = new Intent(this, TeacherCenterActivity.class);
                        teacherIntent.putExtra("user_id", userInfo.user_id);
                        startActivity(teacherIntent);
                    } else {
                        MobclickAgent.onEvent(getApplicationContext(), "homepage"); // 统计友盟
                        Intent userIntent = new Intent(this, UserCenterActivity.class);
                        userIntent.putExtra("user_id", userInfo.user_id);
                        userIntent.putExtra("user_pic", userInfo.avatar);
                        startActivity(userIntent);
                    }
                }
                break;
            case R.id.view_user_tag:    // 打开用户标签对应的网页
                Intent vipIntent = new Intent(this, BrowserActivity.class);
                vipIntent.putExtra("BROWSER_URL_INFO", SpUtils.getVipUrl());
                startActivity(vipIntent);
                break;

            case R.id.tvAttentionUser:  // 关注用户
                // The new follow state is the opposite of the button's current selection.
                boolean isLikeUser = !attentionText.isSelected();
                toggleAttention(attentionText, authorId, isLikeUser);
                break;
            case R.id.ll_vote_zan:  // 帖子点赞
                if (!TextUtils.isEmpty(intentPostId)) {
                    upvotePost(voteZanImage, voteZanText, intentPostId);
                }
                break;
            case R.id.tv_vote_share:  // 分享
                sharePost(intentPostId, actionBars.getTitle(), shareBean);
                break;
            case R.id.tv_vote_reply:  // 回复帖子
                MobclickAgent.onEvent(getApplicationContext(), "state_reply");
                setupReplyInput(inputView, "请输入...", true);
                replyTargetId = "0";
                break;
            case R.id.tvOrder:
                // Flips the sort tag, with "正序" shown while it is false and "倒序 " while it is
                // true, then reloads from offset 0 with a progress dialog.
                if ((Boolean) orderText.getTag(R.id.tag_first)) {
                    orderText.setText("正序");
                    orderText.setTag(R.id.tag_first, false);
                } else {
                    orderText.setText("倒序 ");
                    orderText.setTag(R.id.tag_first, true);
                }
                loadData(true, true, false);
                break;
            case R.id.tvLouzhu:
                // Flips the author filter, with "看全部" shown while it is false and "看楼主" while it
                // is true, then reloads from offset 0.
                if ((Boolean) louzhuText.getTag(R.id.tag_first)) {
                    louzhuText.setText("看全部");
                    louzhuText.setTag(R.id.tag_first, false);
                } else {
                    louzhuText.setText("看楼主");
                    louzhuText.setTag(R.id.tag_first, true);
                }
                loadData(true, true, false);
                break;
            // Taps on the post text are consumed here with no action; copying is handled by its
            // long-click listener.
            case R.id.tvCommunitContent:
                break;
            default:
                Intent intent = new Intent(this, PreviewPicActivity.class);
                ArrayList<String> urls = new ArrayList<String>();
                urls.add((String) v.getTag(R.id.tag_first));
                intent.putStringArrayListExtra("imgs", urls);
                startActivity(intent);
                overridePendingTransition(0, 0);
                break;
        }
    }

    /**
     * Back first closes any open input panel or keyboard; only a second press leaves through
     * exitToMain.
     */
    @Override
    public void onBackPressed() {
        if (!inputView.isNoneShowType()) {     // 返回关闭键盘的操作
            inputView.switchShowType(InputViewTT.SHOW_Q_INPUT_NOTHING);
        } else {
            exitToMain();
        }
    }

    /**
     * SelectedItems is reached statically, so pending and album pictures are cleared here to keep
     * them from carrying over to the next screen.
     */
    @Override
    public void finish() {
        super.finish();
        SelectedItems.clearPending();
        SelectedItems.clearSelected();
    }


    // 。。。。。。。。。。。。。。。。。   接口回调

    @Override
    public void onInputAction(int type, int pos, String text) {
        // Handles taps inside the input panel; the picture cases keep the panel preview and
        // SelectedItems's pending list in step.
        switch (type) {
            case InputViewTT.CLICK_Q_INPUT_SELSECT_PICTURE:  // 打开相片库
                // The album opens from here only when no pictures are pending.
                // CLICK_Q_INPUT_ADD_PICTURE opens it regardless.
                if (SelectedItems.getPendingCount() <= 0) {
                    SelectedItems.clearSelected();
                    startActivityForResult(new Intent(this, AlbumActivity.class), 120);
                }
                break;
            // 图片面板******************************************************************************
            case InputViewTT.CLICK_Q_INPUT_DELETE_PICTURE:           // 删除图片 更新相册的显示
                // pos indexes the pending list, which is the list shown in the preview, so the
                // removed picture matches the one tapped.
                SelectedItems.removePending(SelectedItems.getPending().get(pos));
                inputView.setPreviewPictures(SelectedItems.getPending(), true);
                break;
            case InputViewTT.CLICK_Q_INPUT_ADD_PICTURE:
                SelectedItems.clearSelected();
                startActivityForResult(new Intent(this, AlbumActivity.class), 120);
                break;
            case 8:// 预览图片
                if (SelectedItems.getPendingCount() != 0) {
                    MobclickAgent.onEvent(getApplicationContext(), "view_pic"); // 统计友盟
                    Intent intent = new Intent(this, PreviewPicActivity.class);
                    intent.putStringArrayListExtra("imgs", SelectedItems.getPending());
                    intent.putExtra("isNetPic", false);
                    intent.putExtra("index", pos);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Only the send action is handled. Content is checked before the input is hidden, so an
     * invalid message keeps the keyboard open.
     */
    @Override
    public void onSendClick(int type, int pos, Editable text) {
        switch (type) {
            case InputViewTT.CLICK_Q_INPUT_SEND: // 发送回复
                if (!checkContentValid(text)) {
                    return;
                }
                toggleInput(inputView);        // 隐藏输入法
                // With pending pictures, they are uploaded first and the reply is sent with their
                // URLs; otherwise the text is sent alone.
                if (SelectedItems.getPendingCount() > 0) {
                    uploadImagesThenSubmit(text);
                } else {
                    submitReply(text, null);
                }

                break;
        }

    }

    @Override
    public void onEmotionInsert(int spanType, int code, Spannable spannable) {

    }

    /**
     * Dispatches by the exact titles added in onClick; any other title, which here is "分享", shares
     * the post.
     */
    @Override
    public void onItemClick(int position, int id, String title) {


        if ("删除".equals(title)) {
            getProgressDialog().setType(3);
            getProgressDialog().setContent(null, "记忆无法抹去，确定要删除？").setConfirmText("确定").setConfirmListener(this).setCancelText("再想想").show();
        } else if ("举报".equals(title)) {   // 举报 的判断
            reportPost(intentPostId, "");
        } else {
            // Sharing needs a network; offline, only an error tip is shown.
            if (!AppUtils.isNetworkConnected()) {
                CommonUtils.showErrorTip(this, R.string.has_no_network);
            } else {               //////////////// 分享///////////////////
                // 统计友盟
                MobclickAgent.onEvent(getApplicationContext(), "share_thread");
                new ShareDialog(this).setTitle(AppConstants.SHARE_TITLE).setShareUrl(AppConstants.SHARE_POST_URL + intentPostId).setImageUrl("").setText(actionBars.getTitle()).setTaskShareInfo(ShareDialog.ShareType.Task, shareBean).show();
            }
        }
    }

    /**
     * Reached from the delete confirmation dialog set up in onItemClick. It sends the delete
     * request for this post with the saved user info.
     */
    @Override
    public void onClick(LoadingDialog dlg, int btnIndex) {
        // 删除贴子
        setLoading(true);
        AppUtils.deletePost(intentPostId, SpUtils.getUserInfo(), new StringResulCallback() {

            @Override
            public void onStringResul(String json, boolean success) {
                setLoading(false);
                // Only a reply that parses with state "1" closes the screen and posts the
                // "deletePost" event for other subscribers; any other outcome just clears the
                // loading state.
                if (success) {
                    StrRspModel model = HttpUtils.parseJson(json, StrRspModel.class);
                    if (model != null) {
                        if ("1".equals(model.state)) {
                            finish();
                            de.greenrobot.event.EventBus.getDefault().post("deletePost");
                        }
                    }
                }
            }
        });


    }

    @Override
    public void onAttentionClick(int position, String postId, String replyId, TextView countText, ImageView likeView) {
        upvoteComment(position, postId, replyId, countText, likeView);
    }

    @Override
    public void onReplyDeleted(int position) {
        // Removes the row only when the position is inside replyList; an empty list or a larger
        // index is ignored.
        if (!AppUtils.isCollectionEmpty(replyList) && position < replyList.size() && replyList.size() >= 0) {
            replyList.remove(position);
            replyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets the input hint to the replier's nickname, or "未知" when no user is attached, and makes
     * later sends answer that reply through replyTargetId.
     */
    @Override
    public void onReplyClick(CommPostReplylModel reply) {
        if (reply != null) {
            if (!AppUtils.isCollectionEmpty(reply.user)) {
                setupReplyInput(inputView, reply.user.get(0).nickname, false);
            } else {
                setupReplyInput(inputView, "未知", false);
            }
            replyTargetId = reply.id;
        }
    }

    // 。。。。。。。。。。。。。。。。。   接口回调


    /**
     * 提交回复
     *
     * @param txt
     * @param picUrls
     */
    private void submitReply(Editable txt, List<String> picUrls) {
        String text = EmojiSpannableUtils.emojiSpansToText(txt);
        // Checks again because the upload path reaches this later. With no network it returns
        // silently, and the typed text stays in the input.
        if (!checkContentValid(txt) || !AppUtils.isNetworkConnected()) { // 没网络
            return;
        }
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("uid", SpUtils.getUserId());
        params.put("gkptoken", AppUtils.computeUserToken(SpUtils.getUserId()));
        params.put("post_id", intentPostId);
        params.put("reply_id", replyTargetId);
        params.put("content", text);

        // Uploaded URLs are joined with "#" and the trailing separator is dropped; example:
        // ["a","b"] gives "a#b".
        if (!AppUtils.isCollectionEmpty(picUrls)) {
            StringBuilder sb = new StringBuilder();
            for (String s : picUrls) {
                sb.append(s);
                sb.append("#");
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            params.put("img", sb.toString());
        }

        // onResponseError reports failures itself; only responses it accepts reach
        // handleReplyResponse.
        requestUtils.post(AppConstants.URL_POST_REPLY, params, true, new ResponseListener() {
            @Override
            public void onResponse(String json) {
                if (!onResponseError(VoteDetailActivity.this, json)) {
                    handleReplyResponse(json);
                }
            }
        }).setTag(toString());
    }

    private void handleReplyResponse(String json) {
        PostReplyModel model = HttpUtils.parseJson(json, PostReplyModel.class);
        if (model == null) {
            CommonUtils.showErrorTip(this, R.string.info_json_error);
        } else {
            // Success needs errcode "0" and a state other than "0"; the input is cleared only when
            // the server also returns the new reply.
            if ("0".equals(model.errcode) && !"0".equals(model.state)) {
                if (!AppUtils.isCollectionEmpty(model.res)) {
                    inputView.clearInput();

                    // A finished task shows the gold popup centred on the content view; otherwise
                    // a success snackbar is shown.
                    if (!AppUtils.isCollectionEmpty(model.ext_1) && model.ext_1.get(0) != null && "1".equals(model.ext_1.get(0).show_task)) {
                        TaskFinishPopup taskFinishPopup = new TaskFinishPopup(GKApplication.getInstance());
                        taskFinishPopup.showGoldNotice(model.ext_1.get(0).task_process);
                        taskFinishPopup.showAtLocation((View) findViewById(R.id.llMyContent), Gravity.CENTER, 0, 0);
                    } else {
                        CommonUtils.showSnackbar(this, "回复成功", PromptType.SUCCESS);
                    }

                    // Inserts the new reply and updates the count labels before the adapter is
                    // notified.
                    addReply(orderText, replyAllNumsText, model.res.get(0), voteReplyText);
                    replyAdapter.notifyDataSetChanged();

                    SelectedItems.clearPending();
                    SelectedItems.clearSelected();
                    inputView.setPreviewPictures(SelectedItems.getPending(), true);
                    // When the author filter is on (tag false), it is turned off and the list
                    // reloads. The reply is kept in pendingReply so handleResponse can append it
                    // in the order that passes isSubmitReply.
                    if (!(Boolean) louzhuText.getTag(R.id.tag_first)) {   // 发送回复时的刷新  刷新楼主的状态 看楼主 或 看全部
                        louzhuText.setText("看楼主");
                        louzhuText.setTag(R.id.tag_first, true);
                        pendingReply = model.res.get(0);
                        if ((Boolean) orderText.getTag(R.id.tag_first)) {
                            loadData(true, false, true);
                        } else {
                            loadData(true, false, false);
                        }
                    } else {
                        // Without a reload, the list scrolls to the end where the reply was placed
                        // for the current order, and the "所有评论" header is shown or hidden by the
                        // list size.
                        if ((Boolean) orderText.getTag(R.id.tag_first)) {
                            scrollToBottom(listView);
                        } else {
                            scrollToTop(listView);
                        }
                        setLayoutVisibleByCount(containerLayout, replyList == null ? "0" : replyList.size() + "");
                    }
                }
            } else {
                CommonUtils.showErrorTip(this, model.errmsg);
            }
        }
    }

    /**
     * 发送回复带着图片的回复
     *
     * @param text
     */
    private void uploadImagesThenSubmit(final Editable text) {
        // The loading dialog uses a 20 s timeout while OssManager uploads the pending pictures.
        getProgressDialog().showLoading(20000, false);
        ArrayList<String> imgs = SelectedItems.getPending();
        OssManager.getInstance().uploadImages(imgs, 1, new OssManager.UploadListCallback() {

            @Override
            public void onUploadFinished(ArrayList<String> list) {
                getProgressDialog().dismissDelayed(1000L);
                // An empty URL list means every upload failed; the dialog then shows a failure
                // message and no reply is sent.
                if (list.size() > 0) {
                    submitReply(text, list);
                } else {
                    getProgressDialog().setType(1);
                    getProgressDialog().setContent("图片上传失败！", null);
                }
            }
        });
    }
}
