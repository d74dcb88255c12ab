/*
 * Shows the signed-in user's collected articles as a paged list with pull-to-refresh and
 * load-more, and can delete all of them in one request. createView must run first: it reads the
 * user id, derives the request token, wires the swipe listeners and gets the shared HttpUtils
 * instance. initData, onRefresh and onLoadMore all go through loadArticles, which hands each
 * response to parseArticles to merge into the articles list that the adapter shares. The host must
 * be a ZuoWenCollsActivity, because the loading state is switched through a cast to it.
 */
package com.jalsaza.universitystrategy.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.ZuoWenCollsActivity;
import com.jalsaza.universitystrategy.adapter.ZuoWenCollAdapter;
import com.jalsaza.universitystrategy.base.BaseFragment;
import com.jalsaza.universitystrategy.model.interfaceModel.StrRspModel;
import com.jalsaza.universitystrategy.model.interfaceModel.ZuoWenListModel;
import com.jalsaza.universitystrategy.model.interfaceModel.ZuoWenModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.MyLinearLayoutManager;
import com.jalsaza.universitystrategy.utils.PromptType;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;

import java.util.ArrayList;

public class CollectionArticlesFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener {



    private String userId;
    private SwipeToLoadLayout swipeLayout;
    private RecyclerView recyclerView;
    private View emptyView;
    /**
     * Start index of the last requested page; loadArticles moves it and rolls it back when a
     * request fails.
     */
    private int offset;
    private ZuoWenCollAdapter adapter;
    /**
     * Null until the first non-empty page arrives; from then on the same instance is shared with
     * the adapter, so it is only cleared and appended to, never replaced.
     */
    private ArrayList<ZuoWenModel> articles;
    /**
     * Set when a page comes back empty and cleared by the next non-empty one; while it is set,
     * onLoadMore sends no request.
     */
    private boolean noMoreData;
    private HttpUtils http;
    private String userIdToken;
    /**
     * 0 unless the arguments carry isEnglish set to true, then 1; it is sent in both the list URL
     * and the clear URL.
     */
    private int language;

