/*
 * Click listener for one reply row. If checkLogin passes, it opens the input through showSoftInput
 * with the nickname of the first entry in the reply's user list. When that list is null or empty,
 * it uses the community_default_name string instead. It then stores the reply's id in the
 * activity's replyId.
 */
package com.jalsaza.universitystrategy.app;

import android.view.View;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.interfaceModel.CommunityPostDetaiReplylModel;

class CommunityPostDetailActivity$MyAdapter$2
  implements View.OnClickListener
{
  final CommunityPostDetailActivity.MyAdapter adapter;
  private final CommunityPostDetaiReplylModel communityModel;

  CommunityPostDetailActivity$MyAdapter$2(CommunityPostDetailActivity.MyAdapter paramMyAdapter, CommunityPostDetaiReplylModel paramCommunityPostDetaiReplylModel)
  {
    this.adapter = paramMyAdapter;
    this.communityModel = paramCommunityPostDetaiReplylModel;
  }

  @Override
  public void onClick(View paramView)
  {
    if (this.adapter.activity.checkLogin())
    {
      String defaultName = this.adapter.activity.getResources().getString(R.string.community_default_name);
      String nickname;
      if ((this.communityModel.user != null) && (this.communityModel.user.size() > 0))
        nickname = this.communityModel.user.get(0).nickname;
      else
        nickname = defaultName;
      this.adapter.activity.showSoftInput(nickname, false);
      // replyId is set only after the input opens, and when checkLogin fails neither happens.
      this.adapter.activity.replyId = this.communityModel.id;
    }
  }
}
