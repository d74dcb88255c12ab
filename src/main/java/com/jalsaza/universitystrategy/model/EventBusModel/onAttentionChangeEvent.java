package com.jalsaza.universitystrategy.model.EventBusModel;

/**
 * eventbus的实体
 * Older version's event: the user's attentions changed (posted after following or unfollowing).
 */

public class onAttentionChangeEvent {

}
