/*
 * Binds a phone number to the logged-in account with an SMS code. If neither the intent nor the
 * stored user info holds a number, the form is shown; otherwise the bound number is displayed.
 * Tapping the countdown label checks the number, starts a 60-second resend countdown and requests
 * a code. The value the server returns is compared with the MD5 of the typed code once six
 * characters are entered. Submitting needs a valid number and a matching code; it posts the bind
 * request and, on success, saves the number into the stored user info and closes the screen.
 */
package com.jalsaza.universitystrategy.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.AuthCodeResModel;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.PromptType;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;

import java.util.HashMap;

public class UserBindPhoneActivity extends BaseLoadActivity implements
		View.OnClickListener {

	private EditText phoneInput;
	private EditText codeInput;
	private ImageView codeStatusIcon;
	private TextView countDownView;
	private LinearLayout noBindLayout;
	private LinearLayout hasBindLayout;
	private TextView mobileView;
	/**
	 * Result of the last six-character check; submitIfValid will not submit until it is true.
	 */
	private boolean codeCorrect;
	/**
	 * Value returned by the server, compared with the MD5 of the typed code. It is also stored in
	 * SpUtils under the phone number followed by "code".
	 */
	private String authCode;
	/**
	 * Number passed under the "phone" extra; a non-empty value makes the screen show the bound
	 * state.
	 */
	private String boundPhone;
	class AuthCodeTimer extends CountDownTimer {

		AuthCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Clearing the flag lets the next tap on the label request a new code.
			UserBindPhoneActivity.this.counting = false;
			countDownView.setText("发送验证码");
			countDownView.setTextColor(CommonUtils.getAppColor(R.color.authcode_send_textcolor));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			UserBindPhoneActivity.this.counting = true;
			// Whole seconds left; for example, 59999 ms shows as 59.
			long remainTime = millisUntilFinished / 1000;
			countDownView.setText(remainTime + "秒后重发");

		}
	}
	@Override
	protected void initData() {
		setSwipeBackEnable(false);
		setActionBarEnabled(true);
	}

	@Override
	public int setContentView() {
		return R.layout.activity_user_bindphone;
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		boundPhone = getIntent().getStringExtra("phone");
		findViews();
		bindListeners();
		refreshBoundState();
	}

	/**
	 * True while the countdown runs, and taps on the label are ignored during that time.
	 */
	private boolean counting = false;

	private void findViews() {
		actionBars.setLeftImgBack(this);
		actionBars.setTitle("绑定手机");
		// Adds a small subtitle at the bottom centre of the action bar.
		TextView tv = new TextView(this);
		tv.setText("请绑定手机,方便找回密码并保障账号安全");
		tv.setTextSize(10);
		tv.setTextColor(CommonUtils.getAppColor(R.color.color_474747));
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
		actionBars.addView(tv, params);

		countDownView = (TextView) findViewById(R.id.tvCutTime);
		phoneInput = (EditText) findViewById(R.id.etAccount);
		codeInput = (EditText) findViewById(R.id.etAuthConde);
		skipView = (TextView) findViewById(R.id.tvSkip);
		skipView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mobileView = (TextView) findViewById(R.id.tvMobile);
		noBindLayout = (LinearLayout) findViewById(R.id.noBindContent);
		hasBindLayout = (LinearLayout) findViewById(R.id.hasBindContent);

		codeStatusIcon = (ImageView) findViewById(R.id.ivAuthCodeCorrect);
	}

	private void bindListeners() {
		findViewById(R.id.tvCommit).setOnClickListener(this);
		countDownView.setOnClickListener(this);
		skipView.setOnClickListener(this);
		codeInput.addTextChangedListener(new TextWatcher() {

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
				// The check runs only at exactly six characters; any other length hides the status
				// icon.
				if (s.length() == 6) {
					verifyAuthCode(s.toString());
				} else {
					codeStatusIcon.setVisibility(View.INVISIBLE);

				}
			}
		});
	}

	private void refreshBoundState() {
		// The account counts as unbound only when both the intent number and the stored mobile are
		// empty; missing user info counts as no mobile.
		if ((TextUtils.isEmpty(boundPhone)) && (SpUtils.getUserInfo() == null
				|| TextUtils.isEmpty(SpUtils.getUserInfo().mobile))) {// 未绑定手机
			hasBindLayout.setVisibility(View.GONE);
			noBindLayout.setVisibility(View.VISIBLE);
		} else {
			// 刷新已经绑定的手机信息

            if (SpUtils.getUserInfo() != null && !TextUtils.isEmpty(SpUtils.getUserInfo().mobile)) {
                // The stored mobile takes priority over the number from the intent.
                mobileView.setText("手机号码：" + SpUtils.getUserInfo().mobile);
            } else if (!TextUtils.isEmpty(boundPhone)) {
                mobileView.setText("手机号码：" + boundPhone);
            }
			hasBindLayout.setVisibility(View.VISIBLE);
			noBindLayout.setVisibility(View.GONE);

		}
	}

	/**
	 *
	 * @param phone
	 *            提交绑定的手机
	 */
	private void submitBind(final String phone) {
		// A token is computed only for a non-empty uid; otherwise an empty token is sent.
		String uid = SpUtils.getUserInfo().user_id;
		String token;
		if (!TextUtils.isEmpty(uid)) {
			token = AppUtils.computeUserToken(uid);
		} else {
			token = "";
		}
		String url = AppConstants.BIND_PHONE_URL;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("gkptoken", token);
		// Uses the same type value, "205", that requestAuthCode sends.
		params.put("type", "205");
		params.put("mobile", phoneInput.getText().toString());
		// Only the MD5 of the typed code is sent.
		params.put("authcode", AppUtils.md5(codeInput.getText().toString()));
		HttpUtils.getInstance().post(url, params, new ResponseListener() {
			@Override
			public void onResponse(String json) {
				// Uses the number captured at submit time, not the current text of the input.
				handleBindResult(json, phone);
			}
		});

	}

	private void handleBindResult(String json, final String phone) {
		InterfaceResponseBase res = HttpUtils.fromJson(json,
				InterfaceResponseBase.class);
		if (res == null) {
			CommonUtils.showErrorTip(UserBindPhoneActivity.this, R.string.info_json_error);
		} else if ("1".equals(res.state)) {
			CommonUtils.showSnackbar(this, "绑定手机号成功！", PromptType.SUCCESS);
			UserInfoModelNew userInfo = SpUtils.getUserInfo();
			userInfo.mobile = phone;
			SpUtils.saveUserInfo(userInfo);
			finish();
		} else {
			CommonUtils.showErrorTip(this, res.errmsg);
		}
	}

	private TextView skipView;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_image:
		case R.id.tvBack:
			onBackPressed();
			break;
		case R.id.tvCutTime:
			// Ignored while a countdown is running.
			if (counting)
				return;
			if (CommonUtils.validatePhone(this, phoneInput.getText()
					.toString().trim())) {
				// The countdown starts before the request is sent, so repeated taps are blocked
				// even if the request then fails.
				startCountdown();
				requestAuthCode();
			}
			break;
		case R.id.tvCommit:
			submitIfValid();
			break;
		case R.id.tvSkip:
			finish();
			break;
		}
	}

	private void requestAuthCode() {
		AppUtils.requestAuthCode(phoneInput.getText().toString(), "205",
				new ResponseListener() {
					@Override
					public void onResponse(String json) {
						handleAuthCodeResponse(json);
					}

					@Override
					public void onErrorResponse(
							VolleyError volleyError) {
						CommonUtils.showErrorTip(UserBindPhoneActivity.this, "请求发送验证码失败");
					}
				});
	}

	private void handleAuthCodeResponse(String json) {
		AuthCodeResModel res = HttpUtils.fromJson(json,
				AuthCodeResModel.class);
		if (res == null) {
			CommonUtils.showErrorTip(UserBindPhoneActivity.this, R.string.info_json_error);
			return;
		}
		// A code is accepted only when errcode is "0" and state is "1", and a null res or an
		// authcode of "8" is still reported as a failure.
		if (!"0".equals(res.errcode)) {
			CommonUtils.showErrorTip(this, res.errmsg);
		} else if ("1".equals(res.state)) {
			if (res.res == null || "8".equals(res.res.authcode)) {
				CommonUtils.showErrorTip(this, "请求发送验证码失败");
			} else {
				CommonUtils.showSnackbar(this, "请求发送验证码成功", PromptType.SUCCESS);
				authCode = res.res.authcode;
				// Stored under the number plus "code" so verifyAuthCode can recover it when the
				// field is empty.
				SpUtils.putString(phoneInput.getText().toString() + "code", authCode);
			}
		} else {
			CommonUtils.showErrorTip(UserBindPhoneActivity.this, "请求发送验证码失败");
		}
	}

	protected void verifyAuthCode(String code) {
		// Falls back to the code stored for the number now in the input, so a code requested
		// earlier for that number can still match.
		if (TextUtils.isEmpty(authCode)) {
			authCode = SpUtils.getString(phoneInput.getText().toString() + "code");
		}
		// Compares the stored value with the MD5 of the typed code; a null value never matches.
		if (authCode != null && authCode.equals(AppUtils.md5(code))) {
			codeCorrect = true;
			codeStatusIcon.setImageResource(R.drawable.icon_usercenr_vcode_correct);
		} else {
			codeCorrect = false;
			codeStatusIcon.setImageResource(R.drawable.icon_usercenr_major_delete);
		}
		codeStatusIcon.setVisibility(View.VISIBLE);

	}

	/**
	 * 手机号有效且验证码正确时提交绑定
	 */
	private void submitIfValid() {
		String mobileNumber = phoneInput.getText().toString();
		boolean isValidPhone = CommonUtils.validatePhone(UserBindPhoneActivity.this, mobileNumber);
		if (isValidPhone && codeCorrect) {
			// Clears the stored code for this number before submitting, so it can no longer be
			// read back from storage.
			SpUtils.putString(mobileNumber + "code", null);
			submitBind(mobileNumber);
		}
	}

	/**
	 * 开启倒计时
	 */
	private void startCountdown() {
		countDownView.setTextColor(CommonUtils.getAppColor(R.color.authcode_waitting_textcolor));
		// Runs for 60 seconds with one tick each second.
		new AuthCodeTimer(60 * 1000 , 1000).start();
		// Set right away because the first onTick comes later, and taps made before it must
		// already be ignored.
		counting = true;
	}

}
