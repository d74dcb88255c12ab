/*
 * Builds a row of tab views from a ViewPager's adapter and keeps them in step with paging.
 * setViewPager creates or inflates one tab per page, wires each tab's tap to setCurrentItem and
 * registers a page listener. While pages scroll, the listener moves the strip's indicator and
 * scrolls this view; when a page is selected, it marks that tab. setCustomTabView and
 * setDistributeEvenly only affect tabs built in setViewPager, so they must be called before it.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 标签栏: one tab per page of a ViewPager (the page titles), an indicator under the current tab
 * that follows the paging, and a tap on a tab turns to its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /** Colour of the indicator under the tab at a position. */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private final SlidingTabStrip tabStrip;
    private int tabViewLayoutId;
    private int tabViewTextViewId;
    private boolean distributeEvenly;
    private ViewPager viewPager;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the strip to at least this view's width, which lets evenly
        // distributed tabs with weight 1 share the full width.
        setFillViewport(true);
        tabStrip = new SlidingTabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /** Tabs are inflated from this layout, their title going into the given TextView. */
    public void setCustomTabView(int layoutResId, int textViewId) {
        this.tabViewLayoutId = layoutResId;
        this.tabViewTextViewId = textViewId;
    }

    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.setSelectedIndicatorColors(colors);
    }

    /** Every tab gets the same share of the width. */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setViewPager(ViewPager pager) {
        // Old tabs are cleared first so that calling this again does not duplicate them; a null
        // pager leaves the bar empty.
        tabStrip.removeAllViews();
        viewPager = pager;
        if (pager == null) {
            return;
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (position < tabStrip.getChildCount()) {
                    tabStrip.setScrollPosition(position, positionOffset);
                    View tab = tabStrip.getChildAt(position);
                    // Keeps the point the indicator has reached a third of the way in from the
                    // left: a tab left of 400, width 200 and offset 0.5 give 500, so a 900 px view
                    // scrolls to 200.
                    smoothScrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()) - getWidth() / 3, 0);
                }
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View tabView;
            TextView titleView;
            if (tabViewLayoutId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
                // findViewById returns null when the id is not in the layout, and the title is
                // then skipped, so a custom layout must contain that TextView to show text.
                titleView = (TextView) tabView.findViewById(tabViewTextViewId);
            } else {
                titleView = new TextView(getContext());
                titleView.setGravity(Gravity.CENTER);
                int pad = (int) (16 * getResources().getDisplayMetrics().density);
                titleView.setPadding(pad, 0, pad, 0);
                tabView = titleView;
            }
            if (titleView != null) {
                titleView.setText(adapter.getPageTitle(i));
            }
            if (distributeEvenly) {
                // Width 0 with weight 1 gives every tab an equal share of the strip.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
                tabView.setLayoutParams(lp);
            }
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tabView);
        }
        // Marks the current page's tab and places the indicator on it, because registering the
        // listener fires no event for the page already shown.
        selectTab(pager.getCurrentItem());
        tabStrip.setScrollPosition(pager.getCurrentItem(), 0);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            // Only the tab at position is selected; a position past the last tab leaves all of
            // them deselected.
            tabStrip.getChildAt(i).setSelected(i == position);
        }
    }
}
