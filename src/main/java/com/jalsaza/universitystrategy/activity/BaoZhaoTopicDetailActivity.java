/*
 * Shows one topic's post feed: a list header holds the topic's title, description, counts, joined
 * users and follow button, and below it come posts, each with a score radio group (0 to 10 in
 * steps of two). Posts arrive in pages keyed by pageOffset. A refresh restarts at offset zero and
 * replaces the list, a load-more appends, and when the device is offline the same url is looked up
 * in the interface cache instead. Network results come back through the static callback classes at
 * the end, which write into the activity's package-visible fields. Follow changes are reported to
 * the opener over EventBus on leaving the page. Scoring is run by the adapter, whose callback
 * writes the new average into the post and rebinds the rows.
 */
package com.jalsaza.universitystrategy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.database.FocusCacheDao;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.EventBusModel.OnAttentionStateEvent;
import com.jalsaza.universitystrategy.model.interfaceModel.BaoZhaoResultModel;
import com.jalsaza.universitystrategy.model.interfaceModel.FeedBaseBean;
import com.jalsaza.universitystrategy.model.interfaceModel.StrRspModel;
import com.jalsaza.universitystrategy.model.interfaceModel.CommunityTopicDetailResponseModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.FeedClickListener2;
import com.jalsaza.universitystrategy.utils.TextLongClickListener;
import com.jalsaza.universitystrategy.widget.ShareDialog;
import com.jalsaza.universitystrategy.utils.EmojiSpannableUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.UserClickListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.CommunityPicture;
import com.jalsaza.universitystrategy.widget.FailreView;
import com.jalsaza.universitystrategy.widget.NetImageView2;
import com.jalsaza.universitystrategy.widget.ViewCommunityTopicHeader;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;
import com.jalsaza.universitystrategy.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as listener for its own buttons, the error view's retry, the joined-user header, the
 * unfollow confirm dialog and the swipe layout's refresh and load-more; initView relies on
 * subjectTitle and currentUser having been set by initData.
 */
public class BaoZhaoTopicDetailActivity extends BaseLoadActivity implements View.OnClickListener, FailreView.FailClickListener, ViewCommunityTopicHeader.OnHeaderInterClickListener, LoadingDialog.OnDialogClickListener, OnRefreshListener, OnLoadMoreListener {

    private ViewCommunityTopicHeader topicHeader;
    private TextView contentText;
    private TextView titleText;
    private NetImageView2 headImage;
    TextView attentionButton;
    private PostAdapter adapter;
    /**
     * Same list instance the adapter reads; it is changed only in handlePostsResponse, each time
     * followed by notifyDataSetChanged.
     */
    List<FeedBaseBean> posts;
    /**
     * Topic id from the intent; used as the list query's subject, as fsid when following, in the
     * share link and as the key of the local follow record.
     */
    String subjectId;
    /**
     * Starts as the intent's title and is replaced by the server title on each page with posts, so
     * the share text uses the latest one.
     */
    private String subjectTitle;
    private TextView fansNumText;
    private TextView postNumText;
    SwipeToLoadLayout swipeLayout;
    private LinearLayout headerLayout;
    /**
     * Offset of the page being or last requested; loadPosts moves it before a request, and
     * failures move it back by one page or restore the saved value.
     */
    int pageOffset;
    private UserInfoModelNew currentUser;
    FailreView errorView;
    /**
     * Set when a page comes back without posts; onLoadMore then stops without a request until a
     * refresh with posts clears it.
     */
    private boolean noMoreData;
    /**
     * Set only after a follow or unfollow succeeds; onBackPressed then reports the button state to
     * the opener.
     */
    boolean attentionChanged;

    /**
     * Registers with EventBus so onEvent receives posted strings, and reads the topic id and title
     * passed by the opener; currentUser is read by every request built in this class.
     */
    @Override
    protected void initData() {
        setActionBarVisible(true);
        de.greenrobot.event.EventBus.getDefault().register(this);
        subjectId = getIntent().getStringExtra("subject_id");
        subjectTitle = getIntent().getStringExtra("subject_title");
        currentUser = SpUtils.getUserInfo();
    }

    @Override
    public int setContentView() {
        return R.layout.activity_baozhao_topicdetail;
    }