    public CollectionArticlesFragment() {

    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.getBoolean("isEnglish")) {
                language = 1;
            }
        }
        userId = SpUtils.getUserInfo().user_id;
        // The token is derived from the user id and sent next to it in every request of this
        // fragment.
        userIdToken = AppUtils.computeUserToken(userId);
        rootView = inflater.inflate(R.layout.fragment_colls_articles, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_zuowens);
        emptyView = rootView.findViewById(R.id.tv_no_data);
        swipeLayout = (SwipeToLoadLayout) rootView.findViewById(R.id.swipe_load_layout);
        swipeLayout.setOnLoadMoreListener(this);
        swipeLayout.setOnRefreshListener(this);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(hostActivity));
        http = HttpUtils.getInstance();
        return rootView;
    }

    /**
     * The first load counts as a refresh and turns on the host's loading state, which the response
     * or error handler turns off again.
     */
    @Override
    public void initData() {
        ((ZuoWenCollsActivity) hostActivity).setLoading(true);
        loadArticles(true);
    }

    private void loadArticles(final boolean refresh) {
        // Refresh resets to 0; load-more advances 0, 30, 60 and so on. The previous value is
        // restored if the request fails.
        final int previousOffset = offset;
        offset = refresh ? 0 : offset + AppConstants.PAGE_SIZE;
        //链接格式
        String url = HttpUtils.formatUrl(AppConstants.ZUOWEN_COLLS_URL, userId, userIdToken, language, offset);
        // The request is tagged with this fragment's toString(), so all of its requests carry one
        // tag.
        http.get(url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                ((ZuoWenCollsActivity) hostActivity).setLoading(false);
                CommonUtils.stopRefreshing(swipeLayout);
                // Loading and refresh indicators are stopped before parsing, so they end even when
                // parsing only shows an error tip.
                parseArticles(response, refresh);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                offset = previousOffset;
                ((ZuoWenCollsActivity) hostActivity).setLoading(false);
                CommonUtils.stopRefreshing(swipeLayout);
            }
        }).setTag(toString());
    }

    /**
     * Checks run in order: unparsable JSON shows a generic tip, a state other than "1" shows the
     * server's errmsg, an empty res marks the end of data, and only then is the page merged. An
     * empty page on load-more keeps the list on screen; only an empty refresh swaps in the empty
     * view.
     */
    private void parseArticles(String resultJson, boolean refresh) {
        ZuoWenListModel listModel = HttpUtils.fromJson(resultJson, ZuoWenListModel.class);
        if (listModel == null) {
            CommonUtils.showErrorTip(hostActivity, R.string.info_json_error);
        } else if (!"1".equals(listModel.state)) {
            CommonUtils.showErrorTip(hostActivity, listModel.errmsg);
        } else if (AppUtils.isCollectionEmpty(listModel.res)) {
            noMoreData = true;
            if (refresh) {
                showEmptyView();
            }
        } else {
            noMoreData = false;
            if (articles == null) {
                articles = new ArrayList<ZuoWenModel>(listModel.res);
            } else {
                if (refresh) {
                    articles.clear();
                }
                articles.addAll(listModel.res);
            }
            if (adapter == null) {
                adapter = new ZuoWenCollAdapter(CollectionArticlesFragment.this, articles);
                recyclerView.setAdapter(adapter);
            } else {
                if (refresh) {
                    adapter.notifyDataSetChanged();
                } else {
                    // Only the new tail is announced: with 30 rows shown and a page of 30 added,
                    // size becomes 60, so 30 rows are inserted from position 60 - 30 = 30.
                    adapter.notifyItemRangeInserted(articles.size() - listModel.res.size(), listModel.res.size());
                }
            }
        }
    }

    /**
     * Offline, or after an empty page, the load-more indicator is just stopped without a request.
     */
    @Override
    public void onLoadMore() {
        if (!AppUtils.isNetworkConnected() || noMoreData) {
            swipeLayout.setLoadingMore(false);
        } else {
            loadArticles(false);
        }
    }

    /**
     * The list is reloaded from offset 0 only when the network check returns true.
     */
    @Override
    public void onRefresh() {
        if (CommonUtils.checkNetworkAndStopRefresh(getActivity(), swipeLayout)) {
            loadArticles(true);
        }
    }

    /**
     * 批量删除文章收藏
     */
    public void clearCollections() {
        // A null adapter means no non-empty page ever loaded, which is taken as having no
        // collections; otherwise articles is non-null too, since the adapter is built from it.
        if (adapter == null) {
            CommonUtils.showSnackbar(hostActivity, "当前暂无收藏", PromptType.WARNING);
        } else if (!AppUtils.isNetworkConnected()) {
            CommonUtils.showErrorTip(hostActivity, "当前网络不可用，请稍后再试");
        } else {
            requestClearCollections();
        }
    }

    private void requestClearCollections() {
        String url = HttpUtils.formatUrl(AppConstants.ZUOWEN_COLLS_CLEAR_URL, userId, userIdToken, language);
        http.get(url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                StrRspModel rspModel = HttpUtils.fromJson(response, StrRspModel.class);
                if (rspModel != null) {
                    // A state of "0" is the only failure; any other state counts as success. A
                    // null parse result shows nothing.
                    if ("0".equals(rspModel.state)) {
                        CommonUtils.showErrorTip(hostActivity, rspModel.errmsg);
                    } else {
                        CommonUtils.showSnackbar(hostActivity, rspModel.errmsg, PromptType.SUCCESS);
                        // The size is read before clear() so the removal covers every old row,
                        // e.g. 45 articles give notifyItemRangeRemoved(0, 45).
                        int removedCount = articles.size();
                        articles.clear();
                        adapter.notifyItemRangeRemoved(0, removedCount);
                        showEmptyView();
                    }
                }
            }
        }).setTag(toString());
    }

    /**
     * The swipe layout, and with it refresh and load-more, is hidden; nothing in this class makes
     * it visible again.
     */
    public void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        swipeLayout.setVisibility(View.GONE);
    }
}
