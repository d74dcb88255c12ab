package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A NoScrollViewPager that builds a page only when it becomes the current item. Neighbouring
 * pages get an empty holder, which the given adapter fills once that page is selected.
 */
public class LazyViewPager extends NoScrollViewPager
{
	public LazyViewPager(Context context)
	{
		super(context);
	}

	public LazyViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void setAdapter(PagerAdapter adapter)
	{
		super.setAdapter(adapter == null ? null : new LazyAdapter(adapter));
	}

	/**
	 * Hands the pager one holder per position and fills it through the given adapter when the
	 * pager makes that position the primary (current) item.
	 */
	private class LazyAdapter extends PagerAdapter
	{
		private final PagerAdapter adapter;
		private final SparseArray<Object> filled = new SparseArray<Object>();

		LazyAdapter(PagerAdapter adapter)
		{
			this.adapter = adapter;
			// The pager watches this wrapper only, so a change the caller reports on its own
			// adapter is passed on here.
			adapter.registerDataSetObserver(new DataSetObserver()
			{
				@Override
				public void onChanged()
				{
					notifyDataSetChanged();
				}
			});
		}

		@Override
		public int getCount()
		{
			return adapter.getCount();
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			FrameLayout holder = new FrameLayout(getContext());
			container.addView(holder);
			return holder;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object)
		{
			if (filled.get(position) == null)
			{
				filled.put(position, adapter.instantiateItem((ViewGroup) object, position));
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			Object item = filled.get(position);
			if (item != null)
			{
				filled.remove(position);
				adapter.destroyItem((ViewGroup) object, position, item);
			}
			container.removeView((View) object);
		}
	}
}
