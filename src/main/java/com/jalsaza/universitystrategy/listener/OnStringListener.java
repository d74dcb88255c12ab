package com.jalsaza.universitystrategy.listener;

/**
 * Called with the page URL when a web page finishes loading, or with the failing URL when it
 * fails.
 */
public interface OnStringListener {

    public void onPageLoadEnded(String url);

}
