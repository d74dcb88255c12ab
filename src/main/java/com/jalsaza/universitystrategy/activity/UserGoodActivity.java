/*
 * Shows a paged list of the current user's likes; each row shows the liked post's text, reply
 * count, first image and the avatars of users who joined it. loadGoods builds a URL from the user
 * id, a token, offset and PAGE_SIZE. Online, it GETs that URL and saves the raw JSON under it;
 * offline, it parses the JSON saved for the same URL. parseGoods appends to the goods list, which
 * GoodAdapter reads directly. Refresh resets offset to 0, load-more advances it by PAGE_SIZE until
 * an empty page sets noMoreData, and row or avatar taps open detail or profile screens.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.interfaceModel.UserGoodModel;
import com.jalsaza.universitystrategy.model.interfaceModel.UserGoodResModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.EmojiSpannableUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.NetImageView;
import com.jalsaza.universitystrategy.widget.TopicHeaderView;
import com.jalsaza.universitystrategy.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class UserGoodActivity extends BaseLoadActivity implements View.OnClickListener, AdapterView.OnItemClickListener, TopicHeaderView.OnHeaderClickListener, OnRefreshListener, OnLoadMoreListener {
    private ListView listView;
    private GoodAdapter adapter;
    /**
     * Backing data for GoodAdapter, which reads this list directly, so any change must be followed
     * by notifyDataSetChanged.
     */
    private List<UserGoodModel> goods;
    private View emptyView;
    private SwipeToLoadLayout refreshLayout;
    /**
     * Start index of the last page requested; it is 0 after a refresh and grows by PAGE_SIZE with
     * each load-more.
     */
    private int offset;
    /**
     * Set by an empty page and cleared only by a refresh; while it is set, load-more just stops
     * the indicator.
     */
    private boolean noMoreData;

    @Override
    protected void initData() {
        setActionBarEnabled(true);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setTitle("赞");
        actionBars.setLeftImgBack(this);
        refreshLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        listView = (ListView) findViewById(R.id.lvMessageGood);
        emptyView = findViewById(R.id.llEmptyMessageLayout);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        initList();
    }

    @Override
    public int setContentView() {
        return R.layout.activity_user_good;
    }

    private void initList() {
        goods = new ArrayList<UserGoodModel>();
        adapter = new GoodAdapter(this);
        listView.setAdapter(adapter);
        // The first load is a refresh that shows the loading dialog instead of the pull indicator.
        loadGoods(true, true);
    }

    /**
     * 加载我的赞
     *
     * @param isRefresh   是否是刷新
     * @param isShowLoad  是否显示加载框
     */
    private void loadGoods(final boolean isRefresh, final boolean isShowLoad) {
        // Kept so that a network error can roll offset back. With offset at PAGE_SIZE, a load-more
        // asks for 2×PAGE_SIZE, and a failure restores PAGE_SIZE so the next attempt asks for the
        // same page again.
        final int previousOffset = offset;
        offset = isRefresh ? 0 : offset + AppConstants.PAGE_SIZE;
        final String url = HttpUtils.formatUrl(AppConstants.USER_GOOD_URL,
                SpUtils.getUserInfo().user_id, AppUtils.computeUserToken(SpUtils.getUserInfo().user_id), offset, AppConstants.PAGE_SIZE);
        //无网络时读取缓存
        if (!AppUtils.isNetworkConnected()) {
            // Offset has already moved, and because the cache is keyed by the full URL including
            // offset, only pages fetched earlier at the same offset are found.
            loadGoodsFromCache(url, isRefresh);
            CommonUtils.stopRefreshing(refreshLayout);
        } else {
            // isShowLoad picks the feedback: the loading dialog for the first load, the pull
            // indicator for refresh and load-more. Both callbacks close whichever was used.
            if (isShowLoad) setLoading(true);
            HttpUtils.getInstance().get(url, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    if (isShowLoad) {
                        setLoading(false);
                    } else {
                        CommonUtils.stopRefreshing(refreshLayout);
                    }
                    // A response is parsed and cached only when onResponseError returns false; in
                    // that case offset is not rolled back.
                    if (!onResponseError(UserGoodActivity.this, response)) {
                        parseGoods(response, isRefresh);
                        // Every successfully handled page is cached, not just the first, so an
                        // offline load-more can replay a cached later page.
                        InterfaceCacheDao.getInstance().saveJson(url, response);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    offset = previousOffset;
                    if (isShowLoad) {
                        setLoading(false);
                    } else {
                        CommonUtils.stopRefreshing(refreshLayout);
                    }
                }
            });
        }
    }

    private void loadGoodsFromCache(String url, boolean isRefresh) {
        String cacheJson = InterfaceCacheDao.getInstance().getJson(url);
        // An empty cache leaves the list as it is; the indicator is stopped either way.
        if (!TextUtils.isEmpty(cacheJson)) parseGoods(cacheJson, isRefresh);
        CommonUtils.stopRefreshing(refreshLayout);
    }

    /**
     * 解析列表数据
     */
    private void parseGoods(String response, boolean isRefresh) {
        UserGoodResModel resModel = HttpUtils.fromJson(response, UserGoodResModel.class);
        if (resModel == null) {
            CommonUtils.showErrorTip(this, R.string.info_json_error);
        } else {
            // A reply without res is treated as an error and shows errmsg; the list is left
            // unchanged.
            if (resModel.res == null) {
                CommonUtils.showErrorTip(this, resModel.errmsg);
            } else {
                // A refresh clears both the old rows and the end marker before the new page is
                // appended.
                if (isRefresh) {
                    goods.clear();
                    noMoreData = false;
                }
                if (resModel.res.size() > 0) {
                    goods.addAll(resModel.res);
                } else {
                    noMoreData = true;
                }
                // The empty view is only updated on refresh, so a load-more never shows or hides
                // it.
                if (isRefresh) {
                    if (goods.size() > 0) {
                        setEmptyVisible(false);
                    } else {
                        setEmptyVisible(true);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void setEmptyVisible(boolean isShowEmpty) {
        if (isShowEmpty) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Checks position against the list, since the list can change between the render and the
        // tap.
        if (goods != null && position < goods.size()) {
            UserGoodModel userGoodModel = goods.get(position);
            if (userGoodModel != null && userGoodModel.post != null && !TextUtils.isEmpty(userGoodModel.post.id)) {
                // Post type "5" opens the vote detail and "4" opens BaoZhaoDetailActivity. Any
                // other type opens PostDetailActivity with the post content as title and the
                // literal "zero" for both reply-id extras, and also logs a "detail_thread" event.
                if ("5".equals(userGoodModel.post.type)) {
                    startActivity(new Intent(this, VoteDetailActivity.class).putExtra("post_id", userGoodModel.post.id));
                }else if ("4".equals(userGoodModel.post.type)) {
                    startActivity(new Intent(this, BaoZhaoDetailActivity.class).putExtra("post_id", userGoodModel.post.id));
                } else {
                    MobclickAgent.onEvent(getApplicationContext(), "detail_thread");
                    Intent intent = new Intent(this, PostDetailActivity.class);
                    intent.putExtra("post_id", userGoodModel.post.id);
                    intent.putExtra("post_title", userGoodModel.post.content);
                    intent.putExtra("intentReplyId", "zero");
                    intent.putExtra("intentReplyReplyId", "zero");
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_image:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // Once an empty page has been seen, further load-more gestures only stop the indicator,
        // without a request.
        if (!noMoreData) {
            loadGoods(false, false);
        } else {
            CommonUtils.stopRefreshing(refreshLayout);
        }
    }

    @Override
    public void onRefresh() {
        // Refreshes only when the network check passes, and uses the pull indicator instead of the
        // dialog.
        if (CommonUtils.checkNetworkAndStopRefresh(this, refreshLayout)) {
            loadGoods(true, false);
        }
    }

    /**
     * Adapter over the activity's goods list. Rows reuse a GoodItemHolder stored in the view tag,
     * and images and avatar headers are filled in by loadPostImage and bindHeader.
     */
    class GoodAdapter extends BaseAdapter {
        private Context context;

        public GoodAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return UserGoodActivity.this.goods == null ? 0 : UserGoodActivity.this.goods.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the model; onItemClick reads goods directly instead of
            // calling getItem.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GoodItemHolder holder = null;
            // A new row is inflated and its child views are looked up once. Recycled rows take
            // them from the tag.
            if (convertView == null) {
                holder = new GoodItemHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_message_good, parent, false);
                holder.contentView = (TextView) convertView.findViewById(R.id.tvPostContent);
                holder.replyCountView = (TextView) convertView.findViewById(R.id.tvPostReplyTotal);
                holder.picView = (NetImageView) convertView.findViewById(R.id.ivPostPic);
                holder.headerView = (TopicHeaderView) convertView.findViewById(R.id.mViewUserGoodHeader);
                convertView.setTag(holder);
            } else {
                holder = (GoodItemHolder) convertView.getTag();
            }
            UserGoodModel userGoodModel = UserGoodActivity.this.goods.get(position);
            if (userGoodModel != null) {
                loadPostImage(holder.picView, userGoodModel);
                bindHeader(holder.headerView, userGoodModel);
                // A model without a post shows "0" replies and empty text, so a recycled row does
                // not keep the previous post's values.
                if (userGoodModel.post != null) {
                    holder.replyCountView.setText(userGoodModel.post.reply_num);
                    holder.contentView.setText(EmojiSpannableUtils.toEmojiSpannable(userGoodModel.post.content, true));
                } else {
                    holder.replyCountView.setText("0");
                    holder.contentView.setText("");
                }
            }
            return convertView;
        }

        /**
         * 设置参与用户头像区域数据
         */
        private void bindHeader(TopicHeaderView headerView, UserGoodModel userGoodModel) {
            // Hides the header when there are no joined users. Otherwise it passes the users,
            // join_user_total and 1 to setData, and sends avatar taps to the activity's
            // onHeaderClick.
            List<UserInfoModelNew> lists = userGoodModel.join_user;
            if (AppUtils.isCollectionEmpty(lists)) {
                headerView.setVisibility(View.GONE);
            } else {
                if (headerView != null) {
                    headerView.setVisibility(View.VISIBLE);
                    headerView.setData(lists, userGoodModel.join_user_total, 1);
                    headerView.setOnHeaderInterClickListener(UserGoodActivity.this);
                }
            }
        }

        class GoodItemHolder {
            TextView contentView;
            TextView replyCountView;
            NetImageView picView;
            TopicHeaderView headerView;
        }
    }

    /**
     * 加载帖子图片
     */
    private void loadPostImage(NetImageView imageView, UserGoodModel userGoodModel) {
        // Shows only the first image of the post. A null model, a null post, a null image list and
        // an empty image list all hide the view.
        if (userGoodModel == null) {
            imageView.setVisibility(View.GONE);
        } else if (userGoodModel.post == null) {
            imageView.setVisibility(View.GONE);
        } else if (userGoodModel.post.img != null) {
            if (userGoodModel.post.img.size() > 0) {
                imageView.setVisibility(View.VISIBLE);
                // Sets the placeholder before the URL, so a recycled row's earlier picture is
                // replaced at once.
                imageView.setImageResource(R.drawable.empty_photo);
                imageView.setImageUrl(AppConstants.IMAGE_URL_PREFIX + userGoodModel.post.img.get(0));
            } else {
                imageView.setVisibility(View.GONE);
            }

        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onHeaderClick(UserInfoModelNew user, int clickType, int postType) {
        // Only postType 0 with a non-null user is handled. Role "2" opens TeacherCenterActivity;
        // other roles open UserCenterActivity with the avatar and log a "homepage" event.
        if (postType == 0 && user != null) {
            MobclickAgent.onEvent(getApplicationContext(), "topic_person_list");
            if (!TextUtils.isEmpty(user.user_id)) {
                if ("2".equals(user.role)) {
                    Intent teacherIntent = new Intent(this, TeacherCenterActivity.class);
                    teacherIntent.putExtra("user_id", user.user_id);
                    startActivity(teacherIntent);
                } else {
                    MobclickAgent.onEvent(getApplicationContext(), "homepage");
                    Intent userIntent = new Intent(this, UserCenterActivity.class);
                    userIntent.putExtra("user_id", user.user_id);
                    userIntent.putExtra("user_pic", user.avatar);
                    startActivity(userIntent);
                }
            }
        }
    }
}
