/*
 * Pages through gold records one month at a time, from October 2016 to the current month on the
 * device calendar. Each month gets its own GoldRecordFragment in a ViewPager that opens on the
 * latest month. monthLabels and pages share the same index: a label names its page and is shown as
 * the title. The arrow buttons step the pager, and onPageSelected keeps the arrows' enabled state
 * and the title in line with the current page.
 */
package com.jalsaza.universitystrategy.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.ListPagerAdapter;
import com.jalsaza.universitystrategy.base.BasePresenter;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.essay.GoldRecordFragment;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 金砖记录
 */
public class GoldDataActivity extends BaseLoadActivity implements ViewPager.OnPageChangeListener,View.OnClickListener{

    private ViewPager pager;
    private TextView titleView;
    // 各页的月份标题
    private List<String> monthLabels;
    // 前一页，后一页
    private View prevButton,nextButton;
    /**
     * One page per month label, at the same index.
     */
    private List<BasePresenter> pages;

    @Override
    protected void initData() {
        setActionBarEnabled(true);
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_gold_data;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setTitle("金砖记录");
        actionBars.setLeftImgBack(this);
        prevButton=findViewById(R.id.ivLeft);
        nextButton=findViewById(R.id.ivRight);
        titleView = (TextView) findViewById(R.id.tvTabName);
        pager=(ViewPager) findViewById(R.id.vp_datas);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        loadPages();
    }

    private void loadPages() {
        monthLabels = buildMonthLabels();
        // An empty list means the device date is before the start month; no adapter is set and the
        // title stays blank.
        if(AppUtils.isCollectionEmpty(monthLabels)) {
            return;
        }

        pages = new ArrayList<>();
        for(int i=0;i<monthLabels.size();i++) {
            pages.add(new GoldRecordFragment(this,monthLabels.get(i)));
        }
        pager.setAdapter(new ListPagerAdapter(pages));
        // 初始进来默认显示最后后一个
        pager.setCurrentItem(pages.size() - 1);
        // The pager opens on the last page, so "next" starts disabled; "prev" keeps its default
        // state until a page change.
        nextButton.setEnabled(false);
        pager.addOnPageChangeListener(this);

        if (!AppUtils.isCollectionEmpty(pages)) {
            pager.setCurrentItem(pages.size() - 1);
            titleView.setText(monthLabels.get(monthLabels.size()-1));
        }
    }

    /**
     * Example: in March 2018 this gives October to December 2016 (3), all of 2017 (12) and January
     * to March 2018 (3), 18 labels in all, so page 17 is the first one shown.
     */
    private List<String> buildMonthLabels() {
        int currentYear = getCurrentYear();
        int currentMonth = getCurrentMonth();
        List<String> result = new ArrayList<String>();
        //都是从2016年10月起
        int beginYear = 2016;
        int beginMonth = 10;
        // A device date before the start gives an error tip and an empty result.
        if (beginYear > currentYear) {
            CommonUtils.showErrorTip(GoldDataActivity.this, "请检查手机日期是否设置正确！");
        } else if (beginYear == currentYear) {
            if (beginMonth > currentMonth) {
                CommonUtils.showErrorTip(GoldDataActivity.this, "请检查手机日期是否设置正确！");
            } else {
                for (int month = beginMonth; month <= currentMonth; month++) {
                    result.add(beginYear + "年" + month + "月");
                }
            }
        } else {
            for (int year = beginYear; year <= currentYear; year++) {
                // The current year is checked first, so the beginYear branch only handles earlier
                // years, and middle years get all 12 months.
                if (year == currentYear) {
                    for (int month = 1; month <= currentMonth; month++) {
                        result.add(year + "年" + month + "月");
                    }
                } else if (year == beginYear) {
                    for (int month = beginMonth; month <= 12; month++) {
                        result.add(year + "年" + month + "月");
                    }
                } else {
                    for (int month = 1; month <= 12; month++) {
                        result.add(year + "年" + month + "月");
                    }
                }
            }
        }
        return result;
    }

    /**
     * 获取当前月份。注意：Calendar的月份是从0~11
     */
    private int getCurrentMonth() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    private int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.ivLeft:
                // ViewPager clamps the requested item to its range, so stepping past either end
                // stays on that end page.
                pager.setCurrentItem(pager.getCurrentItem()-1);
                break;
            case R.id.ivRight:
                pager.setCurrentItem(pager.getCurrentItem()+1);
                break;
            case R.id.left_image:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // The first page disables "prev" and the last page disables "next"; every page in between
        // enables both.
        if (position == 0) {
            prevButton.setEnabled(false);
            nextButton.setEnabled(true);
        } else if (position == pages.size()-1) {
            prevButton.setEnabled(true);
            nextButton.setEnabled(false);
        } else {
            prevButton.setEnabled(true);
            nextButton.setEnabled(true);
        }
        // The bounds check keeps the title update within the labels list.
        if(!AppUtils.isCollectionEmpty(monthLabels) && position < monthLabels.size()) {
            titleView.setText(monthLabels.get(position));
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

}
