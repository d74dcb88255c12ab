package com.jalsaza.universitystrategy.model.EventBusModel;

/**
 * eventbus的实体
 * 关注状态改变
 */

public class OnAttentionStateEvent {

    /**
     * 哪个关注
     */
    public int attentionPosition;
    /**
     * 要改变成 0 或者 1 状态
     */
    public int attentionIsFocus;

}
