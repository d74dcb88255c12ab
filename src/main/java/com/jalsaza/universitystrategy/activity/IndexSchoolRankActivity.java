/*
 * Loads the list of university ranking tabs from the server and shows them in a ViewPager that can
 * be swiped in both directions, with the current tab's name shown above it. initView shows a
 * one-time hint overlay, registers the page listener and starts loadRankTabs. On success,
 * showRankList picks the tab whose id matches the rankId passed in the Intent and builds
 * SchoolRankPagerAdapter. onPageSelected maps each virtual page back to a real tab by remainder,
 * and the left and right arrows step the pager one page at a time.
 */
package com.jalsaza.universitystrategy.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.SchoolRankPagerAdapter;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.SchRankLTabResModel;
import com.jalsaza.universitystrategy.model.usuallyModel.SchoolRankItem;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;

/**
 * 大学排行Activity
 */
public class IndexSchoolRankActivity extends BaseLoadActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private SchRankLTabResModel rankModel;

    private String rankId = "0";
    private ViewPager rankPager;
    private int selectedRankIndex = 0;
    private TextView tabNameText;

    @Override
    protected void initData() {
        setActionBarEnabled(true);
        // This is null when the extra is missing; showRankList then matches no item and the pager
        // starts on tab 0.
        rankId = getIntent().getStringExtra("RANKID_Falg");
    }

    @Override
    public int setContentView() {
        return R.layout.activity_index_schoolrank;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setTitleText("大学排行");
        actionBars.setLeftImgBack(this);
        tabNameText = (TextView) findViewById(R.id.tvTabName);
        rankPager = (ViewPager) findViewById(R.id.vpSchoolList);
        findViewById(R.id.ivLeft).setOnClickListener(this);
        findViewById(R.id.ivRight).setOnClickListener(this);
        View ibBg = findViewById(R.id.ibBg);
        // The flag is cleared as soon as the hint is shown, so the overlay appears only on the
        // first opening; a tap on it later hides it in onClick.
        boolean isfirst = SpUtils.isFirstOpenRanklist();
        if (isfirst) {
            ibBg.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this,R.anim.popup_share_enter);
            ibBg.setAnimation(animation);
            ibBg.setOnClickListener(this);
            SpUtils.setFirstOpenRanklist(false);
        } else {
            ibBg.setVisibility(View.GONE);
        }
        rankPager.addOnPageChangeListener(this);
        loadRankTabs();
    }

    protected void loadRankTabs() {
        setLoading(true);
        String url = HttpUtils.formatUrl(AppConstants.SCHOOL_RANK_TABS, 0);
        HttpUtils.getInstance().request(url, new ResponseListener() {

            @Override
            public void onResponse(String res) {
                // Loading stops before parsing so every outcome below clears the spinner. A null
                // parse shows a JSON error, and an errcode other than "0" shows the server's
                // message. A success with no res body leaves the screen empty with no tip.
                setLoading(false);
                rankModel = HttpUtils.parseJson(res, SchRankLTabResModel.class);
                if (rankModel == null) {
                    CommonUtils.showErrorTip(IndexSchoolRankActivity.this, R.string.info_json_error);
                } else if (!"0".equals(rankModel.errcode)) {
                    CommonUtils.showErrorTip(IndexSchoolRankActivity.this, rankModel.errmsg);
                } else if (rankModel.res != null) {
                    showRankList();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                setLoading(false);
                CommonUtils.showErrorTip(IndexSchoolRankActivity.this, R.string.has_no_network);
            }
        }).setTag(this.toString());
    }

    private void showRankList() {
        // An empty rank_list sets no adapter, so no pages exist and onPageSelected is never
        // reached.
        if (!AppUtils.isCollectionEmpty(rankModel.res.rank_list)) {
            for (SchoolRankItem r : rankModel.res.rank_list) {
                // With no matching rank_id, selectedRankIndex keeps its initial 0.
                if (rankId != null) {
                    if (rankId.equals(r.rank_id)) {
                        selectedRankIndex = rankModel.res.rank_list.indexOf(r);
                    }
                }
            }
            rankPager.setAdapter(new SchoolRankPagerAdapter(this, rankModel.res.rank_list));
            // start far from position 0 so the pager can be swiped both ways
            rankPager.setCurrentItem(selectedRankIndex + rankModel.res.rank_list.size() * 10);
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // Reduces the virtual position to a real tab index: page 52 with 5 tabs gives 52 % 5 = 2,
        // and stepping left to 51 gives 1. The list is non-empty here because the adapter only
        // exists after showRankList passed its emptiness check.
        position = position % rankModel.res.rank_list.size();
        tabNameText.setText(rankModel.res.rank_list.get(position).rank_name);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivLeft:
                // Moves one virtual page; onPageSelected then updates the tab name.
                rankPager.setCurrentItem(rankPager.getCurrentItem() - 1);
                break;
            case R.id.ivRight:
                rankPager.setCurrentItem(rankPager.getCurrentItem() + 1);
                break;
            case R.id.ibBg:
                // Plays the exit animation on the hint overlay as it is set to GONE.
                Animation animation = AnimationUtils.loadAnimation(IndexSchoolRankActivity.this, R.anim.popup_share_exit);
                v.setAnimation(animation);
                v.setVisibility(View.GONE);
                break;
            case R.id.left_image:
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
