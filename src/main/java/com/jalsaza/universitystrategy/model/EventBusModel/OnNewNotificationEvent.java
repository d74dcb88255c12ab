package com.jalsaza.universitystrategy.model.EventBusModel;

/**
 * eventbus的实体
 * 有新的通知来了
 */

public class OnNewNotificationEvent {

    /**
     * 内容   （或者提示）
     */
    public String content;
    /**
     * 请求的类型    0：红点组件  1：系统消息 2：收到未读消息
     */
    public int type;

    /**
     * 是收到消息还是撤回消息
     */
    public boolean isReceive;

}
