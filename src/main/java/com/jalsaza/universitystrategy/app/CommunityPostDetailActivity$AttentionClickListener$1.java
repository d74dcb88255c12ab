/*
 * Handles the result of liking one reply row. The listener supplies the row position and that
 * row's count TextView. When res contains "成功", it adds one to the row's good_num in
 * communityReplyList and shows the formatted count in tvCommunityItemAttention. A parse exception
 * shows the JSON error toast.
 */
package com.jalsaza.universitystrategy.app;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.MyInterface.StringResulCallback;
import com.jalsaza.universitystrategy.model.interfaceModel.StringResponseModel;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.widget.ToastUtil;

class CommunityPostDetailActivity$AttentionClickListener$1
  implements StringResulCallback
{
  final CommunityPostDetailActivity.AttentionClickListener listener;

  CommunityPostDetailActivity$AttentionClickListener$1(CommunityPostDetailActivity.AttentionClickListener paramAttentionClickListener)
  {
    this.listener = paramAttentionClickListener;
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
        ToastUtil.show(this.listener.activity.getApplicationContext(), R.string.info_json_error, 1000);
        return;
      }
      if (localStringResponseModel.res.contains("成功"))
      {
        String goodNum;
        // The guard falls back to "0" when the list is null or empty, the position is out of
        // range, or the entry is null. For example, position 5 in a 3-item list gives "0".
        if ((this.listener.activity.communityReplyList != null) && (this.listener.activity.communityReplyList.size() > 0)
            && (this.listener.position < this.listener.activity.communityReplyList.size())
            && (this.listener.activity.communityReplyList.get(this.listener.position) != null))
          goodNum = this.listener.activity.communityReplyList.get(this.listener.position).good_num;
        else
          goodNum = "0";
        try
        {
          // The write still indexes the list at position, so the out-of-range and null cases throw
          // here. They end in the catch with no update; otherwise "12" becomes "13".
          this.listener.activity.communityReplyList.get(this.listener.position).good_num = String.valueOf(Integer.valueOf(goodNum).intValue() + 1);
          this.listener.tvCommunityItemAttention.setText(AppUtils.formatCount(this.listener.activity.communityReplyList.get(this.listener.position).good_num));
        }
        catch (Exception localException2)
        {
          localException2.printStackTrace();
        }
      }
    }
  }
}
