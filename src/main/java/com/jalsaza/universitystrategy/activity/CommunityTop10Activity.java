/*
 * Shows a ranked list of community posts fetched from one endpoint, drawing each row as a normal,
 * vote or score-rating post according to its type. A refresh builds the request URL from the
 * stored user's id and token, fetches it over the network, or reads the cached JSON of an earlier
 * refresh when offline, and hands the text to a single render step. That step fills a list shared
 * by reference with PostAdapter, so later loads only need a change notification. Rows write vote
 * results and submitted scores back into their post objects, so rebinding a recycled row shows the
 * updated state.
 */
package com.jalsaza.universitystrategy.activity;

import com.jalsaza.universitystrategy.utils.AppUtils;
import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.BaoZhaoResultModel;
import com.jalsaza.universitystrategy.model.interfaceModel.FeedBaseBean;
import com.jalsaza.universitystrategy.model.interfaceModel.HomeResponseModel;
import com.jalsaza.universitystrategy.model.interfaceModel.HomeSubjectModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.MyLinearLayoutManager;
import com.jalsaza.universitystrategy.utils.UserClickListener;
import com.jalsaza.universitystrategy.utils.ListDividerDecoration;
import com.jalsaza.universitystrategy.utils.EmojiSpannableUtils;
import com.jalsaza.universitystrategy.utils.FeedClickListener2;
import com.jalsaza.universitystrategy.utils.SubjectClickListener;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.TextLongClickListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.CommunityPicture;
import com.jalsaza.universitystrategy.widget.NetImageView;
import com.jalsaza.universitystrategy.widget.NetImageView2;
import com.jalsaza.universitystrategy.widget.VoteResultView;
import com.jalsaza.universitystrategy.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// 高考帮帖子TOP10

public class CommunityTop10Activity extends BaseLoadActivity implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener {
    /**
     * Pull-to-refresh container whose refresh and load-more callbacks are this activity; its
     * spinner is stopped on every load outcome.
     */
    private SwipeToLoadLayout swipeLayout;
    private RecyclerView recyclerView;
    private PostAdapter adapter;
    /**
     * The same list instance is passed to PostAdapter, so clearing or appending here changes the
     * adapter's data directly.
     */
    private List<FeedBaseBean> posts;
    /**
     * loadData reads user.user_id, so this must be set before the first load.
     */
    private UserInfoModelNew user;

    @Override
    protected void initData() {
        setActionBarEnabled(true);
        this.user = SpUtils.getUserInfo();
        // Subscribes to string events handled by onEvent below.
        EventBus.getDefault().register(this);
    }

    @Override
    public int setContentView() {
        return R.layout.activity_top_10;
    }

