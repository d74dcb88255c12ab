package com.jalsaza.universitystrategy.model.EventBusModel;

/**
 * eventbus的实体
 * 关闭某个页面
 */

public class onFinishPageEvent {

    /**
     * 要关闭的页面的类名
     */
    public String finishPageName;

}
