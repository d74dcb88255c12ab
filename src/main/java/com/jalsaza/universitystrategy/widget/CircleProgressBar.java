/*
 * Draws a circular progress ring: a full circle in bgColor and, on top of it, an arc in
 * progressColor that starts at 12 o'clock and sweeps clockwise by progress/max of 360 degrees. The
 * ring fits the smaller side of the view and is inset by half the stroke width, so the stroke
 * stays inside the bounds.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.jalsaza.universitystrategy.utils.AppUtils;

public class CircleProgressBar extends View {
  private int max = 100;
  private int progress = 0;
  private Paint paint;
  private RectF arcBounds;
  private int bgColor;
  private int progressColor;
  /**
   * Converted from 3dp once, when the view is constructed.
   */
  private final int strokeWidth = AppUtils.dpToPx(3f);

  public CircleProgressBar(Context context) {
    this(context, null);
  }

  public CircleProgressBar(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  private void init() {
    arcBounds = new RectF();
    paint = new Paint();
    bgColor = Color.argb(0x33, 0xFF, 0xFF, 0xFF);
    progressColor = Color.rgb(0xFF, 0xFF,0xFF);
  }
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    int w = getWidth();
    int h = getHeight();

    // Uses the top-left square of the smaller side: a 200x120 view draws a 120px ring.
    if (w != h) {
      w = h = Math.min(w, h);
    }

    paint.setAntiAlias(true);

    paint.setColor(bgColor);

    canvas.drawColor(Color.TRANSPARENT);
    paint.setStrokeWidth(strokeWidth);
    paint.setStyle(Paint.Style.STROKE);
    arcBounds.left = strokeWidth / 2;
    arcBounds.top = strokeWidth / 2;
    arcBounds.right = w - strokeWidth / 2;
    arcBounds.bottom = h - strokeWidth / 2;

    canvas.drawArc(arcBounds, -90, 360, false, paint);

    paint.setColor(progressColor);

    // The cast to float keeps the ratio fractional: progress 25 of 100 sweeps 90 degrees.
    canvas.drawArc(arcBounds, -90, 360 * ((float)progress / max), false, paint);
  }

  /**
   * The color setters take effect only at the next redraw, since they do not call invalidate;
   * setProgress does.
   */
  public void setCircleBgColor(int color) {
    this.bgColor = color;
  }
  public void setCircleProgressColor(int color) {
    this.progressColor = color;
  }
  public void setProgress(int progress) {
    this.progress = progress;
    invalidate();
  }

}
