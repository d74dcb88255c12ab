/*
 * Runs the lesson center screen: a title drop-down chooses a grade, a row of subject tabs comes
 * from the server, and a ViewPager holds one LessonsFragment per tab. handleIntent, called from
 * initView or onNewIntent, reads the grade and subject ids, defaults both to "0" and calls
 * loadMenus. renderMenus rebuilds the tabs and pages, selects the tab whose id matches the
 * subject, and feeds the first response straight to that page. Later tab changes go through
 * onPageSelected, which asks the selected fragment to request its own lessons. gradeId, subjectId
 * and selectedTabIndex are shared by all these paths, and the popup is created on the first title
 * tap.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.ArrayPagerAdapter;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.essay.LessonsFragment;
import com.jalsaza.universitystrategy.model.interfaceModel.LessonsModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.LessonSubjectPopup;
import com.jalsaza.universitystrategy.widget.SubjectIndicatorView;
import com.umeng.analytics.MobclickAgent;

public class LessonsActivity extends BaseLoadActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, PopupWindow.OnDismissListener, LessonSubjectPopup.OnSubjectSelectedListener {

	private LinearLayout indicatorLayout;
	private ViewPager lessonPager;
	private String gradeId;
	/**
	 * One fragment per subject tab, in the same order as the children of indicatorLayout.
	 */
	private LessonsFragment[] pageViews;
	private LessonSubjectPopup popupMenu;
	/**
	 * Index of the tab marked selected. onPageSelected clears that child before selecting the new
	 * one, so the index has to point at an existing child.
	 */
	private int selectedTabIndex;
	private String subjectId;
	private TextView titleView;
	private UserInfoModelNew user;

	@Override
	protected void initData() {
		setActionBarEnabled(true);
		user = SpUtils.getUserInfo();
	}

	@Override
	protected int setContentView() {
		return R.layout.activity_lesson_center;
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		actionBars.setLeftImgBack(this);
		TextView button = actionBars.getRightButton();
		button.setText("学习清单");
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(this);
		titleView = actionBars.getTitleView();
		titleView.setText("高中课程");
		// The title is sized to its text, so the arrow drawable set in updateTitleArrow sits right
		// after the words.
		ViewGroup.LayoutParams layoutParams = titleView.getLayoutParams();
		layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		titleView.setOnClickListener(this);
		titleView.setLayoutParams(layoutParams);
		titleView.setCompoundDrawablePadding(AppUtils.dpToPx(5.0F));
		updateTitleArrow(false);
		indicatorLayout = (LinearLayout) findViewById(R.id.ll_indicators);
		lessonPager = (ViewPager) findViewById(R.id.vp_lessons);
		handleIntent(getIntent());
	}

	private void handleIntent(Intent intent) {
		// The previous grade is read before the field is overwritten, and it decides whether
		// loadMenus must reset the tabs. A new Intent for the same grade keeps them.
		String oldGrade = TextUtils.isEmpty(this.gradeId) ? "0" : this.gradeId;
		this.gradeId = intent.getStringExtra("grade_id");
		if (TextUtils.isEmpty(this.gradeId)) this.gradeId = "0";
		this.subjectId = intent.getStringExtra("subject_id");
		if (TextUtils.isEmpty(this.subjectId)) this.subjectId = "0";
		setTitleForGrade(this.gradeId);
		setLoading(true);
		loadMenus(this.gradeId, this.subjectId, !this.gradeId.equals(oldGrade));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		handleIntent(intent);
	}

	private void setTitleForGrade(String grade) {
		// Grades "0" to "3" each set a title; any other value leaves the current title unchanged.
		if ("0".equals(grade)) {
			actionBars.setTitleText("高中课程");
		} else if ("1".equals(grade)) {
			actionBars.setTitleText("高一课程");
		} else if ("2".equals(grade)) {
			actionBars.setTitleText("高二课程");
		} else if ("3".equals(grade)) {
			actionBars.setTitleText("高三课程");
		}
	}

	private void updateTitleArrow(boolean isOpen) {
		if (titleView != null) {
			if (isOpen) {
				titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_lesson_uparrow, 0);
			} else {
				titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_lesson_downarrow, 0);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_image:
			onBackPressed();
			break;
		case R.id.right_button:
			MobclickAgent.onEvent(getApplicationContext(),
					"wanna_study_lesson");
			Intent intent = new Intent(this, LessonHasBuyActivity.class);
			startActivity(intent);
			break;

		default:
			// Indicator views are tested before plain TextViews, so a tab click never opens the
			// grade menu. A click on the tab already selected, or on a view not in
			// indicatorLayout, does nothing.
			if (v instanceof SubjectIndicatorView) {
				int index = indicatorLayout.indexOfChild(v);
				if (index == -1 || index == selectedTabIndex) return;
				this.subjectId = v.getTag().toString();
				// Changing the page fires onPageSelected, which does the loading for the new tab.
				lessonPager.setCurrentItem(index);
			} else if (v instanceof TextView) {
				if (popupMenu == null) {
					// gradeId is parsed as an int here, so it has to hold a numeric string.
					showPopupMenu(gradeToMenuIndex(Integer.parseInt(gradeId)));
				} else {
					// Tapping the title while the menu is open closes it, and onDismiss then turns
					// the arrow back down.
					if (popupMenu.isShowing()) {
						popupMenu.dismiss();
					} else {
						updateTitleArrow(true);
						popupMenu.showAsDropDown(actionBars);
						popupMenu.setSelected(gradeToMenuIndex(Integer.parseInt(gradeId)));
					}
				}
			}

			break;
		}
	}

	private void showPopupMenu(int grade) {
		View contentView = View.inflate(this, R.layout.popup_lessons, null);
		popupMenu = new LessonSubjectPopup(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupMenu.setSelected(grade);
		popupMenu.setOnSubjectSelectedListener(this);
		popupMenu.setOnDismissListener(this);
		updateTitleArrow(true);
		popupMenu.showAsDropDown(actionBars);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// The order matters: the old tab is cleared using the previous selectedTabIndex before
		// that index is replaced.
		indicatorLayout.getChildAt(this.selectedTabIndex).setSelected(false);
		indicatorLayout.getChildAt(position).setSelected(true);
		this.selectedTabIndex = position;
		this.subjectId = indicatorLayout.getChildAt(position).getTag().toString();
		// Each page switch starts a fresh request for the new subject under the current grade.
		this.pageViews[selectedTabIndex].requestLessons(this.gradeId, this.subjectId, true, true);
	}

	@Override
	public void onSubjectSelected(int index) {
		String newGradeId;
		// Menu indices above 3 fall back to grade "0", and indices 0 to 3 become the grade string
		// itself, so 2 becomes "2". Choosing the grade already shown does nothing.
		if (index > 3)
			newGradeId = "0";
		else newGradeId = String.valueOf(index);

		if (!newGradeId.equals(this.gradeId)) {
			this.gradeId = newGradeId;
			this.subjectId = "0";
			// A new grade resets the subject to "0" and rebuilds all tabs from scratch.
			loadMenus(this.gradeId, this.subjectId, true);
			switch (index) {
			case 0:
				break;

			case 1:
				actionBars.setTitleText("高一课程");
				break;
			case 2:
				actionBars.setTitleText("高二课程");
				break;
			case 3:
				actionBars.setTitleText("高三课程");
				break;
			case 4:
				actionBars.setTitleText("高中课程");
				break;
			}
		}
	}

	private void loadMenus(final String gradeId, final String subjectId, final boolean reset) {
		// The user id and its computed token go in the URL alongside the grade and subject being
		// requested.
		String url = HttpUtils.formatUrl(AppConstants.LESSON_MENU_LIST, user.user_id, AppUtils.computeUserToken(user.user_id), gradeId, 0, 10, subjectId);
		HttpUtils.getInstance().request(url, new ResponseListener() {

			@Override
			public void onResponse(String response) {
				setLoading(false);
				renderMenus(response, subjectId, reset);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				setLoading(false);
				CommonUtils.showErrorTip(LessonsActivity.this, R.string.has_no_network);
			}
		}).setTag(this.toString());
	}

	private void renderMenus(String res, String subjectId, boolean reset) {
		int index = 0;
		LessonsModel model = HttpUtils.parseJson(res, LessonsModel.class);
		// A missing body or res is reported as a JSON error. A parsed response whose state is not
		// "1" shows the server's message and leaves the pager untouched.
		if (model != null && model.res != null) {
			if (!"1".equals(model.state)) {
				CommonUtils.showErrorTip(LessonsActivity.this, model.errmsg);
			} else {
				// A reset drops every page and tab and detaches the listener, so the rebuild below
				// starts from tab 0 with no leftover fragments.
				if (reset) {
					lessonPager.setAdapter(null);
					indicatorLayout.removeAllViews();
					pageViews = null;
					selectedTabIndex = 0;
					lessonPager.setOnPageChangeListener(null);
				}
				if (!AppUtils.isCollectionEmpty(model.res.menu)) {
					int size = model.res.menu.size();
					// Without a reset the existing array is reused, but every slot is refilled
					// below with a new fragment.
					if (pageViews == null)
						pageViews = new LessonsFragment[size];
					indicatorLayout.removeAllViews();
					for (int i = 0; i < size; i++) {
						pageViews[i] = new LessonsFragment(LessonsActivity.this, lessonPager);
						LessonsModel.LessonMenu menu = model.res.menu.get(i);
						// With menu ids "0", "5", "7" and subjectId "5", index becomes 1; with no
						// match, the first tab is selected.
						boolean selected = menu.id.equals(subjectId);
						if (selected) index = i;
						indicatorLayout.addView(new SubjectIndicatorView(LessonsActivity.this).bind(menu.name, selected).withSubjectId(menu.id).withClickListener(this));
					}
				}
				selectedTabIndex = index;
				if (pageViews != null) {
					ArrayPagerAdapter adapter = new ArrayPagerAdapter(pageViews);
					lessonPager.setAdapter(adapter);
					// The listener is removed while jumping to the chosen page so onPageSelected
					// does not fire a second request. That page is filled directly from this
					// response instead.
					lessonPager.setOnPageChangeListener(null);
					lessonPager.setCurrentItem(index);
					lessonPager.setOnPageChangeListener(this);
					pageViews[index].setCategory(gradeId, this.subjectId);
					pageViews[index].showLessons(model.res);
				}
			}
		} else {
			CommonUtils.showErrorTip(LessonsActivity.this, R.string.info_json_error);
		}
	}

	/**
	 * Maps a grade to its position in the drop-down. Grades 1, 2 and 3 go to 0, 1 and 2, grade 0
	 * goes to 3, and any other value goes to 0.
	 */
	private int gradeToMenuIndex(int gradeId) {
		int index = 0;
		switch (gradeId) {
		case 1:
		case 2:
		case 3:
			index = gradeId - 1;
			break;

		case 0:
			index = 3;
			break;
		}
		return index;
	}

	@Override
	public void onDismiss() {
		// However the popup is closed, the title arrow returns to pointing down.
		updateTitleArrow(false);
	}
}
