/*
 * Shows the knowledge points of one subject with the user's progress on each, and opens either
 * practice or a report for a tapped point. The intent's kp_id, kp_name and subject_id build one
 * request URL. When online, RequestManager fetches it, the callback checks errcode, and
 * setKpListResponse fills kpLists, the header totals and the seek bar. When offline, the last
 * cached response for that same URL is shown instead. The isLoading flag is set in the request's
 * onStart and cleared in onFinsh, and it makes any refresh that arrives meanwhile do nothing.
 * Loads start from onCreate, from pull-down and from every onResume.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.RequestCallback;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.interfaceModel.ForecastKPListModel;
import com.jalsaza.universitystrategy.model.interfaceModel.ForecastKPListPointResponseModel;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.util.CacheManager;
import com.jalsaza.universitystrategy.util.LogUtil;
import com.jalsaza.universitystrategy.widget.ForecastCircleView;
import com.jalsaza.universitystrategy.widget.MySeekBar;
import com.jalsaza.universitystrategy.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 成绩预测知识点
 */
public class ForecastTestPointListActivity extends mBaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Pull-to-refresh list of knowledge points; initLayout limits it to pull-down, so only
	 * onPullDownToRefresh ever reloads.
	 */
	PullToRefreshListView src_data;
	private String kp_id;
	private String kp_name;
	private String subject_id;
	private MyAdapter mAdapter;
	private TextView tvPointName;
	private TextView totalQuestionNum;
	private TextView userCompletedNum;
	private MySeekBar mSeekBar;
	/**
	 * True from a request's onStart until its onFinsh; while it is true, initKpListData returns
	 * without doing anything.
	 */
	boolean isLoading = false;
	/**
	 * Backing list for MyAdapter; created in initData and fully replaced by each parsed response.
	 */
	private List<ForecastKPListModel> kpLists;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forecast_testpoint_list);
		// Intent values come first because initData shows kp_name and the request URL needs
		// subject_id and kp_id; initLayout must run before initListener and initData, which use
		// the views it looks up.
		initIntentData();
		initLayout();
		initListener();
		// Clears the guard so the first call to initKpListData is not skipped.
		isLoading = false;
		initData();
	}

	private void initIntentData() {
		kp_id = getIntent().getStringExtra("kp_id");
		kp_name = getIntent().getStringExtra("kp_name");
		subject_id = getIntent().getStringExtra("subject_id");
	}

	private void initData() {
		// The list must exist before the adapter is attached, because getCount reads its size
		// straight away.
		kpLists = new ArrayList<ForecastKPListModel>();
		mAdapter = new MyAdapter();
		src_data.setAdapter(mAdapter);
		src_data.setOnItemClickListener(this);
		tvPointName.setText(kp_name);
		// Only this first load passes true, so only it shows the loading tip; later refreshes load
		// silently.
		initKpListData(true);
	}

	private void initListener() {
		src_data.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down reloads without the loading tip; the widget's own refresh header shows
				// progress until onRefreshComplete.
				initKpListData(false);
			}

			// Left empty; the mode set in initLayout never starts a pull-up.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}
		});
		findViewById(R.id.tvClose).setOnClickListener(this);
	}

	private void initLayout() {
		src_data = (PullToRefreshListView) findViewById(R.id.lvTextPoint);
		src_data.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		tvPointName = (TextView) findViewById(R.id.tvPointName);
		totalQuestionNum = (TextView) findViewById(R.id.totalQuestionNum);
		userCompletedNum = (TextView) findViewById(R.id.userCompletedNum);
		mSeekBar = (MySeekBar) findViewById(R.id.mSeekBar);
	}

	/**
	 * 初始化知识点列表
	 * 
	 * @param showProgress 是否显示加载提示
	 */
	final void initKpListData(final boolean showProgress) {
		// Skips the call entirely while a request is running, so pull-down or onResume during a
		// load starts no second request.
		if (!isLoading) {
			String user_id = getUserInfo().user_id;
			// A blank user id is sent as an empty string, e.g. "  " becomes "".
			String userId = TextUtils.isEmpty(user_id.trim()) ? "" : user_id;
			// The format fills subject_id, kp_id and userId in that order; the resulting string is
			// also the cache key used by putCache and loadDataByCache.
			final String urlStr = String.format(AppConstants.FORECAST_KP_LIST_URL, subject_id, kp_id, userId);
			// Offline: render the cached copy of this exact URL, then end the refresh animation
			// from a posted runnable so that it runs on the list's UI thread.
			if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
				loadDataByCache(urlStr);
				src_data.post(new Runnable() {
					public void run() {
						src_data.onRefreshComplete();
					}
				});
			} else {
				LogUtil.log("知识点url：" + urlStr);
				RequestManager.request(urlStr, new RequestCallback() {

					@Override
					public void onStart() {
						if (showProgress) {
							getStatusTip().showLoading();
						}
						// The guard is raised when the request starts, not when it is queued, and
						// onFinsh lowers it again.
						isLoading = true;
					}

					@Override
					public void onResponse(String response) {
						InterfaceResponseBase base = null;
						try {
							// The base type is parsed only for errcode and errmsg; unparsable or
							// null JSON shows a toast, and the list and the cache are left as they
							// were.
							base = gson.fromJson(response, InterfaceResponseBase.class);
						} catch (Exception e) {
							ToastUtil.showRes(getApplicationContext(), R.string.info_json_error, 1000);
							return;
						}
						if (null == base) {
							ToastUtil.showRes(getApplicationContext(), R.string.info_json_error, 1000);
							return;
						}
						// Errcode "0" means success: the list is rendered and then the raw JSON is
						// cached; a render failure only shows a toast, and the response is still
						// cached for offline use.
						if ("0".equals(base.errcode)) {
							try {
								setKpListResponse(response);
							} catch (Exception e) {
								ToastUtil.showRes(getApplicationContext(), R.string.info_loaddata_error, 1000);
							}
							try {
								CacheManager.getInstance(getApplicationContext()).putCache(urlStr, response);
							} catch (Exception e) {
							}
						} else {
							// Any other errcode shows the server's errmsg, and the current list
							// stays on screen.
							ToastUtil.show(getApplicationContext(), base.errmsg, 1000);
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						// The refresh animation is ended on the UI thread so the pull-down header
						// does not stay open after a network failure.
						runOnUiThread(new Runnable() {
							public void run() {
								src_data.onRefreshComplete();
							}
						});
						ToastUtil.showRes(getApplicationContext(), R.string.connect_server_fail, 1000);
					}

					@Override
					public void onFinsh() {
						// Lowering the flag here lets the next pull-down or onResume reload;
						// onFinsh also ends the refresh animation.
						getStatusTip().hideLoading();
						isLoading = false;
						runOnUiThread(new Runnable() {
							public void run() {
								src_data.onRefreshComplete();
							}
						});
					}
				});
			}
		}
	}

	private void loadDataByCache(String urlStr) {
		// Cached JSON for the URL is rendered through the same parser as a live response; when
		// nothing is cached, the list is left unchanged.
		String cache = CacheManager.getInstance(getApplicationContext()).getCache(urlStr);
		if (!TextUtils.isEmpty(cache)) {
			setKpListResponse(cache);
		} else {
			Thread thread = new Thread() {
				@Override
				public void run() {
				}
			};
			thread.start();
		}
	}

	/**
	 * 解析知识点列表
	 * 
	 * @param response 接口返回的json
	 */
	final void setKpListResponse(String response) {
		ForecastKPListPointResponseModel model = null;
		try {
			// Parse failure shows a toast and a null model returns silently; in both cases the
			// list and header keep their old values.
			model = gson.fromJson(response, ForecastKPListPointResponseModel.class);
			if (null == model) {
				return;
			}
		} catch (Exception e) {
			ToastUtil.showRes(getApplicationContext(), R.string.info_json_error, 1000);
			return;
		}
		// Header totals and the seek bar are filled from the same response before the rows are
		// replaced.
		setStudyPrograss(model, totalQuestionNum, userCompletedNum);
		// The list is replaced, not appended to; a response without res or kp_list leaves it
		// empty.
		kpLists.clear();
		if (model.res != null && model.res.kp_list != null)
			kpLists.addAll(model.res.kp_list);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 填充页面进度（共做题目数／完成题目数）和总进度
	 */
	private void setStudyPrograss(ForecastKPListPointResponseModel model, TextView totalQuestionNum, TextView userCompletedNum) {
		if (model != null && model.res != null) {
			// An empty list only shows a toast, and the header totals below are still written.
			if (model.res.kp_list == null || model.res.kp_list.size() <= 0) {
				ToastUtil.show(getApplicationContext(), "返回空列表", 1000);
			}
			// The header reads as completed count followed by "/total", e.g. "12" and "/40".
			totalQuestionNum.setText("/" + model.res.total_kp_question_num);
			userCompletedNum.setText(model.res.total_kp_user_completed_num);
			String total_kp_question_num = model.res.total_kp_question_num;
			String total_kp_user_completed_num = model.res.total_kp_user_completed_num;
			if (!TextUtils.isEmpty(total_kp_question_num) && !TextUtils.isEmpty(total_kp_user_completed_num)) {
				float num1 = Float.parseFloat(total_kp_question_num);
				float num2 = Float.parseFloat(total_kp_user_completed_num);
				// Percent is completed divided by total: "12" and "40" give 12/40*100 = 30.
				// Completed above total is capped at 100. A total of "0" with nonzero completed
				// gives infinity, which casts to Integer.MAX_VALUE and is capped at 100, and
				// "0"/"0" gives NaN, which casts to 0.
				int progress = (int) ((num2 / num1) * 100);
				if (progress > 100) {
					progress = 100;
				}
				mSeekBar.setProgress(progress);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// With no user id, a login popup opens centred on llMyContent, and no screen is opened.
		if (TextUtils.isEmpty(mUserInfo.user_id)) {
			PopupWindow loginPop = getLoginPop(ThirdLoginActivity.ThiredLoginSource_MyIndexLogin);
			loginPop.showAtLocation(findViewById(R.id.llMyContent), Gravity.CENTER, 0, 0);
			loginPop.update();
		} else {
			MobclickAgent.onEvent(getApplicationContext(), "exercise_list");
			// Click positions are one above adapter indices, so the first knowledge point arrives
			// as position 1 and maps to kpLists index 0.
			position = position - 1;
			if (kpLists != null && kpLists.size() > 0) {
				ForecastKPListModel model = kpLists.get(position);
				if (model != null) {
					String kp_question_num = model.kp_question_num;
					String kp_user_completed_num = model.kp_user_completed_num;
					// Both counts must be non-blank before they are parsed as integers; otherwise
					// the tap does nothing.
					if (!TextUtils.isEmpty(kp_question_num.trim()) && !TextUtils.isEmpty(kp_user_completed_num.trim())) {
						int total_num = Integer.parseInt(kp_question_num);
						int completed_num = Integer.parseInt(kp_user_completed_num);
						// Completed at or above total opens the report, e.g. 10 of 10 or 12 of 10;
						// 7 of 10 opens the question screen, which also receives both counts and
						// showType "TestPointList".
						if (total_num == completed_num || total_num < completed_num) {
							// 如果做完，跳转到报告界面
							Intent intent = new Intent(ForecastTestPointListActivity.this, ForecastSchoolReportActivity.class);
							intent.putExtra("kp_id", model.kp_id);
							intent.putExtra("subjectId", subject_id);
							startActivity(intent);
						} else {
							Intent intent = new Intent(ForecastTestPointListActivity.this, ForecastTestPointQuestionActivity.class);
							intent.putExtra("kp_id", model.kp_id);
							intent.putExtra("completed_num", model.kp_user_completed_num);
							intent.putExtra("subjectId", subject_id);
							intent.putExtra("total_num", model.kp_question_num);
							intent.putExtra("showType", "TestPointList");
							startActivity(intent);
						}
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvClose:
			finish();
			break;

		}
	}

	/** 页面获取焦点时刷新页面数据 */
	@Override
	public void onResume() {
		// Reloads, without the tip, each time the screen returns to the front, e.g. after a
		// practice session, so the counts shown are current; the isLoading guard drops the call if
		// a load is still running.
		initKpListData(false);
		super.onResume();
	}

	/**
	 * Builds one row per entry in kpLists; getItem returns the position itself, not the model.
	 */
	class MyAdapter extends BaseAdapter {

		class ViewHolder {
			ForecastCircleView circlePrograss;// 显示完成率
			TextView kpName;// 知识点名称
			TextView prograssNumber;// 当前完成数
			TextView prograssTotal;// 总共有多少题
			RatingBar kpDifficulty;// 难度
			View forecast_total_info;// 当前完成题目／总题目显示
			RelativeLayout item_forecast_percent;// 完成率显示
			TextView totalQuestionNum;// 知识点所有题目
			TextView userCompletedNum;// 完成题目
		}

		public int getCount() {
			return kpLists.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			// A new row inflates its layout once and caches the child views in the tag; a recycled
			// row reuses them from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ForecastTestPointListActivity.this).inflate(R.layout.adapter_forecast_testpoint_list, null);

				holder.circlePrograss = (ForecastCircleView) convertView.findViewById(R.id.circlePrograss);
				holder.kpName = (TextView) convertView.findViewById(R.id.kpName);
				holder.prograssNumber = (TextView) convertView.findViewById(R.id.prograssNumber);
				holder.prograssTotal = (TextView) convertView.findViewById(R.id.prograssTotal);
				holder.kpDifficulty = (RatingBar) convertView.findViewById(R.id.ratingBar1);
				holder.forecast_total_info = convertView.findViewById(R.id.forecast_total_info);
				holder.item_forecast_percent = (RelativeLayout) convertView.findViewById(R.id.item_forecast_percent);
				holder.totalQuestionNum = (TextView) convertView.findViewById(R.id.totalQuestionNum);
				holder.userCompletedNum = (TextView) convertView.findViewById(R.id.userCompletedNum);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// kp_attendance_rate
			ForecastKPListModel model = kpLists.get(position);
			// The attendance rate sets the circle's colour and fill. It is capped at 100, with one
			// colour for 100, another for 90 up to 100, another for 80 up to 90, and a default
			// below 80; e.g. "95" picks the second band. A blank or negative rate leaves the
			// circle as the recycled row last set it.
			String kp_attendance_rate = model.kp_attendance_rate;
			if (kp_attendance_rate != null) {
				if (!TextUtils.isEmpty(kp_attendance_rate.trim())) {
					float percentage = Float.parseFloat(kp_attendance_rate);
					if (percentage >= 0) {
						if (percentage > 100) {
							percentage = 100;
						}
						int textColor;
						if (percentage == 100) {
							textColor = Color.rgb(255, 151, 117);
						} else if (percentage >= 90 && percentage < 100) {
							textColor = Color.rgb(255, 210, 150);
						} else if (percentage >= 80 && percentage < 90) {
							textColor = Color.rgb(219, 235, 134);
						} else {
							textColor = Color.rgb(137, 216, 251);
						}
						holder.circlePrograss.setSelectColor(textColor);
						holder.circlePrograss.setTextColor(textColor);
						holder.circlePrograss.setProgress(percentage);
					}
				}
			} else {
				// A missing rate shows the default colour with zero progress.
				int textColor;
				textColor = Color.rgb(137, 216, 251);
				holder.circlePrograss.setSelectColor(textColor);
				holder.circlePrograss.setTextColor(textColor);
				holder.circlePrograss.setProgress(0);
			}

			if (kpLists != null && position < kpLists.size() && kpLists.get(position) != null) {

				holder.kpName.setText(kpLists.get(position).kp_name);
			}

			// 数字和题目数说明
			holder.prograssNumber = (TextView) convertView.findViewById(R.id.prograssNumber);
			holder.prograssTotal = (TextView) convertView.findViewById(R.id.prograssTotal);
			// 知识点难度值和完成数

			if (model != null) {
				// Difficulty is parsed as an integer and drives the rating bar; the row shows
				// completed count and "/total" the same way the header does.
				int difficulty = Integer.parseInt(model.kp_difficulty);
				holder.kpDifficulty.setProgress(difficulty);
				String kp_user_completed_num = model.kp_user_completed_num;
				String kp_question_num = model.kp_question_num;
				holder.prograssNumber.setText(kp_user_completed_num);
				holder.prograssTotal.setText("/" + kp_question_num);
			}
			return convertView;
		}

	}

	/**
	 * 解注册
	 */
	private void unRegisterListener() {
		// Removes the close button's click listener that initListener set.
		findViewById(R.id.tvClose).setOnClickListener(null);
	}

	@Override
	protected void onDestroy() {
		try {
			// Pending requests are cancelled and the listener is cleared before teardown; any
			// exception is swallowed so super.onDestroy still runs.
			RequestManager.cancelAll();
			unRegisterListener();
		} catch (Exception e) {
		}
		System.gc();
		super.onDestroy();
	}
}
