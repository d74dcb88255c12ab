/*
 * Shows a major's salary data: an average-salary line chart plus four collapsible lists for city
 * distribution, salary bands, experience and degree. setData accepts the first usable model and
 * passes its first major_salary entry to bindSalary. bindSalary chooses between the empty view and
 * the content, draws the chart, and then calls bindRankLists, which builds progress-bar rows and
 * caches the model so onResume can rebuild them. Clicks flip flags in RankFilterState, and
 * updateRankVisibility applies those flags. Scroll positions are passed to the hosting
 * MajorDetailActivity, and a saved ARG_SCROLL_Y argument is restored when the view is created.
 */
package com.jalsaza.universitystrategy.fragment;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.MajorDetailActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.MajorQuerIntroModel;
import com.jalsaza.universitystrategy.model.interfaceModel.MajorQuerIntroModel.MajorCityTopBaseModel;
import com.jalsaza.universitystrategy.model.interfaceModel.MajorQuerIntroModel.MajorDegreeBaseModel;
import com.jalsaza.universitystrategy.model.interfaceModel.MajorQuerIntroModel.MajorRatioBaseModel;
import com.jalsaza.universitystrategy.model.interfaceModel.MajorQuerIntroModel.MajorSalaryBaseModel;
import com.jalsaza.universitystrategy.model.interfaceModel.MajorQuerIntroModel.MajorSalaryModel;
import com.jalsaza.universitystrategy.model.interfaceModel.MajorQuerIntroModel.MajorSalaryStairBase;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.ViewUtils;
import com.jalsaza.universitystrategy.widget.DrawableCenterTextView;
import com.jalsaza.universitystrategy.widget.ObservableScrollView;
import com.jalsaza.universitystrategy.widget.ViewPrograssBarArea;
import com.jalsaza.universitystrategy.widget.ViewPrograssBarPercent;
import com.jalsaza.chart.model.LineSet;
import com.jalsaza.chart.model.ChartPoint;
import com.jalsaza.chart.view.ChartView;
import com.jalsaza.chart.view.LineChartView;

import java.util.List;

public class MajorSalaryFragment extends BaseScrollFragment<ObservableScrollView> implements View.OnClickListener {
	private View rootView;
	private ObservableScrollView scrollView;
	private DrawableCenterTextView emptyView;
	/**
	 * Each section uses two layouts. The rank*Container layouts hold the generated bar rows and
	 * follow the expand flags. The rank*Content layouts wrap a whole section and are hidden when
	 * that section's list is null.
	 */
	private LinearLayout salaryContent, salaryAverageContainer, rankAreaContainer, rankMoneyContainer, rankExperienceContainer, rankEducationContainer, rankAreaContent, rankSalaryContent, rankExperienceContent, rankEducationContent,
			salaryChartContainer, areaLoadMoreLayout, moneyLoadMoreLayout, experienceLoadMoreLayout, educationLoadMoreLayout;
	/**
	 * For each section, the row, the layout and the icon all go to onClick and toggle the same
	 * flag, so tapping any of the three has the same effect.
	 */
	private RelativeLayout areaLoadMoreRow, moneyLoadMoreRow, experienceLoadMoreRow, educationLoadMoreRow;
	private ImageView loadMoreArea, loadMoreMoney, loadMoreExperience, loadMoreEducation;
	/**
	 * Dividers are shown only while their section is expanded. Education has no divider.
	 */
	private View lineArea, lineMoney, lineExperience;
	/**
	 * Set by bindRankLists. It stays null until data is bound, so onResume rebuilds nothing before
	 * the first setData.
	 */
	private MajorQuerIntroModel.MajorSalaryModel salaryModel;
	private TextView salaryAverage;
	private int areaBarMaxWidth;
	/**
	 * Once true, setData ignores every later model, even one with different data.
	 */
	private boolean dataLoaded = false;
	private RankFilterState rankFilterState;