    /**
     * init views except data
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        errorView = (FailreView) findViewById(R.id.view_error);
        errorView.setOnFailClickListener(this);
        ListView listView = (ListView) findViewById(R.id.lvCommunityDetailList);
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        findViewById(R.id.tvSendPost).setOnClickListener(this);
        //header
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_topicdetail_view, null);
        fansNumText = (TextView) headerView.findViewById(R.id.tvFansNum);
        postNumText = (TextView) headerView.findViewById(R.id.tvPostNum);
        attentionButton = (TextView) headerView.findViewById(R.id.tvAttention);
        // Padding of 5 dp on each side, converted to pixels since setPadding takes pixels.
        attentionButton.setPadding(AppUtils.dpToPx(5.0F), 0, AppUtils.dpToPx(5.0F), 0);

        headerLayout = (LinearLayout) headerView.findViewById(R.id.llCommunityTopicHeader);
        topicHeader = (ViewCommunityTopicHeader) headerView.findViewById(R.id.mViewCommunityTopicHeader);

        contentText = (TextView) headerView.findViewById(R.id.tvCommunityContent);
        titleText = (TextView) headerView.findViewById(R.id.tvCommunityTitle);
        headImage = (NetImageView2) headerView.findViewById(R.id.ivHeadView);
        headImage.setType(NetImageView2.ImageShape.ROUND);
        //header end
        listView.addHeaderView(headerView);
        // posts is handed to the adapter by reference, so the later clear and addAll in
        // handlePostsResponse change what the list shows.
        posts = new ArrayList<>();
        adapter = new PostAdapter(this, posts);
        listView.setAdapter(adapter);
        // Title from the intent for now; bindTopicInfo replaces it with the server title.
        actionBars.setTitle("#" + subjectTitle + "#");

        TextView leftBtn = actionBars.getLeft_button();
        leftBtn.setText("返回");
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(this);

        TextView rightBtn = actionBars.getRightButton();
        rightBtn.setText("分享");
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(this);
        // Listeners are bound once all header views are looked up, then the first page is loaded
        // as a refresh.
        bindListeners();
        loadPosts(true);
    }


    /**
     * EventBus calls this for String events posted on its default bus; only "baozhao" is acted on,
     * by putting the swipe layout into its refreshing state.
     */
    public void onEvent(String event) {
        if ("baozhao".equals(event)) {
            swipeLayout.setRefreshing(true);
        }
    }

    /**
     * Works out the next offset and builds the page url from it, the topic id and the user id with
     * its token. Example: after two load-mores pageOffset is 2 × PAGE_SIZE; another load-more asks
     * for 3 × PAGE_SIZE and remembers 2 × PAGE_SIZE as previousOffset, while a refresh asks for 0.
     */
    protected void loadPosts(boolean refresh) {
        final int previousOffset = pageOffset;
        pageOffset = refresh ? 0 : pageOffset + AppConstants.PAGE_SIZE;
        // The url includes the offset, so each page has its own cache key; the callback saves only
        // refresh pages under it.
        final String requestUrl = String.format(AppConstants.TOPIC_POST_LIST_URL, pageOffset, AppConstants.PAGE_SIZE, subjectId, currentUser.user_id, AppUtils.computeUserToken(currentUser.user_id));
        // Offline, the cache is read at once and any swipe indicator is stopped here, since no
        // callback will stop it.
        if (!AppUtils.isNetworkConnected()) {
            CommonUtils.stopRefreshing(swipeLayout);
            loadFromCache(requestUrl, refresh, previousOffset);
        } else {
            // The full-page loading view is shown only when the swipe layout is not already
            // showing its own indicator.
            if (!swipeLayout.isRefreshing() && !swipeLayout.isLoadingMore()) {
                setLoading(true);
            }
            // The request is tagged with the activity; the callback gets refresh and
            // previousOffset so it can parse in the right mode and roll the offset back.
            HttpUtils.getInstance().get(requestUrl, new TopicPostsCallback(this, refresh, requestUrl, previousOffset)).setTag(this);
        }
    }

