/*
 * Hosts the FM screens in one fragment container above a music control bar. A non-empty
 * "threeListId" extra opens FmFindSecondFragment for that id; otherwise FmHomeFragment is shown
 * with the "isPush" flag. The bar binds to the music service on resume and unbinds on pause. When
 * the screen was opened from a push, back starts MainActivity instead.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.fragment.FmFindSecondFragment;
import com.jalsaza.universitystrategy.fragment.FmHomeFragment;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.FragmentUtils;
import com.jalsaza.universitystrategy.widget.ViewMusicBottomBar;

public class FMActivity extends BaseLoadActivity {

	public Fragment currentFragment;
	private boolean fromPush;
	private ViewMusicBottomBar musicBottomBar;

	@Override
	protected void initData() {
		setActionBarVisible(false);
		setActionBarEnabled(true);
	}

	@Override
	protected int setContentView() {
		return R.layout.activity_fm;
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		fromPush = getIntent().getBooleanExtra("isPush", false);
		String id=getIntent().getStringExtra("threeListId");
		View statusbarView = findViewById(R.id.v_statusbar);
		// On API 19 and above, the placeholder view is resized to the status bar height.
		if (Build.VERSION.SDK_INT > 18) {
			statusbarView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.getStatusBarHeight()));
		}
		if (AppUtils.isEmuiRom()) {
			statusbarView.setBackgroundColor(Color.TRANSPARENT);
		}
		FmHomeFragment fmHomeFragment = new FmHomeFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isPush", fromPush);
		fmHomeFragment.setArguments(bundle);
		musicBottomBar = (ViewMusicBottomBar) findViewById(R.id.mViewMusicBottomBar);
		if(!TextUtils.isEmpty(id)){
			FmFindSecondFragment   findSecondFragment=new FmFindSecondFragment();
			Bundle secondBundle=new Bundle();
			secondBundle.putString("id",id);
			findSecondFragment.setArguments(secondBundle);
			// No fragment is shown yet, so null is passed as the fragment to switch from.
			currentFragment = FragmentUtils.switchFragmentByInstance(getSupportFragmentManager(), R.id.frame_content, null, findSecondFragment, null);
		}else{
			currentFragment = FragmentUtils.switchFragmentByInstance(getSupportFragmentManager(), R.id.frame_content, currentFragment, fmHomeFragment, null);
		}

	}

	/**
	 * Returns the bar found in initView, or null if called before initView.
	 */
	public ViewMusicBottomBar getMusicBottomBar() {
		return musicBottomBar;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (musicBottomBar != null) {
			// The bar is refreshed after binding in onResume and again after unbinding in onPause.
			musicBottomBar.bindMusicService();
			musicBottomBar.refreshPlaying();
		}
	}

	@Override
	protected void onPause() {
		if (musicBottomBar != null) {
			musicBottomBar.unbindMusicService();
			musicBottomBar.refreshPlaying();
		}
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// Opened from a push, back starts MainActivity with FLAG_ACTIVITY_CLEAR_TASK and finishes
		// this activity, instead of the normal back behaviour.
		if (fromPush) {
			startActivity(new Intent(FMActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
			finish();
		} else {
			super.onBackPressed();
		}
	}
}
