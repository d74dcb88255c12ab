/*
 * Request callback for a reply request. onStart shows the status tip and sets isLoading, and
 * onErrorResponse and onFinsh both dismiss it and clear isLoading. onResponse checks the envelope,
 * passes the body to setReplyResponse and caches it under the URL given at construction.
 */
package com.jalsaza.universitystrategy.app;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.BaseInfo.RequestCallback;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.util.CacheManager;
import com.jalsaza.universitystrategy.widget.ToastUtil;

class CommunityPostDetailActivity$8 implements RequestCallback
{
  final CommunityPostDetailActivity activity;
  /**
   * The cache key is fixed when the callback is built, so later changes to the activity's urlStr
   * do not affect where this response is stored.
   */
  private final String urlStr;

  CommunityPostDetailActivity$8(CommunityPostDetailActivity paramCommunityPostDetailActivity, String paramString)
  {
    this.activity = paramCommunityPostDetailActivity;
    this.urlStr = paramString;
  }

  @Override
  public void onErrorResponse(VolleyError paramVolleyError)
  {
    // An error only resets the busy state, with no toast.
    this.activity.getStatusTip().dismiss();
    this.activity.isLoading = false;
  }

  @Override
  public void onFinsh()
  {
    this.activity.getStatusTip().dismiss();
    this.activity.isLoading = false;
  }

  @Override
  public void onResponse(String paramString)
  {
    InterfaceResponseBase localInterfaceResponseBase;
    try
    {
      localInterfaceResponseBase = CommunityPostDetailActivity.gson.fromJson(paramString, InterfaceResponseBase.class);
      // A null parse result returns without the JSON error toast.
      if (localInterfaceResponseBase == null)
        return;
    }
    catch (Exception localException)
    {
      ToastUtil.show(this.activity.getApplicationContext(), R.string.info_json_error, 1000);
      return;
    }
    if (!"0".equals(localInterfaceResponseBase.errcode))
    {
      ToastUtil.show(this.activity.getApplicationContext(), localInterfaceResponseBase.errmsg, 1000);
      return;
    }
    // State "0" shows errmsg and stops here, leaving the activity open.
    if ("0".equals(localInterfaceResponseBase.state))
    {
      ToastUtil.show(this.activity.getApplicationContext(), localInterfaceResponseBase.errmsg, 1000);
      return;
    }
    try
    {
      // If setReplyResponse throws, a load-error toast appears, but caching below still runs.
      this.activity.setReplyResponse(paramString);
    }
    catch (Exception localException1)
    {
      ToastUtil.show(this.activity.getApplicationContext(), R.string.info_loaddata_error, 1000);
    }
    try
    {
      CacheManager.getInstance(this.activity.getApplicationContext()).put(this.urlStr, paramString);
    }
    catch (Exception localException2)
    {
      // caching the response is best-effort
    }
  }

  @Override
  public void onStart()
  {
    this.activity.getStatusTip().show();
    this.activity.isLoading = true;
  }
}
