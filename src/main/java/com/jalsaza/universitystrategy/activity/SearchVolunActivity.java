/*
 * Runs the volunteer wizard in a LazyViewPager with swiping turned off, so pages change only
 * through showPage or setCurrentPage. Each page is built with this activity as an argument and
 * uses it as shared state through the getters and setters at the bottom. Every page change is
 * reported to onPageSelected, which redraws the progress dots and lines. Pressing back on the last
 * page destroys that page before the usual back handling runs.
 */
package com.jalsaza.universitystrategy.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.ListPagerAdapter;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.base.BasePresenter;
import com.jalsaza.universitystrategy.essay.VolunteerFilterPage;
import com.jalsaza.universitystrategy.essay.VolunteerSearchPage;
import com.jalsaza.universitystrategy.essay.VolunteerAnalysisPage;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.widget.LazyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Three-step wizard: search, filter, then analysis. It also holds the score, region, subject and
 * filter criteria that the pages set and read through the accessors below.
 */
public class SearchVolunActivity extends BaseLoadActivity implements View.OnClickListener, LazyViewPager.OnPageChangeListener {
	/**
	 * Order matters: onBackPressed and onPageSelected treat index 2 as the analysis page and index
	 * 0 as the search page.
	 */
	private List<BasePresenter> pages;
    private LazyViewPager viewPager;
    private View dot1;
    private View dot2;
    private View dot3;
    private View line1, line2;
    /**
     * The wizard values below stay null until a page stores them, so readers must allow for null.
     */
    private String score;
    private VolunteerFilterPage.FilterCriteria filterCriteria;
    private String subject;
    private String region;

    @Override
    protected void initData() {
        setActionBarEnabled(true);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        //toptitle
        actionBars.setTitle(CommonUtils.getAppString(R.string.toptitle_tool_toolsearchvolunteer));
        actionBars.setLeftImgBack(this);

        // Step indicator dots and lines
        dot1 = findViewById(R.id.iv_dot1);
        // The first dot is marked here so the indicator shows step one before any page change is
        // reported.
        dot1.setSelected(true);
        dot2 = findViewById(R.id.iv_dot2);
        dot3 = findViewById(R.id.iv_dot3);
        line1 = findViewById(R.id.iv_line1);
        line2 = findViewById(R.id.iv_line2);
        viewPager = (LazyViewPager) findViewById(R.id.nvp_content);
        // With gestures off, the user can only move between steps when a page calls showPage or
        // setCurrentPage.
        viewPager.setNoScroll(true);//disable the gesture scroll

        pages = new ArrayList<>();
        pages.add(new VolunteerSearchPage(this));
        pages.add(new VolunteerFilterPage(this));
        pages.add(new VolunteerAnalysisPage(this));

        // The adapter gets the same list, so the pages' positions in the pager match their indexes
        // above.
        ListPagerAdapter resultPagerAdapter = new ListPagerAdapter(pages);
        viewPager.setAdapter(resultPagerAdapter);
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public int setContentView() {
        return R.layout.activity_tool_searchvolunteer;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.left_image:
                onBackPressed();
                break;
        }
    }

    /**
     * Leaving from the third page releases that page first
     */
    @Override
    public void onBackPressed() {
        int currentItem = viewPager.getCurrentItem();

        // Only the analysis page is destroyed; leaving from the search or filter page skips any
        // destroy call.
        if (currentItem == 2) {
            pages.get(2).destroy();
        }
        super.onBackPressed();
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int page) {
        // Lines turn black as steps are passed: page 0 greys both lines, page 1 blackens the
        // first, and page 2 blackens both.
        if (page == 0) {
            dot1.setSelected(true);
            dot2.setSelected(false);
            line1.setBackgroundColor(CommonUtils.getAppColor(R.color.text_darkgrey));
            line2.setBackgroundColor(CommonUtils.getAppColor(R.color.text_darkgrey));
        } else if (page == 1) {
            dot1.setSelected(true);
            dot2.setSelected(true);
            dot3.setSelected(false);
            line1.setBackgroundColor(Color.BLACK);
            line2.setBackgroundColor(CommonUtils.getAppColor(R.color.text_darkgrey));
        } else {
            dot2.setSelected(true);
            dot3.setSelected(true);
            line1.setBackgroundColor(Color.BLACK);
            line2.setBackgroundColor(Color.BLACK);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }


    /**
     * Both values are overwritten on every call, so passing null clears a value that an earlier
     * step stored.
     */
    public void showPage(int page, String score, String region) {
        // The score and region are stored before the page changes, so they are already set by
        // the time the target page is selected.
        this.score = score;
        this.region = region;
        viewPager.setCurrentItem(page);
    }

    /**
     * This changes the page without touching the stored score or region.
     */
    public void setCurrentPage(int page) {
        viewPager.setCurrentItem(page);
    }

    /**
     * Returns whatever the last showPage call stored, or null if showPage has not been called yet.
     */
    public String getScore() {
        return score;
    }


    public String getRegion() {
        return region;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSubject() {
        return subject;
    }

    /**
     * Only the reference is kept, so a page that later changes the same criteria object changes
     * what other pages read.
     */
    public void setFilterCriteria(VolunteerFilterPage.FilterCriteria filterCriteria) {
        this.filterCriteria = filterCriteria;
    }

    public VolunteerFilterPage.FilterCriteria getFilterCriteria() {
        return filterCriteria;
    }
}
