package com.jalsaza.universitystrategy.model.EventBusModel;

/**
 * eventbus的实体
 * Older version's event: the user signed up for a school.
 */

public class onSignSchoolEvent {

}
