/*
 * Lists gold records for one month, loaded page by page by offset, and falls back to cached
 * responses when offline. createView must run before init, which creates the list and adapter and
 * loads the first page. Refresh reloads from offset 0, and load-more asks for the next page until
 * an empty page sets noMore. Each online response is parsed by showRecords and stored in
 * InterfaceCacheDao under its full URL, which loadCache reads back when there is no network.
 */
package com.jalsaza.universitystrategy.essay;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.GoldDataActivity;
import com.jalsaza.universitystrategy.adapter.GoldRecordAdapter;
import com.jalsaza.universitystrategy.base.BasePresenter;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.interfaceModel.GoldRecordResModel;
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

public class GoldRecordFragment extends BasePresenter implements OnRefreshListener, OnLoadMoreListener {

    private String yearMonth;//年月
    private RecyclerView recycler;
    private SwipeToLoadLayout swipeLayout;
    private LinearLayout emptyLayout;
    private GoldRecordAdapter adapter;
    private List<GoldRecordResModel.ResBean> records;
    private int offset;
    /**
     * Set only by an empty load-more page and cleared by any parsed refresh page, so a refresh
     * re-enables load-more.
     */
    private boolean noMore;

    public GoldRecordFragment(GoldDataActivity activity, String yearMonth) {
        super(activity);
        this.yearMonth = yearMonth;
    }

    @Override
    public void createView(ViewGroup container) {
        // Inflated without a parent and kept in the inherited view field.
        this.view = View.inflate(activity, R.layout.page_gold_data, null);
        swipeLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipe_load_layout);
        recycler = (RecyclerView) view.findViewById(R.id.swipe_target);
        emptyLayout = (LinearLayout) view.findViewById(R.id.llNoData);
        recycler.setLayoutManager(new MyLinearLayoutManager(activity));
        swipeLayout.setOnLoadMoreListener(this);
        swipeLayout.setOnRefreshListener(this);
    }

    @Override
    public void init() {
        // A fresh list and adapter each time init runs, so calling init again resets what is
        // shown.
        records = new ArrayList<>();
        adapter = new GoldRecordAdapter(activity, records);
        recycler.setAdapter(adapter);
        requestRecords(true);
    }

    @Override
    public void onRefresh() {
        // No network check here: offline, requestRecords shows the cached page for the same URL.
        requestRecords(true);
    }

    @Override
    public void onLoadMore() {
        if (noMore) {
            swipeLayout.setLoadingMore(false);
        } else {
            requestRecords(false);
        }
    }

    private void requestRecords(final boolean isRefresh) {
        // The offset steps by PAGE_SIZE, the same size the URL sends, so pages neither overlap nor
        // leave gaps.
        final int previousOffset = offset;
        offset = isRefresh ? 0 : offset + AppConstants.PAGE_SIZE;
        String userId = SpUtils.getUserInfo().user_id;
        // Without a stored user id the token is sent empty rather than computed.
        final String token = !TextUtils.isEmpty(userId) ? AppUtils.computeUserToken(userId) : "";
        // The year and month markers are removed from the label, and the rest, joined, becomes the
        // URL's time value.
        String time = yearMonth.replace("年", "").replace("月", "");
        final String url = HttpUtils.formatUrl(AppConstants.GOLD_RECORD_URL, userId, token, time, offset, AppConstants.PAGE_SIZE);
        if (!AppUtils.isNetworkConnected()) {
            swipeLayout.setLoadingMore(false);
            swipeLayout.setRefreshing(false);
            // The cache key is the full URL, so only a response saved earlier for this month,
            // offset and user is shown.
            loadCache(url, isRefresh);
        } else {
            HttpUtils.getInstance().request(url, new ResponseListener() {

                @Override
                public void onResponse(String response) {
                    swipeLayout.setLoadingMore(false);
                    swipeLayout.setRefreshing(false);
                    showRecords(response, isRefresh);
                    // Saved after showing, and stored even when showRecords could not parse it.
                    InterfaceCacheDao.getInstance().saveJson(url, response);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    // Restoring the offset lets the next load-more ask for the same page again.
                    offset = previousOffset;
                    swipeLayout.setLoadingMore(false);
                    swipeLayout.setRefreshing(false);
                }
            });
        }
    }

    private void loadCache(String url, boolean isRefresh) {
        String json = InterfaceCacheDao.getInstance().getJson(url);
        // With no cached JSON nothing changes, including noMore.
        if (!TextUtils.isEmpty(json)) {
            showRecords(json, isRefresh);
        }
    }

    private void showRecords(String json, boolean isRefresh) {
        GoldRecordResModel model = HttpUtils.fromJson(json, GoldRecordResModel.class);
        if (model != null) {
            // On refresh, the empty layout follows whether this first page has rows.
            if (isRefresh) {
                records.clear();
                noMore = false;
                if (AppUtils.isCollectionEmpty(model.res)) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
            }
            if (!AppUtils.isCollectionEmpty(model.res)) {
                records.addAll(model.res);
            } else if (!isRefresh) {
                noMore = true;
            }
            // Notified in full each time, whether rows were replaced, appended or cleared.
            adapter.notifyDataSetChanged();
        } else {
            // An unparseable response shows an error and leaves the list and noMore as they were.
            CommonUtils.showErrorTip(activity, R.string.info_json_error);
        }
    }

}
