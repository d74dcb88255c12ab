/*
 * Pages over a fixed array of presenters. Each page's view comes from its presenter's
 * getOrCreateView, is attached to the pager container and also serves as the page key. destroyItem
 * tears the presenter down and detaches its view, and no init call is made when a page is created.
 */
package com.jalsaza.universitystrategy.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.jalsaza.universitystrategy.base.BasePresenter;

public class ArrayPagerAdapter extends PagerAdapter {

    private BasePresenter[] items;

    public ArrayPagerAdapter(BasePresenter[] items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their own view, so instantiateItem must return the same view it
        // added.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View top = items[position].getOrCreateView(container);
        container.addView(top);

        return top;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        items[position].destroy();
        container.removeView((View) object);
    }
}
