/*
 * Shows a title, a ProgressBar and a percent label for one value. The constructors inflate the
 * layout and cache the three views, and setData swaps in a caller-supplied progress drawable
 * before it sets the progress and the text.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;

/**
 * 进度带百分比的进度条+文字描述的
 */
public class ViewPrograssBarPercent extends LinearLayout
{

	private TextView titleView;
	private ProgressBar progressBar;
	private TextView infoView;

	public ViewPrograssBarPercent(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}

	public ViewPrograssBarPercent(Context context)
	{
		this(context, null);
	}

	private void initView(Context context)
	{
		View container = View.inflate(context, R.layout.view_prograssbar_percent,this);
		titleView = (TextView) container.findViewById(R.id.prograss_title);
		progressBar = (ProgressBar) container.findViewById(R.id.prograss_percent);
		infoView = (TextView) container.findViewById(R.id.prograss_info);
	}
	
	public void setData(String title,Drawable progessDrawable,int percent)
	{
		// Nothing happens if any of the three views is missing from the inflated layout.
		if(titleView!=null&&progressBar!=null&&infoView!=null)
		{
			// The old drawable's bounds are saved and applied to the replacement, so the new
			// drawable draws in the same rectangle the old one occupied.
			Rect rect = progressBar.getProgressDrawable().getBounds();
			progressBar.setProgressDrawable(progessDrawable);
			progressBar.getProgressDrawable().setBounds(rect);
			
			
			// percent is both the progress value and the label. If the bar's max is 100, a percent of
			// 75 fills three quarters of the bar and shows "75%".
			progressBar.setProgress(percent);
			titleView.setText(title);
			infoView.setText(percent+"%");
		}
	}

}
