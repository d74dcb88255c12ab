/*
 * Drives an ImageView's matrix from touch gestures. baseMatrix fits the drawable centred into the
 * padded content area, suppMatrix holds the user's zoom and pan on top of it, and drawMatrix, base
 * followed by supp, is what the view shows. Pinch, drag and double-tap events change suppMatrix
 * through the two detectors. apply() then shifts it so the picture covers the view without edge
 * gaps and sets the image matrix. update() rebuilds the fit and clears the zoom when the drawable
 * or the view size changes.
 */
package com.jalsaza.universitystrategy.widget.photoView;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * 图片缩放: makes an ImageView zoomable. The picture is fitted centred; pinch or double tap
 * zooms (up to 3x), a drag pans the zoomed picture, a single tap goes to the OnViewTapListener
 * and a long press to the long-click listener.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {
    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final float[] values = new float[9];
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private OnViewTapListener viewTapListener;
    private View.OnLongClickListener longClickListener;

    public PhotoViewAttacher(ImageView view) {
        this.imageView = view;
        view.setOnTouchListener(this);
        view.addOnLayoutChangeListener(this);
        view.setScaleType(ImageView.ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // Clamps each step so the overall scale stays between 1 and MAX_SCALE. At scale
                // 2.5 a factor of 1.5 becomes 3 / 2.5 = 1.2, ending at 3; at scale 1.2 a factor of
                // 0.5 becomes 1 / 1.2, ending at 1.
                factor = Math.max(1f / scale, Math.min(factor, MAX_SCALE / scale));
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
        gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes onTouch return true, so the view keeps receiving
                // the rest of the gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // The scroll distances are the previous position minus the current one, hence the
                // negation to follow the finger. At the fitted size a drag moves nothing.
                if (getScale() > 1f) {
                    suppMatrix.postTranslate(-dx, -dy);
                    apply();
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (viewTapListener != null) {
                    viewTapListener.onViewTap(imageView, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles the zoom: any zoom returns to the fit, otherwise the picture doubles
                // around the tapped point.
                if (getScale() > 1f) {
                    suppMatrix.reset();
                } else {
                    suppMatrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                apply();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (longClickListener != null) {
                    longClickListener.onLongClick(imageView);
                }
            }
        });
        update();
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        this.viewTapListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        this.longClickListener = listener;
    }

    /** Fits a new picture into the view and drops any zoom. */
    public void update() {
        Drawable d = imageView.getDrawable();
        // Width and height are zero before the first layout, which leaves baseMatrix at identity;
        // onLayoutChange calls update again once the size is known.
        int width = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int height = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        baseMatrix.reset();
        suppMatrix.reset();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && width > 0 && height > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    private float getScale() {
        // Reads the X scale of suppMatrix alone, so 1 means the fitted size whatever scale the fit
        // itself uses.
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Keeps the zoomed picture over the view (no gaps at the edges), then shows it. */
    private void apply() {
        Drawable d = imageView.getDrawable();
        if (d != null) {
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(suppMatrix);
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            // Gives the bounds of the picture, in content coordinates, under the matrix as it
            // stands before correction.
            drawMatrix.mapRect(rect);
            int width = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
            int height = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
            // The correction is added to suppMatrix itself, so the next gesture starts from the
            // corrected position.
            suppMatrix.postTranslate(correction(rect.left, rect.right, width), correction(rect.top, rect.bottom, height));
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        imageView.setImageMatrix(drawMatrix);
    }

    /**
     * Computes the shift along one axis. A picture no longer than the view is centred: size 1000,
     * start 100, end 700 gives 200 - 100 = 100, moving it to 200..800. A longer picture is pulled
     * to close a gap at either edge: start -50, end 900 gives +100.
     */
    private static float correction(float start, float end, int size) {
        float length = end - start;
        if (length <= size) {
            return (size - length) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = scaleDetector.onTouchEvent(event);
        // While a pinch is in progress the gesture detector is not fed, so two-finger movement
        // does not also pan, tap or long-press.
        if (!scaleDetector.isInProgress()) {
            handled = gestureDetector.onTouchEvent(event) || handled;
        }
        if (v.getParent() != null) {
            // 放大时自己处理拖动, 不让外层 ViewPager 翻页
            v.getParent().requestDisallowInterceptTouchEvent(getScale() > 1f || event.getPointerCount() > 1);
        }
        return handled;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a change of size refits the picture, since update discards the zoom; a move that
        // keeps the size leaves the zoom alone.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }
}
