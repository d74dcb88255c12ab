/*
 * Reports a new checked or unchecked state as a boolean.
 */
package com.jalsaza.universitystrategy.listener;

public interface OnCheckListener {

    public void onChecked(boolean checked);

}
