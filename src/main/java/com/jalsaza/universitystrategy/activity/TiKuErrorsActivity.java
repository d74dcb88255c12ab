/*
 * Lists the user's wrong answers per subject in a seven-tab pager, with the tab, page and fragment
 * for a subject sharing one index. initView sets up the tabs, the pages and a sliding underline.
 * Tab taps move the pager through selectTab. Drag callbacks slide the underline, and page
 * selection moves the tab highlight and refreshes the page, all through currentPage and
 * indicatorX.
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
import com.jalsaza.universitystrategy.essay.TiKuErrorsPage;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.SpUtils;

public class TiKuErrorsActivity extends BaseLoadActivity implements ViewPager.OnPageChangeListener,
		View.OnClickListener {

	private UserInfoModelNew user;// 用户

	private TextView[] subjectTabs;// 切换科目的indicator
	private View indicatorLine;// 滑动显示的indicator
	private ViewPager viewPager;
	private TiKuErrorsPage[] fragments;

	/**
	 * Width of one of the seven tabs, truncated: a 720-pixel screen gives 102.
	 */
	private int itemWidth;
	private int currentPage;// 记录当前的page
	private float indicatorX;//记录当前滑动的距离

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
		actionBars.setTitle("错题本");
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

		fragments = new TiKuErrorsPage[7];
		// Page 0 always gets code 0; when subtype is "1" tabs 4 to 6 are relabeled and pages 1 to
		// 6 get codes 2, 3, 4, 8, 9, 10, otherwise 1, 3, 4, 5, 6, 7.
		fragments[0] = new TiKuErrorsPage(this, 0, user.user_id);
		if ("1".equals(user.subtype)) {
			subjectTabs[4].setText("历史");
			subjectTabs[5].setText("地理");
			subjectTabs[6].setText("政治");

			fragments[1] = new TiKuErrorsPage(this, 2, user.user_id);
			fragments[2] = new TiKuErrorsPage(this, 3, user.user_id);
			fragments[3] = new TiKuErrorsPage(this, 4, user.user_id);
			fragments[4] = new TiKuErrorsPage(this, 8, user.user_id);
			fragments[5] = new TiKuErrorsPage(this, 9, user.user_id);
			fragments[6] = new TiKuErrorsPage(this, 10, user.user_id);
		} else {
			fragments[1] = new TiKuErrorsPage(this, 1, user.user_id);
			fragments[2] = new TiKuErrorsPage(this, 3, user.user_id);
			fragments[3] = new TiKuErrorsPage(this, 4, user.user_id);
			fragments[4] = new TiKuErrorsPage(this, 5, user.user_id);
			fragments[5] = new TiKuErrorsPage(this, 6, user.user_id);
			fragments[6] = new TiKuErrorsPage(this, 7, user.user_id);
		}

		indicatorLine = findViewById(R.id.view_line);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) indicatorLine
				.getLayoutParams();
		itemWidth = AppUtils.getScreenWidth() / 7;
		// The underline is half a tab wide with margins of half that width, which centres it in
		// the tab: itemWidth 102 gives width 51 and margins of 25.
		lp.width = itemWidth / 2;
		lp.setMargins(lp.width / 2, 0, lp.width / 2, 0);
		indicatorLine.setLayoutParams(lp);

		viewPager = (ViewPager) findViewById(R.id.vp_datas);
		// Pages go to the adapter in tab order, so the pager position doubles as the index into
		// both arrays.
		viewPager.setAdapter(new ArrayPagerAdapter(fragments));
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		// Tab ids pick a page; any other view that sends clicks here, including whatever
		// setLeftImgBack wires to this listener, ends in onBackPressed.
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
		// Dragging forward from the current page, the line heads to itemWidth × (currentPage +
		// offset): page 1 with offset 0.25 and itemWidth 102 gives 127.5, stored as 127. Positions
		// matching neither branch leave the line alone.
		if (arg0 == currentPage) {
			TranslateAnimation animation = new TranslateAnimation(indicatorX,
					itemWidth * currentPage + itemWidth * arg1, 0f, 0f);
			indicatorX = (int) (itemWidth * currentPage + itemWidth * arg1);
			animation.setFillAfter(true);
			// Fill-after keeps the line at the end point, since the animation does not move the
			// view itself; a new animation starts on every scroll callback.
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
		// The difference is already a whole number, so rounding leaves it unchanged; moves
		// backward or by one page forward pass true.
		int index = Math.round(arg0 - currentPage);
		// jumped forward by more than one page
		if (index > 1) {
			fragments[arg0].refreshView(false);
		} else {
			fragments[arg0].refreshView(true);
		}
		// currentPage must be updated last, because the tab to clear is read through its old
		// value.
		subjectTabs[arg0].setSelected(true);
		subjectTabs[currentPage].setSelected(false);
		currentPage = arg0;
	}

}
