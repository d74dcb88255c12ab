/*
 * Shows a report for one knowledge point. It builds a URL from the user id and the kp_id intent
 * extra, loads the report JSON from the network, or from the cache under that URL when offline,
 * then fills in the ranking, the counts, two circle progress views and a question grid. A network
 * response is cached only when its errcode is "0". The isLoading flag stops a second request while
 * one is running.
 */
package com.jalsaza.universitystrategy.app;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.BaseInfo.RequestCallback;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.interfaceModel.ForecastReportList;
import com.jalsaza.universitystrategy.model.interfaceModel.ForecastReporttResponseModel;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.util.CacheManager;
import com.jalsaza.universitystrategy.util.LogUtil;
import com.jalsaza.universitystrategy.widget.ForecastCircleView;
import com.jalsaza.universitystrategy.widget.MyReportGridView;
import com.jalsaza.universitystrategy.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ForecastSchoolReportActivity extends mBaseActivity implements
		View.OnClickListener {
	
	private TextView userRanking;
	private TextView tvTotalNum;
	private TextView tvCorrectNum;
	
	private MyReportGridView mMyReportGridView;

	private ScrollView mScrollView;

	/**
	 * Created in initData and reused, since setNetResponse clears it and refills it before handing
	 * it to the grid.
	 */
	private List<ForecastReportList> questionList;

	/**
	 * Shows user_accuracy as a whole number.
	 */
	private ForecastCircleView correctRate;

	/**
	 * Shows kp_yoy_accuracy as a whole number.
	 */
	private ForecastCircleView tCorrectRate;

	/**
	 * Read from the intent and put into the report URL, so it also takes part in the cache key.
	 */
	private String kp_id;

	/**
	 * Only passed through to the grid's setData.
	 */
	private String subjectId;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forecast_school_report);
		init();
		initIntentData();
		initLayout();
		initListener();
		// Reset before initData so that initNetData does not skip its request.
		isLoading = false;
		initData();
	}

	private void init() {

	}

	private void initIntentData() {
		kp_id = getIntent().getStringExtra("kp_id");
		subjectId = getIntent().getStringExtra("subjectId");

	}

	private void initData() {
		// Must exist before initNetData, because a cached or network response reaches
		// setNetResponse, which clears this list.
		questionList = new ArrayList<ForecastReportList>();

		mScrollView.fullScroll(ScrollView.FOCUS_UP);

		initNetData();
	}

	private void initListener() {
		findViewById(R.id.tvClose).setOnClickListener(this);
	}

	private void initLayout() {
		mMyReportGridView = (MyReportGridView) findViewById(R.id.mMyReportGridView);

		mScrollView = (ScrollView) findViewById(R.id.mScrollView);

		correctRate = (ForecastCircleView) findViewById(R.id.correctRate);

		tCorrectRate = (ForecastCircleView) findViewById(R.id.tCorrectRate);

		// Shows both circles at 0 with their colours set before any data arrives.
		initProgress(0, 0);

		userRanking = (TextView) findViewById(R.id.userRanking);
		tvTotalNum = (TextView) findViewById(R.id.tvTotalNum);
		tvCorrectNum = (TextView) findViewById(R.id.tvCorrectNum);
	}

	private void initProgress(int rate, int t_rate) {
		correctRate.setUnSelectColor(Color.rgb(137, 216, 251));
		correctRate.setSelectColor(Color.rgb(255, 255, 255));
		correctRate.setTextColor(Color.rgb(255, 255, 255));

		tCorrectRate.setUnSelectColor(Color.rgb(137, 216, 251));
		tCorrectRate.setSelectColor(Color.rgb(255, 255, 255));
		tCorrectRate.setTextColor(Color.rgb(255, 255, 255));

		correctRate.setProgress(rate);
		tCorrectRate.setProgress(t_rate);
	}


	/**
	 * Set to true in onStart and back to false in onErrorResponse and onFinsh; while it is true,
	 * initNetData does nothing.
	 */
	boolean isLoading = false;

	private void initNetData() {
		if (!isLoading) {
			String user_id = getUserInfo().user_id;
			if (TextUtils.isEmpty(user_id.trim())) {
				user_id = "";
			}
			// The user id comes first and kp_id second in the format, and the resulting string is
			// also the cache key.
			final String url = String.format(AppConstants.FORECAST_REPORT_URL, user_id, kp_id);

			if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
				loadDataByCache(url);
			} else {
				LogUtil.log("\u77e5\u8bc6\u70b9url\uff1a" + url);
				RequestManager.get(url,
						new RequestCallback() {
							@Override
							public void onStart() {
								getStatusTip().showLoading();

								isLoading = true;
							}

							@Override
							public void onResponse(final String response) {
								InterfaceResponseBase baseModel;
								try {
									baseModel =  gson.fromJson(response, InterfaceResponseBase.class);
								} catch (Exception e) {
									ToastUtil.show(getApplicationContext(),
											R.string.info_json_error,
											1000);
									return;
								}
								// A null model, for example from an empty body, is ignored without
								// any message.
								if (baseModel == null) {
									return;
								}
								// Only a response with errcode "0" is shown and cached, so the
								// cache never holds an error reply.
								if ("0".equals(baseModel.errcode)) {
									try {
										setNetResponse(response);
									} catch (Exception e) {
										ToastUtil.show(getApplicationContext(),
												R.string.info_loaddata_error,
												1000);
									}
									// Cache write failures are ignored, because the page has
									// already been filled in.
									try {
										CacheManager.getInstance(getApplicationContext())
												.put(url, response);
									} catch (Exception e) {

									}
								} else {
									ToastUtil.show(getApplicationContext(),
											baseModel.errmsg,
											1000);
								}
							}

							@Override
							public void onErrorResponse(VolleyError error) {
								isLoading = false;
								ToastUtil.show(getApplicationContext(),
										R.string.connect_server_fail,
										1000);
							}

							@Override
							public void onFinsh() {
								getStatusTip().hideLoading();
								isLoading = false;
							}
						}
				);
			}
		}
	}

	/**
	 * Parses the full report, updates the header and circles, then refreshes the grid. If res is
	 * null or an accuracy value is not numeric, the exception goes to the caller's catch, which
	 * shows a load error.
	 */
	final void setNetResponse(String response) {
		ForecastReporttResponseModel forecastReporttResponseModel = null;
		try {
			forecastReporttResponseModel = gson.fromJson(response,
					ForecastReporttResponseModel.class);
			if (forecastReporttResponseModel == null) {
				return;
			}
		} catch (Exception e) {
			ToastUtil.show(getApplicationContext(), R.string.info_json_error,
					1000);
			return;
		}

		updataPage(forecastReporttResponseModel);

		// A missing question list leaves the grid as it was.
		if(forecastReporttResponseModel.res.user_question_list != null){
			questionList.clear();
			questionList.addAll(forecastReporttResponseModel.res.user_question_list);
			
			int screenWidth = AppUtils.getScreenWidth(ForecastSchoolReportActivity.this);
			mMyReportGridView.setData(questionList, screenWidth, subjectId);
		}
	}

	private void updataPage(ForecastReporttResponseModel forecastReporttResponseModel) {
		userRanking.setText(forecastReporttResponseModel.res.user_ranking);
		tvTotalNum.setText("/"+forecastReporttResponseModel.res.kp_question_num);
		tvCorrectNum.setText(forecastReporttResponseModel.res.user_correct_num);
		
		String user_accuracy = forecastReporttResponseModel.res.user_accuracy;
		String kp_yoy_accuracy = forecastReporttResponseModel.res.kp_yoy_accuracy;
		// If either accuracy value is empty, both circles keep their current values, which are the
		// zeros from initProgress on first load.
		if (TextUtils.isEmpty(user_accuracy)
				|| TextUtils.isEmpty(kp_yoy_accuracy)) {

		} else {
			// The cast truncates, so an accuracy of "87.6" becomes 87.
			float rateDe = Float.parseFloat(user_accuracy);
			float myRateDe = Float.parseFloat(kp_yoy_accuracy);

			correctRate.setUnSelectColor(Color.rgb(137, 216, 251));
			correctRate.setSelectColor(Color.rgb(255, 255, 255));
			correctRate.setTextColor(Color.rgb(255, 255, 255));
			correctRate.setProgress((int) rateDe);

			tCorrectRate.setUnSelectColor(Color.rgb(137, 216, 251));
			tCorrectRate.setSelectColor(Color.rgb(255, 255, 255));
			tCorrectRate.setTextColor(Color.rgb(255, 255, 255));
			tCorrectRate.setProgress((int) myRateDe);
		}
	}

	/**
	 * A cache miss or empty entry leaves the page blank, with no message.
	 */
	private void loadDataByCache(final String url) {
		final String content = CacheManager.getInstance(getApplicationContext())
				.get(url);
		if (!TextUtils.isEmpty(content)) {
			try {
				setNetResponse(content);
			} catch (Exception e) {
				ToastUtil.show(getApplicationContext(),
						R.string.info_loaddata_error,
						1000);
			}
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
			// Cancels pending requests and drops the click listener, then triggers a GC request
			// before super.onDestroy.
			RequestManager.cancelAll();
			unRegisterListener();
		} catch (Exception e) {
		}
		System.gc();
		super.onDestroy();
	}

}
