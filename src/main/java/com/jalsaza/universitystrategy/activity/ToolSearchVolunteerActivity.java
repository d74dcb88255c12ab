/*
 * Runs a three-step volunteer search inside a NoScrollViewPager, with scrolling switched off by
 * setNoScroll(true), so steps change through setSearchParams or showPage. Each step page gets this
 * activity in its constructor and keeps its shared inputs here. Score and batch are set together
 * with the page switch, while area and the filter criteria have plain setters and getters. Each
 * page change redraws a progress strip of three dots and two lines to show how far the search has
 * got.
 */
package com.jalsaza.universitystrategy.activity;

import com.jalsaza.universitystrategy.utils.CommonUtils;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.ListPagerAdapter;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.base.TabPage;
import com.jalsaza.universitystrategy.essay.VolunteerFilterPage;
import com.jalsaza.universitystrategy.page.SearchVolunteerStepOnePage;
import com.jalsaza.universitystrategy.page.SearchVolunteerStepTwoPage;
import com.jalsaza.universitystrategy.page.SearchVolunteerStepThreePage;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索志愿工具页
 */
public class ToolSearchVolunteerActivity extends BaseLoadActivity implements
        View.OnClickListener, NoScrollViewPager.OnPageChangeListener {
    private NoScrollViewPager contentPager;

    private View dotOne;
    private View dotTwo;
    private View dotThree;
    private View lineOne;
    private View lineTwo;

    private List<TabPage> fragments;

    /**
     * Search inputs shared between the step pages. Each stays null until a page sets it.
     */
    private String score;
    private String batch;
    private String area;

    private VolunteerFilterPage.FilterCriteria filter;

    @Override
    protected void initData() {
        setActionBarVisible(true);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setTitle(CommonUtils.getAppString(R.string.toptitle_tool_toolsearchvolunteer));
        actionBars.setLeftImgBack(this);

        dotOne = findViewById(R.id.iv_dot1);
        dotOne.setSelected(true);
        dotTwo = findViewById(R.id.iv_dot2);
        dotThree = findViewById(R.id.iv_dot3);
        lineOne = findViewById(R.id.iv_line1);
        lineTwo = findViewById(R.id.iv_line2);
        contentPager = (NoScrollViewPager) findViewById(R.id.nvp_content);
        // With scrolling off, the pager is moved by setCurrentItem calls from setSearchParams and
        // showPage.
        contentPager.setNoScroll(true);

        // The order of this list fixes the step indexes 0, 1 and 2 that onPageSelected and
        // onBackPressed test.
        fragments = new ArrayList<TabPage>();
        fragments.add(new SearchVolunteerStepOnePage(this));
        fragments.add(new SearchVolunteerStepTwoPage(this));
        fragments.add(new SearchVolunteerStepThreePage(this));

        contentPager.setAdapter(new ListPagerAdapter(fragments));
        contentPager.setOnPageChangeListener(this);
    }

    @Override
    public int setContentView() {
        return R.layout.activity_tool_searchvolunteer;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_image:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onBackPressed() {
        // On the third step (index 2) the page gets its onBack call first. The activity still
        // closes afterwards through super.onBackPressed.
        if (contentPager.getCurrentItem() == 2) {
            fragments.get(2).onBack();
        }
        super.onBackPressed();
    }

    @Override
    public void onPageSelected(int arg0) {
        // Index 0 greys both lines, index 1 blackens only the first line, and any other index
        // blackens both. Index 0 does not change dot three.
        if (arg0 == 0) {
            dotOne.setSelected(true);
            dotTwo.setSelected(false);
            lineOne.setBackgroundColor(CommonUtils.getAppColor(R.color.text_darkgrey));
            lineTwo.setBackgroundColor(CommonUtils.getAppColor(R.color.text_darkgrey));
        } else if (arg0 == 1) {
            dotOne.setSelected(true);
            dotTwo.setSelected(true);
            dotThree.setSelected(false);
            lineOne.setBackgroundColor(Color.BLACK);
            lineTwo.setBackgroundColor(CommonUtils.getAppColor(R.color.text_darkgrey));
        } else {
            dotTwo.setSelected(true);
            dotThree.setSelected(true);
            lineOne.setBackgroundColor(Color.BLACK);
            lineTwo.setBackgroundColor(Color.BLACK);
        }

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    /**
     * Stores score and batch before switching, so the page shown next can read them through
     * getScore and getBatch. For example, setSearchParams(1, score, batch) moves to step two.
     */
    public void setSearchParams(int page, String score, String batch) {
        this.score = score;
        this.batch = batch;
        contentPager.setCurrentItem(page);
    }

    public void showPage(int page) {
        contentPager.setCurrentItem(page);
    }

    public String getScore() {
        return score;
    }

    public String getBatch() {
        return batch;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getArea() {
        return area;
    }

    public void setFilter(VolunteerFilterPage.FilterCriteria filter) {
        this.filter = filter;
    }

    public VolunteerFilterPage.FilterCriteria getFilter() {
        return filter;
    }
}
