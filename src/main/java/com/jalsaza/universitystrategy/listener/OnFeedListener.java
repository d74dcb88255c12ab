package com.jalsaza.universitystrategy.listener;

import com.jalsaza.universitystrategy.model.interfaceModel.FeedBaseBean;

/**
 * Told which feed entry the user opened, so the list can update that entry when its detail page
 * reports a change.
 */
public interface OnFeedListener {

    public void onFeedOpened(FeedBaseBean bean);

}
