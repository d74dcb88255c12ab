/*
 * Sets up a pull-to-refresh list screen. initView attaches this activity to the swipe layout as
 * both its refresh and its load-more listener, then configures the RecyclerView. Both callbacks
 * lead into loadData: refresh passes true and load more passes false. Network state and isLastPage
 * decide whether a load-more gesture reaches loadData or is ended at once.
 */
package com.jalsaza.universitystrategy.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.ListDividerDecoration;
import com.jalsaza.universitystrategy.utils.MyLinearLayoutManager;
import com.jalsaza.universitystrategy.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;

public class CollcetSoupActivity extends BaseLoadActivity implements OnRefreshListener,OnLoadMoreListener {

    /**
     * When true, onLoadMore ends the load-more gesture instead of asking loadData for another
     * page.
     */
    private boolean isLastPage;
    private SwipeToLoadLayout swipeLayout;
    private RecyclerView recyclerView;

    @Override
    protected void initData() {
        setActionBarEnabled(true);
    }

    @Override
    protected int setContentView() {
        return R.layout.page_tiku_errors;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.rv_datas);
        // With no item animator, item changes redraw directly without animation.
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new ListDividerDecoration(3, 0));
        recyclerView.setLayoutManager(new MyLinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
    }

    public void loadData(final boolean isrefresh) {
    }

    @Override
    public void onRefresh() {
        // loadData(true) runs only when this check returns true; the swipe layout is handed to the
        // helper along with the context.
        if (CommonUtils.checkNetworkAndStopRefresh(this, swipeLayout)) {
            loadData(true);
        }
    }

    @Override
    public void onLoadMore() {
        if (AppUtils.isNetworkConnected() && !isLastPage) {
            loadData(false);
        } else {
            // No load is started on this path, so the indicator is stopped here; otherwise it
            // would keep spinning when offline or on the last page.
            swipeLayout.setLoadingMore(false);
        }
    }

}
