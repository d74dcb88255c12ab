package com.jalsaza.universitystrategy.app;

import android.view.View;

import com.jalsaza.universitystrategy.widget.MyAppTitle;

class CommunitySearchPostActivity$1 implements MyAppTitle.OnLeftButton2ClickListener {

    final CommunitySearchPostActivity this$0;

    /**
     * The left title button goes through onBackPressed(), so it behaves like the system back key.
     */
    public void onLeftButton2Click(View view)
    {
        this$0.onBackPressed();
    }

    CommunitySearchPostActivity$1(CommunitySearchPostActivity communitysearchpostactivity)
    {
        this$0 = communitysearchpostactivity;
    }
}
