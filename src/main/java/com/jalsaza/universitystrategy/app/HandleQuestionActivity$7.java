/*
 * Handles the result of an unlock payment by parsing it into an InterfaceResponseBase and telling
 * the user the outcome. Only errcode "0" together with state "1" shows the fixed success toast and
 * sets the activity's unlock state to 1. If state is false, nothing is shown.
 */
package com.jalsaza.universitystrategy.app;

import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalsaza.universitystrategy.model.MyInterface.StringResulCallback;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.widget.ToastUtil;

class HandleQuestionActivity$7
  implements StringResulCallback
{
  final HandleQuestionActivity this$0;

  HandleQuestionActivity$7(HandleQuestionActivity activity)
  {
    this$0 = activity;
  }

  @Override
  public void onStringResul(String result, boolean state)
  {
    if (state)
    {
      InterfaceResponseBase interfaceResponseModel;
      try
      {
        // A new Gson is built for each call here instead of using the activity's shared instance.
        Gson gson = new GsonBuilder().create();
        interfaceResponseModel = (InterfaceResponseBase)(!(gson instanceof Gson) ? gson.fromJson(result, InterfaceResponseBase.class) : GsonInstrumentation.fromJson((Gson)gson, result, InterfaceResponseBase.class));
      }
      catch (Exception e)
      {
        ToastUtil.show(this.this$0.getApplicationContext(), com.jalsaza.universitystrategy.R.string.info_json_error, 1000);
        return;
      }
      // A null parse result is handled the same way as a parse exception, with the JSON-error
      // toast.
      if (interfaceResponseModel == null)
      {
        ToastUtil.show(this.this$0.getApplicationContext(), com.jalsaza.universitystrategy.R.string.info_json_error, 1000);
        return;
      }
      // A non-"0" errcode shows the server's errmsg and leaves the unlock state unchanged.
      if (!"0".equals(interfaceResponseModel.errcode))
      {
        ToastUtil.show(this.this$0.getApplicationContext(), interfaceResponseModel.errmsg, 1000);
        return;
      }
      if ("1".equals(interfaceResponseModel.state))
      {
        ToastUtil.show(this.this$0.getApplicationContext(), "支付成功！", 1000);
        this.this$0.setUnlockState(1);
        return;
      }
      // Any state other than "1" shows the server's errmsg and leaves the unlock state unchanged.
      ToastUtil.show(this.this$0.getApplicationContext(), interfaceResponseModel.errmsg, 1000);
    }
  }
}
