/*
 * Delivers a submitted title, content and reason as strings.
 */
package com.jalsaza.universitystrategy.listener;

public interface OnSubmitListener {

    public void onSubmit(String title, String content, String reason);

}
