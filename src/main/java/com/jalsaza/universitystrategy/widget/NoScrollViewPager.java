/*
 * A ViewPager whose swipe paging can be turned off with setNoScroll, while pages can still be
 * changed in code through setCurrentItem, which only delegates to ViewPager.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollViewPager extends ViewPager
{
	private boolean noScroll = false;

	public NoScrollViewPager(Context context)
	{
		super(context);
	}

	public NoScrollViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setNoScroll(boolean noScroll)
	{
		this.noScroll = noScroll;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// Returning false from both touch handlers means the pager neither intercepts nor consumes
		// touches.
		if (noScroll)
		{
			return false;
		}
		else
		{
			return super.onTouchEvent(ev);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if (noScroll)
		{
			return false;
		}
		else
		{
			return super.onInterceptTouchEvent(ev);
		}
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll)
	{
		super.setCurrentItem(item, smoothScroll);
	}

	@Override
	public void setCurrentItem(int item)
	{
		super.setCurrentItem(item);
	}
}
