/*
 * Serializable base for push payloads that holds only global_type, which subclasses inherit.
 */
package com.jalsaza.universitystrategy.model.usuallyModel;

import java.io.Serializable;

public class PushNotificationHeaderModel implements Serializable{
    public String global_type;
}
