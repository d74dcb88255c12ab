/*
 * Draws a percentage gauge as the upper half of a circle. A track arc in trackColor spans the full
 * 180 degrees, a progress arc in selectColor covers progress/100 of it, and the formatted
 * percentage is drawn as text. Each setter stores its value and calls invalidate. onDraw rebuilds
 * every paint from the current width before drawing, so stroke width and text size scale with the
 * view.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.jalsaza.universitystrategy.utils.CommonUtils;

public class ForecastCircleView extends View{

	private int backgroundColor = Color.TRANSPARENT;
	private int trackColor = Color.rgb(240, 240, 240);
	private int selectColor = Color.BLUE;
	private int textColor = Color.WHITE;
	/**
	 * A percentage where 100 fills the half circle; 50 gives a 90-degree sweep.
	 */
	private float progress = 50;
	Paint textPaint;
	Paint fillPaint;
	Paint progressPaint;

	public ForecastCircleView(Context context) {
		super(context);
		initPaints();
	}

	public ForecastCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public ForecastCircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	public void setProgress(float progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	public void setBackgroundColor(int color) {
		this.backgroundColor = color;
		invalidate();
	}

	/** 未完成部分(圆环底色)的颜色 */
	public void setUnSelectColor(int color) {
		this.trackColor = color;
		invalidate();
	}

	public void setSelectColor(int color) {
		this.selectColor = color;
		invalidate();
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		invalidate();
	}

	/**
	 * Sets fixed 30px sizes, but onDraw replaces these paints through initPaintsForSize, so they
	 * hold only until the first draw.
	 */
	public void initPaints() {
		// Reused by every onDraw to measure the text without allocating.
		textBounds = new Rect();
		fillPaint = new Paint();
		fillPaint.setStrokeWidth(30);
		fillPaint.setColor(Color.WHITE);
		fillPaint.setStyle(Paint.Style.STROKE);
		fillPaint.setAntiAlias(true);
		textPaint = new Paint();
		textPaint.setTextSize(30);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		progressPaint = new Paint();
		progressPaint.setStrokeWidth(30);
		progressPaint.setColor(Color.BLUE);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setAntiAlias(true);
	}

	private Rect textBounds;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Uses the offered sizes regardless of spec mode, so WRAP_CONTENT takes all the space the
		// parent offers.
		int widthsize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(widthsize, heightSize);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();

		initPaintsForSize(width);
		
		// The smaller side becomes the circle's diameter.
		int minWidth = width;
		if (minWidth > height) {
			minWidth = height;
		}

		// The circle is centered horizontally, but its top is pushed down by half the diameter.
		// For example, width 400 and height 300 give minWidth 300, dx 50, dy 150 and an oval from
		// (50,150) to (350,450).
		int dx = (width - minWidth) / 2;
		int dy = minWidth / 2;
		RectF oval = new RectF(dx, dy, dx + minWidth, dy + minWidth);

		// 画背景
		canvas.drawColor(backgroundColor);

		// 画底
		fillPaint.setColor(trackColor);
		// Angle 180 is the leftmost point, and a clockwise 180-degree sweep passes through the
		// top, so only the upper half is drawn.
		canvas.drawArc(oval, 180, 180, false, fillPaint);
		// 画进度
		progressPaint.setColor(selectColor);
		// Progress 75 gives (int)(75 * 180 / 100) = 135 degrees.
		canvas.drawArc(oval, 180, (int) (progress * 180 / 100), false, progressPaint);
		// 写字
		String text = CommonUtils.formatFloat(progress) + "%";
		textPaint.getTextBounds(text, 0, 1, textBounds);
		int textX = (width - textBounds.width()) / 2;
		// minWidth / 2 + dy is the circle's center line, where the arc's ends sit; in the example
		// above, 150 + 150 = 300.
		int textY = (minWidth) / 2 + dy;
		textPaint.setColor(textColor);
		canvas.drawText(text, textX + 5, textY, textPaint);
	}

	private void initPaintsForSize(int width) {
		// Stroke and text size are a tenth of the width; width 300 gives 30, the same as
		// initPaints.
		int fillsize = width * 30 / 300;
		fillPaint = new Paint();
		fillPaint.setStrokeWidth(fillsize);
		fillPaint.setColor(Color.WHITE);
		fillPaint.setStyle(Paint.Style.STROKE);
		fillPaint.setAntiAlias(true);
		textPaint = new Paint();
		textPaint.setTextSize(fillsize);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		progressPaint = new Paint();
		progressPaint.setStrokeWidth(fillsize);
		progressPaint.setColor(Color.BLUE);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setAntiAlias(true);
	}
}
