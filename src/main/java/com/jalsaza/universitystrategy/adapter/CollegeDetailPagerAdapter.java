/*
 * Supplies the four college-detail tabs to a ViewPager and also listens to its page changes.
 * Fragments are created on demand by position, each given the scroll offset last passed to
 * setScrollY. That value must therefore be set before a page is first built, and pages built
 * earlier keep theirs. For onPageSelected to fire, the adapter has to be registered as the pager's
 * page change listener.
 */
package com.jalsaza.universitystrategy.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.jalsaza.universitystrategy.fragment.BaseScrollFragment;
import com.jalsaza.universitystrategy.fragment.SchoolInfoFragment;
import com.jalsaza.universitystrategy.fragment.SchoolMajorFragment;
import com.jalsaza.universitystrategy.fragment.SchoolScoreFragment;
import com.jalsaza.universitystrategy.fragment.SchoolWebFragment;

/**
 * 学校详情的四个标签页: scores, overview, majors and employment. Each page starts at the shared
 * scroll offset, and the page selected (by its tab or by paging) gets onScrollIdle, which loads its data.
 */
public class CollegeDetailPagerAdapter extends SavedStatePagerAdapter implements ViewPager.OnPageChangeListener {
    private final String[] titles = {"录取分数", "学校概况", "开设专业", "就业情况"};
    private int scrollY;
    private int currentPosition;

    public CollegeDetailPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setScrollY(int scrollY) {
        this.scrollY = scrollY;
    }

    @Override
    protected Fragment createFragment(int position) {
        BaseScrollFragment f;
        switch (position) {
            case 0:
                f = new SchoolScoreFragment();
                break;
            case 1:
                f = new SchoolInfoFragment();
                break;
            case 2:
                f = new SchoolMajorFragment();
                break;
            default:
                // Any position other than 0–2, in practice 3, gives the employment page.
                f = new SchoolWebFragment();
                break;
        }
        f.setScrollY(scrollY);
        return f;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions run 0–3 as set by titles; anything else throws ArrayIndexOutOfBoundsException.
        return titles[position];
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        Fragment f = getFragment(currentPosition);
        // A null from getFragment fails this check too, so a page with no fragment is skipped.
        if (f instanceof BaseScrollFragment) {
            ((BaseScrollFragment) f).onScrollIdle();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
