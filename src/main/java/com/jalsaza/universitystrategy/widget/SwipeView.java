/*
 * Lays out a row child at full width and a menu child just past its right edge, and reveals the
 * menu by scrolling this view's content left. A gesture is intercepted once it moves clearly
 * sideways; dragging then sets the scroll between 0 and the menu width, and on release the row
 * snaps open or closed at the halfway point. open and close always set the scroll, but they flip
 * opened and notify the listener only on a change; onLayout reapplies an open scroll.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 侧滑菜单行: the first child is the row, the second child (e.g. a delete button) waits to its
 * right. Dragging the row left opens the menu, dragging right or close() hides it again.
 */
public class SwipeView extends ViewGroup {

    public interface OnSwipeStatusChangeListener {
        void onSwipeOpened(SwipeView swipeView);

        void onSwipeClosed(SwipeView swipeView);

        void onSwipeMoving(SwipeView swipeView);
    }

    private OnSwipeStatusChangeListener listener;
    private final int touchSlop;
    private float downX;
    private float downY;
    private int downScrollX;
    private boolean dragging;
    private boolean opened;

    public SwipeView(Context context) {
        this(context, null);
    }

    public SwipeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSwipeStatusChangeListener(OnSwipeStatusChangeListener listener) {
        this.listener = listener;
    }

    private int menuWidth() {
        // Returns zero without a menu child, so dragging and open() then leave the row in place.
        return getChildCount() > 1 ? getChildAt(1).getMeasuredWidth() : 0;
    }

    public void open() {
        scrollTo(menuWidth(), 0);
        if (!opened) {
            opened = true;
            if (listener != null) listener.onSwipeOpened(this);
        }
    }

    public void close() {
        scrollTo(0, 0);
        if (opened) {
            opened = false;
            if (listener != null) listener.onSwipeClosed(this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (getChildCount() > 0) {
            View content = getChildAt(0);
            // The row takes the parent's specs and sets this view's size; with no children, the
            // width is the spec size and the height is 0.
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            height = content.getMeasuredHeight();
            width = content.getMeasuredWidth();
        }
        if (getChildCount() > 1) {
            View menu = getChildAt(1);
            // The menu is at most as wide as the row and exactly as tall as it.
            int menuWidthSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), 0, menu.getLayoutParams().width);
            menu.measure(menuWidthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        if (getChildCount() > 0) {
            View content = getChildAt(0);
            content.layout(0, 0, width, content.getMeasuredHeight());
        }
        if (getChildCount() > 1) {
            View menu = getChildAt(1);
            menu.layout(width, 0, width + menu.getMeasuredWidth(), menu.getMeasuredHeight());
        }
        if (opened) {
            // A new layout can change the menu width, so an open row is scrolled again to the
            // current width.
            scrollTo(menuWidth(), 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downScrollX = getScrollX();
                // Returning false on down lets taps reach the children.
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // A move past the touch slop that is more horizontal than vertical starts a drag,
                // and the parent is then kept from taking the gesture, as a scrolling list would.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downScrollX = getScrollX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging left raises the scroll: with a 120 px menu, a closed row moved 50 px
                // left gives 50 and an open one moved 30 px right gives 90, clamped to 0..120.
                int x = (int) (downScrollX - (ev.getX() - downX));
                scrollTo(Math.max(0, Math.min(x, menuWidth())), 0);
                if (listener != null) listener.onSwipeMoving(this);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Only strictly more than half opens: with a 120 px menu, 61 opens and 60 closes.
                if (getScrollX() > menuWidth() / 2) {
                    open();
                } else {
                    close();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
