package com.jalsaza.universitystrategy.listener;

import com.jalsaza.universitystrategy.model.interfaceModel.FeedBaseBean;

/**
 * Receives a loaded feed entry as the shared FeedBaseBean type.
 */
public interface OnFeedListener {

    public void onFeedLoaded(FeedBaseBean bean);

}
