/*
 * Carries a numeric code and a message string.
 */
package com.jalsaza.universitystrategy.model.usuallyModel;


public class JSSuccess {

    public int code;
    public String msg;

}
