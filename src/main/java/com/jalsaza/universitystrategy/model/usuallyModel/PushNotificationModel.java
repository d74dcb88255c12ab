/*
 * Adds type, title, desc and value strings to the inherited global_type.
 */
package com.jalsaza.universitystrategy.model.usuallyModel;


public class PushNotificationModel extends PushNotificationHeaderModel {

    public String type;
    public String title;
    public String desc;
    public String value;
}
