/*
 * Shows the signed-in user's own replies as a pull-to-refresh list that loads 30 items per
 * request. initNetData builds a URL from the user id, a derived key and an item offset, and sends
 * it through RequestManager. When there is no network or the request fails, it falls back to the
 * response cached under that same URL. setNetResponse parses the JSON, then either replaces the
 * list (first page) or appends to it, and updates the paging state that the pull-up handler reads
 * to compute the next offset. MyAdapter draws each reply with a quote of the comment or post it
 * answers, and a tap opens the matching question or topic detail screen.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.RequestCallback;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.MyInterface.NetRequestStateBean;
import com.jalsaza.universitystrategy.model.MyInterface.UserReplyPostModel;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.UserReplyPostResponeModel;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.util.CacheManager;
import com.jalsaza.universitystrategy.util.UserAvatarClickListener;
import com.jalsaza.universitystrategy.widget.CommunityPicture;
import com.jalsaza.universitystrategy.widget.MyAppTitle;
import com.jalsaza.universitystrategy.widget.RoundedImageView;
import com.jalsaza.universitystrategy.widget.TipDialog;
import com.jalsaza.universitystrategy.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 我的回复
 */
public class UserReplyActivity extends mBaseActivity implements OnItemClickListener {

    /**
     * Pull-to-refresh list. It is found in initLayout and must exist before initListener and
     * initData run; the refresh-complete callbacks still check it for null before using it.
     */
    PullToRefreshListView src_data;
    private MyAdapter mAdapter;
    /**
     * Paging state shared by setNetResponse, which writes hasData and requestCount, and
     * onPullUpToRefresh, which reads them to decide whether to fetch and from which offset.
     */
    NetRequestStateBean mNetRequestStateBean;
    /**
     * Backing data for MyAdapter and for onItemClick's position lookup; setNetResponse clears it
     * on a first-page load and appends to it on later pages.
     */
    List<UserReplyPostModel> replyList;
    private LinearLayout llEmptyMessageLayout;
    private MyAppTitle mNewAppTitle;
    public static String FLAGPUSHKEY = "FLAGPUSHKEY";
    public static String FLAGPUSHVALUE = "FLAGPUSHVALUE";
    /**
     * Set in the request's onStart and cleared in onErrorResponse and onFinsh, so a second pull
     * while a request is in flight is dropped by initNetData; the offline cache path never sets
     * it.
     */
    boolean isLoading = false;

    /**
     * The call order matters: the views must be found before listeners are attached, and initData
     * both creates the paging state and list that the listeners read and starts the first request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_myreply);

        initLayout();
        initListener();
        initData();
    }
    /**
     * Width in pixels handed to CommunityPicture.setPictures for laying out a reply's images.
     */
    private int screenWidth = 0;

    private void initLayout() {
        // Screen width minus 15dp converted to pixels; for example, if dip2px returns 45 on a
        // 1080-pixel-wide screen, 1035 is stored.
        screenWidth = AppUtils.getScreenWidth(this) - AppUtils.dip2px(15.0F, this);
        // 头部
        mNewAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
        setMyAppTitle();
        // 列表项目
        src_data = (PullToRefreshListView) findViewById(R.id.lvMessageReply);
        llEmptyMessageLayout = (LinearLayout) findViewById(R.id.llEmptyMessageLayout);
    }

