/*
 * Shows a school's overview tab: a tips banner, an intro text that can be expanded, call and
 * intro-page buttons, a girl/boy ratio bar, and a grid of function icons that open other screens.
 * Data arrives through setSchoolDesc, which may run before or after onCreateView; whichever runs
 * second calls bindViews, and onScrollIdle binds again. The scroll position comes from the
 * ARG_SCROLL_Y argument, is restored after layout, and is reported to the hosting
 * SchoolInfoActivity through syncScroll. Clicks do nothing until schoolDesc has been set.
 */
package com.jalsaza.universitystrategy.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.ToolListAdapter;
import com.jalsaza.universitystrategy.activity.BrowserActivity;
import com.jalsaza.universitystrategy.activity.SchBeautifulActivity;
import com.jalsaza.universitystrategy.activity.SchoolGuideActivity;
import com.jalsaza.universitystrategy.activity.SchoolInfoActivity;
import com.jalsaza.universitystrategy.activity.SchoolScoreInfoActivity;
import com.jalsaza.universitystrategy.activity.SchoolSpecialtyInfoActivity;
import com.jalsaza.universitystrategy.activity.SeniorsActivity;
import com.jalsaza.universitystrategy.listener.OnPositionListener;
import com.jalsaza.universitystrategy.model.interfaceModel.FunctionIconBean;
import com.jalsaza.universitystrategy.model.interfaceModel.SchoolDescModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.ViewUtils;
import com.jalsaza.universitystrategy.widget.MyGridView;
import com.jalsaza.universitystrategy.widget.ObservableScrollView;
import com.umeng.analytics.MobclickAgent;

/***
 * 学校信息，概况
 */
