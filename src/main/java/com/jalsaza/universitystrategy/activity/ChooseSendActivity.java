/*
 * Offers three ways to publish: a normal post, a vote, or picking up to nine photos in
 * AlbumActivity with from set to 1. Each choice logs an Umeng analytics event, opens its screen
 * and finishes this one, so this menu is not left on the back stack.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseActivity2;
import com.jalsaza.universitystrategy.utils.StatusBarUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 选择发布文章的类型
 */
public class ChooseSendActivity extends BaseActivity2 implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.applyStatusBar(this,true);
        setContentView(R.layout.activity_choose_send);
        bindClickListeners();
    }

    public void bindClickListeners() {
        findViewById(R.id.tv_send_normal).setOnClickListener(this);
        findViewById(R.id.tv_send_vote).setOnClickListener(this);
        findViewById(R.id.tv_send_baozhao).setOnClickListener(this);
        findViewById(R.id.iv_send_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send_normal:
                MobclickAgent.onEvent(getApplicationContext(), "tuwen");
                startActivity(new Intent(this, SendPostActivity.class));
                finish();
                break;
            case R.id.tv_send_vote:
                MobclickAgent.onEvent(this, "toupiao");
                startActivity(new Intent(this, BuildVoteActivity.class));
                finish();
                break;
            case R.id.tv_send_baozhao:
                MobclickAgent.onEvent(this,"baozhao");
                startActivity(new Intent(this, AlbumActivity.class).putExtra("maxNums", 9).putExtra("from",1));
                finish();
                break;
            // Reached by iv_send_cancel, the only other view given this listener.
            default:
                this.onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // Closes with the custom exit animations named here instead of the system default.
        this.overridePendingTransition(R.anim.activity_out_from_top, R.anim.activity_out_to_bottom);

    }
}
