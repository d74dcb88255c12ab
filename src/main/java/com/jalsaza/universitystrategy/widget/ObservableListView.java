/*
 * Works out a pixel scroll offset for a ListView, which has no single offset of its own, and
 * passes it to an OnPageListener with the same touch-down, scroll and touch-up calls as
 * ObservableScrollView. On each scroll it records the height of every visible row by position. It
 * then adds the recorded heights of all rows above the first visible one to how far that row sits
 * above the top. Touch handling tracks whether a drag is running and compares the offset at touch
 * up with the one at touch down to give the direction.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.jalsaza.universitystrategy.listener.OnPageListener;
import com.jalsaza.universitystrategy.listener.OnPositionListener;
import com.jalsaza.universitystrategy.utils.ScrollDirection;

/**
 * 可监听滚动的 ListView: like {@link ObservableScrollView}, with the scroll offset worked out
 * from the heights of the rows seen so far.
 */
public class ObservableListView extends ListView implements OnPositionListener {
    private OnPageListener callbacks;
    private ViewGroup interceptionGroup;
    /**
     * Row heights by adapter position, kept across scrolls; rows never seen yet are estimated when
     * the offset is summed.
     */
    private final SparseIntArray childHeights = new SparseIntArray();
    /**
     * The last computed offset; it stays 0 until a scroll is reported while callbacks are set.
     */
    private int scrollY;
    private int downScrollY;
    private boolean firstScroll;
    private boolean dragging;

    public ObservableListView(Context context) {
        this(context, null);
    }

    public ObservableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Every scroll notification from the list recomputes the offset.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
                onListScroll();
            }
        });
    }

    public void setScrollViewCallbacks(OnPageListener callbacks) {
        this.callbacks = callbacks;
    }

    /** While this view is dragged, the given parent is kept from taking the touch events. */
    public void setTouchInterceptionViewGroup(ViewGroup group) {
        this.interceptionGroup = group;
    }

    @Override
    public void onPositionChanged(int position) {
        // Places row 0's top the given number of pixels above the list's top.
        setSelectionFromTop(0, -position);
    }

    private void onListScroll() {
        // Row heights are recorded only while callbacks are set.
        if (callbacks == null || getChildCount() == 0) {
            return;
        }
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            childHeights.put(first + i, getChildAt(i).getHeight());
        }
        View firstChild = getChildAt(0);
        // Starts from how far the first visible row has scrolled off the top.
        int y = -firstChild.getTop();
        for (int i = 0; i < first; i++) {
            // Rows above that were never measured count as the first visible row's height. With
            // first = 2, rows 0 and 1 recorded at 100 and 120, and the first row's top at -30, the
            // offset is 30 + 100 + 120 = 250.
            y += childHeights.get(i, firstChild.getHeight());
        }
        scrollY = y;
        // firstScroll is true only for the first report after a touch down.
        callbacks.onScrollChanged(scrollY, firstScroll, dragging);
        firstScroll = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch marks the next scroll report as the first of this drag and saves the
                // starting offset.
                firstScroll = dragging = true;
                downScrollY = scrollY;
                if (callbacks != null) {
                    callbacks.onDownMotionEvent();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (interceptionGroup != null) {
                    // Asks the parent not to intercept the rest of this gesture, so it keeps
                    // scrolling this list.
                    interceptionGroup.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                firstScroll = dragging = false;
                if (callbacks != null) {
                    // UP when the offset at release is larger than at touch down, DOWN when
                    // smaller, STOP when equal.
                    callbacks.onUpOrCancelMotionEvent(scrollY > downScrollY ? ScrollDirection.UP : scrollY < downScrollY ? ScrollDirection.DOWN : ScrollDirection.STOP);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
