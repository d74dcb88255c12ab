package com.jalsaza.universitystrategy.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 下拉刷新头部: shows the pull state of {@link SwipeToLoadLayout} and reports each move to its
 * {@link SwipeListener}.
 */
public class JdRefreshHeaderView extends TextView {

    public interface SwipeListener {
        /**
         * @param dx       always 0
         * @param dy       how far the header is pulled out, in pixels
         * @param complete the pull has reached the refresh distance
         * @param refreshing a refresh is running
         */
        void onScrollChanged(int dx, int dy, boolean complete, boolean refreshing);
    }

    private SwipeListener swipeListener;

    public JdRefreshHeaderView(Context context) {
        this(context, null);
    }

    public JdRefreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(0xff999999);
        setText("下拉刷新");
    }

    public void setOnMSwipeListener(SwipeListener listener) {
        this.swipeListener = listener;
    }

    /** Called by the layout whenever the pull distance or the state changes. */
    void onMove(int y, boolean complete, boolean refreshing) {
        setText(refreshing ? "正在刷新..." : complete ? "松开刷新" : "下拉刷新");
        if (swipeListener != null) {
            swipeListener.onScrollChanged(0, y, complete, refreshing);
        }
    }
}
