package com.jalsaza.universitystrategy.listener;

/**
 * Delivers a single string, passed through a parameter named url.
 */
public interface OnStringListener {

    public void onText(String url);

}
