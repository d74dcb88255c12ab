/*
 * Shows the signed-in user's gold-brick task screen: a header with gold totals, a seven-day login
 * streak and a recommended task, above an expandable list of tasks. initView builds the header,
 * action bar and listeners, then initTaskList attaches TaskAdapter and calls requestMyTask.
 * requestMyTask loads the task JSON from the network, or from InterfaceCacheDao when offline, and
 * hands it to parseResponse. parseResponse fills the header through bindTaskInfo and flattens the
 * task lists into dayTasks, which TaskAdapter reads directly. onClick handles the action-bar
 * buttons, the recommended-task row and each task's action button, whose tag carries the task.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.interfaceModel.DayTaskBean;
import com.jalsaza.universitystrategy.model.interfaceModel.MyTaskResponseModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.NetImageView2;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class UserMyTaskActivity extends BaseLoadActivity implements View.OnClickListener{

	/**
	 * Holds the header added in initHeaderView and the task groups supplied by taskAdapter; the
	 * expand listener also uses it to collapse the other groups.
	 */
	private ExpandableListView taskListView;
	private TaskAdapter taskAdapter;

	/**
	 * Last parsed response; onClick reads it again to find the recommended task when the recommend
	 * row is tapped.
	 */
	private MyTaskResponseModel myTaskResponse;

	// 头部
	private TextView goldNumView, continueDayView, goldNoticeView,
			dayText1, dayText2, dayText3, dayText4, dayText5, dayText6,
			dayText7, dayGold1, dayGold2, dayGold3, dayGold4, dayGold5,
			dayGold6, dayGold7;
	private NetImageView2 recommendPic;
	private LinearLayout recommendLayout;
	private TextView recommendTitle, recommendDesc, recommendTodo;
	private TextView totalGoldNumView;

	/**
	 * Flattened rows for the adapter, one group per entry: real tasks plus notice rows marked with
	 * local_type "-1".
	 */
	private List<DayTaskBean> dayTasks;
	private NetImageView2 headerBgImage;

	@Override
	protected void initData() {
		setActionBarEnabled(true);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		// The header must be added before initTaskList sets the adapter, because older ListView
		// versions reject addHeaderView after setAdapter.
		initHeaderView();
		setupActionBar();
		initListeners();
		initTaskList();
	}

	@Override
	public int setContentView() {
		return R.layout.activity_user_mytask;
	}

	/**
	 * The right button's clicks reach onClick under the right_button id, which opens the gold
	 * record screen.
	 */
	private void setupActionBar() {
		actionBars.setTitle("金砖任务");
		actionBars.setLeftImgBack(this);
		actionBars.getRightButton().setText("金砖记录");
		actionBars.getRightButton().setVisibility(View.VISIBLE);
		actionBars.getRightButton().setOnClickListener(this);
	}

	/**
	 * Inflating with the list as parent but attachToRoot false gives the header the list's layout
	 * params without attaching it twice.
	 */
	private void initHeaderView() {
		taskListView = (ExpandableListView) findViewById(R.id.mExpandableListView);
		View headerView = LayoutInflater.from(this).inflate(
				R.layout.header_my_task, taskListView, false);

		goldNumView = (TextView) headerView.findViewById(R.id.tvGoldNum);
		continueDayView = (TextView) headerView.findViewById(R.id.tvContinueDay);
		goldNoticeView = (TextView) headerView.findViewById(R.id.tvGoldNotice);
		dayText1 = (TextView) headerView.findViewById(R.id.tvDayText1);
		dayText2 = (TextView) headerView.findViewById(R.id.tvDayText2);
		dayText3 = (TextView) headerView.findViewById(R.id.tvDayText3);
		dayText4 = (TextView) headerView.findViewById(R.id.tvDayText4);
		dayText5 = (TextView) headerView.findViewById(R.id.tvDayText5);
		dayText6 = (TextView) headerView.findViewById(R.id.tvDayText6);
		dayText7 = (TextView) headerView.findViewById(R.id.tvDayText7);

		dayGold1 = (TextView) headerView.findViewById(R.id.tvDayGold1);
		dayGold2 = (TextView) headerView.findViewById(R.id.tvDayGold2);
		dayGold3 = (TextView) headerView.findViewById(R.id.tvDayGold3);
		dayGold4 = (TextView) headerView.findViewById(R.id.tvDayGold4);
		dayGold5 = (TextView) headerView.findViewById(R.id.tvDayGold5);
		dayGold6 = (TextView) headerView.findViewById(R.id.tvDayGold6);
		dayGold7 = (TextView) headerView.findViewById(R.id.tvDayGold7);

		recommendPic = (NetImageView2) headerView.findViewById(R.id.recommendPic);
		recommendTitle = (TextView) headerView.findViewById(R.id.recommendTitle);
		recommendDesc = (TextView) headerView.findViewById(R.id.recommendDesc);
		recommendTodo = (TextView) headerView.findViewById(R.id.recommendTodo);
		totalGoldNumView = (TextView) headerView.findViewById(R.id.tvTotalGoldNum);
		recommendLayout = (LinearLayout) headerView.findViewById(R.id.rlRecommeend);
		headerBgImage = (NetImageView2) headerView.findViewById(R.id.bgUserHeader);

		taskListView.addHeaderView(headerView);
	}

	/**
	 * llToDoTask is looked up on the activity, not on the header view, and its clicks go to
	 * onClick, which opens the first recommended task.
	 */
	private void initListeners() {
		findViewById(R.id.llToDoTask).setOnClickListener(this);

		taskListView
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

					@Override
					public void onGroupExpand(int groupPosition) {
						// 只保留当前展开的一组
						if (taskAdapter != null && taskListView != null) {
							// Each group except the one just expanded is collapsed, so at most one
							// task description is open at a time.
							for (int i = 0; i < taskAdapter.getGroupCount(); i++) {
								if (groupPosition != i) {
									taskListView.collapseGroup(i);
								}
							}
						}
					}
				});
	}

	/**
	 * The adapter starts on an empty list; groups appear once parseResponse appends rows and calls
	 * notifyDataSetChanged.
	 */
	private void initTaskList() {
		dayTasks = new ArrayList<DayTaskBean>();
		taskAdapter = new TaskAdapter();
		taskListView.setAdapter(taskAdapter);

		requestMyTask();
		
		headerBgImage.setImageUrl(SpUtils.getAvatar());
	}

	/**
	 * The request URL is also the cache key, so a successful online response is what an offline
	 * open reads later.
	 */
	private void requestMyTask() {
		String uid = SpUtils.getUserInfo().user_id;
		// With no user id the token is the empty string and is still passed to formatUrl.
		String token = !TextUtils.isEmpty(uid) ? AppUtils.computeUserToken(uid) : "";
		final String url = HttpUtils.formatUrl(AppConstants.URL_MY_TASK, uid,
				token);
		// Offline, no loading indicator is shown; the screen shows only what the cache holds for
		// this URL.
		if (!AppUtils.isNetworkConnected()) {
			loadFromCache(url);
		} else {
			setLoading(true);
			HttpUtils.getInstance().get(url,
					new ResponseListener() {

						@Override
						public void onResponse(String str) {
							setLoading(false);
							parseResponse(str);
							// The raw JSON is saved after it is parsed and bound, keyed by the
							// same URL loadFromCache reads.
							InterfaceCacheDao.getInstance().saveJson(url, str);
						}

						@Override
						public void onErrorResponse(VolleyError error) {
							// On failure only the loading state is cleared; the cache is not
							// consulted on this path.
							super.onErrorResponse(error);
							setLoading(false);
						}
					});

		}
	}

	/**
	 * An empty or missing cache entry leaves the screen unchanged, with no error tip.
	 */
	private void loadFromCache(String url) {
		String response = InterfaceCacheDao.getInstance().getJson(url);
		if (!TextUtils.isEmpty(response)) {
			parseResponse(response);
		}
	}

	/**
	 * A response that does not parse shows the JSON error tip and leaves the list and header as
	 * they were.
	 */
	private void parseResponse(String response) {
		myTaskResponse = HttpUtils.parseJson(response, MyTaskResponseModel.class);
		if (myTaskResponse == null) {
			CommonUtils.showErrorTip(this, R.string.info_json_error);
			return;
		}
		bindTaskInfo(myTaskResponse);
		// The header is bound before this check, so a response without res or task_list can still
		// update the header fields it has.
		if (myTaskResponse.res == null || myTaskResponse.res.task_list == null) {
			return;
		}
		// Rows are appended in a fixed order: day tasks, then a notice row and the reward tasks,
		// then a notice row and the novice tasks. Example: two day tasks, one reward task and no
		// novice tasks give [day1, day2, notice "额外奖励", reward1], four groups.
		if (!AppUtils.isCollectionEmpty(myTaskResponse.res.task_list.day_task)) {
			dayTasks.addAll(myTaskResponse.res.task_list.day_task);
		}
		// The notice row has no task data; its local_type "-1" makes TaskAdapter draw it as a
		// section title with no child.
		if (!AppUtils.isCollectionEmpty(myTaskResponse.res.task_list.reward_task)) {
			DayTaskBean notice = new DayTaskBean();
			notice.local_type = "-1";
			notice.local_title = "额外奖励";
			dayTasks.add(notice);
			dayTasks.addAll(myTaskResponse.res.task_list.reward_task);
		}
		if (!AppUtils.isCollectionEmpty(myTaskResponse.res.task_list.novice_task)) {
			DayTaskBean notice = new DayTaskBean();
			notice.local_type = "-1";
			notice.local_title = "新手任务";
			dayTasks.add(notice);
			dayTasks.addAll(myTaskResponse.res.task_list.novice_task);
		}
		// Appending alone does not refresh the list; this notify makes the new groups appear.
		if (taskAdapter != null) {
			taskAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Fills the header from res; each part is guarded separately, so a missing user_task_info
	 * still lets the recommend and total sections bind.
	 */
	private void bindTaskInfo(MyTaskResponseModel myTaskResponse) {
		if (myTaskResponse == null || myTaskResponse.res == null) {
			return;
		}
		if (myTaskResponse.res.user_task_info != null) {
			goldNumView.setText("" + myTaskResponse.res.user_task_info.gold);
			// The numeric counts are turned into strings so the span builders can colour them.
			continueDayView.setText(buildContinueLoginText(String.valueOf(myTaskResponse.res.user_task_info.continue_day)));
			goldNoticeView.setText(buildTodayGoldText(
					String.valueOf(myTaskResponse.res.user_task_info.today_gold),
					String.valueOf(myTaskResponse.res.user_task_info.tomorrow_gold)));
		}
		bindDayRewards(myTaskResponse);
		// Only the first recommended task is shown; with none the whole recommend block is hidden.
		if (myTaskResponse.res.task_list != null
				&& !AppUtils
						.isCollectionEmpty(myTaskResponse.res.task_list.recommend_task)) {
			recommendLayout.setVisibility(View.VISIBLE);
			DayTaskBean recommendTask = myTaskResponse.res.task_list.recommend_task
					.get(0);
			recommendPic.setImageUrl(recommendTask.img);
			recommendTitle.setText(recommendTask.name);
			recommendDesc.setText(recommendTask.desc);
			recommendTodo.setText("+" + recommendTask.gold);
		} else {
			recommendLayout.setVisibility(View.GONE);
		}
		// If total_gold is empty, the text view keeps whatever it showed before.
		if (myTaskResponse.res.task_list != null && !TextUtils.isEmpty(myTaskResponse.res.task_list.total_gold)) {
			totalGoldNumView.setText("完成即可获得" + myTaskResponse.res.task_list.total_gold + "金砖");
		}
	}

	// 设置连续登陆和七天登陆奖励
	private void bindDayRewards(MyTaskResponseModel myTaskResponse) {
		// Labels are rebuilt on every bind, so they are the same whether or not reward data
		// arrived.
		dayText1.setText(buildDayLabel("1"));
		dayText2.setText(buildDayLabel("2"));
		dayText3.setText(buildDayLabel("3"));
		dayText4.setText(buildDayLabel("4"));
		dayText5.setText(buildDayLabel("5"));
		dayText6.setText(buildDayLabel("6"));
		dayText7.setText(buildDayLabel("7"));
		// 设置获得金砖信息
		if (myTaskResponse.res != null && myTaskResponse.res.user_task_info != null
				&& !AppUtils.isCollectionEmpty(myTaskResponse.res.user_task_info.reward_list)) {
			// reward_list must hold at least seven entries: entries 1 to 6 feed days 1 to 6, and
			// entry 0 feeds day 7.
			dayGold1.setText("+" + String.valueOf(myTaskResponse.res.user_task_info.reward_list.get(1)));
			dayGold2.setText("+" + String.valueOf(myTaskResponse.res.user_task_info.reward_list.get(2)));
			dayGold3.setText("+" + String.valueOf(myTaskResponse.res.user_task_info.reward_list.get(3)));
			dayGold4.setText("+" + String.valueOf(myTaskResponse.res.user_task_info.reward_list.get(4)));
			dayGold5.setText("+" + String.valueOf(myTaskResponse.res.user_task_info.reward_list.get(5)));
			dayGold6.setText("+" + String.valueOf(myTaskResponse.res.user_task_info.reward_list.get(6)));
			dayGold7.setText("+" + String.valueOf(myTaskResponse.res.user_task_info.reward_list.get(0)));
		}

		// All fourteen views are cleared first so a later bind with a shorter streak does not keep
		// older highlights.
		dayText1.setSelected(false);
		dayGold1.setSelected(false);
		dayText2.setSelected(false);
		dayGold2.setSelected(false);
		dayText3.setSelected(false);
		dayGold3.setSelected(false);
		dayText4.setSelected(false);
		dayGold4.setSelected(false);
		dayText5.setSelected(false);
		dayGold5.setSelected(false);
		dayText6.setSelected(false);
		dayGold6.setSelected(false);
		dayText7.setSelected(false);
		dayGold7.setSelected(false);
		if (myTaskResponse.res != null && myTaskResponse.res.user_task_info != null) {
			if (myTaskResponse.res.user_task_info.continue_day > 0) {
				// The streak is shown modulo a seven-day cycle and highlights days 1 through that
				// remainder. Example: continue_day 9 gives 9 % 7 = 2, so days 1 and 2 are
				// selected; continue_day 14 gives 0, so all seven are selected; 0 or less selects
				// none.
				switch (myTaskResponse.res.user_task_info.continue_day % 7) {
				case 0:
					dayText1.setSelected(true);
					dayGold1.setSelected(true);
					dayText2.setSelected(true);
					dayGold2.setSelected(true);
					dayText3.setSelected(true);
					dayGold3.setSelected(true);
					dayText4.setSelected(true);
					dayGold4.setSelected(true);
					dayText5.setSelected(true);
					dayGold5.setSelected(true);
					dayText6.setSelected(true);
					dayGold6.setSelected(true);
					dayText7.setSelected(true);
					dayGold7.setSelected(true);
					break;
				case 1:
					dayText1.setSelected(true);
					dayGold1.setSelected(true);
					break;
				case 2:
					dayText1.setSelected(true);
					dayGold1.setSelected(true);
					dayText2.setSelected(true);
					dayGold2.setSelected(true);
					break;
				case 3:
					dayText1.setSelected(true);
					dayGold1.setSelected(true);
					dayText2.setSelected(true);
					dayGold2.setSelected(true);
					dayText3.setSelected(true);
					dayGold3.setSelected(true);
					break;
				case 4:
					dayText1.setSelected(true);
					dayGold1.setSelected(true);
					dayText2.setSelected(true);
					dayGold2.setSelected(true);
					dayText3.setSelected(true);
					dayGold3.setSelected(true);
					dayText4.setSelected(true);
					dayGold4.setSelected(true);
					break;
				case 5:
					dayText1.setSelected(true);
					dayGold1.setSelected(true);
					dayText2.setSelected(true);
					dayGold2.setSelected(true);
					dayText3.setSelected(true);
					dayGold3.setSelected(true);
					dayText4.setSelected(true);
					dayGold4.setSelected(true);
					dayText5.setSelected(true);
					dayGold5.setSelected(true);
					break;
				case 6:
					dayText1.setSelected(true);
					dayGold1.setSelected(true);
					dayText2.setSelected(true);
					dayGold2.setSelected(true);
					dayText3.setSelected(true);
					dayGold3.setSelected(true);
					dayText4.setSelected(true);
					dayGold4.setSelected(true);
					dayText5.setSelected(true);
					dayGold5.setSelected(true);
					dayText6.setSelected(true);
					dayGold6.setSelected(true);
					break;
				default:
					break;
				}
			}
		}
	}

	// 构造"x天"
	private SpannableStringBuilder buildDayLabel(String day) {
		// Only the digits get the 16sp size and "天" keeps the view's own size; for "3" the result
		// is "3天" with the 3 enlarged.
		SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
		SpannableString spanNum = new SpannableString(day);
		spanNum.setSpan(new AbsoluteSizeSpan(AppUtils.spToPx(16.0F)), 0,
				day.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanBuilder.append(spanNum);
		spanBuilder.append("天");
		return spanBuilder;
	}

	/**
	 * Builds "连续登录" + count + "天", colouring only the count yellow (0xFF, 0xE6, 0x03).
	 */
	private SpannableStringBuilder buildContinueLoginText(String dayCount) {
		SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
		spanBuilder.append("连续登录");
		SpannableString spanColor = new SpannableString(dayCount);
		spanColor.setSpan(new ForegroundColorSpan(Color.rgb(0xFF, 0xE6, 0x03)),
				0, dayCount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanBuilder.append(spanColor);
		spanBuilder.append("天");
		return spanBuilder;
	}

	/**
	 * Joins today's and tomorrow's gold into one sentence, colouring just the two numbers in the
	 * same yellow as the streak count.
	 */
	private SpannableStringBuilder buildTodayGoldText(String todayGold,
			String nextDayGold) {
		SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
		spanBuilder.append("今日登录获得");
		SpannableString todaySpan = new SpannableString(todayGold);
		todaySpan.setSpan(new ForegroundColorSpan(Color.rgb(0xFF, 0xE6, 0x03)),
				0, todayGold.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanBuilder.append(todaySpan);
		spanBuilder.append("金砖，明日登录可获");
		SpannableString nextSpan = new SpannableString(nextDayGold);
		nextSpan.setSpan(new ForegroundColorSpan(Color.rgb(0xFF, 0xE6, 0x03)),
				0, nextDayGold.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanBuilder.append(nextSpan);
		spanBuilder.append("金砖");
		return spanBuilder;
	}

	/**
	 * Routes by view id: the record screen (with a "gold_list" analytics event), back, a task's
	 * action button, or the recommended-task row.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_button:
			MobclickAgent.onEvent(this, "gold_list");
			startActivity(new Intent(this, GoldDataActivity.class));
			break;
		case R.id.left_image:
			onBackPressed();
			break;
		case R.id.tvTaskOpt:
			// The task was attached under tag_first in getChildView, so the button opens the task
			// of the row it belongs to.
			DayTaskBean task = (DayTaskBean) v.getTag(R.id.tag_first);
			if (task != null) {
				AppUtils.openDayTask(this, task);
			}
			break;
		case R.id.llToDoTask:
			// Repeats the guards from bindTaskInfo so tapping before any data has loaded does
			// nothing.
			if (myTaskResponse != null && myTaskResponse.res != null
					&& myTaskResponse.res.task_list != null
					&& !AppUtils.isCollectionEmpty(myTaskResponse.res.task_list.recommend_task)) {
				DayTaskBean recommendTask = myTaskResponse.res.task_list.recommend_task
						.get(0);
				AppUtils.openDayTask(this, recommendTask);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Groups are the entries of dayTasks. Each real task has one child holding its description and
	 * action button; notice rows have none. getGroup and getChild return null and ids are 0,
	 * because rows are read straight from dayTasks.
	 */
	class TaskAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return dayTasks == null ? 0 : dayTasks.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Guards the call made before any response has arrived, while dayTasks is still empty.
			if (AppUtils.isCollectionEmpty(dayTasks)) {
				return 0;
			}
			DayTaskBean bean = dayTasks.get(groupPosition);
			// A notice row, or a task whose id is "-1", has no child and so cannot show a
			// description.
			if (bean == null || "-1".equals(bean.local_type) || "-1".equals(bean.id)) {
				return 0;
			} else {
				return 1;
			}
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		/**
		 * Two layouts share the group slot: notice rows use adapter_task_notice and tasks use
		 * adapter_task_info, told apart by local_type.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			DayTaskBean task = dayTasks.get(groupPosition);
			if (task == null) {
				return null;
			}

			if ("-1".equals(task.local_type)) {
				NoticeViewHolder holder;
				// A recycled view is reused only when its tag holds the matching holder class;
				// otherwise a fresh view is inflated, so a notice view never receives task data.
				if (convertView == null || convertView.getTag() == null
						|| !(convertView.getTag() instanceof NoticeViewHolder)) {
					holder = new NoticeViewHolder();
					convertView = LayoutInflater
							.from(UserMyTaskActivity.this)
							.inflate(
									R.layout.adapter_task_notice,
									parent, false);

					holder.titleView = (TextView) convertView
							.findViewById(R.id.tvNoticeTitle);
					convertView.setTag(holder);
				} else {
					holder = (NoticeViewHolder) convertView.getTag();
				}

				holder.titleView.setText(task.local_title);
			} else {
				GroupViewHolder holder;
				if (convertView == null || convertView.getTag() == null
						|| !(convertView.getTag() instanceof GroupViewHolder)) {
					holder = new GroupViewHolder();
					convertView = LayoutInflater
							.from(UserMyTaskActivity.this)
							.inflate(
									R.layout.adapter_task_info,
									parent, false);
					holder.arrowIcon = (ImageView) convertView
							.findViewById(R.id.ivTabIcon);
					holder.titleView = (TextView) convertView
							.findViewById(R.id.tvTaskName);
					holder.rewardView = (TextView) convertView
							.findViewById(R.id.tvTaskReward);
					holder.progressView = (TextView) convertView
							.findViewById(R.id.tvTaskProgress);
					holder.infoLayout = (RelativeLayout) convertView
							.findViewById(R.id.rlTaskInfoLayout);
					convertView.setTag(holder);
				} else {
					holder = (GroupViewHolder) convertView.getTag();
				}
				// The arrow is hidden but keeps its space when the task has no description.
				if (TextUtils.isEmpty(task.desc)) {
					holder.arrowIcon.setVisibility(View.INVISIBLE);
				} else {
					holder.arrowIcon.setVisibility(View.VISIBLE);
				}
				// When expanded, the top-rounded background and up arrow join the header visually
				// to the child row below.
				if (isExpanded) {
					holder.arrowIcon
							.setBackgroundResource(R.drawable.major_info_arrow_up);
					holder.infoLayout
							.setBackgroundResource(R.drawable.rounded_rectangle_white_top_radius);
				} else {
					holder.arrowIcon
							.setBackgroundResource(R.drawable.major_info_arrow_down);
					holder.infoLayout
							.setBackgroundResource(R.drawable.rounded_rectangle_white_gray_boder);
				}
				holder.titleView.setText(task.name);
				holder.rewardView.setText(task.gold);
				// An empty max_times or "0" means no limit: the text reads "无限" in gray. Otherwise
				// complete_status 1 shows "完成" in green, and any other status shows
				// done_times/daymax. With no task_process, the progress view is not set.
				if ((task.task_process != null && TextUtils
						.isEmpty(task.task_process.max_times))
						|| (task.task_process != null
								&& !TextUtils.isEmpty(task.task_process.max_times) && task.task_process.max_times
									.equals("0"))) {
					holder.progressView.setText("无限");
					holder.progressView.setTextColor(getResources().getColor(
							R.color.color_b4b4b4));
				} else if (task.task_process != null) {
					if (task.task_process.complete_status == 1) {
						holder.progressView.setText("完成");
						holder.progressView.setTextColor(getResources()
								.getColor(R.color.color_99ca33));
					} else {
						holder.progressView.setText(task.task_process.done_times
								+ "/" + task.daymax);
						holder.progressView.setTextColor(getResources()
								.getColor(R.color.color_b4b4b4));
					}
				}
			}
			return convertView;
		}

		/**
		 * Child views have a single layout, so any recycled view is reused as a ChildViewHolder.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ChildViewHolder holder;
			if (convertView == null) {
				holder = new ChildViewHolder();
				convertView = LayoutInflater.from(UserMyTaskActivity.this)
						.inflate(R.layout.adapter_task_info_child, parent,
								false);
				holder.descView = (TextView) convertView
						.findViewById(R.id.tvTaskDesc);
				holder.optView = (TextView) convertView
						.findViewById(R.id.tvTaskOpt);
				convertView.setTag(holder);
			} else {
				holder = (ChildViewHolder) convertView.getTag();
			}

			// Each task has at most one child, so only the group position is needed to find its
			// data.
			DayTaskBean task = dayTasks.get(groupPosition);
			holder.descView.setText(task.desc);
			if (task.task_process != null && task.task_process.complete_status == 1) {
				holder.optView.setText("已完成");

			} else {
				holder.optView.setText("去完成");
			}
			// For visible buttons, the task and this activity are attached so onClick under
			// tvTaskOpt can open the task.
			if (!task.id.equals("3") && !task.id.equals("1")) {
				holder.optView.setVisibility(View.VISIBLE);
				holder.optView.setTag(R.id.tag_first, task);
				holder.optView.setOnClickListener(UserMyTaskActivity.this);
			} else {
				// id为1和3的任务不显示操作按钮
				holder.optView.setVisibility(View.GONE);
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		/**
		 * Positions 0 and 3 report type 1 and all others type 0; getGroupView does not read these
		 * types and checks the holder class itself when recycling.
		 */
		@Override
		public int getGroupType(int groupPosition) {
			if (groupPosition == 0 || groupPosition == 3) {
				return 1;
			}
			return 0;
		}

		@Override
		public int getGroupTypeCount() {
			return 2;
		}

		class ChildViewHolder {
			TextView descView;
			TextView optView;
		}

		class GroupViewHolder {
			ImageView arrowIcon;
			TextView titleView;
			TextView rewardView;
			TextView progressView;
			RelativeLayout infoLayout;
		}

		class NoticeViewHolder {
			TextView titleView;
		}
	}

}
