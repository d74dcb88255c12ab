/*
 * Touch listener that opens the input through showSoftInput on the UI thread when a finger goes
 * down.
 */
package com.jalsaza.universitystrategy.app;

import android.view.MotionEvent;
import android.view.View;

class CommunityPostDetailActivity$MyAdapter$1
  implements View.OnTouchListener
{
  final CommunityPostDetailActivity.MyAdapter adapter;

  CommunityPostDetailActivity$MyAdapter$1(CommunityPostDetailActivity.MyAdapter paramMyAdapter)
  {
    this.adapter = paramMyAdapter;
  }

  @Override
  public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    // ACTION_DOWN calls showSoftInput with an empty name.
    switch (paramMotionEvent.getAction())
    {
    case MotionEvent.ACTION_DOWN:
      this.adapter.activity.runOnUiThread(new Runnable()
      {
        public void run()
        {
          CommunityPostDetailActivity$MyAdapter$1.this.adapter.activity.showSoftInput("", false);
        }
      });
      break;
    default:
      break;
    }
    // Returning false leaves every event unconsumed, so the touched view still handles clicks and
    // scrolling itself.
    return false;
  }
}