    /**
     * Runs a cached page through the same parser as a live response. With no cache entry, a
     * refresh swaps the list for the error view, while a load-more undoes the offset step made in
     * loadPosts.
     */
    private void loadFromCache(String requestUrl, boolean needRefresh, int previousOffset) {
        String json = InterfaceCacheDao.getInstance().getJson(requestUrl);
        if (!TextUtils.isEmpty(json)) {
            handlePostsResponse(json, needRefresh, previousOffset);
        } else {
            if (needRefresh) {
                errorView.setVisibility(View.VISIBLE);
                swipeLayout.setVisibility(View.INVISIBLE);
            } else {
                pageOffset = pageOffset - AppConstants.PAGE_SIZE;
            }
        }
    }

    /**
     * Runs only when the opener passed attentionPosition; the event names that row and whether the
     * topic is now followed (1) or not (0), read from the follow button's selected state.
     */
    private void sendAttentionEvent() {
        int attentionPosition = getIntent().getIntExtra("attentionPosition", -1);
        if (attentionPosition != -1 && attentionButton != null) {
            OnAttentionStateEvent attentionStateEvent = new OnAttentionStateEvent();
            attentionStateEvent.attentionPosition = attentionPosition;
            if (!attentionButton.isSelected()) {
                attentionStateEvent.attentionIsFocus = 0;
            } else {
                attentionStateEvent.attentionIsFocus = 1;
            }
            de.greenrobot.event.EventBus.getDefault().post(attentionStateEvent);
        }
    }

    /**
     * Outcomes: unparsable JSON shows a tip; an errcode other than "0" shows the server message
     * and restores previousOffset; a page with posts is appended, after the list is cleared and
     * the header rebound on refresh; a page without posts still binds the header on refresh and
     * sets noMoreData.
     */
    final void handlePostsResponse(String jsonResponse, boolean needRefresh, int previousOffset) {
        CommunityTopicDetailResponseModel postResponse = HttpUtils.parseJson(jsonResponse, CommunityTopicDetailResponseModel.class);
        if (postResponse == null) {
            CommonUtils.showErrorTip(this, R.string.info_json_error);
        } else if (!"0".equals(postResponse.errcode)) {
            CommonUtils.showErrorTip(this, postResponse.errmsg);
            pageOffset = previousOffset;
        } else if (postResponse.res != null && !AppUtils.isCollectionEmpty(postResponse.res.post)) {
            // Clearing waits for a response with posts, so a refresh that returns an error code or
            // no posts leaves the old rows in the list.
            if (needRefresh) {
                bindTopicInfo(postResponse.res);
                // A refresh with posts re-enables load-more after an earlier empty page.
                noMoreData = false;
                posts.clear();
            }
            posts.addAll(postResponse.res.post);
            adapter.notifyDataSetChanged();
            if (postResponse.res != null && postResponse.res.info != null) {
                subjectTitle = postResponse.res.info.title;
            }
        } else {
            if (needRefresh && postResponse.res != null) bindTopicInfo(postResponse.res);
            noMoreData = true;
        }
    }

    /**
     * Fills the header from the topic info and changes nothing when info is null. The follow
     * button's selected state mirrors is_focus "1"; onClick and sendAttentionEvent later read that
     * state.
     */
    private void bindTopicInfo(CommunityTopicDetailResponseModel.CommunityTopicDetailModel res) {
        if (res.info != null) {
            if ("1".equals(res.info.is_focus)) {
                attentionButton.setText(CommonUtils.getAppString(R.string.attention_added));
            } else {
                attentionButton.setText(CommonUtils.getAppString(R.string.attention_to_add));
            }
            attentionButton.setSelected("1".equals(res.info.is_focus));
            attentionButton.setVisibility(View.VISIBLE);
            fansNumText.setText("关注" + CommonUtils.formatCount(res.info.fans_num));
            postNumText.setText("帖子" + CommonUtils.formatCount(res.info.post_num));
            contentText.setText(res.info.desc);
            titleText.setText("#" + res.info.title + "#");
            actionBars.setTitle("#" + res.info.title + "#");
            List<UserInfoModelNew> joinlist = res.info.join_user;
            // The joined-user strip is shown only when join_user has entries; null or empty hides
            // it.
            if (joinlist != null) {
                if (joinlist.size() > 0) {
                    if (topicHeader != null) {
                        headerLayout.setVisibility(View.VISIBLE);
                        topicHeader.setData(joinlist, res.info.join_num, 0);
                    }
                } else {
                    headerLayout.setVisibility(View.GONE);
                }
            } else {
                headerLayout.setVisibility(View.GONE);
            }
            headImage.setDefaultImageResId(R.drawable.empty_photo);
            headImage.setType(NetImageView2.ImageShape.ROUND);
            headImage.setImageUrl(AppConstants.IMAGE_BASE_URL + res.info.img);
        }
    }

