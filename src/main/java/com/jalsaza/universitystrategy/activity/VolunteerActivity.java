/*
 * Menu screen that links to the user's saved universities, majors and volunteer plans. An int
 * "type" extra of 1 titles it "我的收藏" and hides the volunteers entry; any other value, including a
 * missing extra (0), titles it "我的志愿规划" and shows it.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.umeng.analytics.MobclickAgent;

public class VolunteerActivity extends BaseLoadActivity implements View.OnClickListener{

    @Override
    protected void initData() {
        setActionBarEnabled(true);
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_my_volunteer;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setLeftImgBack(this);
        findViewById(R.id.ll_my_univers).setOnClickListener(this);
        findViewById(R.id.ll_my_majors).setOnClickListener(this);
        FrameLayout volunteers = (FrameLayout) findViewById(R.id.ll_my_volunteers);
        volunteers.setOnClickListener(this);

        int type = getIntent().getIntExtra("type",0);
        if (type ==1) {
            actionBars.setTitle("我的收藏");
            volunteers.setVisibility(View.GONE);
        }else{
            actionBars.setTitle("我的志愿规划");
            volunteers.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Only the universities and volunteers entries log an analytics event before opening their
     * screens; the majors entry opens its screen without one.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_my_univers:
                MobclickAgent.onEvent(getApplicationContext(), "my_uni");
                startActivity(new Intent(this, MySchoolListActivity.class));
                break;
            case R.id.ll_my_majors:
                startActivity(new Intent(this, UserMyMajorActivity.class));
                break;
            case R.id.ll_my_volunteers:
                MobclickAgent.onEvent(getApplicationContext(),"my_medal");
                startActivity(new Intent(this,MyVolunteerActivity.class));
                break;
            // The back arrow in the action bar registers under left_image through setLeftImgBack.
            case R.id.left_image:
                onBackPressed();
                break;
        }
    }
}
