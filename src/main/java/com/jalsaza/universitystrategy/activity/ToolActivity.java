/*
 * Menu of five admission tools: each tool entry's click opens its own screen, and the action bar's
 * back image goes back. All clicks are handled by the single onClick switch.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;

public class ToolActivity extends BaseLoadActivity implements View.OnClickListener {
    @Override
    protected void initData() {

    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setTitle("报考工具");
        actionBars.setLeftImgBack(this);
        // Each tool view registers this activity as its listener, and onClick must have a case for
        // each id registered here.
        findViewById(R.id.tvgkcf).setOnClickListener(this);
        findViewById(R.id.tvgslqx).setOnClickListener(this);
        findViewById(R.id.tvfslqx).setOnClickListener(this);
        findViewById(R.id.tvzylqx).setOnClickListener(this);
        findViewById(R.id.tvyxzj).setOnClickListener(this);

    }

    @Override
    public int setContentView() {
        return R.layout.activity_tool;
    }

    /**
     * Dispatches on the clicked view's id. Ids with no case, including any unregistered view, fall
     * to default and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvgkcf:
                startActivity(new Intent(this, AstScoreSearch.class));
                break;
            case R.id.tvgslqx:
                startActivity(new Intent(this, ProvinceLineSearch.class));
                break;
            case R.id.tvfslqx:
                startActivity(new Intent(this, SchoolEnrollActivity.class));
                break;
            case R.id.tvzylqx:
                startActivity(new Intent(this, ToolSpecialtyActivity.class));
                break;
            case R.id.tvyxzj:
                startActivity(new Intent(this, SchoolRealActivity.class));
                break;
            case R.id.left_image:
                onBackPressed();
                break;
            default:
                break;
        }
    }

}