    /*来自事件的监听*/
    public void onEvent(String event) {
        // A successful vote or score elsewhere in the app puts this list into its refreshing state
        // unless it already is.
        if ("voteSuccess".equals(event) || "baozhao".equals(event)) {
            // Stops this event from being delivered to any further subscribers once this screen
            // has handled it.
            EventBus.getDefault().cancelEventDelivery(event);
            if (!swipeLayout.isRefreshing()) {
                swipeLayout.setRefreshing(true);
            }
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setTitle("高考帮帖子TOP10");
        actionBars.setLeftImgBack(this);

        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        recyclerView.addItemDecoration(new ListDividerDecoration(
                AppUtils.dpToPx(15.0F), 0));
        recyclerView.setLayoutManager(new MyLinearLayoutManager(this));
        swipeLayout.setOnLoadMoreListener(this);
        swipeLayout.setOnRefreshListener(this);
        // The base loading state stays on until the first response, error or cache read turns it
        // off.
        this.setLoading(true);
        posts = new ArrayList<>();
        loadData(true);
    }

    /*
    加载数据
    */
    private void loadData(final boolean isRefresh) {
        // The URL carries the user id and a token computed from it, so the cache key is the same
        // for the same user across loads.
        final String url = HttpUtils.formatUrl(AppConstants.URL_COMMUNITY_TOP10, user.user_id,
                AppUtils.computeUserToken(user.user_id));

        // Offline, the spinners are stopped and the JSON saved by the last successful refresh is
        // rendered instead.
        if (!AppUtils.isNetworkConnected()) {
            setLoading(false);
            CommonUtils.stopRefreshing(swipeLayout);
            loadFromCache(url, isRefresh);
        } else {
            HttpUtils.getInstance().get(url,
                    new ResponseListener() {

                        @Override
                        public void onResponse(String response) {
                            setLoading(false);
                            CommonUtils.stopRefreshing(swipeLayout);
                            renderResponse(response, isRefresh);
                            if (isRefresh) {
                                // Only refresh responses are cached, so the cache always holds a
                                // complete list, never an appended part.
                                InterfaceCacheDao.getInstance().saveJson(url, response);
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            super.onErrorResponse(error);
                            setLoading(false);
                            CommonUtils.stopRefreshing(swipeLayout);
                        }
                    }).setTag(toString());
        }
    }

    private void loadFromCache(String url, boolean isRefresh) {
        // Whatever the cache returns for this URL goes straight to renderResponse, which shows a
        // JSON error tip when it cannot be parsed into a model.
        String response = InterfaceCacheDao.getInstance().getJson(url);
        renderResponse(response, isRefresh);
    }

    /**
     * Parses the JSON and checks it in order: unparsable, then a non-"0" errcode, then an empty
     * top10 list. Only when all pass does it touch the list. An empty result leaves the current
     * rows as they are.
     */
    private void renderResponse(String response, boolean isRefresh) {
        final HomeResponseModel homeResponseModel = HttpUtils.fromJson(response,
                HomeResponseModel.class);
        if (homeResponseModel == null) {
            CommonUtils.showErrorTip(this,
                    R.string.info_json_error);
        } else if (!"0".equals(homeResponseModel.errcode)) {
            CommonUtils.showErrorTip(this,
                    homeResponseModel.errmsg);
        } else if (homeResponseModel.res == null
                || AppUtils.isCollectionEmpty(homeResponseModel.res.top10)) {
            //没有数据
        } else {
             /*显示数据*/
            if (isRefresh) {
                // A refresh replaces the rows; a non-refresh load appends to them.
                posts.clear();
            }
            posts.addAll(homeResponseModel.res.top10);
            // The adapter is created on the first non-empty result; after that it shares the posts
            // list, so a notification is enough.
            if (adapter == null) {
                adapter = new PostAdapter(this, posts);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    public void onLoadMore() {
        // Ends the load-more state at once; rows are only ever filled by refresh loads.
        swipeLayout.setLoadingMore(false);
    }

    @Override
    public void onRefresh() {
        // Offline, a pull only stops the spinner; unlike the first load, it does not fall back to
        // the cache.
        if (AppUtils.isNetworkConnected()) {
            loadData(true);
        } else {
            swipeLayout.setRefreshing(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the action bar's back button registers this activity as its listener, so every
        // click here leaves the screen.
        this.onBackPressed();
    }

    /**
     * Binds the three row layouts and handles their clicks and score picks. It is also the
     * listener for the score RadioGroups, which it detaches and reattaches around programmatic
     * check changes.
     */
    static class PostAdapter extends RecyclerView.Adapter<PostViewHolder> implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

        private List<FeedBaseBean> posts;
        private Activity activity;
        /**
         * Screen width minus 10 dp, passed to CommunityPicture as the width for a post's images.
         */
        private int imageWidth;

        public PostAdapter(Activity activity, List<FeedBaseBean> posts) {
            this.activity = activity;
            this.posts = posts;
            imageWidth = AppUtils.getScreenWidth()
                    - AppUtils.dpToPx(10.0F);
            // The current user's id is read once here and reused for every score request this
            // adapter sends.
            currentUserId = SpUtils.getUserInfo().user_id;
        }

        @Override
        public PostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 0 inflates the normal layout, 1 the vote layout, and every other value the
            // score-rating layout.
            PostViewHolder holder = null;
            switch (viewType) {
                case 0: // 图文帖子
                    holder = new PostViewHolder(
                            LayoutInflater.from(activity)
                                    .inflate(
                                            R.layout.item_post_normal2,
                                            parent, false));
                    break;
                case 1: // 投票帖子
                    holder = new PostViewHolder(
                            LayoutInflater.from(activity)
                                    .inflate(
                                            R.layout.item_post_vote,
                                            parent, false));
                    break;
                default: // 报帖子
                    holder = new PostViewHolder(
                            LayoutInflater.from(activity)
                                    .inflate(
                                            R.layout.item_post_baozhao,
                                            parent, false));
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(PostViewHolder holder,
                                     int position) {
            // The type is worked out again from the post, so binding always matches the layout
            // chosen in onCreateViewHolder.
            int type = getItemViewType(position);
            final FeedBaseBean post = posts.get(position);
            if (type == 2) {
                bindBaozhao(holder, post);
            } else if (type == 1) {
                bindVote(holder, post);
            } else {
                bindNormal(holder, post);
            }
            // Set after the type-specific binding, so a tap anywhere on the row opens the post
            // through FeedClickListener2.
            holder.itemView.setOnClickListener(new FeedClickListener2(activity, post));
        }

        private void bindNormal(PostViewHolder holder, FeedBaseBean post) {
            if (post == null) {
                return;
            }
            Spannable content = EmojiSpannableUtils.toEmojiSpannable(
                    post.content, true);
            holder.tvContent.setText(content);
            // Content text gets its own long-click and click listeners, because the TextView would
            // otherwise take touches meant for the row.
            holder.tvContent.setOnLongClickListener(new TextLongClickListener());

            holder.tvContent.setOnClickListener(new FeedClickListener2(activity, post));
            holder.tvReplyTime.setText(CommonUtils.formatShortDateTime(post.reply_time));

            // Both visibility branches are set on every bind, so a recycled row never keeps the
            // previous post's pictures.
            if (AppUtils.isCollectionEmpty(post.img)) {
                holder.communityPicture.setVisibility(View.GONE);
            } else {
                holder.communityPicture.setVisibility(View.VISIBLE);
                holder.communityPicture.setImages(post.img, imageWidth);
            }

            if (!AppUtils.isCollectionEmpty(post.user)) {
                // Only the first entry of the post's user list is shown as the author.
                UserInfoModelNew author = post.user.get(0);
                if (!TextUtils.isEmpty(author.prov_name)) {
                    holder.tvArea.setText(author.prov_name);
                } else {
                    holder.tvArea.setText("北京");
                }
                if (TextUtils.isEmpty(author.nickname)) {
                    holder.tvNickName
                            .setText(CommonUtils.getAppString(R.string.community_default_name));
                } else {
                    holder.tvNickName.setText(author.nickname);
                }
                // Gender "1" shows the man icon; any other value, including null, shows the woman
                // icon.
                if ("1".equals(author.gender)) {
                    holder.ivGender.setImageResource(R.drawable.ic_feed_man);
                } else {
                    holder.ivGender
                            .setImageResource(R.drawable.ic_feed_woman);
                }

                holder.ivHead.setImageUrl(author.avatar);
                //不同等级显示图标
                CommonUtils.setRoleTextColor(holder.ivUserLevel, holder.tvNickName, author);
                // Passes this adapter in; its onClick has a branch for the tv_user_level id that
                // handles taps on that label.
                CommonUtils.setUserLevelText(holder.tvUserLevel, author, this);
                holder.ivHead.setOnClickListener(new UserClickListener(activity, author));
                holder.tvNickName.setOnClickListener(new UserClickListener(activity,
                        author));
            } else {
                holder.tvArea.setText("北京");
                holder.ivHead.setImageUrl(null);
            }

            if (!AppUtils.isCollectionEmpty(post.subject_info)) {
                final HomeSubjectModel subject = post.subject_info.get(0);
                holder.tvSubjectTitle.setVisibility(View.VISIBLE);
                holder.tvSubjectTitle.setText(subject.title);
                //跳转到相关的Activity
                holder.tvSubjectTitle
                        .setOnClickListener(new SubjectClickListener(activity, subject));
            } else {
                // INVISIBLE rather than GONE keeps the subject label's space, so rows without a
                // subject keep the same layout.
                holder.tvSubjectTitle.setVisibility(View.INVISIBLE);
            }
        }

        private void bindVote(PostViewHolder holder, final FeedBaseBean post) {
            Spannable content = EmojiSpannableUtils.toEmojiSpannable(post.content, true);
            holder.tvContent.setText(content);
            holder.tvContent.setOnLongClickListener(new TextLongClickListener());

            holder.tvReplyTime.setText(CommonUtils.formatShortDateTime(post.reply_time));
            holder.tvReplyTime.setTextColor(CommonUtils.getAppColor(R.color.community_post_repytime_text_color));

            if (AppUtils.isCollectionEmpty(post.img)) {
                holder.nivVoteImg.setVisibility(View.GONE);
            } else {
                holder.nivVoteImg.setVisibility(View.VISIBLE);
                // Builds the full-size image URL from the first image path. For example, the path
                // "a/thumb/b.jpg" becomes IMAGE_HOST + "a/b.jpg" once "/thumb" is removed.
                String img = AppConstants.IMAGE_HOST
                        + post.img.get(0);
                img = img.replace("/thumb", "");
                holder.nivVoteImg.setImageUrl(img);
                // The URL is kept on the view under tag_first so that onClick can open it in the
                // preview screen.
                holder.nivVoteImg.setTag(R.id.tag_first, img);
                holder.nivVoteImg.setOnClickListener(this);
            }
            if (!AppUtils.isCollectionEmpty(post.user)) {
                UserInfoModelNew author = post.user.get(0);
                if (TextUtils.isEmpty(author.nickname)) {
                    holder.tvNickName.setText("未知");
                } else {
                    holder.tvNickName.setText(author.nickname);
                }

                holder.tvArea
                        .setText(author.prov_name == null ? "北京"
                                : author.prov_name);
                if ("1".equals(author.gender)) {
                    holder.ivGender.setImageResource(R.drawable.ic_feed_man);
                } else {
                    holder.ivGender
                            .setImageResource(R.drawable.ic_feed_woman);
                }
                holder.ivHead.setImageUrl(author.avatar);

                CommonUtils.setRoleTextColor(holder.ivUserLevel,
                        holder.tvUserLevel, author);
                CommonUtils.setUserLevelText(holder.tvUserLevel, author, this);
                holder.ivHead.setOnClickListener(new UserClickListener(activity, author));
                holder.tvNickName.setOnClickListener(new UserClickListener(activity,
                        author));
            } else {
                holder.tvArea.setText("北京");
                holder.ivHead.setImageUrl(null);
                holder.tvNickName.setText("未知");
            }

            if (!AppUtils.isCollectionEmpty(post.ext_vote)) {
                holder.voteResultView.setVisibility(View.VISIBLE);
                // The listener writes the new result and the user's choice back into the post, so
                // a rebind after scrolling shows what was just voted.
                holder.voteResultView.setResult(post.ext_vote.get(0),
                        post.ext_do, new VoteResultView.OnResultChangedListener() {

                            @Override
                            public void onResultChanged(
                                    FeedBaseBean.VoteResult res,
                                    int ext_do) {
                                post.ext_vote.set(0, res);
                                post.ext_do = ext_do;
                            }
                        });
            } else {
                holder.voteResultView.setVisibility(View.GONE);
            }
            // The post is stored as the tag; onClick's default branch reads it back to open the
            // vote detail screen.
            holder.tvOtherAnswers.setTag(post);
            holder.tvOtherAnswers.setOnClickListener(this);
        }

        private void bindBaozhao(PostViewHolder holder,
                                 FeedBaseBean post) {
            Spannable content = EmojiSpannableUtils.toEmojiSpannable(post.content, true);
            holder.tvContent.setText(content);
            holder.tvContent.setOnLongClickListener(new TextLongClickListener());
            holder.tvReplyTime.setText(CommonUtils.formatShortDateTime(post.reply_time));
            if (!AppUtils.isCollectionEmpty(post.ext_grade)) {
                FeedBaseBean.BaoZhaoModel grade = post.ext_grade.get(0);
                // The rating count and average come from the first ext_grade entry; the average is
                // shown with a "分" suffix.
                holder.tvMarkNums.setText(String
                        .valueOf(grade.total_num));
                holder.tvScore.setText(grade.avg_score + "分");
            }

            // The group carries its post so onCheckedChanged can find which post was scored.
            holder.rgScores.setTag(post);
            // ext_do holds the user's stored score for this post; a negative value means none has
            // been given yet.
            setScoreChecked(holder.rgScores, post.ext_do);

            if (AppUtils.isCollectionEmpty(post.img)) {
                holder.communityPicture.setVisibility(View.GONE);
            } else {
                holder.communityPicture.setVisibility(View.VISIBLE);
                holder.communityPicture.setImages(post.img, imageWidth);
            }

            if (!AppUtils.isCollectionEmpty(post.user)) {
                UserInfoModelNew user = post.user.get(0);
                CommonUtils.setRoleTextColor(holder.ivUserLevel, holder.tvNickName, user);
                CommonUtils.setUserLevelText(holder.tvUserLevel, user, this);
                holder.tvArea.setText(user.prov_name == null ? "北京"
                        : user.prov_name);
                if ("1".equals(user.gender)) {
                    holder.ivGender.setImageResource(R.drawable.ic_feed_man);
                } else {
                    holder.ivGender
                            .setImageResource(R.drawable.ic_feed_woman);
                }

                if (TextUtils.isEmpty(user.nickname)) {
                    holder.tvNickName
                            .setText(CommonUtils.getAppString(R.string.community_default_name));
                } else {
                    holder.tvNickName.setText(user.nickname);
                }
                holder.ivHead.setImageUrl(user.avatar);
                holder.ivHead
                        .setOnClickListener(new UserClickListener(activity,
                                user));
                holder.tvNickName.setOnClickListener(new UserClickListener(activity,
                        user));
            } else {
                holder.tvArea.setText("北京");
            }
        }

        private void setScoreChecked(RadioGroup rgs, int ext_do) {
            // Detached first so that clearCheck or setChecked below does not fire onCheckedChanged
            // and send a score during binding.
            rgs.setOnCheckedChangeListener(null);

            // Unscored: clears any check left from a recycled row, enables every button and
            // listens for a pick.
            if (ext_do < 0) {
                rgs.clearCheck();
                for (int i = 0; i < rgs.getChildCount(); i++) {
                    rgs.getChildAt(i).setEnabled(true);
                }
                rgs.setOnCheckedChangeListener(this);
            } else {
                // Scored: the score maps to a button index by halving. For example, ext_do 6
                // checks child 3, and 10 checks child 5. The buttons stay disabled and no listener
                // is attached.
                RadioButton rb = (RadioButton) rgs.getChildAt(ext_do / 2);
                rb.setChecked(true);
                for (int i = 0; i < rgs.getChildCount(); i++) {
                    rgs.getChildAt(i).setEnabled(false);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            final FeedBaseBean post = posts.get(position);
            // Type "5" maps to 1 (vote), "4" to 2 (score rating), and any other value, null
            // included, to 0.
            return "5".equals(post.type) ? 1 : "4"
                    .equals(post.type) ? 2 : 0;
        }

        @Override
        public int getItemCount() {
            return posts.size();
        }

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.tv_user_level:
                    // The level label's text decides the action: "SVIP", "VIP" or "管理员" opens the
                    // same page in BrowserActivity, and any other text does nothing.
                    if ("SVIP".equals(((TextView) v).getText()) || "VIP".equals(((TextView) v).getText())) {
                        this.activity.startActivity(new Intent(this.activity, BrowserActivity.class)
                                .putExtra("BROWSER_URL_INFO", "http://api.campus.example/vip-detail"));
                    } else if ("管理员".equals(((TextView) v).getText())) {
                        this.activity.startActivity(new Intent(this.activity, BrowserActivity.class)
                                .putExtra("BROWSER_URL_INFO", "http://api.campus.example/vip-detail"));
                    }
                    break;
                case R.id.niv_vote_img: // 缩略图
                    Intent previewIntent = new Intent(this.activity,
                            CommunityPreviewPicActivity.class);
                    ArrayList<String> imgs = new ArrayList<String>();
                    // Preview gets a one-item list holding the full-size URL stored by bindVote.
                    imgs.add((String) v.getTag(R.id.tag_first));
                    previewIntent.putStringArrayListExtra("imgs", imgs);
                    this.activity.startActivity(previewIntent);
                    // Passing 0 for both animations switches off the transition into the preview
                    // screen.
                    this.activity.overridePendingTransition(0, 0);
                    break;
                default:
                    // Every view that reaches this branch must carry a FeedBaseBean tag.
                    final FeedBaseBean post = (FeedBaseBean) v.getTag();
                    // Logs an analytics event before opening the detail screen for the tagged
                    // post, with the edit extra set to true.
                    MobclickAgent.onEvent(activity.getApplicationContext(), "detail_thread");
                    Intent intent = new Intent(this.activity,
                            CommunityVoteDetailActivity.class)
                            .putExtra("post_id", post.id).putExtra("edit",
                                    true);
                    activity.startActivity(intent);
                    break;
            }
        }


        /**
         * Set once in the constructor and sent as uid, along with its token, in each score
         * request.
         */
        private String currentUserId;

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            MobclickAgent.onEvent(activity, "option_score");
            String score = "0";
            // Each button id maps to its score; any id not listed, which is the last button, gives
            // "10".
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
            final FeedBaseBean post = (FeedBaseBean) group.getTag();
            // The row's position is taken when the score is picked, and both response paths rebind
            // that row.
            final int position = posts.indexOf(post);
            // The group is locked while the request is out, so only one score is sent per pick.
            group.setOnCheckedChangeListener(null);
            for (int i = 0; i < group.getChildCount(); i++) {
                group.getChildAt(i).setEnabled(false);
            }
            Map<String, String> params = new android.support.v4.util.ArrayMap<String, String>();
            params.put("pid", post.id);
            params.put("score", score);
            params.put("uid",
                    currentUserId);
            params.put("gkptoken", AppUtils.computeUserToken(currentUserId));
            // A final copy of score, because the anonymous listener cannot capture the reassigned
            // local.
            final String selectedScore = score;

            HttpUtils.getInstance().post(AppConstants.URL_BAOZHAO_SCORE, params,
                    new ResponseListener() {
                        @Override
                        public void onResponse(String response) {
                            BaoZhaoResultModel resultModel = HttpUtils.fromJson(response,
                                    BaoZhaoResultModel.class);
                            if (resultModel != null) {
                                // Only state "1" with a res body counts as success. Then ext_do is
                                // set to the picked score, so the rebind below shows that button
                                // checked and locked.
                                if ("1".equals(resultModel.state)
                                        && resultModel.res != null) {
                                    post.ext_do = Integer.parseInt(selectedScore);
                                    // Averages and counts are updated only when the post already
                                    // carries grade data.
                                    if (!AppUtils.isCollectionEmpty(post.ext_grade)) {
                                        // The server's average arrives as text and is parsed into
                                        // the float field; the count is copied as it is.
                                        post.ext_grade
                                                .get(0).avg_score = Float
                                                .valueOf(resultModel.res.avg_score);
                                        post.ext_grade.get(0).total_num = resultModel.res.total_num;
                                    }
                                }
                            }
                            // Rebinding the row re-enables the buttons when no score was stored.
                            PostAdapter.this.notifyItemChanged(position);
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            super.onErrorResponse(error);
                            // On failure ext_do is unchanged, so the rebind unlocks the group and
                            // the user can pick again.
                            PostAdapter.this.notifyItemChanged(position);
                        }
                    });
        }

    }

    /**
     * One holder type serves all three layouts. A field whose id is absent from the inflated
     * layout stays null, so each bind method only uses the views its own layout has.
     */
    static class PostViewHolder extends RecyclerView.ViewHolder {
        TextView tvContent, tvMarkNums, tvScore;
        RadioGroup rgScores;

        public TextView tvUserLevel;
        NetImageView2 ivHead;
        public ImageView ivGender;
        TextView tvArea, tvNickName, tvReplyTime, tvSubjectTitle;
        ImageView ivUserLevel;
        NetImageView nivVoteImg;
        TextView tvOtherAnswers;
        VoteResultView voteResultView;
        CommunityPicture communityPicture;

        public PostViewHolder(View view) {
            super(view);
            tvContent = (TextView) view.findViewById(R.id.tvCommunitContent);
            tvMarkNums = (TextView) view.findViewById(R.id.tv_mark_nums);
            tvScore = (TextView) view.findViewById(R.id.tv_source);
            rgScores = (RadioGroup) view.findViewById(R.id.rg_sources);
            communityPicture = (CommunityPicture) view
                    .findViewById(R.id.mCommunityPicture);

            tvUserLevel = (TextView) view.findViewById(R.id.tv_user_level);
            ivHead = (NetImageView2) view.findViewById(R.id.ivHeadView);
            // Only layouts that contain a head view get the default picture and circular shape.
            if (ivHead != null) {
                ivHead.setDefaultImageResId(R.drawable.topic_default_header_icon);
                //圆形头像
                ivHead.setType(NetImageView2.ImageShape.CIRCLE);
            }
            ivGender = (ImageView) view.findViewById(R.id.iv_gender);
            tvArea = (TextView) view.findViewById(R.id.tvAreaSubject);
            ivUserLevel = (ImageView) view.findViewById(R.id.iv_user_level);
            tvNickName = (TextView) view.findViewById(R.id.tvCommunityNickName);
            tvReplyTime = (TextView) view.findViewById(R.id.tvReplyTime);
            tvSubjectTitle = (TextView) view.findViewById(R.id.tvSubjectInfoTitle);

            nivVoteImg = (NetImageView) view.findViewById(R.id.niv_vote_img);
            // The vote image exists only in the vote layout, hence the null check before setting
            // its placeholder.
            if (nivVoteImg != null) {
                nivVoteImg.setDefaultImageResId(R.drawable.empty_photo);
            }
            tvOtherAnswers = (TextView) view.findViewById(R.id.tv_other_answers);
            voteResultView = (VoteResultView) view
                    .findViewById(R.id.ll_vote_opts);
            // Looks up the same id as the earlier communityPicture lookup in this constructor, so
            // the field keeps the same view.
            communityPicture = (CommunityPicture) view.findViewById(R.id.mCommunityPicture);
        }
    }


}
