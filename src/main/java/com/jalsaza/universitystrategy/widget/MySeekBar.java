/*
 * SeekBar with a custom thumb that ignores touch, so its progress changes only when set from code.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.utils.CommonUtils;

public class MySeekBar extends SeekBar{

	public MySeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The shorter constructors chain here, so every instance gets this thumb.
		this.setThumb(CommonUtils.getAppDrawable(R.drawable.my_thumb));
	}

	public MySeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MySeekBar(Context context) {
		this(context, null);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false without calling super means drags never reach the seek handling.
		return false;
	}
}
