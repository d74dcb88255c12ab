/*
 * Base for presenters that own a lazily built view: getOrCreateView calls the abstract createView
 * only while the view field is null, so createView must assign view itself. destroy cancels
 * requests tagged with this object's toString() and unregisters it from EventBus, and
 * PresenterHandler forwards messages to onMessage through a weak reference.
 */
package com.jalsaza.universitystrategy.base;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.jalsaza.universitystrategy.utils.HttpUtils;

import java.lang.ref.WeakReference;

public abstract class BasePresenter {

    /**
     * If createView leaves this null, getOrCreateView returns null and calls createView again on
     * the next request.
     */
    public View view; //视图
    protected Activity activity;
    protected String className = getClass().getSimpleName();

    public BasePresenter(Activity activity) {
        this.activity = activity;
    }

    public abstract void init();

    //创建View
    public abstract void createView(ViewGroup parent);

    //取消本对象的请求并注销事件
    public void destroy() {
        HttpUtils.getRequestQueue().cancelAll(toString());
        if (de.greenrobot.event.EventBus.getDefault().isRegistered(this)) {
            de.greenrobot.event.EventBus.getDefault().unregister(this);
        }
    }

    public static class PresenterHandler extends Handler {
        WeakReference<BasePresenter> ref;

        public PresenterHandler(BasePresenter presenter) {
            ref = new WeakReference<BasePresenter>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            BasePresenter presenter = ref.get();
            if (presenter != null) {
                presenter.onMessage(msg);
            }
        }
    }

    public void onMessage(Message msg) {
    }

    //获取View，为空时先创建
    public View getOrCreateView(ViewGroup parent) {
        if (this.view == null) {
            this.createView(parent);
        }
        return this.view;
    }

}
