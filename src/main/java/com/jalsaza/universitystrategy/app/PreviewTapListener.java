/*
 * Closes the preview activity it was built with whenever the photo view reports a tap.
 */
package com.jalsaza.universitystrategy.app;

import android.view.View;

import com.jalsaza.universitystrategy.activity.CommunityPreviewPicActivity;
import com.jalsaza.universitystrategy.widget.photoView.PhotoViewAttacher;

class PreviewTapListener implements PhotoViewAttacher.OnViewTapListener {
    final CommunityPreviewPicActivity activity;

    PreviewTapListener(CommunityPreviewPicActivity activity) {
        this.activity = activity;
    }

    /**
     * The tap coordinates are ignored, so a tap at any position closes the activity.
     */
    @Override
    public void onViewTap(View view, float x, float y) {

        // Any tap on the previewed image closes the activity.
        activity.finish();

    }

}
