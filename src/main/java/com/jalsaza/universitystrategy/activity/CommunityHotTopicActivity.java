/*
 * Shows three topic pages (hot, new and essence) in a ViewPager created in code under a tab-header
 * layout. initData chooses the header layout and the starting index. createContentView supplies
 * the pager, and initView then wires the tabs, the indicator and the pages. The page order set in
 * initView defines the indexes used by tab clicks, onPageSelected and getCurrentIndex. A page
 * change moves the indicator and calls onSelected on the new page.
 */
package com.jalsaza.universitystrategy.activity;

import com.jalsaza.universitystrategy.utils.AppUtils;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.ListPagerAdapter;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.base.TabPage;
import com.jalsaza.universitystrategy.page.EssenceTopicPage;
import com.jalsaza.universitystrategy.page.HotTopicPage;
import com.jalsaza.universitystrategy.page.NewTopicPage;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.widget.ViewPagerInstruct;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;

import java.util.ArrayList;

/**
 * 热门话题
 */
public class CommunityHotTopicActivity extends BaseLoadActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private LoadingDialog loadingDialog;
    private ArrayList<TabPage> tabPages;
    private ViewPager viewPager;
    private int selectIndex;
    private ViewPagerInstruct indicator;

    @Override
    protected void initData() {
        setActionBarEnabled(true);
        // The tab header layout becomes the content layout, and the pager from createContentView
        // supplies the page area.
        setContentLayoutId(R.layout.item_tab_header);
        // The extra should be 0 to 2 to match the three pages; it defaults to the hot page.
        selectIndex = getIntent().getIntExtra("selectIndex", 0);
    }

    @Override
    public int setContentView() {
        // No layout id is given here. The content view is the ViewPager built in createContentView.
        return 0;
    }

    @Override
    public View createContentView() {
        // The pager must exist before initView, because each page receives it in its constructor.
        viewPager = new ViewPager(this);
        viewPager.setBackgroundColor(Color.WHITE);
        viewPager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return viewPager;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        View statusBar = findViewById(R.id.v_statusbar);
        if (Build.VERSION.SDK_INT > 18) {
            // The placeholder takes the status bar height above API 18, and is made transparent on
            // EMUI.
            statusBar.getLayoutParams().height = AppUtils.getStatusBarHeight();
            if (AppUtils.isEmuiRom()) {
                statusBar.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        indicator = (ViewPagerInstruct) findViewById(R.id.iv_mark);
        // Weight 3 splits the indicator across the three tabs.
        indicator.setWeight(3);
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.tv_01).setOnClickListener(this);
        findViewById(R.id.tv_02).setOnClickListener(this);
        findViewById(R.id.tv_03).setOnClickListener(this);
        tabPages = new ArrayList<>();
        // Add order fixes the indexes: 0 hot, 1 new, 2 essence.
        tabPages.add(new HotTopicPage(this, viewPager));
        tabPages.add(new NewTopicPage(this, viewPager));
        tabPages.add(new EssenceTopicPage(this, viewPager));
        //自定义vp适配器
        ListPagerAdapter adapter = new ListPagerAdapter(tabPages);
        viewPager.setAdapter(adapter);
        // The listener is added only after this, so the starting page gets no onPageSelected or
        // onSelected call, and the indicator is set directly instead.
        viewPager.setCurrentItem(selectIndex);
        indicator.setCurrentPage(selectIndex);
        viewPager.addOnPageChangeListener(this);
    }

    public LoadingDialog getLoadingDialog() {
        // One dialog is created on first use and reused for later calls.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        return loadingDialog;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_01:
                viewPager.setCurrentItem(0, true);
                // onSelected is called here directly as well as in onPageSelected(position).
                tabPages.get(0).onSelected();
                break;
            case R.id.tv_02:
                viewPager.setCurrentItem(1, true);
                tabPages.get(1).onSelected();
                break;
            case R.id.tv_03:
                viewPager.setCurrentItem(2, true);
                tabPages.get(2).onSelected();
                break;
            default:
                // The remaining registered view is tv_back, which closes the screen.
                onBackPressed();
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The indicator follows the swipe; for example, position 0 with offset 0.5 places it
        // halfway toward the second tab.
        indicator.slideToPage(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        indicator.setCurrentPage(position);
        tabPages.get(position).onSelected();
    }

    /** The page now shown: 0 hot, 1 new, 2 essence. */
    public int getCurrentIndex() {
        return viewPager.getCurrentItem();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
