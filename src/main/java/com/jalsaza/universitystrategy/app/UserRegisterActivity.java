/*
 * Runs the new-user registration screen, where the user enters a username, a password and a
 * six-digit verification code. Tapping the countdown label checks that the username is free, then
 * requests a code; once one is sent, a 60-second timer blocks a second request. Typing the sixth
 * code digit sends the encrypted code to the server, which decides between a check icon and a
 * cross icon. Tapping register validates all fields and posts them with type "205". When the reply
 * carries a user id, the personal-info screen opens and this one closes. The isLoading and
 * isCutiing flags block a second register request or a second code request while one is still
 * pending.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.BaseInfo.RequestCallback;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.MyInterface.StringResulCallback;
import com.jalsaza.universitystrategy.model.interfaceModel.AuthCodeResponseModel;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.UserRegisterResponseModel;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.util.CacheManager;
import com.jalsaza.universitystrategy.util.LogUtil;
import com.jalsaza.universitystrategy.widget.MyAppTitle;
import com.jalsaza.universitystrategy.widget.ToastUtil;

import java.util.HashMap;

public class UserRegisterActivity extends mBaseActivity implements OnClickListener {

	private MyAppTitle mNewAppTitle;
	private EditText etUserName, etPsw, etAuthcode;
	private TextView tvCutTime;
	private ImageView ivVisiblePsw;
	/**
	 * Set true in the request's onStart and cleared in onFinsh or onErrorResponse; while it is
	 * true, initNetData sends nothing, so a second register tap during a request is ignored.
	 */
	boolean isLoading = false;
	private MyCutTime mMyCutTime;
	/**
	 * True while the resend countdown runs; onClick ignores taps on the countdown label while it
	 * is set.
	 */
	private boolean isCutiing = false;
	/**
	 * True means the password is shown as plain text; it starts false (hidden) and is flipped by
	 * setPswVisibleStata.
	 */
	private boolean pswStata = false;
	/**
	 * Holds the code value returned by a successful send-code reply; authcodeForLocal compares the
	 * encrypted typed code against it.
	 */
	String localAuthCode = "";
	ImageView ivAuthCodeCorrect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_register);
		init();
		initIntentData();
		// Views must be looked up before initListener attaches click and text listeners to them,
		// otherwise those calls would act on null fields.
		initLayout();
		setMyAppTitle();
		initListener();
		initData();
	}

	private void setMyAppTitle() {
		mNewAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
		mNewAppTitle.setViewsVisible(false, true, true, false, true);
		mNewAppTitle.setAppTitle("新用户注册");
		mNewAppTitle.setBackgroundStyle(true, AppConstants.TITLE_BACKGROUND_STYLE, 0);
		mNewAppTitle.setLeftButton(-1, -1, "返回");
		mNewAppTitle.setOnLeftButton2ClickListener(new MyAppTitle.OnLeftButton2ClickListener() {
			
			@Override
			public void onLeftButton2Click(View v) {
				UserRegisterActivity.this.onBackPressed();
			}
		});
	}

	private void init() {
	}

	private void initIntentData() {
	}

	private void initLayout() {
		tvCutTime = (TextView) findViewById(R.id.tvCutTime);
		ivVisiblePsw = (ImageView) findViewById(R.id.ivVisiblePsw);
		ivAuthCodeCorrect = (ImageView) findViewById(R.id.ivAuthCodeCorrect);
		etPsw = (EditText) findViewById(R.id.etPsw);
		etUserName = (EditText) findViewById(R.id.etUserName);
		etAuthcode = (EditText) findViewById(R.id.etAuthcode);
	}

	private void initListener() {
		findViewById(R.id.tvRegister).setOnClickListener(this);
		tvCutTime.setOnClickListener(this);
		ivVisiblePsw.setOnClickListener(this);
		etAuthcode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Only an entry of exactly six characters is checked with the server; any other
				// length, including deleting one digit after a result, hides the result icon
				// again.
				if(s.length() == 6){
					checkAuthCodeForServer(s.toString());
				}else{
					ivAuthCodeCorrect.setVisibility(View.INVISIBLE);
				}
				
			}
		});
	}

	/**本地验证时的校验方法*/
	protected void authcodeForLocal(String strAuthCode) {
		// Does nothing when either code is null or empty, so the icon keeps its current state;
		// otherwise the typed code goes through the same AppUtils.encrypt used for requests before
		// comparison.
		if (localAuthCode != null && !TextUtils.isEmpty(localAuthCode) && strAuthCode != null
				&& !TextUtils.isEmpty(strAuthCode)) {
			String strPassWord = AppUtils.encrypt(strAuthCode);
			if (strPassWord.equals(localAuthCode)) {
				ivAuthCodeCorrect.setVisibility(View.VISIBLE);
			} else {
				ivAuthCodeCorrect.setVisibility(View.INVISIBLE);
			}
		}
	}

	/*** 提交验证码到服务器校验 */
	protected void checkAuthCodeForServer(final String strAuthCode) {
		if(!TextUtils.isEmpty(strAuthCode)){
			String strPwd = AppUtils.encrypt(strAuthCode);
			// The check uses the username currently in the field and the type "205" used when
			// sending, so editing the username after a code was sent checks against the new name.
			AppUtils.checkAuthCode(this, "205", etUserName.getText().toString(), strPwd, new StringResulCallback() {
				
				@Override
				public void onStringResul(String result, boolean success) {
					// Icon changes are posted through runOnUiThread, so they run on the main
					// thread whichever thread delivers this callback.
					if(success){
						InterfaceResponseBase obj;
						try {
							Gson gson = new GsonBuilder().create();
							String s = result;
							obj = GsonInstrumentation.fromJson(gson, s, InterfaceResponseBase.class);
							// A null parse result ends handling without any message.
							if(obj == null){
								return;
							}
						} catch (Exception e) {
							ToastUtil.showResource(UserRegisterActivity.this.getApplicationContext(), R.string.info_json_error, 1000);
							return;
						}
						// An errcode of "0" means the call itself succeeded; then a state of "1"
						// shows the correct-code icon and any other state shows the delete icon as
						// a wrong-code mark.
						if ("0".equals(obj.errcode)) {
							if("1".equals(obj.state)){
								UserRegisterActivity.this.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										ivAuthCodeCorrect.setVisibility(View.VISIBLE);
										ivAuthCodeCorrect.setImageResource(R.drawable.icon_usercenr_vcode_correct);
									}
								});
							}else{
								UserRegisterActivity.this.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										ivAuthCodeCorrect.setVisibility(View.VISIBLE);
										ivAuthCodeCorrect.setImageResource(R.drawable.icon_usercenr_major_delete);
									}
								});
							}
						}else{
							ToastUtil.showText(UserRegisterActivity.this.getApplicationContext(), obj.errmsg, 1000);
						}
					}else{
						// The request itself failed, as opposed to the server rejecting the code.
						UserRegisterActivity.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// 校验验证码失败
								ToastUtil.showText(UserRegisterActivity.this.getApplicationContext(), "校验验证码失败", 1000);
							}
						});
					}
				}
			});
		}
	}

	/**
	 * Asks the server whether the username is free; only a success with errcode "0" and state "1"
	 * goes on to sendAuthcode, so a code is only requested for an available name. A failed request
	 * shows nothing.
	 */
	private void chckNickName() {
		AppUtils.checkUserNameAvailable(this, etUserName.getText().toString(),true, new StringResulCallback() {
			
			@Override
			public void onStringResul(String result, boolean success) {
				if(success){
					InterfaceResponseBase obj;
					try {
						Gson gson = UserRegisterActivity.gson;
						String s = result;
						obj = GsonInstrumentation.fromJson(gson, s, InterfaceResponseBase.class);
					} catch (Exception e) {
						ToastUtil.showResource(UserRegisterActivity.this.getApplicationContext(), R.string.info_json_error, 1000);
						return;
					}
					if ("0".equals(obj.errcode)) {
						if ("1".equals(obj.state)) {
							UserRegisterActivity.this.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									sendAuthcode();
								}
							});
						}else{
							ToastUtil.showText(UserRegisterActivity.this.getApplicationContext(), "用户名不可用", 1000);
						}
					}else{
						ToastUtil.showText(UserRegisterActivity.this.getApplicationContext(), obj.errmsg, 1000);
					}
					
				}
			}
		});
	}
	/**发送验证码*/
	protected void sendAuthcode() {
		// Requests a code for the typed username with type "205"; a rejected or unparsable reply
		// only shows a toast, leaving the label tappable for another try.
		AppUtils.requestAuthCode(this, etUserName.getText().toString(), "205", new StringResulCallback() {
			
			@Override
			public void onStringResul(String result, boolean success) {
				if(success){
					// 请求发送验证码网络请求成功返回
					localAuthCode = "";
					AuthCodeResponseModel obj;
					try {
						Gson gson = new GsonBuilder().create();
						String s = result;
						obj = GsonInstrumentation.fromJson(gson, s, AuthCodeResponseModel.class);
					} catch (Exception e) {
						ToastUtil.showResource(UserRegisterActivity.this, R.string.info_json_error, 1000);
						return;
					}
					if ("0".equals(obj.errcode)) {
						if ("1".equals(obj.state)) {
							ToastUtil.showText(UserRegisterActivity.this.getApplicationContext(), "请求发送验证码成功", 1000);
							// The countdown starts only after the code was stored, and on the main
							// thread because it changes the label.
							localAuthCode = obj.res.authcode;
							UserRegisterActivity.this.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									setCutTime();
								}
							});
						} else {
							ToastUtil.showText(UserRegisterActivity.this.getApplicationContext(), "请求发送验证码失败", 1000);
						}
					} else {
						ToastUtil.showText(UserRegisterActivity.this, obj.errmsg, 1000);
					}
				}
			}
		});
	}

	private void initData() {

	}

	private void initNetData(boolean showDialog, HashMap<String, String> param) {
		if (!isLoading) {
			String urlStr = String.format(AppConstants.URL_USER_REGISTER);
			LogUtil.log("urlStr:" + urlStr);
			RequestManager.request(urlStr, param, (new RequestCallback() {

				@Override
				public void onStart() {
					getStatusTip().showLoading();
					isLoading = true;
				}

				@Override
				public void onResponse(String response) {
					InterfaceResponseBase obj;
					try {
						obj = GsonInstrumentation.fromJson(gson, response, InterfaceResponseBase.class);
					} catch (Exception e) {
						ToastUtil.showResource(UserRegisterActivity.this.getApplicationContext(), R.string.info_json_error, 1000);
						return;
					}
					if ("0".equals(obj.errcode)) {
						// With errcode "0", a state of "0" is a refusal whose errmsg is shown; any
						// other state counts as success and is passed to setNetResponse.
						if ("0".equals(obj.state)){
							ToastUtil.showText(UserRegisterActivity.this.getApplicationContext(), obj.errmsg, 1000);
						}else{
							try {
								setNetResponse(response, showDialog);
							} catch (Exception e) {
								ToastUtil.showResource(UserRegisterActivity.this.getApplicationContext(), R.string.info_loaddata_error, 1000);
							}
							try {
								// The raw response is cached under the register URL; errors while
								// caching are ignored and do not affect the result already handled
								// above.
								CacheManager.getInstance(UserRegisterActivity.this.getApplicationContext()).saveCache(urlStr, response);
							} catch (Exception e) {
							}
						}
					} else {
						ToastUtil.showText(UserRegisterActivity.this.getApplicationContext(), obj.errmsg, 1000);
					}
				}

				@Override
				public void onFinsh() {
					getStatusTip().hideLoading();
					isLoading = false;
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					// Clearing the flag here lets the user tap register again after a connection
					// failure.
					isLoading = false;
					ToastUtil.showResource(UserRegisterActivity.this.getApplicationContext(), R.string.connect_server_fail, 1000);
				}
			}));
		}
	}

	final void setNetResponse(String response, boolean isThread) {
		UserRegisterResponseModel obj;
		try {
			Gson gson = this.gson;
			String s = response;
			obj = GsonInstrumentation.fromJson(gson, s, UserRegisterResponseModel.class);
			if (obj == null) {
				return;
			}
		} catch (Exception e) {
			ToastUtil.showResource(UserRegisterActivity.this.getApplicationContext(), R.string.info_json_error, 1000);
			return;
		}
		// Only a non-empty res.user_id counts as a registration; it is passed on with the returned
		// type and flag "create", and finish() removes this form so Back does not return to it. An
		// empty id does nothing.
		if (!TextUtils.isEmpty(obj.res.user_id)) {
			ToastUtil.showText(UserRegisterActivity.this.getApplicationContext(), "注册成功！", 1000);
			Intent intent = new Intent(this, UserCompletePersonalInfoActivity.class);
			intent.putExtra("user_id", obj.res.user_id);
			intent.putExtra("type", obj.res.type);
			intent.putExtra("flag", "create");
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvRegister:
			register();
			break;
		case R.id.tvCutTime:
			// While the countdown runs the tap does nothing; otherwise the trimmed username must
			// pass the local check before the availability request.
			if (!isCutiing) {
				if(AppUtils.isUserNameValid(this,etUserName.getText().toString().trim().trim())){
					chckNickName();			
				}
			}
			break;
		case R.id.ivVisiblePsw:
			setPswVisibleStata();
			break;
		default:
			break;
		}
	}

	private void setPswVisibleStata() {
		// Example: on the first tap pswStata is false, so the password becomes readable, the
		// visible icon is set and pswStata becomes true; the next tap reverses all three.
		if (pswStata) {
			etPsw.setTransformationMethod(PasswordTransformationMethod.getInstance());
			pswStata = false;
			ivVisiblePsw.setImageResource(R.drawable.icon_usercenr_edit_invisible);
		} else {
			etPsw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			pswStata = true;
			ivVisiblePsw.setImageResource(R.drawable.icon_usercenr_edit_visible);

		}
		// Puts the cursor after the last character once the transformation has been swapped.
		etPsw.setSelection(etPsw.getText().length());
	}

	private void register() {
		// All three trimmed fields must pass their AppUtils checks before anything is sent; the
		// request then carries the username and password as typed, and the code encrypted.
		if (AppUtils.isUserNameValid(getApplicationContext(), etUserName.getText().toString().trim()) && AppUtils.isPasswordValid(getApplicationContext(), etPsw.getText().toString().trim()) && AppUtils.isAuthCodeValid(getApplicationContext(),  etAuthcode.getText().toString().trim())) {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("username", etUserName.getText().toString());
			param.put("password", etPsw.getText().toString());
			param.put("type", "205");
			param.put("authcode", AppUtils.encrypt(etAuthcode.getText().toString()));
			initNetData(true, param);
		}

	}

	final void setCutTime() {
		tvCutTime.setTextColor(getResources().getColor(R.color.authcode_waitting_textcolor));
		// 60 000 ms in total with a tick every 1000 ms; onTick divides with truncation, so 59 400
		// ms left shows as 59.
		mMyCutTime = new MyCutTime(60 * 1000, 1000);
		mMyCutTime.start();
		// Set immediately so taps before the first tick are already ignored.
		isCutiing = true;
	}

	private void unRegisterListener() {
		findViewById(R.id.tvRegister).setOnClickListener(null);
		if (tvCutTime != null) {
			tvCutTime.setOnClickListener(null);
		}
		if (ivVisiblePsw != null) {
			ivVisiblePsw.setOnClickListener(null);
		}
		if (etAuthcode != null) {
			etAuthcode.addTextChangedListener(null);
		}
	}

	class MyCutTime extends CountDownTimer {

		public MyCutTime(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);

		}

		@Override
		public void onFinish() {
			// Re-enables code requests and restores the send label text and colour.
			isCutiing = false;
			tvCutTime.setText("发送验证码");
			tvCutTime.setTextColor(getResources().getColor(R.color.authcode_send_textcolor));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			isCutiing = true;
			long second = millisUntilFinished / 1000;
			tvCutTime.setText(second + "秒后重发");
		}

	}

	@Override
	protected void onDestroy() {
		try {
			// Pending requests are cancelled and listeners detached first; any exception here is
			// swallowed so super.onDestroy always runs.
			RequestManager.cancelRequests();
			unRegisterListener();
		} catch (Exception e) {
		}
		System.gc();
		super.onDestroy();
	}
}
