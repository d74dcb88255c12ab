/*
 * Draws a five-stop progress bar of six line segments, five circles and five labels, all sized
 * from one value. setData derives the width unit from xp, sizes every piece, and fills the labels
 * and texts. setHeaderBitmap then crops a bitmap into a circle sized to the middle stop. The scale
 * field links the two calls, so setHeaderBitmap depends on an earlier setData with a positive xp.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.utils.AppUtils;

import java.util.List;

public class ViewUserCenterGrade extends LinearLayout {

	private Context context;
	private View lineView1;
	private View lineView2;
	private View lineView3;
	private View lineView4;
	private View lineView5;
	private View lineView6;

	private ImageView circleView1;
	private ImageView circleView2;
	private ImageView circleView3;
	private ImageView circleView4;
	private ImageView circleView5;

	private TextView labelView1;
	private TextView labelView2;
	private TextView labelView3;
	private TextView labelView4;
	private TextView labelView5;

	private TextView addGoldView;
	private TextView needXpView;

	private LinearLayout bottomInfoLayout;
	/**
	 * Pixel width of one unit, xp divided by 12; stays 0 until layoutBars runs with a positive
	 * value.
	 */
	private float scale = 0.0f;

	public ViewUserCenterGrade(Context context) {
		super(context);
		init(context);
	}

	public ViewUserCenterGrade(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		LayoutInflater.from(this.context).inflate(
				R.layout.view_usercenter_grade, this);
		findViews();
	}

	private void findViews() {
		lineView1 = findViewById(R.id.line1);
		lineView2 = findViewById(R.id.line2);
		lineView3 = findViewById(R.id.line3);
		lineView4 = findViewById(R.id.line4);
		lineView5 = findViewById(R.id.line5);
		lineView6 = findViewById(R.id.line6);

		circleView1 = (ImageView) findViewById(R.id.circle1);
		circleView2 = (ImageView) findViewById(R.id.circle2);
		circleView3 = (ImageView) findViewById(R.id.circle3);
		circleView4 = (ImageView) findViewById(R.id.circle4);
		circleView5 = (ImageView) findViewById(R.id.circle5);

		labelView1 = (TextView) findViewById(R.id.tvLabel1);
		labelView2 = (TextView) findViewById(R.id.tvLabel2);
		labelView3 = (TextView) findViewById(R.id.tvLabel3);
		labelView4 = (TextView) findViewById(R.id.tvLabel4);
		labelView5 = (TextView) findViewById(R.id.tvLabel5);

		addGoldView = (TextView) findViewById(R.id.tvAddGold);
		needXpView = (TextView) findViewById(R.id.tvNeedXP);
		
		bottomInfoLayout = (LinearLayout) findViewById(R.id.llBottomInfo);
	}

	/**
	 * 进度条上需要绑定的数据
	 */
	public void setData(int xp, List<String> labels, String needXpStr, String addGoldStr) {
		layoutBars(xp);
		addGoldView.setText(addGoldStr);
		needXpView.setText(needXpStr);

		// Labels beyond the fifth are ignored, and with fewer than five the remaining label views
		// keep their old text.
		if(labels != null){
			for (int i = 0; i < labels.size(); i++) {
				String label = labels.get(i);
				if(i == 0){
					labelView1.setText(label);
				}else if(i == 1){
					labelView2.setText(label);
				}else if (i == 2) {
					labelView3.setText(label);
				}else if(i == 3){
					labelView4.setText(label);
				}else if(i == 4){
					labelView5.setText(label);
				}
			}
		}
	}
	
	public void setBottomInfoShowState(boolean show){
		if(bottomInfoLayout != null){
			// Hiding uses INVISIBLE, so the bottom info keeps its space in the layout.
			bottomInfoLayout.setVisibility(show ? VISIBLE : INVISIBLE);
		}
	}
	public void setHeaderBitmap(Bitmap bitmap){
		// The target size equals the middle circle's width (2 units), so scale 40 gives 80 px.
		// With scale still 0 the size is 0, which scaleBitmap turns into no scaling.
		float borderWidth = scale * 2.0f;
		Bitmap circleBitmap = circleCrop(bitmap, borderWidth, borderWidth);
		circleView3.setImageBitmap(circleBitmap);
	}

	/**
	 * 布局进度条
	 */
	private void layoutBars(int xpNum) {

		// A non-positive value leaves sizes and scale unchanged. The lines (0.5+1.5+1+1+1.5+0.5),
		// circles (1+1+2+1+1) and labels (2+2.5+3+2.5+2) each add up to 12 units, so each row
		// spans xpNum pixels before truncation. For example, xpNum 480 gives scale 40, lines of
		// 20, 60, 40, 40, 60 and 20 px, and circles of 40, 40, 80, 40 and 40 px.
		if (xpNum > 0) {
			scale = (float) xpNum / 12.0f;

			setBarSize(lineView1, scale, 0.5f, true);
			setBarSize(lineView2, scale, 1.5f, true);
			setBarSize(lineView3, scale, 1.0f, true);
			setBarSize(lineView4, scale, 1.0f, true);
			setBarSize(lineView5, scale, 1.5f, true);
			setBarSize(lineView6, scale, 0.5f, true);

			setBarSize(circleView1, scale, 1.0f, false);
			setBarSize(circleView2, scale, 1.0f, false);
			setBarSize(circleView3, scale, 2.0f, false);
			setBarSize(circleView4, scale, 1.0f, false);
			setBarSize(circleView5, scale, 1.0f, false);

			setLabelSize(labelView1, scale, 2.0f, 0);
			setLabelSize(labelView2, scale, 2.5f, 1);
			setLabelSize(labelView3, scale, 3.0f, 2);
			setLabelSize(labelView4, scale, 2.5f, 3);
			setLabelSize(labelView5, scale, 2.0f, 4);
		}
	}

	/**
	 * 布局条
	 */
	private void setBarSize(View view, float standardScale, float zoomScale,
			boolean isLine) {
		// Widths are truncated to int; lines get a fixed 2 dp height, and circles get a height
		// equal to their width so they stay square.
		float width = zoomScale * standardScale;
		float height = isLine ? AppUtils.dpToPx(2.0f) : width;

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				(int) width, (int) height);
		view.setLayoutParams(layoutParams);
	}

	/**
	 * 布局label
	 */
	private void setLabelSize(View view, float standardScale, float zoomScale,
			int index) {
		float width = zoomScale * standardScale;

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				(int) width, LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(layoutParams);

		// Only the second and fourth labels get half a unit of padding, on the left and right
		// respectively; the others are reset to none.
		if (index == 1) {
			view.setPadding((int) (standardScale * 0.5), 0, 0, 0);
		} else if (index == 3) {
			view.setPadding(0, 0, (int) (standardScale * 0.5), 0);
		} else {
			view.setPadding(0, 0, 0, 0);
		}
	}

	/**
	 * 圆剪切
	 */
	public Bitmap circleCrop(Bitmap bitmap, float orignalSize, float outlineWH) {
		Bitmap output = null;
		Bitmap source = scaleBitmap(bitmap, outlineWH);

		if (source != null) {
			// Using the larger side as corner radius rounds the rectangle fully, giving a circle
			// for a square source and an oval otherwise.
			final int radius = Math.max(source.getHeight(), source.getWidth());
			output = Bitmap.createBitmap(source.getWidth(),
					source.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);

			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, source.getWidth(),
					source.getHeight());
			final RectF rectF = new RectF(rect);

			paint.setAntiAlias(true);
			canvas.drawRoundRect(rectF, radius, radius, paint);

			// SRC_IN keeps source pixels only where the rounded shape was painted, and the
			// ARGB_8888 output leaves the rest transparent.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(source, null, rect, paint);
		}

		return output;
	}

	/**
	 * 缩放图片
	 */
	private Bitmap scaleBitmap(Bitmap bitmap, float orignalSize) {
		// max holds the shorter side, so the result's shorter side equals orignalSize; for
		// example, a 160x200 bitmap with size 80 is scaled by 0.5 to 80x100. A size of 0 or less
		// gives a factor of 1.
		float max = bitmap.getWidth() > bitmap.getHeight() ? bitmap.getHeight()
				: bitmap.getWidth();
		float scaleSize = orignalSize / max;
		scaleSize = scaleSize <= 0.0f ? 1.0f : scaleSize;
		return scaleBitmapByMatrix(bitmap, scaleSize);
	}

	/**
	 * 缩放图片
	 */
	private Bitmap scaleBitmapByMatrix(Bitmap bitmap, float scaleSize) {
		Matrix matrix = new Matrix();
		matrix.postScale(scaleSize, scaleSize); // 长和宽放大缩小的比例
		// Filtering is on, so the scaled copy is smoothed rather than pixelated.
		return Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
