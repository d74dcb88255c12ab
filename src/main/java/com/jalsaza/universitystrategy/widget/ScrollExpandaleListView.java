/*
 * Makes an expandable list measure tall enough to show all its rows at once, for example inside
 * another scrolling container.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class ScrollExpandaleListView extends ExpandableListView {
	
	public ScrollExpandaleListView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		//set  a very large  height
		super
				.onMeasure(
						widthMeasureSpec,
						MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
								MeasureSpec.AT_MOST));
	}
}
