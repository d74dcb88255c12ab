package com.jalsaza.universitystrategy.model.EventBusModel;

/**
 * eventbus的实体
 * 社区需要刷新（比如发帖成功后）
 */

public class onCommunityRefreshEvent {

    /**
     * 是否需要刷新
     */
    public boolean needRefresh;

}
