package com.jalsaza.universitystrategy.app;

import android.view.View;

import com.photo.photoview.PhotoViewAttacher;

class PreviewTapListener implements PhotoViewAttacher.OnViewTapListener {
    final PreviewHandler handler;

    PreviewTapListener(PreviewHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onViewTap(View view, float x, float y) {

        // Any tap on the previewed image closes the activity the handler holds.
        handler.activity.finish();

    }

}
