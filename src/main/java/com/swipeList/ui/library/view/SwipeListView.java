/*
 * A ListView that compares each touch-down with its release. A release that travelled mostly
 * sideways reveals the delete button of the row it started on, and is turned into a cancel so the
 * list does not treat it as a tap on that row.
 */
package com.swipeList.ui.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.jalsaza.universitystrategy.R;

/**
 * A list whose row, swiped sideways, shows its delete button (R.id.btnDelete); the swipe is not a
 * tap on the row.
 */
public class SwipeListView extends ListView {
    private float downX;
    private float downY;
    private int downPosition;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            // Records the row under the finger at touch-down; outside any row this is
            // INVALID_POSITION, which skips the swipe check.
            downPosition = pointToPosition((int) downX, (int) downY);
        } else if (ev.getAction() == MotionEvent.ACTION_UP && downPosition != INVALID_POSITION
                && Math.abs(ev.getX() - downX) > Math.max(Math.abs(ev.getY() - downY),
                ViewConfiguration.get(getContext()).getScaledTouchSlop())) {
            // Children hold only the visible rows, indexed from the first visible position. A
            // swipe needs more horizontal travel than both vertical travel and touch slop: 60 px
            // across and 10 px down passes with a slop of 8.
            getChildAt(downPosition - getFirstVisiblePosition()).findViewById(R.id.btnDelete).setVisibility(VISIBLE);
            ev.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.onTouchEvent(ev);
    }
}
