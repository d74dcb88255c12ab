/*
 * Shows two followed-content lists in a ViewPager, with a tab above each list and a sliding
 * indicator bar. Tab clicks set the pager's current item. Scroll callbacks move the indicator by
 * half the screen width per page, using a TranslateAnimation that starts from the last recorded
 * offset. onPageSelected updates which tab is selected and calls init() on the presenter of the
 * chosen page. The pager is filled with two FocusListFragment presenters, built with arguments 2
 * and 1.
 */
package com.jalsaza.universitystrategy.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.TranslateAnimation;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.ArrayPagerAdapter;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.base.BasePresenter;
import com.jalsaza.universitystrategy.essay.FocusListFragment;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.umeng.analytics.MobclickAgent;

public class MyFocusActivity extends BaseLoadActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager pager;
    private BasePresenter[] pages;

    private View replyTab;
    private View myTab;

    /**
     * Changes only in onPageSelected, and onPageScrolled uses it to decide which direction the
     * user is dragging.
     */
    private int currentPage;
    private int halfScreenWidth;
    /**
     * Holds the x target of the last indicator animation, in pixels. The next animation starts
     * from this value, so the bar moves on from where it stopped.
     */
    private int indicatorOffset;
    private View indicator;

    @Override
    protected void initData() {
        setActionBarEnabled(true);
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_user_foucus;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setLeftImgBack(this);
        actionBars.setTitle("关注");

        pager = (ViewPager) findViewById(R.id.vpPostContent);

        indicator = findViewById(R.id.iv_mark);
        halfScreenWidth = AppUtils.getScreenWidth() / 2;
        //设置指示条宽度
        indicator.getLayoutParams().width = halfScreenWidth - AppUtils.dpToPx(100.0F);

        replyTab = findViewById(R.id.tv_post_reply);
        replyTab.setOnClickListener(this);
        replyTab.setSelected(true);

        myTab = findViewById(R.id.tv_post_my);
        myTab.setOnClickListener(this);

        // Array index equals the page index and the tab order: page 0 goes with the reply tab
        // (argument 2), and page 1 goes with the "my" tab (argument 1).
        pages = new BasePresenter[]{new FocusListFragment(this, 2),
                new FocusListFragment(this, 1)
        };

        pager.setAdapter(new ArrayPagerAdapter(pages));
        pager.addOnPageChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_post_reply:
                MobclickAgent.onEvent(getApplicationContext(), "my_reply_tab");
                pager.setCurrentItem(0);
                break;
            case R.id.tv_post_my:
                MobclickAgent.onEvent(getApplicationContext(), "my_thread");
                pager.setCurrentItem(1);
                break;
            // Every other registered click, which here is the back arrow, closes the screen.
            default:
                onBackPressed();
                break;
        }
    }

    /**
     * Dragging forward from currentPage reports position == currentPage. Dragging back reports the
     * page to the left, which is currentPage - 1. For example, with halfScreenWidth 540 and
     * currentPage 0 at offset 0.5, the target is 0*540 + 540*0.5 = 270. Going back from page 1 at
     * offset 0.75, the target is 0*540 + 405 = 405. setFillAfter keeps the bar at the target after
     * the 500 ms animation ends.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (position == currentPage) {

            TranslateAnimation translateAnimation = new TranslateAnimation(
                    indicatorOffset, currentPage * halfScreenWidth
                    + halfScreenWidth * positionOffset, 0f, 0f);

            // The int cast truncates the fractional pixel, so the next animation starts from the
            // whole-pixel value.
            indicatorOffset = (int) (currentPage * halfScreenWidth
                    + halfScreenWidth * positionOffset);
            translateAnimation.setFillAfter(true);
            translateAnimation.setDuration(500);
            indicator.startAnimation(translateAnimation);

        } else if (position + 1 == currentPage) {

            TranslateAnimation translateAnimation = new TranslateAnimation(
                    indicatorOffset, position * halfScreenWidth + halfScreenWidth * positionOffset, 0f, 0f);

            indicatorOffset = (int) (position * halfScreenWidth + halfScreenWidth * positionOffset);
            translateAnimation.setFillAfter(true);
            translateAnimation.setDuration(500);
            indicator.startAnimation(translateAnimation);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        if (position == 1) {
            myTab.setSelected(true);
            replyTab.setSelected(false);
        } else {
            replyTab.setSelected(true);
            myTab.setSelected(false);
        }
        // init() runs on every selection of a page, not only the first one.
        pages[currentPage].init();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
