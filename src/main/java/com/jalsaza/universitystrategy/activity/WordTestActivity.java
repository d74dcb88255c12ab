/*
 * Shows the vocabulary-size test screen from activity_word_test: initData turns the action bar on
 * before initView titles it, and nothing else is loaded.
 */
package com.jalsaza.universitystrategy.activity;

import android.os.Bundle;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;

/**
 * 单词量测试
 */
public class WordTestActivity extends BaseLoadActivity {
    @Override protected void initData() {
        setActionBarEnabled(true);
    }

    @Override protected int setContentView() {
        return R.layout.activity_word_test;
    }

    @Override public void initView(Bundle savedInstanceState) {
        // The title goes on the header that initData enabled.
        actionBars.setTitle("单词量测试");
    }


}
