package com.jalsaza.universitystrategy.app;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class CommunitySearchPostActivity$2 implements com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2 {

    final CommunitySearchPostActivity this$0;

    /**
     * Pull-down reloads the first page and replaces the list.
     */
    public void onPullDownToRefresh(PullToRefreshBase pulltorefreshbase)
    {
        this$0.initNetData(true, false, 0);
    }

    public void onPullUpToRefresh(PullToRefreshBase pulltorefreshbase)
    {
        // The next offset is (requestCount + 1) * 30, which is 30 after the first page and 60
        // after one load-more. A value of -1 means there is no more data.
        int i = -1;
        if (this$0.mNetRequestStateBean.hasData)
        {
            i = (this$0.mNetRequestStateBean.requestCount + 1) * 30;
        }
        if (this$0.communityList == null || i == -1)
        {
            this$0.src_data.postDelayed(new CommunitySearchPostActivity$2$1(this), 1000L);
            return;
        } else
        {
            this$0.initNetData(false, false, i);
            return;
        }
    }

    CommunitySearchPostActivity$2(CommunitySearchPostActivity communitysearchpostactivity)
    {
        this$0 = communitysearchpostactivity;
    }
}
