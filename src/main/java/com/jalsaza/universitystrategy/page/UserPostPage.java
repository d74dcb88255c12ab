/*
 * Lists either the user's own posts or the user's replies, depending on tab, paging through the
 * matching API with a breakCount offset. createView builds the list and starts the first load for
 * tab 0 only; other tabs load through loadData or refreshData. loadPosts parses the reply with the
 * model for its tab and treats any bad reply as an empty page. It then updates the list, the empty
 * view and noMoreData. Tapping a row opens CommunityPostDetailActivity for that post.
 */
package com.jalsaza.universitystrategy.page;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.CommunityPostDetailActivity;
import com.jalsaza.universitystrategy.base.AdapterViewHolder;
import com.jalsaza.universitystrategy.base.BaseListAdapter;
import com.jalsaza.universitystrategy.base.BasePresenter;
import com.jalsaza.universitystrategy.model.interfaceModel.UserMyPostModel;
import com.jalsaza.universitystrategy.model.interfaceModel.UserMyPostResModel;
import com.jalsaza.universitystrategy.model.interfaceModel.UserMyReplyResModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户帖子: tab 0 lists the user's posts, tab 1 the user's replies. The first tab loads when its view
 * is built, since the pager reports no selection for the page it starts on.
 */
public class UserPostPage extends BasePresenter implements AdapterView.OnItemClickListener, OnRefreshListener, OnLoadMoreListener {
    /**
     * Whose posts are listed. Also the uid sent with the request, together with its computed
     * token.
     */
    private final String userId;
    /**
     * 0 selects posts; any other value selects replies. It picks both the URL and the reply model.
     */
    private final int tab;
    private SwipeToLoadLayout swipeLayout;
    private View emptyLayout;
    /**
     * Null until createView, which loadData and refreshData use as their ready check. Rows from
     * both tabs are stored as UserMyPostModel.
     */
    private List<UserMyPostModel> posts;
    private BaseListAdapter<UserMyPostModel> adapter;
    /**
     * Offset of the last requested page: 0 on refresh, then PAGE_SIZE more for each load-more.
     */
    private int breakCount;
    /**
     * Set only by loadData, so refreshData never counts as the first load.
     */
    private boolean loaded;
    private boolean noMoreData;

    public UserPostPage(Activity activity, String userId, int tab) {
        super(activity);
        this.userId = userId;
        this.tab = tab;
    }

    /**
     * Nothing happens here: tab 0 loads from createView, and the other tab loads only through
     * loadData or refreshData.
     */
    @Override
    public void init() {
    }

    @Override
    public void createView(ViewGroup parent) {
        view = View.inflate(activity, R.layout.activity_user_myreply, null);
        swipeLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipe_load_layout);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
        emptyLayout = view.findViewById(R.id.llEmptyMessageLayout);
        ListView listView = (ListView) view.findViewById(R.id.lvMessageReply);
        posts = new ArrayList<>();
        // Each row shows the content, the reply count and the like count; the counts are shown as
        // given, with no formatting.
        adapter = new BaseListAdapter<UserMyPostModel>(posts, R.layout.adapter_community_searchpost) {
            @Override
            public void convert(AdapterViewHolder holder, int position, UserMyPostModel item) {
                holder.setText(R.id.tvSearchContent, item.content);
                holder.setText(R.id.tvSearchReply, item.reply_num + "个回答");
                holder.setText(R.id.tvSearchAttention, item.good_num + "人点赞");
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Tab 0 loads here because no selection is reported for the page the pager starts on.
        if (tab == 0) {
            loadData();
        }
    }

    /**
     * Loads the first page once; later calls leave the list as it is.
     */
    public void loadData() {
        // Refused before createView, while posts is null, and after the first successful call.
        if (!loaded && posts != null) {
            loaded = true;
            loadPosts(true);
        }
    }

    /**
     * Reloads from offset 0 whenever the view exists, even if nothing has loaded yet. It leaves
     * loaded false, so a later loadData still loads once more.
     */
    public void refreshData() {
        if (posts != null) {
            loadPosts(true);
        }
    }

    private void loadPosts(final boolean refresh) {
        // Kept so that a failed request can restore the offset.
        final int previousCount = breakCount;
        breakCount = refresh ? 0 : breakCount + AppConstants.PAGE_SIZE;
        // Both URLs take uid, token, offset and page size, in that order.
        String url = HttpUtils.formatUrl(tab == 0 ? AppConstants.URL_MY_POSTS : AppConstants.URL_MY_REPLIES,
                userId, AppUtils.computeUserToken(userId), breakCount, AppConstants.PAGE_SIZE);
        HttpUtils.getInstance().request(url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                CommonUtils.stopRefreshing(swipeLayout);
                // page stays null on a parse failure, on an errcode other than "0" or when res is
                // missing, and is then handled as an empty page with no error tip.
                List<UserMyPostModel> page = null;
                if (tab == 0) {
                    UserMyPostResModel model = HttpUtils.parseJson(response, UserMyPostResModel.class);
                    // The posts tab reads its page from res.post.
                    if (model != null && "0".equals(model.errcode) && model.res != null) page = model.res.post;
                } else {
                    UserMyReplyResModel model = HttpUtils.parseJson(response, UserMyReplyResModel.class);
                    // The replies tab reads its page from res.reply.
                    if (model != null && "0".equals(model.errcode) && model.res != null) page = model.res.reply;
                }
                // A refresh clears the list even when the reply was bad, so a failed parse on
                // refresh leaves the list empty and shows the empty view.
                if (refresh) {
                    posts.clear();
                }
                // An empty or failed page stops further load-more requests until the next refresh
                // brings items.
                noMoreData = AppUtils.isCollectionEmpty(page);
                if (!noMoreData) {
                    posts.addAll(page);
                }
                // The empty view is shown only while no rows remain after this reply.
                emptyLayout.setVisibility(posts.isEmpty() ? View.VISIBLE : View.GONE);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                CommonUtils.stopRefreshing(swipeLayout);
                // Undoes the offset advance, so the next load-more asks for the same page again.
                breakCount = previousCount;
            }
        }).setTag(toString());
    }

    @Override
    public void onRefresh() {
        // Always restarts at offset 0, whether or not loadData ran.
        loadPosts(true);
    }

    @Override
    public void onLoadMore() {
        // With no more data, the load-more spinner is stopped and no request is sent.
        if (noMoreData) {
            swipeLayout.setLoadingMore(false);
        } else {
            loadPosts(false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // createView adds no header rows, so position indexes posts directly.
        activity.startActivity(new Intent(activity, CommunityPostDetailActivity.class)
                .putExtra("post_id", posts.get(position).post_id).putExtra("post_title", "")
                .putExtra("intentReplyId", "zero").putExtra("intentReplyReplyId", "zero"));
    }
}