    private void initListener() {
        // OnRefreshListener2 gives separate callbacks for pulling down (reload from the start) and
        // pulling up (load the next page).
        src_data.setOnRefreshListener(new com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down always reloads offset 0 as a first-page load, which resets
                // requestCount and replaces the list.
                initNetData(true, true, 0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The next offset is (requestCount + 1) * 30: after the first page requestCount is
                // 0, so the offset is 30; after one appended page it is 1, so the offset is 60.
                int pageIndex = -1;
                if (mNetRequestStateBean.hasData) {
                    pageIndex = (mNetRequestStateBean.requestCount + 1) * 30;
                }
                // If the last page came back empty, hasData is false and pageIndex stays -1, so no
                // request is sent.
                if (replyList != null && pageIndex != -1) {
                    initNetData(false, false, pageIndex);
                } else {
                    // Without a request, nothing else would end the pull-up animation, so it is
                    // ended after a one-second delay.
                    src_data.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            src_data.onRefreshComplete();

                        }
                    }, 1000);
                }
            }

        });
        src_data.setOnItemClickListener(this);
    }

    private void initData() {

        // The paging state and list are created here, before the first request, because
        // setNetResponse and the pull-up handler both dereference them.
        mNetRequestStateBean = new NetRequestStateBean();
        replyList = new ArrayList<UserReplyPostModel>();
        mAdapter = new MyAdapter();
        // BOTH enables pulling from the top (refresh) and from the bottom (next page).
        src_data.setMode(Mode.BOTH);
        src_data.setAdapter(mAdapter);
        initNetData(true, true, 0);
    }

    private void setMyAppTitle() {
        mNewAppTitle.initViewsVisibility(false, true, true, false, true);
        // 左侧logo视图
        mNewAppTitle.setLeftLogo(true, AppConstants.leftLogo, 0);
        // 标题
        mNewAppTitle.setAppTitle("回复");
        // 左侧第二个按钮
        mNewAppTitle.setLeftButton2(-1, -1, "返回");
        // The second left title button acts as a back button.
        mNewAppTitle.setOnLeftButton2ClickListener(new MyAppTitle.OnLeftButton2ClickListener() {
            @Override
            public void onLeftButton2Click(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * @param isShowTip    网络请求前是否显示提示语
     * @param isHeaderLoad 加载是否是第一页
     */
    final void initNetData(final boolean isShowTip, final boolean isHeaderLoad, int pageIndex) {
        // Drops the call while another request is running, so overlapping pulls cannot append the
        // same page twice.
        if (isLoading) {
            return;
        }
        String userId = mUserInfo.user_id;
        // The key is derived from the user id only when the id is non-empty.
        String key = "";
        if (!TextUtils.isEmpty(userId)) {
            key = AppUtils.getUserKey(userId);
        }
        // The format string receives, in order, the user id, the key, the item offset and the page
        // size of 30; the resulting URL is also the cache key.
        final String urlStr = String.format(AppConstants.userReplyListUrl, userId, key, pageIndex, 30);
        // Offline, the cached copy of this exact URL is used instead, so only pages that were
        // fetched before can be shown.
        if (!AppUtils.isNetworkAvailable(UserReplyActivity.this.getApplicationContext())) {
            loadDataByCache(urlStr, isShowTip);
        } else {
            RequestManager.request(urlStr, new RequestCallback() {

                @Override
                public void onStart() {
                    // The loading tip is shown only for first-page loads, since callers pass
                    // isShowTip equal to isHeaderLoad; hideLoading in onFinsh runs either way.
                    if (isShowTip) {
                        getStatusTip().showLoading();
                    }
                    isLoading = true;
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Clearing the flag here lets a later pull retry, and the cached copy of the
                    // same URL is then shown in place of the failed response.
                    isLoading = false;
                    ToastUtil.show(UserReplyActivity.this.getApplicationContext(), R.string.connect_server_fail, 1000);
                    UserReplyActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            // isHeaderLoad reaches setNetResponse, so a cached first page replaces
                            // the list and a later page is appended.
                            loadDataByCache(urlStr, isHeaderLoad);
                        }
                    });

                }

                @Override
                public void onResponse(String response) {
                    InterfaceResponseBase jsonResponse = null;
                    try {
                        // The body is first parsed only as the common envelope, to read errcode
                        // and errmsg before the full reply model is parsed.
                        jsonResponse = gson.fromJson(response, InterfaceResponseBase.class);
                    } catch (Exception e) {
                        ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
                        return;
                    }

                    // Only errcode "0" updates the list and is written to the cache; any other
                    // code shows the server's errmsg and leaves the list and the cache unchanged.
                    if ("0".equals(jsonResponse.errcode)) {
                        try {
                            setNetResponse(response, isHeaderLoad);
                        } catch (Exception e) {
                            ToastUtil.show(getApplicationContext(), R.string.info_loaddata_error, 1000);
                        }
                        //缓存此次请求数据
                        try {
                            // Cached under the full URL, so each offset has its own entry that
                            // loadDataByCache can read back; failures to write are ignored.
                            CacheManager.getInstance(getApplicationContext()).putCache(urlStr, response);
                        } catch (Exception e) {
                        }
                    } else {
                        ToastUtil.showText(getApplicationContext(), jsonResponse.errmsg, 1000);
                    }

                }

                @Override
                public void onFinsh() {
                    // Runs after success and after error alike, so it is where the loading tip,
                    // the isLoading flag and the pull animation are always reset.
                    getStatusTip().hideLoading();
                    isLoading = false;
                    UserReplyActivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (src_data != null) {
                                src_data.onRefreshComplete();
                            }
                        }
                    });

                }
            });
        }
    }

    private void loadDataByCache(String urlStr, boolean isShowTip) {
        // An empty or absent cache entry leaves the list as it is; in every case the pull
        // animation is ended afterwards.
        String response = CacheManager.getInstance(getApplicationContext()).getCache(urlStr);
        if (!TextUtils.isEmpty(response)) {
            // The second argument reaches setNetResponse as isHeaderLoad; both shown call sites
            // pass the same value for isShowTip and isHeaderLoad, so a cached first page replaces
            // the list and a cached later page is appended.
            setNetResponse(response, isShowTip);
        }

        // From a background thread, runOnUiThread posts the Runnable instead of running it
        // immediately, so onRefreshComplete runs on a later pass of the UI loop rather than inside
        // the current call.
        new Thread() {
            public void run() {
                UserReplyActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (src_data != null) {
                            src_data.onRefreshComplete();
                        }
                    }
                });

            }
        }.start();
    }

    /**
     * @param response     加载数据，进行列表
     * @param isHeaderLoad 是否是第一页加载网络请求
     */
    final void setNetResponse(String response, boolean isHeaderLoad) {

        UserReplyPostResponeModel replyResult = null;
        try {
            // A null result (for example, from an empty body) or a parse failure returns before
            // any list or paging state is touched.
            replyResult = gson.fromJson(response.trim(), UserReplyPostResponeModel.class);
            if (replyResult == null) {
                return;
            }
        } catch (Exception e) {
            ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
            return;
        }

        // With no res array, nothing changes and the adapter is not notified.
        if (replyResult.res != null) {
            if (isHeaderLoad) {
                // First page: the list is replaced, requestCount goes back to 0, and hasData
                // records whether anything came back, which gates the next pull-up.
                replyList.clear();
                replyList.addAll(replyResult.res);
                if (replyResult.res != null) {
                    mNetRequestStateBean.hasData = replyResult.res.size() > 0;
                    mNetRequestStateBean.requestCount = 0;
                }
                if (replyResult.res != null) {
                    if (replyResult.res.size() > 0) {
                        // The empty-state layout is updated only on first-page loads, so an empty
                        // later page keeps the existing rows visible.
                        setEmptyPageState(false);
                    } else {
                        setEmptyPageState(true);
                    }
                } else {
                    setEmptyPageState(true);
                }
            } else {
                // Later page: the items are appended and requestCount grows by one, which advances
                // the next offset by 30; an empty page sets hasData false and stops further
                // pull-up requests.
                replyList.addAll(replyResult.res);
                if (replyResult.res != null) {
                    mNetRequestStateBean.hasData = replyResult.res.size() > 0;
                    mNetRequestStateBean.requestCount = mNetRequestStateBean.requestCount + 1;
                }
            }

            // Runs for both first and later pages so that the adapter's getCount reflects the
            // updated replyList.
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the empty-message layout when flag is true and removes it from the layout (GONE)
     * otherwise.
     */
    private void setEmptyPageState(boolean flag) {
        if (flag) {
            llEmptyMessageLayout.setVisibility(View.VISIBLE);
        } else {
            llEmptyMessageLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (replyList != null) {
            // The code treats position 0 as the list's header row, so replyList index i is reached
            // at position i + 1 and position 0 is ignored.
            if ((position - 1) >= 0) {
                UserReplyPostModel info = replyList.get(position - 1);
                if (info == null || info.post == null) {
                    return;
                }
                // The analytics event is logged before the post type is checked, so it fires even
                // when the tap ends in the dialog.
                MobclickAgent.onEvent(this, "detail_thread");
                Intent intent = null;
                // Post type "1" opens HandleQuestionActivity and "0" opens
                // CommunityPostDetailActivity; both get the same extras.
                if ("1".equals(info.post.type)) {
                    // 问题贴子
                    intent = new Intent(UserReplyActivity.this, HandleQuestionActivity.class);
                    intent.putExtra("post_id", info.post.id);
                    intent.putExtra("post_title", info.post.content);
                    // 回复的评论
                    if ("1".equals(info.item_type)) {
                        // 回复别人的评论
                        if (info.reply_reply != null) {
                            // A reply to a comment passes the comment it answered as intentReplyId
                            // and this reply's own id as intentReplyReplyId.
                            intent.putExtra("intentReplyId", info.reply_reply.id);
                            intent.putExtra("intentReplyReplyId", info.id);
                        } else {
                            // When there is no replied-to comment, or the item is a reply to the
                            // post itself, both ids are the literal "zero".
                            intent.putExtra("intentReplyId", "zero");
                            intent.putExtra("intentReplyReplyId", "zero");
                        }
                    } else {
                        // 评论贴子
                        intent.putExtra("intentReplyId", "zero");
                        intent.putExtra("intentReplyReplyId", "zero");
                    }

                } else if ("0".equals(info.post.type)) {
                    // 话题贴子
                    intent = new Intent(UserReplyActivity.this, CommunityPostDetailActivity.class);
                    // Same extras as the question branch: post id, post content as the title, and
                    // the two reply ids chosen by item_type and reply_reply.
                    intent.putExtra("post_id", info.post.id);
                    intent.putExtra("post_title", info.post.content);
                    // 回复的评论
                    if ("1".equals(info.item_type)) {
                        // 回复别人的评论
                        if (info.reply_reply != null) {
                            intent.putExtra("intentReplyId", info.reply_reply.id);
                            intent.putExtra("intentReplyReplyId", info.id);
                        } else {
                            intent.putExtra("intentReplyId", "zero");
                            intent.putExtra("intentReplyReplyId", "zero");
                        }
                    } else {
                        // 评论贴子
                        intent.putExtra("intentReplyId", "zero");
                        intent.putExtra("intentReplyReplyId", "zero");
                    }

                } else {
                    // 如果贴子类型是其他
                    TipDialog td = new TipDialog(this, R.style.mydialog_dialog);
                    // Any other post type shows a TipDialog and returns without starting an
                    // activity, so intent is never null at startActivity.
                    td.show();
                    return;
                }
                // Reached only from the "1" and "0" branches, which both assign intent.
                startActivity(intent);
            }
        }
    }

    private void unRegisterListener() {
        if (src_data != null) {
            // Detaches this activity as the item-click listener before it is destroyed.
            src_data.setOnItemClickListener(null);
        }
    }

    @Override
    protected void onDestroy() {
        // Exceptions are swallowed so that super.onDestroy is always reached.
        try {
            unRegisterListener();
            RequestManager.cancelAll();
        } catch (Exception e) {
        }
        // Only requests a garbage collection; the runtime may ignore it.
        System.gc();
        super.onDestroy();
    }

    /**
     * Row adapter over replyList; getCount reads the list directly, so every change to the list
     * must be followed by notifyDataSetChanged.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return replyList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the model; onItemClick reads replyList directly
            // instead of calling getItem.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled through a ViewHolder stored in the tag, so every bind below sets
            // visibility and content explicitly, or a recycled row would keep the previous item's
            // state.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(UserReplyActivity.this).inflate(R.layout.adapter_user_myreply, null);
                holder.ivReplyHeader = (RoundedImageView) convertView.findViewById(R.id.ivReplyHeader);
                holder.tvReplyName = (TextView) convertView.findViewById(R.id.tvReplyName);
                holder.tvReplyTime = (TextView) convertView.findViewById(R.id.tvReplyTime);
                holder.tvReplyCotent = (TextView) convertView.findViewById(R.id.tvReplyCotent);
                holder.llReplyPicContent = (LinearLayout) convertView.findViewById(R.id.llReplyPicContent);
                holder.mReplyPicture = (CommunityPicture) convertView.findViewById(R.id.mReplyPicture);
                holder.ivPostPic = (ImageView) convertView.findViewById(R.id.ivPostPic);
                holder.tvPostOwnerName = (TextView) convertView.findViewById(R.id.tvPostOwnerName);
                holder.tvPostContent = (TextView) convertView.findViewById(R.id.tvPostContent);
                holder.tvPostNotFind = (TextView) convertView.findViewById(R.id.tvPostNotFind);
                holder.llPostContent = (LinearLayout) convertView.findViewById(R.id.llPostContent);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Indexed by adapter position without a header offset, unlike onItemClick, which
            // subtracts one.
            UserReplyPostModel info = replyList.get(position);
            if (info != null) {
                // 回复的评论
                if ("1".equals(info.item_type) && info.reply_reply != null) {
                    // Reply-to-comment rows require item_type "1" and a non-null reply_reply; the
                    // quoted block then shows that replied-to comment rather than the post.
                    if (info.reply_reply != null) {
                        // 回复别人的评论
                        UserReplyPostModel realPostModel = info.reply_reply;
                        // Falls back to the resource default when there is no user entry, and to
                        // "未知" when the first user's nickname is empty.
                        String userNickName = getResources().getString(R.string.community_default_name);
                        if (info.user != null && info.user.size() > 0) {
                            userNickName = info.user.get(0).nickname;
                        }
                        if (TextUtils.isEmpty(userNickName)) {
                            holder.tvReplyName.setText("未知");
                        } else {
                            holder.tvReplyName.setText(userNickName);
                        }
                        // 回复时间
                        holder.tvReplyTime.setText(info.reply_time);
                        // 回复内容
                        SpannableString ss = AppUtils.getSpannableContent(UserReplyActivity.this,  info.content, true);
                        holder.tvReplyCotent.setText(ss);
                        // 回复小图片
                        if (info.img != null) {
                            // 如果回复集合大于0，设置为显示状态
                            if (info.img.size() > 0) {
                                // The picture container is made visible only when the reply has at
                                // least one image, and is hidden otherwise so recycled rows do not
                                // show stale pictures.
                                holder.llReplyPicContent.setVisibility(View.VISIBLE);
                                holder.mReplyPicture.setVisibility(View.VISIBLE);
                                holder.mReplyPicture.setPictures(info.img, true, screenWidth);
                            } else {
                                holder.llReplyPicContent.setVisibility(View.GONE);
                            }

                        } else {
                            holder.llReplyPicContent.setVisibility(View.GONE);
                        }
                        // 被回复的评论的图片
                        if (realPostModel.img != null) {
                            // 如果图片集合大于0，设置为显示状态
                            if (realPostModel.img.size() > 0) {
                                // Only the first image of the replied-to comment is shown, loaded
                                // from imageBaseUrl plus that image's path.
                                holder.ivPostPic.setVisibility(View.VISIBLE);
                                StringBuilder sb = new StringBuilder(AppConstants.imageBaseUrl);
                                String imageUrl = sb.append(realPostModel.img.get(0)).toString();
                                AppUtils.loadImage(holder.ivPostPic, imageUrl, null);
                            } else {
                                holder.ivPostPic.setVisibility(View.GONE);
                            }

                        } else {
                            holder.ivPostPic.setVisibility(View.GONE);
                        }
                        // 用户头像
                        holder.ivReplyHeader.setImageResource(R.drawable.topic_default_header_icon);
                        // The avatar was reset to the default icon just above, so a row without
                        // user data still does not show a recycled avatar; a click listener is
                        // attached only when user data exists.
                        if (info.user != null && info.user.size() > 0 && info.user.get(0) != null) {
                            AppUtils.loadAvatar(holder.ivReplyHeader, info.user.get(0).avatar);
                            // 设置监听器
                            UserAvatarClickListener listener = new UserAvatarClickListener(
                                    UserReplyActivity.this, info.user.get(0).user_id, info.user.get(0).avatar,
                                    info.user.get(0).role);
                            holder.ivReplyHeader.setOnClickListener(listener);
                        }

                        // A post counts as still present only if it is non-null and has a
                        // non-empty id; otherwise the not-found label replaces the quoted content.
                        if (info.post != null && !TextUtils.isEmpty(info.post.id)) {
                            // 贴子未被删除
                            setPostDeleteState(holder.tvPostNotFind, holder.llPostContent, false);

                            // 被回复的评论的图片
                            if (realPostModel.img != null) {
                                // 如果图片集合大于0，设置为显示状态
                                if (realPostModel.img.size() > 0) {
                                    holder.ivPostPic.setVisibility(View.VISIBLE);
                                    // The empty_photo placeholder shows until loadImage fills the
                                    // view, so the previous row's picture is not visible
                                    // meanwhile.
                                    holder.ivPostPic.setImageResource(R.drawable.empty_photo);
                                    StringBuilder sb = new StringBuilder(AppConstants.imageBaseUrl);
                                    String imageUrl = sb.append(realPostModel.img.get(0)).toString();
                                    AppUtils.loadImage(holder.ivPostPic, imageUrl, null);
                                } else {
                                    holder.ivPostPic.setVisibility(View.GONE);
                                }

                            } else {
                                holder.ivPostPic.setVisibility(View.GONE);
                            }
                            // 被回复的评论作者昵称
                            holder.tvPostOwnerName.setText(realPostModel.user.get(0).nickname);
                            // 被回复的评论内容
                            SpannableString ss1 = AppUtils.getSpannableContent(UserReplyActivity.this,
                                    realPostModel.content, true);
                            holder.tvPostContent.setText(ss1);

                        } else {
                            // 贴子已被删除
                            setPostDeleteState(holder.tvPostNotFind, holder.llPostContent, true);
                        }

                    }

                } else {
                    // 评论贴子
                    // 回复昵称
                    String userNickName = getResources().getString(R.string.community_default_name);
                    // This branch also handles item_type "1" rows whose reply_reply is null,
                    // showing them as replies to the post itself.
                    if (info.user != null && info.user.size() > 0) {
                        userNickName = info.user.get(0).nickname;
                    }
                    if (TextUtils.isEmpty(userNickName)) {
                        holder.tvReplyName.setText("未知");
                    } else {
                        holder.tvReplyName.setText(userNickName);
                    }

                    // 回复时间
                    holder.tvReplyTime.setText(info.reply_time);
                    // 回复内容
                    SpannableString ss = AppUtils.getSpannableContent(UserReplyActivity.this, info.content, true);
                    holder.tvReplyCotent.setText(ss);
                    // 回复小图片
                    if (info.img != null) {
                        // 如果回复集合大于0，设置为显示状态
                        if (info.img.size() > 0) {
                            holder.llReplyPicContent.setVisibility(View.VISIBLE);
                            holder.mReplyPicture.setVisibility(View.VISIBLE);
                            holder.mReplyPicture.setPictures(info.img, true, screenWidth);
                        } else {
                            holder.llReplyPicContent.setVisibility(View.GONE);
                        }

                    } else {
                        holder.llReplyPicContent.setVisibility(View.GONE);
                    }
                    // 贴子的图片
                    if (info.post != null && info.post.img != null) {
                        // 如果图片集合大于0，设置为显示状态
                        if (info.post.img.size() > 0) {
                            // Same first-image rule as above, but it takes the image from the post
                            // instead of from a replied-to comment.
                            holder.ivPostPic.setVisibility(View.VISIBLE);
                            StringBuilder sb = new StringBuilder(AppConstants.imageBaseUrl);
                            String imageUrl = sb.append(info.post.img.get(0)).toString();
                            AppUtils.loadImage(holder.ivPostPic, imageUrl, null);
                        } else {
                            holder.ivPostPic.setVisibility(View.GONE);
                        }

                    } else {
                        holder.ivPostPic.setVisibility(View.GONE);
                    }
                    // 用户头像
                    holder.ivReplyHeader.setImageResource(R.drawable.topic_default_header_icon);
                    // Same avatar handling as the reply-to-comment branch: default icon first,
                    // then the first user's avatar and a profile click listener.
                    if (info.user != null && info.user.size() > 0 && info.user.get(0) != null) {
                        AppUtils.loadAvatar(holder.ivReplyHeader, info.user.get(0).avatar);
                        // 设置监听器
                        UserAvatarClickListener listener = new UserAvatarClickListener(UserReplyActivity.this,
                                info.user.get(0).user_id, info.user.get(0).avatar, info.user.get(0).role);
                        holder.ivReplyHeader.setOnClickListener(listener);
                    }
                    // Same presence test on the post; when it passes, the quote shows the post
                    // author's nickname and the post content.
                    if (info.post != null && !TextUtils.isEmpty(info.post.id)) {
                        // 贴子未被删除
                        setPostDeleteState(holder.tvPostNotFind, holder.llPostContent, false);

                        // 贴子的图片
                        if (info.post.img != null) {
                            // 如果图片集合大于0，设置为显示状态
                            if (info.post.img.size() > 0) {
                                holder.ivPostPic.setVisibility(View.VISIBLE);
                                // Placeholder first, then the post's first image from
                                // imageBaseUrl, as in the reply-to-comment branch.
                                holder.ivPostPic.setImageResource(R.drawable.empty_photo);
                                StringBuilder sb = new StringBuilder(AppConstants.imageBaseUrl);
                                String imageUrl = sb.append(info.post.img.get(0)).toString();
                                AppUtils.loadImage(holder.ivPostPic, imageUrl, null);
                            } else {
                                holder.ivPostPic.setVisibility(View.GONE);
                            }

                        } else {
                            holder.ivPostPic.setVisibility(View.GONE);
                        }
                        // 贴子作者昵称
                        holder.tvPostOwnerName.setText(info.post.user.get(0).nickname);
                        // 贴子内容
                        SpannableString ss1 = AppUtils.getSpannableContent(UserReplyActivity.this, info.post.content, true);
                        holder.tvPostContent.setText(ss1);
                    } else {
                        // 贴子已被删除
                        setPostDeleteState(holder.tvPostNotFind, holder.llPostContent, true);
                    }
                }

            }
            // A null item still returns the recycled view, unchanged.
            return convertView;
        }

        /**
         * A true flag shows the not-found label and hides the quoted content; false does the
         * reverse, so exactly one of the two is visible.
         */
        private void setPostDeleteState(TextView tvPostNotFind, LinearLayout llPostContent, boolean flag) {
            if (flag) {
                tvPostNotFind.setVisibility(View.VISIBLE);
                llPostContent.setVisibility(View.GONE);
            } else {
                tvPostNotFind.setVisibility(View.GONE);
                llPostContent.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Caches the row's child views found on first inflation so that rebinding skips
         * findViewById.
         */
        class ViewHolder {
            RoundedImageView ivReplyHeader;
            TextView tvReplyName;
            TextView tvReplyTime;
            TextView tvReplyCotent;
            LinearLayout llReplyPicContent;
            CommunityPicture mReplyPicture;
            ImageView ivPostPic;
            TextView tvPostOwnerName;
            TextView tvPostContent;
            LinearLayout llPostContentRoot;
            TextView tvPostNotFind;
            LinearLayout llPostContent;
        }
    }
}
