/*
 * Watches every touch the activity receives and closes the activity when a gesture starts within
 * 20 dp of the left edge and ends more than a third of the window's width to the right, having
 * moved further sideways than vertically. The check runs in dispatchTouchEvent, so it sees touches
 * before child views consume them. Every event still reaches the views unless the gesture closes
 * the page.
 */
package com.jalsaza.universitystrategy.utils.swipeactivity;

import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

/**
 * 右滑返回：从屏幕左边缘向右滑过三分之一屏宽时关闭页面
 */
public class SwipeBackActivity extends FragmentActivity {
    private static final int EDGE_SIZE_DP = 20;

    private boolean swipeBackEnable = true;
    private boolean overrideExitAnimation = true;
    private boolean tracking;
    private float downX;
    private float downY;

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
    }

    /**
     * true时滑动关闭不再播放退出动画，false时按返回键的方式关闭
     */
    public void setOverrideExitAniamtion(boolean override) {
        overrideExitAnimation = override;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeBackEnable) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    // The edge width in pixels is 20 dp times the density, so at density 3 a touch
                    // must start left of x = 60.
                    tracking = downX < EDGE_SIZE_DP * getResources().getDisplayMetrics().density;
                    break;
                case MotionEvent.ACTION_UP:
                    float dx = ev.getX() - downX;
                    // On a 1080 px wide window the finger must travel more than 360 px right, and
                    // that distance must also exceed its vertical drift.
                    if (tracking && dx > getWindow().getDecorView().getWidth() / 3f
                            && dx > Math.abs(ev.getY() - downY)) {
                        tracking = false;
                        if (overrideExitAnimation) {
                            finish();
                            // Zero for both animations removes the exit transition that finish
                            // would otherwise play.
                            overridePendingTransition(0, 0);
                        } else {
                            onBackPressed();
                        }
                        // The up event is consumed, so the views on the closing page never receive
                        // it.
                        return true;
                    }
                    tracking = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    tracking = false;
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
