package com.jalsaza.universitystrategy.model.EventBusModel;

/**
 * eventbus的实体
 * Older version's event: asks the main screen to open its sliding menu.
 */

public class onSlidingMenuEvent {

}
