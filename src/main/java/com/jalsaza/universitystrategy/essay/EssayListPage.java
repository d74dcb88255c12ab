/*
 * Builds a list page that fetches an index of hot and today entries for one type and shows them in
 * a RecyclerView through one ZuoWenAdapter. createView must run before init or onRefresh, because
 * it sets the user id, the token and the views that requestData and parseResponse use. With a
 * network, requestData fetches the URL, parses the reply and caches it under that URL. Without
 * one, it parses the cached JSON instead. parseResponse refills hotList and todayList in place,
 * and the adapter holds those same lists, so later loads only need notifyDataSetChanged.
 */
package com.jalsaza.universitystrategy.essay;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.ZuoWenAdapter;
import com.jalsaza.universitystrategy.activity.ZuoWenActivity;
import com.jalsaza.universitystrategy.base.BasePresenter;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.interfaceModel.ZuoWenIndexModel;
import com.jalsaza.universitystrategy.model.interfaceModel.ZuoWenModel;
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
 * 作文列表页面
 */

public class EssayListPage extends BasePresenter implements OnRefreshListener, OnLoadMoreListener {

    /**
     * Fixed at construction, type picks which index is requested and is also handed to the
     * adapter.
     */
    private final int type;
    private String userId, userKey;
    private SwipeToLoadLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * hotList and todayList are the list objects given to the adapter, so they are cleared and
     * refilled rather than replaced.
     */
    private List<ZuoWenModel> hotList = new ArrayList<>();
    private ArrayList<ZuoWenModel> todayList = new ArrayList<>();
    private ZuoWenAdapter adapter;

    public EssayListPage(ZuoWenActivity activity, int zuoWenType) {
        super(activity);
        this.type = zuoWenType;
    }

    @Override
    public void createView(ViewGroup customContent) {
        // The token derived from this user id goes into every request URL.
        userId = SpUtils.getUserInfo().user_id;
        userKey = AppUtils.computeUserToken(userId);

        view = View.inflate(activity, R.layout.page_zuowen, null);
        refreshLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipe_load_layout);

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        // Load-more stays off, so onLoadMore only resets state and no next page is ever
        // requested.
        refreshLayout.setLoadMoreEnabled(false);//作文的列表暂不支持更多

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_zuowens);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(activity));
    }

    @Override
    public void init() {
        // The loading indicator is shown only when a request will go out, because the offline
        // cache path has no callback that would hide it again.
        if (AppUtils.isNetworkConnected()) ((ZuoWenActivity) activity).setLoading(true);
        requestData(true);
    }

    @Override
    public void onRefresh() {
        // When offline, a pull-to-refresh only ends the spinner and keeps the current rows; it
        // does not reread the cache.
        if (AppUtils.isNetworkConnected()) requestData(true);
        else refreshLayout.setRefreshing(false);
    }

    private void requestData(final boolean isClear) {
        // The URL is also the cache key, so each user and type pair maps to one cached reply.
        final String url = HttpUtils.buildUrl(AppConstants.ZUOWEN_INDEX_URL, userId, userKey, type);

        if (!AppUtils.isNetworkConnected()) {//无网络时读取缓存
            // Cached JSON goes through the same parse path as a live reply.
            String json = InterfaceCacheDao.getInstance().getJson(url);
            parseResponse(json, isClear);
        } else HttpUtils.getInstance().request(url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                CommonUtils.stopRefreshing(refreshLayout);
                ((ZuoWenActivity) activity).setLoading(false);

                parseResponse(response, isClear);
                // The raw reply is stored whatever its state, so a later offline read replays the
                // same outcome, including an error tip.
                InterfaceCacheDao.getInstance().saveJson(url, response);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                CommonUtils.stopRefreshing(refreshLayout);
                ((ZuoWenActivity) activity).setLoading(false);
            }
        }).setTag(this.toString());
    }

    /**
     * 处理json数据并进行改变界面布局的操作
     *
     * @param json    服务器返回的或数据库中缓存的json
     * @param isClear 是否可以清除之前的数据
     */
    private void parseResponse(String json, boolean isClear) {
        ZuoWenIndexModel response = HttpUtils.parseJson(json, ZuoWenIndexModel.class);
        // There are three outcomes: an unparsable reply shows a generic tip, a state other than
        // "1" shows the server's errmsg, and otherwise the content is applied.
        if (response == null) CommonUtils.showErrorTip(activity, R.string.info_json_error);
        else if (!"1".equals(response.state)) CommonUtils.showErrorTip(activity, response.errmsg);
        else if (response.res != null) {
            // A missing or empty hot list leaves the old rows untouched even when isClear is true.
            // For example, a refresh with 0 hot and 3 today entries keeps the old hot rows and
            // replaces the today rows with those 3.
            if (!AppUtils.isCollectionEmpty(response.res.hot)) {
                if (hotList == null) hotList = new ArrayList<>(response.res.hot);
                else {
                    if (isClear) hotList.clear();
                    hotList.addAll(response.res.hot);
                }
            }
            if (!AppUtils.isCollectionEmpty(response.res.today)) {
                if (todayList == null) todayList = new ArrayList<>(response.res.today);
                else {
                    if (isClear) todayList.clear();
                    todayList.addAll(response.res.today);
                }
            }
            // The first successful parse creates and attaches the adapter; later parses only
            // notify it.
            if (adapter == null) {
                adapter = new ZuoWenAdapter(activity, type, hotList, todayList);
                recyclerView.setAdapter(adapter);
            } else adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadMore() {
        // The load-more state ends at once because no further page exists.
        refreshLayout.setLoadingMore(false);
    }

}
