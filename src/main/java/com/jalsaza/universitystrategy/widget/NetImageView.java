/*
 * ImageView that loads a URL through Glide with a placeholder and an error image, and can clip
 * what it draws to a circle or a 4 dp rounded rectangle. setType stores the shape and redraws.
 * onDraw applies the clip before the normal drawing, so the placeholder is shaped as well as the
 * loaded image.
 */
package com.jalsaza.universitystrategy.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 加载网络图片的ImageView
 */

public class NetImageView extends ImageView {
	private int defaultImageRes;
	private int errorImageRes;
	private ShapeType shapeType;

	/** 图片形状: CIRCLE 把图片裁成圆形, ROUND 圆角(4dp), DEFAULT 不裁剪 */
	public enum ShapeType {
		CIRCLE, ROUND, DEFAULT
	}

	public NetImageView(Context context) {
		super(context);
	}

	public NetImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NetImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setType(ShapeType type) {
		this.shapeType = type;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A null shape, which is the state before setType is called, draws unclipped like DEFAULT.
		if (shapeType == ShapeType.CIRCLE) {
			Path clip = new Path();
			// The circle is centred in the view with a radius of half the shorter side. A 100 x 60
			// view gets radius 30 at (50, 30), which cuts off the sides.
			clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
			canvas.clipPath(clip);
		} else if (shapeType == ShapeType.ROUND) {
			float radius = 4 * getResources().getDisplayMetrics().density;
			Path clip = new Path();
			clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
			canvas.clipPath(clip);
		}
		super.onDraw(canvas);
	}

	/**
	 * 设置默认的占位图片
	 */
	public void setDefaultImageResId(int defaultImage) {
		// Also resets the error image to 0.
		setImageResources(defaultImage, 0);
	}

	private void setImageResources(int defaultImage, int errorImage) {
		this.defaultImageRes = defaultImage;
		this.errorImageRes = errorImage;
	}

	public void setImageUrl(String imageUrl, ShapeType type) {
		setType(type);
		setImageUrl(imageUrl);
	}

	public void setImageUrl(String imageUrl) {
		Context context = getContext();
		// Skips the load while the hosting activity is finishing.
		if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
			return;
		}
		try {
			Glide.with(context)
					.load(imageUrl)
					.placeholder(defaultImageRes)
					.error(errorImageRes)
					.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE)
					.crossFade()
					.into(NetImageView.this);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
