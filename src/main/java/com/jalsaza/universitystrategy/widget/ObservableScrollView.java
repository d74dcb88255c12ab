/*
 * Feeds a ScrollView's own scroll offset to an OnPageListener: onDownMotionEvent at touch down,
 * onScrollChanged for each offset change, and a direction found by comparing the offsets at touch
 * down and at touch up or cancel. firstScroll and dragging are set by the touch handler and passed
 * with every offset, so the listener can tell the first movement of a drag and whether a finger is
 * down. onPositionChanged moves the view to a given offset, and that move is reported through
 * onScrollChanged like any other scroll.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.jalsaza.universitystrategy.listener.OnPageListener;
import com.jalsaza.universitystrategy.listener.OnPositionListener;
import com.jalsaza.universitystrategy.utils.ScrollDirection;

/**
 * 可监听滚动的 ScrollView: reports touch down, every scroll offset and the direction at touch
 * up to its callbacks, and can be moved to an offset through onPositionChanged.
 */
public class ObservableScrollView extends ScrollView implements OnPositionListener {
    private OnPageListener callbacks;
    private ViewGroup interceptionGroup;
    private boolean firstScroll;
    private boolean dragging;
    private int downScrollY;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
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
        scrollTo(0, position);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no callbacks set, firstScroll is left unchanged, so it stays true until a report is
        // actually made.
        if (callbacks != null) {
            callbacks.onScrollChanged(t, firstScroll, dragging);
            firstScroll = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                firstScroll = dragging = true;
                // The offset at touch down, kept to be compared with the offset at touch up.
                downScrollY = getScrollY();
                if (callbacks != null) {
                    callbacks.onDownMotionEvent();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (interceptionGroup != null) {
                    // Asks the parent not to intercept the rest of this gesture, so this view
                    // keeps scrolling.
                    interceptionGroup.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                firstScroll = dragging = false;
                if (callbacks != null) {
                    int y = getScrollY();
                    // Going from 0 at touch down to 300 at touch up gives UP, and from 300 to 100
                    // gives DOWN.
                    callbacks.onUpOrCancelMotionEvent(y > downScrollY ? ScrollDirection.UP : y < downScrollY ? ScrollDirection.DOWN : ScrollDirection.STOP);
                }
                break;
        }
        // Every event still reaches ScrollView, so the scrolling itself keeps working.
        return super.onTouchEvent(ev);
    }
}
