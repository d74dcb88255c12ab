/*
 * Shows the exercise ranking screen with two tabs, each backed by its own TiKuRankFragment in
 * fl_root_content; the score tab's fragment gets the argument "type" = 1. The overall tab's
 * fragment is added in initView, while the score fragment is only added the first time its tab is
 * chosen, with firstShow recording that. After that, switching tabs just shows one fragment and
 * hides the other. Each tab's selected state makes repeated taps on the current tab do nothing.
 */
package com.jalsaza.universitystrategy.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.fragment.TiKuRankFragment;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.umeng.analytics.MobclickAgent;

public class TiKuRankActivity extends BaseLoadActivity implements View.OnClickListener {

    private View tabAll, tabScore;
    private TiKuRankFragment allFragment, scoreFragment;
    /**
     * True until the score fragment has been added; after that it must only be shown or hidden,
     * not added a second time.
     */
    private boolean firstShow = true;

    @Override
    protected void initData() {
        setActionBarEnabled(true);
        setActionBarVisible(false);

    }

    @Override
    protected int setContentView() {
        return R.layout.activity_tiku_tops;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        findViewById(R.id.left_image).setOnClickListener(this);

        View v_statusbar = findViewById(R.id.v_statusbar);
        // On API levels above 18, the spacer view is resized to the status bar height.
        if (Build.VERSION.SDK_INT > 18) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.getStatusBarHeight());
            v_statusbar.setLayoutParams(params);
        }

        tabAll = findViewById(R.id.tv_tiku_tops01);
        tabAll.setSelected(true);
        tabScore = findViewById(R.id.tv_tiku_tops02);
        tabAll.setOnClickListener(this);
        tabScore.setOnClickListener(this);

        allFragment = new TiKuRankFragment();
        scoreFragment = new TiKuRankFragment();
        Bundle scoreArgs = new Bundle();
        scoreArgs.putInt("type", 1);
        scoreFragment.setArguments(scoreArgs);

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fl_root_content, allFragment)
                .show(allFragment)
                .commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image:
                onBackPressed();
                break;
            case R.id.tv_tiku_tops01:
                if (!tabAll.isSelected()) {
                    MobclickAgent.onEvent(getApplicationContext(), "rank_exe");
                    tabAll.setSelected(true);
                    tabScore.setSelected(false);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .show(allFragment)
                            .hide(scoreFragment)
                            .commit();
                }
                break;
            case R.id.tv_tiku_tops02:
                if (!tabScore.isSelected()) {
                    MobclickAgent.onEvent(getApplicationContext(), "rank_score");
                    tabAll.setSelected(false);
                    tabScore.setSelected(true);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    // The first switch adds scoreFragment, which makes it visible, and hides
                    // allFragment. Later switches only toggle visibility.
                    if (firstShow) {
                        transaction.add(R.id.fl_root_content, scoreFragment)
                                .hide(allFragment)
                                .commit();
                    } else {
                        transaction
                                .show(scoreFragment)
                                .hide(allFragment)
                                .commit();

                    }
                    firstShow = false;
                }
                break;
        }

    }


}
