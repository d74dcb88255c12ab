/*
 * Shows essay lists in two tabs. A ViewPager2 built in code forms the body under the head_zuowen
 * header and holds two EssayListPage instances, with indices 0 and 1. Swipes reach onPageSelected
 * and taps reach onClick; both set the same tab selection and indicator visibility, so the header
 * and the page stay in step whichever way the user switches.
 */
package com.jalsaza.universitystrategy.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.ListPagerAdapter;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.essay.EssayListPage;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.widget.ViewPager2;

import java.util.ArrayList;

public class ZuoWenActivity extends BaseLoadActivity implements ViewPager.OnPageChangeListener,View.OnClickListener{
    private ViewPager2 pager;
    private View chineseTab;
    private View englishTab;
    private View chineseIndicator;
    private View englishIndicator;

    @Override
    protected void initData() {
        setActionBarEnabled(true);
        setContentLayoutId(R.layout.head_zuowen);
    }

    @Override
    protected int setContentView() {
        // No layout resource; the body is the pager built in createContentView.
        return 0;
    }

    @Override
    public View createContentView() {
        pager=new ViewPager2(this);
        pager.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return pager;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        View rlUserTitle = findViewById(R.id.user_statusBar);
        // Above API level 18 the header spacer takes the status bar height; on EMUI ROMs its
        // background is cleared as well.
        if(Build.VERSION.SDK_INT>18){
            rlUserTitle.getLayoutParams().height= AppUtils.getStatusBarHeight();
        }
        if(AppUtils.isEmuiRom()){
            rlUserTitle.setBackgroundColor(Color.TRANSPARENT);
        }
        findViewById(R.id.left_image).setOnClickListener(this);

        chineseIndicator=findViewById(R.id.v_chinese);
        chineseIndicator.setOnClickListener(this);
        englishIndicator=findViewById(R.id.v_english);
        englishIndicator.setOnClickListener(this);

        chineseTab=findViewById(R.id.tv_chinese);
        // The Chinese tab starts selected to match the pager's first page.
        chineseTab.setSelected(true);
        chineseTab.setOnClickListener(this);
        englishTab=findViewById(R.id.tv_english);
        englishTab.setOnClickListener(this);

        ArrayList tabs=new ArrayList<>();
        // Page order must match the tab indices 0 and 1 used in onPageSelected and onClick.
        tabs.add(new EssayListPage(this,0));
        tabs.add(new EssayListPage(this,1));
        pager.setAdapter(new ListPagerAdapter(tabs));
        pager.addOnPageChangeListener(this);

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onPageSelected(int i) {
        // Any index other than 0 is treated as the English page.
        if(i==0){
            chineseIndicator.setVisibility(View.VISIBLE);
            englishIndicator.setVisibility(View.INVISIBLE);
            chineseTab.setSelected(true);
            englishTab.setSelected(false);
        }else {
            englishTab.setSelected(true);
            chineseTab.setSelected(false);
            englishIndicator.setVisibility(View.VISIBLE);
            chineseIndicator.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onClick(View v) {
        // A tab tap sets the header state directly and then moves the pager to the matching index;
        // the English indicator view shares the English tab's branch.
        switch (v.getId()){
            case R.id.left_image:
                onBackPressed();
                break;
            case R.id.tv_chinese:
                chineseTab.setSelected(true);
                englishTab.setSelected(false);
                chineseIndicator.setVisibility(View.VISIBLE);
                englishIndicator.setVisibility(View.INVISIBLE);
                pager.setCurrentItem(0);
                break;
            case R.id.tv_english:
            case R.id.v_english:
                englishTab.setSelected(true);
                chineseTab.setSelected(false);
                englishIndicator.setVisibility(View.VISIBLE);
                chineseIndicator.setVisibility(View.INVISIBLE);
                pager.setCurrentItem(1);
                break;

        }
    }
}
