/*
 * Declares what UserCenterAdapter's header needs from the screen hosting it: the shared loading
 * dialog, and a call that sends follow or unfollow and is given the adapter's FocusCallback.
 */
package com.jalsaza.universitystrategy.activity;

import com.jalsaza.universitystrategy.adapter.UserCenterAdapter;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;

/**
 * 用户主页：UserCenterActivity 和 CommunityUserCenterActivity 共用 UserCenterAdapter，
 * 列表头部的关注按钮通过这里确认并发送关注/取消关注。
 */
public abstract class BaseUserPageActivity extends BaseLoadActivity {

    public abstract LoadingDialog getLoadingDialog();

    /**
     * 关注
     */
    public abstract void changeAttention(boolean attention, UserCenterAdapter.FocusCallback callback);
}
