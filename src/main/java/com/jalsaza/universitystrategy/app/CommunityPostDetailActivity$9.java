/*
 * Handles the result of a request that, on success, tells other screens to refresh and then closes
 * this one. The progress dialog is hidden on the UI thread first, whatever the outcome. A false
 * flag does nothing further.
 */
package com.jalsaza.universitystrategy.app;

import de.greenrobot.event.EventBus;
import com.google.gson.GsonBuilder;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.EventBusModel.onCommunityRefreshEvent;
import com.jalsaza.universitystrategy.model.MyInterface.StringResulCallback;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.widget.ToastUtil;

class CommunityPostDetailActivity$9
  implements StringResulCallback
{
  final CommunityPostDetailActivity activity;

  CommunityPostDetailActivity$9(CommunityPostDetailActivity paramCommunityPostDetailActivity)
  {
    this.activity = paramCommunityPostDetailActivity;
  }

  @Override
  public void onStringResul(String paramString, boolean paramBoolean)
  {
    // Hiding the dialog before any check means no return path below can leave it showing.
    this.activity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        CommunityPostDetailActivity$9.this.activity.shouldProgressDialog(false, "");
      }
    });
    if (paramBoolean)
    {
      InterfaceResponseBase localInterfaceResponseBase;
      try
      {
        // A fresh Gson is built here instead of using the activity's shared one.
        localInterfaceResponseBase = new GsonBuilder().create().fromJson(paramString, InterfaceResponseBase.class);
      }
      catch (Exception localException)
      {
        ToastUtil.show(this.activity, R.string.info_json_error, 1000);
        return;
      }
      if (localInterfaceResponseBase == null)
      {
        ToastUtil.show(this.activity, R.string.info_json_error, 1000);
        return;
      }
      // A non-"0" errcode shows errmsg. With errcode "0", any state other than "1" does nothing.
      if (!"0".equals(localInterfaceResponseBase.errcode))
      {
        ToastUtil.show(this.activity, localInterfaceResponseBase.errmsg, 1000);
      }
      else if ("1".equals(localInterfaceResponseBase.state))
      {
        onCommunityRefreshEvent localonCommunityRefreshEvent = new onCommunityRefreshEvent();
        localonCommunityRefreshEvent.needRefresh = true;
        // Subscribers to onCommunityRefreshEvent receive needRefresh true before this activity
        // finishes.
        EventBus.getDefault().post(localonCommunityRefreshEvent);
        this.activity.finish();
      }
    }
  }
}
