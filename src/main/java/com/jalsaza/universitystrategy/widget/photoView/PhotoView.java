/*
 * An ImageView whose zoom and pan are run by a PhotoViewAttacher that it creates in its
 * constructor. Once that attacher exists, listener, scale-type and image calls go through it.
 */
package com.jalsaza.universitystrategy.widget.photoView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可缩放的图片: an ImageView that zooms and pans through its own {@link PhotoViewAttacher}.
 */
public class PhotoView extends ImageView {
    private PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attacher makes itself this view's touch and layout-change listener and sets the
        // MATRIX scale type. During that call the field is still null, so setScaleType passes
        // MATRIX through to ImageView.
        attacher = new PhotoViewAttacher(this);
    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        attacher.setOnViewTapListener(listener);
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener listener) {
        // The attacher is null only while ImageView's own constructor runs, which is why this and
        // the checks below exist. After that, the attacher's touch listener consumes the gestures,
        // so the long-click is delivered by the attacher instead.
        if (attacher == null) {
            super.setOnLongClickListener(listener);
        } else {
            attacher.setOnLongClickListener(listener);
        }
    }

    /** The attacher always draws through the image matrix, fitting the picture centred. */
    @Override
    public void setScaleType(ScaleType scaleType) {
        // After construction any other scale type is ignored, so MATRIX stays in place.
        if (attacher == null) {
            super.setScaleType(scaleType);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (attacher != null) {
            attacher.update();
        }
    }
}
