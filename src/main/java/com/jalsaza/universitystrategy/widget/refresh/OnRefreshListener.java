package com.jalsaza.universitystrategy.widget.refresh;

/**
 * 下拉刷新回调, called by {@link SwipeToLoadLayout} when a refresh starts.
 */
public interface OnRefreshListener {
    void onRefresh();
}
