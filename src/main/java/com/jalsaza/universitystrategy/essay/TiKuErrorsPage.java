/*
 * Lists TiKuErrors entries for one category and user in a pull-to-refresh RecyclerView, paging
 * from the server and caching the first page as JSON. createView builds the list and loads at once
 * only for category 0. Other pages rely on refreshView, which replays the cached first page after
 * a network reply and otherwise sets the refreshing state immediately or posts message 200 for 500
 * ms later. requestData advances pageOffset before the call and restores it on error.
 * handleResponse turns network or cached JSON into the items list shared with TiKuErrorAdapter and
 * toggles the list and empty views.
 */
package com.jalsaza.universitystrategy.essay;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.TiKuErrorAdapter;
import com.jalsaza.universitystrategy.activity.TiKuErrorsActivity;
import com.jalsaza.universitystrategy.base.BasePresenter;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.interfaceModel.TiKuErrorModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ListDividerDecoration;
import com.jalsaza.universitystrategy.utils.MyLinearLayoutManager;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

public class TiKuErrorsPage extends BasePresenter implements OnRefreshListener, OnLoadMoreListener {
    private final int categoryId;
    private final String userId;

    private SwipeToLoadLayout swipeLayout;
    private RecyclerView recyclerView;
    private TiKuErrorAdapter adapter;
    private List<TiKuErrorModel.TiKuErrors> items;
    private TiKuErrorsActivity errorsActivity;

    /**
     * Offset of the last requested page; requestData moves it forward before sending, and it moves
     * back when a load-more fails or is rejected.
     */
    private int pageOffset;
    /**
     * Blocks onLoadMore after a successful but empty page; any non-empty page clears it.
     */
    private boolean noMoreData;
    private boolean loadedFromNetwork; // 是否已从网络加载过
    private View emptyView;
    private PresenterHandler handler;


    public TiKuErrorsPage(TiKuErrorsActivity activity, int categoryId, String userId) {
        super(activity);
        this.categoryId = categoryId;
        this.userId = userId;

        errorsActivity = activity;
    }

