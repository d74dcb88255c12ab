package com.jalsaza.universitystrategy.app;

import com.jalsaza.universitystrategy.widget.ToastUtil;

class HandleQuestionActivity$9$1
  implements Runnable
{
  final HandleQuestionActivity$9 this$1;

  HandleQuestionActivity$9$1(HandleQuestionActivity$9 outer)
  {
    this$1 = outer;
  }

  @Override
  public void run()
  {
    // Shows the failure and clears the status tip and isLoading, so the screen leaves its loading
    // state.
    ToastUtil.show(this.this$1.this$0.getApplicationContext(), "图片上传失败！", 1000);
    this.this$1.this$0.getStatusTip().dismiss();
    this.this$1.this$0.isLoading = false;
  }
}
