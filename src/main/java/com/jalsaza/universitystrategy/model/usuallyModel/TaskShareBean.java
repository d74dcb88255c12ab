/*
 * Serializable pair of a type string and an ID string.
 */
package com.jalsaza.universitystrategy.model.usuallyModel;

import java.io.Serializable;

public class TaskShareBean implements Serializable {

    public String type;
    public String id;


}
