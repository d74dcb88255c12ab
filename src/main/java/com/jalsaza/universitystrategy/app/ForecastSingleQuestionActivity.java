/*
 * Shows one forecast question. It fetches the question details for the questioinId intent extra,
 * from the network or from the cache under the same URL when offline, then adds a read-only
 * ViewForecastQuestion with its answer showing to rlQuestionContent. A network reply is cached
 * only when its errcode is "0", and isLoading stops overlapping requests.
 */
package com.jalsaza.universitystrategy.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.BaseInfo.RequestCallback;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.interfaceModel.ForecastQuestionInfoSingleResponseModelNet;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.util.CacheManager;
import com.jalsaza.universitystrategy.util.LogUtil;
import com.jalsaza.universitystrategy.widget.ViewForecastQuestion;
import com.jalsaza.universitystrategy.widget.ToastUtil;

public class ForecastSingleQuestionActivity extends mBaseActivity implements
		View.OnClickListener {

	/**
	 * Receives a new question view from every successful setResponse.
	 */
	private RelativeLayout rlQuestionContent;

	private String questioinId;

	private String questioinResult;

	private String subjectId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forecast_single_question);
		initIntentData();
		initLayout();
		initListener();
		initData();
		// Prints the screen density to standard output.
		System.out.println(AppUtils.getScreenDensity(this));
	}

	private void initData() {
		initNetData();
	}

	private void initListener() {
		
	}

	private void initLayout() {
		findViewById(R.id.tvClose).setOnClickListener(this);
		rlQuestionContent = (RelativeLayout) findViewById(R.id.rlQuestionContent);
	}

	/**
	 * Set to true in onStart and cleared in onFinsh; while it is true, initNetData skips the
	 * request.
	 */
	boolean isLoading = false;

	private void initNetData() {
		if (!isLoading) {
			// The URL depends only on questioinId, so each question has its own cache entry.
			final String url = String.format(AppConstants.FORECAST_QUESTION_INFO_URL, questioinId);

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
									baseModel = gson.fromJson(response, InterfaceResponseBase.class);
								} catch (Exception e) {
									ToastUtil.show(getApplicationContext(),
											R.string.info_json_error,
											1000);
									return;
								}
								// Unlike the report screen, a null model here shows the JSON error
								// toast.
								if (baseModel == null) {
									ToastUtil.show(getApplicationContext(),
											R.string.info_json_error,
											1000);
									return;
								}
								// Only errcode "0" leads to display and caching; any other code
								// shows the server's errmsg.
								if ("0".equals(baseModel.errcode)) {
									try {
										setResponse(response);
									} catch (Exception e) {
										ToastUtil.show(getApplicationContext(),
												R.string.info_loaddata_error,
												1000);
									}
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
	 * Parses the full question model and builds the view. A parse error or null model ends with,
	 * at most, a toast.
	 */
	protected void setResponse(String response) {
		ForecastQuestionInfoSingleResponseModelNet responseModel;
		try {
			responseModel = gson.fromJson(response, ForecastQuestionInfoSingleResponseModelNet.class);

			if (responseModel == null) {
				return;
			}
		} catch (Exception e) {
			ToastUtil.show(getApplicationContext(), R.string.info_json_error,
					1000);
			return;
		}
		setSigleQuestion(responseModel);
	}

	@SuppressWarnings("deprecation")
	private void setSigleQuestion(ForecastQuestionInfoSingleResponseModelNet responseModel) {
		ViewForecastQuestion viewForecastQuestion = new ViewForecastQuestion(ForecastSingleQuestionActivity.this);

		int screenWidth = AppUtils.getScreenWidth(ForecastSingleQuestionActivity.this);
		viewForecastQuestion.setScreenWidth(screenWidth);
		int screenDensity = AppUtils.getScreenDensity(ForecastSingleQuestionActivity.this);
		viewForecastQuestion.setScreenDensity(screenDensity);

		viewForecastQuestion.setShowBottom(true);
		viewForecastQuestion.setCanOperateBottom(false);

		viewForecastQuestion.setShowAnswer(true);
		viewForecastQuestion.setCanOperateISee(false);
		viewForecastQuestion.setISeeorNot(questioinResult);
		viewForecastQuestion.setdata(responseModel.res);
		rlQuestionContent.addView(viewForecastQuestion);
	}

	private void loadDataByCache(final String url) {
		final String content = CacheManager.getInstance(getApplicationContext())
				.get(url);
		// An empty or missing cache entry leaves the container empty, with no message.
		if (!TextUtils.isEmpty(content)) {
			setResponse(content);
		}
	}

	private void initIntentData() {

		// questioinResult is only handed to the question view; subjectId is read but not used
		// anywhere else here.
		questioinId = getIntent().getStringExtra("questioinId");// 题Id
		subjectId = getIntent().getStringExtra("subjectId");// 学科id
		questioinResult = getIntent().getStringExtra("questioinResult");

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
			// Cancels pending requests and drops the click listener, swallowing any exception so
			// super.onDestroy still runs.
			RequestManager.cancelAll();
			unRegisterListener();
		} catch (Exception e) {
		}
		System.gc();
		super.onDestroy();
	}
}
