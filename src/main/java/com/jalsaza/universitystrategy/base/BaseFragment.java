/*
 * Base for the app's support-library fragments that wires common lifecycle work around two
 * abstract hooks: onCreate caches the host activity and its fragment manager, onCreateView stores
 * whatever createView returns in rootView, and onActivityCreated then calls initData. Activity
 * launches add slide transitions and clear the host's snackbar. Teardown cancels queued HTTP
 * requests tagged with this fragment's toString() in onDestroyView and unregisters it from
 * EventBus in onDestroy. FragmentHandler lets subclasses receive Handler messages through
 * onMessage without the handler keeping the fragment alive.
 */
package com.jalsaza.universitystrategy.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;

import java.lang.ref.WeakReference;

public abstract class BaseFragment extends Fragment {

    /**
     * Set in onCreate together with hostActivity; both are null before that, so calling the launch
     * methods or handleBackPressed earlier throws a NullPointerException.
     */
    protected FragmentManager fragmentManager;
    public FragmentActivity hostActivity;
    /**
     * Evaluated per instance, so it holds the concrete subclass's simple name, not BaseFragment.
     */
    protected String className = getClass().getSimpleName();
    public View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = getActivity();
        fragmentManager = hostActivity.getSupportFragmentManager();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // The transition is applied to the host after the launch call, using the same
        // right-to-left pair as startActivityWithAnim's default.
        hostActivity.overridePendingTransition(R.anim.activity_come_from_right,
                R.anim.activity_come_to_left);
        CommonUtils.removeSnackbar(hostActivity);
    }

    @Override
    public void startActivity(Intent intent) {
        // Every plain startActivity call goes through the side-slide variant (updown false).
        startActivityWithAnim(intent, false);
    }

    public void startActivityWithAnim(Intent intent, boolean updown) {
        // Must call super, not this.startActivity: the override above delegates here, so calling
        // it would recurse without end.
        super.startActivity(intent);
        if (updown) {
            hostActivity.overridePendingTransition(R.anim.activity_enter_from_bottom,
                    R.anim.activity_enter_to_top);
        } else {
            hostActivity.overridePendingTransition(R.anim.activity_come_from_right,
                    R.anim.activity_come_to_left);
        }
        CommonUtils.removeSnackbar(hostActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = createView(inflater, container, savedInstanceState);
        return rootView;
    }

    public abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after createView has set rootView and the host activity has finished onCreate, so
        // initData can use both.
        initData();
    }

    public abstract void initData();

    //此处还取消了本页面的请求
    @Override
    public void onDestroyView() {
        // Only requests whose tag equals this fragment's toString() are cancelled, so requests
        // must be tagged that way to stop when the view goes away.
        HttpUtils.getRequestQueue().cancelAll(toString());
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Failures while unregistering are printed and swallowed so they cannot break destruction.
        try {
            if (de.greenrobot.event.EventBus.getDefault().isRegistered(this)) {
                de.greenrobot.event.EventBus.getDefault().unregister(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class FragmentHandler extends Handler {
        /**
         * A weak reference keeps queued messages from holding the fragment; messages arriving
         * after it is collected are dropped.
         */
        WeakReference<BaseFragment> ref;

        public FragmentHandler(BaseFragment fragment) {
            ref = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseFragment fragment = ref.get();
            if (fragment != null) {
                fragment.onMessage(msg);
            }
        }
    }

    /**
     * Default does nothing; subclasses override it to handle FragmentHandler messages on the
     * handler's thread.
     */
    public void onMessage(Message msg) {
    }

    //处理退出事件，首先关闭键盘，再看fragment有无回退，最后关闭activity
    protected void handleBackPressed() {
        // Order matters: hiding the keyboard consumes the press, then popBackStackImmediate()
        // is tried, and only if both return false does the activity finish.
        if (!CommonUtils.hideKeyboard(hostActivity.getCurrentFocus())) {
            if (!fragmentManager.popBackStackImmediate()) {
                hostActivity.finish();
            }
        }
    }
}
