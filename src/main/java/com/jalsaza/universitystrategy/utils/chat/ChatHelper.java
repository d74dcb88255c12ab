/*
 * Logs the current app user into the Hyphenate chat client, with the user id as the account and
 * the token from AppUtils.computeUserToken as the password. The outcome is only logged.
 */
package com.jalsaza.universitystrategy.utils.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.LogUtil;
import com.jalsaza.universitystrategy.utils.SpUtils;

/**
 * 聊天账号：用户id作为聊天账号，用户token作为密码登录
 */
public class ChatHelper {

    /**
     * 聊天的未读消息数，loggedInOnly为true时未登录返回0
     */
    public static int getUnreadMessageCount(boolean loggedInOnly) {
        // With loggedInOnly false, the SDK count is returned even when no app user is logged in.
        if (loggedInOnly && !AppUtils.isUserLoggedIn()) {
            return 0;
        }
        return EMClient.getInstance().chatManager().getUnreadMessageCount();
    }

    /**
     * 登录（或注册）成功后登录聊天
     */
    public static void registerAndLogin(UserInfoModelNew user) {
        // A null user is ignored; only a login with user_id as the account is done here.
        if (user != null) {
            login(user.user_id);
        }
    }

    /**
     * 已登录的用户启动时登录聊天
     */
    public static void loginCachedUser() {
        if (AppUtils.isUserLoggedIn()) {
            login(SpUtils.getUserId());
        }
    }

    private static void login(final String userId) {
        EMClient.getInstance().login(userId, AppUtils.computeUserToken(userId), new EMCallBack() {
            @Override
            public void onSuccess() {
                LogUtil.info("chat", "聊天登录成功：" + userId);
            }

            @Override
            public void onError(int code, String error) {
                // Failures are logged with the SDK's code and message, and no retry follows.
                LogUtil.warn("chat", "聊天登录失败：" + code + " " + error);
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }
}
