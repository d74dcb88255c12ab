/*
 * Handles the server's answer to a like request by parsing it into a StringResponseModel through
 * the activity's shared Gson. If state is false, it shows a fixed failure toast, and a JSON error
 * shows the JSON-error toast.
 */
package com.jalsaza.universitystrategy.app;

import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.google.gson.Gson;
import com.jalsaza.universitystrategy.model.MyInterface.StringResulCallback;
import com.jalsaza.universitystrategy.model.interfaceModel.StringResponseModel;
import com.jalsaza.universitystrategy.widget.ToastUtil;

class HandleQuestionActivity$6
  implements StringResulCallback
{
  final HandleQuestionActivity activity;

  HandleQuestionActivity$6(HandleQuestionActivity activity)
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
        if (responseModel == null)
          return;
      }
      catch (Exception e)
      {
        ToastUtil.show(activity.getApplicationContext(), com.jalsaza.universitystrategy.R.string.info_json_error, 1000);
        return;
      }
      // The activity updates its like count only when errcode is "0" and state is not "0", and
      // every other parsed result is ignored without a message.
      if (("0".equals(responseModel.errcode)) && (!"0".equals(responseModel.state)))
      {
        activity.setGoodNumber(true);
      }
    }
    else
    {
      ToastUtil.show(activity.getApplicationContext(), "点赞失败！", 1000);
    }
  }
}
