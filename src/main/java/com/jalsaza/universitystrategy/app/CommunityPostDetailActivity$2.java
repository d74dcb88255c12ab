/*
 * Passes keyboard state changes from FloatKeyboardMonitor to the activity on the UI thread. State
 * 1 calls showInsertKeybord, state 0 calls setLinearPosition, and any other value is ignored.
 */
package com.jalsaza.universitystrategy.app;

import com.jalsaza.universitystrategy.widget.FloatKeyboardMonitor;

class CommunityPostDetailActivity$2
  implements FloatKeyboardMonitor.OnKeyBoardStateListener
{
  final CommunityPostDetailActivity activity;

  CommunityPostDetailActivity$2(CommunityPostDetailActivity paramCommunityPostDetailActivity)
  {
    this.activity = paramCommunityPostDetailActivity;
  }

  @Override
  public void OnKeyBoardState(int paramInt)
  {
    // runOnUiThread keeps the view work on the main thread, whichever thread the monitor calls
    // from.
    switch (paramInt)
    {
    default:
      return;
    case 1:
      this.activity.runOnUiThread(new Runnable()
      {
        public void run()
        {
          CommunityPostDetailActivity$2.this.activity.showInsertKeybord();
        }
      });
      return;
    // Case 0 falls out of the switch into the setLinearPosition call below, while default returns
    // before reaching it.
    case 0:
    }
    this.activity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        CommunityPostDetailActivity$2.this.activity.setLinearPosition();
      }
    });
  }
}
