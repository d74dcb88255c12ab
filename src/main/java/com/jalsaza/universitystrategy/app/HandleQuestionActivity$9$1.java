/*
 * Reports a failed image upload by showing a fixed failure toast. It then dismisses the activity's
 * status tip and clears isLoading, so that a new request can start.
 */
package com.jalsaza.universitystrategy.app;

import com.jalsaza.universitystrategy.widget.ToastUtil;

class HandleQuestionActivity$9$1
  implements Runnable
{
  final HandleQuestionActivity$9 parent;

  HandleQuestionActivity$9$1(HandleQuestionActivity$9 outer)
  {
    this.parent = outer;
  }

  @Override
  public void run()
  {
    ToastUtil.show(this.parent.activity.getApplicationContext(), "图片上传失败！", 1000);
    this.parent.activity.getStatusTip().dismiss();
    this.parent.activity.isLoading = false;
  }
}
