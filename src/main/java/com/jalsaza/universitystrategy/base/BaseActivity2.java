/*
 * Same start, back, lifecycle and handler logic as BaseActivity, but built on a plain
 * FragmentActivity with no swipe-back. Its helpers are named startActivityWithTransition and
 * finishWithTransition. It cancels HTTP requests by this.toString() as the key and has no overload
 * that removes a snackbar.
 */
package com.jalsaza.universitystrategy.base;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import de.greenrobot.event.EventBus;

public abstract class BaseActivity2 extends FragmentActivity {

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // The renamed helper avoids an overload of startActivityForResult, and passing false
        // selects the sideways slide.
        startActivityWithTransition(intent, requestCode, false);
    }

    /**
     * 页面跳转，带切换动画
     *
     * @param intent
     * @param requestCode
     * @param needAnimation 跳转动画 true从下到上
     */
    public void startActivityWithTransition(Intent intent, int requestCode, boolean needAnimation) {
        // super goes straight to the framework, so the helper does not loop back into the override
        // above.
        super.startActivityForResult(intent, requestCode);
        if (needAnimation) {
            overridePendingTransition(R.anim.activity_enter_from_bottom, R.anim.activity_enter_to_top);
        } else {
            overridePendingTransition(R.anim.activity_come_from_right, R.anim.activity_come_to_left);
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses use the sideways exit; callers wanting the top-to-bottom exit call
        // finishWithTransition(true).
        finishWithTransition(false);
    }

    /**
     * 返回,isSlideFromHead = true从上到下
     */
    public void finishWithTransition(boolean isSlideFromHead) {
        try {
            // When popBackStackImmediate() returns true the press is consumed: the activity stays open and no
            // transition runs.
            boolean isConsume = getSupportFragmentManager().popBackStackImmediate();
            if (isConsume) return;
            finish();
            if (isSlideFromHead) {
                overridePendingTransition(R.anim.activity_out_from_top, R.anim.activity_out_to_bottom);
            } else {
                overridePendingTransition(R.anim.activity_back_from_left, R.anim.activity_back_to_right);
            }
        } catch (Exception e) {
            // Any failure while popping still closes the screen with the chosen exit animation.
            e.printStackTrace();
            finish();
            if (isSlideFromHead) {
                overridePendingTransition(R.anim.activity_out_from_top, R.anim.activity_out_to_bottom);
            } else {
                overridePendingTransition(R.anim.activity_back_from_left, R.anim.activity_back_to_right);
            }
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // With -1, no result is returned to this activity.
        startActivityWithTransition(intent, -1, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics is told about the pause before the keyboard of the focused view is hidden.
        MobclickAgent.onPause(getApplicationContext());
        CommonUtils.hideKeyboard(getCurrentFocus());
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(getApplicationContext());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The string key has to match the tag under which requests were registered with HttpUtils.
        HttpUtils.getInstance().cancelRequests(this.toString());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering only when registered means activities that never subscribed pass through
        // safely.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 统一的消息处理，传递到子类
     *
     * @param msg
     */
    protected void onMessage(Message msg) {
    }

    /**
     * 静态handler，避免内存泄漏
     */
    public static class Activity2Handler extends Handler {
        /**
         * The weak reference lets a finished activity be collected while messages are still
         * queued.
         */
        WeakReference<? extends BaseActivity2> activityRef;

        public Activity2Handler(BaseActivity2 activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseActivity2 activity = activityRef.get();
            // Messages for a finished or collected activity are dropped.
            if (activity != null && !activity.isFinishing()) {
                activity.onMessage(msg);
            }
        }
    }
}
