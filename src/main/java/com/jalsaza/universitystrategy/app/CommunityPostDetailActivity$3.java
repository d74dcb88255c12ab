/*
 * Request callback for loading the post detail, built with two flags. showProgress decides whether
 * onStart shows the status tip. isHeader decides whether an error shows the loading-failure view,
 * and it is passed on to setNetResponse. onStart sets isLoading, and onFinsh and onErrorResponse
 * clear it and close the pull-to-refresh indicator. A body that passes the envelope checks goes to
 * setNetResponse and is then cached under the activity's urlStr.
 */
package com.jalsaza.universitystrategy.app;

import android.os.Looper;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.BaseInfo.RequestCallback;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.util.CacheManager;
import com.jalsaza.universitystrategy.widget.ToastUtil;

class CommunityPostDetailActivity$3 implements RequestCallback
{
  final CommunityPostDetailActivity activity;
  private final boolean showProgress;
  private final boolean isHeader;

  CommunityPostDetailActivity$3(CommunityPostDetailActivity paramCommunityPostDetailActivity, boolean showProgress, boolean isHeader)
  {
    this.activity = paramCommunityPostDetailActivity;
    this.showProgress = showProgress;
    this.isHeader = isHeader;
  }

  @Override
  public void onErrorResponse(VolleyError paramVolleyError)
  {
    // Only a header load swaps in the failure view; a failed page load just shows the toast.
    if (this.isHeader)
      this.activity.shouLoadingFailreView();
    this.activity.isLoading = false;
    ToastUtil.show(this.activity.getApplicationContext(), R.string.connect_server_fail, 1000);
    // The indicator is closed on the UI thread so the list stops refreshing even when the request
    // failed.
    this.activity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        CommunityPostDetailActivity$3.this.activity.src_data.onRefreshComplete();
      }
    });
  }

  @Override
  public void onFinsh()
  {
    this.activity.getStatusTip().dismiss();
    this.activity.isLoading = false;
    this.activity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        CommunityPostDetailActivity$3.this.activity.src_data.onRefreshComplete();
      }
    });
  }

  @Override
  public void onResponse(String paramString)
  {
    InterfaceResponseBase localInterfaceResponseBase;
    try
    {
      // Only the envelope fields errcode, errmsg and state are read here; the whole string is
      // handed to setNetResponse below.
      localInterfaceResponseBase = CommunityPostDetailActivity.gson.fromJson(paramString, InterfaceResponseBase.class);
    }
    catch (Exception localException)
    {
      ToastUtil.show(this.activity.getApplicationContext(), R.string.info_json_error, 1000);
      return;
    }
    if (localInterfaceResponseBase == null)
    {
      ToastUtil.show(this.activity.getApplicationContext(), R.string.info_json_error, 1000);
      return;
    }
    // A non-"0" errcode shows the server's errmsg and stops, so nothing is rendered or cached.
    if (!"0".equals(localInterfaceResponseBase.errcode))
    {
      ToastUtil.show(this.activity.getApplicationContext(), localInterfaceResponseBase.errmsg, 1000);
      return;
    }
    // State "0" shows errmsg and closes the activity, calling finish from a new thread that
    // prepares its own Looper.
    if ("0".equals(localInterfaceResponseBase.state))
    {
      ToastUtil.show(this.activity.getApplicationContext(), localInterfaceResponseBase.errmsg, 1000);
      new Thread()
      {
        public void run()
        {
          Looper.prepare();
          CommunityPostDetailActivity$3.this.activity.finish();
          Looper.myLooper().quit();
          Looper.loop();
        }
      }
      .start();
      return;
    }
    try
    {
      // A failure in setNetResponse only shows a toast; the caching step below still runs.
      this.activity.setNetResponse(paramString, this.isHeader);
    }
    catch (Exception localException1)
    {
      ToastUtil.show(this.activity.getApplicationContext(), R.string.info_loaddata_error, 1000);
    }
    try
    {
      // The key is the activity's urlStr as it reads when the response arrives, not when this
      // callback was created.
      CacheManager.getInstance(this.activity.getApplicationContext()).put(this.activity.urlStr, paramString);
    }
    catch (Exception localException2)
    {
      // caching the response is best-effort
    }
  }

  @Override
  public void onStart()
  {
    // Only the status tip depends on showProgress; isLoading is set on every start.
    if (this.showProgress)
      this.activity.getStatusTip().show();
    this.activity.isLoading = true;
  }
}
