/*
 * Pages over a list of presenters. Each page's view comes from getOrCreateView, is attached to the
 * pager container and is then passed to init. A presenter is therefore set up again each time its
 * page is recreated after destroyItem has destroyed it and detached its view. The view also serves
 * as the page key.
 */
package com.jalsaza.universitystrategy.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.jalsaza.universitystrategy.base.BasePresenter;

import java.util.List;

public class ListPagerAdapter extends PagerAdapter {

    private List<? extends BasePresenter> items;

    public ListPagerAdapter(List<? extends BasePresenter> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View top = items.get(position).getOrCreateView(container);

        container.addView(top);

        // init runs after the view is in the container, so presenter setup can rely on that
        // attachment.
        items.get(position).init();

        return top;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        items.get(position).destroy();
        container.removeView((View) object);
    }
}
