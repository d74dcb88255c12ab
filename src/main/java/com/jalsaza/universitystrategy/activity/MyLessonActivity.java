/*
 * Shows a menu with two entries: purchased lessons and downloaded lessons. Each entry starts its
 * activity, and opening purchased lessons also logs a "wanna_study_lesson" analytics event. The
 * action-bar back arrow closes the screen.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.umeng.analytics.MobclickAgent;

public class MyLessonActivity extends BaseLoadActivity implements View.OnClickListener {

    @Override
    protected void initData() {
        setActionBarEnabled(true);
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_my_lesson;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setTitle("学习课程");
        actionBars.setLeftImgBack(this);

        findViewById(R.id.ll_my_lesson).setOnClickListener(this);
        findViewById(R.id.ll_my_cache_class).setOnClickListener(this);
    }

    /**
     * Clicks with ids other than the two rows and the back arrow fall through the switch and do
     * nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_my_lesson:
                MobclickAgent.onEvent(getApplicationContext(), "wanna_study_lesson");
                startActivity(new Intent(this, LessonHasBuyActivity.class));
                break;
            case R.id.ll_my_cache_class:
                startActivity(new Intent(this, DlLessonActivity.class));
                break;
            case R.id.left_image:
                onBackPressed();
                break;
        }
    }
}
