package com.jalsaza.universitystrategy.base;

import android.app.Activity;

/**
 * A pager page that is told when its tab is chosen, by a tap on the tab or by a swipe, and when
 * back is pressed on it.
 */
public abstract class TabPage extends BasePresenter {

    public TabPage(Activity activity) {
        super(activity);
    }

    public void onSelected() {
    }

    /**
     * Back was pressed while this page showed: it lets go of its requests and events.
     */
    public void onBack() {
        destroy();
    }
}
