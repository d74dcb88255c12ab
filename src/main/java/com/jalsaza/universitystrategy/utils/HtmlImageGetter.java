/*
 * Gives Html.fromHtml a drawable for each image tag. The drawable is returned at once as an empty
 * placeholder while an AsyncTask downloads the image in the background. The task scales the image
 * to the TextView's width, places it inside the placeholder and resets the text so the layout
 * makes room for it. The task holds only weak references, so a finished download is dropped if the
 * placeholder is gone. The text refresh is skipped if the getter is gone.
 */
package com.jalsaza.universitystrategy.utils;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URI;

/**
 * 灵活设置html图片在textview中的显示
 */
public class HtmlImageGetter implements Html.ImageGetter {
    private TextView textView;
    /**
     * When set, relative image URLs are resolved against it; when null, each URL must be absolute
     * for URI.create to open it.
     */
    private URI baseUri;
    /**
     * Set to true by the only constructor, so images are scaled to the view's width.
     */
    private boolean scaleToWidth;
    /**
     * This counter belongs to one getter. Only the first 19 images that getter is asked for
     * load; later ones stay as empty placeholders.
     */
    private int loadCount = 0;

    public HtmlImageGetter(TextView textView) {
        this.textView = textView;
        this.scaleToWidth = true;
    }

    @Override
    public Drawable getDrawable(String url) {
        PlaceholderDrawable drawable = new PlaceholderDrawable();
        loadCount++;
        if (loadCount < 20) {
            // Each call starts its own task, so one HTML string with many images runs up to 19
            // downloads.
            new ImageLoadTask(drawable, this, textView, scaleToWidth).execute(new String[]{url});
        }
        return drawable;
    }

    private static class ImageLoadTask extends AsyncTask {
        private final WeakReference<HtmlImageGetter> htmlGetterRef;
        private final WeakReference<View> viewRef;
        private final WeakReference<PlaceholderDrawable> placeholderRef;
        private String url;
        private float scale;
        private boolean fitWidth;

        public ImageLoadTask(PlaceholderDrawable placeholder, HtmlImageGetter html, View view, boolean fitWidth) {
            this.placeholderRef = new WeakReference<PlaceholderDrawable>(placeholder);
            this.htmlGetterRef = new WeakReference<HtmlImageGetter>(html);
            this.viewRef = new WeakReference<View>(view);
            this.fitWidth = fitWidth;
        }

        @Override
        protected Drawable doInBackground(Object... params) {
            return fetchInBackground((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            applyDrawable((Drawable) result);
        }

        protected Drawable fetchInBackground(String... params) {
            url = params[0];
            return fetchDrawable(url);
        }

        protected void applyDrawable(Drawable image) {
            if (image != null) {
                final PlaceholderDrawable placeholderDrawable = placeholderRef.get();
                if (placeholderDrawable != null) {
                    // Reuses the scale worked out in the background. For example, a 1080×600 image
                    // in a 540-pixel-wide view gives scale 0.5 and bounds of 540×300.
                    int w = (int) (image.getIntrinsicWidth() * scale), h = (int) (image.getIntrinsicHeight() * scale), x = 0, y = 0;
                    placeholderDrawable.setBounds(x, y, w, h);

                    placeholderDrawable.drawable = image;

                    final HtmlImageGetter html = htmlGetterRef.get();
                    if (html != null) {
                        html.textView.invalidate();
                        // force layout recalculation
                        html.textView.setText(html.textView.getText());
                    }
                }
            }
        }


        public Drawable fetchDrawable(String urlString) {
            Drawable drawable = null;
            try {
                InputStream is = openStream(urlString);
                drawable = Drawable.createFromStream(is, "src");
                // Reads the view width from the background thread. A view that has not been laid
                // out has width 0, which gives scale 0 and a zero-size image.
                scale = computeScale(drawable);
                drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * scale), (int) (drawable.getIntrinsicHeight() * scale));
            } catch (Exception e) {
                // This covers a null stream when the getter is gone and a stream that cannot be
                // decoded. Either one returns null, and applyDrawable then leaves the placeholder
                // empty.
                drawable = null;
            }
            return drawable;
        }

        private float computeScale(Drawable drawable) {
            final boolean constrain = fitWidth;
            View view = viewRef.get();
            // Scale is the view width divided by the image's own width, or 1 when scaling is off
            // or the view is gone.
            return constrain && view != null ? (float) view.getWidth() / (float) drawable.getIntrinsicWidth() : 1.0f;
        }

        private InputStream openStream(String urlString) throws IOException {
            final HtmlImageGetter getter = htmlGetterRef.get();
            // getContent's result is cast straight to InputStream, so content that is not a stream
            // fails here and is caught in fetchDrawable.
            return getter == null ? null : (InputStream) (getter.baseUri != null ? getter.baseUri.resolve(urlString).toURL() : URI.create(urlString).toURL()).getContent();
        }
    }

    /**
     * Draws nothing until a download fills its drawable; it then delegates drawing to that image
     * within the bounds set by applyDrawable.
     */
    public class PlaceholderDrawable extends BitmapDrawable {
        protected Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }
}
