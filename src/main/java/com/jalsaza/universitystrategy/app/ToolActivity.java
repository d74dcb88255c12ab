/*
 * Shows the exam-tools menu and opens a different screen for each tapped row or tag. onCreate sets
 * the layout before the base class's onCreate, then InitIndexData sets up the title bar and
 * registers this activity as click handler for seven views. onClick maps each view id to a target
 * activity. onDestroy cancels pending requests, unregisters from EventBus and clears the row
 * listeners before the base teardown.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import de.greenrobot.event.EventBus;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.MyInterface.IIndexViewPagerInitData;
import com.jalsaza.universitystrategy.widget.MyAppTitle;

/**
 * 工具首页面
 *
 */

public class ToolActivity extends mBaseActivity implements View.OnClickListener, IIndexViewPagerInitData {
    private MyAppTitle mNewAppTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_tool);
        super.onCreate(savedInstanceState);
        // The index argument is ignored by InitIndexData, so 0 has no effect on what is set up.
        InitIndexData(0);
    }

    /**
     * Runs setup in a fixed order, but initLayout and initEventBus have empty bodies, so only the
     * title bar and click listeners take effect.
     */
    @Override
    public void InitIndexData(int nIndex) {
        initLayout();
        setMyAppTitle();
        initListener();
        initEventBus();
    }

    private void initLayout() {
    }

    private void initListener() {
        // All seven views share this activity as listener, and onClick tells them apart by view
        // id.
        findViewById(R.id.rlgkcf).setOnClickListener(this);
        findViewById(R.id.rlgslqx).setOnClickListener(this);
        findViewById(R.id.rlyxlqx).setOnClickListener(this);
        findViewById(R.id.rlzylqx).setOnClickListener(this);
        findViewById(R.id.rlyxzj).setOnClickListener(this);
        findViewById(R.id.tv_985).setOnClickListener(this);
        findViewById(R.id.tv_211).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids not listed fall through the switch and do nothing.
        switch (v.getId()) {
            case R.id.rlgkcf:
                startActivity(new Intent(this, AstScoreSearch.class));
                break;
            case R.id.rlgslqx:
                startActivity(new Intent(this, ProvinceLineSearch.class));
                break;
            case R.id.rlyxlqx:
                startActivity(new Intent(this, SchoolEnrollActivity.class));
                break;
            case R.id.rlzylqx:
                startActivity(new Intent(this, ToolSpecialtyActivity.class));
                break;
            case R.id.rlyxzj:
                startActivity(new Intent(this, SchoolRealActivity.class));
                break;
            case R.id.tv_985:
                // Both tag entries open the same list screen and differ only in extras: tapping
                // tv_985 sends SCHOOL_TAG_ID "1" with name "985", and tv_211 sends "2" with "211".
                startActivity(new Intent(this, SchoolListBySchoolTagActivity.class).putExtra("SCHOOL_TAG_ID", "1").putExtra("SCHOOL_TAG_NAME", "985"));
                break;
            case R.id.tv_211:
                startActivity(new Intent(this, SchoolListBySchoolTagActivity.class).putExtra("SCHOOL_TAG_ID", "2").putExtra("SCHOOL_TAG_NAME", "211"));
                break;
        }
    }

    private void setMyAppTitle() {
        this.mNewAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
        this.mNewAppTitle.setViewsVisible(Boolean.valueOf(false), Boolean.valueOf(true), Boolean.valueOf(true), Boolean.valueOf(false), Boolean.valueOf(true));
        this.mNewAppTitle.setAppTitle("报考工具");
        this.mNewAppTitle.setTitleStyle(Boolean.valueOf(true), AppConstants.TITLE_STYLE, 0);
        this.mNewAppTitle.setLeftButton(-1, -1, "返回");
        // The title's left button calls onBackPressed, so it behaves exactly like the system back
        // key.
        this.mNewAppTitle.setOnLeftButton2ClickListener(new MyAppTitle.OnLeftButton2ClickListener() {
            @Override
            public void onLeftButton2Click(View view) {
                ToolActivity.this.onBackPressed();
            }
        });
    }

    private void initEventBus() {
    }

    /**
     * Clears only the five row views; tv_985 and tv_211 keep this activity as their listener.
     */
    private void unRegisterListener() {
        findViewById(R.id.rlgkcf).setOnClickListener(null);
        findViewById(R.id.rlgslqx).setOnClickListener(null);
        findViewById(R.id.rlyxlqx).setOnClickListener(null);
        findViewById(R.id.rlzylqx).setOnClickListener(null);
        findViewById(R.id.rlyxzj).setOnClickListener(null);
    }

    @Override
    protected void onDestroy() {
        // The three cleanup calls share one try, so an exception in one skips the calls after it.
        // It is printed, and super.onDestroy still runs.
        try {
            RequestManager.cancelAll();
            EventBus.getDefault().unregister(ToolActivity.this);
            unRegisterListener();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        System.gc();
        super.onDestroy();
    }
}
