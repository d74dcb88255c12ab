/*
 * Shows a ranking screen with two tabs that swap fragments inside the vpGoodPostContent container:
 * the first tab shows RankFragment, the second GoodTimeFragment.
 * FragmentUtils.switchFragmentByClass receives the fragment now shown and returns the one it
 * switched to, which is kept in currentFragment for the next switch.
 */
package com.jalsaza.universitystrategy.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseFragment;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.fragment.GoodTimeFragment;
import com.jalsaza.universitystrategy.fragment.RankFragment;
import com.jalsaza.universitystrategy.utils.FragmentUtils;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;

import java.util.ArrayList;

public class UserRankingListActivity extends BaseLoadActivity implements View.OnClickListener {
	private LoadingDialog loadingDialog;
	private View cancelButton;
	private TextView goodRankingTab, postRankingTab;
	private ArrayList<BaseFragment> fragmentList;
	/**
	 * Null until the first switch in setupFragments; each later switch must pass the previous
	 * value back in.
	 */
	private Fragment currentFragment;

	@Override
	protected void initData() {
		// The shared action bar is hidden here; btCancel handles going back.
		setActionBarVisible(false);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		cancelButton = findViewById(R.id.btCancel);
		goodRankingTab = (TextView) findViewById(R.id.tvGoodRankingName);
		postRankingTab = (TextView) findViewById(R.id.tvPostRankingName);
		// The first tab starts selected to match RankFragment, which setupFragments shows first.
		goodRankingTab.setSelected(true);
		bindListeners();
		setupFragments();
	}

	private void setupFragments() {
		fragmentList = new ArrayList<>();
		fragmentList.add(new RankFragment());
		fragmentList.add(new GoodTimeFragment());
		currentFragment = FragmentUtils.switchFragmentByClass(getSupportFragmentManager(), R.id.vpGoodPostContent, currentFragment, RankFragment.class, null);
	}

	/**
	 * Creates the dialog on the first call and returns that same instance afterward.
	 */
	public LoadingDialog getLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		return loadingDialog;
	}

	private void bindListeners() {
		cancelButton.setOnClickListener(this);
		goodRankingTab.setOnClickListener(this);
		postRankingTab.setOnClickListener(this);
	}

	@Override
	public int setContentView() {
		return R.layout.activity_rankinglist;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btCancel:
				onBackPressed();
				break;
			case R.id.tvGoodRankingName:
				// Both tabs' selection flags and text colors are set together, so exactly one tab
				// looks selected.
				goodRankingTab.setSelected(true);
				postRankingTab.setSelected(false);
				goodRankingTab.setTextColor(-1);
				postRankingTab.setTextColor(0xff48c8f7);
				// The util switches away from currentFragment, and the fragment it returns becomes
				// current.
				currentFragment = FragmentUtils.switchFragmentByClass(getSupportFragmentManager(), R.id.vpGoodPostContent, currentFragment, RankFragment.class, null);
				break;
			case R.id.tvPostRankingName:
				postRankingTab.setSelected(true);
				goodRankingTab.setSelected(false);
				postRankingTab.setBackgroundResource(R.drawable.rankingborder_right_selected);
				postRankingTab.setTextColor(-1);
				goodRankingTab.setTextColor(0xff48c8f7);
				currentFragment = FragmentUtils.switchFragmentByClass(getSupportFragmentManager(), R.id.vpGoodPostContent, currentFragment, GoodTimeFragment.class, null);
				break;
		}
	}
}
