package com.jalsaza.universitystrategy.widget.refresh;

/**
 * 上拉加载回调, called by {@link SwipeToLoadLayout} when loading the next page starts.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
