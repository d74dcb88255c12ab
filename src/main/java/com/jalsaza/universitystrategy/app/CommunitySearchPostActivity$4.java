package com.jalsaza.universitystrategy.app;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.BaseInfo.RequestCallback;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.util.CacheManager;
import com.jalsaza.universitystrategy.widget.ToastUtil;

class CommunitySearchPostActivity$4 implements RequestCallback {

    final CommunitySearchPostActivity this$0;
    private final boolean val$hasLoading;
    private final boolean val$hasRefresh;
    private final String val$urlStr;

    /**
     * Marks a request as in flight so that initNetData ignores new calls until onFinsh or
     * onErrorResponse clears the flag.
     */
    public void onStart()
    {
        if (val$hasLoading)
        {
            this$0.getStatusTip().show();
        }
        this$0.isLoading = true;
    }

    public void onResponse(String s)
    {
        InterfaceResponseBase interfaceresponsebase;
        try
        {
            // The body is parsed once here for its status, and again in setNetResponse for the
            // posts.
            interfaceresponsebase = CommunitySearchPostActivity.gson.fromJson(s, InterfaceResponseBase.class);
        }
        catch (Exception exception)
        {
            ToastUtil.show(this$0.getApplicationContext(), R.string.info_json_error, 1000);
            return;
        }
        // An errcode of "0" means success. Any other code only shows errmsg, and nothing is parsed
        // or cached.
        if ("0".equals(interfaceresponsebase.errcode))
        {
            try
            {
                this$0.setNetResponse(s, val$hasRefresh);
            }
            catch (Exception exception1)
            {
                ToastUtil.show(this$0.getApplicationContext(), R.string.info_loaddata_error, 1000);
            }
            // 缓存数据
            try
            {
                // Caching runs even if setNetResponse threw, and its own failures are ignored.
                CacheManager cachemanager = CacheManager.getInstance(this$0.getApplicationContext());
                cachemanager.putCache(val$urlStr, s);
                return;
            }
            catch (Exception exception2)
            {
                return;
            }
        } else
        {
            ToastUtil.show(this$0.getApplicationContext(), interfaceresponsebase.errmsg, 1000);
            return;
        }
    }

    public void onErrorResponse(VolleyError error)
    {
        // Only a refresh shows the failure view; a failed load-more keeps the current list.
        if (val$hasRefresh)
        {
            this$0.shouLoadingFailreView();
        }
        this$0.runOnUiThread(new CommunitySearchPostActivity$4$1(this));
        this$0.isLoading = false;
        ToastUtil.show(this$0.getApplicationContext(), R.string.connect_server_fail, 1000);
    }

    public void onFinsh()
    {
        this$0.getStatusTip().dismiss();
        this$0.isLoading = false;
        this$0.runOnUiThread(new CommunitySearchPostActivity$4$2(this));
    }

    CommunitySearchPostActivity$4(CommunitySearchPostActivity communitysearchpostactivity, boolean flag, boolean flag1, String s)
    {
        this$0 = communitysearchpostactivity;
        val$hasLoading = flag;
        val$hasRefresh = flag1;
        val$urlStr = s;
    }
}
