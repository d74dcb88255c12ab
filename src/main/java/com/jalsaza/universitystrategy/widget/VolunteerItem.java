/*
 * Shows one school in a volunteer search result list. It has a logo, name, rank, admission
 * probability, badges, a row per yearly score and a follow button. The constructor inflates the
 * layout once. bind can be called again when the row is reused, so it clears the old score rows
 * and installs new listeners each time. Follow state lives both in focused and in mode.is_focus.
 * FocusClickListener asks AppUtils.changeSchoolStatus for the opposite state and applies the
 * result only if the row still shows the same school.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.SchoolInfoActivity;
import com.jalsaza.universitystrategy.model.MyInterface.ChangeSchoolStat;
import com.jalsaza.universitystrategy.model.interfaceModel.SearchVolunteerResponseModel;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;
import com.makeramen.roundedimageview.RoundedImageView;

public class VolunteerItem extends LinearLayout {
	// 校徽图片／学校名称
	RoundedImageView logo;
	TextView uniName;
	// 排名，录取概率
	TextView rankLabel, hitsLabel;
	// 关注／关注按钮
	public TextView focusButton;
	// 985／211、学校层次、本科一批／二批标签
	TextView is985Label, is211Label, levelLabel, benkeyipiLabel, benkeerpiLabel;
	// 分数信息以及年份信息
	LinearLayout scoreContainer;
	// 关注状态
	public boolean focused = false;
	public int position = 0;
	// 当前绑定的学校，关注状态改变后随之更新
	SearchVolunteerResponseModel.SearchSchoolModel mode;

	public VolunteerItem(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// The inflated child fills the width and wraps its height.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Inflated without a parent and then attached with addView, so the params above apply.
		View v = inflater.inflate(R.layout.activity_index_searchvolunteer_item,
				null);
		logo = (RoundedImageView) v.findViewById(R.id.riSlogo);
		uniName = (TextView) v.findViewById(R.id.tvUni_name);
		rankLabel = (TextView) v.findViewById(R.id.tvGkp_rankLabel);
		hitsLabel = (TextView) v.findViewById(R.id.tvProbablyLabel);
		focusButton = (TextView) v.findViewById(R.id.tvIs_guanzhu);
		is985Label = (TextView) v.findViewById(R.id.tvIs_985);
		is211Label = (TextView) v.findViewById(R.id.tvIs_211);
		levelLabel = (TextView) v.findViewById(R.id.tvIs_zhiming);
		benkeyipiLabel = (TextView) v.findViewById(R.id.tvIs_benkeyipi);
		benkeerpiLabel = (TextView) v.findViewById(R.id.tvIs_benkeerpi);
		scoreContainer = (LinearLayout) v.findViewById(R.id.llScoreList);

		addView(v, params);

	}

	/**
	 * 绑定数据
	 * 
	 * @param mode
	 *            school数据类型
	 * @param baseActivity
	 *            上下文
	 * @param mianView
	 *            关注按钮监听使用的视图
	 */
	public void bind(final SearchVolunteerResponseModel.SearchSchoolModel mode, final mBaseActivity baseActivity, final View mianView) {
		// The id is captured now for the listeners, because mode can change when the row is
		// rebound.
		final String schoolId = mode.uni_id;
		this.mode = mode;
		// The logo is requested at 60 dp converted to pixels.
		AppUtils.setSchoolLogo(logo, mode.uni_id, AppUtils.dpToPx(60.0F));
		uniName.setText(mode.uni_name);
		// Appends the raw value to the label text, so a null rank shows as "null".
		rankLabel.setText(getContext().getString(R.string.school_rank_string) + mode.gkp_rank);
		hitsLabel.setText(getContext().getString(R.string.school_hits_string) + mode.probably);
		// Each badge is visible only when its field equals "1". Null or any other value hides it.
		is985Label.setVisibility(("1".equals(mode.is_985)) ? View.VISIBLE : View.GONE);
		is211Label.setVisibility(("1".equals(mode.is_211)) ? View.VISIBLE : View.GONE);
		benkeyipiLabel.setVisibility(("1".equals(mode.is_benkeyipi)) ? View.VISIBLE : View.GONE);
		benkeerpiLabel.setVisibility(("1".equals(mode.is_benkeerpi)) ? View.VISIBLE : View.GONE);
		levelLabel.setVisibility(!TextUtils.isEmpty(mode.uni_level) ? View.VISIBLE : View.GONE);
		levelLabel.setText(mode.uni_level);
		// 关注状态
		showFocused("1".equals(mode.is_focus));

		// 绑定分数信息
		if (scoreContainer != null) {
			// Old score rows are removed first, otherwise a rebound row would keep the previous
			// school's scores.
			if (scoreContainer.getChildCount() > 0) {
				scoreContainer.removeAllViews();
			}
		}

		// score_list must not be null. Each entry inflates one score row.
		int len = mode.score_list.size();
		for (int i = 0; i < len; i++) {
			SearchVolunteerResponseModel.SearchSchoolItemModel score = mode.score_list.get(i);
			View vNewScore = View.inflate(getContext(), R.layout.view_school_scoreinfo_item, null);
			TextView tvYear = (TextView) vNewScore.findViewById(R.id.tvYear); // 年份
			TextView tvAvg = (TextView) vNewScore.findViewById(R.id.tvAvg); // 平均分
			TextView tvWeici = (TextView) vNewScore
					.findViewById(R.id.tvWeici); // 位次
			TextView tvShengKong = (TextView) vNewScore
					.findViewById(R.id.tvShengKong); // 省控线
			TextView tvLuqurenshu = (TextView) vNewScore
					.findViewById(R.id.tvLuqurenshu); // 录取人数

			// 绑定数据
			tvYear.setText(TextUtils.isEmpty(score.year) ? "-" : score.year);
			tvAvg.setText(TextUtils.isEmpty(score.avg) ? "-" : score.avg);
			tvWeici.setText(TextUtils.isEmpty(score.weici) ? "-" : score.weici);
			tvShengKong.setText(TextUtils.isEmpty(score.shengkong) ? "-"
					: score.shengkong);
			tvLuqurenshu.setText(TextUtils.isEmpty(score.luqurenshu) ? "-"
					: score.luqurenshu);
			scoreContainer.addView(vNewScore);
		}

		// 关注按钮监听
		focusButton.setOnClickListener(new FocusClickListener(this, baseActivity, mianView, schoolId));

		// 跳转到学校信息页面
		setOnClickListener(new ItemClickListener(this, baseActivity, schoolId));

		this.getViewTreeObserver().addOnPreDrawListener(new PreDrawListener(this));
	}

	/** Shows the follow button as followed or not, and keeps focused in step. */
	void showFocused(boolean isFocused) {
		if (isFocused) {
			focusButton.setText("已关注");
			focusButton.setTextColor(getResources().getColor(R.color.school_buttonstat_attention));
			focusButton.setBackgroundResource(R.drawable.bg_school_stat_attention);
			focused = true;
		} else {
			focusButton.setText("关注");
			focusButton.setTextColor(getResources().getColor(R.color.school_buttonstat_unattention));
			focusButton.setBackgroundResource(R.drawable.bg_school_stat_unattention);
			focused = false;
		}
	}

	/**
	 * 关注／取消关注：未登录时提示登录，否则请求与当前状态相反的关注状态，成功后更新按钮和数据。
	 * mianView was where the older login prompt was anchored; the current prompt is a dialog.
	 */
	static class FocusClickListener implements OnClickListener {
		private final VolunteerItem item;
		private final mBaseActivity baseActivity;
		private final String schoolId;

		FocusClickListener(VolunteerItem item, mBaseActivity baseActivity, View mianView, String schoolId) {
			this.item = item;
			this.baseActivity = baseActivity;
			this.schoolId = schoolId;
		}

		@Override
		public void onClick(View v) {
			// Without a user id, the login dialog is shown and no request is made.
			String userId = baseActivity.getUserInfo().user_id;
			if (TextUtils.isEmpty(userId)) {
				new LoadingDialog(baseActivity).showLogin();
				return;
			}
			// Asks for the opposite of the currently shown state.
			com.jalsaza.universitystrategy.utils.AppUtils.changeSchoolStatus(baseActivity, schoolId, userId,
					!item.focused, new ChangeSchoolStat() {
						@Override
						public void changedSchoolStatListener(boolean isFocused) {
							// The row may have been rebound to another school meanwhile.
							if (item.mode != null && schoolId.equals(item.mode.uni_id)) {
								// Writing "1" or "0" back to the model keeps a later rebind in
								// step with the button.
								item.mode.is_focus = isFocused ? "1" : "0";
								item.showFocused(isFocused);
							}
						}
					});
		}
	}

	/** 跳转到学校信息页面 */
	static class ItemClickListener implements OnClickListener {
		private final mBaseActivity baseActivity;
		private final String schoolId;

		ItemClickListener(VolunteerItem item, mBaseActivity baseActivity, String schoolId) {
			this.baseActivity = baseActivity;
			this.schoolId = schoolId;
		}

		@Override
		public void onClick(View v) {
			// Passes the school id under the extra "UNI_ID_FLAG".
			baseActivity.startActivity(new Intent(baseActivity, SchoolInfoActivity.class).putExtra("UNI_ID_FLAG", schoolId));
		}
	}

	/**
	 * bind adds one of these on every call, so it takes itself off before the first draw instead
	 * of piling up on the shared observer.
	 */
	static class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
		private final VolunteerItem item;

		PreDrawListener(VolunteerItem item) {
			this.item = item;
		}

		@Override
		public boolean onPreDraw() {
			// Returning true lets the pending draw go ahead.
			item.getViewTreeObserver().removeOnPreDrawListener(this);
			return true;
		}
	}
}