	/**
	 * 对应界面要勾选的状态 有些界面的状态是默认展开的，有些是折叠的 ，通过这个类来控制
	 */
	private static class RankFilterState {
		/**
		 * All four flags start collapsed. initViews then sets areaExpanded to true, so only the
		 * city section opens at first.
		 */
		boolean areaExpanded = false, moneyExpanded = false, experienceExpanded = false, educationExpanded = false;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// rootView is kept across view recreation, so inflating, finding views and wiring
		// listeners happen only once. Later calls only reapply the saved scroll position.
		if (rootView == null) {
			// The full area-bar width is 40% of the screen width minus 40dp. For example, a 1080px
			// screen at density 3 gives 432 - 120 = 312px.
			areaBarMaxWidth = (int) (AppUtils.getScreenWidth() * 0.40 - AppUtils.dpToPx(40.0F));
			rootView = inflater.inflate(R.layout.fragment_major003, container, false);
			initViews(rootView);
			setOnclikListener();
			scrollView = (ObservableScrollView) rootView.findViewById(R.id.scroll);
			scrollView.setTouchInterceptionViewGroup((ViewGroup) rootView.findViewById(R.id.fragment_root));
			// Restore previously forwarded scroll y position
			restoreScroll();
			// Callbacks are registered after the first restore, so the restore itself does not
			// trigger them.
			scrollView.setScrollViewCallbacks(this);
		} else {
			restoreScroll();
		}
		return rootView;
	}

