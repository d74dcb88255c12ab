/*
 * Handles the two pull-to-refresh gestures of the post detail list. Pulling down clears both reply
 * targets stored on the activity and reloads from offset 0. Pulling up asks initNetData for the
 * next page. When there is nothing more to load, it makes no request and only closes the refresh
 * indicator after a second, so the spinner does not stay up.
 */
package com.jalsaza.universitystrategy.app;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jalsaza.universitystrategy.AppConstants;

class CommunityPostDetailActivity$1
  implements PullToRefreshBase.OnRefreshListener2
{
  final CommunityPostDetailActivity activity;

  CommunityPostDetailActivity$1(CommunityPostDetailActivity paramCommunityPostDetailActivity)
  {
    this.activity = paramCommunityPostDetailActivity;
  }

  @Override
  public void onPullDownToRefresh(PullToRefreshBase paramPullToRefreshBase)
  {
    // Both reply targets are reset to "zero" and the adapter is redrawn before the reload, so the
    // rows no longer show the old targets.
    this.activity.intentReplyId = "zero";
    this.activity.intentReplyReplyId = "zero";
    if (this.activity.mAdapter != null)
      this.activity.mAdapter.notifyDataSetChanged();
    this.activity.initNetData(true, false, false, 0);
  }

  @Override
  public void onPullUpToRefresh(PullToRefreshBase paramPullToRefreshBase)
  {
    int offset;
    // Offset is the start of the next page: with requestCount 2 and PAGE_SIZE 10 it is (1+2)*10 =
    // 30. A value of -1 marks that the last response had no data.
    if (this.activity.mNetRequestStateBean.hasData)
      offset = (1 + this.activity.mNetRequestStateBean.requestCount) * AppConstants.PAGE_SIZE;
    else
      offset = -1;
    if ((this.activity.communityReplyList != null) && (offset != -1))
    {
      this.activity.initNetData(false, false, false, offset);
    }
    else
    {
      // With no reply list yet, or no further data, nothing is requested. onRefreshComplete is
      // posted after 1000 ms just to end the indicator.
      this.activity.src_data.postDelayed(new Runnable()
      {
        public void run()
        {
          CommunityPostDetailActivity$1.this.activity.src_data.onRefreshComplete();
        }
      }
      , 1000L);
    }
  }
}
