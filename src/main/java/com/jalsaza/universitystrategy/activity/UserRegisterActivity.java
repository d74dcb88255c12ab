/*
 * Registers a new account by phone number in three steps. The code button checks the username with
 * the server and, if it is allowed, requests an authcode and starts a 60-second countdown. Typing
 * six characters checks the code locally against the stored value, and the register button
 * validates the fields and posts them. The received authcode is kept in the authCode field and in
 * SpUtils under the username plus "code", and isCounting blocks new code requests while the
 * countdown runs. A successful registration saves the user, fetches messages, logs into chat,
 * broadcasts "finishLogin", then opens UserEditInfoActivity and finishes.
 */
package com.jalsaza.universitystrategy.activity;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.AuthCodeResModel;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.RegisterResModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.PromptType;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.ServerApiManager;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.utils.chat.ChatHelper;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class UserRegisterActivity extends BaseLoadActivity implements View.OnClickListener {
	private EditText usernameInput, passwordInput, authCodeInput;
	private ImageView authCodeCorrectIcon, togglePasswordView;
	/**
	 * isCounting is set when a countdown starts and cleared in SendCodeTimer.onFinish; isPush
	 * comes from the launching intent and is passed on to the edit screen.
	 */
	private boolean isCounting = false, passwordVisible = false, isPush;
	private TextView countdownText;
	/**
	 * The authcode value from the server, compared against the MD5 of what the user types.
	 */
	private String authCode;

	@Override
	protected void initData() {
		setActionBarEnabled(true);
		isPush = getIntent().getBooleanExtra("isPush", false);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		actionBars.setTitle("新用户注册");
		actionBars.setLeftImgBack(this);
		countdownText = (TextView) findViewById(R.id.tvCutTime);
		togglePasswordView = (ImageView) findViewById(R.id.ivVisiblePsw);
		authCodeCorrectIcon = (ImageView) findViewById(R.id.ivAuthCodeCorrect);
		passwordInput = (EditText) findViewById(R.id.etPsw);
		usernameInput = (EditText) findViewById(R.id.etUserName);
		authCodeInput = (EditText) findViewById(R.id.etAuthcode);
		bindListeners();
	}

	private void bindListeners() {
		findViewById(R.id.tvRegister).setOnClickListener(this);
		countdownText.setOnClickListener(this);
		togglePasswordView.setOnClickListener(this);
		authCodeInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 6) {//验证码一般6为长度
					//与本地保存的验证码比对
					verifyAuthCode(s.toString());
				} else {
					// Any other length hides the check icon, so a result only shows for a full
					// six-character code.
					authCodeCorrectIcon.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	protected void verifyAuthCode(String code) {
		// When nothing has been received in this instance, falls back to the value stored under
		// the currently typed username plus "code".
		if (TextUtils.isEmpty(authCode)) {
			authCode = SpUtils.getString(usernameInput.getText().toString() + "code");
		}
		// The match is against AppUtils.md5 of the input, so the stored authcode must equal that
		// digest; a null stored value always shows the wrong-code icon.
		if (authCode != null && authCode.equals(AppUtils.md5(code))) {
			authCodeCorrectIcon.setImageResource(R.drawable.icon_usercenr_vcode_correct);
		} else {
			authCodeCorrectIcon.setImageResource(R.drawable.icon_usercenr_major_delete);
		}
		authCodeCorrectIcon.setVisibility(View.VISIBLE);
	}

	@Override
	public int setContentView() {
		return R.layout.activity_user_register;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tvRegister:
				//验证帐号密码及验证码的合法性
				CommonUtils.hideKeyboard(getCurrentFocus());
				submitRegistration();
				break;
			case R.id.tvCutTime:
				//获取验证码
				if (CommonUtils.validatePhone(this, usernameInput.getText().toString().trim()) && !isCounting) {
					//验证后台是否允许注册
					checkUsernameAvailable(usernameInput.getText().toString().trim());
				}
				break;

			case R.id.ivVisiblePsw:
				//切换为密码是否显示
				togglePasswordVisibility();
				break;
			default:
				// Any other clicked view, such as the action-bar back image registered through
				// setLeftImgBack(this), goes back.
				onBackPressed();
				break;
		}
	}

	private void checkUsernameAvailable(final String username) {
		String registerLink = AppConstants.CHECK_USERNAME_URL;
		// The encoded name is posted for the check, while the raw name is passed on to
		// requestAuthCode.
		String encodedUsername = URLEncoder.encode(username);
		HashMap<String, String> map = new HashMap<>();
		map.put("username", encodedUsername);
		HttpUtils.getInstance().post(registerLink, map, new ResponseListener() {
			@Override
			public void onResponse(String response) {
				InterfaceResponseBase baseBean = HttpUtils.parseJson(response, InterfaceResponseBase.class);
				// A missing body or any state other than "1" counts as unavailable, and no code is
				// requested.
				if (baseBean == null || !"1".equals(baseBean.state)) {
					CommonUtils.showErrorTip(UserRegisterActivity.this, "用户名不可用");
					return;
				}
				requestAuthCode(username);
				// The countdown starts right after the code request is sent, before its reply
				// arrives, so the button is locked for 60 seconds whatever the reply.
				startCountdown();
			}
		}).setTag(toString());// 以当前界面作为请求标记
	}

	private void startCountdown() {
		countdownText.setTextColor(CommonUtils.getAppColor(R.color.authcode_waitting_textcolor));
		// Runs for 60000 ms with a tick every 1000 ms; isCounting is set right after start so a
		// second click is refused at once.
		new SendCodeTimer(60 * 1000, 1000).start();
		isCounting = true;
	}

	// 向服务器请求验证码
	private void requestAuthCode(final String username) {
		AppUtils.requestAuthCode(username, "205", new ResponseListener() {
			@Override
			public void onResponse(String response) {
				AuthCodeResModel resultBean = HttpUtils.parseJson(response, AuthCodeResModel.class);
				if (resultBean == null) {
					CommonUtils.showErrorTip(UserRegisterActivity.this, R.string.info_json_error);
				} else if (!"0".equals(resultBean.errcode)) {
					CommonUtils.showErrorTip(UserRegisterActivity.this, resultBean.errmsg);
				} else if ("1".equals(resultBean.state)) {
					if (resultBean.res == null || "8".equals(resultBean.res.authcode)) {
						CommonUtils.showErrorTip(UserRegisterActivity.this, "请求发送验证码失败");
					} else {
						CommonUtils.showSnackbar(UserRegisterActivity.this, "请求发送验证码成功",PromptType.SUCCESS);
						// Kept in the field and also in preferences under username plus "code",
						// which verifyAuthCode falls back to.
						authCode = resultBean.res.authcode;
						SpUtils.putString(username + "code", authCode);
					}
				} else {
					CommonUtils.showErrorTip(UserRegisterActivity.this, "请求发送验证码失败");
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				CommonUtils.showErrorTip(UserRegisterActivity.this, "请求发送验证码失败");
			}
		});
	}

	public class SendCodeTimer extends CountDownTimer {

		SendCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			isCounting = false;
			countdownText.setText("发送验证码");
			countdownText.setTextColor(getResources().getColor(R.color.authcode_send_textcolor));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			isCounting = true;
			// Whole seconds are shown, truncated: 42300 ms left gives "42秒后重发".
			long time = millisUntilFinished / 1000;
			countdownText.setText(time + "秒后重发");
		}
	}

	private void togglePasswordVisibility() {
		if (passwordVisible) {
			passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance()); //隐藏密码
			passwordVisible = false;
			togglePasswordView.setImageResource(R.drawable.icon_usercenr_edit_invisible);
		} else {
			passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); //显示密码
			passwordVisible = true;
			togglePasswordView.setImageResource(R.drawable.icon_usercenr_edit_visible);
		}
		// Moves the cursor to the end of the text after the transformation method is swapped.
		passwordInput.setSelection(passwordInput.getText().length());
	}

	private void submitRegistration() {
		if (!CommonUtils.validateLogin(this, usernameInput.getText().toString().trim(), passwordInput.getText().toString().trim())
				|| !CommonUtils.validateCode(this, authCodeInput.getText().toString().trim())) {
			return;
		}
		// 确保下次注册时点击验证码按钮之前,此注册时的sp的值会被清楚
		SpUtils.putString(usernameInput.getText().toString() + "code", null);

		android.support.v4.util.ArrayMap<String, String> map = new android.support.v4.util.ArrayMap<>();
		map.put("username", usernameInput.getText().toString());
		map.put("password", passwordInput.getText().toString());
		map.put("type", "205");// 205：注册用户
		// Only the MD5 of the typed code is sent, the same form verifyAuthCode compares against.
		map.put("authcode", AppUtils.md5(authCodeInput.getText().toString()));
		postRegister(map);
	}

	private void postRegister(Map<String, String> map) {
		// The loading state is cleared on both the success and the error reply.
		setLoading(true);
		HttpUtils.getInstance().post(AppConstants.REGISTER_URL, map, new ResponseListener() {
			@Override
			public void onResponse(String response) {
				setLoading(false);
				handleRegisterResponse(response);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				setLoading(false);
			}
		}).setTag(toString());// 以当前界面作为请求标记
	}

	private void handleRegisterResponse(String response) {
		RegisterResModel resultBean = HttpUtils.parseJson(response, RegisterResModel.class);
		if (resultBean == null) {
			CommonUtils.showErrorTip(UserRegisterActivity.this, R.string.info_json_error);
		} else if ("0".equals(resultBean.errcode) && !"0".equals(resultBean.state)) {
			// Success needs errcode "0", a state other than "0" and a non-empty user_id; if the
			// user_id is missing, nothing is shown and the screen stays open.
			if (resultBean.res != null && !TextUtils.isEmpty(resultBean.res.user_id)) {
				SpUtils.saveUserInfo(resultBean.res);
				CommonUtils.showSnackbar(UserRegisterActivity.this, "注册成功",PromptType.SUCCESS);
				ServerApiManager.getInstance().fetchMessages(resultBean.res.user_id);
				ChatHelper.registerAndLogin(resultBean.res);
				AppUtils.uploadClientIdFromPrefs();
				// 通知关闭多余的activity
				EventBus.getDefault().post("finishLogin");
				// 转跳到编辑界面
				Intent intent = new Intent(UserRegisterActivity.this, UserEditInfoActivity.class);
				intent.putExtra("user_id", resultBean.res.user_id);
				intent.putExtra("type", resultBean.res.type);
				// 告诉编辑界面是创建还是修改
				intent.putExtra("flag", "create");
				intent.putExtra("isPush", isPush);
				startActivity(intent);
				// Finishing after starting the edit screen takes the register screen off the back
				// stack.
				finish();
			}
		} else {
			// Any other errcode, or a state of "0", shows the server's errmsg.
			CommonUtils.showErrorTip(UserRegisterActivity.this, resultBean.errmsg);
		}
	}
}
