/*
 * Shows two pages of SchoolBeautifulListPage for one university in a ViewPager, created with types
 * "0" and "1", and a tab for each page. Tab taps and page swipes both go through selectFirstTab or
 * selectSecondTab. These keep the tab selection, tab text colors and pager position in step, and
 * call init() on the page being shown. The action bar is hidden, and the close icon finishes the
 * screen.
 */
package com.jalsaza.universitystrategy.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.ListPagerAdapter;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.essay.SchoolBeautifulListPage;

import java.util.ArrayList;

public class SchoolInfoBeautifulActivity extends BaseLoadActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private ViewPager pager;
    private ArrayList<SchoolBeautifulListPage> pages;

    /**
     * Intent key that carries the university id; uniId takes whatever that extra holds.
     */
    private String uniIdKey = "UNI_ID_FLAG";
    private String uniId = "";
    private TextView firstTab;
    private TextView secondTab;

    @Override
    protected void initData() {
        setActionBarVisible(false);
        uniId = getIntent().getStringExtra(uniIdKey);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        firstTab = (TextView) findViewById(R.id.tvHua);
        // Only the selection state is preset to match pager item 0; the colors and init() come
        // from the select methods.
        firstTab.setSelected(true);
        secondTab = (TextView) findViewById(R.id.tvCao);
        pager = (ViewPager) findViewById(R.id.vpContent);
        findViewById(R.id.ivClose).setOnClickListener(this);
        firstTab.setOnClickListener(this);
        secondTab.setOnClickListener(this);
        pages = new ArrayList<>();
        // Each page gets the pager and its type string, "0" for the first tab and "1" for the
        // second.
        pages.add(new SchoolBeautifulListPage(this, uniId, "0", pager));
        pages.add(new SchoolBeautifulListPage(this, uniId, "1", pager));
        pager.setAdapter(new ListPagerAdapter(pages));
        pager.addOnPageChangeListener(this);
    }

    @Override
    public int setContentView() {
        return R.layout.activity_schoolinfo_beautiful;
    }

    /**
     * A tab tap calls setCurrentItem, and the page change that follows calls back into
     * onPageSelected and then here again. init() can therefore run more than once per switch, so
     * page init must tolerate repeated calls.
     */
    private void selectFirstTab() {
        firstTab.setSelected(true);
        secondTab.setSelected(false);
        // The selected tab's text turns white and the other tab gets the accent color;
        // selectSecondTab swaps the two.
        firstTab.setTextColor(0xffffffff);
        secondTab.setTextColor(0xff48c8f7);
        pager.setCurrentItem(0);
        pages.get(0).init();
    }

    private void selectSecondTab() {
        firstTab.setSelected(false);
        secondTab.setSelected(true);
        secondTab.setTextColor(0xffffffff);
        firstTab.setTextColor(0xff48c8f7);
        pager.setCurrentItem(1);
        pages.get(1).init();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivClose:
                finish();
                break;
            case R.id.tvHua:
                selectFirstTab();
                break;
            case R.id.tvCao:
                selectSecondTab();
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Position 0 maps to the first tab and any other position to the second, which covers both
     * pages.
     */
    @Override
    public void onPageSelected(int position) {
        if (position == 0) {
            selectFirstTab();
        } else {
            selectSecondTab();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
