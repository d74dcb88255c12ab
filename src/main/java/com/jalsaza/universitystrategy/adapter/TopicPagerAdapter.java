/*
 * Shows one page per SubjectBean in a ViewPager, each page a fresh ViewTopicList filled from its
 * subject. The page view itself serves as the page key, so isViewFromObject compares identities
 * and destroyItem removes that same view.
 */
package com.jalsaza.universitystrategy.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.jalsaza.universitystrategy.model.interfaceModel.SubjectBean;
import com.jalsaza.universitystrategy.widget.ViewTopicList;

import java.util.List;

public class TopicPagerAdapter extends PagerAdapter {

    private List<SubjectBean> subjects;
    private Context context;

    public TopicPagerAdapter(Context context, List<SubjectBean> subjects) {
        this.context = context;
        this.subjects = subjects;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return subjects == null ? 0 : subjects.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new list view is built on every call, and nothing is reused from destroyed pages.
        ViewTopicList listView = new ViewTopicList(context);
        SubjectBean sub = subjects.get(position);
        listView.setData(sub);
        container.addView(listView);
        return listView;
    }
}
