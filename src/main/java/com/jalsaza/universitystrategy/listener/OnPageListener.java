package com.jalsaza.universitystrategy.listener;

import com.jalsaza.universitystrategy.utils.ScrollDirection;

/**
 * Scroll callbacks of ObservableScrollView and ObservableListView: touch down, each scroll change
 * (with whether it is the first one and whether a finger is dragging), and the scroll direction
 * when the finger lifts or the gesture is cancelled.
 */
public interface OnPageListener {

    public void onDownMotionEvent();

    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

    public void onUpOrCancelMotionEvent(ScrollDirection direction);

}
