/*
 * Shows one "must test" question for a subject. The subject id comes from the intent and is passed
 * with the user id and app info to `AppUtils.requestMustTestQuestion`. A non-empty reply is parsed
 * with Gson into a single-question model and rendered by a `ViewForecastQuestion` added to
 * `rlQuestionContent`. Until then the title shows fixed text and the placeholder `rlNOQuestion` is
 * visible. Loading the question, or tapping `tvISee`, swaps the placeholder for the content.
 */
package com.jalsaza.universitystrategy.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.interfaceModel.ForecastQuestionInfoSingleResponseModelNet;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.widget.ViewForecastQuestion;
import com.jalsaza.universitystrategy.widget.ToastUtil;

/**
 * 必试考点
 * 
 */
public class ForecastMustTestQuestionActivity extends mBaseActivity implements
		View.OnClickListener {
	private TextView pageNumber, pageTotal;
	private TextView tvISee;
	private RelativeLayout rlNOQuestion;
	private RelativeLayout rlQuestionContent;
	private String subjectID;
	private String period;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forecast_must_test);
		initIntentData();
		initLayout();
		initListener();
		 initData();

	}

	/**
	 * Missing extras leave the fields null; the catch only logs.
	 */
	private void initIntentData() {
		try {
			subjectID = getIntent().getStringExtra("subjectID");
			period = getIntent().getStringExtra("period");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Request failures show the message and close the screen; an empty success body is ignored,
	 * leaving the placeholder showing.
	 */
	private void initData() {

		String userId1 = getUserInfo().user_id;
		if (TextUtils.isEmpty(userId1.trim()))
			userId1 = "";
		String appInfo = AppUtils.getAppInfo(this);
		AppUtils
				.requestMustTestQuestion(this, userId1, subjectID,appInfo,
						new UpdateInterface() {

							@Override
							public void onStart() {

							}

							@Override
							public void onSuccess(String response) {
								if (TextUtils.isEmpty(response))
									return;
								setResponse(response);
							}

							@Override
							public void onFailure(String msg) {
								ToastUtil.show(
										getApplicationContext(), msg,
										1000);
								finish();
							}
						});

	}

	/**
	 * An unparseable body shows a toast and closes the activity, while a null parse result just
	 * returns and leaves the placeholder.
	 */
	protected void setResponse(String response) {
		ForecastQuestionInfoSingleResponseModelNet mForecastQuestionInfoSingleResponseModel;
		try {
			Gson gson = new Gson();
			mForecastQuestionInfoSingleResponseModel = gson.fromJson(response,
					ForecastQuestionInfoSingleResponseModelNet.class);
		} catch (Exception e) {
			ToastUtil.show(getApplicationContext(), "抓题失败",
					1000);
			finish();
			return;
		}
		if (mForecastQuestionInfoSingleResponseModel == null)
			return;
		setSigleQuestion(mForecastQuestionInfoSingleResponseModel);
	}

	private void setSigleQuestion(
			ForecastQuestionInfoSingleResponseModelNet mForecastQuestionInfoSingleResponseModel) {
		// Any exception while building the view is only printed, so a failure here leaves the
		// placeholder and default title in place.
		try {
			ViewForecastQuestion forecastQuestion = new ViewForecastQuestion(
					this);
			forecastQuestion.setScreenWidth(AppUtils
					.getScreenWidth(ForecastMustTestQuestionActivity.this));
			forecastQuestion.setScreenDensity(AppUtils
					.getScreenDensity(ForecastMustTestQuestionActivity.this));
			forecastQuestion.setShowBottom(true);
		forecastQuestion.setCanOperateBottom(false);
			forecastQuestion.setdata(
					mForecastQuestionInfoSingleResponseModel.res);
			// `setShowBottom` is called twice, true before `setdata` and false after; the later
			// call leaves the bottom area hidden, and the answer is hidden too.
			forecastQuestion.setShowAnswer(false);
			forecastQuestion.setShowBottom(false);
			rlQuestionContent.addView(forecastQuestion);
			// The content is revealed and the title switched only after the view is added, giving
			// a "/1" page count for the single question.
			showQuestion();
			setTitleNumber();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initListener() {
		tvISee.setOnClickListener(this);
	}

	private void initLayout() {
		findViewById(R.id.tvClose).setOnClickListener(this);
		rlNOQuestion = (RelativeLayout) findViewById(R.id.rlNOQuestion);
		rlQuestionContent = (RelativeLayout) findViewById(R.id.rlQuestionContent);

		pageNumber = (TextView) findViewById(R.id.pageNumber);
		pageTotal = (TextView) findViewById(R.id.pageTotal);
		tvISee = (TextView) findViewById(R.id.tvISee);
		setDefaultTitle();
	}

	/**
	 * Used until a question loads: the page number is hidden and the total slot shows fixed
	 * heading text.
	 */
	private void setDefaultTitle() {
		pageNumber.setVisibility(View.GONE);
		pageTotal.setVisibility(View.VISIBLE);
		pageTotal.setText("必考神题");

	}

	private void setTitleNumber() {
		pageNumber.setVisibility(View.VISIBLE);
		pageTotal.setVisibility(View.VISIBLE);
		// Only `pageTotal` gets text here; `pageNumber` is made visible with whatever its layout
		// holds.
		pageTotal.setText("/1");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvClose:
			finish();
			break;
		case R.id.tvISee:
			// Reveals the content area even if no question view has been added yet.
			showQuestion();
			break;
		default:
			break;
		}
	}

	private void showQuestion() {
		rlNOQuestion.setVisibility(View.GONE);
		rlQuestionContent.setVisibility(View.VISIBLE);
	}

	private void unRegisterListener() {
		if (tvISee != null) {
			tvISee.setOnClickListener(this);
		}
	}

	@Override
	protected void onDestroy() {
		// Request cancellation and listener work are wrapped so an exception here cannot stop
		// `super.onDestroy()` from running.
		try {
			RequestManager.cancelAll();
			unRegisterListener();
		} catch (Exception e) {

		}
		System.gc();
		super.onDestroy();
	}
}
