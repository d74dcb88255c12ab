/*
 * Lists ZhenTiPaper entries for one type and subject in a pull-to-refresh RecyclerView, for the
 * user stored through SpUtils, paging from the server and caching the first page's JSON.
 * createView only builds the view; init loads just for type 0, and refreshView either replays the
 * cached first page after a network reply or sets swipeLayout refreshing. requestData advances
 * pageOffset before sending and restores it on a network error. handleResponse parses network or
 * cached JSON into the items list it shares with TiKuPaperAdapter and switches between the list
 * and the empty view.
 */
package com.jalsaza.universitystrategy.essay;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.TiKuPaperAdapter;
import com.jalsaza.universitystrategy.activity.TiKuMoreActivity;
import com.jalsaza.universitystrategy.base.BasePresenter;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.interfaceModel.TiKuIndexModel;
import com.jalsaza.universitystrategy.model.interfaceModel.TiKuMoreModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ListDividerDecoration;
import com.jalsaza.universitystrategy.utils.LogUtil;
import com.jalsaza.universitystrategy.utils.MyLinearLayoutManager;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

public class TiKuMorePage extends BasePresenter implements OnRefreshListener, OnLoadMoreListener {
    private final int typeId;
    private final int subjectId;
    private final String userId;
    /**
     * Built by plain concatenation in the constructor: user "7", type 2 and subject 5 give
     * "TiKuMore725". It is handed to TiKuPaperAdapter and not read elsewhere here.
     */
    private String cacheKey;

    private SwipeToLoadLayout swipeLayout;
    private RecyclerView recyclerView;
    private TiKuPaperAdapter adapter;
    private List<TiKuIndexModel.ZhenTiPaper> items;

    private int pageOffset;
    private boolean noMoreData;
    private boolean loadedFromNetwork; // 是否已从网络加载过
    private View emptyView;


    public TiKuMorePage(TiKuMoreActivity activity, int typeId, int subjectId) {
        super(activity);
        this.typeId = typeId;
        this.subjectId = subjectId;
        // getUserInfo() must return a user here; its id is read once, so the URLs and cacheKey
        // keep that id for the page's lifetime.
        userId = SpUtils.getUserInfo().user_id;
        cacheKey = "TiKuMore" + userId + typeId + subjectId;
    }

    @Override
    public void createView(ViewGroup container) {
        // Reuses the page_tiku_errors layout, and the list background is set to white further
        // down.
        view = View.inflate(activity, R.layout.page_tiku_errors, null);
        emptyView = view.findViewById(R.id.tv_no_data);
        swipeLayout = ((SwipeToLoadLayout) view.findViewById(R.id.swipe_load_layout));
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
        recyclerView = ((RecyclerView) view.findViewById(R.id.rv_datas));
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new ListDividerDecoration(1,
                CommonUtils.getAppColor(R.color.color_dcdcdc)));
        recyclerView.setLayoutManager(new MyLinearLayoutManager(activity));
        recyclerView.setHasFixedSize(true);
        recyclerView.setBackgroundColor(Color.WHITE);
    }

    /**
     * 刷新视图
     */
    public void refreshView() {
        // The null check allows this to be called before createView has set swipeLayout.
        if(loadedFromNetwork) {
            loadCache();
        } else if(swipeLayout != null){
            swipeLayout.setRefreshing(true);
        }
    }

    @Override
    public void init() {
        // Only type 0 loads here. createView never calls init, so the caller must.
        if(typeId == 0) requestData(true);
    }

    /**
     * 有缓存时加载缓存
     */
    private void loadCache() {
        // Offset 0 reproduces the URL a refresh request sends, which is the key its JSON is saved
        // under, so this reads the last refreshed first page.
        String url = HttpUtils.formatUrl(AppConstants.TIKU_MORE_URL,
                userId, AppUtils.computeUserToken(userId),
                typeId, subjectId, 0);
        String json = InterfaceCacheDao.getInstance().getJson(url);
        if(!TextUtils.isEmpty(json)) {
            handleResponse(json, true, true);
        }
    }

    private void requestData(final boolean refresh) {
        // The old offset is kept for the error callback. With a page size of 10 and pageOffset 10,
        // a load-more asks for 20, and a network error sets it back to 10.
        final int previousOffset = pageOffset;
        pageOffset = refresh ? 0 : pageOffset + AppConstants.PAGE_SIZE;
        final String url = HttpUtils.formatUrl(AppConstants.TIKU_MORE_URL,
                userId, AppUtils.computeUserToken(userId),
                typeId, subjectId, pageOffset);
        HttpUtils.getInstance().get(url, new ResponseListener() {
            @Override
            public void onResponse(String json) {
                LogUtil.debug("response",json);
                CommonUtils.stopRefreshing(swipeLayout);
                handleResponse(json, refresh, false);
                // Only refresh replies are stored, after handleResponse has run, and load-more
                // pages never reach the cache.
                if(refresh) InterfaceCacheDao.getInstance().saveJson(url, json);
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
                CommonUtils.stopRefreshing(swipeLayout);
                // noMoreData is left as it was, so the user can retry the same page.
                pageOffset = previousOffset;
            }
        }).setTag(toString());
    }

    /**
     * 处理加载的试卷列表
     */
    private void handleResponse(String json, boolean refresh, boolean fromCache) {
        TiKuMoreModel model = HttpUtils.parseJson(json, TiKuMoreModel.class);
        if(model == null) {
            // Errors in cached JSON stay silent; only network replies show a tip.
            if(!fromCache) CommonUtils.showErrorTip(activity, R.string.info_json_error);
            // On load-more, a parse failure or a state other than "1" steps the offset back one
            // page so the next load-more asks for it again.
            if(!refresh) pageOffset -= AppConstants.PAGE_SIZE;
        } else if(!"1".equals(model.state)) {
            if(!fromCache) CommonUtils.showErrorTip(activity, model.errmsg);
            if(!refresh) pageOffset -= AppConstants.PAGE_SIZE;
        } else if(AppUtils.isCollectionEmpty(model.res)) { // 返回空列表
            noMoreData = true;
            // Cached JSON never sets the flag, so refreshView only switches to cache replays after
            // a real network reply.
            if(!fromCache) loadedFromNetwork = true;
            // Only a refresh after a network reply swaps the list for the empty view; an empty
            // load-more page only sets noMoreData.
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
                // The adapter receives this list itself, so later clear and addAll calls change
                // its data directly.
                items = new ArrayList<>(model.res);
            } else {
                if(refresh) items.clear();
                items.addAll(model.res);
            }
            if(adapter == null) {
                adapter = new TiKuPaperAdapter(activity, items, cacheKey);
                recyclerView.setAdapter(adapter);
            } else {
                // Refreshes and cache replays reattach the adapter so rows rebind and mark the
                // whole list changed. A load-more marks only the appended range: 15 items after 5
                // new ones gives 5 inserted from position 10.
                if(fromCache || refresh) recyclerView.setAdapter(adapter);
                if(refresh) adapter.notifyItemRangeChanged(0, items.size());
                else adapter.notifyItemRangeInserted(items.size() - model.res.size(), model.res.size());
            }
        }
    }

    @Override
    public void onRefresh() {
        // Offline, the spinner is stopped and no request is made.
        if(AppUtils.isNetworkConnected()) requestData(true);
        else swipeLayout.setRefreshing(false);
    }

    @Override
    public void onLoadMore() {
        // While offline or after an empty page, only the load-more indicator is reset.
        if(AppUtils.isNetworkConnected() && !noMoreData) requestData(false);
        else swipeLayout.setLoadingMore(false);
    }

}