    /**
     * Called from initView after the header is inflated, since attentionButton and topicHeader
     * live in the header layout.
     */
    private void bindListeners() {
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
        attentionButton.setOnClickListener(this);
        topicHeader.setOnHeaderInterClickListener(this);
    }

    /**
     * The follow state is reported only if it changed on this page, before the activity finishes.
     */
    @Override
    public void onBackPressed() {
        if (attentionChanged) sendAttentionEvent();
        super.onBackPressed();
    }

    /**
     * The left and right buttons belong to the action bar; tvAttention is the follow button in the
     * list header.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_button:
                showShareDialog();
                break;
            case R.id.tvSendPost:
                startActivity(new Intent(this, CommunityBaoZhaoActivity.class).putExtra("maxNums", 9).putExtra("from", 1));
                break;
            case R.id.left_button:
                this.onBackPressed();
                break;
            case R.id.tvAttention:
                // Unfollowing asks for confirmation first, and the dialog's confirm reaches
                // onClick(LoadingDialog, int), which sends the cancel request; following is sent
                // at once.
                if (v.isSelected()) {
                    LoadingDialog dialog = new LoadingDialog(this);
                    dialog.setType(3);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setMessage("确定取消关注吗？");
                    dialog.setConfirmText("确定");
                    dialog.setCancelText("取消");
                    dialog.setConfirmListener(this);
                    dialog.show();
                } else {
                    requestAttention(true);
                }
                break;
        }
    }

    /**
     * Shares the topic as the current user: the user's nickname and avatar make the title and
     * image, and the link carries the topic id and user id. Offline, only a tip is shown.
     */
    private void showShareDialog() {
        if (!AppUtils.isNetworkConnected()) {
            CommonUtils.showErrorTip(BaoZhaoTopicDetailActivity.this, R.string.has_no_network);
        } else {
            String avator = currentUser.avatar;
            String titleString = currentUser.nickname + "  问你敢不敢回答";
            new ShareDialog(this).setTitle(titleString).setText("#" + subjectTitle + "#").setImageUrl(avator).setShareUrl(AppConstants.TOPIC_SHARE_URL + "sid=" + subjectId + "&uid=" + currentUser.user_id).setImageType(0).show();
        }
    }

