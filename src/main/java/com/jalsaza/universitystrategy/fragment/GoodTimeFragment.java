/*
 * Shows four user-ranking pages, for the hour, day, week and year periods, in a LazyViewPager with
 * four tab buttons and a marker line that slides under the active tab. createView builds the pager
 * with one UserRankingFragment per period for the stored user's id, and it registers this fragment
 * as both the tab click listener and the page listener. initData sizes the marker to one tab
 * width, so it needs createView to have run first. onPageSelected records currentPage, and
 * onPageScrolled uses it to pick which drag to follow and to animate the marker from lastOffsetX
 * to the new offset.
 */
package com.jalsaza.universitystrategy.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.ListPagerAdapter;
import com.jalsaza.universitystrategy.base.BaseFragment;
import com.jalsaza.universitystrategy.essay.UserRankingFragment;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.LazyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 按小时/天/周/年切换的用户排行页面
 */

public class GoodTimeFragment extends BaseFragment implements View.OnClickListener,
		LazyViewPager.OnPageChangeListener {

	/**
	 * Indicator under the tabs; it is moved only by TranslateAnimation, never by changing its
	 * layout position.
	 */
	private View          markLine;
	/**
	 * A quarter of the screen width, one slot per tab; a 1080 px wide screen gives 270.
	 */
	private int           tabWidth;
	private LazyViewPager viewPager;
	private int           currentPage;
	/**
	 * X position where the last marker animation ended, used as the start of the next one so the
	 * marker continues from where it stopped.
	 */
	private int           lastOffsetX;

	@Override
	public void onClick(View v) {
		// Tab ids map to page indices 0 to 3, in the same order the period fragments are added in
		// createView.
		switch (v.getId()) {
			case R.id.goodHour:
				viewPager.setCurrentItem(0);
				break;
			case R.id.goodDay:
				viewPager.setCurrentItem(1);
				break;
			case R.id.goodWeek:
				viewPager.setCurrentItem(2);
				break;
			case R.id.goodYear:
				viewPager.setCurrentItem(3);
				break;
			default:
				break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// With tabWidth 270 and currentPage 1, dragging toward page 2 reports position 1 and takes
		// this branch: at offset 0.5 the target is 270 + 135 = 405. Dragging toward page 0 reports
		// position 0, which takes the branch below: 0 + 135 = 135. Scroll events for any other
		// position are ignored.
		if (position == currentPage) {
			TranslateAnimation translateAnimation = new TranslateAnimation(lastOffsetX, currentPage *
					tabWidth +
					tabWidth
							* positionOffset, 0, 0);
			// The target is truncated to whole pixels before it is stored as the next start point.
			lastOffsetX = (int) (currentPage * tabWidth + tabWidth * positionOffset);
			// Fill-after keeps the marker drawn at the end offset, because the animation does not
			// move the view itself.
			translateAnimation.setFillAfter(true);
			translateAnimation.setDuration(500);
			markLine.startAnimation(translateAnimation);
		} else if ((position + 1) == currentPage) {
			TranslateAnimation translateAnimation = new TranslateAnimation(lastOffsetX, tabWidth *
					position +
					tabWidth
							* positionOffset, 0, 0);
			lastOffsetX = (int) (tabWidth * position + tabWidth * positionOffset);
			translateAnimation.setFillAfter(true);
			translateAnimation.setDuration(500);
			markLine.startAnimation(translateAnimation);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Only a completed selection changes currentPage, so while a drag is in progress the
		// branch choice in onPageScrolled uses the previously selected page.
		currentPage = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle
			savedInstanceState) {
		rootView = View.inflate(hostActivity, R.layout.fragment_hongren, null);
		tabWidth = AppUtils.getScreenWidth() / 4;
		markLine = rootView.findViewById(R.id.mark_line);
		rootView.findViewById(R.id.goodHour).setOnClickListener(this);
		rootView.findViewById(R.id.goodDay).setOnClickListener(this);
		rootView.findViewById(R.id.goodWeek).setOnClickListener(this);
		rootView.findViewById(R.id.goodYear).setOnClickListener(this);
		viewPager = (LazyViewPager) rootView.findViewById(R.id.lvp_content);
		// The stored user info must be present, because its user_id is read for every page.
		UserInfoModelNew userInfo = SpUtils.getUserInfo();
		List userRankingFragments = new ArrayList<>();
		userRankingFragments.add(new UserRankingFragment(hostActivity, userInfo.user_id, false,
				RankFragment.Period.Hours));
		userRankingFragments.add(new UserRankingFragment(hostActivity, userInfo.user_id, false,
				RankFragment.Period.Days));
		userRankingFragments.add(new UserRankingFragment(hostActivity, userInfo.user_id, false,
				RankFragment.Period.Weeks));
		userRankingFragments.add(new UserRankingFragment(hostActivity, userInfo.user_id, false,
				RankFragment.Period.Years));
		viewPager.setAdapter(new ListPagerAdapter(userRankingFragments));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(this);
		return rootView;
	}

	@Override
	public void initData() {
		// Setting the marker's width to tabWidth makes it cover exactly one tab, matching the
		// offsets computed in onPageScrolled.
		ViewGroup.LayoutParams layoutParams = markLine.getLayoutParams();
		layoutParams.width = tabWidth;
		markLine.setLayoutParams(layoutParams);
	}
}
