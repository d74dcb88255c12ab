/*
 * Lets the signed-in user bind a mobile number, or shows the number already stored in mUserInfo.
 * Tapping the send label checks the number, starts a 60-second countdown that blocks resends, and
 * asks the server to send a code. Typing six characters into the code field asks the server to
 * check that code and marks the result with an icon. Commit posts uid, token, mobile and the
 * encoded code to the bind URL; on success it stores the number in mUserInfo and closes. isLoading
 * keeps bind requests from overlapping, and isCutiing blocks resends during the countdown.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.RequestCallback;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.MyInterface.StringResulCallback;
import com.jalsaza.universitystrategy.model.interfaceModel.AuthCodeResponseModel;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.util.LogUtil;
import com.jalsaza.universitystrategy.widget.ToastUtil;

import java.util.HashMap;

/**
 * Acts as its own click listener for the back, commit, send-code and skip views, and onClick picks
 * the action by view id.
 */
public class UserBindPhoneActivity extends mBaseActivity implements
		OnClickListener {

	private TextView tvCutTime;
	private EditText etAccount;
	private EditText etAuthConde;
	private TextView tvSkip;
	private TextView tvMobile;
	private LinearLayout noBindContent;
	private LinearLayout hasBindContent;
	/**
	 * Icon beside the code field: hidden while the code is incomplete, and shown with a correct or
	 * delete drawable after the server check.
	 */
	ImageView ivAuthCodeCorrect;
	/**
	 * Set in onStart and cleared in onErrorResponse and onFinsh, so a second commit while a bind
	 * request is in flight returns at once.
	 */
	boolean isLoading = false;
	/**
	 * True from setCutTime until MyCutTime finishes; while it is true, taps on tvCutTime are
	 * ignored.
	 */
	private boolean isCutiing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_bindphone);
		// initLayout must run before initListener, which uses tvCutTime, tvSkip and etAuthConde,
		// and before initData, which toggles the two content panels.
		init();
		initIntentData();
		initLayout();
		initListener();
		initData();
	}

	private void init() {

	}

	private void initIntentData() {
	}

	private void initLayout() {
		tvCutTime = (TextView) findViewById(R.id.tvCutTime);
		etAccount = (EditText) findViewById(R.id.etAccount);
		etAuthConde = (EditText) findViewById(R.id.etAuthConde);
		tvSkip = (TextView) findViewById(R.id.tvSkip);
		// Underlines the skip label by setting its paint flags.
		tvSkip.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvMobile = (TextView) findViewById(R.id.tvMobile);
		noBindContent = (LinearLayout) findViewById(R.id.noBindContent);
		hasBindContent = (LinearLayout) findViewById(R.id.hasBindContent);
		ivAuthCodeCorrect = (ImageView) findViewById(R.id.ivAuthCodeCorrect);
	}

	private void initListener() {

		findViewById(R.id.tvBack).setOnClickListener(this);
		findViewById(R.id.tvCommit).setOnClickListener(this);
		tvCutTime.setOnClickListener(this);
		tvSkip.setOnClickListener(this);

		etAuthConde.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence sequence, int start,
					int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence sequence, int start,
					int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				int length = editable.length();
				// a complete code has 6 characters; verify it with the server
				if (length == 6) {
					checkAuthCodeForServer(editable.toString());
				} else {
					// Any length other than six hides the icon. Deleting one digit after a check
					// clears the old verdict, and typing back to six runs a new check.
					ivAuthCodeCorrect.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	private void initData() {
		// An empty or null mobile shows the bind form; otherwise the bound number is shown and the
		// form is hidden.
		if (TextUtils.isEmpty(mUserInfo.mobile)) {
			hasBindContent.setVisibility(View.GONE);
			noBindContent.setVisibility(View.VISIBLE);
		} else {
			tvMobile.setText("手机号码：" + mUserInfo.mobile);
			hasBindContent.setVisibility(View.VISIBLE);
			noBindContent.setVisibility(View.GONE);
		}
	}

	/**
	 * The mobile argument is only written to mUserInfo after success; the mobile that is posted is
	 * read again from etAccount.
	 */
	private void initNetData(boolean isShowWatting, final String mobile) {
		if (isLoading)
			return;
		String uidStr = mUserInfo.user_id;
		String gkptokenStr = "";
		// Without a user id the token stays empty, and the empty uid is still posted.
		if (!TextUtils.isEmpty(uidStr)) {
			gkptokenStr = AppUtils.getGkpToken(uidStr);
		}
		String urlStr = String.format(AppConstants.BIND_MOBILE_URL);
		LogUtil.d("urlStr:" + urlStr);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uidStr);
		params.put("gkptoken", gkptokenStr);
		params.put("type", "205");
		params.put("mobile", etAccount.getText().toString());
		// The code goes through AppUtils.encodeAuthCode, the same encoding checkAuthCodeForServer
		// applies before its check.
		params.put("authcode",
				AppUtils.encodeAuthCode(etAuthConde.getText().toString()));

		RequestManager.post(urlStr, params, new RequestCallback() {

			@Override
			public void onStart() {
				// onStart shows the status tip and sets isLoading; onFinsh dismisses the tip and
				// clears the flag.
				getStatusTip().show();
				isLoading = true;
			}

			@Override
			public void onResponse(String response) {

				InterfaceResponseBase resInfo = null;
				try {
					// A parse exception shows the JSON error toast, while a null result returns
					// with no message.
					resInfo = gson.fromJson(response,
							InterfaceResponseBase.class);
					if (resInfo == null)
						return;
				} catch (Exception er) {
					ToastUtil.show(getApplicationContext(),
							R.string.info_json_error, 1000);
					return;
				}
				// Binding succeeds only with errcode "0" and state "1". Any other errcode shows
				// errmsg, and any other state also shows errmsg.
				if (!"0".equals(resInfo.errcode)) {
					ToastUtil.show(getApplicationContext(), resInfo.errmsg,
							1000);
					return;
				}
				if ("1".equals(resInfo.state)) {
					ToastUtil.show(getApplicationContext(), "绑定手机号成功！",
							1000);
					// Updates the shared user info before finishing, so the bound number is kept
					// once this screen closes.
					mUserInfo.mobile = mobile;
					finish();
				} else {
					ToastUtil.show(getApplicationContext(), resInfo.errmsg,
							1000);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				isLoading = false;
				ToastUtil.show(getApplicationContext(),
						R.string.connect_server_fail, 1000);

			}

			@Override
			public void onFinsh() {
				getStatusTip().dismiss();
				isLoading = false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.tvBack:
			finish();
			break;
		case R.id.tvCutTime:
			// A tap during the countdown is ignored, so no second code request is sent.
			if (isCutiing)
				return;
			// The trimmed number is checked first, so an invalid number neither starts the timer
			// nor calls sendAuthCode.
			if (AppUtils.isPhoneValid(getApplicationContext(), etAccount
					.getText().toString().trim())) {
				setCutTime();
				sendAuthCode();
			}
			break;
		case R.id.tvCommit:
			commit();
			break;
		case R.id.tvSkip:
			finish();
			break;
		default:
			intent = null;
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	String localAuthCode = "";

	private void sendAuthCode() {
		// Sends the typed number with type "205", the same type the check and bind calls use. When
		// isPass is false nothing happens; parse errors, a nonzero errcode and a state other than
		// "1" each show a toast.
		AppUtils.sendAuthCode(this, etAccount.getText().toString(), "205",
				new StringResulCallback() {
					@Override
					public void onStringResul(String response, boolean isPass) {
						if (isPass) {
							localAuthCode = "";
							AuthCodeResponseModel resInfo = null;
							try {
								Gson mGson = new GsonBuilder().create();
								resInfo = mGson.fromJson(response,
										AuthCodeResponseModel.class);
							} catch (Exception er) {
								ToastUtil.show(UserBindPhoneActivity.this,
										R.string.info_json_error,
										1000);
								return;
							}
							if (resInfo == null) {
								ToastUtil.show(UserBindPhoneActivity.this,
										R.string.info_json_error,
										1000);
								return;
							}
							if (!"0".equals(resInfo.errcode)) {
								ToastUtil.show(UserBindPhoneActivity.this,
										resInfo.errmsg, 1000);
								return;
							}
							if ("1".equals(resInfo.state)) {
								ToastUtil.show(getApplicationContext(),
										"请求发送验证码成功", 1000);
								localAuthCode = resInfo.res.authcode;
							} else {
								ToastUtil.show(getApplicationContext(),
										"请求发送验证码失败", 1000);
							}
						}
					}
				});
	}

	protected void authcodeForLocal(String authcodeStr) {
		if (localAuthCode == null || TextUtils.isEmpty(localAuthCode))
			return;
		if (authcodeStr == null || TextUtils.isEmpty(authcodeStr))
			return;
		authcodeStr = AppUtils.encodeAuthCode(authcodeStr);
		if (authcodeStr.equals(localAuthCode)) {
			ivAuthCodeCorrect.setVisibility(View.VISIBLE);
		} else {
			ivAuthCodeCorrect.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Encodes the six-character input and asks the server to check it against the number in
	 * etAccount. The callback updates ivAuthCodeCorrect through runOnUiThread on every branch that
	 * changes it.
	 */
	protected void checkAuthCodeForServer(String authcodeStr) {
		if (TextUtils.isEmpty(authcodeStr))
			return;
		String authcode = AppUtils.encodeAuthCode(authcodeStr);
		AppUtils.checkAuthCode(this, "205", etAccount.getText().toString(),
				authcode, new StringResulCallback() {
					@Override
					public void onStringResul(String response, boolean isPass) {
						// The JSON toasts and the errcode toast leave the icon as it was; only the
						// isPass and state branches change it.
						if (isPass) {							
							InterfaceResponseBase resInfo = null;
							try {
								Gson mGson = new GsonBuilder().create();
								resInfo = mGson.fromJson(response,
										InterfaceResponseBase.class);
								if (resInfo == null)
									return;
							} catch (Exception er) {
								ToastUtil.show(getApplicationContext(),
										R.string.info_json_error,
										1000);
								return;
							}
							if (!"0".equals(resInfo.errcode)) {
								ToastUtil.show(getApplicationContext(),
										resInfo.errmsg, 1000);
								return;
							}
							// State "1" shows the correct drawable, and any other state shows the
							// delete drawable; both make the icon visible.
							if ("1".equals(resInfo.state)) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										ivAuthCodeCorrect.setVisibility(View.VISIBLE);
										ivAuthCodeCorrect.setImageResource(R.drawable.icon_usercenr_vcode_correct);
									}
								});
							} else {		
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										ivAuthCodeCorrect.setVisibility(View.VISIBLE);
										ivAuthCodeCorrect.setImageResource(R.drawable.icon_usercenr_major_delete);
									}
								});
							}							
						}
						else{
							// A failed check request hides the icon rather than marking the code
							// wrong.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ivAuthCodeCorrect.setVisibility(View.INVISIBLE);
								}
							});
						}
					}
				});
	}

	private void commit() {
		String phoneStr = etAccount.getText().toString();
		// Only a number that AppUtils.isPhoneValid accepts reaches initNetData, and isLoading
		// there drops repeat taps.
		if (AppUtils.isPhoneValid(this, phoneStr)) {
			initNetData(true, phoneStr);
		}
	}

	private MyCutTime mMyCutTime;

	/**
	 * Counts down the resend wait on tvCutTime, then restores the send label, its colour and
	 * isCutiing.
	 */
	class MyCutTime extends CountDownTimer {
		public MyCutTime(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			isCutiing = false;
			tvCutTime.setText("发送验证码");
			tvCutTime.setTextColor(getResources().getColor(
					R.color.authcode_send_textcolor));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			isCutiing = true;
			// Integer division drops the fraction: 59,400 ms left shows 59.
			long cutIime = millisUntilFinished / 1000;
			tvCutTime.setText(cutIime + "秒后重发");
		}
	}

	private void setCutTime() {
		tvCutTime.setTextColor(getResources().getColor(
				R.color.authcode_waitting_textcolor));
		// 60,000 ms in total with 1,000 ms ticks. isCutiing is set right after start, so taps are
		// blocked even before the first tick.
		mMyCutTime = new MyCutTime(60 * 1000, 1000);
		mMyCutTime.start();
		isCutiing = true;
	}

	private void unRegisterListener() {
		findViewById(R.id.tvBack).setOnClickListener(null);
		findViewById(R.id.tvCommit).setOnClickListener(null);
		if (tvCutTime != null) {
			tvCutTime.setOnClickListener(null);
		}
		if (tvSkip != null) {
			tvSkip.setOnClickListener(null);
		}
		if (etAuthConde != null) {
			etAuthConde.addTextChangedListener(null);
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// Calls RequestManager.cancelAll before detaching listeners. Any exception from either
			// is swallowed, so super.onDestroy still runs.
			RequestManager.cancelAll();
			unRegisterListener();
		} catch (Exception er) {
		}
		System.gc();
		super.onDestroy();
	}
}
