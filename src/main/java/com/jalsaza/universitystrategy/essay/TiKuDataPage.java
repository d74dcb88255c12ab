/*
 * Lists TiKuData entries for one category and user in a pull-to-refresh RecyclerView, paging by
 * PAGE_SIZE and caching the first page's JSON. The category-0 page loads at once from createView
 * through init. Other pages wait for refreshView, which replays the cached first page once the
 * network has answered and otherwise sets the refreshing state, either immediately or 500 ms later
 * through handler message 200. requestData moves pageOffset before sending and restores it on
 * failure. handleResponse parses network or cached JSON into the items list shared with the
 * adapter and switches between the list and the empty view.
 */
package com.jalsaza.universitystrategy.essay;

import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.TiKuDataAdapter;
import com.jalsaza.universitystrategy.activity.TiKuDatasActivity;
import com.jalsaza.universitystrategy.base.BasePresenter;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.interfaceModel.TiKuDataModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ListDividerDecoration;
import com.jalsaza.universitystrategy.utils.LogUtil;
import com.jalsaza.universitystrategy.utils.MyLinearLayoutManager;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

public class TiKuDataPage extends BasePresenter implements OnRefreshListener, OnLoadMoreListener {
    private final int categoryId;
    private final String userId;

    private SwipeToLoadLayout swipeLayout;
    private RecyclerView recyclerView;
    private TiKuDataAdapter adapter;
    private List<TiKuDataModel.TiKuData> items;
    private TiKuDatasActivity datasActivity;

    /**
     * Offset of the page last requested; requestData advances it before sending, and a failed or
     * rejected load-more takes it back.
     */
    private int pageOffset;
    /**
     * Set by any successful empty page and cleared by a non-empty one; onLoadMore skips the
     * request while it is set.
     */
    private boolean noMoreData;
    private boolean loadedFromNetwork; // 是否已从网络加载过
    private View emptyView;
    private PresenterHandler handler;


    public TiKuDataPage(TiKuDatasActivity activity, int categoryId, String userId) {
        super(activity);
        this.categoryId = categoryId;
        this.userId = userId;

        datasActivity = activity;
    }

