/*
 * Serves as the request callback for the activity's main list load. It shows and hides progress
 * UI, keeps the activity's isLoading flag in step, and closes the pull-to-refresh indicator. On a
 * successful response it checks errcode and state. It then routes the raw JSON to the recommend or
 * normal handler and caches it under the activity's current urlStr.
 */
package com.jalsaza.universitystrategy.app;

import com.android.volley.VolleyError;
import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.google.gson.Gson;
import com.jalsaza.universitystrategy.BaseInfo.RequestCallback;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.util.CacheManager;
import com.jalsaza.universitystrategy.widget.ToastUtil;

class HandleQuestionActivity$4
  implements RequestCallback
{
  final HandleQuestionActivity activity;
  /**
   * Is true when the request should show the modal status tip, which takes precedence over
   * showLoading in onStart.
   */
  private final boolean showStatusTip;
  private final boolean showLoading;
  /**
   * Is passed to the response handlers so they know whether this load came from a header
   * (first-page) refresh.
   */
  private final boolean isHeader;

  HandleQuestionActivity$4(HandleQuestionActivity activity, boolean showStatusTip, boolean showLoading, boolean isHeader)
  {
    this.activity = activity;
    this.showStatusTip = showStatusTip;
    this.showLoading = showLoading;
    this.isHeader = isHeader;
  }

  @Override
  public void onErrorResponse(VolleyError error)
  {
    // A failed request clears both kinds of progress UI, resets isLoading and shows a
    // connection-failure toast.
    this.activity.getStatusTip().dismiss();
    this.activity.hideLoadingAnim();
    this.activity.isLoading = false;
    ToastUtil.show(this.activity.getApplicationContext(), com.jalsaza.universitystrategy.R.string.connect_server_fail, 1000);
    // onRefreshComplete is posted through runOnUiThread so that it touches the list view on the UI
    // thread.
    this.activity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        if (HandleQuestionActivity$4.this.isHeader)
        {
          HandleQuestionActivity$4.this.activity.src_data.onRefreshComplete();
          return;
        }
        HandleQuestionActivity$4.this.activity.src_data.onRefreshComplete();
      }
    });
  }

  @Override
  public void onFinsh()
  {
    this.activity.getStatusTip().dismiss();
    this.activity.hideLoadingAnim();
    this.activity.isLoading = false;
    this.activity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        if (HandleQuestionActivity$4.this.isHeader)
        {
          HandleQuestionActivity$4.this.activity.src_data.onRefreshComplete();
          return;
        }
        HandleQuestionActivity$4.this.activity.src_data.onRefreshComplete();
      }
    });
  }

  @Override
  public void onResponse(String result)
  {
    InterfaceResponseBase interfaceResponseBase;
    try
    {
      Gson gson = HandleQuestionActivity.gson;
      interfaceResponseBase = (!(gson instanceof Gson) ? gson.fromJson(result, InterfaceResponseBase.class) : GsonInstrumentation.fromJson(gson, result, InterfaceResponseBase.class));
    }
    catch (Exception e)
    {
      ToastUtil.show(this.activity.getApplicationContext(), com.jalsaza.universitystrategy.R.string.info_json_error, 1000);
      return;
    }
    if (interfaceResponseBase == null)
    {
      ToastUtil.show(this.activity.getApplicationContext(), com.jalsaza.universitystrategy.R.string.info_json_error, 1000);
      return;
    }
    // A non-"0" errcode shows the server's errmsg and leaves the list unchanged.
    if (!"0".equals(interfaceResponseBase.errcode))
    {
      ToastUtil.show(this.activity.getApplicationContext(), interfaceResponseBase.errmsg, 1000);
    }
    else if ("0".equals(interfaceResponseBase.state))
    {
      // When state is "0", errmsg is shown and a background thread closes the activity after 1.5
      // s, so the toast can be read first. If that thread is interrupted, the activity stays open.
      ToastUtil.show(this.activity.getApplicationContext(), interfaceResponseBase.errmsg, 1000);
      new Thread()
      {
        public void run()
        {
          super.run();
          try
          {
            Thread.sleep(1500L);
            HandleQuestionActivity$4.this.activity.finish();
            return;
          }
          catch (InterruptedException e)
          {
          }
        }
      }
      .start();
    }
    else
    {
      try
      {
        // Only the handler for the current mode parses the payload, and a parse failure shows the
        // load-error toast but still goes on to caching.
        if (this.activity.isRecommend)
          this.activity.setRecommendResponse(result, this.isHeader);
        else
          this.activity.setNetResponse(result, this.isHeader);
      }
      catch (Exception e1)
      {
        ToastUtil.show(this.activity.getApplicationContext(), com.jalsaza.universitystrategy.R.string.info_loaddata_error, 1000);
      }
      try
      {
        // The cache key is read from activity.urlStr when the response arrives, not when the
        // request starts.
        CacheManager.getInstance(this.activity.getApplicationContext()).saveCache(this.activity.urlStr, result);
      }
      catch (Exception e2)
      {
        // caching the response is optional
      }
    }
  }

  @Override
  public void onStart()
  {
    // When the status tip is shown, the loading animation is skipped, and isLoading is set to true
    // on every path.
    if (this.showStatusTip)
    {
      this.activity.getStatusTip().show();
      this.activity.isLoading = true;
      return;
    }
    if (this.showLoading)
      this.activity.showLoadingAnim();
    this.activity.isLoading = true;
  }
}