public class SchoolInfoFragment extends BaseScrollFragment<ObservableScrollView> implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ObservableScrollView scrollView;
	/**
	 * Short and full intro views. They are looked up in bindViews, not onCreateView, so they stay
	 * null until data has been bound.
	 */
	private TextView descText;
	private TextView descTextExtra;
	private View expandButton;
	private View callButton;

	private View descByThemButton;

	/**
	 * Null until setSchoolDesc runs; every binding and click path checks it first.
	 */
	private SchoolDescModel.SchoolDesc schoolDesc;

	/**
	 * Read once from the arguments in onCreateView, then reapplied after every bind.
	 */
	private int scrollY;

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_school02, container, false);
		scrollView = (ObservableScrollView) rootView.findViewById(R.id.scroll);
		scrollView.setTouchInterceptionViewGroup((ViewGroup) rootView.findViewById(R.id.fragment_root));

		callButton = rootView.findViewById(R.id.tv_school_call);
		callButton.setOnClickListener(this);

		descByThemButton = rootView.findViewById(R.id.tv_school_descbythem);
		descByThemButton.setOnClickListener(this);

		View brotherSays = rootView.findViewById(R.id.fl_brother_says);
		brotherSays.setOnClickListener(this);

		expandButton = rootView.findViewById(R.id.iv_text_open);
		expandButton.setOnClickListener(this);

		Bundle bundles = getArguments();
		scrollY = bundles.getInt(ARG_SCROLL_Y);

		// Deferred until the scroll view has been laid out, so the scroll has content to move
		// within.
		ViewUtils.runAfterLayout(scrollView, new Runnable() {
			@Override
			public void run() {
				scrollView.scrollTo(0, scrollY);
			}
		});
		// Reports the starting position to the activity at once, before the deferred scroll has
		// run.
		updateScrollPosition(scrollY, rootView);
		scrollView.setScrollViewCallbacks(this);
		if (schoolDesc != null) {
			bindViews(rootView);
		}
		return rootView;
	}

	@Override
	public void onScrollIdle() {
		if (schoolDesc != null) {
			bindViews(getView());
		}
	}

	@Override
	public void onClick(View v) {
		// While schoolDesc is set, bindViews has already run, so descText and descTextExtra are
		// non-null in the expand case.
		if (schoolDesc != null) {
			switch (v.getId()) {
				case R.id.iv_text_open://点击更多展开文字描述
					// The button's selected state records which text is showing: selected means
					// the full text is visible, and each click swaps the two views.
					if (v.isSelected()) {
						descText.setVisibility(View.VISIBLE);
						descTextExtra.setVisibility(View.GONE);
						v.setSelected(false);
					} else {
						descText.setVisibility(View.GONE);
						descTextExtra.setVisibility(View.VISIBLE);
						v.setSelected(true);
					}
					break;
				case R.id.tv_school_descbythem://跳转到简介
					startActivity(new Intent(getActivity(), BrowserActivity.class)
							.putExtra("BROWSER_URL_INFO", schoolDesc.intro_url));
					break;
				case R.id.tv_school_call://打电话
					// DIAL opens the dialer with the number filled in and does not place the call
					// itself.
					Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + schoolDesc.tel));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					break;
				case R.id.fl_brother_says:// 学长说
					if (schoolDesc != null) {
						MobclickAgent.onEvent(getActivity(), "college_xuezhang");
						// The cast for uniId assumes the host is SchoolInfoActivity.
						startActivity(new Intent(getActivity(), SeniorsActivity.class)
								.putExtra("uni_id", ((SchoolInfoActivity) getActivity()).uniId)
								.putExtra("uni_name", schoolDesc.uni_name)
								.putExtra("uni_intro", schoolDesc.uni_intro)
						);
					}
					break;
			}
		}
	}

	/**
	 * Does nothing unless getScrollView returns a listener; otherwise passes y to it and then
	 * syncs the activity.
	 */
	@Override
	public void scrollTo(int y) {
		OnPositionListener positionListener = this.getScrollView();
		if (positionListener != null) {
			positionListener.onPositionChanged(y);
			updateScrollPosition(y, getView());
		}
	}

	/**
	 * Uses the scroll view inside the given view, and skips the sync when getActivity returns
	 * null, as it does once the fragment is detached.
	 */
	@Override
	protected void updateScrollPosition(int y, View view) {
		ObservableScrollView mScrollView = (ObservableScrollView) view.findViewById(R.id.scroll);
		SchoolInfoActivity activity = (SchoolInfoActivity) getActivity();
		if (activity != null) {
			activity.syncScroll(y, mScrollView);
		}
	}

	/**
	 * Binds at once if the view exists; otherwise onCreateView binds the stored value later.
	 */
	public void setSchoolDesc(SchoolDescModel.SchoolDesc schoolDesc) {
		this.schoolDesc = schoolDesc;
		View rootView = getView();
		if (rootView != null) {
			bindViews(rootView);
		}
	}

	/**
	 * Fills each section from schoolDesc and hides those with empty data. It needs onCreateView to
	 * have set callButton, descByThemButton and expandButton. Apart from the expand button,
	 * sections are only hidden here and never shown again, so a later bind with fuller data keeps
	 * them hidden.
	 */
	private void bindViews(View rootView) {
		TextView tvSchTip = (TextView) rootView.findViewById(R.id.tv_school_banner);
		descText = (TextView) rootView.findViewById(R.id.tv_schoolinfo_desc);
		descTextExtra = (TextView) rootView.findViewById(R.id.tv_schoolinfo_desc2);
		TextView tvGirlNums = (TextView) rootView.findViewById(R.id.tv_girl_nums);
		TextView tvBoyNums = (TextView) rootView.findViewById(R.id.tv_boy_nums);
		ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.pb_progressbar);

		tvSchTip.setText(schoolDesc.tips);

		if (TextUtils.isEmpty(schoolDesc.tips)) {
			rootView.findViewById(R.id.ll_school_banner).setVisibility(View.GONE);
		} else {
			tvSchTip.setText(schoolDesc.tips);
		}
		boolean telIsEmpty = TextUtils.isEmpty(schoolDesc.tel);
		boolean introIsEmpty = TextUtils.isEmpty(schoolDesc.intro_url);
		if (telIsEmpty) {
			callButton.setVisibility(View.GONE);
		}
		if (introIsEmpty) {
			descByThemButton.setVisibility(View.GONE);
		}
		// The whole button row is hidden only when both the phone number and the intro URL are
		// empty.
		if (telIsEmpty && introIsEmpty) {
			rootView.findViewById(R.id.ll_desc_root).setVisibility(View.GONE);
		}

		descText.setText(schoolDesc.uni_intro);
		descTextExtra.setText(schoolDesc.uni_intro);
		// The line count is known only after the text has been laid out, so the check waits 600
		// ms. For example, if the short view wraps to 7 lines, the expand button is shown; at 5
		// lines or fewer it is hidden.
		descTextExtra.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (descText.getLineCount() > 5) {
					expandButton.setVisibility(View.VISIBLE);
				} else {
					expandButton.setVisibility(View.GONE);
				}
			}
		}, 600);

		if (TextUtils.isEmpty(schoolDesc.girl_ratio)) {
			rootView.findViewById(R.id.rl_sex_holder).setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		} else {
			// girl_ratio must parse as a float and is rounded, so "45.6" gives 46 and "0.4" gives
			// 0. A result of 0 hides the section.
			int girlNums = Math.round(Float.valueOf(schoolDesc.girl_ratio));
			if (girlNums == 0) {
				rootView.findViewById(R.id.rl_sex_holder).setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
			} else {
				tvGirlNums.setText("" + girlNums);
				tvBoyNums.setText("" + Math.round(Float.valueOf(schoolDesc.boy_ratio)));

				// Progress is the rounded ratio times five: a ratio of 12 gives primary progress
				// 60 and secondary progress 61.
				progressBar.setProgress(girlNums * 5);
				progressBar.setSecondaryProgress(girlNums * 5 + 1);
			}
		}

		MyGridView funcGridView = (MyGridView) rootView.findViewById(R.id.gv_school_funcs);
		// An empty or missing icon list hides the grid. Items exist only after this bind, so
		// schoolDesc is set whenever onItemClick runs.
		if (AppUtils.isCollectionEmpty(schoolDesc.function_icon)) {
			funcGridView.setVisibility(View.GONE);
		} else {
			ToolListAdapter adapter = new ToolListAdapter(schoolDesc.function_icon);
			funcGridView.setAdapter(adapter);
			funcGridView.setOnItemClickListener(this);
		}

		// Rebinding changes the content height, so the saved scrollY is reapplied after the next
		// layout. scrollTo also syncs the activity.
		ViewUtils.runAfterLayout(scrollView, new Runnable() {

			@Override
			public void run() {
				scrollTo(scrollY);
			}
		});
	}

	/**
	 * Icons of type "0" open their URL in the browser after AppUtils.appendUniParams adds the
	 * school id and "1"; an empty URL does nothing. Other icons are dispatched by id, and ids
	 * other than 2, 4, 5 and 6, or an empty id, do nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FragmentActivity activity = getActivity();
		FunctionIconBean iconBean = (FunctionIconBean) parent.getAdapter().getItem(position);
		if ("0".equals(iconBean.icon_type)) {
			if (!TextUtils.isEmpty(iconBean.url)) {
				String url = AppUtils.appendUniParams(iconBean.url, schoolDesc.uni_id, "1");
				activity.startActivity(new Intent(activity, BrowserActivity.class)
						.putExtra("BROWSER_URL_INFO", url));
			}
		} else {
			if (!TextUtils.isEmpty(iconBean.id)) {
				switch (iconBean.id) {
					case "2"://专业介绍
						// When the name is empty this case does nothing, while case "5" shows an
						// error tip instead.
						if (!TextUtils.isEmpty(schoolDesc.uni_name)) {
							MobclickAgent.onEvent(activity.getApplicationContext(), "major");
							startActivity(new Intent(activity, SchoolSpecialtyInfoActivity.class)
									.putExtra("UNI_ID_FLAG", schoolDesc.uni_id)
									.putExtra("UNI_NAME_FLAG", schoolDesc.uni_name));
						}
						break;
					case "4"://校内美景
						startActivity(new Intent(activity, SchBeautifulActivity.class)
								.putExtra("UNI_ID_FLAG", schoolDesc.uni_id));
						break;
					case "5"://高考分数
						if (TextUtils.isEmpty(schoolDesc.uni_name)) {
							CommonUtils.showErrorTip(activity, R.string.inf_connect_server_fail);
						} else {
							MobclickAgent.onEvent(activity.getApplicationContext(), "score");
							startActivity(new Intent(activity, SchoolScoreInfoActivity.class)
									.putExtra("UNI_ID_FLAG", schoolDesc.uni_id)
									.putExtra("UNI_NAME_FLAG", schoolDesc.uni_name));
						}
						break;
					case "6"://史上录取
						MobclickAgent.onEvent(activity.getApplicationContext(), "entrance");
						startActivity(new Intent(activity, SchoolGuideActivity.class)
								.putExtra("schoolId", schoolDesc.uni_id)
								.putExtra("schoolName", schoolDesc.uni_name));
						break;
				}
			}
		}
	}
}
