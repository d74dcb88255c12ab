package com.jalsaza.universitystrategy.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.a.a.g_2;

/**
 * 加载网络图片的ImageView
 */

public class NetImageView extends ImageView {
	private int defaultImageRes;
	private int errorImageRes;

	public NetImageView(Context context) {
		super(context);
	}

	public NetImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NetImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置默认的占位图片
	 */
	public void setDefaultImageResId(int defaultImage) {
		// This also resets the error image to 0.
		setImageResources(defaultImage, 0);
	}

	private void setImageResources(int defaultImage, int errorImage) {
		this.defaultImageRes = defaultImage;
		this.errorImageRes = errorImage;
	}

	public void setImageUrl(String imageUrl) {
		Context context = getContext();
		// Loading is skipped while the hosting Activity is finishing.
		if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
			return;
		}
		// Any exception from the load is printed and swallowed. The view keeps whatever image it
		// already had.
		try {
			g_2.b(context)
					.a(imageUrl)
					.a(defaultImageRes)
					.b(errorImageRes)
					.a(com.a.a.d.b.b_2.SOURCE)
					.d()
					.a(NetImageView.this);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
