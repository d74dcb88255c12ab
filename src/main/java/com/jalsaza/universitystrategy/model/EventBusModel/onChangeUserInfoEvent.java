package com.jalsaza.universitystrategy.model.EventBusModel;

/**
 * eventbus的实体
 * Older version's event: the user's own info was changed, so screens reload the stored user.
 */

public class onChangeUserInfoEvent {

}
