/*
 * Handles the result of a report request. When the flag is true, it parses the body as
 * StringResponseModel and shows res as a toast only if res contains "成功". When the flag is false,
 * it shows a report-failed toast. A null parse result returns silently, while a parse exception
 * shows the JSON error toast.
 */
package com.jalsaza.universitystrategy.app;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.MyInterface.StringResulCallback;
import com.jalsaza.universitystrategy.model.interfaceModel.StringResponseModel;
import com.jalsaza.universitystrategy.widget.ToastUtil;

class CommunityPostDetailActivity$5
  implements StringResulCallback
{
  final CommunityPostDetailActivity activity;

  CommunityPostDetailActivity$5(CommunityPostDetailActivity paramCommunityPostDetailActivity)
  {
    this.activity = paramCommunityPostDetailActivity;
  }

  @Override
  public void onStringResul(String paramString, boolean paramBoolean)
  {
    if (paramBoolean)
    {
      StringResponseModel localStringResponseModel;
      try
      {
        localStringResponseModel = CommunityPostDetailActivity.gson.fromJson(paramString, StringResponseModel.class);
        if (localStringResponseModel == null)
          return;
      }
      catch (Exception localException)
      {
        ToastUtil.show(this.activity.getApplicationContext(), R.string.info_json_error, 1000);
        return;
      }
      // A res without "成功" produces no message at all.
      if (localStringResponseModel.res.contains("成功"))
        ToastUtil.show(this.activity.getApplicationContext(), localStringResponseModel.res, 1000);
    }
    else
    {
      ToastUtil.show(this.activity.getApplicationContext(), "举报失败！", 1000);
    }
  }
}