    /**
     * Only clickType 0 is handled. A user with role "2" opens the teacher page, any other role
     * opens the community user page, which also gets the avatar; a null user or one without an id
     * is ignored.
     */
    @Override
    public void onHeaderInterClick(UserInfoModelNew userinfo, int position, int clickType) {
        if (clickType == 0) {
            MobclickAgent.onEvent(getApplicationContext(), "topic_person_list");
            if (userinfo != null) {
                String uid = userinfo.user_id;
                if (!TextUtils.isEmpty(uid)) {
                    if ("2".equals(userinfo.role)) {
                        Intent intent = new Intent(this, TeacherCenterActivity2.class);
                        intent.putExtra("user_id", uid);
                        startActivity(intent);
                    } else {
                        MobclickAgent.onEvent(getApplicationContext(), "homepage");
                        Intent intent = new Intent(this, CommunityUserCenterActivity.class);
                        intent.putExtra("user_id", uid);
                        intent.putExtra("user_pic", userinfo.avatar);
                        startActivity(intent);
                    }
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        loadPosts(true);
    }

    /**
     * Once noMoreData is set, the load-more indicator is simply stopped, so no request goes out
     * past the last page.
     */
    @Override
    public void onLoadMore() {
        if (noMoreData) {
            swipeLayout.setLoadingMore(false);
        } else {
            loadPosts(false);
        }
    }

    /**
     * The unfollow confirm dialog is the one dialog here that sets this listener; confirming
     * dismisses it and sends the cancel request.
     */
    @Override
    public void onClick(LoadingDialog dialog, int type) {
        dialog.dismiss();
        requestAttention(false);
    }

    /**
     * Posts to the add or cancel url with the user id, its token and the topic id as fsid;
     * AttentionCallback changes the button only after the server agrees, so it keeps its old state
     * while the request is pending.
     */
    private void requestAttention(final boolean needAdd) {
        String url;
        if (needAdd) {
            url = AppConstants.ADD_ATTENTION_URL;
        } else {
            url = AppConstants.CANCEL_ATTENTION_URL;
        }
        Map<String, String> bodyParams = new HashMap<>();
        bodyParams.put("uid", currentUser.user_id);
        bodyParams.put("gkptoken", AppUtils.computeUserToken(currentUser.user_id));
        bodyParams.put("fsid", subjectId);
        HttpUtils.getInstance().post(url, bodyParams, new AttentionCallback(this, needAdd)).setTag(this);
    }

    /**
     * Retry from the error view: hides it and reloads from the first page.
     */
    @Override
    public void onFailClick(View view, int status) {
        view.setVisibility(View.GONE);
        loadPosts(true);
    }

    /**
     * Row adapter for posts; the same instance is passed to setUserLevelText and set as each row's
     * score group listener. Rows are recycled, so bindItem resets the visibility, text and
     * listeners a previous post may have left.
     */
    static class PostAdapter extends BaseAdapter implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
        private List<FeedBaseBean> items;
        private Activity activity;
        /**
         * Width passed to the picture view: screen width less 10 dp.
         */
        private final int imageWidth;
        /**
         * Read once at construction and used for every score request from this adapter.
         */
        private final String currentUserId;

        public PostAdapter(Activity activity, List<FeedBaseBean> items) {
            this.activity = activity;
            this.items = items;
            imageWidth = AppUtils.getScreenWidth() - AppUtils.dpToPx(10.0F);
            currentUserId = SpUtils.getUserInfo().user_id;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * View-holder reuse: a new row has its views looked up once and stored as the tag, a
         * recycled row takes them from the tag; either way the row is then bound to the post at
         * position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PostViewHolder holder;
            if (convertView == null) {
                holder = new PostViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_post_baozhao, null);
                holder.headImage = (NetImageView2) convertView.findViewById(R.id.ivHeadView);
                holder.headImage.setType(NetImageView2.ImageShape.CIRCLE);
                holder.headImage.setDefaultImageResId(R.drawable.topic_default_header_icon);
                holder.levelImage = (ImageView) convertView.findViewById(R.id.iv_user_level);
                holder.contentText = (TextView) convertView.findViewById(R.id.tvCommunitContent);
                holder.nickNameText = (TextView) convertView.findViewById(R.id.tvCommunityNickName);
                holder.levelText = (TextView) convertView.findViewById(R.id.tv_user_level);
                holder.replyTimeText = (TextView) convertView.findViewById(R.id.tvReplyTime);
                holder.areaText = (TextView) convertView.findViewById(R.id.tvAreaSubject);
                holder.sealTagImage = (ImageView) convertView.findViewById(R.id.ivPostSealTag);
                holder.markNumText = (TextView) convertView.findViewById(R.id.tv_mark_nums);
                holder.topText = (TextView) convertView.findViewById(R.id.tvPostTop);
                holder.scoreText = (TextView) convertView.findViewById(R.id.tv_source);
                holder.scoreGroup = (RadioGroup) convertView.findViewById(R.id.rg_sources);
                holder.pictureView = (CommunityPicture) convertView.findViewById(R.id.mCommunityPicture);
                holder.genderImage = (ImageView) convertView.findViewById(R.id.iv_gender);
                holder.subjectTitleText = (TextView) convertView.findViewById(R.id.tvSubjectInfoTitle);
                holder.itemRoot = convertView.findViewById(R.id.llItemRoot);
                convertView.setTag(holder);
            } else {
                holder = (PostViewHolder) convertView.getTag();
            }
            bindItem(holder, items.get(position));
            return convertView;
        }

        private void bindItem(PostViewHolder holder, FeedBaseBean post) {
            Spannable postContent = EmojiSpannableUtils.toEmojiSpannable(post.content, true);
            holder.contentText.setText(postContent);
            holder.contentText.setOnLongClickListener(new TextLongClickListener());
            holder.replyTimeText.setText(CommonUtils.formatShortDateTime(post.reply_time));
            // The score summary comes from the first ext_grade entry only.
            if (!AppUtils.isCollectionEmpty(post.ext_grade)) {
                FeedBaseBean.BaoZhaoModel model = post.ext_grade.get(0);
                holder.markNumText.setText(String.valueOf(model.total_num));
                holder.scoreText.setText(model.avg_score + "分");
            }
            // Vote state is restored before the listener is attached, so restoring a recycled
            // row's check does not send a score.
            setVoteState(holder.scoreGroup, post.ext_do);
            // The group's tag is how onCheckedChanged finds which post was scored.
            holder.scoreGroup.setTag(post);
            holder.scoreGroup.setOnCheckedChangeListener(this);
            if (AppUtils.isCollectionEmpty(post.img)) {
                holder.pictureView.setVisibility(View.GONE);
            } else {
                holder.pictureView.setVisibility(View.VISIBLE);
                holder.pictureView.setImages(post.img, imageWidth);
            }
            // Tag precedence: a recommend string shows a red label; otherwise top "9" shows a blue
            // pinned label; otherwise the icon for tag_id is shown, or none when getTagIcon
            // returns 0.
            if (!TextUtils.isEmpty(post.recommend_str)) {//精华相关
                holder.sealTagImage.setVisibility(View.GONE);
                holder.topText.setVisibility(View.VISIBLE);
                holder.topText.setText(post.recommend_str);
                holder.topText.setBackgroundResource(R.drawable.round_bg_redtag);
            } else {
                if ("9".equals(post.top)) { //置顶
                    holder.topText.setBackgroundResource(R.drawable.round_bg_bluetag);
                    holder.sealTagImage.setVisibility(View.GONE);
                    holder.topText.setText("置顶");
                    holder.topText.setVisibility(View.VISIBLE);
                } else {
                    holder.topText.setVisibility(View.GONE);
                    int imageResId = CommonUtils.getTagIcon(post.tag_id);
                    if (imageResId == 0) {
                        holder.sealTagImage.setVisibility(View.GONE);
                    } else {
                        holder.sealTagImage.setVisibility(View.VISIBLE);
                        holder.sealTagImage.setImageResource(imageResId);
                    }
                }
            }
            if (!AppUtils.isCollectionEmpty(post.user)) {
                final UserInfoModelNew postUser = post.user.get(0);
                CommonUtils.setRoleTextColor(holder.levelImage, holder.nickNameText, postUser);
                CommonUtils.setUserLevelText(holder.levelText, postUser, this);
                // Province falls back to 北京 when missing, and also when the post has no user.
                holder.areaText.setText(postUser.prov_name == null ? "北京" : postUser.prov_name);
                if ("1".equals(postUser.gender)) {
                    holder.genderImage.setImageResource(R.drawable.ic_feed_man);
                } else {
                    holder.genderImage.setImageResource(R.drawable.ic_feed_woman);
                }
                if (TextUtils.isEmpty(postUser.nickname)) {
                    holder.nickNameText.setText(CommonUtils.getAppString(R.string.community_default_name));
                } else {
                    holder.nickNameText.setText(postUser.nickname);
                }
                holder.headImage.setImageUrl(postUser.avatar);
                // Avatar and nickname both open the author's page, while the whole row and the
                // content text open the post.
                holder.headImage.setOnClickListener(new UserClickListener(activity, postUser.user_id, postUser.avatar, postUser.role));
                holder.nickNameText.setOnClickListener(new UserClickListener(activity, postUser.user_id, postUser.avatar, postUser.role));
            } else {
                holder.areaText.setText("北京");
            }
            holder.itemRoot.setOnClickListener(new FeedClickListener2(activity, post));
            holder.contentText.setOnClickListener(new FeedClickListener2(activity, post));
        }

        // a negative score means not voted yet; otherwise the chosen option is shown and locked
        private void setVoteState(RadioGroup group, int source) {
            // The listener is removed first so that clearCheck and setChecked below do not fire
            // onCheckedChanged and post a score.
            group.setOnCheckedChangeListener(null);
            if (source < 0) {
                group.clearCheck();
                for (int i = 0; i < group.getChildCount(); i++) {
                    group.getChildAt(i).setEnabled(true);
                }
                // Only an unvoted row gets its listener back here; bindItem attaches it again in
                // both cases.
                group.setOnCheckedChangeListener(this);
            } else {
                // Scores run 0 to 10 in steps of two, so the child index is source / 2: for
                // example ext_do 6 checks child 3, and every child is then disabled so the vote
                // cannot change.
                RadioButton radio = (RadioButton) group.getChildAt(source / 2);
                radio.setChecked(true);
                for (int i = 0; i < group.getChildCount(); i++) {
                    group.getChildAt(i).setEnabled(false);
                }
            }
        }

        /**
         * Level text reading SVIP, VIP or 管理员 opens the same browser page; a vote image opens a
         * one-picture preview whose url comes from the view's tag.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_user_level:
                    if ("SVIP".equals(((TextView) v).getText()) || "VIP".equals(((TextView) v).getText())) {
                        activity.startActivity(new Intent(activity, BrowserActivity.class).putExtra("BROWSER_URL_INFO", "http://api.campus-guide.example/vip-detail"));
                    } else if ("管理员".equals(((TextView) v).getText())) {
                        activity.startActivity(new Intent(activity, BrowserActivity.class).putExtra("BROWSER_URL_INFO", "http://api.campus-guide.example/vip-detail"));
                    }
                    break;
                case R.id.niv_vote_img:
                    Intent intent = new Intent(activity, CommunityPreviewPicActivity.class);
                    ArrayList<String> list = new ArrayList<>();
                    list.add((String) v.getTag());
                    intent.putStringArrayListExtra("imgs", list);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(0, 0);
                    break;
                default:
                    // Any other clicked view must carry a FeedBaseBean as its tag.
                    FeedBaseBean post = (FeedBaseBean) v.getTag();
                    MobclickAgent.onEvent(activity.getApplicationContext(), "detail_thread");
                    activity.startActivity(new Intent(activity, CommunityVoteDetailActivity.class).putExtra("post_id", post.id).putExtra("edit", true));
                    break;
            }
        }

        /**
         * Maps the checked radio id to a score string: 0, 2, 4, 6 or 8 by id, and 10 for any other
         * id. The post comes from the group's tag set in bindItem.
         */
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            MobclickAgent.onEvent(activity, "option_score");
            final FeedBaseBean post = (FeedBaseBean) group.getTag();
            String score;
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
                default:
                    score = "10";
                    break;
            }
            Map<String, String> params = new ArrayMap<>();
            params.put("pid", post.id);
            params.put("score", score);
            params.put("uid", currentUserId);
            params.put("gkptoken", AppUtils.computeUserToken(currentUserId));
            // The row stays checked and enabled until ScoreCallback rebinds it.
            HttpUtils.getInstance().post(AppConstants.POST_SCORE_URL, params, new ScoreCallback(this, post, score));
        }


    }

    /**
     * Holds one row's views so recycled rows skip findViewById.
     */
    static class PostViewHolder {
        NetImageView2 headImage;
        public ImageView levelImage;
        public TextView contentText;
        public TextView nickNameText;
        public TextView levelText;
        public TextView replyTimeText;
        public TextView areaText;
        public ImageView sealTagImage;
        TextView markNumText;
        public TextView topText;
        TextView scoreText;
        RadioGroup scoreGroup;
        public ImageView genderImage;
        CommunityPicture pictureView;
        public TextView subjectTitleText;
        public View itemRoot;
    }

    /**
     * The page is parsed in the mode it was requested in; a refresh is also cached under its url
     * for offline reading. A failed page steps the offset back so the next load-more asks again.
     */
    static class TopicPostsCallback extends ResponseListener {
        /**
         * previousOffset is the offset before loadPosts moved it, used by handlePostsResponse to
         * restore it on an error code.
         */
        private final BaoZhaoTopicDetailActivity activity;
        private final boolean refresh;
        private final String url;
        private final int previousOffset;

        TopicPostsCallback(BaoZhaoTopicDetailActivity activity, boolean refresh, String url, int previousOffset) {
            this.activity = activity;
            this.refresh = refresh;
            this.url = url;
            this.previousOffset = previousOffset;
        }

        @Override
        public void onResponse(String response) {
            // Both the full-page loader and the swipe indicators are stopped before parsing,
            // whichever one was started.
            activity.setLoading(false);
            CommonUtils.stopRefreshing(activity.swipeLayout);
            activity.handlePostsResponse(response, refresh, previousOffset);
            if (refresh) {
                InterfaceCacheDao.getInstance().saveJson(url, response);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            activity.setLoading(false);
            CommonUtils.stopRefreshing(activity.swipeLayout);
            // The offset is reduced by one page on any network failure; a refresh also swaps the
            // list for the error view, whose retry reloads.
            activity.pageOffset = activity.pageOffset - AppConstants.PAGE_SIZE;
            if (refresh) {
                activity.errorView.setVisibility(View.VISIBLE);
                activity.swipeLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * On success the button shows the new state and the local follow record of type "2" follows
     * it; attentionChanged makes onBackPressed report the state to the opener.
     */
    static class AttentionCallback extends ResponseListener {
        private final BaoZhaoTopicDetailActivity activity;
        private final boolean attention;

        /**
         * attention is true for a follow request and false for an unfollow.
         */
        AttentionCallback(BaoZhaoTopicDetailActivity activity, boolean attention) {
            this.activity = activity;
            this.attention = attention;
        }

        @Override
        public void onResponse(String response) {
            StrRspModel rspModel = HttpUtils.parseJson(response, StrRspModel.class);
            if (rspModel == null) {
                CommonUtils.showErrorTip(activity, R.string.info_json_error);
            } else if ("0".equals(rspModel.state)) {
                CommonUtils.showErrorTip(activity, rspModel.errmsg);
            } else {
                activity.attentionButton.setSelected(attention);
                activity.attentionButton.setText(CommonUtils.getAppString(attention
                        ? R.string.attention_added : R.string.attention_to_add));
                activity.attentionChanged = true;
                if (attention) {
                    FocusCacheDao.getInstance().saveFocusByStrings("2", activity.subjectId, null);
                } else {
                    FocusCacheDao.getInstance().removeFocusByStrings("2", activity.subjectId);
                }
                // The stored follow count is raised or lowered together with the local follow
                // record.
                SpUtils.updateFocusNum(attention);
            }
        }
    }

    /**
     * A counted score is written into the post's first grade entry and locks the row on the chosen
     * score; otherwise the row is rebound so the choice is undone.
     */
    static class ScoreCallback extends ResponseListener {
        /**
         * Holds the post object itself, so the writes below change the item the list shows.
         */
        private final PostAdapter adapter;
        private final FeedBaseBean post;
        private final String score;

        ScoreCallback(PostAdapter adapter, FeedBaseBean post, String score) {
            this.adapter = adapter;
            this.post = post;
            this.score = score;
        }

        @Override
        public void onResponse(String response) {
            BaoZhaoResultModel resultModel = HttpUtils.parseJson(response, BaoZhaoResultModel.class);
            if (resultModel != null && "1".equals(resultModel.state) && resultModel.res != null) {
                if (!AppUtils.isCollectionEmpty(post.ext_grade)) {
                    post.ext_grade.get(0).avg_score = Float.valueOf(resultModel.res.avg_score);
                    post.ext_grade.get(0).total_num = resultModel.res.total_num;
                }
                // Setting ext_do to the chosen score makes setVoteState lock the row on it at the
                // next bind; for score "6" that is child 3.
                post.ext_do = Integer.parseInt(score);
            } else if (resultModel != null) {
                CommonUtils.showErrorTip(adapter.activity, resultModel.errmsg);
            }
            // Rebinding runs in every case, so after a failed or unparsable reply setVoteState
            // restores the row from the unchanged ext_do; an unparsable reply shows no tip.
            adapter.notifyDataSetChanged();
        }
    }
}
