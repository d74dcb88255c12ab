/*
 * Shows the signed-in user's practice records in a seven-tab pager, one page per subject, where
 * tab index, page index and fragment index are the same number. initView builds the tabs and
 * pages. onClick turns a tab tap into a pager move. onPageScrolled slides the underline beneath
 * the tabs, and onPageSelected swaps the highlighted tab and refreshes the page. currentPage and
 * indicatorX are the state these callbacks share.
 */
package com.jalsaza.universitystrategy.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.ArrayPagerAdapter;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.essay.TiKuDataPage;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.SpUtils;

public class TiKuDatasActivity extends BaseLoadActivity implements ViewPager.OnPageChangeListener,
		View.OnClickListener {

	/**
	 * Set by initData from SpUtils; initView reads user_id and subtype from it, so initView fails
	 * on null if initData has not run first.
	 */
	private UserInfoModelNew user;

	private TextView[] subjectTabs;// 科目选择Tab
	private View indicatorLine;// 科目选择指示线

	private ViewPager viewPager;

	private TiKuDataPage[] fragments;

	/**
	 * One tab's width in pixels, the screen width split seven ways and truncated; a 1080-pixel
	 * screen gives 154.
	 */
	private int itemWidth;

	private int currentPage;
	/**
	 * Where the underline was last animated to, kept in whole pixels; each new animation starts
	 * here so the line carries on from where it stopped.
	 */
	private float indicatorX;

	@Override
	protected void initData() {
		setActionBarEnabled(true);
		user = SpUtils.getUserInfo();
	}

	@Override
	protected int setContentView() {
		return R.layout.activity_tiku_datas;
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		actionBars.setTitle("练习记录");
		actionBars.setLeftImgBack(this);

		subjectTabs = new TextView[7];
		subjectTabs[0] = (TextView) findViewById(R.id.tv_subject_00);
		subjectTabs[0].setOnClickListener(this);
		subjectTabs[0].setSelected(true);
		subjectTabs[1] = (TextView) findViewById(R.id.tv_subject_01);
		subjectTabs[1].setOnClickListener(this);
		subjectTabs[2] = (TextView) findViewById(R.id.tv_subject_02);
		subjectTabs[2].setOnClickListener(this);
		subjectTabs[3] = (TextView) findViewById(R.id.tv_subject_03);
		subjectTabs[3].setOnClickListener(this);
		subjectTabs[4] = (TextView) findViewById(R.id.tv_subject_04);
		subjectTabs[4].setOnClickListener(this);
		subjectTabs[5] = (TextView) findViewById(R.id.tv_subject_05);
		subjectTabs[5].setOnClickListener(this);
		subjectTabs[6] = (TextView) findViewById(R.id.tv_subject_06);
		subjectTabs[6].setOnClickListener(this);

		fragments = new TiKuDataPage[7];
		fragments[0] = new TiKuDataPage(this, 0, user.user_id);
		// Subtype "1" relabels tabs 4 to 6 and gives pages 1 to 6 the codes 2, 3, 4, 8, 9, 10
		// instead of 1, 3, 4, 5, 6, 7; page 0 gets code 0 either way.
		if ("1".equals(user.subtype)) {
			subjectTabs[4].setText("历史");
			subjectTabs[5].setText("地理");
			subjectTabs[6].setText("政治");

			fragments[1] = new TiKuDataPage(this, 2, user.user_id);
			fragments[2] = new TiKuDataPage(this, 3, user.user_id);
			fragments[3] = new TiKuDataPage(this, 4, user.user_id);
			fragments[4] = new TiKuDataPage(this, 8, user.user_id);
			fragments[5] = new TiKuDataPage(this, 9, user.user_id);
			fragments[6] = new TiKuDataPage(this, 10, user.user_id);
		} else {
			fragments[1] = new TiKuDataPage(this, 1, user.user_id);
			fragments[2] = new TiKuDataPage(this, 3, user.user_id);
			fragments[3] = new TiKuDataPage(this, 4, user.user_id);
			fragments[4] = new TiKuDataPage(this, 5, user.user_id);
			fragments[5] = new TiKuDataPage(this, 6, user.user_id);
			fragments[6] = new TiKuDataPage(this, 7, user.user_id);
		}

		indicatorLine = findViewById(R.id.view_line);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) indicatorLine
				.getLayoutParams();
		itemWidth = AppUtils.getScreenWidth() / 7;
		// The underline is half a tab wide with a quarter-tab margin on each side, so it is
		// centred in its tab: at itemWidth 154 it is 77 wide with 38 on each side.
		lp.width = itemWidth / 2;
		lp.setMargins(lp.width / 2, 0, lp.width / 2, 0);
		indicatorLine.setLayoutParams(lp);

		viewPager = (ViewPager) findViewById(R.id.vp_datas);
		viewPager.setAdapter(new ArrayPagerAdapter(fragments));
		viewPager.setOnPageChangeListener(this);

	}

	@Override
	public void onClick(View v) {
		// Any click that is not from one of the seven tabs falls to default and leaves the screen;
		// setLeftImgBack is given this activity as its listener.
		switch (v.getId()) {
		case R.id.tv_subject_00:
			selectTab(0);
			break;
		case R.id.tv_subject_01:
			selectTab(1);
			break;
		case R.id.tv_subject_02:
			selectTab(2);
			break;
		case R.id.tv_subject_03:
			selectTab(3);
			break;
		case R.id.tv_subject_04:
			selectTab(4);
			break;
		case R.id.tv_subject_05:
			selectTab(5);
			break;
		case R.id.tv_subject_06:
			selectTab(6);
			break;
		default:
			onBackPressed();
			break;
		}
	}

	public void selectTab(int position) {
		if (viewPager.getCurrentItem() != position) {
			viewPager.setCurrentItem(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		// arg0 is the left page in view and arg1 the fraction scrolled past it; dragging from the
		// current page toward the next, the target is itemWidth × (currentPage + arg1), so
		// itemWidth 154, page 2 and arg1 0.5 give 385. Any other position leaves the line where it
		// is.
		if (arg0 == currentPage) {
			TranslateAnimation animation = new TranslateAnimation(indicatorX,
					itemWidth * currentPage + itemWidth * arg1, 0f, 0f);
			indicatorX = (int) (itemWidth * currentPage + itemWidth * arg1);
			// A TranslateAnimation does not move the view's layout, so fill-after is what holds
			// the line at its target; each callback replaces the running animation with a new one.
			animation.setFillAfter(true);
			animation.setDuration(500);
			indicatorLine.startAnimation(animation);
		} else if (arg0 + 1 == currentPage) {
			TranslateAnimation animation = new TranslateAnimation(indicatorX,
					itemWidth * arg0 + itemWidth * arg1, 0f, 0f);
			indicatorX = (int) (itemWidth * arg0 + itemWidth * arg1);
			animation.setFillAfter(true);
			animation.setDuration(500);
			indicatorLine.startAnimation(animation);
		}
	}

	@Override
	public void onPageSelected(int arg0) {
		// A backward move or a one-page forward move refreshes with true.
		int index = Math.round(arg0 - currentPage);
		// jumped forward by more than one page
		if (index > 1) {
			fragments[arg0].refreshView(false);
		} else {
			fragments[arg0].refreshView(true);
		}
		// The old tab is cleared after the new one is highlighted, and currentPage changes last,
		// because the distance above and the tab to clear both need its old value.
		subjectTabs[arg0].setSelected(true);
		subjectTabs[currentPage].setSelected(false);
		currentPage = arg0;
	}
}
