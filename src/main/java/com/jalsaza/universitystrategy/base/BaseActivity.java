/*
 * Base for the app's screens: it sends every activity start through one method that picks an enter
 * animation, and every back press through one method that first tries the fragment back stack and
 * otherwise finishes with a matching exit animation. The lifecycle hooks hide the soft keyboard
 * and report pause and resume to MobclickAgent analytics, cancel HTTP requests keyed by this
 * activity on stop, and unregister from EventBus on destroy. A static handler forwards messages to
 * onMessage only while the activity is still alive.
 */
package com.jalsaza.universitystrategy.base;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.swipeactivity.SwipeBackActivity;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import de.greenrobot.event.EventBus;

public abstract class BaseActivity extends SwipeBackActivity {

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Plain two-argument calls get the default right-to-left slide by passing false.
        startActivityForResult(intent, requestCode, false);
    }

    /**
     * 页面跳转，带切换动画
     *
     * @param intent
     * @param requestCode
     * @param needAnimation 跳转动画 true从下到上
     */
    public void startActivityForResult(Intent intent, int requestCode, boolean needAnimation) {
        // Calling super, not this, reaches the framework method directly; calling this would
        // re-enter the two-argument override, which delegates back here without end.
        super.startActivityForResult(intent, requestCode);
        if (needAnimation) {
            // overridePendingTransition has to run right after the start call so it applies to
            // that transition.
            overridePendingTransition(R.anim.activity_enter_from_bottom, R.anim.activity_enter_to_top);
        } else {
            overridePendingTransition(R.anim.activity_come_from_right, R.anim.activity_come_to_left);
        }
    }

    @Override
    public void onBackPressed() {
        // A hardware back press always uses the sideways exit, not the top-to-bottom one.
        onBackPressed(false);
    }

    /**
     * 返回,isSlideFromHead = true从上到下
     */
    public void onBackPressed(boolean isSlideFromHead) {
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
            // If popping throws, the screen still closes with the same animation as the normal
            // path, so back never leaves the user stuck.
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
        // A request code of -1 makes the framework deliver no result, so this behaves like a plain
        // start but still gets the animation.
        startActivityForResult(intent, -1, false);
    }

    /**
     * @param isSlideFromBottom true从下到上
     */
    public void startActivity(Intent intent, boolean isSlideFromBottom) {
        // Only this overload removes a snackbar before leaving; the one-argument startActivity
        // does not.
        CommonUtils.removeSnackbar(this);
        startActivityForResult(intent, -1, isSlideFromBottom);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard of the focused view so it does not stay up over the next screen.
        CommonUtils.hideKeyboard(getCurrentFocus());
        MobclickAgent.onPause(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(getApplicationContext());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels requests keyed by this activity object; BaseActivity2 uses its toString() as the
        // key instead.
        HttpUtils.getInstance().cancelRequests(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregister runs only when isRegistered returns true.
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
    public static class ActivityHandler extends Handler {
        /**
         * Only a weak reference is held; once the activity is collected, get() returns null and
         * messages are dropped.
         */
        WeakReference<? extends BaseActivity> activityRef;

        public ActivityHandler(BaseActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseActivity activity = activityRef.get();
            // Messages that arrive after finish() or after collection are discarded without
            // reaching onMessage.
            if (activity != null && !activity.isFinishing()) {
                activity.onMessage(msg);
            }
        }
    }
}
