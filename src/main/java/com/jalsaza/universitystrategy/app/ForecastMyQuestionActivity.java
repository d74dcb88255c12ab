/*
 * Shows a user's forecast questions grouped by subject, with a horizontal tab strip above a
 * ViewPager that has one page per tab. Both are driven by userChannelLists: a tab's child index in
 * mRadioGroup_content and its page index are the same list position, and each entry's isSelect
 * flag marks the highlighted tab. onCreate has to find the views before initTabColumn builds the
 * list and the strip, and initData hands that same list to the adapter. Tapping a tab and
 * scrolling the pager both go through seleSubjectItem, which resets the flags, restyles every tab
 * and scrolls the strip so the chosen tab sits mid-screen. The close button or an onGoGrabEvent on
 * the EventBus finishes the screen.
 */
package com.jalsaza.universitystrategy.app;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.EventBusModel.onGoGrabEvent;
import com.jalsaza.universitystrategy.model.usuallyModel.HorizontalColumnBean;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.widget.ViewForecastMyQuestionList;

import java.util.ArrayList;

public class ForecastMyQuestionActivity extends mBaseActivity implements
		View.OnClickListener {

	/**
	 * Scrolled by selectTab so that the chosen tab is centred on the screen.
	 */
	private HorizontalScrollView horizontalScrollView;
	ViewPager vpSubjectContent;
	/**
	 * Holds one inflated tab per list entry, added in list order, so getChildAt(i) is the tab for
	 * userChannelLists position i.
	 */
	private LinearLayout mRadioGroup_content;

	/**
	 * Shared by the tab strip and MyPagerAdapter, so list order fixes both tab order and page
	 * order.
	 */
	private ArrayList<HorizontalColumnBean> userChannelLists;

	/**
	 * Handed to every page view the adapter creates, so it must be set before initData runs.
	 */
	private String user_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myforecast);
		// init comes first so user_id is ready for the pages, and initLayout must run before
		// initTabColumn and initData because both use the views it looks up.
		init();
		initLayout();
		initListener();
		initEventBus();
		initTabColumn();
		initData();
	}

	private void initData() {
		// The adapter keeps the list built in initTabColumn, so this call must come after it.
		vpSubjectContent.setAdapter(new MyPagerAdapter(userChannelLists));
		vpSubjectContent.setOnPageChangeListener(vpPicListener);
	}

	private void initListener() {
		findViewById(R.id.tvClose).setOnClickListener(this);
	}

	private void initLayout() {
		vpSubjectContent = (ViewPager) findViewById(R.id.vpSubjectContent);
		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		mRadioGroup_content = (LinearLayout) findViewById(R.id.mRadioGroup_content);
	}

	private void init() {
		user_id = getUserInfo().user_id;
		// trim() needs a non-null id from getUserInfo; an id of spaces only is replaced by an
		// empty string.
		if (TextUtils.isEmpty(user_id.trim())) {
			user_id = "";
		}

	}

	private void initTabColumn() {
		// Only the first entry added starts with isSelect true, which matches the pager opening on
		// page 0.
		userChannelLists = new ArrayList<HorizontalColumnBean>();
		HorizontalColumnBean horizontalColumnBean0 = new HorizontalColumnBean();
		horizontalColumnBean0.subjectId = "1";
		horizontalColumnBean0.subjectName = "\u7406\u6570";
		horizontalColumnBean0.isSelect = true;
		HorizontalColumnBean horizontalColumnBean = new HorizontalColumnBean();
		horizontalColumnBean.subjectId = "2";
		horizontalColumnBean.subjectName = "\u6587\u6570";
		horizontalColumnBean.isSelect = false;
		HorizontalColumnBean horizontalColumnBean1 = new HorizontalColumnBean();
		horizontalColumnBean1.subjectId = "3";
		horizontalColumnBean1.subjectName = "\u8bed\u6587";
		horizontalColumnBean1.isSelect = false;
		HorizontalColumnBean horizontalColumnBean2 = new HorizontalColumnBean();
		horizontalColumnBean2.subjectId = "4";
		horizontalColumnBean2.subjectName = "\u82f1\u8bed";
		horizontalColumnBean2.isSelect = false;
		HorizontalColumnBean horizontalColumnBean8 = new HorizontalColumnBean();
		horizontalColumnBean8.subjectId = "5";
		horizontalColumnBean8.subjectName = "\u7269\u7406";
		horizontalColumnBean8.isSelect = false;
		HorizontalColumnBean horizontalColumnBean3 = new HorizontalColumnBean();
		horizontalColumnBean3.subjectId = "6";
		horizontalColumnBean3.subjectName = "\u5316\u5b66";
		horizontalColumnBean3.isSelect = false;
		HorizontalColumnBean horizontalColumnBean4 = new HorizontalColumnBean();
		horizontalColumnBean4.subjectId = "7";
		horizontalColumnBean4.subjectName = "\u751f\u7269";
		horizontalColumnBean4.isSelect = false;
		HorizontalColumnBean horizontalColumnBean5 = new HorizontalColumnBean();
		horizontalColumnBean5.subjectId = "8";
		horizontalColumnBean5.subjectName = "\u5386\u53f2";
		horizontalColumnBean5.isSelect = false;
		HorizontalColumnBean horizontalColumnBean6 = new HorizontalColumnBean();
		horizontalColumnBean6.subjectId = "9";
		horizontalColumnBean6.subjectName = "\u5730\u7406";
		horizontalColumnBean6.isSelect = false;
		HorizontalColumnBean horizontalColumnBean7 = new HorizontalColumnBean();
		horizontalColumnBean7.subjectId = "10";
		horizontalColumnBean7.subjectName = "\u653f\u6cbb";
		horizontalColumnBean7.isSelect = false;
		userChannelLists.add(horizontalColumnBean0);
		userChannelLists.add(horizontalColumnBean);
		userChannelLists.add(horizontalColumnBean8);
		userChannelLists.add(horizontalColumnBean3);
		userChannelLists.add(horizontalColumnBean4);
		userChannelLists.add(horizontalColumnBean5);
		userChannelLists.add(horizontalColumnBean6);
		userChannelLists.add(horizontalColumnBean7);

		// Clearing the strip first keeps child indexes equal to list positions.
		mRadioGroup_content.removeAllViews();
		int count = userChannelLists.size();
		for (int i = 0; i < count; i++) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.forecast_horizontalview_item, null);
			// Each tab's view id is its position, from 0 up to count - 1.
			view.setId(i);
			TextView textView = (TextView) view
					.findViewById(R.id.horizontalSubject);
			TextView line = (TextView) view.findViewById(R.id.horizontalLine);
			textView.setText(userChannelLists.get(i).subjectName);
			if (userChannelLists.get(i).isSelect) {
				selectItrm(line, textView);
			} else {
				unSelectItrm(line, textView);
			}
			// A final copy is needed so the anonymous listener can capture the loop index.
			final int position = i;
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Restyles the tabs first and then moves the pager, which also fires
					// onPageScrolled and so calls seleSubjectItem again with the new page.
					seleSubjectItem(position);
					vpSubjectContent.setCurrentItem(position);
				}
			});

			// Adding at index i keeps the strip in list order.
			mRadioGroup_content.addView(view, i);
		}
	}

	/**
	 * Leaves exactly one entry flagged when position is in range; an out-of-range position clears
	 * every flag.
	 */
	private void selectBean(int position) {
		if (userChannelLists != null) {
			for (int i = 0; i < userChannelLists.size(); i++) {
				if (position == i) {
					userChannelLists.get(i).isSelect = true;
				} else {
					userChannelLists.get(i).isSelect = false;
				}
			}
		}
	}

	/**
	 * Centres the chosen tab: with a screen width of 1080 and a tab at left 900 with width 200,
	 * scrollX = 900 + 100 - 540 = 460. Afterwards each tab is restyled from its isSelect flag, so
	 * selectBean must run first.
	 */
	private void selectTab(int tab_postion) {
		int screenWidth = AppUtils.getScreenWidth(ForecastMyQuestionActivity.this);

		for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
			View checkView = mRadioGroup_content.getChildAt(tab_postion);

			// getMeasuredWidth and getLeft only hold real values after the strip has been laid
			// out.
			int tabWidth = checkView.getMeasuredWidth();
			int tabLeft = checkView.getLeft();
			int scrollX = tabLeft + tabWidth / 2 - screenWidth / 2;
			horizontalScrollView.smoothScrollTo(scrollX, 0);
		}
		// Assumes the strip has one child for every list entry, as initTabColumn builds it.
		for (int i = 0; i < userChannelLists.size(); i++) {
			View childView = mRadioGroup_content.getChildAt(i);
			TextView textView = (TextView) childView
					.findViewById(R.id.horizontalSubject);
			TextView line = (TextView) childView
					.findViewById(R.id.horizontalLine);

			if (userChannelLists.get(i).isSelect) {
				selectItrm(line, textView);
			} else {
				unSelectItrm(line, textView);
			}
		}
	}

	/**
	 * Builds a new ViewForecastMyQuestionList for each page the pager asks for, set up with the
	 * activity's user_id and the subjectId at that position. destroyItem removes the view when the
	 * pager drops the page.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		private ArrayList<HorizontalColumnBean> list;

		public MyPagerAdapter(ArrayList<HorizontalColumnBean> list) {
			this.list = list;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// The object returned by instantiateItem is the page view itself, so identity
			// comparison is enough.
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			ViewForecastMyQuestionList viewForecastModelAppear = new ViewForecastMyQuestionList(
					ForecastMyQuestionActivity.this);

			viewForecastModelAppear.setUserId(user_id);
			viewForecastModelAppear.setSubjectId(list.get(position).subjectId);
			((ViewPager) container).addView(viewForecastModelAppear);
			// Returning the view makes it the page key checked by isViewFromObject and removed in
			// destroyItem.
			return viewForecastModelAppear;
		}
	}

	/* 选中监听器 */
	ViewPager.OnPageChangeListener vpPicListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// During a drag this runs on every frame with the index of the leftmost visible page.
			// Dragging right from page 2 keeps tab 2 highlighted until page 3 settles, while
			// dragging left to page 1 switches to tab 1 at once.
			seleSubjectItem(arg0);
		}

		@Override
		public void onPageSelected(int arg0) {

		}

	};

	/**
	 * Registered by name in initEventBus and closes this screen when an onGoGrabEvent is posted.
	 */
	public void onGoGrabEvent(onGoGrabEvent goGrabEvent) {
		System.out.println("recive my info click ");
		finish();
	}

	private void initEventBus() {
		// 在事件总线上注册这个订阅者
		try {
			// Registers the methods named onGoGrabEvent as handlers. Any exception is swallowed,
			// so the screen still opens without the event link.
			EventBus.getDefault().register(this, "onGoGrabEvent");
		} catch (Exception e) {
		}
	}

	/* 如果选中，改变textview和底部线的颜色 */
	private void selectItrm(TextView line, TextView text) {
		// Shows the underline and applies the selected text colour.
		line.setVisibility(View.VISIBLE);
		text.setTextColor(getResources().getColor(
				R.color.subject_name_select_color));
	}

	/* 如果未选中，改变textview和底部线的颜色 */
	private void unSelectItrm(TextView line, TextView text) {
		// INVISIBLE rather than GONE keeps the line's space, so a tab's height stays the same
		// whether it is selected or not.
		line.setVisibility(View.INVISIBLE);
		text.setTextColor(getResources().getColor(
				R.color.subject_name_nomal_color));
	}

	protected void seleSubjectItem(int position) {
		// Skips the update while the views have not yet been looked up.
		if (horizontalScrollView != null) {
			selectBean(position);
			selectTab(position);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvClose:
			finish();
			break;
		default:
			break;
		}

	}

	private void unRegisterListener() {
		findViewById(R.id.tvClose).setOnClickListener(null);
	}

	@Override
	protected void onDestroy() {
		try {
			// Cancels pending requests, leaves the bus and drops the click listener. Exceptions
			// are only printed, so super.onDestroy is still reached.
			RequestManager.cancelAll();
			EventBus.getDefault().unregister(this);
			unRegisterListener();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
		super.onDestroy();
	}

}
