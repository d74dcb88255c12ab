/*
 * Serves as the request callback that loads the reply data and links the activity's status tip and
 * isLoading flag to the request's lifetime. A valid response goes to setReplyResponse and is then
 * cached under the URL captured when the callback was created. Server-side failures show errmsg,
 * and parse failures show resource-string toasts.
 */
package com.jalsaza.universitystrategy.app;

import com.android.volley.VolleyError;
import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.google.gson.Gson;
import com.jalsaza.universitystrategy.BaseInfo.RequestCallback;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.util.CacheManager;
import com.jalsaza.universitystrategy.widget.ToastUtil;

class HandleQuestionActivity$8
  implements RequestCallback
{
  final HandleQuestionActivity activity;
  /**
   * The URL is captured at construction, so the cache key stays fixed even if the activity's URL
   * changes before the response arrives.
   */
  private final String urlStr;

  HandleQuestionActivity$8(HandleQuestionActivity activity, String urlStr)
  {
    this.activity = activity;
    this.urlStr = urlStr;
  }

  /**
   * Unlike the list-load callback, an error here shows no toast and only clears the progress
   * state.
   */
  @Override
  public void onErrorResponse(VolleyError error)
  {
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
  public void onResponse(String result)
  {
    InterfaceResponseBase interfaceResponseBase;
    try
    {
      Gson gson = HandleQuestionActivity.gson;
      interfaceResponseBase = (!(gson instanceof Gson) ? gson.fromJson(result, InterfaceResponseBase.class) : GsonInstrumentation.fromJson(gson, result, InterfaceResponseBase.class));
      // A null parse result returns without a message and without caching.
      if (interfaceResponseBase == null)
        return;
    }
    catch (Exception e)
    {
      ToastUtil.show(this.activity.getApplicationContext(), com.jalsaza.universitystrategy.R.string.info_json_error, 1000);
      return;
    }
    if (!"0".equals(interfaceResponseBase.errcode))
    {
      ToastUtil.show(this.activity.getApplicationContext(), interfaceResponseBase.errmsg, 1000);
      return;
    }
    // The response is applied and cached only when errcode is "0" and state is not "0".
    if ("0".equals(interfaceResponseBase.state))
    {
      ToastUtil.show(this.activity.getApplicationContext(), interfaceResponseBase.errmsg, 1000);
      return;
    }
    try
    {
      // A failure inside setReplyResponse is reported with a toast, but the response is still
      // cached afterwards.
      this.activity.setReplyResponse(result);
    }
    catch (Exception e1)
    {
      ToastUtil.show(this.activity.getApplicationContext(), com.jalsaza.universitystrategy.R.string.info_loaddata_error, 1000);
    }
    try
    {
      CacheManager.getInstance(this.activity.getApplicationContext()).saveCache(this.urlStr, result);
    }
    catch (Exception e2)
    {
      // caching the response is optional
    }
  }

  @Override
  public void onStart()
  {
    // The status tip is always shown here because this request has no options for its loading UI.
    this.activity.getStatusTip().show();
    this.activity.isLoading = true;
  }
}
