/*
 * Handles the pull-to-refresh gestures on the activity's reply list by asking the activity to load
 * data or by closing the refresh indicator. A pull-down always reloads the first page at offset 0.
 * A pull-up asks for the next page only when the activity is not in recommend mode, a reply list
 * exists and the request state says more data is available. In every other case it closes the
 * indicator after a one-second delay.
 */
package com.jalsaza.universitystrategy.app;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jalsaza.universitystrategy.AppConstants;

class HandleQuestionActivity$1
  implements PullToRefreshBase.OnRefreshListener2
{
  final HandleQuestionActivity activity;

  HandleQuestionActivity$1(HandleQuestionActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onPullDownToRefresh(PullToRefreshBase refreshView)
  {
    // The first page is reloaded with offset 0, and the current "order by desc" and "floor host"
    // checkbox states are passed so that the reload keeps the user's filters.
    this.activity.initNetData(true, false, false, this.activity.cbOrderByDesc.isChecked(), this.activity.cbFloorHost.isChecked(), false, 0);
  }

  @Override
  public void onPullUpToRefresh(PullToRefreshBase refreshView)
  {
    // In recommend mode there is no paging, so the indicator is only closed after 1000 ms.
    if (this.activity.isRecommend)
    {
      this.activity.src_data.postDelayed(new Runnable()
      {
        public void run()
        {
          HandleQuestionActivity$1.this.activity.src_data.onRefreshComplete();
        }
      }
      , 1000L);
    }
    else
    {
      // offset of the next page (30 items per page), -1 when there is no more data
      int offset;
      if (this.activity.mNetRequestStateBean.hasData)
      {
        int requestCount = this.activity.mNetRequestStateBean.requestCount;
        // With requestCount 2 this gives (2+1) × PAGE_SIZE, which is the start of the fourth page.
        offset = (requestCount + 1) * AppConstants.PAGE_SIZE;
      }
      else
      {
        offset = -1;
      }
      // If communityReplyList is null, or offset is -1, no request is sent and the indicator is
      // just closed after a delay.
      if ((this.activity.communityReplyList != null) && (offset != -1))
      {
        this.activity.initNetData(false, false, false, this.activity.cbOrderByDesc.isChecked(), this.activity.cbFloorHost.isChecked(), false, offset);
      }
      else
      {
        this.activity.src_data.postDelayed(new Runnable()
        {
          public void run()
          {
            HandleQuestionActivity$1.this.activity.src_data.onRefreshComplete();
          }
        }
        , 1000L);
      }
    }
  }
}
