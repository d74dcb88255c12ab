/*
 * A LinearLayout subclass that can be built in code or inflated from XML; each constructor calls
 * super and then init.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class EmploymentAreaPrograss extends LinearLayout {

	/**
	 * Used by layout inflation, so XML attributes reach LinearLayout before init runs.
	 */
	public EmploymentAreaPrograss(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public EmploymentAreaPrograss(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		
	}
}
