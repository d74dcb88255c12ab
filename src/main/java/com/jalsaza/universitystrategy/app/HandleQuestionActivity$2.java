/*
 * Reacts to keyboard show and hide events by adjusting the activity's input view, if one exists.
 */
package com.jalsaza.universitystrategy.app;

import com.jalsaza.universitystrategy.widget.FloatKeyboardMonitor;

class HandleQuestionActivity$2
  implements FloatKeyboardMonitor.OnKeyBoardStateListener
{
  final HandleQuestionActivity activity;

  HandleQuestionActivity$2(HandleQuestionActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void OnKeyBoardState(int state)
  {
    switch (state)
    {
    default:
      return;
    // Keyboard state 0 resets the input view.
    case 0:
      if (this.activity.mInputViewTT != null)
      {
        this.activity.mInputViewTT.resetState();
        return;
      }
      break;
    // Keyboard state 1 moves a non-default input view into state 1, and then sets show type 1 in
    // both cases.
    case 1:
      if (this.activity.mInputViewTT == null)
        break;
      if (!this.activity.mInputViewTT.isDefaultState())
        this.activity.mInputViewTT.switchState(1);
      this.activity.mInputViewTT.setShowTypeValue(1);
    }
  }
}
