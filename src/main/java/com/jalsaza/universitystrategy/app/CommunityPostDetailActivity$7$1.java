/*
 * Runnable that clears the busy state after an image upload fails. It shows an upload-failed
 * toast, dismisses the status tip and clears isLoading, reaching the activity through the
 * enclosing $7 instance.
 */
package com.jalsaza.universitystrategy.app;

import com.jalsaza.universitystrategy.widget.ToastUtil;

class CommunityPostDetailActivity$7$1
  implements Runnable
{
  final CommunityPostDetailActivity$7 parent;

  CommunityPostDetailActivity$7$1(CommunityPostDetailActivity$7 paramParent)
  {
    this.parent = paramParent;
  }

  @Override
  public void run()
  {
    ToastUtil.show(this.parent.activity, "图片上传失败！", 1000);
    this.parent.activity.getStatusTip().dismiss();
    this.parent.activity.isLoading = false;
  }
}
