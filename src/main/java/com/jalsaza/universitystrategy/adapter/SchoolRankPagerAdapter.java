/*
 * Supplies a ViewPager with one SchoolRankPage per position, cycling through the ranking list
 * ROUNDS times. Each page object is returned from instantiateItem as the pager's key and matched
 * back to its view through page.view.
 */
package com.jalsaza.universitystrategy.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.jalsaza.universitystrategy.essay.SchoolRankPage;
import com.jalsaza.universitystrategy.model.usuallyModel.SchoolRankItem;

import java.util.List;

/**
 * 排行榜翻页: one SchoolRankPage per ranking, repeated round so the pager can be swiped both ways
 * from its middle; position % size is the ranking.
 */
public class SchoolRankPagerAdapter extends PagerAdapter {
    private static final int ROUNDS = 20;
    private final Activity activity;
    private final List<SchoolRankItem> ranks;

    public SchoolRankPagerAdapter(Activity activity, List<SchoolRankItem> ranks) {
        this.activity = activity;
        this.ranks = ranks;
    }

    @Override
    public int getCount() {
        // For example, 3 rankings give 60 pages, and page 31 shows ranks.get(31 % 3), which is
        // ranks.get(1). An empty list gives 0 pages, so instantiateItem is never asked for one.
        return ranks.size() * ROUNDS;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((SchoolRankPage) object).view;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        SchoolRankPage page = new SchoolRankPage(activity, ranks.get(position % ranks.size()));
        container.addView(page.getOrCreateView(container));
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page is destroyed before its view is detached from the container.
        SchoolRankPage page = (SchoolRankPage) object;
        page.destroy();
        container.removeView(page.view);
    }
}
