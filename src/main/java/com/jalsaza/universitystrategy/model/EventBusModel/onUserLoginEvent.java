package com.jalsaza.universitystrategy.model.EventBusModel;

/**
 * eventbus的实体
 * 用户登录了
 */

public class onUserLoginEvent {
    /**
     * true for a login, false for a logout
     */
    public boolean isLogin;

}
