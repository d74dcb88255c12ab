/*
 * Shows the signed-in user's purchased lessons as a paged list with pull-to-refresh and load-more.
 * loadLessons computes the page offset and requests that page with the user id and a computed
 * token. It hands the body to renderLessons, which replaces or extends the lessons list and the
 * adapter built on it. noMoreData, set from the last response, gates onLoadMore, and offset is
 * rolled back when a request fails. Each non-empty response body is also written to
 * InterfaceCacheDao under its request URL.
 */
package com.jalsaza.universitystrategy.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.LessonSubjectAdapter;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.interfaceModel.LessonBuyResModel;
import com.jalsaza.universitystrategy.model.interfaceModel.SkuModel;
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

/**
 * 我购买的课程Activity
 */
public class LessonHasBuyActivity extends BaseLoadActivity implements View.OnClickListener, OnLoadMoreListener, OnRefreshListener {

    // 刷新View
    private SwipeToLoadLayout refreshLayout;

    /**
     * Read once in initData from the stored user info. It is used both as a request parameter and
     * to compute the token.
     */
    private String userId;
    // 缺省View
    private View emptyView;
    // 适配器
    private LessonSubjectAdapter lessonAdapter;
    /**
     * Passed to LessonSubjectAdapter when the adapter is created. Later pages are cleared from or
     * added to this same list, and the adapter is only notified.
     */
    private ArrayList<SkuModel> lessons;
    /**
     * Set to true once a response brings an empty page, and cleared again by any page that has
     * items.
     */
    private boolean noMoreData;
    /**
     * Offset of the last requested page, moving in steps of AppConstants.PAGE_SIZE.
     */
    private int offset;
    private RecyclerView recyclerView;

    @Override
    protected void initData() {
        setActionBarEnabled(true);
        userId = SpUtils.getUserInfo().user_id;
        lessons = new ArrayList<SkuModel>();
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_lesson_hasbuy;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setLeftImgBack(this);
        actionBars.setTitleText("学习清单");
        refreshLayout = (SwipeToLoadLayout) findViewById(R.id.mSwipeToLoadLayout);
        emptyView = findViewById(R.id.tv_nolesson);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(this));
        setLoading(true);
        loadLessons(true);
    }

    protected void loadLessons(final boolean refresh) {
        final int previousOffset = offset;
        // A refresh restarts at 0, and each load-more moves one page further, for example from
        // 2×PAGE_SIZE to 3×PAGE_SIZE.
        offset = refresh ? 0 : offset + AppConstants.PAGE_SIZE;
        final String url = HttpUtils.formatUrl(AppConstants.LESSON_BOUGHT_LIST, userId,
                AppUtils.computeUserToken(userId), offset);
        HttpUtils.getInstance().request(url, new ResponseListener() {
            @Override
            public void onResponse(String res) {
                setLoading(false);
                CommonUtils.stopRefreshing(refreshLayout);
                renderLessons(refresh, res);
                // The raw body is cached whenever it is non-empty, even if renderLessons rejected
                // it.
                if (!TextUtils.isEmpty(res))
                    InterfaceCacheDao.getInstance().saveJson(url, res);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // This restores the offset from before this request, so the next load-more asks for
                // the same offset again.
                offset = previousOffset;
                setLoading(false);
                CommonUtils.stopRefreshing(refreshLayout);
                CommonUtils.showErrorTip(LessonHasBuyActivity.this,
                        R.string.connect_server_fail);
            }
        }).setTag(this.toString());
    }

    private void renderLessons(boolean refresh, String res) {
        LessonBuyResModel model = HttpUtils.parseJson(res, LessonBuyResModel.class);
        if (model == null) {
            CommonUtils.showErrorTip(LessonHasBuyActivity.this, R.string.info_json_error);
        } else if (!"1".equals(model.state)) {
            CommonUtils.showErrorTip(LessonHasBuyActivity.this, model.errmsg);
        } else if (!AppUtils.isCollectionEmpty(model.res)) {
            emptyView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            noMoreData = false;
            // On refresh the old items are dropped before the new page is added, so a refresh
            // never duplicates rows.
            if (refresh && lessons != null)
                lessons.clear();
            if (lessons == null)
                lessons = new ArrayList<SkuModel>(model.res);
            else
                lessons.addAll(model.res);
            if (lessonAdapter == null) {
                lessonAdapter = new LessonSubjectAdapter(LessonHasBuyActivity.this, lessons);
                recyclerView.setAdapter(lessonAdapter);
            } else
                lessonAdapter.notifyDataSetChanged();
        } else {
            // An empty page marks the end of the list. The placeholder replaces the list only on a
            // refresh, where nothing would otherwise be shown.
            noMoreData = true;
            if (refresh) {
                emptyView.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // In initView, this listener is only set through the action bar's back image.
        onBackPressed();
    }

    @Override
    public void onLoadMore() {
        // When offline or at the end of the list, no request starts, so the load-more indicator is
        // stopped here instead.
        if (AppUtils.isNetworkConnected() && !noMoreData) {
            loadLessons(false);
        } else
            refreshLayout.setLoadingMore(false);
    }

    @Override
    public void onRefresh() {
        // The helper decides whether to proceed, and when it returns false no request is made.
        if (CommonUtils.checkNetworkAndStopRefresh(this, refreshLayout))
            loadLessons(true);
    }
}
