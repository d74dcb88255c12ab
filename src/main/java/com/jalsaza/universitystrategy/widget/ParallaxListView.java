/*
 * Stretches a header view when the list is pulled down past its top, and springs it back on
 * release. overScrollBy grows the header's layout height during a touch drag beyond the top, up to
 * defaultHeight times zoomRatio. onTouchEvent animates it back to defaultHeight when the finger
 * lifts or the gesture is cancelled. Nothing happens until setParallaxView has supplied the header
 * and its normal height.
 */
package com.jalsaza.universitystrategy.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * 下拉放大头部的 ListView: pulling down at the top of the list stretches the parallax view (up
 * to its height times the zoom ratio); on release it springs back.
 */
public class ParallaxListView extends ListView {
    private View parallaxView;
    private int defaultHeight;
    private double zoomRatio = 1.5;

    public ParallaxListView(Context context) {
        super(context);
    }

    public ParallaxListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setZoomRatio(double zoomRatio) {
        this.zoomRatio = zoomRatio;
    }

    /** The header view to stretch, and its normal height in pixels. */
    public void setParallaxView(View view, int defaultHeight) {
        this.parallaxView = view;
        this.defaultHeight = defaultHeight;
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // A negative deltaY from a touch is a pull down past the top; flings and upward scrolls go
        // straight to the default handling.
        if (parallaxView != null && isTouchEvent && deltaY < 0) {
            ViewGroup.LayoutParams lp = parallaxView.getLayoutParams();
            int maxHeight = (int) (defaultHeight * zoomRatio);
            if (lp != null && parallaxView.getHeight() < maxHeight) {
                // The header grows by half the pull, using integer division: a deltaY of -40 adds
                // 20 px and -1 adds nothing; with height 300 and ratio 1.5 the cap is 450.
                lp.height = Math.min(maxHeight, parallaxView.getHeight() - deltaY / 2);
                parallaxView.setLayoutParams(lp);
                return true;
            }
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (parallaxView != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && parallaxView.getHeight() > defaultHeight) {
            // Runs only when the header is taller than normal and lasts 200 ms; the event still
            // goes on to the list's own handling below.
            ValueAnimator animator = ValueAnimator.ofInt(parallaxView.getHeight(), defaultHeight).setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    ViewGroup.LayoutParams lp = parallaxView.getLayoutParams();
                    lp.height = (Integer) animation.getAnimatedValue();
                    parallaxView.setLayoutParams(lp);
                }
            });
            animator.start();
        }
        return super.onTouchEvent(ev);
    }
}
