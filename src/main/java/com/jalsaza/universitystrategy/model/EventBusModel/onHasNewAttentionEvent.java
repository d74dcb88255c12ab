package com.jalsaza.universitystrategy.model.EventBusModel;

/**
 * eventbus的实体
 * Older version's event: whether people the user follows have something new.
 */

public class onHasNewAttentionEvent {

    /**
     * 是否有新的关注动态
     */
    public boolean hasNew;

}
