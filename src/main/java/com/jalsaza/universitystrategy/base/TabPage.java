package com.jalsaza.universitystrategy.base;

import android.app.Activity;

/**
 * A pager page that is told when its tab is chosen, by a tap on the tab or by a swipe.
 */
public abstract class TabPage extends BasePresenter {

    public TabPage(Activity activity) {
        super(activity);
    }

    public abstract void onSelected();
}
