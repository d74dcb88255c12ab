/*
 * Shows a load-failure layout with a reconnect area. Tapping that area plays a short scale-up
 * animation on it and then calls the registered FailClickListener with type 1. init inflates the
 * layout before wiring the click, because the reconnect view is looked up among the inflated
 * children.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalsaza.universitystrategy.R;

public class FailreView extends LinearLayout implements View.OnClickListener {

	private FailClickListener failClickListener;
	private ImageView lipsImage;
	private Context context;

	public FailreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FailreView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.view_loadingfailre_programmer, this);
		bindViews();
		setupClickListeners();
	}

	private void bindViews() {
		lipsImage = (ImageView) findViewById(R.id.ivLips);
	}

	private void setupClickListeners() {
		findViewById(R.id.llReconecte).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llReconecte:
			//这里做个简单的动画效果
			ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1f, 0.5f,1f, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
			// The scale goes from 0.5 to 1 on both axes around the view's center, over 500 ms.
			scaleAnimation.setDuration(500);
			v.startAnimation(scaleAnimation);
			if (failClickListener != null) {
				// The reconnect area is the only case handled, so the type passed is always 1.
				failClickListener.onFailClick(this, 1);
			}
			break;
		}
	}

	/**
	 * Only VISIBLE counts as showing; INVISIBLE and GONE both return false.
	 */
	public boolean isShowing() {
		return getVisibility() == View.VISIBLE;
	}

	public void setOnFailClickListener(FailClickListener failClickListener) {
		this.failClickListener = failClickListener;
	}

	public FailClickListener getOnFailClickListener() {
		return failClickListener;
	}

	public interface FailClickListener {
		public void onFailClick(View v, int type);
	}

}
