/*
 * Shows a menu of three saved-content entries. Each entry opens its own activity: FM items,
 * grabbed questions or essay collections. Opening the question list first logs a "my_exercise"
 * analytics event through MobclickAgent. The back arrow in the action bar closes the screen.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.umeng.analytics.MobclickAgent;

public class MyBackUpActivity extends BaseLoadActivity implements View.OnClickListener {

    @Override
    protected void initData() {
        setActionBarEnabled(true);
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_my_backups;
    }

    @Override
    public void initView(Bundle savedInstanceState) {

        actionBars.setTitle("学习收藏");
        actionBars.setLeftImgBack(this);

        findViewById(R.id.ll_my_fm).setOnClickListener(this);
        findViewById(R.id.ll_my_godquestions).setOnClickListener(this);
        findViewById(R.id.ll_my_zuowen).setOnClickListener(this);
    }


    /**
     * Any view id not listed here is ignored. Only the three menu rows and the back arrow
     * registered in initView reach a case.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_my_fm:
                startActivity(new Intent(this, FMMyActivity.class));
                break;
            case R.id.ll_my_godquestions:
                MobclickAgent.onEvent(getApplicationContext(), "my_exercise");
                startActivity(new Intent(this, MyQuestionActivity.class));
                break;
            case R.id.ll_my_zuowen:
                startActivity(new Intent(this, ZuoWenCollsActivity.class));
                break;

            case R.id.left_image:
                onBackPressed();
                break;
        }
    }
}
