/*
 * Calls the owning activity's setNotifyState with false when it runs.
 */
package com.jalsaza.universitystrategy.app;

class HandleQuestionActivity$MyCutDownTimer$2
  implements Runnable
{
  final HandleQuestionActivity.MyCutDownTimer this$1;

  HandleQuestionActivity$MyCutDownTimer$2(HandleQuestionActivity.MyCutDownTimer timer)
  {
    this$1 = timer;
  }

  @Override
  public void run()
  {
    this.this$1.this$0.setNotifyState(false);
  }
}
