/*
 * Displays one ranked row: a position badge, a title, a number and a horizontal bar whose width is
 * set in pixels. Both constructors inflate the layout once and cache its five child views, and
 * setData then writes all of them in one call.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;

public class ViewPrograssBarArea extends LinearLayout
{

	private View container;
	private TextView positionView;
	private TextView titleView;
	private TextView numberView;
	private RelativeLayout totalLayout;
	private ImageView percentView;

	public ViewPrograssBarArea(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}

	public ViewPrograssBarArea(Context context)
	{
		super(context);
		initView(context);
	}
	
	private void initView(Context context)
	{
		// container is null in a new instance, so the layout is inflated once with this view as
		// its root, and the lookups below search it.
		if (container == null)
			container = View.inflate(context, R.layout.view_prograssbar_area,this);
		positionView = (TextView) container.findViewById(R.id.prograss_position);
		titleView = (TextView) container.findViewById(R.id.prograss_title);
		numberView = (TextView) container.findViewById(R.id.prograss_nnumber);
		totalLayout = (RelativeLayout) container.findViewById(R.id.prograss_total);
		percentView = (ImageView) container.findViewById(R.id.iv_percent);
	}
	
	/**
	 * index is zero-based and is shown as index+1. Indexes 0, 1 and 2 get a red badge with white
	 * text, and every other index, negatives included, gets a gray badge with dark text. For
	 * example, index 2 shows "3" in red and index 3 shows "4" in gray.
	 */
	public void setData(int index,String title,int number,int barWidth)
	{
		// If the inflated layout lacks any one of the five views, the whole call does nothing.
		if(positionView!=null&&titleView!=null&&numberView!=null&&totalLayout!=null&&percentView!=null)
		{
			
			
			positionView.setText(String.valueOf(index+1));
			if (index >= 0 && index < 3)
			{
				positionView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_major_info_red_circle));
				positionView.setTextColor(getResources().getColor(R.color.white));
			}
			else
			{
				positionView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_major_info_gray_circle));
				positionView.setTextColor(getResources().getColor(R.color.black_grey));
			}
			titleView.setText(title);
			numberView.setText(String.valueOf(number));
			
			//设置进度条
			ViewGroup.LayoutParams lp = percentView.getLayoutParams();
			// barWidth is used directly as the width in pixels, not as a fraction, so 50 gives a
			// 50-pixel bar. The caller must scale it to the space available.
			lp.width = barWidth;
			percentView.setLayoutParams(lp);
			
		}
	}
}
