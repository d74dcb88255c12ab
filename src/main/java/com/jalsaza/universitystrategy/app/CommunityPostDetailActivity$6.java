/*
 * Handles the result of liking the post. When res contains "成功", it adds one to the post's
 * good_num, refreshes that label, and adds the current user, taken from the static mUserInfo, to
 * the good_user avatar list. When the flag is false, it shows a like-failed toast. Exceptions
 * during the update are only printed, so any steps already done remain.
 */
package com.jalsaza.universitystrategy.app;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.MyInterface.StringResulCallback;
import com.jalsaza.universitystrategy.model.interfaceModel.StringResponseModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.widget.ToastUtil;

class CommunityPostDetailActivity$6
  implements StringResulCallback
{
  final CommunityPostDetailActivity activity;

  CommunityPostDetailActivity$6(CommunityPostDetailActivity paramCommunityPostDetailActivity)
  {
    this.activity = paramCommunityPostDetailActivity;
  }

  @Override
  public void onStringResul(String paramString, boolean paramBoolean)
  {
    if (paramBoolean)
    {
      StringResponseModel localStringResponseModel;
      try
      {
        localStringResponseModel = CommunityPostDetailActivity.gson.fromJson(paramString, StringResponseModel.class);
        if (localStringResponseModel == null)
          return;
      }
      catch (Exception localException1)
      {
        ToastUtil.show(this.activity.getApplicationContext(), R.string.info_json_error, 1000);
        return;
      }
      try
      {
        if (localStringResponseModel.res.contains("成功"))
        {
          // good_num is kept as a string, so "12" becomes "13". A non-numeric value throws, is
          // caught below, and leaves the label and list unchanged.
          this.activity.info.good_num = String.valueOf(Integer.parseInt(this.activity.info.good_num) + 1);
          this.activity.tvCommunityOwnerAttention.setText(AppUtils.formatCount(this.activity.info.good_num));
          // Only avatar, nickname and user_id are copied from the logged-in user into this entry
          // for setJoinUserHeader.
          UserInfoModelNew localUserInfoModelNew = new UserInfoModelNew();
          localUserInfoModelNew.avatar = CommunityPostDetailActivity.mUserInfo.avatar;
          localUserInfoModelNew.nickname = CommunityPostDetailActivity.mUserInfo.nickname;
          localUserInfoModelNew.user_id = CommunityPostDetailActivity.mUserInfo.user_id;
          // When good_user is null the count still rises, but no avatar is added.
          if (this.activity.info.good_user != null)
          {
            // An empty list simply takes the user. Otherwise findUserByUid keeps out duplicates,
            // and the user is inserted at index 0 so they show first.
            if (this.activity.info.good_user.size() <= 0)
            {
              this.activity.info.good_user.add(localUserInfoModelNew);
              this.activity.setJoinUserHeader(this.activity.info.good_user);
            }
            else if (!this.activity.findUserByUid(this.activity.info.good_user, localUserInfoModelNew))
            {
              this.activity.info.good_user.add(0, localUserInfoModelNew);
              this.activity.setJoinUserHeader(this.activity.info.good_user);
            }
          }
        }
      }
      catch (Exception localException2)
      {
        localException2.printStackTrace();
      }
    }
    else
    {
      ToastUtil.show(this.activity.getApplicationContext(), "点赞失败！", 1000);
    }
  }
}
