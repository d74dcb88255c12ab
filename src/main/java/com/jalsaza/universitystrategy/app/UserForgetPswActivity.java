/*
 * Runs the forgot-password screen, where the user enters a mobile number, requests a verification
 * code, types it and submits it to reach the reset screen. Tapping tvCutTime starts a 60-second
 * countdown and asks the server to send a code. Typing exactly six characters sends the code for a
 * server check through AuthCodeCallback. Tapping tvCommit validates both inputs and posts them
 * with type "210"; on state "1" it opens UserResetPswActivity with the returned user_id. isCutiing
 * blocks resends during the countdown, and isLoading blocks duplicate submissions.
 */
package com.jalsaza.universitystrategy.app;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.MyInterface.StringResulCallback;
import com.jalsaza.universitystrategy.model.interfaceModel.AuthCodeResponseModel;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.UserForgetPswResponseModel;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.util.LogUtil;
import com.jalsaza.universitystrategy.widget.MyAppTitle;
import com.jalsaza.universitystrategy.widget.MyAppTitle.OnLeftButton2ClickListener;
import com.jalsaza.universitystrategy.widget.ToastUtil;

import android.content.Intent;

import java.util.HashMap;

public class UserForgetPswActivity extends mBaseActivity implements
		View.OnClickListener {
	/**
	 * True while the resend countdown runs. setCutTime and onTick set it, onFinish clears it, and
	 * onClick reads it to ignore taps on tvCutTime.
	 */
	private boolean isCutiing = false;

	// 计时器
	class MyCutTime extends CountDownTimer {

		public MyCutTime(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			isCutiing = false;
			tvCutTime.setText("发送验证码");
			tvCutTime.setTextColor(getResources().getColor(R.color.authcode_send_textcolor));

		}

		@Override
		public void onTick(long timer) {
			isCutiing = true;
			// timer is the remaining time in milliseconds, and integer division truncates it, so
			// 59,400 ms shows as 59.
			long showTimer = timer / 1000;
			tvCutTime.setText(showTimer + "秒后重发");
		}

	}

	ImageView ivAuthCodeCorrect;// 验证码正确标识
	/**
	 * Set in the request's onStart and cleared in onFinsh or onErrorResponse; initNetData returns
	 * early while it is true.
	 */
	boolean isLoading = false;
	private TextView tvCutTime;
	private EditText etAccount;
	private EditText etAuthConde;
	private MyAppTitle mNewAppTitle;
	private MyCutTime mMyCutTime;
	/**
	 * Holds the code value returned by the last successful send. It is cleared each time a
	 * successful reply arrives.
	 */
	String localAuthCode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the init steps, because initLayout and setMyAppTitle look
		// views up in it. initListener uses tvCutTime and etAuthConde, so it must run after
		// initLayout.
		setContentView(R.layout.activity_user_forgetpsw);
		init();
		initIntentData();
		initLayout();
		setMyAppTitle();
		initListener();
		initData();
	}

	private void setMyAppTitle() {
		mNewAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
		mNewAppTitle.initViewsVisible(false, true, true, false, true);
		mNewAppTitle.setAppTitle("找回密码");
		mNewAppTitle.setTitleBackground(true, AppConstants.APP_TITLE_BG, 0);
		mNewAppTitle.setLeftTitle(-1, -1, "返回");
		mNewAppTitle
				.setOnLeftButton2ClickListener(new OnLeftButton2ClickListener() {

					@Override
					public void onLeftButton2Click(View v) {
						// The left title button behaves the same as the system back key.
						UserForgetPswActivity.this.onBackPressed();
					}
				});

	}

	private void init() {

	}

	private void initIntentData() {
	}

	private void initLayout() {

		tvCutTime = (TextView) findViewById(R.id.tvCutTime);
		etAccount = (EditText) findViewById(R.id.etAccount);
		etAuthConde = (EditText) findViewById(R.id.etAuthConde);
		ivAuthCodeCorrect = (ImageView) findViewById(R.id.ivAuthCodeCorrect);

	}

	private void initListener() {
		findViewById(R.id.tvCommit).setOnClickListener(this);
		tvCutTime.setOnClickListener(this);
		etAuthConde.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// 输满6位时交给后台校验
				if (s.length() == 6) {
					checkAuthCodeForServer(s.toString());
				} else {
					ivAuthCodeCorrect.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	private void initData() {
	}

	protected void checkAuthCodeForServer(String authCode) {
		if (!TextUtils.isEmpty(authCode)) {
			// The code goes through encryptAuthCode before sending, the same transform used on
			// submit. An empty code sends nothing and leaves the indicator as it is.
			String encryptionauthcode = AppUtils.encryptAuthCode(authCode);
			// Uses the same type "210" as requestAuthCode and initNetData, with the account text
			// sent untrimmed.
			AppUtils.verifyAuthCode(this, "210", etAccount.getText()
					.toString(), encryptionauthcode, new AuthCodeCallback(this));
		}
	}

	private void initNetData(boolean showLoading) {
		String account = etAccount.getText().toString();
		String authcode = etAuthConde.getText().toString();

		// Each check returns false on invalid input and ends the method here. Validation runs
		// before the isLoading guard.
		if (!AppUtils.checkMobile(getApplicationContext(), account)) {
			return;
		}
		if (!AppUtils.checkAuthCodeInput(getApplicationContext(), authcode)) {
			return;
		}

		// Stops a second submission while one is still in flight.
		if (isLoading) {
			return;
		}
	
		 String urlStr = String.format(AppConstants.URL_FORGET_PSW);
		 LogUtil.log("urlStr:" + urlStr);

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "210");

		map.put("mobile", account);
		map.put("authcode", AppUtils.encryptAuthCode(authcode));

		
		// onStart shows the loading tip and sets isLoading. onFinsh hides the tip and clears the
		// flag. onErrorResponse also clears the flag and toasts a connection failure.
		RequestManager.request(urlStr, map,
				new com.jalsaza.universitystrategy.BaseInfo.RequestCallback() {

					@Override
					public void onStart() {
						getStatusTip().showLoading();
						isLoading = true;
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						isLoading = false;
						ToastUtil.showRes(getApplicationContext(),
								R.string.connect_server_fail, 1000);
					}

					@Override
					public void onFinsh() {
						getStatusTip().hideLoading();
						isLoading = false;
					}

					@Override
					public void onResponse(String response) {
						String result = response;
						InterfaceResponseBase userPassword = null;
						try {
							// The reply is parsed first into the base model to read errcode and
							// state. Either a parse error or a null result shows the JSON error
							// toast.
							userPassword = gson.fromJson(result,
									InterfaceResponseBase.class);
						} catch (Exception e) {
							ToastUtil.showRes(getApplicationContext(), R.string.info_json_error, 1000);
							return;
						}
						if (userPassword == null) {
							ToastUtil.showRes(getApplicationContext(), R.string.info_json_error, 1000);
							return;
						}
						
						if (!"0".equals(userPassword.errcode)) {
							ToastUtil.show(getApplicationContext(),
									userPassword.errmsg, 1000);
							return;
						}
						// Any state other than "1" toasts the server's errmsg and stays on this
						// screen.
						if ("1".equals(userPassword.state)) { // state为一时，成功
							UserForgetPswResponseModel forgetModel = null;
							try {
								// The same reply is parsed again into the richer model so that
								// res.user_id can be read.
								forgetModel = gson.fromJson(result,
										UserForgetPswResponseModel.class);
							} catch (Exception e) {
								ToastUtil.showRes(getApplicationContext(), R.string.info_json_error, 1000);
								return;
							}
							if (!"0".equals(forgetModel.errcode)) {
								ToastUtil.show(getApplicationContext(),
										userPassword.errmsg, 1000);
								return;
							}
							Intent intentResetPsw = new Intent(
									UserForgetPswActivity.this,
									UserResetPswActivity.class);
							// Passes the returned user_id as the "user_id" extra. finish then
							// removes this screen, so pressing back does not return to it.
							intentResetPsw.putExtra("user_id", forgetModel.res.user_id);
							startActivity(intentResetPsw);
							finish();
						} else {
							ToastUtil.show(getApplicationContext(),
									userPassword.errmsg, 1000);

						}
					}

				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvCutTime: // 发送验证码
			// A send is allowed only when no countdown is running and the trimmed number passes
			// checkMobile. The countdown starts before the request, so it keeps running even if
			// the send fails.
			if (!isCutiing
					&& (AppUtils.checkMobile(getApplicationContext(), etAccount
							.getText().toString().trim()))) {
					setCutTime();
					requestAuthCode();
			}
			break;
		case R.id.tvCommit:
			commit();
			break;

		}
	}

	private void requestAuthCode() {
		AppUtils.sendAuthCode(UserForgetPswActivity.this, etAccount.getText()
				.toString(), "210", new StringResulCallback() {

			@Override
			public void onStringResul(String result, boolean isSuccese) {
				// A failed send request gets no toast here, and the countdown is not stopped.
				if (isSuccese) {
					localAuthCode = "";
					AuthCodeResponseModel authCodeResponseModel = null;
					try {
						final Gson gson = new GsonBuilder().create();

						authCodeResponseModel = gson.fromJson(result,
								AuthCodeResponseModel.class);
					} catch (Exception e) {
						ToastUtil.showRes(UserForgetPswActivity.this,
								R.string.info_json_error, 1000);
						return;
					}
					if (authCodeResponseModel == null) {
						ToastUtil.showRes(UserForgetPswActivity.this,
								R.string.info_json_error, 1000);
						return;
					}
					if (!"0".equals(authCodeResponseModel.errcode)) {
						ToastUtil.show(UserForgetPswActivity.this,
								authCodeResponseModel.errmsg, 1000);
					} else {
						if ("1".equals(authCodeResponseModel.state)) {
							ToastUtil.show(getApplicationContext(), "发送验证码成功",
									1000);

							// Stores the code the server returned; only this state "1" path sets a
							// non-empty value.
							localAuthCode = authCodeResponseModel.res.authcode;
						} else {

							ToastUtil
									.show(getApplicationContext(),
											authCodeResponseModel.errmsg, 1000);
						}
					}
				}
			}
		});

	}

	private void commit() {

		initNetData(true);
	}

	protected void authcodeForLocal(final String authCode) {

		if (localAuthCode != null && !TextUtils.isEmpty(localAuthCode)
				&& authCode != null && !TextUtils.isEmpty(authCode)) {
			if (AppUtils.encryptAuthCode(authCode).equals(localAuthCode)) {
				ivAuthCodeCorrect.setVisibility(View.VISIBLE);
				ivAuthCodeCorrect
						.setImageResource(R.drawable.icon_usercenr_vcode_correct);
			} else {
				ivAuthCodeCorrect.setVisibility(View.INVISIBLE);
				ivAuthCodeCorrect
						.setImageResource(R.drawable.icon_usercenr_major_delete);
			}
		}

	}

	// 发送验证码事件
	private void setCutTime() {

		tvCutTime.setTextColor(getResources().getColor(
				R.color.authcode_waitting_textcolor));
		// A total of 60 * 1000 ms with a tick every 1000 ms counts the label down from about 60 to
		// 1. onFinish then restores "发送验证码" and the send color.
		mMyCutTime = new MyCutTime(60 * 1000, 1000 * 1);
		mMyCutTime.start();
		// Set at once rather than on the first onTick, so a second tap before that tick is also
		// ignored.
		isCutiing = true;
	}

	@Override
	protected void onDestroy() {
		try {
			// Cancels outstanding requests so their callbacks do not act on a destroyed screen.
			// Exceptions from this cleanup are swallowed, so super.onDestroy still runs.
			RequestManager.cancelAll();
			unRegisterListener();
		} catch (Exception e) {
		}
		System.gc();
		super.onDestroy();
	}

	private void unRegisterListener() {
		findViewById(R.id.tvCommit).setOnClickListener(null);
		if (null != tvCutTime) {
			tvCutTime.setOnClickListener(null);
		}
		if(null != etAuthConde) {
			etAuthConde.	addTextChangedListener(null);
		}
		
		 
	}
}
