/*
 * Stretches a header view as the user pulls this scroll view down past its top, then springs the
 * header back on release. setHeadView must be called before any touch reaches the view, because
 * both overrides read headView. setHeadView records the header's resting height and a cap 100dp
 * above it after the header's first layout. overScrollBy grows the header during the pull, and
 * onTouchEvent animates it back on ACTION_UP and, if it was stretched far enough, notifies the
 * registered OverScrollCallback.
 */
package com.jalsaza.universitystrategy.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ScrollView;

import com.jalsaza.universitystrategy.utils.AppUtils;

public class OverScrollView extends ScrollView {
    /**
     * Resting header height, captured once after the header's first layout; the release animation
     * returns to it. It stays 0 until that layout happens.
     */
    private int headHeight;
    /**
     * Growth is allowed only while the header is at or below this height, which is headHeight plus
     * 100dp.
     */
    private int maxHeadHeight;
    private View headView;

    private int triggerDistance;//头像需要拉大产生动态的最小距离

    public OverScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Turns off the platform edge effect so only the header stretch shows when pulling past
        // the top.
        setOverScrollMode(OVER_SCROLL_NEVER);

        triggerDistance = AppUtils.dpToPx(50);
    }

    /**
     * Notified after a release that left the header more than triggerDistance above its resting
     * height.
     */
    public interface OverScrollCallback {
        void onOverScroll();
    }

    public void setHeadView(View headView) {
        this.headView = headView;

        headView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once so the heights come only from the first layout; later layouts
                // during a stretch would otherwise overwrite headHeight with a stretched value.
                OverScrollView.this.headView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                headHeight = OverScrollView.this.headView.getHeight();
                maxHeadHeight = headHeight + AppUtils.dpToPx(100);
            }
        });
    }


    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                                   int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

        if (isTouchEvent && deltaY < 0) {//当touch事件且向下拉
            // The cap is checked before growing, so the height can pass maxHeadHeight by one
            // delta: with a cap of 300px, a height of 290px and deltaY -20, the header becomes
            // 310px and then stops growing.
            if (headView.getHeight() <= maxHeadHeight) {
                // Each pixel of downward-pull delta adds one pixel of header height; the scroll
                // itself is still handled by super below.
                headView.getLayoutParams().height = headView.getHeight() + Math.abs(deltaY);
                headView.requestLayout();
            }
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
                maxOverScrollY, isTouchEvent);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                final int startHeight = headView.getHeight();
                int endHeight = headHeight;

                // Nothing is stretched, so there is no animation and no callback.
                if (startHeight == endHeight) {
                    return super.onTouchEvent(event);
                } else {
                    if (overCallBack != null && startHeight > (headHeight + triggerDistance)) {//满足拉伸条件,启动动态
                        // Delayed by the same 300ms as the spring-back animation, so it runs about
                        // when the header has returned. For example, with headHeight 200px and
                        // triggerDistance 150px, a release at 380px fires it and a release at
                        // 340px does not.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                overCallBack.onOverScroll();
                            }
                        }, 300);
                    }

                    // Animates from the released height back to headHeight, rewriting the layout
                    // height on each frame.
                    ValueAnimator va = ValueAnimator.ofInt(startHeight, endHeight);
                    va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int animatedValue = (Integer) animation.getAnimatedValue();
                            headView.getLayoutParams().height = animatedValue;
                            headView.requestLayout();
                        }
                    });
                    va.setDuration(300);
                    va.setInterpolator(new DecelerateInterpolator());
                    va.start();
                }
            // ACTION_UP falls through to here, so every event still reaches ScrollView for normal
            // scrolling and flinging.
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Optional; when it is null the release still animates but nothing is notified.
     */
    private OverScrollCallback overCallBack;

    public void setOverCallBack(OverScrollCallback callback) {
        this.overCallBack = callback;
    }

}
