/*
 * Draws a line chart of up to five values on an ImageView canvas. Each onDraw recomputes the
 * margins from the canvas width and maps value1..value5 to y positions with valueToY. It then
 * draws the value scale, the dashed gridlines and the x labels from the values list, followed by
 * the points, the lines between them via drawLines, and a bubble above the selected point. The
 * size of values decides how many labels, points and segments appear, and a touch picks the
 * nearest of the five columns and redraws. While animating is set, onDraw posts a delayed message,
 * and AnimationHandler advances the moving line end and invalidates, until the last point is
 * reached.
 */
package com.jalsaza.universitystrategy.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.jalsaza.universitystrategy.utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class ChartView extends ImageView {

	/**
	 * These two are static, so every ChartView instance shares them; onDraw overwrites them with
	 * its own canvas size each time it runs.
	 */
	public static int viewHeight = 300;
	public static double viewWidth = 600;
	/**
	 * Pixels kept under the plot for the baseline and the x labels, which are drawn 50px below the
	 * baseline.
	 */
	private int bottomMargin = 70;
	private int topOffset = 0;
	private int scale = 1;
	private int dotRadius = 5 * scale;
	private int leftMargin = 50 * scale;
	/**
	 * Horizontal gap between the scale-label column and the first point; unlike the margins it is
	 * not multiplied by scale.
	 */
	private int innerPadding = 50;
	private int rightMargin = 25 * scale;

	/**
	 * Milliseconds between animation frames, and the x distance in pixels that the moving line end
	 * advances per frame.
	 */
	private int frameDelay = 5;
	private int animStep = 10;

	private boolean animating = false;

	/**
	 * Values plotted at the five fixed columns; valueToY turns each into a y offset inside the
	 * plot.
	 */
	private double value1 = 0;
	private double value2 = 0;
	private double value3 = 0;
	private double value4 = 0;
	private double value5 = 0;

	/**
	 * Screen positions of the five columns, rewritten on every onDraw, so a reference to one of
	 * them, such as selectedPoint, follows layout changes.
	 */
	private PointF point1 = new PointF();
	private PointF point2 = new PointF();
	private PointF point3 = new PointF();
	private PointF point4 = new PointF();
	private PointF point5 = new PointF();

	/**
	 * Makes the first onDraw place the animated line end on point1 before any frame advances it.
	 */
	boolean firstFrame = true;

	// 状态
	boolean startReady = true;
	/**
	 * These flags decide which animated segments drawLines may draw; the handler sets
	 * segment2Ready to segment4Ready as the line end reaches each column.
	 */
	boolean segment1Ready = true;
	boolean segment2Ready = false;
	boolean segment3Ready = false;
	boolean segment4Ready = false;
	boolean endReady = false;

	/**
	 * Current ends of the growing line, one per segment; each stage starts where the previous one
	 * stopped.
	 */
	private float animX1, animX2, animX3, animX4, animY1, animY2, animY3,
			animY4;
	private int plotWidth, plotHeight;
	/**
	 * Refers to one of point1..point5 rather than holding a copy; selectedValue is the value shown
	 * in the bubble.
	 */
	private PointF selectedPoint;
	private double selectedValue;
	private Paint paint;

	// tip 区域
	private int tipWidth;
	private float tipLeft, tipTop, tipRight, tipBottom;

	/**
	 * Value range of the y axis: maxValue maps to the top gridline and minValue to the baseline.
	 */
	private double minValue = 0;

	private double maxValue = 100000;

	/**
	 * Points and lines read only its size, while its entries are printed as the x labels.
	 */
	private List<Double> values = new ArrayList<Double>();

	/**
	 * Text drawn at the left end of the baseline, under the scale labels.
	 */
	private String unitLabel = "元/斤";

	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * The handler is created on the thread that constructs the view, so its messages run on that
	 * thread.
	 */
	private void init() {
		animHandler = new AnimationHandler();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.GRAY);
		paint.setTypeface(Typeface.DEFAULT);

		Path p = new Path();
		// Layout is redone on every frame from the canvas size, so the chart follows resizes
		// without onSizeChanged.
		viewWidth = canvas.getWidth();
		viewHeight = canvas.getHeight();

		// scale factor relative to a 560px wide reference
		scale = (int) Math.ceil(viewWidth / 560.0);

		// Margins and dot radius grow in whole steps of scale: a 1080px canvas gives
		// ceil(1080/560) = 2, so leftMargin becomes 100 and dotRadius 10.
		int pw = canvas.getWidth();

		// draw axis
		leftMargin = 50 * scale;
		rightMargin = 25 * scale;
		dotRadius = 5 * scale;

		// This takes two passes: the plot height without a top offset sets topOffset to a quarter
		// of it, and then the height is recomputed. For a 300px canvas: 300-70 = 230, topOffset =
		// 230/4 = 57, plotHeight = 300-70-57 = 173.
		topOffset = 0;
		plotHeight = viewHeight - bottomMargin - topOffset;

		topOffset = plotHeight / 4;
		plotHeight = viewHeight - bottomMargin - topOffset;
		plotWidth = pw - leftMargin - innerPadding - rightMargin;

		// value
		paint.setTextSize(17 * scale);
		// The labels at the top, one-third and two-thirds gridlines show max, min+2/3 and min+1/3
		// of the range, each passed through HttpUtils.formatUrl with "%.2f"; the baseline gets
		// unitLabel instead.
		canvas.drawText(HttpUtils.formatUrl("%.2f", Double.valueOf(minValue + (maxValue - minValue))),
				leftMargin - 35 * scale, topOffset, paint);
		canvas.drawText(
				HttpUtils.formatUrl("%.2f", Double.valueOf(minValue + (maxValue - minValue) * 2 / 3)), leftMargin
						- 35 * scale, topOffset + plotHeight / 3, paint);
		canvas.drawText(HttpUtils.formatUrl("%.2f", Double.valueOf(minValue + (maxValue - minValue) / 3)),
				leftMargin - 35 * scale, topOffset + plotHeight * 2 / 3, paint);

		canvas.drawText(unitLabel, leftMargin - 35 * scale - 5,
				topOffset + plotHeight + 5, paint);

		try {
			// xText
			switch (values.size()) {
			case 5:
				canvas.drawText(values.get(4) + "", leftMargin + plotWidth,
						topOffset + 50 + plotHeight, paint);
			case 4:
				canvas.drawText(values.get(3) + "", leftMargin + plotWidth * 3
						/ 4, topOffset + 50 + plotHeight, paint);
			case 3:
				canvas.drawText(values.get(2) + "", leftMargin + plotWidth / 2,
						topOffset + 50 + plotHeight, paint);
			case 2:
				canvas.drawText(values.get(1) + "", leftMargin + plotWidth / 4,
						topOffset + 50 + plotHeight, paint);
			case 1:
				canvas.drawText(values.get(0) + "", leftMargin, topOffset + 50
						+ plotHeight, paint);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The five columns sit at quarters of plotWidth, measured from leftMargin plus
		// innerPadding; the x labels above leave out innerPadding.
		point1.x = leftMargin + innerPadding;
		point1.y = (float) (topOffset + valueToY(value1));

		point2.x = leftMargin + innerPadding + plotWidth / 4;
		point2.y = (float) (topOffset + valueToY(value2));

		point3.x = leftMargin + innerPadding + plotWidth / 2;
		point3.y = (float) (topOffset + valueToY(value3));

		point4.x = leftMargin + innerPadding + plotWidth * 3 / 4;
		point4.y = (float) (topOffset + valueToY(value4));

		point5.x = leftMargin + innerPadding + plotWidth;
		point5.y = (float) (topOffset + valueToY(value5));

		// anim initial
		if (firstFrame) {
			animX1 = point1.x;
			animY1 = point1.y;
			firstFrame = false;
		}

		// base line
		paint.setColor(Color.GRAY);
		paint.setStrokeWidth(2);
		// The solid baseline and the three dashed gridlines run to the canvas edge, not to the
		// last point.
		canvas.drawLine(leftMargin, topOffset + plotHeight, pw, topOffset
				+ plotHeight, paint);

		paint.setColor(Color.GRAY);
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.STROKE);

		// Dashes of 5px on and 5px off, with phase 1.
		PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);

		paint.setPathEffect(effects);

		p.moveTo(leftMargin, topOffset + plotHeight * 2 / 3);
		p.lineTo(pw, topOffset + plotHeight * 2 / 3);
		canvas.drawPath(p, paint);

		p.moveTo(leftMargin, topOffset + plotHeight / 3);
		p.lineTo(pw, topOffset + plotHeight / 3);
		canvas.drawPath(p, paint);

		p.moveTo(leftMargin, topOffset);
		p.lineTo(pw, topOffset);
		canvas.drawPath(p, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.RED);
		paint.setStrokeWidth(3 * scale);

		// As with the labels, the size decides what is drawn, and lines need at least two values.
		// When nothing is selected yet, the last drawn point becomes the selection.
		try {
			switch (values.size()) {
			case 5:
				drawLines(canvas, paint);
				canvas.drawCircle(point1.x, point1.y, dotRadius, paint);
				canvas.drawCircle(point2.x, point2.y, dotRadius, paint);
				canvas.drawCircle(point3.x, point3.y, dotRadius, paint);
				canvas.drawCircle(point4.x, point4.y, dotRadius, paint);
				canvas.drawCircle(point5.x, point5.y, dotRadius, paint);
				if (selectedPoint == null) {
					selectedPoint = new PointF();
					selectedPoint = point5;
					selectedValue = value5;
				}
				break;
			case 4:
				drawLines(canvas, paint);
				canvas.drawCircle(point1.x, point1.y, dotRadius, paint);
				canvas.drawCircle(point2.x, point2.y, dotRadius, paint);
				canvas.drawCircle(point3.x, point3.y, dotRadius, paint);
				canvas.drawCircle(point4.x, point4.y, dotRadius, paint);

				if (selectedPoint == null) {
					selectedPoint = new PointF();
					selectedPoint = point4;
					selectedValue = value4;
				}
				break;
			case 3:
				drawLines(canvas, paint);
				canvas.drawCircle(point1.x, point1.y, dotRadius, paint);
				canvas.drawCircle(point2.x, point2.y, dotRadius, paint);
				canvas.drawCircle(point3.x, point3.y, dotRadius, paint);
				if (selectedPoint == null) {
					selectedPoint = new PointF();
					selectedPoint = point3;
					selectedValue = value3;
				}
				break;
			case 2:
				drawLines(canvas, paint);
				canvas.drawCircle(point1.x, point1.y, dotRadius, paint);
				canvas.drawCircle(point2.x, point2.y, dotRadius, paint);
				if (selectedPoint == null) {
					selectedPoint = new PointF();
					selectedPoint = point2;
					selectedValue = value2;
				}
				break;
			case 1:
				canvas.drawCircle(point1.x, point1.y, dotRadius, paint);
				if (selectedPoint == null) {
					selectedPoint = new PointF();
					selectedPoint = point1;
					selectedValue = value1;
				}
				break;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// show tip at selected point
		if (selectedPoint != null) {
			paint.setAntiAlias(true);
			paint.setPathEffect(new PathEffect());
			paint.setColor(Color.RED);
			tipWidth = measureText(paint, HttpUtils.formatUrl("%.2f", Double.valueOf(selectedValue)));
			// Example: a point at x 300 with a text width of 60 gives tipLeft 270 and tipRight
			// 335; the extra 5px matches the 5px text inset used below.
			tipLeft = selectedPoint.x - tipWidth / 2;
			tipTop = selectedPoint.y - 35 * scale;
			tipRight = selectedPoint.x + tipWidth / 2 + 5;
			tipBottom = selectedPoint.y - 15 * scale;
			RectF r = new RectF(tipLeft, tipTop, tipRight, tipBottom);
			canvas.drawRoundRect(r, 10, 10, paint);

			p.moveTo(selectedPoint.x, selectedPoint.y - 5 * scale);
			p.lineTo((tipLeft + tipRight) / 2 - 5 * scale, tipBottom);
			p.lineTo((tipLeft + tipRight) / 2 + 5 * scale, tipBottom);
			p.lineTo(selectedPoint.x, selectedPoint.y - 5 * scale);

			canvas.drawPath(p, paint);

			paint.setColor(Color.WHITE);
			paint.setTextSize(14 * scale);
			canvas.drawText(HttpUtils.formatUrl("%.2f", Double.valueOf(selectedValue)), selectedPoint.x	- tipWidth / 2 + 5
					, selectedPoint.y - 20 * scale, paint);
		}

		// Keeps the animation loop going: the handler's invalidate leads back to onDraw, which
		// posts the next frame.
		if (animating) {
			animHandler.sendEmptyMessageDelayed(0, frameDelay);
		}

	}

	/**
	 * Adds up each character's width rounded up, so the result can exceed the width the paint
	 * reports for the whole string; null or empty text gives 0.
	 */
	public static int measureText(Paint paint, String str) {
		int totalWidth = 0;
		if (str != null && str.length() > 0) {
			int len = str.length();
			float[] widths = new float[len];
			paint.getTextWidths(str, widths);
			for (int j = 0; j < len; j++) {
				totalWidth += (int) Math.ceil(widths[j]);
			}
		}
		return totalWidth;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Down, move and up all reselect, so dragging moves the bubble; the return value still
		// comes from the superclass.
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:

			handleTouch(event);

			break;
		case MotionEvent.ACTION_MOVE:

			handleTouch(event);
			break;
		case MotionEvent.ACTION_UP:

			handleTouch(event);
			break;
		}

		return super.onTouchEvent(event);
	}

	private void handleTouch(MotionEvent event) {
		float x = event.getX();
		getLocationOnScreen(new int[2]);
		// x becomes the distance from the first column. Zone borders lie halfway between columns,
		// at odd eighths of plotWidth: with plotWidth 400 they are 50, 150, 250 and 350, so x 160
		// selects point3. An x exactly on a border matches no branch and keeps the old selection.
		x = x - leftMargin - innerPadding;
		if (x < plotWidth / 8) {
			selectedPoint = point1;
			selectedValue = value1;
		} else if (x > plotWidth / 8 && x < plotWidth * 3 / 8) {
			selectedPoint = point2;
			selectedValue = value2;
		} else if (x > plotWidth * 3 / 8 && x < plotWidth * 5 / 8) {
			selectedPoint = point3;
			selectedValue = value3;
		} else if (x > plotWidth * 5 / 8 && x < plotWidth * 7 / 8) {
			selectedPoint = point4;
			selectedValue = value4;
		} else if (x > plotWidth * 7 / 8) {
			selectedPoint = point5;
			selectedValue = value5;
		}
		invalidate();
	}

	public double valueToY(double value) {
		// A zero range would divide by zero, so every value is placed at the top of the plot.
		if (maxValue - minValue == 0) {
			return 0;
		}
		// Gives the offset from the plot top: maxValue gives 0 and minValue gives plotHeight. With
		// a range of 0..100000 and plotHeight 173, a value of 25000 gives 0.75*173 = 129.75.
		return (maxValue - value) / (maxValue - minValue) * plotHeight;
	}

	public void drawLines(Canvas c, Paint paint) {
		// Without animation, consecutive points are joined. While animating, each segment ends at
		// its animX/animY end instead, and only segments whose Ready flag is set are drawn. A size
		// of 1, or any size above 5, draws no line.
		switch (values.size()) {
		case 2:
			if (animating) {

				if (segment1Ready) {
					c.drawLine(point1.x, point1.y, animX1, animY1, paint);
				}

			} else {
				c.drawLine(point1.x, point1.y, point2.x, point2.y, paint);
			}
			break;

		case 3:
			if (animating) {

				if (segment1Ready) {
					c.drawLine(point1.x, point1.y, animX1, animY1, paint);
				}

				if (segment2Ready) {
					c.drawLine(animX1, animY1, animX2, animY2, paint);
				}

			} else {
				c.drawLine(point1.x, point1.y, point2.x, point2.y, paint);
				c.drawLine(point2.x, point2.y, point3.x, point3.y, paint);
			}
			break;
		case 4:
			if (animating) {

				if (segment1Ready) {
					c.drawLine(point1.x, point1.y, animX1, animY1, paint);
				}

				if (segment2Ready) {
					c.drawLine(animX1, animY1, animX2, animY2, paint);
				}

				if (segment3Ready) {
					c.drawLine(animX2, animY2, animX3, animY3, paint);
				}

			} else {
				c.drawLine(point1.x, point1.y, point2.x, point2.y, paint);
				c.drawLine(point2.x, point2.y, point3.x, point3.y, paint);
				c.drawLine(point3.x, point3.y, point4.x, point4.y, paint);
			}
			break;
		case 5:
			if (animating) {

				if (segment1Ready) {
					c.drawLine(point1.x, point1.y, animX1, animY1, paint);
				}

				if (segment2Ready) {
					c.drawLine(animX1, animY1, animX2, animY2, paint);
				}

				if (segment3Ready) {
					c.drawLine(animX2, animY2, animX3, animY3, paint);
				}

				if (segment4Ready) {
					c.drawLine(animX3, animY3, animX4, animY4, paint);
				}

			} else {
				c.drawLine(point1.x, point1.y, point2.x, point2.y, paint);
				c.drawLine(point2.x, point2.y, point3.x, point3.y, paint);
				c.drawLine(point3.x, point3.y, point4.x, point4.y, paint);
				c.drawLine(point4.x, point4.y, point5.x, point5.y, paint);
			}
			break;

		}

	}

	/**
	 * Each message advances the first unfinished segment by animStep px in x and by slope*animStep
	 * in y. For example, point1 (100,200) to point2 (300,100) has slope -0.5, so y drops 5px per
	 * 10px step over 20 frames.
	 */
	class AnimationHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (animX1 < point2.x) {
				animX1 += animStep;
				animY1 += (point2.y - point1.y) / (point2.x - point1.x)
						* animStep;

				segment1Ready = true;

				invalidate();

				// Copying the end into animX2/animY2 makes the second stage start exactly where
				// the first one stopped; the later stages do the same.
				animX2 = animX1;
				System.out.println("p2y--"+animY1);
				animY2 = animY1;
			} else if (animX2 < point3.x) {

				animX2 += animStep;
				animY2 += (point3.y - point2.y) / (point3.x - point2.x)
							* animStep;
				System.out.println("2");
				invalidate();

				segment2Ready = true;

				animX3 = animX2;
				animY3 = animY2;
			} else if(animX3 < point4.x){
				System.out.println("3");
				animX3 += animStep;
				animY3 += (point4.y - point3.y) / (point4.x - point3.x)
				* animStep;
				
				invalidate();
				
				segment3Ready = true;
				
				animX4 = animX3;
				animY4 = animY3;
			}else if(animX4 < point5.x){
				animX4 += animStep;
				System.out.println("4");
				animY4 += (point5.y - point4.y) / (point5.x - point4.x)
				* animStep;
				
				invalidate();
				
				segment4Ready = true;
			}
			else {
				// Once animX4 reaches point5.x nothing invalidates, so onDraw stops posting
				// messages and the loop ends.
				System.out.println("return");
				return;
			}

		}
	}

	/**
	 * Created in init by both constructors; onDraw posts to it only while animating.
	 */
	private AnimationHandler animHandler;
}
