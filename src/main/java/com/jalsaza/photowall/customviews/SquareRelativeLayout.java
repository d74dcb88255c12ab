/*
 * Makes a RelativeLayout square: it takes a width from the parent's spec, then measures itself and
 * its children with that width as an exact size in both directions, so the height always follows
 * the width.
 */
package com.jalsaza.photowall.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRelativeLayout(Context context) {
        super(context);
    }
 
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize(0, spec) returns the spec's size for EXACTLY and AT_MOST but 0 for
		// UNSPECIFIED, so a parent that leaves the width unbounded gets a 0-by-0 square.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));

		// Children are just made to fill our space.
		int childWidthSize = getMeasuredWidth();
		//高度和宽度一样
		heightMeasureSpec = widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
		// Both specs are now EXACTLY the measured width, so a 300 px width gives 300 by 300 px
		// whatever height was asked for, and the size set above is replaced.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
