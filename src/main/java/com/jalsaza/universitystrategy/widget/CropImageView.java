/*
 * Lays out a crop frame in the middle of the view, scales the picture to cover it, and lets
 * one-finger drags and pinches move and zoom the picture under the frame. All placement lives in
 * one Matrix: layoutFrame resets it when the picture or the view size changes, touch gestures post
 * changes onto it, onDraw draws through it, and getCropImage reuses it to render the framed area
 * into a new bitmap. Calling setDrawable before the view has a size only stores the picture, and
 * the frame is laid out once onSizeChanged runs.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * 裁剪图片: shows a picture under a fixed crop frame with the shape of the wanted size; the
 * picture can be dragged and pinched into place, and getCropImage returns what lies in the frame.
 */
public class CropImageView extends View {
    private Drawable drawable;
    private int cropWidth;
    private int cropHeight;
    /**
     * Maps picture coordinates to view coordinates; drawing and cropping both use it.
     */
    private final Matrix matrix = new Matrix();
    /**
     * The crop frame in view coordinates; it stays empty until layoutFrame has run on a measured
     * view.
     */
    private final RectF frame = new RectF();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scaling about the pinch's focus point keeps the spot between the fingers in
                // place.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                invalidate();
                return true;
            }
        });
    }

    /**
     * @param cropWidth  width of the cropped picture (0: as the frame)
     * @param cropHeight height of the cropped picture (0: as the frame)
     */
    public void setDrawable(Drawable drawable, int cropWidth, int cropHeight) {
        this.drawable = drawable;
        this.cropWidth = cropWidth;
        this.cropHeight = cropHeight;
        // Bounds at the intrinsic size leave all scaling and positioning to the matrix.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        layoutFrame();
        invalidate();
    }

    /** Frame: 80% of the view's width (or height), in the crop shape, centred; picture fills it. */
    private void layoutFrame() {
        // With no picture or an unmeasured view there is nothing to fit; onSizeChanged calls this
        // again once the view has a size.
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The ratio is height over width, and the frame is square if either crop size is 0. For
        // 600x400 the ratio is 0.667, so a 1000x1000 view gets w = 800 and h = 533.
        float ratio = cropWidth > 0 && cropHeight > 0 ? (float) cropHeight / cropWidth : 1f;
        float w = getWidth() * 0.8f;
        float h = w * ratio;
        // If the frame would be taller than 80% of the view, it is fitted to the height instead.
        // For ratio 2 in a 1000x1000 view, h = 800 and w = 400.
        if (h > getHeight() * 0.8f) {
            h = getHeight() * 0.8f;
            w = h / ratio;
        }
        frame.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        // The larger ratio makes the picture cover the frame in both directions, overflowing in
        // one. For a 400x533 frame and a 1000x1000 picture, max(0.4, 0.533) = 0.533.
        float scale = Math.max(w / drawable.getIntrinsicWidth(), h / drawable.getIntrinsicHeight());
        matrix.setScale(scale, scale);
        // Moves the scaled picture so its centre lies on the frame's centre.
        matrix.postTranslate(frame.centerX() - drawable.getIntrinsicWidth() * scale / 2,
                frame.centerY() - drawable.getIntrinsicHeight() * scale / 2);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutFrame();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawable == null) {
            return;
        }
        canvas.save();
        canvas.concat(matrix);
        drawable.draw(canvas);
        canvas.restore();
        canvas.save();
        // The difference clip leaves the frame out, so only the area around it is darkened.
        canvas.clipRect(frame, Region.Op.DIFFERENCE);
        canvas.drawColor(0x99000000);
        canvas.restore();
        canvas.drawRect(frame, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event first, so it can follow a pinch across the down,
        // move and up events.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning happens only with one finger and no pinch running, so a pinch does not
                // also move the picture.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    invalidate();
                }
                // The last position is updated on every move, even when not panning, so a drag
                // that follows a pinch starts from the current finger without a jump.
                lastX = event.getX();
                lastY = event.getY();
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    /** What lies in the frame, at the crop size given to setDrawable. */
    public Bitmap getCropImage() {
        if (drawable == null || frame.isEmpty()) {
            return null;
        }
        // A crop size of 0 falls back to the frame's own size in pixels.
        int w = cropWidth > 0 ? cropWidth : Math.round(frame.width());
        int h = cropHeight > 0 ? cropHeight : Math.round(frame.height());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The copy leaves the on-screen matrix untouched.
        Matrix m = new Matrix(matrix);
        // Moves the frame's top-left corner to the bitmap origin, then scales the frame size to
        // the output size. For example, a 400 px wide frame drawn into a 200 px wide bitmap is
        // scaled by 0.5.
        m.postTranslate(-frame.left, -frame.top);
        m.postScale(w / frame.width(), h / frame.height());
        canvas.concat(m);
        drawable.draw(canvas);
        return bitmap;
    }
}