	/**
	 * The scroll is deferred until the scroll view has been laid out, but the activity is told the
	 * target y right away. Without ARG_SCROLL_Y, the activity is told 0. Nothing happens before
	 * onCreateView has assigned both views.
	 */
	public void restoreScroll() {
		// 恢复当前scrollview的Y轴位置
		if (scrollView != null && rootView != null) {
			final Bundle args = getArguments();
			if (args != null && args.containsKey(ARG_SCROLL_Y)) {
				final int scrollY = args.getInt(ARG_SCROLL_Y, 0);
				ViewUtils.runAfterLayout(scrollView, new Runnable() {

					@Override
					public void run() {
						scrollView.scrollTo(0, scrollY);
					}
				});
				updateScrollPosition(scrollY, rootView);
			} else {
				updateScrollPosition(0, rootView);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the rows from the cached model. A non-empty list clears its container before
		// adding rows, so repeated resumes do not duplicate rows.
		bindRankLists(salaryModel);
	}

	private void initViews(View view) {
		// The state must exist before setOnclikListener runs, because onClick dereferences it.
		rankFilterState = new RankFilterState();
		rankFilterState.areaExpanded = true;
		emptyView = (DrawableCenterTextView) view.findViewById(R.id.rlEmpty);
		salaryContent = (LinearLayout) view.findViewById(R.id.ll_salary_content);
		salaryAverageContainer = (LinearLayout) view.findViewById(R.id.ll_salary_average_content);
		salaryAverage = (TextView) view.findViewById(R.id.salary_chart_average);
		rankAreaContainer = (LinearLayout) view.findViewById(R.id.ll_rank_area);
		rankAreaContent = (LinearLayout) view.findViewById(R.id.ll_rank_area_content);
		rankMoneyContainer = (LinearLayout) view.findViewById(R.id.ll_rank_money);
		rankSalaryContent = (LinearLayout) view.findViewById(R.id.ll_rank_salary_content);
		rankExperienceContainer = (LinearLayout) view.findViewById(R.id.ll_rank_experience);
		rankExperienceContent = (LinearLayout) view.findViewById(R.id.ll_rank_experience_content);
		rankEducationContainer = (LinearLayout) view.findViewById(R.id.ll_rank_education);
		rankEducationContent = (LinearLayout) view.findViewById(R.id.ll_rank_education_content);
		loadMoreArea = (ImageView) view.findViewById(R.id.loadmore_salary_rank_area);
		loadMoreMoney = (ImageView) view.findViewById(R.id.loadmore_salary_rank_money);
		loadMoreExperience = (ImageView) view.findViewById(R.id.loadmore_salary_rank_experience);
		loadMoreEducation = (ImageView) view.findViewById(R.id.loadmore_salary_rank_education);
		salaryChartContainer = (LinearLayout) view.findViewById(R.id.ll_salary_chart);
		lineExperience = view.findViewById(R.id.line_experience_2);
		lineArea = view.findViewById(R.id.line_area_2);
		lineMoney = view.findViewById(R.id.line_money_2);
		areaLoadMoreLayout = (LinearLayout) view.findViewById(R.id.ll_loadmore_salary_rank_area);
		moneyLoadMoreLayout = (LinearLayout) view.findViewById(R.id.ll_loadmore_salary_rank_money);
		experienceLoadMoreLayout = (LinearLayout) view.findViewById(R.id.ll_loadmore_salary_rank_experience);
		educationLoadMoreLayout = (LinearLayout) view.findViewById(R.id.ll_loadmore_salary_rank_education);
		areaLoadMoreRow = (RelativeLayout) view.findViewById(R.id.rl_loadmore_salary_rank_area);
		moneyLoadMoreRow = (RelativeLayout) view.findViewById(R.id.rl_loadmore_salary_rank_money);
		experienceLoadMoreRow = (RelativeLayout) view.findViewById(R.id.rl_loadmore_salary_rank_experience);
		educationLoadMoreRow = (RelativeLayout) view.findViewById(R.id.rl_loadmore_salary_rank_education);
		view.findViewById(R.id.ivBack).setOnClickListener(this);
		LinearLayout llScreenHei = (LinearLayout) view.findViewById(R.id.llScreenHei);
		// Makes the content at least one screen tall, whatever data it holds.
		llScreenHei.setMinimumHeight(AppUtils.getScreenHeight());
	}

	private void setOnclikListener() {
		loadMoreArea.setOnClickListener(this);
		loadMoreMoney.setOnClickListener(this);
		loadMoreExperience.setOnClickListener(this);
		loadMoreEducation.setOnClickListener(this);
		areaLoadMoreLayout.setOnClickListener(this);
		moneyLoadMoreLayout.setOnClickListener(this);
		experienceLoadMoreLayout.setOnClickListener(this);
		educationLoadMoreLayout.setOnClickListener(this);
		areaLoadMoreRow.setOnClickListener(this);
		moneyLoadMoreRow.setOnClickListener(this);
		experienceLoadMoreRow.setOnClickListener(this);
		educationLoadMoreRow.setOnClickListener(this);
	}

	@Override
	public void scrollTo(int y) {
		getScrollView().onPositionChanged(y);
		updateScrollPosition(y, getView());
	}

	@Override
	protected void updateScrollPosition(int y, View view) {
		ObservableScrollView sv = (ObservableScrollView) view.findViewById(R.id.scroll);
		MajorDetailActivity activity = (MajorDetailActivity) getActivity();
		if (activity != null)
			activity.onScrollChanged(y, sv);
	}

	public void setData(MajorQuerIntroModel m) {
		// Only the first entry of major_salary is used. dataLoaded is set only after a successful
		// bind, so a call rejected by these checks leaves the fragment ready to accept a later
		// one.
		if (dataLoaded || m == null || m.res == null || AppUtils.isCollectionEmpty(m.res.major_salary) || getActivity() == null)
			return;
		bindSalary(m.res.major_salary.get(0));
		dataLoaded = true;
	}

	@Override
	public void onClick(View view) {
		// Each section toggles its own flag and then reapplies every section's visibility.
		switch (view.getId()) {
		case R.id.ivBack:
			getActivity().onBackPressed();
			break;
		case R.id.rl_loadmore_salary_rank_area:
		case R.id.ll_loadmore_salary_rank_area:
		case R.id.loadmore_salary_rank_area:
			rankFilterState.areaExpanded = !rankFilterState.areaExpanded;
			updateRankVisibility();
			break;
		case R.id.rl_loadmore_salary_rank_money:
		case R.id.ll_loadmore_salary_rank_money:
		case R.id.loadmore_salary_rank_money:
			rankFilterState.moneyExpanded = !rankFilterState.moneyExpanded;
			updateRankVisibility();
			break;
		case R.id.rl_loadmore_salary_rank_experience:
		case R.id.ll_loadmore_salary_rank_experience:
		case R.id.loadmore_salary_rank_experience:
			rankFilterState.experienceExpanded = !rankFilterState.experienceExpanded;
			updateRankVisibility();
			break;
		case R.id.rl_loadmore_salary_rank_education:
		case R.id.ll_loadmore_salary_rank_education:
		case R.id.loadmore_salary_rank_education:
			rankFilterState.educationExpanded = !rankFilterState.educationExpanded;
			updateRankVisibility();
			break;
		default:
			break;
		}
	}

	private void bindSalary(MajorSalaryModel salaryInfo) {
		// The empty view appears only when all five lists are null or empty. A missing salary_avg
		// alone does not count as empty.
		if (salaryInfo == null || (AppUtils.isCollectionEmpty(salaryInfo.city_top)
				&& AppUtils.isCollectionEmpty(salaryInfo.salary_stair)
				&& AppUtils.isCollectionEmpty(salaryInfo.salary_ratio)
				&& AppUtils.isCollectionEmpty(salaryInfo.experience_ratio)
				&& AppUtils.isCollectionEmpty(salaryInfo.degree_ratio))) {
					emptyView.setVisibility(View.VISIBLE);
					salaryContent.setVisibility(View.GONE);
		} else {
			// The average block needs both a non-empty salary_avg and at least two salary_stair
			// entries. For example, an average with one stair hides the block, even though its
			// text has just been set.
			if (TextUtils.isEmpty(salaryInfo.salary_avg)) {
				salaryAverageContainer.setVisibility(View.GONE);
			} else {
				salaryAverageContainer.setVisibility(View.VISIBLE);
				salaryAverage.setText("￥" + salaryInfo.salary_avg);
				if (salaryInfo.salary_stair != null) {
					if (salaryInfo.salary_stair.size() < 2) {
						salaryAverageContainer.setVisibility(View.GONE);
					} else {
						salaryAverageContainer.setVisibility(View.VISIBLE);
						drawSalaryChart(salaryChartContainer, salaryInfo);
					}
				} else {
					salaryAverageContainer.setVisibility(View.GONE);
				}
			}
			// Order matters: bindRankLists sets each section's Content visibility, and
			// updateRankVisibility then shows or hides the row containers inside it.
			bindRankLists(salaryInfo);
			updateRankVisibility();
		}
	}

	/**
	 * For each section, a null list hides the whole section. A non-null but empty list keeps the
	 * section visible and leaves whatever rows it already had.
	 */
	private void bindRankLists(MajorSalaryModel salaryInfo) {
		if (salaryInfo != null) {
			salaryModel = salaryInfo;
			if (salaryModel.city_top != null) {
				List<MajorCityTopBaseModel> m = salaryModel.city_top;
				if (m.size() > 0) {
					rankAreaContainer.removeAllViews();
					for (int i = 0; i < m.size(); i++) {
						MajorCityTopBaseModel tempModel = m.get(i);
						ViewPrograssBarArea viewprogressBar = new ViewPrograssBarArea(getActivity());
						double barWidth = 0;
						// Each ratio must contain '%' with an integer before it, for example "25%"
						// gives "25". A value like "12.5%" makes parseInt throw
						// NumberFormatException.
						String ratio = tempModel.ratio.substring(0, tempModel.ratio.lastIndexOf("%"));
						// The multiplication and division are both int, so the result is truncated
						// before it becomes a double. For example, "25%" with areaBarMaxWidth 312
						// gives 25 * 312 / 100 = 78.
						barWidth = Integer.parseInt(ratio) * areaBarMaxWidth / 100;
						// The row index i is passed as the position, and job_num must also parse
						// as an int.
						viewprogressBar.setData(i, tempModel.city, Integer.parseInt(tempModel.job_num), (int) barWidth);
						rankAreaContainer.addView(viewprogressBar);
					}
				}
				rankAreaContent.setVisibility(View.VISIBLE);
			} else { // 城市分布
				rankAreaContainer.removeAllViews();
				rankAreaContent.setVisibility(View.GONE);
			}

			if (salaryModel.salary_ratio != null) {
				List<MajorSalaryBaseModel> m = salaryModel.salary_ratio;
				if (m.size() > 0) {
					rankMoneyContainer.removeAllViews();
					for (int i = 0; i < m.size(); i++) {
						MajorSalaryBaseModel tempModel = m.get(i);
						// Salary rows use the salary bar drawable. The experience and education
						// sections below follow the same pattern with their own drawables.
						Drawable dr = CommonUtils.getAppDrawable(R.drawable.progressbar_major_detail_salary);
						ViewPrograssBarPercent viewprogressBar = new ViewPrograssBarPercent(getActivity());
						String mRatio = tempModel.ratio.substring(0, tempModel.ratio.lastIndexOf("%"));
						// The bar receives the integer percentage, for example 40 for "40%".
						viewprogressBar.setData(tempModel.salary, dr, Integer.parseInt(mRatio));
						rankMoneyContainer.addView(viewprogressBar);
					}
				}
				rankSalaryContent.setVisibility(View.VISIBLE);
			} else { // 工资比例
				rankMoneyContainer.removeAllViews();
				rankSalaryContent.setVisibility(View.GONE);
			}

			if (salaryModel.experience_ratio != null) {
				List<MajorRatioBaseModel> m = salaryModel.experience_ratio;
				if (m.size() > 0) {
					rankExperienceContainer.removeAllViews();
					for (int i = 0; i < m.size(); i++) {
						MajorRatioBaseModel tempModel = m.get(i);
						Drawable dr = CommonUtils.getAppDrawable(R.drawable.progressbar_major_detail_experience);

						ViewPrograssBarPercent viewprogressBar = new ViewPrograssBarPercent(getActivity());
						String mRatio = tempModel.ratio.substring(0, tempModel.ratio.lastIndexOf("%"));
						viewprogressBar.setData(tempModel.experience, dr, Integer.parseInt(mRatio));
						rankExperienceContainer.addView(viewprogressBar);
					}
				}
				rankExperienceContent.setVisibility(View.VISIBLE);
			} else { // 经验比例
				rankExperienceContainer.removeAllViews();
				rankExperienceContent.setVisibility(View.GONE);
			}

			if (salaryModel.degree_ratio != null) {
				List<MajorDegreeBaseModel> m = salaryModel.degree_ratio;
				if (m.size() > 0) {
					rankEducationContainer.removeAllViews();
					for (int i = 0; i < m.size(); i++) {
						MajorDegreeBaseModel tempModel = m.get(i);
						Drawable dr = CommonUtils.getAppDrawable(R.drawable.progressbar_major_detail_education);
						ViewPrograssBarPercent viewprogressBar = new ViewPrograssBarPercent(getActivity());
						String mRatio = tempModel.ratio.substring(0, tempModel.ratio.lastIndexOf("%"));
						viewprogressBar.setData(tempModel.degree, dr, Integer.parseInt(mRatio));
						rankEducationContainer.addView(viewprogressBar);
					}
				}
				rankEducationContent.setVisibility(View.VISIBLE);
			} else { // 学历比例
				rankEducationContainer.removeAllViews();
				rankEducationContent.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * An expanded section shows its rows and divider and uses the schoolinfo_item_off icon. A
	 * collapsed section hides both and switches to schoolinfo_item_on.
	 */
	private void updateRankVisibility() {
		if (rankFilterState.areaExpanded) {
			rankAreaContainer.setVisibility(View.VISIBLE);
			loadMoreArea.setImageResource(R.drawable.schoolinfo_item_off);
			lineArea.setVisibility(View.VISIBLE);
		} else {
			rankAreaContainer.setVisibility(View.GONE);
			loadMoreArea.setImageResource(R.drawable.schoolinfo_item_on);
			lineArea.setVisibility(View.GONE);
		}
		if (rankFilterState.moneyExpanded) {
			rankMoneyContainer.setVisibility(View.VISIBLE);
			loadMoreMoney.setImageResource(R.drawable.schoolinfo_item_off);
			lineMoney.setVisibility(View.VISIBLE);
		} else {
			rankMoneyContainer.setVisibility(View.GONE);
			loadMoreMoney.setImageResource(R.drawable.schoolinfo_item_on);
			lineMoney.setVisibility(View.GONE);
		}
		if (rankFilterState.experienceExpanded) {
			rankExperienceContainer.setVisibility(View.VISIBLE);
			loadMoreExperience.setImageResource(R.drawable.schoolinfo_item_off);
			lineExperience.setVisibility(View.VISIBLE);
		} else {
			rankExperienceContainer.setVisibility(View.GONE);
			loadMoreExperience.setImageResource(R.drawable.schoolinfo_item_on);
			lineExperience.setVisibility(View.GONE);
		}
		if (rankFilterState.educationExpanded) {
			rankEducationContainer.setVisibility(View.VISIBLE);
			loadMoreEducation.setImageResource(R.drawable.schoolinfo_item_off);
		} else {
			rankEducationContainer.setVisibility(View.GONE);
			loadMoreEducation.setImageResource(R.drawable.schoolinfo_item_on);
		}
	}

	/**
	 * Replaces any earlier chart in the container with a new LineChartView built from
	 * salary_stair. With fewer than two stairs, or no activity, nothing is drawn.
	 */
	private void drawSalaryChart(LinearLayout lineChartContainer, MajorSalaryModel m) {
		if (getActivity() == null) {
			return;
		}
		List<MajorSalaryStairBase> stairs = m.salary_stair;
		if (stairs != null && m.salary_stair.size() >= 2) {
			if (lineChartContainer == null) {
				return;
			}
			// Clearing the container first keeps repeated draws from stacking charts.
			lineChartContainer.removeAllViews();
			LineChartView chartView = new LineChartView(getActivity());

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			int pad = AppUtils.dpToPx(3.0F);
			params.setMargins(0, 0, 0, pad);
			chartView.setLayoutParams(params);
			chartView.setPadding(0, 0, 0, pad);
			lineChartContainer.addView(chartView);

			// Salary in thousands; extra unlabeled points pad both ends of the curve
			LineSet lineSet = new LineSet();
			// Values use int division by 1000, so n stairs give n + 2 points. For money 4500, 6000
			// and 8200, the points are "" 3 (from 3500/1000), 4, 6, 8, and "" 8 (from 8700/1000).
			// Each money value must be an integer string, or Integer.valueOf throws.
			for (int i = 0; i < stairs.size(); i++) {
				MajorSalaryStairBase entity = stairs.get(i);
				int money = Integer.valueOf(entity.money);
				if (i == 0) {
					lineSet.addPoint(new ChartPoint("", (money - 1000) / 1000));
					lineSet.addPoint(new ChartPoint(entity.years, money / 1000));
				} else if (i == stairs.size() - 1) {
					lineSet.addPoint(new ChartPoint(entity.years, money / 1000));
					lineSet.addPoint(new ChartPoint("", (money + 500) / 1000));
				} else {
					lineSet.addPoint(new ChartPoint(entity.years, money / 1000));
				}
			}
			lineSet.setThickness(10.0F);
			lineSet.setDotsColor(Color.WHITE);
			lineSet.setDotsStrokeColor(Color.rgb(255, 149, 85));
			lineSet.setLineColor(Color.rgb(255, 149, 85));
			// An alpha of 77 out of 255 fills the area under the line at about 30% opacity, in the
			// same orange as the line.
			lineSet.setFillColor(Color.argb(77, 255, 149, 85));
			lineSet.setSmooth(true);

			chartView.addData(lineSet);
			chartView.setEnabled(true);

			Paint cLinePaint = new Paint();
			cLinePaint.setColor(Color.rgb(250, 250, 250));
			cLinePaint.setStrokeWidth(AppUtils.dpToPx(1.0F));
			// Only horizontal grid lines are drawn, with a one-dp near-white paint.
			chartView.setGrid(ChartView.GridDirection.HORIZONTAL, cLinePaint);

			chartView.setAxisColor(Color.rgb(255, 149, 85));
			chartView.setXAxis(true);
			// Only the x axis is drawn, so the labelled points appear along the bottom and no
			// value axis is shown.
			chartView.setYAxis(false);
			chartView.setTopSpacing(10.0F);
			chartView.setStep(5);
			chartView.setBorderSpacing(10.0F);
			chartView.show();
		}
	}
}