    @Override
    public void createView(ViewGroup container) {
        view = View.inflate(errorsActivity, R.layout.page_tiku_errors, null);
        emptyView = view.findViewById(R.id.tv_no_data);
        swipeLayout = ((SwipeToLoadLayout) view.findViewById(R.id.swipe_load_layout));
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
        recyclerView = ((RecyclerView) view.findViewById(R.id.rv_datas));
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new ListDividerDecoration(3, 0));
        recyclerView.setLayoutManager(new MyLinearLayoutManager(errorsActivity));
        recyclerView.setHasFixedSize(true);
        if(categoryId == 0) init();
    }

    /**
     * 刷新视图
     */
    public void refreshView(boolean immediately) {
        // A replay relies on loadedFromNetwork, because handleResponse swaps the list and empty
        // views on refresh only once that flag is set, and cached JSON cannot set it.
        if(loadedFromNetwork) {
            loadCache();
            return;
        }
        if(immediately) {
            // 直接开始刷新
            swipeLayout.setRefreshing(true);
        } else {
            // 延时 500ms 后发送消息
            if(handler == null) handler = new PresenterHandler(this);
            // Message code 200 must match the code removed in destroy.
            handler.sendEmptyMessageDelayed(200, 500);
        }
    }

    @Override
    public void init() {
        // The loading state set here is cleared by both callbacks of requestData.
        errorsActivity.setLoading(true);
        requestData(true);
    }

    /**
     * 有缓存时加载缓存
     */
    private void loadCache() {
        // Offset 0 rebuilds the exact URL a refresh request used, which is the key its JSON was
        // saved under.
        String url = HttpUtils.formatUrl(AppConstants.TIKU_ERRORS_URL, userId, AppUtils.computeUserToken(userId),
                categoryId, 0);
        String json = InterfaceCacheDao.getInstance().getJson(url);
        if(!TextUtils.isEmpty(json)) handleResponse(json, true, true);
    }

    private void requestData(final boolean refresh) {
        // The old offset is kept so a network error can restore it. A load-more from offset 0
        // requests PAGE_SIZE and goes back to 0 if the call fails.
        final int previousOffset = pageOffset;
        pageOffset = refresh ? 0 : pageOffset + AppConstants.PAGE_SIZE;
        final String url = HttpUtils.formatUrl(AppConstants.TIKU_ERRORS_URL, userId, AppUtils.computeUserToken(userId),
                categoryId, pageOffset);
        HttpUtils.getInstance().get(url, new ResponseListener() {
            @Override
            public void onResponse(String json) {
                errorsActivity.setLoading(false);
                CommonUtils.stopRefreshing(swipeLayout);
                handleResponse(json, refresh, false);
                // The cache holds the raw text of refresh replies only; load-more pages are not
                // stored, so a replay shows the first page alone.
                if(refresh) InterfaceCacheDao.getInstance().saveJson(url, json);
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
                pageOffset = previousOffset;
                errorsActivity.setLoading(false);
                CommonUtils.stopRefreshing(swipeLayout);
            }
        }).setTag(toString());
    }

    /**
     * 处理加载的错题列表
     */
    private void handleResponse(String json, boolean refresh, boolean fromCache) {
        TiKuErrorModel model = HttpUtils.parseJson(json, TiKuErrorModel.class);
        if(model == null) {
            // Errors in cached JSON stay silent; only network replies show a tip.
            if(!fromCache) CommonUtils.showErrorTip(errorsActivity, R.string.info_json_error);
            // On load-more, a parse failure or a state other than "1" steps the offset back one
            // page; on refresh the offset stays 0.
            if(!refresh) pageOffset -= AppConstants.PAGE_SIZE;
        } else if(!"1".equals(model.state)) {
            if(!fromCache) CommonUtils.showErrorTip(errorsActivity, model.errmsg);
            if(!refresh) pageOffset -= AppConstants.PAGE_SIZE;
        } else if(AppUtils.isCollectionEmpty(model.res)) { // 返回空列表
            noMoreData = true;
            if(!fromCache) loadedFromNetwork = true;
            // An empty refresh after the network has answered swaps the list for the empty view;
            // an empty load-more only sets noMoreData.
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
                // The adapter is given this very list, so later clear and addAll calls change what
                // it shows.
                items = new ArrayList<>(model.res);
            } else {
                if(refresh) items.clear();
                items.addAll(model.res);
            }
            if(adapter == null) {
                adapter = new TiKuErrorAdapter(errorsActivity, items);
                recyclerView.setAdapter(adapter);
            } else {
                // On a refresh or replay the adapter is attached again so rows rebind, and the
                // whole range is marked changed. On a load-more only the new tail is inserted: 30
                // items after 10 new ones means 10 inserted from position 20.
                if(fromCache || refresh) recyclerView.setAdapter(adapter);
                if(refresh) adapter.notifyItemRangeChanged(0, items.size());
                else adapter.notifyItemRangeInserted(items.size() - model.res.size(), model.res.size());
            }
        }
    }

    @Override
    public void onRefresh() {
        // An offline refresh only ends the spinner.
        if(AppUtils.isNetworkConnected()) requestData(true);
        else swipeLayout.setRefreshing(false);
    }

    @Override
    public void onLoadMore() {
        // Load-more is skipped while offline or after an empty page, and only the indicator is
        // reset.
        if(AppUtils.isNetworkConnected() && !noMoreData) requestData(false);
        else swipeLayout.setLoadingMore(false);
    }

    @Override
    public void destroy() {
        super.destroy();
        if(handler != null) {
            // Cancels a refreshView message that is still waiting out its 500 ms delay.
            handler.removeMessages(200);
            handler = null;
        }
    }
}
