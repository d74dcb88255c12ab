/*
 * Base for fragments whose layout holds a scroll widget with id scroll. The widget's scroll
 * callbacks arrive through OnPageListener, and onScrollChanged hands each new offset to the
 * subclass's updateScrollPosition while the view exists. A starting offset can be stored in the
 * arguments under ARG_SCROLL_Y with setScrollY, for subclasses to read back when they build their
 * view. scrollContentTo and scrollTo push an offset in from outside.
 */
package com.jalsaza.universitystrategy.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.listener.OnPageListener;
import com.jalsaza.universitystrategy.listener.OnPositionListener;
import com.jalsaza.universitystrategy.utils.ScrollDirection;

/**
 * 可滚动 Fragment 基类
 *
 * @param <S> Scroll 控件
 */
public abstract class BaseScrollFragment<S extends OnPositionListener> extends Fragment implements OnPageListener {

    public static final String ARG_SCROLL_Y = "ARG_SCROLL_Y";

    /**
     * Negative offsets are ignored. The arguments bundle is created if it is missing, so the value
     * is there when the subclass reads it back.
     */
    public void setScrollY(int scrollY) {
        if (scrollY >= 0) {
            Bundle args = getArguments();
            if (args == null) {
                args = new Bundle();
                args.putInt(ARG_SCROLL_Y, scrollY);
                setArguments(args);
            } else {
                args.putInt(ARG_SCROLL_Y, scrollY);
            }
        }
    }

    public void scrollContentTo(final int scrollY, int scrollHeight) {
        View root = getView();
        if (root != null) {
            // Only scrollY is passed on, to the widget's onPositionChanged. Nothing happens before
            // the view is created.
            final OnPositionListener scrollView = (OnPositionListener) root.findViewById(R.id.scroll);
            if (scrollView != null) {
                scrollView.onPositionChanged(scrollY);
            }
        }
    }

    public void scrollTo(int scrollY) {
        View root = getView();
        updateScrollPosition(scrollY, root);
    }

    protected abstract void updateScrollPosition(final int scrollY, View root);

    @Override
    public final void onDownMotionEvent() {
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        View root = getView();
        if (root != null)
            updateScrollPosition(scrollY, root);
    }

    @Override
    public final void onUpOrCancelMotionEvent(ScrollDirection direction) {

    }

    public void onScrollIdle(){

    }

    /**
     * 获取 id 为 scroll 的滚动控件
     *
     * @return 视图尚未创建时返回 null
     */
    protected S getScrollView() {
        S scrollView = null;
        View root = getView();
        if (root != null) {
            scrollView = (S) root.findViewById(R.id.scroll);
        }

        return scrollView;
    }

}