    @Override
    public void createView(ViewGroup container) {
        view = View.inflate(datasActivity, R.layout.page_tiku_data, null);
        emptyView = view.findViewById(R.id.tv_no_data);
        swipeLayout = ((SwipeToLoadLayout) view.findViewById(R.id.swipe_load_layout));
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
        recyclerView = ((RecyclerView) view.findViewById(R.id.rv_datas));
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new ListDividerDecoration(1, CommonUtils.getAppColor(R.color.color_dcdcdc)));
        recyclerView.setLayoutManager(new MyLinearLayoutManager(datasActivity));
        recyclerView.setHasFixedSize(true);
        if(categoryId == 0) init();
    }

    /**
     * 刷新视图
     */
    public void refreshView(boolean immediately) {
        // A replay needs no request because each refresh reply is saved under the offset-0 URL
        // that loadCache rebuilds.
        if(loadedFromNetwork) {
            loadCache();
            return;
        }
        if(immediately) {
            // 直接开始刷新
            swipeLayout.setRefreshing(true);
        } else {
            // 延时 500ms 后开始刷新
            if(handler == null) handler = new PresenterHandler(this);
            // 200 is the message code that destroy removes, so the two must match.
            handler.sendEmptyMessageDelayed(200, 500);
        }
    }

    @Override
    public void onMessage(Message msg) {
        // Runs when message 200 posted by refreshView arrives, 500 ms after that call.
        swipeLayout.setRefreshing(true);
    }

    @Override
    public void init() {
        // Turns on the activity's loading state, which both request callbacks turn off again.
        datasActivity.setLoading(true);
        requestData(true);
    }

    /**
     * 有缓存时加载缓存
     */
    private void loadCache() {
        // Offset 0 reproduces the URL of a refresh request, whose pageOffset is 0, so this finds
        // the JSON requestData saved; the JSON is handled as a refresh, which replaces the items.
        String url = HttpUtils.formatUrl(AppConstants.TIKU_DATA_URL, userId, AppUtils.computeUserToken(userId),
                categoryId, 0);
        String json = InterfaceCacheDao.getInstance().getJson(url);
        if(!TextUtils.isEmpty(json)) handleResponse(json, true, true);
    }

    private void requestData(final boolean refresh) {
        // The old offset is kept so the error callback can restore it. With a page size of 10 and
        // pageOffset 20, a load-more requests 30, and a network error puts the offset back to 20.
        final int previousOffset = pageOffset;
        pageOffset = refresh ? 0 : pageOffset + AppConstants.PAGE_SIZE;
        final String url = HttpUtils.formatUrl(AppConstants.TIKU_DATA_URL, userId, AppUtils.computeUserToken(userId),
                categoryId, pageOffset);
        HttpUtils.getInstance().get(url, new ResponseListener() {
            @Override
            public void onResponse(String json) {
                LogUtil.debug("response",json);
                datasActivity.setLoading(false);
                CommonUtils.stopRefreshing(swipeLayout);
                handleResponse(json, refresh, false);
                // Only refresh replies are cached, after handleResponse has run, and the raw JSON
                // is stored whatever it contains.
                if(refresh) InterfaceCacheDao.getInstance().saveJson(url, json);
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
                pageOffset = previousOffset;
                datasActivity.setLoading(false);
                CommonUtils.stopRefreshing(swipeLayout);
            }
        }).setTag(toString());
    }

    /**
     * 处理加载的试题资料
     */
    private void handleResponse(String json, boolean refresh, boolean fromCache) {
        TiKuDataModel model = HttpUtils.parseJson(json, TiKuDataModel.class);
        if(model == null) {
            // Cached JSON never shows an error tip; only network replies do.
            if(!fromCache) CommonUtils.showErrorTip(datasActivity, R.string.info_json_error);
            // On load-more, a parse failure or a state other than "1" undoes the advance made in
            // requestData, so the next load-more asks for the same page.
            if(!refresh) pageOffset -= AppConstants.PAGE_SIZE;
        } else if(!"1".equals(model.state)) {
            if(!fromCache) CommonUtils.showErrorTip(datasActivity, model.errmsg);
            if(!refresh) pageOffset -= AppConstants.PAGE_SIZE;
        } else if(AppUtils.isCollectionEmpty(model.res)) { // 返回空列表
            noMoreData = true;
            // Only a network reply sets this flag; it is what lets refreshView switch to cache
            // replays.
            if(!fromCache) loadedFromNetwork = true;
            // The empty view replaces the list only on a refresh after the network has answered;
            // an empty load-more page just ends paging.
            if(refresh && loadedFromNetwork && emptyView.getVisibility() != View.VISIBLE) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        } else {  // 成功返回列表
            noMoreData = false;
            if(!fromCache) loadedFromNetwork = true;
            // 是刷新操作, 并且已从网络加载过, 并且列表当前不可见, 切换
            if(refresh && loadedFromNetwork && recyclerView.getVisibility() != View.VISIBLE) {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
            if(items == null) {
                // The first page is copied into a new list that the adapter then shares, so later
                // clear and addAll calls change the adapter's data directly.
                items = new ArrayList<>(model.res);
            } else {
                if(refresh) items.clear();
                items.addAll(model.res);
            }
            if(adapter == null) {
                adapter = new TiKuDataAdapter(datasActivity, items, categoryId);
                recyclerView.setAdapter(adapter);
            } else {
                // Refreshes and cache replays reattach the same adapter so rows rebind, then mark
                // the whole list changed. A load-more reports only the appended range: with 20
                // items and 10 new ones, 10 are inserted at position 20.
                if(fromCache || refresh) recyclerView.setAdapter(adapter);
                if(refresh) adapter.notifyItemRangeChanged(0, items.size());
                else adapter.notifyItemRangeInserted(items.size() - model.res.size(), model.res.size());
            }
        }
    }

    @Override
    public void onRefresh() {
        // Without a connection the spinner is just stopped, so no request is made.
        if(AppUtils.isNetworkConnected()) requestData(true);
        else swipeLayout.setRefreshing(false);
    }

    @Override
    public void onLoadMore() {
        // Load-more is refused while offline or after an empty page, and only the indicator is
        // reset.
        if(AppUtils.isNetworkConnected() && !noMoreData) requestData(false);
        else swipeLayout.setLoadingMore(false);
    }

    @Override
    public void destroy() {
        super.destroy();
        // Drops a delayed message 200 that is still pending, so onMessage cannot reach swipeLayout
        // after the page is destroyed.
        if(handler != null) {
            handler.removeMessages(200);
            handler = null;
        }
    }
}
