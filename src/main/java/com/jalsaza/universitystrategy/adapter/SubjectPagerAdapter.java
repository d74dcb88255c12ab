/*
 * Supplies a ViewPager with one page per subject, each page a new vertical RecyclerView that lists
 * that subject's topics through TopicAdapter. The page view itself is returned as the key object,
 * which is why isViewFromObject compares by identity and destroyItem removes that same view.
 */
package com.jalsaza.universitystrategy.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.interfaceModel.SubjectBean;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.ListDividerDecoration;
import com.jalsaza.universitystrategy.utils.MyLinearLayoutManager;

import java.util.List;

public class SubjectPagerAdapter extends PagerAdapter {

    private Context context;
    private List<SubjectBean> subjects;

    public SubjectPagerAdapter(Context context, List<SubjectBean> subjects) {
        this.context = context;
        this.subjects = subjects;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // A null list gives no pages instead of throwing.
        return subjects == null ? 0 : subjects.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RecyclerView mRecycler = new RecyclerView(context);
        mRecycler.setLayoutManager(new MyLinearLayoutManager(context));
        mRecycler.addItemDecoration(new ListDividerDecoration(AppUtils.dpToPx(1.0F), CommonUtils.getAppColor(R.color.color_f4f4f4)));
        // The context goes on to TopicAdapter, which casts it to Activity when showing an error,
        // so it needs to be an Activity; FeedAdapter passes its activity.
        TopicAdapter adapter = new TopicAdapter(context, subjects.get(position).subject_info);
        mRecycler.setAdapter(adapter);
        container.addView(mRecycler);
        return mRecycler;
    }
}
