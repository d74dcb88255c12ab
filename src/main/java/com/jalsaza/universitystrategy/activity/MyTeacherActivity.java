/*
 * Hosts two tabs, the user's teachers and the followed teachers, in one container, showing
 * MyTeacherFragment first. Tapping a tab header shows its indicator, hides the other and swaps the
 * fragment in fl_root_content through FragmentUtils. currentFragment carries the shown fragment
 * from one switch to the next. updateUnreadBadge refreshes the unread-message badge from
 * ChatHelper each time it is called.
 */
package com.jalsaza.universitystrategy.activity;

import com.jalsaza.universitystrategy.utils.AppUtils;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.fragment.FocusTeacherFragment;
import com.jalsaza.universitystrategy.fragment.MyTeacherFragment;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.FragmentUtils;
import com.jalsaza.universitystrategy.utils.chat.ChatHelper;

/**
 * 我的老师 / 我关注的老师
 *
 */
public class MyTeacherActivity extends BaseLoadActivity implements View.OnClickListener {
	private View myTeacherTab;
	private View focusTeacherTab;
	/**
	 * The fragment now in fl_root_content; it is passed to each switch as the one to replace, then
	 * replaced by the returned fragment.
	 */
	private Fragment currentFragment;
	private TextView unreadBadge;

	@Override
	protected void initData() {
		setActionBarEnabled(true);
		setContentLayoutId(R.layout.item_head_teacher);
	}

	@Override
	public int setContentView() {
		return R.layout.activity_my_teachers;
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		bindViews();
		// No fragment is shown yet, so null is passed as the current one; the result seeds
		// currentFragment.
		currentFragment = FragmentUtils.switchFragmentByClass(getSupportFragmentManager(), R.id.fl_root_content, null, MyTeacherFragment.class, null);
	}

	private void bindViews() {
		findViewById(R.id.left_image).setOnClickListener(this);
		View statusBar = findViewById(R.id.user_statusBar);
		// The spacer is sized to the status bar height only on API 19 and above; on older versions
		// it keeps its layout height.
		if (Build.VERSION.SDK_INT > 18) {
			statusBar.getLayoutParams().height = AppUtils.getStatusBarHeight();
			if (AppUtils.isEmuiRom()) {
				statusBar.setBackgroundColor(Color.TRANSPARENT);
			}
		}

		myTeacherTab = findViewById(R.id.v_my_teacher);
		focusTeacherTab = findViewById(R.id.v_myfouce_teacher);
		unreadBadge = (TextView) findViewById(R.id.v_attention_icon);

		findViewById(R.id.rl_my_teacher).setOnClickListener(this);
		findViewById(R.id.ll_my_focus_teacher).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_image:
			onBackPressed();
			break;
		case R.id.rl_my_teacher:
			// Tapping the tab already selected does nothing, so its fragment is not switched
			// again.
			if (myTeacherTab.getVisibility() != View.VISIBLE) {
				myTeacherTab.setVisibility(View.VISIBLE);
				// INVISIBLE rather than GONE keeps the hidden indicator's space, so the header
				// does not shift.
				focusTeacherTab.setVisibility(View.INVISIBLE);
				currentFragment = FragmentUtils.switchFragmentByClass(getSupportFragmentManager(), R.id.fl_root_content, currentFragment, MyTeacherFragment.class, null);
			}
			break;
		case R.id.ll_my_focus_teacher:
			if (focusTeacherTab.getVisibility() != View.VISIBLE) {
				focusTeacherTab.setVisibility(View.VISIBLE);
				myTeacherTab.setVisibility(View.INVISIBLE);
				currentFragment = FragmentUtils.switchFragmentByClass(getSupportFragmentManager(), R.id.fl_root_content, currentFragment, FocusTeacherFragment.class, null);
			}
			break;
		}
	}

	/**
	 * The count is capped for display: 150 gives "99+", 5 gives "5", and 0 or less hides the badge
	 * while keeping its space.
	 */
	public void updateUnreadBadge() {
		int unreadCount = ChatHelper.getUnreadMessageCount(true);
		if (unreadCount > 99) {
			unreadBadge.setVisibility(View.VISIBLE);
			unreadBadge.setText("99+");
		} else if (unreadCount > 0) {
			unreadBadge.setVisibility(View.VISIBLE);
			unreadBadge.setText(unreadCount + "");
		} else {
			unreadBadge.setVisibility(View.INVISIBLE);
		}
	}
}
