/*
 * A ViewPager that swallows errors from two framework calls: an IllegalArgumentException while
 * intercepting touches is logged and treated as no interception, and any exception while restoring
 * saved state is logged and ignored.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPager3 extends ViewPager {
	public ViewPager3(Context context) {
		super(context);
	}

	public ViewPager3(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Defaulting to false means a failed intercept lets the touch go on to the child views.
		boolean interceptTouchEvent = false;
		try {
			interceptTouchEvent = super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return interceptTouchEvent;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		try {
			super.onRestoreInstanceState(state);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
