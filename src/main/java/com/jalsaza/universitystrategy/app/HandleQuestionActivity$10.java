/*
 * Handles the server's answer to a report request by parsing it into a StringResponseModel through
 * the activity's shared Gson. If state is false, it shows a fixed failure toast. If parsing
 * throws, it shows the JSON-error toast, and a null parse result returns without any message.
 */
package com.jalsaza.universitystrategy.app;

import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.google.gson.Gson;
import com.jalsaza.universitystrategy.model.MyInterface.StringResulCallback;
import com.jalsaza.universitystrategy.model.interfaceModel.StringResponseModel;
import com.jalsaza.universitystrategy.widget.ToastUtil;

class HandleQuestionActivity$10
  implements StringResulCallback
{
  final HandleQuestionActivity activity;

  HandleQuestionActivity$10(HandleQuestionActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onStringResul(String result, boolean state)
  {
    if (state)
    {
      StringResponseModel responseModel;
      try
      {
        Gson gson = HandleQuestionActivity.gson;
        responseModel = (!(gson instanceof Gson) ? gson.fromJson(result, StringResponseModel.class) : GsonInstrumentation.fromJson(gson, result, StringResponseModel.class));
        // A null result from Gson, as for empty input, ends the method silently.
        if (responseModel == null)
          return;
      }
      catch (Exception e)
      {
        ToastUtil.show(activity.getApplicationContext(), com.jalsaza.universitystrategy.R.string.info_json_error, 1000);
        return;
      }
      // The server's res text is shown only when it contains the fixed marker string, and any
      // other response shows nothing.
      if (responseModel.res.contains("成功"))
      {
        ToastUtil.show(activity.getApplicationContext(), responseModel.res, 1000);
      }
    }
    else
    {
      ToastUtil.show(activity.getApplicationContext(), "举报失败！", 1000);
    }
  }
}
