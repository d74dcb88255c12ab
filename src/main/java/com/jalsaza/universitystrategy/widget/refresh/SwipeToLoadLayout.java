/*
 * Lays its children out shifted by a signed offset, so a header slides in above the content and a
 * footer below it, and turns vertical drags into that offset. onInterceptTouchEvent claims a
 * gesture once checkDragStart sees a pull that the content cannot scroll itself. onTouchEvent then
 * moves the offset at half the finger's travel and, on release, either snaps back or enters the
 * refresh or load-more state. status lets only one of those states run at a time. moveTo is where
 * offset changes, the header is told and layout is requested.
 */
package com.jalsaza.universitystrategy.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;

/**
 * 下拉刷新、上拉加载布局. Holds one scrollable child (the one with id swipe_target, else the
 * first child): pulling it down past the header starts a refresh, pulling it up past the footer
 * at the end of the list loads more. setRefreshing(true) / setLoadingMore(true) start the same
 * way from code; the screen ends them with setRefreshing(false) / setLoadingMore(false).
 */
public class SwipeToLoadLayout extends ViewGroup {
    /**
     * Only one status holds at a time; both busy states are entered only from STATUS_DEFAULT.
     */
    private static final int STATUS_DEFAULT = 0;
    private static final int STATUS_REFRESHING = 1;
    private static final int STATUS_LOADING_MORE = 2;
    //拖动阻力
    private static final float DRAG_RATE = 0.5f;

    private View target;
    private JdRefreshHeaderView headerView;
    private TextView footerView;
    private final int headerHeight;
    private final int footerHeight;
    private final int touchSlop;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private boolean headerZoomEnabled;

    private int status = STATUS_DEFAULT;
    //内容偏移: >0 头部拉出, <0 底部拉出
    private int offset;
    private float downY;
    private boolean dragging;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // These are 60dp and 50dp rounded to pixels: at density 2.0 they give 120 and 100.
        headerHeight = (int) (60 * density + 0.5f);
        footerHeight = (int) (50 * density + 0.5f);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A child with id swipe_target wins; otherwise the first child that is not the header
        // becomes the target.
        target = findViewById(R.id.swipe_target);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof JdRefreshHeaderView) {
                headerView = (JdRefreshHeaderView) child;
            } else if (target == null) {
                target = child;
            }
        }
        if (headerView == null) {
            headerView = new JdRefreshHeaderView(getContext());
            addView(headerView);
        }
        // The footer is created here and appended after the inflated children, so it is drawn
        // above them.
        footerView = new TextView(getContext());
        footerView.setGravity(Gravity.CENTER);
        footerView.setTextColor(0xff999999);
        footerView.setText("上拉加载更多");
        addView(footerView);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setRefreshEnabled(boolean enabled) {
        this.refreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        this.loadMoreEnabled = enabled;
    }

    /** While on, pulling down at the top is left to the list (its header zooms) instead of refreshing. */
    public void setHeaderZoomEnabled(boolean enabled) {
        this.headerZoomEnabled = enabled;
    }

    public JdRefreshHeaderView getJdRefreshHeaderView() {
        return headerView;
    }

    public boolean isRefreshing() {
        return status == STATUS_REFRESHING;
    }

    public boolean isLoadingMore() {
        return status == STATUS_LOADING_MORE;
    }

    /** true: shows the header and calls onRefresh; false: ends the refresh. */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            if (status != STATUS_DEFAULT) {
                return;
            }
            status = STATUS_REFRESHING;
            moveTo(headerHeight);
            // onRefresh runs on a later main-thread pass, and only if the refresh was not ended in
            // between.
            post(new Runnable() {
                @Override
                public void run() {
                    if (status == STATUS_REFRESHING && refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                }
            });
        } else if (status == STATUS_REFRESHING) {
            status = STATUS_DEFAULT;
            moveTo(0);
        }
    }

    /** true: shows the footer and calls onLoadMore; false: ends the loading. */
    public void setLoadingMore(boolean loadingMore) {
        if (loadingMore) {
            if (status != STATUS_DEFAULT) {
                return;
            }
            status = STATUS_LOADING_MORE;
            footerView.setText("正在加载...");
            moveTo(-footerHeight);
            post(new Runnable() {
                @Override
                public void run() {
                    if (status == STATUS_LOADING_MORE && loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                }
            });
        } else if (status == STATUS_LOADING_MORE) {
            status = STATUS_DEFAULT;
            footerView.setText("上拉加载更多");
            moveTo(0);
        }
    }

    private void moveTo(int newOffset) {
        offset = newOffset;
        if (headerView != null) {
            // The header sees only the downward part of the offset, so a footer pull reports 0;
            // complete means the pull has reached the full header height.
            headerView.onMove(Math.max(offset, 0), offset >= headerHeight, status == STATUS_REFRESHING);
        }
        // onLayout reads offset, so the new position appears on the next layout pass, as a jump
        // with no animation.
        requestLayout();
        invalidate();
    }

    private boolean canPullDown() {
        // canScrollVertically(-1) returning false means the list is already at its top.
        return refreshEnabled && !headerZoomEnabled && target != null && !target.canScrollVertically(-1);
    }

    private boolean canPullUp() {
        return loadMoreEnabled && target != null && !target.canScrollVertically(1);
    }

    /** Starts a drag once the finger has moved past the touch slop in a direction that can be pulled. */
    private void checkDragStart(float y) {
        float dy = y - downY;
        // The direction is decided once per gesture and only while idle. With a slop of 8, a first
        // move of 12 px down at the top of the list starts a pull-down. If that direction cannot
        // be pulled, dragging stays false and later moves are checked again.
        if (!dragging && status == STATUS_DEFAULT && Math.abs(dy) > touchSlop) {
            dragging = dy > 0 ? canPullDown() : canPullUp();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // Once this returns true, the rest of the gesture goes to onTouchEvent instead of the
        // child, which receives a cancel.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                // Taking the down here lets the layout keep the gesture when no child claimed it.
                return true;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(ev.getY());
                if (dragging) {
                    // The offset is half the distance from the down point, slop included, so a 200
                    // px pull gives an offset of 100. Crossing back past the down point, or losing
                    // the ability to pull, pins the offset at 0.
                    int dy = (int) ((ev.getY() - downY) * DRAG_RATE);
                    // 只在开始拖动的方向上移动
                    moveTo(offset >= 0 && dy > 0 && canPullDown() ? dy : offset <= 0 && dy < 0 && canPullUp() ? dy : 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // A release past the header height settles at exactly headerHeight through
                    // setRefreshing. A release past the footer height starts loading more.
                    // Anything shorter jumps back to 0.
                    if (offset >= headerHeight) {
                        setRefreshing(true);
                    } else if (-offset >= footerHeight) {
                        setLoadingMore(true);
                    } else {
                        moveTo(0);
                    }
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Every child gets the full content width. The header and footer get their fixed
            // heights; the target and any other child get the full content height.
            int childHeight = child == headerView ? headerHeight : child == footerView ? footerHeight : height;
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        // Every child is shifted by offset. The header sits just above the content top, outside
        // the layout's bounds at offset 0, and the footer sits just below the content bottom. At
        // offset -footerHeight the footer fills the bottom footerHeight pixels.
        int top = getPaddingTop() + offset;
        int bottom = b - t - getPaddingBottom() + offset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == headerView) {
                child.layout(left, top - headerHeight, left + child.getMeasuredWidth(), top);
            } else if (child == footerView) {
                child.layout(left, bottom, left + child.getMeasuredWidth(), bottom + footerHeight);
            } else {
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
        }
    }
}
