/*
 * Lets a user set a new password: two fields with show and hide toggles, local checks on submit,
 * then a POST to AppConstants.RESET_PASSWORD_URL. The user id comes from the launching intent, or
 * from the logged-in user if the intent has none, and a token derived from that id is sent with
 * it. A response with errcode "0" and state "1" opens ThirdLoginActivity and closes this screen;
 * any other outcome shows a toast and keeps the screen open.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.BaseInfo.RequestCallback;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.widget.MyAppTitle;
import com.jalsaza.universitystrategy.widget.ToastUtil;

import java.util.HashMap;

public class UserResetPswActivity extends mBaseActivity implements
		View.OnClickListener {
	private EditText etPsw;
	private EditText etRePsw;
	private ImageView ivVisiblePsw;
	private ImageView ivVisibleRePsw;
	private MyAppTitle mNewAppTitle;

	private boolean isLoading = false;
	/**
	 * Read from the "user_id" intent extra and may be null; commit falls back to mUserInfo.user_id
	 * when it is empty.
	 */
	private String user_id;
	private boolean pswStata = false; // 明文密文切换，false：密文，true：明文
	private boolean rePswStata = false; // 明文密文切换，false：密文，true：明文

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_resetpsw);
		init();
		initIntentData();
		// Must run before initListener, which registers clicks on the ImageViews bound here.
		initLayout();
		setMyAppTitle();
		initListener();
		initData();
	}

	private void setMyAppTitle() {
		mNewAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
		mNewAppTitle.setButtonsVisible(false, true, true, false, true);
		mNewAppTitle.setAppTitle("重置密码");
		mNewAppTitle.setRightButton(true, AppConstants.TITLE_BAR_STYLE, 0);
		mNewAppTitle.setLeftButton2Text(-1, -1, "返回");
		mNewAppTitle
				.setOnLeftButton2ClickListener(new MyAppTitle.OnLeftButton2ClickListener() {

					@Override
					public void onLeftButton2Click(View v) {
						// The second left title button behaves like the system back key.
						onBackPressed();

					}
				});
	}

	private void init() {

	}

	private void initIntentData() {
		user_id = getIntent().getStringExtra("user_id");
	}

	private void initLayout() {
		etPsw = (EditText) findViewById(R.id.etPsw);
		etRePsw = (EditText) findViewById(R.id.etRePsw);
		ivVisibleRePsw = (ImageView) findViewById(R.id.ivVisibleRePsw);
		ivVisiblePsw = (ImageView) findViewById(R.id.ivVisiblePsw);
	}

	private void initListener() {
		findViewById(R.id.tvCommit).setOnClickListener(this);
		ivVisibleRePsw.setOnClickListener(this);
		ivVisiblePsw.setOnClickListener(this);
	}

	private void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvCommit:
			commit();
			break;
		case R.id.ivVisiblePsw:
			setPswVisibleStata();
			break;
		case R.id.ivVisibleRePsw:
			setRePswVisibleStata();
			break;
		default:
			break;
		}
	}

	/**
	 * Alternates between PasswordTransformationMethod (masked) and HideReturnsTransformationMethod
	 * (plain text), and changes the eye icon to match the new state held in rePswStata.
	 */
	private void setRePswVisibleStata() {
		// 明文密文切换
		if (rePswStata) {
			etRePsw.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
			rePswStata = false;
			ivVisibleRePsw
					.setImageResource(R.drawable.icon_usercenr_edit_invisible);
		} else {
			etRePsw.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
			rePswStata = true;
			ivVisibleRePsw
					.setImageResource(R.drawable.icon_usercenr_edit_visible);
		}
		// Puts the cursor after the last character once the display mode has changed, so further
		// typing continues at the end.
		etRePsw.setSelection(etRePsw.getText().length());
	}

	/**
	 * Same toggle as setRePswVisibleStata, applied to the first field with pswStata.
	 */
	private void setPswVisibleStata() {
		// 明文密文切换
		if (pswStata) {
			etPsw.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
			pswStata = false;
			ivVisiblePsw
					.setImageResource(R.drawable.icon_usercenr_edit_invisible);
		} else {
			etPsw.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
			pswStata = true;
			ivVisiblePsw.setImageResource(R.drawable.icon_usercenr_edit_visible);
		}
		etPsw.setSelection(etPsw.getText().length());
	}

	/**
	 * Checks run in order and stop at the first failure: AppUtils.isPasswordValid on the first
	 * field, then that the confirmation is not empty, then that it has at least 6 characters, then
	 * that it equals the first field; for example "abc123" with confirmation "abc12" stops at the
	 * length check.
	 */
	private void commit() {

		String password = etPsw.getText().toString();
		String password2 = etRePsw.getText().toString();

		if (!AppUtils.isPasswordValid(getApplicationContext(), password)) {
			return;
		} else if (TextUtils.isEmpty(password2)) {
			ToastUtil.show(getApplicationContext(), "确认密码不能为空！",
					1000);
		} else if (password2.length() < 6) {
			ToastUtil.show(getApplicationContext(), "确认密码不能少于6位！",
					1000);
		} else if (!password2.equals(password)) {
			ToastUtil.show(getApplicationContext(), "两次密码不相同，请检查！",
					1000);
		} else {
			String tempUserid = "";
			// An id passed in the intent takes priority over the logged-in user's id.
			if (TextUtils.isEmpty(user_id)) {
				tempUserid = mUserInfo.user_id;
			} else {
				tempUserid = user_id;
			}
			String token = "";
			// The token is derived only when an id is present; with no id, both uid and gkptoken
			// are sent as empty strings.
			if (!TextUtils.isEmpty(tempUserid)) {
				token = AppUtils.getGkpToken(tempUserid);
			}
			String uri = String.format(AppConstants.RESET_PASSWORD_URL);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("uid", tempUserid);
			params.put("gkptoken", token);
			params.put("password", password);
			RequestManager.post(uri, params, new RequestCallback() {

						@Override
						public void onStart() {
							getStatusTip().showLoading();
						}

						@Override
						public void onResponse(String response) {
							// A parse exception or a null result shows the JSON error toast; a
							// non-"0" errcode shows the server's errmsg; errcode "0" with state
							// "1" counts as success; any other state shows the generic failure
							// toast.
							InterfaceResponseBase result = null;
							try {
								Gson gson = new GsonBuilder().create();
								result = gson.fromJson(response,
										InterfaceResponseBase.class);
							} catch (Exception e) {
								ToastUtil.show(getApplicationContext(),
										R.string.info_json_error,
										1000);
								return;
							}
							if (result == null) {
								ToastUtil.show(getApplicationContext(),
										R.string.info_json_error,
										1000);
								return;
							}
							if (!"0".equals(result.errcode)) {
								ToastUtil.show(getApplicationContext(),
										result.errmsg, 1000);
								return;
							} else if ("1".equals(result.state)) {
								ToastUtil.show(getApplicationContext(),
										"修改密码成功，请重新登录！",
										1000);
								// Sends the user to ThirdLoginActivity with the
								// ThiredLoginSource_First flag to log in with the new password,
								// and finish removes this screen from the back stack.
								Intent intent = new Intent(
										UserResetPswActivity.this,
										ThirdLoginActivity.class);
								intent.putExtra(
										ThirdLoginActivity.ThiredLoginSource_Flag,
										ThirdLoginActivity.ThiredLoginSource_First);
								startActivity(intent);
								finish();
							} else {
								ToastUtil.show(getApplicationContext(),
										"修改密码失败，请检查！",
										1000);
							}
						}

						@Override
						public void onFinsh() {
							getStatusTip().hideLoading();
						}

						@Override
						public void onErrorResponse(VolleyError error) {
							// Shows a connection-failure toast for network or server errors.
							ToastUtil.show(getApplicationContext(),
									R.string.connect_server_fail,
									1000);
						}
					});
		}
	}

	private void unRegisterListener() {
		// tvCommit is not kept in a field, so it is looked up again here.
		findViewById(R.id.tvCommit).setOnClickListener(null);
		if (ivVisibleRePsw != null) {
			ivVisibleRePsw.setOnClickListener(null);
		}
		if (ivVisiblePsw != null) {
			ivVisiblePsw.setOnClickListener(null);
		}
	}

	@Override
	protected void onDestroy() {
		// Pending requests are cancelled before the listeners are cleared, and any exception is
		// swallowed, so super.onDestroy still runs.
		try {
			RequestManager.cancelAll();
			unRegisterListener();
		} catch (Exception e) {

		}
		System.gc();
		super.onDestroy();
	}
}
