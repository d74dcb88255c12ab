package com.jalsaza.universitystrategy.listener;

import com.jalsaza.universitystrategy.utils.ScrollDirection;

/**
 * Page callbacks: touch down, position change with scroll and unread flags, and direction filtering.
 */
public interface OnPageListener {

    public void onDownMotionEvent();

    public void onChange(int position, boolean scroll, boolean unread);

    public void onFilter(ScrollDirection direction);

}
