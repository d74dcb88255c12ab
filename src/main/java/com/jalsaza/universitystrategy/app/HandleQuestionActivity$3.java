package com.jalsaza.universitystrategy.app;

import android.widget.AbsListView;

class HandleQuestionActivity$3
  implements AbsListView.OnScrollListener
{
  final HandleQuestionActivity activity;

  HandleQuestionActivity$3(HandleQuestionActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
  {
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState)
  {
    // Touch scrolling or flinging collapses a non-default input view; idle scrolling and recommend
    // mode leave it alone.
    if ((!this.activity.isRecommend) && ((scrollState == SCROLL_STATE_TOUCH_SCROLL) || (scrollState == SCROLL_STATE_FLING)) && (this.activity.mInputViewTT != null) && (!this.activity.mInputViewTT.isDefaultState()))
      this.activity.mInputViewTT.switchState(-1);
  }
}
