/*
 * Shows one topic's posts in a pull-to-refresh list under a topic header, and lets the user follow
 * or unfollow the topic, share it and vote inside vote posts. initView builds the header and
 * adapter and calls loadPosts, which fetches a page over HTTP or, when offline, reads it from a
 * JSON cache keyed by the request URL. parsePosts then fills the shared postList and the header.
 * The offset, noMoreData and attentionChanged fields carry paging and follow state between the
 * refresh callbacks, the response callbacks and onBackPressed. A sticky "voteSuccess" string event
 * puts the list back into its refreshing state, and leaving the screen reports a changed follow
 * state to the opener.
 */
package com.jalsaza.universitystrategy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.database.FocusCacheDao;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.EventBusModel.OnAttentionStateEvent;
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
import com.jalsaza.universitystrategy.widget.NetImageView;
import com.jalsaza.universitystrategy.widget.NetImageView2;
import com.jalsaza.universitystrategy.widget.ViewCommunityTopicHeader;
import com.jalsaza.universitystrategy.widget.VoteResultView;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;
import com.jalsaza.universitystrategy.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is itself the listener for clicks, retry, header avatars, the confirm dialog,
 * refresh and load-more, and the static callback classes below reach back into its package-private
 * fields.
 */
public class VoteTopicDetailActivity extends BaseLoadActivity implements
        View.OnClickListener, FailreView.FailClickListener,
        ViewCommunityTopicHeader.OnHeaderInterClickListener,
        LoadingDialog.OnDialogClickListener, OnRefreshListener, OnLoadMoreListener {

    // 话题ID
    String subjectId;
    // 话题名字
    private String subjectTitle;

    /**
     * Backing list shared by reference with PostAdapter; parsePosts clears and appends it and then
     * calls notifyDataSetChanged.
     */
    List<FeedBaseBean> postList;
    SwipeToLoadLayout refreshLayout;
    private PostAdapter adapter;
    /**
     * Offset of the last page requested. It is 0 after a refresh, and a load-more that gets
     * nothing takes it back one page size, so the next load-more asks for the same page again.
     */
    int offset;
    private TextView fansNumView;
    private TextView postNumView;
    TextView attentionView;
    FailreView errorView;
    private ViewCommunityTopicHeader topicHeader;
    private LinearLayout joinUserLayout;
    private TextView contentView;
    private TextView titleView;
    private NetImageView2 headView;
    /**
     * Set when a parse yields no posts, after which onLoadMore only closes its indicator. Only a
     * refresh that returns posts clears it.
     */
    private boolean noMoreData;

    /**
     * Logged-in user, read once in initData. Its user_id and the token derived from it go into
     * every list, follow and share request, so it must not be null.
     */
    private UserInfoModelNew currentUser;
    /**
     * Set by AttentionResponseCallback after a follow or unfollow succeeds; onBackPressed reports
     * the state only when this is true.
     */
    boolean attentionChanged;

    @Override
    protected void initData() {
        setActionBarVisible(true);
        // Registration is what lets onEvent receive the vote-success string event.
        EventBus.getDefault().register(this);
        // subject_id keys every request; subject_title is the title only until a parsed response
        // replaces it.
        subjectId = getIntent().getStringExtra("subject_id");
        subjectTitle = getIntent().getStringExtra("subject_title");
        currentUser = SpUtils.getUserInfo();
    }

    @Override
    public int setContentView() {
        return R.layout.activity_vote_topicdetail;
    }

    @Override
    public void initView(Bundle saveInstanceState) {
        errorView = (FailreView) findViewById(R.id.view_error);
        // Clicks on the retry view come back to onFailClick.
        errorView.setOnFailClickListener(this);
        ListView topicPostList = (ListView) findViewById(R.id.lvCommunityDetailList);
        refreshLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        findViewById(R.id.tvSendPost).setOnClickListener(this);

        // 初始化头部信息
        View headerView = LayoutInflater.from(this).inflate(
                R.layout.header_topicdetail_view, null);
        fansNumView = (TextView) headerView.findViewById(R.id.tvFansNum);
        postNumView = (TextView) headerView.findViewById(R.id.tvPostNum);
        attentionView = (TextView) headerView.findViewById(R.id.tvAttention);
        // Gives the follow button 5 dp of horizontal padding on each side of its text.
        attentionView.setPadding(AppUtils.dpToPx(5.0F), 0, AppUtils.dpToPx(5.0F), 0);

        joinUserLayout = (LinearLayout) headerView
                .findViewById(R.id.llCommunityTopicHeader);
        topicHeader = (ViewCommunityTopicHeader) headerView
                .findViewById(R.id.mViewCommunityTopicHeader);
        contentView = (TextView) headerView
                .findViewById(R.id.tvCommunityContent);
        titleView = (TextView) headerView.findViewById(R.id.tvCommunityTitle);
        headView = (NetImageView2) headerView.findViewById(R.id.ivHeadView);
        // The round shape is set before any image arrives; bindTopicInfo sets it again together
        // with the default image.
        headView.setType(NetImageView2.ImageShape.ROUND);

        // The header becomes the list's first row and scrolls with the posts; it is added before
        // setAdapter is called.
        topicPostList.addHeaderView(headerView);

        postList = new ArrayList<FeedBaseBean>();
        // The adapter keeps this same list instance, so later changes to postList show after
        // notifyDataSetChanged.
        adapter = new PostAdapter(this, postList);
        topicPostList.setAdapter(adapter);

        // Title taken from the intent; bindTopicInfo overwrites it with the server's title once a
        // refresh is parsed.
        actionBars.setTitleText("#" + subjectTitle + "#");
        TextView left_button = actionBars.getLeft_button();
        left_button.setText("返回");
        left_button.setVisibility(View.VISIBLE);
        left_button.setOnClickListener(this);

        TextView rightButton = actionBars.getRightButton();
        rightButton.setText("分享");
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);

        // Must run after the header views are found, because it attaches listeners to
        // attentionView and topicHeader.
        bindListeners();

        // The first load is a refresh: it asks for offset 0, and the header is bound from its
        // response.
        loadPosts(true);
    }

    /**
     * 处理投票成功后获取最新数据
     */
    public void onEvent(String event){
        // Only the exact string "voteSuccess" is handled, and its sticky copy is removed so it is
        // not delivered again.
        if("voteSuccess".equals(event)){
            EventBus.getDefault().removeStickyEvent(event);
            // Skipped when a refresh is already showing, so repeated events don't restart it.
            if(!refreshLayout.isRefreshing()){
                refreshLayout.setRefreshing(true);
            }
        }
    }

    protected void loadPosts(boolean refresh) {
        // With a page size of 10, a refresh asks for offset 0 and each load-more adds 10 (10, 20,
        // ...). A failed request or an empty cache on a load-more subtracts 10 again, so the same
        // offset is asked for next time.
        offset = refresh ? 0 : offset + AppConstants.PAGE_SIZE;
        // The formatted URL is both the request and the cache key. It holds the offset, page size,
        // topic id, user id and token, so a cached page is found only for the same user and the
        // same offset.
        String url = String.format(AppConstants.TOPIC_POST_LIST_URL, offset, AppConstants.PAGE_SIZE,
                subjectId, currentUser.user_id, AppUtils.computeUserToken(currentUser.user_id));

        // When offline, the indicator stops at once and the page comes from the cache. This class
        // saves only refresh responses, so the offset-0 page is the one it stores.
        if (!AppUtils.isNetworkConnected()) {
            CommonUtils.stopRefreshing(refreshLayout);
            loadPostsFromCache(url, refresh);
        } else {
            // A pull or a load-more already shows its own indicator, so the page-wide loading
            // state is shown only for loads started some other way, such as the first load and
            // retries.
            if (!refreshLayout.isRefreshing() && !refreshLayout.isLoadingMore()) {
                setLoading(true);
            }

            HttpUtils.getInstance().get(url,
                    new PostsResponseCallback(this, refresh, url))
                    .setTag(this);
        }
    }

    private void loadPostsFromCache(String url, boolean refresh) {
        // The lookup uses the full request URL as the key.
        String responseStr = InterfaceCacheDao.getInstance().getJson(url);
        if (!TextUtils.isEmpty(responseStr)) {
            parsePosts(responseStr, refresh);
        } else if (refresh) {
            errorView.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.INVISIBLE);
        } else {
            // A load-more with no cached page takes back the step that loadPosts added.
            offset = offset - AppConstants.PAGE_SIZE;
        }
    }

    /**
     * 发送关注事件
     */
    private void sendAttentionEvent() {
        // -1 means the opener passed no position, and then nothing is posted.
        int attentionPosition = getIntent().getIntExtra("attentionPosition", -1);
        if (attentionPosition != -1 && attentionView != null) {
            OnAttentionStateEvent event = new OnAttentionStateEvent();
            event.attentionPosition = attentionPosition;
            // The button's selected flag is read as the current follow state. It is set by
            // bindTopicInfo and by a successful follow or unfollow call.
            if (!attentionView.isSelected()) {
                // 取消关注
                event.attentionIsFocus = 0;
            } else {
                // 关注
                event.attentionIsFocus = 1;
            }
            EventBus.getDefault().post(event);
        }
    }

    /**
     * 解析服务器返回的帖子信息
     */
    final void parsePosts(String responseStr, boolean refresh) {
        // A null model means the JSON did not parse.
        CommunityTopicDetailResponseModel model = HttpUtils.parseJson(responseStr, CommunityTopicDetailResponseModel.class);
        if (model == null) {
            CommonUtils.showErrorTip(this, R.string.info_json_error);
        } else if (!"0".equals(model.errcode)) {
            CommonUtils.showErrorTip(this, model.errmsg);
        } else {

            if (model.res != null
                    && !AppUtils.isCollectionEmpty(model.res.post)) {
                // Only a refresh rebinds the header, clears noMoreData and drops the old rows
                // before the new page is appended; a load-more just appends.
                if (refresh) {
                    bindTopicInfo(model.res);
                    noMoreData = false;
                    postList.clear();
                }
                postList.addAll(model.res.post);
                adapter.notifyDataSetChanged();

            } else {
                // An empty page still binds the header on a refresh, and it marks the end so that
                // onLoadMore stops asking.
                if (refresh) {
                    bindTopicInfo(model.res);
                }
                noMoreData = true;
            }
        }

        // Runs whatever the errcode was, so shareTopic uses the latest server title whenever info
        // was present.
        if (model != null && model.res != null && model.res.info != null) {
            subjectTitle = model.res.info.title;
        }
    }

    /**
     * 绑定话题信息
     */
    private void bindTopicInfo(CommunityTopicDetailResponseModel.CommunityTopicDetailModel topicInfo) {
        // A null topic or a null info leaves the header untouched.
        if (topicInfo != null && topicInfo.info != null) {
            // is_focus "1" means followed. The selected flag is kept in step with the text because
            // onClick and sendAttentionEvent read it.
            if ("1".equals(topicInfo.info.is_focus)) {
                attentionView.setText(CommonUtils.getAppString(R.string.attention_added));
            } else {
                attentionView.setText(CommonUtils.getAppString(R.string.attention_to_add));
            }

            attentionView.setSelected("1".equals(topicInfo.info.is_focus));
            attentionView.setVisibility(View.VISIBLE);

            fansNumView.setText("关注" + CommonUtils.formatCount(topicInfo.info.fans_num));
            postNumView.setText("帖子" + CommonUtils.formatCount(topicInfo.info.post_num));
            contentView.setText(topicInfo.info.desc);
            titleView.setText("#" + topicInfo.info.title + "#");
            actionBars.setTitleText("#" + topicInfo.info.title + "#");

            List<UserInfoModelNew> joinUserList = topicInfo.info.join_user;

            // The join avatars show only for a non-empty list, and a null or empty list hides the
            // row. join_num is passed along with the list.
            if (joinUserList != null) {
                if (joinUserList.size() > 0) {
                    if (topicHeader != null) {
                        joinUserLayout.setVisibility(View.VISIBLE);
                        topicHeader.setData(joinUserList, topicInfo.info.join_num,
                                0);
                    }
                } else {
                    joinUserLayout.setVisibility(View.GONE);
                }
            } else {
                joinUserLayout.setVisibility(View.GONE);
            }

            headView.setDefaultImageResId(R.drawable.empty_photo);
            headView.setType(NetImageView2.ImageShape.ROUND);
            // The image path is relative and is joined to IMAGE_BASE_URL.
            headView.setImageUrl(AppConstants.IMAGE_BASE_URL + topicInfo.info.img);
        }

    }

    /**
     * 绑定事件监听
     */
    private void bindListeners() {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);

        attentionView.setOnClickListener(this);
        topicHeader.setOnHeaderInterClickListener(this);
    }

    @Override
    public void onBackPressed() {

        // Only a follow or unfollow that succeeded during this visit is reported.
        if (attentionChanged) {
            sendAttentionEvent();
        }

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_button:
                shareTopic();
                break;
            case R.id.tvSendPost:
                // Opens the vote composer with no extras.
                startActivity(new Intent(this, BuildVoteActivity.class));
                break;
            case R.id.left_button:
                onBackPressed();
                break;
            case R.id.tvAttention:
                // 关注与取消关注
                if (v.isSelected()) {
                    LoadingDialog dialog = new LoadingDialog(this);
                    dialog.setType(3);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setMessage("确定取消关注吗？");
                    dialog.setConfirmText("确定");
                    dialog.setCancelText("取消");
                    dialog.setConfirmListener(this);
                    dialog.show();
                } else {// 关注
                    toggleAttention(true);
                }
                break;
        }
    }

    /**
     * 分享
     */
    private void shareTopic() {
        if (!AppUtils.isNetworkConnected()) {
            CommonUtils.showErrorTip(this, R.string.has_no_network);
        } else {
            // The share card uses the current user's avatar and nickname with the topic title, not
            // the topic's own image.
            String imgUrl = currentUser.avatar;
            String title = currentUser.nickname + "  问你敢不敢回答";
            new ShareDialog(this)
                    .setTitle(title)
                    .setText("#" + subjectTitle + "#")
                    .setImageUrl(imgUrl)
                    .setShareUrl(AppConstants.TOPIC_SHARE_URL + "sid=" + subjectId + "&uid="
                            + currentUser.user_id).setImageType(0).show();
        }
    }

    @Override
    public void onHeaderInterClick(UserInfoModelNew joinUser, int headerType,
                                int type) {
        // Only type 0 is handled, and headerType is not read.
        switch (type) {
            case 0:
                // This analytics event is logged on every type-0 click, before the user checks.
                MobclickAgent.onEvent(getApplicationContext(),
                        "topic_person_list");
                if (joinUser != null) {
                    String userID = joinUser.user_id;
                    if (!TextUtils.isEmpty(userID)) {
                        // Role "2" opens the teacher page with only the user_id. Any other role
                        // logs a homepage event and opens the community user page with the user_id
                        // and the avatar.
                        if ("2".equals(joinUser.role)) {//老师
                            Intent teacherIntent = new Intent(
                                    VoteTopicDetailActivity.this,
                                    TeacherCenterActivity2.class);
                            teacherIntent.putExtra("user_id", userID);
                            startActivity(teacherIntent);
                        } else {//普通用户
                            MobclickAgent.onEvent(getApplicationContext(),
                                    "homepage");
                            Intent userIntent = new Intent(
                                    VoteTopicDetailActivity.this,
                                    CommunityUserCenterActivity.class);
                            userIntent.putExtra("user_id", userID);
                            userIntent.putExtra("user_pic", joinUser.avatar);
                            startActivity(userIntent);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh always reloads from offset 0.
        loadPosts(true);
    }

    @Override
    public void onLoadMore() {
        // Once a page came back empty, load-more just closes its indicator and sends no request.
        if (noMoreData) {
            refreshLayout.setLoadingMore(false);
        } else {
            loadPosts(false);
        }
    }

    @Override
    public void onClick(LoadingDialog dlg, int clickType) {
        // clickType is not checked. This listener is registered only as the confirm action of the
        // unfollow dialog, so any call here means unfollow.
        dlg.dismiss();
        toggleAttention(false);
    }

    private void toggleAttention(boolean follow) {
        // follow picks the add or the cancel endpoint; the form is the same for both.
        String api = follow ? AppConstants.ATTENTION_ADD_URL
                : AppConstants.ATTENTION_CANCEL_URL;
        HashMap<String, String> formData = new HashMap<String, String>();
        formData.put("uid", currentUser.user_id);
        // The token is derived from the user id, as it is in the list URL.
        formData.put("gkptoken", AppUtils.computeUserToken(currentUser.user_id));
        formData.put("fsid", subjectId);

        // The callback gets the intended state, which it applies only if the server reports
        // success.
        HttpUtils.getInstance().post(api, formData, new AttentionResponseCallback(this, follow)).setTag(this);
    }

    @Override
    public void onFailClick(View view, int failType) {
        // Hides the retry view and shows the list again before reloading; another failed refresh
        // shows the retry view again.
        view.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
        loadPosts(true);
    }

    /**
     * Renders each post as either a vote row or a normal row. It holds the Activity for inflating
     * rows and starting screens, and it handles clicks on the vote image, the level text and the
     * other-answers link itself.
     */
    static class PostAdapter extends BaseAdapter implements View.OnClickListener {

        private Activity context;
        private List<FeedBaseBean> posts;
        private final int imageWidth;

        public PostAdapter(Activity context, List<FeedBaseBean> posts) {
            this.context = context;
            this.posts = posts;
            // Picture grid width is the screen width less 10 dp; it is passed to CommunityPicture
            // for normal posts.
            imageWidth = AppUtils.getScreenWidth() - AppUtils.dpToPx(10.0F);
        }

        @Override
        public int getItemViewType(int position) {
            FeedBaseBean item = posts.get(position);
            // Type 0 is the vote layout and is chosen for type "5" and for null items; every other
            // post is type 1 and uses the normal layout. For example, type "5" gives 0 and type
            // "1" gives 1.
            return item == null ? 0 : "5".equals(item.type) ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            // With two types, the list only hands back a recycled row of the same layout, so the
            // holder read in getView matches.
            return 2;
        }

        @Override
        public int getCount() {
            return posts.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the post; getView reads posts straight from the list.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            int type = getItemViewType(position);
            // Both branches fill the same ViewHolder class, but only with the fields their layout
            // has. Vote rows have no pictureView, and normal rows have no voteImage,
            // otherAnswersView or voteResultView, so each bind method touches only its own fields.
            if (type == 0) {
                if (convertView == null) {
                    holder = new ViewHolder();
                    // Inflated with no parent, so the item layout's root layout params are not
                    // applied against the list.
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.item_post_vote, null);
                    holder.levelText = (TextView) convertView
                            .findViewById(R.id.tv_user_level);
                    holder.levelIcon = (ImageView) convertView
                            .findViewById(R.id.iv_user_level);
                    holder.avatarView = (NetImageView2) convertView
                            .findViewById(R.id.ivHeadView);
                    holder.avatarView
                            .setDefaultImageResId(R.drawable.topic_default_header_icon);
                    holder.avatarView.setType(NetImageView2.ImageShape.CIRCLE);
                    holder.sealTag = (ImageView) convertView
                            .findViewById(R.id.ivPostSealTag);

                    holder.genderIcon = (ImageView) convertView
                            .findViewById(R.id.iv_gender);
                    holder.areaView = (TextView) convertView
                            .findViewById(R.id.tvAreaSubject);

                    holder.nickNameView = (TextView) convertView
                            .findViewById(R.id.tvCommunityNickName);
                    holder.replyTimeView = (TextView) convertView
                            .findViewById(R.id.tvReplyTime);
                    holder.topTagView = (TextView) convertView
                            .findViewById(R.id.tvPostTop);
                    holder.contentView = (TextView) convertView
                            .findViewById(R.id.tvCommunitContent);
                    holder.subjectTitleView = (TextView) convertView
                            .findViewById(R.id.tvSubjectInfoTitle);
                    holder.voteImage = (NetImageView) convertView
                            .findViewById(R.id.niv_vote_img);
                    holder.otherAnswersView = (TextView) convertView
                            .findViewById(R.id.tv_other_answers);
                    holder.voteResultView = (VoteResultView) convertView
                            .findViewById(R.id.ll_vote_opts);

                    holder.rootView = convertView
                            .findViewById(R.id.llItemRoot);
                    // The holder is stored on the row's tag, so a recycled row skips the view
                    // lookups.
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                bindVotePost(holder, posts.get(position));

            } else {

                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.item_post_normal2, null);
                    holder.levelText = (TextView) convertView
                            .findViewById(R.id.tv_user_level);
                    holder.levelIcon = (ImageView) convertView
                            .findViewById(R.id.iv_user_level);
                    holder.sealTag = (ImageView) convertView
                            .findViewById(R.id.ivPostSealTag);

                    holder.pictureView = (CommunityPicture) convertView
                            .findViewById(R.id.mCommunityPicture);

                    holder.avatarView = (NetImageView2) convertView
                            .findViewById(R.id.ivHeadView);

                    holder.avatarView
                            .setDefaultImageResId(R.drawable.topic_default_header_icon);
                    holder.avatarView.setType(NetImageView2.ImageShape.CIRCLE);

                    holder.nickNameView = (TextView) convertView
                            .findViewById(R.id.tvCommunityNickName);
                    holder.areaView = (TextView) convertView
                            .findViewById(R.id.tvAreaSubject);
                    holder.replyTimeView = (TextView) convertView
                            .findViewById(R.id.tvReplyTime);
                    holder.topTagView = (TextView) convertView
                            .findViewById(R.id.tvPostTop);
                    holder.contentView = (TextView) convertView
                            .findViewById(R.id.tvCommunitContent);
                    holder.subjectTitleView = (TextView) convertView
                            .findViewById(R.id.tvSubjectInfoTitle);
                    holder.genderIcon = (ImageView) convertView
                            .findViewById(R.id.iv_gender);
                    holder.rootView = convertView
                            .findViewById(R.id.llItemRoot);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                bindNormalPost(holder, posts.get(position));

            }

            return convertView;
        }

        /**
         * Binds a normal post into a fresh or recycled type-1 row.
         */
        private void bindNormalPost(ViewHolder holder, FeedBaseBean item) {
            // Content is converted to emoji spans. A long press goes to TextLongClickListener, and
            // a tap opens the post just as a tap on the row does.
            holder.contentView.setText(EmojiSpannableUtils.toEmojiSpannable(item.content, true));
            holder.contentView
                    .setOnLongClickListener(new TextLongClickListener());

            holder.replyTimeView.setText(CommonUtils.formatShortDateTime(item.reply_time));
            holder.areaView.setTextColor(CommonUtils.getAppColor(R.color.grey_bcbcbc));

            // With no images the grid is hidden; otherwise it lays them out at imageWidth.
            if (AppUtils.isCollectionEmpty(item.img)) {
                holder.pictureView.setVisibility(View.GONE);
            } else {
                holder.pictureView.setVisibility(View.VISIBLE);
                holder.pictureView.setImages(item.img, imageWidth);
            }

            // Tag order: a recommend string wins with a red tag, then top "9" with a blue 置顶 tag,
            // and otherwise the icon for tag_id is used. The seal icon and the text tag are never
            // shown together.
            if (!TextUtils.isEmpty(item.recommend_str)) {
                holder.sealTag.setVisibility(View.GONE);
                holder.topTagView.setVisibility(View.VISIBLE);
                holder.topTagView.setText(item.recommend_str);
                holder.topTagView
                        .setBackgroundResource(R.drawable.round_bg_redtag);
            } else if ("9".equals(item.top)) {
                holder.topTagView
                        .setBackgroundResource(R.drawable.round_bg_bluetag);
                holder.sealTag.setVisibility(View.GONE);
                holder.topTagView.setText("置顶");
                holder.topTagView.setVisibility(View.VISIBLE);
            } else {
                holder.topTagView.setVisibility(View.GONE);
                int tagDr = CommonUtils.getTagIcon(item.tag_id);
                // getTagIcon returns 0 when there is no icon.
                if (tagDr == 0) {
                    holder.sealTag.setVisibility(View.GONE);
                } else {
                    holder.sealTag.setVisibility(View.VISIBLE);
                    holder.sealTag.setImageResource(tagDr);
                }
            }

            // Only the first user of the post is shown, and a null prov_name falls back to 北京.
            if (!AppUtils.isCollectionEmpty(item.user)) {
                UserInfoModelNew user = item.user.get(0);
                CommonUtils.setRoleTextColor(holder.levelIcon, holder.nickNameView, user);
                CommonUtils.setUserLevelText(holder.levelText, user, this);
                holder.areaView.setText(user.prov_name == null ? "北京"
                        : user.prov_name);

                // Gender "1" shows the male icon; any other value, null included, shows the female
                // icon.
                if ("1".equals(user.gender)) {
                    holder.genderIcon.setImageResource(R.drawable.ic_feed_man);
                } else {
                    holder.genderIcon
                            .setImageResource(R.drawable.ic_feed_woman);
                }

                if (TextUtils.isEmpty(user.nickname)) {
                    holder.nickNameView.setText(CommonUtils.getAppString(R.string.community_default_name));
                } else {
                    holder.nickNameView.setText(user.nickname);
                }

                holder.avatarView.setImageUrl(user.avatar);
                // The avatar and the nickname both open the author's page through
                // UserClickListener, with id, avatar and role.
                holder.avatarView.setOnClickListener(new UserClickListener(
                        context, user.user_id, user.avatar, user.role));
                holder.nickNameView.setOnClickListener(new UserClickListener(
                        context, user.user_id, user.avatar, user.role));
            } else {
                holder.areaView.setText("北京");
            }

            // INVISIBLE rather than GONE, so the space stays in the row.
            holder.subjectTitleView.setVisibility(View.INVISIBLE);

            holder.rootView.setOnClickListener(new FeedClickListener2(context,
                    item));

            holder.contentView.setOnClickListener(new FeedClickListener2(
                    context, item));
        }

        /**
         * Binds a type-0 vote row: content, first image, tag, author, vote options and the
         * other-answers link.
         */
        private void bindVotePost(ViewHolder holder, FeedBaseBean item) {

            holder.contentView.setText(EmojiSpannableUtils.toEmojiSpannable(item.content, true));
            holder.contentView
                    .setOnLongClickListener(new TextLongClickListener());

            holder.replyTimeView.setText(CommonUtils.formatShortDateTime(item.reply_time));
            holder.replyTimeView
                    .setTextColor(CommonUtils.getAppColor(R.color.community_post_repytime_text_color));
            // 显示图片，如果有的话
            if (AppUtils.isCollectionEmpty(item.img)) {
                holder.voteImage.setVisibility(View.GONE);
            } else {
                holder.voteImage.setDefaultImageResId(R.drawable.empty_photo);
                holder.voteImage.setVisibility(View.VISIBLE);
                // Only the first image is used. The joined URL, with every "/thumb" removed, is
                // loaded and is also kept under tag_first for the preview click.
                String imgStr = (AppConstants.IMAGE_BASE_URL + item.img.get(0))
                        .replace("/thumb", "");
                holder.voteImage.setImageUrl(imgStr);
                holder.voteImage.setTag(R.id.tag_first, imgStr);
                holder.voteImage.setOnClickListener(this);
            }

            // Top "9" shows the top tag with whatever text the layout already holds; no text or
            // background is set here.
            if ("9".equals(item.top)) {
                holder.sealTag.setVisibility(View.GONE);
                holder.topTagView.setVisibility(View.VISIBLE);
            } else {
                holder.topTagView.setVisibility(View.GONE);
                int tagDr = CommonUtils.getTagIcon(item.tag_id);
                if (tagDr == 0) {
                    holder.sealTag.setVisibility(View.GONE);
                } else {
                    holder.sealTag.setVisibility(View.VISIBLE);
                    holder.sealTag.setImageResource(tagDr);
                }
            }

            if (!AppUtils.isCollectionEmpty(item.user)) {
                UserInfoModelNew user = item.user.get(0);
                // An empty nickname shows 未知.
                if (TextUtils.isEmpty(user.nickname)) {
                    holder.nickNameView.setText("未知");
                } else {
                    holder.nickNameView.setText(user.nickname);
                }

                holder.areaView.setText(user.prov_name == null ? "北京"
                        : user.prov_name);
                if ("1".equals(user.gender)) {
                    holder.genderIcon.setImageResource(R.drawable.ic_feed_man);
                } else {
                    holder.genderIcon
                            .setImageResource(R.drawable.ic_feed_woman);
                }

                holder.avatarView.setImageUrl(user.avatar);
                CommonUtils.setRoleTextColor(holder.levelIcon, holder.nickNameView, user);
                CommonUtils.setUserLevelText(holder.levelText, user, this);

                holder.avatarView.setOnClickListener(new UserClickListener(
                        context, user.user_id, user.avatar, user.role));
                holder.nickNameView.setOnClickListener(new UserClickListener(
                        context, user.user_id, user.avatar, user.role));

            } else {
                holder.areaView.setText("北京");

                // With no author the avatar URL is cleared and the name set to 未知, so a recycled
                // row does not keep the previous author.
                holder.avatarView.setImageUrl(null);
                holder.nickNameView.setText("未知");
            }

            holder.rootView.setOnClickListener(new FeedClickListener2(context,
                    item));

            holder.contentView.setOnClickListener(new FeedClickListener2(
                    context, item));

            // Vote options are set only when ext_vote has an entry. The first result and the
            // current ext_do are shown, and a vote writes back through VoteOptionCallback.
            if (!AppUtils.isCollectionEmpty(item.ext_vote)) {
                holder.voteResultView.setResult(item.ext_vote.get(0), item.ext_do,
                        new VoteOptionCallback(this, item));
            }

            // The post is stored on the tag, and the adapter's onClick reads it in its default
            // branch to open the vote detail.
            holder.otherAnswersView.setTag(item);
            holder.otherAnswersView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // Any id not listed, including tv_other_answers, lands in default. That branch casts
            // the plain tag to FeedBaseBean, so only views whose tag is a post should be
            // routed here.
            switch (v.getId()) {
                default:
                    // Reached from tv_other_answers, whose tag bindVotePost set to the post. It
                    // opens that post's detail with its post_id and edit set to true.
                    FeedBaseBean post = (FeedBaseBean) v.getTag();
                    MobclickAgent.onEvent(context
                            .getApplicationContext(), "detail_thread");
                    context.startActivity(new Intent(context,
                            CommunityVoteDetailActivity.class).putExtra(
                            "post_id", post.id).putExtra("edit", true));
                    break;
                // The URL saved in bindVotePost is passed as a one-item list, and
                // overridePendingTransition(0, 0) turns off the switch animation.
                case R.id.niv_vote_img:
                    Intent intent = new Intent(context,
                            CommunityPreviewPicActivity.class);
                    ArrayList<String> images = new ArrayList<String>();
                    images.add((String) v.getTag(R.id.tag_first));
                    intent.putStringArrayListExtra("imgs", images);
                    context.startActivity(intent);
                    context.overridePendingTransition(0, 0);
                    break;
                // The level texts SVIP, VIP and 管理员 all open the same browser page; any other
                // level text does nothing.
                case R.id.tv_user_level:
                    if ("SVIP".equals(((TextView) v).getText())
                            || "VIP".equals(((TextView) v).getText())) {
                        context.startActivity(new Intent(context,
                                BrowserActivity.class).putExtra(
                                "BROWSER_URL_INFO",
                                "http://api.campusguide.example/vip-detail"));
                    } else if ("管理员".equals(((TextView) v).getText())) {
                        context.startActivity(new Intent(context,
                                BrowserActivity.class).putExtra(
                                "BROWSER_URL_INFO",
                                "http://api.campusguide.example/vip-detail"));
                    }
                    break;
            }
        }
    }

    /**
     * One holder type serves both layouts, and the fields a layout lacks stay null.
     */
    static class ViewHolder {
        NetImageView2 avatarView;
        ImageView levelIcon;
        ImageView sealTag;
        TextView nickNameView;
        TextView areaView;
        TextView replyTimeView;
        TextView topTagView;
        TextView contentView;
        TextView subjectTitleView;
        View rootView;
        public TextView levelText;
        public ImageView genderIcon;
        public NetImageView voteImage;
        public TextView otherAnswersView;
        public VoteResultView voteResultView;
        public CommunityPicture pictureView;
    }

    /**
     * The page is parsed in the mode it was requested in; a refresh is also cached under its url
     * for offline reading. A failed page steps the offset back so the next load-more asks again.
     */
    static class PostsResponseCallback extends ResponseListener {
        private final VoteTopicDetailActivity activity;
        private final boolean refresh;
        private final String url;

        PostsResponseCallback(VoteTopicDetailActivity activity, boolean refresh, String url) {
            this.activity = activity;
            this.refresh = refresh;
            this.url = url;
        }

        @Override
        public void onResponse(String response) {
            // The loading state and refresh indicator are cleared before parsing, on success and
            // on error alike.
            activity.setLoading(false);
            CommonUtils.stopRefreshing(activity.refreshLayout);
            activity.parsePosts(response, refresh);
            // The response is cached after parsing even when its body carried a non-zero errcode.
            if (refresh) {
                InterfaceCacheDao.getInstance().saveJson(url, response);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            activity.setLoading(false);
            CommonUtils.stopRefreshing(activity.refreshLayout);
            activity.offset = activity.offset - AppConstants.PAGE_SIZE;
            // A failed refresh replaces the list with the retry view; a failed load-more leaves
            // the list in place.
            if (refresh) {
                activity.errorView.setVisibility(View.VISIBLE);
                activity.refreshLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * On success the button shows the new state and the local follow record of type "2" follows
     * it; attentionChanged makes onBackPressed report the state to the opener.
     */
    static class AttentionResponseCallback extends ResponseListener {
        private final VoteTopicDetailActivity activity;
        private final boolean attention;

        AttentionResponseCallback(VoteTopicDetailActivity activity, boolean attention) {
            this.activity = activity;
            this.attention = attention;
        }

        @Override
        public void onResponse(String response) {
            StrRspModel rspModel = HttpUtils.parseJson(response, StrRspModel.class);
            // Here state "0" is the failure value, unlike errcode in parsePosts; any other state
            // on a parsed model counts as success.
            if (rspModel == null) {
                CommonUtils.showErrorTip(activity, R.string.info_json_error);
            } else if ("0".equals(rspModel.state)) {
                CommonUtils.showErrorTip(activity, rspModel.errmsg);
            } else {
                // The button's text and selected flag follow the intended state only after the
                // server has accepted it.
                activity.attentionView.setSelected(attention);
                activity.attentionView.setText(CommonUtils.getAppString(attention
                        ? R.string.attention_added : R.string.attention_to_add));
                activity.attentionChanged = true;
                // The local follow record is kept in step, keyed by type "2" and the topic id: it
                // is saved on follow and removed on unfollow.
                if (attention) {
                    FocusCacheDao.getInstance().saveFocusByStrings("2", activity.subjectId, null);
                } else {
                    FocusCacheDao.getInstance().removeFocusByStrings("2", activity.subjectId);
                }
                SpUtils.updateFocusNum(attention);
            }
        }
    }

    /**
     * Writes the new vote result back into the post, so a rebound row shows the voted state.
     */
    static class VoteOptionCallback implements VoteResultView.OnResultChangedListener {
        private final PostAdapter adapter;
        private final FeedBaseBean post;

        VoteOptionCallback(PostAdapter adapter, FeedBaseBean post) {
            this.adapter = adapter;
            this.post = post;
        }

        @Override
        public void onResultChanged(FeedBaseBean.VoteResult result, int selectedIndex) {
            // Replaces the first vote result on the post object held in the adapter's list, so the
            // change survives rebinding.
            post.ext_vote.set(0, result);
            post.ext_do = selectedIndex;
            // Rebinds the rows so the vote row shows the stored result and selection.
            adapter.notifyDataSetChanged();
        }
    }
}
