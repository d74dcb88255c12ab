/*
 * Callback with no arguments, fired when some action occurs.
 */
package com.jalsaza.universitystrategy.listener;

public interface OnActionListener {

    public void onAction();

}
