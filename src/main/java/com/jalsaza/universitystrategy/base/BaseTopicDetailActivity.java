/*
 * Pull-down stretch and refresh for topic detail screens. A touch listener on the RecyclerView
 * enlarges headerBgView while the list sits at its first item. On release, animateHeaderBack
 * shrinks it back to full width and 175 dp height over 200 ms. If the header was pulled far enough
 * from the top, it also shows the spinning loadingIcon, calls the subclass's onPullRefresh and
 * arms a 15-second message 99 on the given handler. Subclasses must set headerBgView,
 * displayMetrics and loadingIcon first, and hideLoading stops the spinner.
 */
package com.jalsaza.universitystrategy.base;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.constants.ConfigLimits;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.MyLinearLayoutManager;

public abstract class BaseTopicDetailActivity extends BaseLoadActivity {

    protected View headerBgView;
    /**
     * Set on ACTION_DOWN; the release distance tested for refresh is measured from here, not from
     * startPullY.
     */
    protected float touchDownY;
    /**
     * Once true, moves keep resizing the header until ACTION_UP, whatever
     * findFirstCompletelyVisibleItemPosition() returns.
     */
    protected Boolean isPulling = false;
    /**
     * Re-taken on each move until pulling starts, so the stretch is measured from where the first
     * item became fully visible.
     */
    protected float startPullY = 0f;
    protected DisplayMetrics displayMetrics;
    protected ImageView loadingIcon;

    protected void setupPullRefresh(final RecyclerView mRecyclerView,
                                    final MyLinearLayoutManager layoutManager,
                                    final Handler handler) {
        // With any of these missing, no listener is installed.
        if (headerBgView == null || mRecyclerView == null || layoutManager == null) return;

        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final RelativeLayout.LayoutParams pmLayoutParams = (RelativeLayout.LayoutParams) headerBgView.getLayoutParams();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        touchDownY = event.getY();
                    }
                    break;
                    case MotionEvent.ACTION_UP: {
                        // Cleared before animating back, so the next gesture must reach the top
                        // again to stretch.
                        isPulling = false;
                        // A refresh may only start when findFirstCompletelyVisibleItemPosition() is at most 0 and the list's scrollY is
                        // 0.
                        boolean allowRefresh = layoutManager.findFirstCompletelyVisibleItemPosition() <= 0 && mRecyclerView.getScrollY() == 0;
                        animateHeaderBack(event.getY() - touchDownY, handler, allowRefresh);
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        if (!isPulling && layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                            startPullY = event.getY();
                        }
                        if (isPulling || layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                            // Damped to 0.6 of the finger travel, so 100 px below startPullY gives
                            // delta 60. A negative delta leaves the event unconsumed so the list
                            // scrolls normally.
                            int delta = (int) ((event.getY() - startPullY) * 0.6);
                            if (delta < 0) { //下滚动，不处理
                                break;
                            }
                            isPulling = true;
                            pmLayoutParams.width = displayMetrics.widthPixels;
                            // Keeps a 16:9 box widened by delta: with a 1080 px screen and delta
                            // 60, height = 1140 * 9 / 16 = 641 in integer math, and delta 0 gives
                            // 607.
                            pmLayoutParams.height = (delta + displayMetrics.widthPixels) * 9 / 16;
                            headerBgView.setLayoutParams(pmLayoutParams);
                            // Consuming the move stops the RecyclerView from scrolling while the
                            // header stretches.
                            return true;
                        }
                    }
                    break;
                }
                return false;
            }
        });
    }

    protected abstract void onPullRefresh();

    private void animateHeaderBack(float slideHeight, Handler handler, boolean allowRefresh) {
        if (headerBgView == null) return;

        // The raw finger distance, not the damped delta, is compared with pullRefreshDistanceDp
        // converted to pixels.
        if (allowRefresh && slideHeight > AppUtils.dpToPx(ConfigLimits.pullRefreshDistanceDp)) {
            // Offline, no spinner is shown, but onPullRefresh still runs.
            if (AppUtils.isNetworkConnected()) {
                showLoadingView();
            }
            onPullRefresh();
            if (handler != null) {
                // Removing a pending 99 first restarts the 15000 ms timer instead of queuing a
                // second one.
                handler.removeMessages(99);
                handler.sendEmptyMessageDelayed(99, 15000);
            }
        }

        final RelativeLayout.LayoutParams pmLayoutParams = (RelativeLayout.LayoutParams) headerBgView.getLayoutParams();
        final float oldWidth = headerBgView.getLayoutParams().width;
        final float oldHeight = headerBgView.getLayoutParams().height;
        final float newWidth = displayMetrics.widthPixels;
        final float newHeight = AppUtils.dpToPx(175);

        // Drives cVal from 0 to 1 in 200 ms, and each step interpolates size linearly, so at 0.5 a
        // 641 px header is halfway to the 175 dp target.
        ValueAnimator animator = ObjectAnimator.ofFloat(new float[]{0, 1}).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float cVal = (Float) animation.getAnimatedValue();
                pmLayoutParams.width = (int) (oldWidth - (oldWidth - newWidth) * cVal);
                pmLayoutParams.height = (int) (oldHeight - (oldHeight - newHeight) * cVal);
                headerBgView.setLayoutParams(pmLayoutParams);
            }
        });
        animator.start();
    }

    //隐藏loading动画
    protected void hideLoading() {
        if (loadingIcon != null) {
            // clearAnimation stops the rotation started in showLoadingView before the icon is
            // hidden.
            loadingIcon.clearAnimation();
            loadingIcon.setVisibility(View.GONE);
        }
    }

    //显示loading动画
    private void showLoadingView() {
        if (loadingIcon != null) {
            loadingIcon.setVisibility(View.VISIBLE);
            Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_circle);
            // A linear interpolator keeps the rotate_circle spin at constant speed.
            operatingAnim.setInterpolator(new LinearInterpolator());
            loadingIcon.startAnimation(operatingAnim);
        }
    }
}
