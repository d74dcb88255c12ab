package com.jalsaza.universitystrategy.model.EventBusModel;

import com.hyphenate.chat.EMMessage;

/**
 * eventbus的实体
 */
@Deprecated
public class MessageEvent {

    /**
     * 消息是否已经处理了（比如显示在UI界面)
     */
    public boolean isHandled;
    /**
     * 收到的消息
     */
    public EMMessage message;

}
