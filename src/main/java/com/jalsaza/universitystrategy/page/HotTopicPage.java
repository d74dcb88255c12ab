/*
 * Shows a swipe list of topics, fetched page by page from the topic list API. createView builds
 * the list and adapter, and init or onSelected trigger the first load, once. Refresh and load-more
 * both go through loadTopics, which advances the breakCount offset before the request and restores
 * it if the request fails. A good reply clears the list on refresh and appends otherwise. An empty
 * page sets noMoreData, so later load-more gestures only stop the spinner.
 */
package com.jalsaza.universitystrategy.page;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.TopicAdapter;
import com.jalsaza.universitystrategy.base.TabPage;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.TopicInfoModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.MyLinearLayoutManager;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门话题。The list type is sent as type: 1 hot, 2 new, 3 essence. The page at index pageIndex
 * loads only while the pager shows it, and only once until refreshed.
 */
public class HotTopicPage extends TabPage implements OnRefreshListener, OnLoadMoreListener {
    /**
     * Read only in init, to see whether this page is the one on screen.
     */
    private final ViewPager tabPager;
    private final String type;
    /**
     * Compared with the pager's current item to decide whether init loads.
     */
    private final int pageIndex;
    private SwipeToLoadLayout swipeLayout;
    private RecyclerView recyclerView;
    /**
     * Null until createView. onSelected uses that as its not-ready check. The adapter shares this
     * list, so changing it and then calling notifyDataSetChanged updates the screen.
     */
    private List<TopicInfoModel> topics;
    private TopicAdapter adapter;
    /**
     * Offset of the last requested page: 0 after a refresh, then PAGE_SIZE more for each
     * load-more. If PAGE_SIZE were 10, the third page would be requested from 20.
     */
    private int breakCount;
    /**
     * Set before the first request, so selecting the page again does not reload it. Only onRefresh
     * loads again after that.
     */
    private boolean loaded;
    /**
     * True after a good reply whose page is empty or null. The next good reply that carries items
     * clears it.
     */
    private boolean noMoreData;

    /**
     * The hot list: type "1", shown at pager index 0.
     */
    public HotTopicPage(Activity activity, ViewPager tabPager) {
        this(activity, tabPager, "1", 0);
    }

    /**
     * Lets subclasses pick the list type and the pager index they load on.
     */
    protected HotTopicPage(Activity activity, ViewPager tabPager, String type, int pageIndex) {
        super(activity);
        this.tabPager = tabPager;
        this.type = type;
        this.pageIndex = pageIndex;
    }

    @Override
    public void createView(ViewGroup parent) {
        view = View.inflate(activity, R.layout.view_topiclist, null);
        swipeLayout = (SwipeToLoadLayout) view.findViewById(R.id.load_layout);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(activity));
        // The list and adapter are created here. Until then topics is null, so onSelected refuses
        // to load.
        topics = new ArrayList<>();
        adapter = new TopicAdapter(activity, topics);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void init() {
        // At init, only the page currently shown loads; the others wait for onSelected.
        if (tabPager.getCurrentItem() == pageIndex) {
            onSelected();
        }
    }

    @Override
    public void onSelected() {
        // The pager may ask before the view exists; init calls again once it does.
        if (!loaded && topics != null) {
            // Marked before the request is sent, so a failed first load is not retried by
            // selecting the page again; only a pull to refresh loads again.
            loaded = true;
            loadTopics(true);
        }
    }

    private void loadTopics(final boolean refresh) {
        // Kept so that a failed request can put the offset back, and the next load-more asks for
        // the same page again.
        final int previousCount = breakCount;
        // A refresh starts at 0; a load-more moves one page further.
        breakCount = refresh ? 0 : breakCount + AppConstants.PAGE_SIZE;
        // The request carries the current user's id and its computed token, besides the offset,
        // the page size and the list type.
        UserInfoModelNew userInfo = SpUtils.getUserInfo();
        String url = HttpUtils.formatUrl(AppConstants.TOPIC_LIST_URL, breakCount, AppConstants.PAGE_SIZE, type,
                userInfo.user_id, AppUtils.computeUserToken(userInfo.user_id));
        HttpUtils.getInstance().request(url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                // The spinner is stopped before parsing, so it ends on every reply, good or bad.
                CommonUtils.stopRefreshing(swipeLayout);
                TopicListModel model = HttpUtils.parseJson(response, TopicListModel.class);
                // null when the body cannot be parsed into TopicListModel; a tip is shown and the
                // list is left as it was.
                if (model == null) {
                    CommonUtils.showErrorTip(activity, R.string.info_json_error);
                } else if (!"0".equals(model.errcode)) {
                    CommonUtils.showErrorTip(activity, model.errmsg);
                } else {
                    // A refresh clears the list only once a good reply has arrived, so a failed
                    // refresh keeps the old items on screen.
                    if (refresh) {
                        topics.clear();
                    }
                    // An empty or null res marks the end of the list. For example, a load-more
                    // that returns [] sets noMoreData and leaves the list at its size.
                    noMoreData = AppUtils.isCollectionEmpty(model.res);
                    if (!noMoreData) {
                        topics.addAll(model.res);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // The base listener's error handling runs first, then the spinner stops.
                super.onErrorResponse(error);
                CommonUtils.stopRefreshing(swipeLayout);
                // Undoes the offset advance made for this failed request.
                breakCount = previousCount;
            }
        }).setTag(toString());
    }

    @Override
    public void onRefresh() {
        // Always restarts at offset 0, whether or not the first load happened.
        loadTopics(true);
    }

    @Override
    public void onLoadMore() {
        // With no more data, the load-more spinner is stopped and no request is sent.
        if (noMoreData) {
            swipeLayout.setLoadingMore(false);
        } else {
            loadTopics(false);
        }
    }

    /**
     * api-subject_list answers with the topics as a plain list.
     */
    public static class TopicListModel extends InterfaceResponseBase {
        /**
         * The topic list API returns the topics directly as res.
         */
        public List<TopicInfoModel> res;
    }
}
