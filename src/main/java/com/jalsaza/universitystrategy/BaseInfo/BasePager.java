package com.jalsaza.universitystrategy.BaseInfo;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.ViewGroup;

import com.jalsaza.universitystrategy.base.TabPage;
import com.jalsaza.universitystrategy.utils.HttpUtils;

/**
 * Older version's wizard page, on the current TabPage: initView makes the view when the pager
 * first asks for it, initData fills it once it is attached, onDestory lets go of its requests and
 * events. PagerHandler hands delayed messages back to handleMessage.
 */
public abstract class BasePager extends TabPage {

    protected Context context;

    public BasePager(Context context) {
        super((Activity) context);
        this.context = context;
    }

    public abstract void initView();

    public abstract void initData();

    public void handleMessage(Message msg) {
    }

    @Override
    public void createView(ViewGroup parent) {
        initView();
    }

    @Override
    public void init() {
        initData();
    }

    @Override
    public void destroy() {
        onDestory();
    }

    public void onDestory() {
        // Requests tagged with this page itself are cancelled here too.
        HttpUtils.getInstance().cancelRequests(this);
        super.destroy();
    }

    @Override
    public void onMessage(Message msg) {
        handleMessage(msg);
    }

    public static class PagerHandler extends PresenterHandler {
        public PagerHandler(BasePager pager) {
            super(pager);
        }
    }
}
