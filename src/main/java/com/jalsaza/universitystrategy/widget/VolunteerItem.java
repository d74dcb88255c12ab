package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.interfaceModel.SearchVolunteerResponseModel;
import com.jalsaza.universitystrategy.utils.AppUtils;

/**
 * Row for one school search result. bind resets every view, so the item can be rebound.
 */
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

	public VolunteerItem(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Inflated without a parent and then added with MATCH_PARENT/WRAP_CONTENT, so these params
		// replace the layout root's own.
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
		final String schoolId = mode.uni_id;
		AppUtils.loadSchoolLogo(logo, mode.uni_id, AppUtils.dpToPx(60.0F));
		uniName.setText(mode.uni_name);
		rankLabel.setText(getContext().getString(R.string.school_rank_string) + mode.gkp_rank);
		hitsLabel.setText(getContext().getString(R.string.school_hits_string) + mode.probably);
		// A label shows only when its field is exactly "1". Null or any other value hides it.
		is985Label.setVisibility(("1".equals(mode.is_985)) ? View.VISIBLE : View.GONE);
		is211Label.setVisibility(("1".equals(mode.is_211)) ? View.VISIBLE : View.GONE);
		benkeyipiLabel.setVisibility(("1".equals(mode.is_benkeyipi)) ? View.VISIBLE : View.GONE);
		benkeerpiLabel.setVisibility(("1".equals(mode.is_benkeerpi)) ? View.VISIBLE : View.GONE);
		levelLabel.setVisibility(!TextUtils.isEmpty(mode.uni_level) ? View.VISIBLE : View.GONE);
		levelLabel.setText(mode.uni_level);
		// 关注状态
		if ("1".equals(mode.is_focus)) {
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

		// 绑定分数信息
		if (scoreContainer != null) {
			// Old score rows are removed first, otherwise rebinding would stack rows from earlier
			// schools.
			if (scoreContainer.getChildCount() > 0) {
				scoreContainer.removeAllViews();
			}
		}

		// score_list must be non-null. An empty list leaves the container empty.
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
}
