/*
 * Signs the user in either with an account and password or through QQ, WeChat or Sina Weibo via
 * ShareSDK, then broadcasts the login over EventBus and leaves the screen. A third-party tap asks
 * the platform for the user, and ShareSDK answers through onComplete, onError or onCancel. A
 * successful answer is handed to mThirdLoginHandler, which calls login(PlatformDb) to exchange the
 * platform identity with the server. Both login paths store the server reply in the shared
 * response field before toCompleteInfo reads it. They then run the same follow-up: post login and
 * topic events, decide whether to open the profile completion screen, bind push and log in to
 * Huanxin.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import com.android.volley.VolleyError;
import de.greenrobot.event.EventBus;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.BaseInfo.RequestCallback;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.EventBusModel.onFinishPageEvent;
import com.jalsaza.universitystrategy.model.EventBusModel.onNewNotificationEvent;
import com.jalsaza.universitystrategy.model.EventBusModel.onTopicChangedEvent;
import com.jalsaza.universitystrategy.model.EventBusModel.onUserLoginEvent;
import com.jalsaza.universitystrategy.model.MyInterface.StringResulCallback;
import com.jalsaza.universitystrategy.model.interfaceModel.Count;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.LoginResponseModel;
import com.jalsaza.universitystrategy.model.interfaceModel.UserMessageResponseModel;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.util.LogUtil;
import com.jalsaza.universitystrategy.util.UserInfoStore;
import com.jalsaza.universitystrategy.widget.ToastUtil;
import com.igexin.sdk.PushManager;

import java.util.HashMap;

public class ThirdLoginActivity extends mBaseActivity implements OnClickListener, PlatformActionListener {
	/**
	 * Intent extra key that callers use to say which screen opened this login page; the value is
	 * passed on unchanged as onUserLoginEvent.loginSource.
	 */
	public static String ThiredLoginSource_Flag = "ThiredLoginSource_Flag";
	public static int ThiredLoginSource_First = 0;
	public static int ThiredLoginSource_MyIndexLogin = 1;
	public static int ThiredLoginSource_MyIndexDown = 2;
	public static int ThiredLoginSource_SearchVolunteer = 3;
	public static int ThiredLoginSource_SchoolInfo = 4;
	public static int ThiredLoginSource_Release = 5;
	public static int ThiredLoginSource_ReplyQuestion = 6;
	public static int ThiredLoginSource_youhuijuan = 7;
	public static int ThiredLoginSource_ReleaseMyQuestion = 8;
	/**
	 * Set from the intent in initIntentData. It becomes -1 when the extra is absent, so the
	 * field's default of 0 is overwritten even then.
	 */
	int ThiredLoginSource = 0;

	/**
	 * Only the third-party flow updates this: it is set in onStart, and cleared in onFinsh or on
	 * the WeChat-not-installed message.
	 */
	boolean isLoading = false;
	/**
	 * The last parsed login reply, shared by both login paths, toCompleteInfo and setResponse;
	 * toCompleteInfo dereferences response.res, so it must be set first.
	 */
	LoginResponseModel response;
	EditText etAccount, etPsw;

	/******** 第三方登录 ******/
	private Platform pfLogin = null;
	/**
	 * Chosen in onClick before authorization starts, then read later by onComplete, onError and
	 * login(PlatformDb). The value is also sent to the server as opentype.
	 */
	private int loginType = 0; // 1-QQ登录 2-微信登录 3-微博登录

	private int weCharLogin = 2;
	private int weiboLogin = 3;
	private int qqLogin = 1;

	/**
	 * Message.what codes for mThirdLoginHandler: LoginOK carries a PlatformDb, LoginError_1
	 * reports a missing WeChat client.
	 */
	int LoginOK = 0;
	int LoginError_1 = 1;
	/**
	 * Filled only by a WeChat onComplete whose result map contains "unionid"; when non-empty it
	 * replaces the platform user id as openid.
	 */
	private String unionid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			// The layout is set before super.onCreate and before the init calls, because
			// initLayout, initListener and initData all look up views in it.
			setContentView(R.layout.activity_thirdlogin);

			super.onCreate(savedInstanceState);
			initIntentData();
			initLayout();
			initListener();
			initData();
			initEventBus();
			// Platforms are only fetched on button taps, so initializing ShareSDK last still
			// precedes any use.
			ShareSDK.initSDK(this);
		} catch (Exception e) {
			// Every init step shares this one try, so a failure skips the remaining steps. In
			// debug builds the stack trace and message are written both through AppUtils.writeLog
			// and to UserInfoStore.
			if (AppUtils.isDebug) {
				StringBuffer sb = new StringBuffer();
				StackTraceElement[] stackArray = e.getStackTrace();
				for (int i = 0; i < stackArray.length; i++) {
					StackTraceElement element = stackArray[i];
					sb.append(element + "\n");
				}
				String log = "StackTraceElement:" + sb.toString()
						+ "----------Message:" + e.getMessage();
				AppUtils.writeLog(log);
				UserInfoStore userInfoStore = new UserInfoStore(this);
				userInfoStore.write(userInfoStore.getLogPath() + "----------"
						+ log);
			}

		}
	}

	private void initIntentData() {
		ThiredLoginSource = getIntent()
				.getIntExtra(ThiredLoginSource_Flag, -1);
	}

	@Override
	public void onBackPressed() {
		// The status tip may still be showing from an authorization in progress, so it is hidden
		// before finishing.
		getStatusTip().hide();
		finish();
	}

	private void initLayout() {
		etAccount = (EditText) findViewById(R.id.etAccount);
		etPsw = (EditText) findViewById(R.id.etPsw);
	}

	private void initListener() {
		findViewById(R.id.ivClose).setOnClickListener(this);
		findViewById(R.id.tvClose).setOnClickListener(this);

		findViewById(R.id.llWeixin).setOnClickListener(this);
		findViewById(R.id.llWeibo).setOnClickListener(this);
		findViewById(R.id.llQQ).setOnClickListener(this);
		findViewById(R.id.ivClearInputAccount).setOnClickListener(this);
		findViewById(R.id.ivClearInputPsw).setOnClickListener(this);
		findViewById(R.id.tvLogin).setOnClickListener(this);
		findViewById(R.id.tvForget).setOnClickListener(this);
		findViewById(R.id.tvRegister).setOnClickListener(this);
	}

	private void initEventBus() {
		try {
			// Registers onFinishPageEvent as the subscriber method by name; a registration failure
			// is ignored and the page then just won't close on that event.
			EventBus.getDefault().register(this, "onFinishPageEvent");
		} catch (Exception e) {
		}
	}

	public void onFinishPageEvent(onFinishPageEvent event) {
		if (event != null) {
			// Closes only when the event names this page, so other pages can be finished by the
			// same event type.
			if ("ThirdLoginActivity".equals(event.finishPageName)) {
				finish();
			}
		}
	}

	private void initData() {
		// Pre-fills both fields from the saved account; when nothing is saved the fields keep
		// their layout defaults.
		Count account = AppUtils.getSavedAccount(getApplicationContext());
		if (account != null) {
			etAccount.setText(account.account);
			etPsw.setText(account.psw);
		}
	}

	/**
	 * Sends the platform identity to THIRD_LOGIN_URL. Values built with + "" are always strings,
	 * so a null token or expiry is sent as the text "null".
	 */
	final void login(final PlatformDb db) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("opentoken", db.getToken() + "");
		params.put("opentotime", db.getExpiresTime() + "");
		params.put("opentype", loginType + "");
		params.put("openuname", db.getUserName());

		if (loginType == qqLogin) {
			// Only QQ icons go through AppUtils.convertIconUrl; WeChat and Weibo icons are sent as
			// returned.
			params.put("openpic", AppUtils.convertIconUrl(db.getUserIcon()));
		} else {
			params.put("openpic", db.getUserIcon());
		}

		// For WeChat the unionid from onComplete is preferred as openid; if it was not received,
		// the platform user id is used as for the other platforms.
		if (loginType == weCharLogin && !TextUtils.isEmpty(unionid)) {
			params.put("openid", unionid);
		} else {
			params.put("openid", db.getUserId() + "");
		}

		RequestManager.request(AppConstants.THIRD_LOGIN_URL, params,
				new RequestCallback() {

					@Override
					public void onStart() {
						getStatusTip().show();
						isLoading = true;
					}

					@Override
					public void onResponse(String response) {
						try {
							// 解析
							ThirdLoginActivity.this.response = gson.fromJson(
									response, LoginResponseModel.class);
						} catch (Exception e) {
							// A parse failure ends silently here; no toast is shown, unlike the
							// account login path.
							return;
						}
						if (ThirdLoginActivity.this.response != null
								&& !"0".equals(ThirdLoginActivity.this.response.errcode)) {
							ToastUtil.showToast(getApplicationContext(),
									ThirdLoginActivity.this.response.errmsg, 1000);
							return;
						}
						if (ThirdLoginActivity.this.response != null) {
							// Order matters: user info is set first, because toCompleteInfo and
							// initHuanxin read mUserInfo afterwards.
							initUserInfo(ThirdLoginActivity.this.response.res);
							LogUtil.log("UserLoginEvent",
									"ThirdLoginPd onUserLoginEvent:==================================");
							onUserLoginEvent loginevent = new onUserLoginEvent();
							loginevent.isLogin = true;
							loginevent.loginSource = ThiredLoginSource;
							EventBus.getDefault().post(loginevent);

							onTopicChangedEvent topicChangedEvent = new onTopicChangedEvent();
							topicChangedEvent.IsReleaseReply_sum = false;
							EventBus.getDefault().post(topicChangedEvent);

							// Every branch of this chain ends in toCompleteInfo. The only
							// difference is the extra task toast when the first ext_1 entry has
							// show_task "1", which shows its task_process.
							if (ThirdLoginActivity.this.response.ext_1 != null) {
								if (ThirdLoginActivity.this.response.ext_1.size() > 0) {
									if (ThirdLoginActivity.this.response.ext_1
											.get(0) != null) {
										if ("1".equals(ThirdLoginActivity.this.response.ext_1.get(0).show_task)) {
											ToastUtil.showTaskToast(
													getApplicationContext(),
													2,
													5,
													ThirdLoginActivity.this.response.ext_1.get(0).task_process,
													0);
											toCompleteInfo();
										}
										else
										{
											toCompleteInfo();
										}
									} else {
										toCompleteInfo();
									}
								} else {
									toCompleteInfo();
								}
							} else {
								toCompleteInfo();
							}
							
							// finish() inside toCompleteInfo does not stop this method, so push
							// binding and Huanxin login still run after the page starts closing.
							initPush();
							initHuanxin();
						}
					}

					@Override
					public void onFinsh() {
						getStatusTip().hide();
						isLoading = false;
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.showResToast(getApplicationContext(),
								R.string.connect_server_fail, 1000);
					}
				});
	}

	final void toCompleteInfo() {
		// is_complete "0" means no profile completion is needed: unread-message state is refreshed
		// and the page closes. Any other value, including null, opens
		// UserCompletePersonalInfoActivity with flag "three".
		if ("0".equals(response.res.is_complete)) {
			setRedDotState();
			close();
		} else {
			Intent intent = new Intent(this,
					UserCompletePersonalInfoActivity.class);
			intent.putExtra("flag", "three");
			intent.putExtra("user_id", mUserInfo.user_id);
			intent.putExtra("type", mUserInfo.type);
			startActivity(intent);
			close();
		}
	}
	
	final void initPush() {
		try {
			// Binds this device's push client id through AppUtils; any exception is printed and
			// the login continues.
			AppUtils.bindPushClientId(this, PushManager.getInstance()
					.getClientid(getApplicationContext()));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvClose:
		case R.id.ivClose:
			close();
			break;
		case R.id.ivClearInputAccount:
			etAccount.setText("");
			break;
		case R.id.ivClearInputPsw:
			etPsw.setText("");
			break;
		case R.id.tvLogin:
			login();
			break;
		case R.id.tvForget:
			forget();
			break;
		case R.id.tvRegister:
			register();
			break;
		case R.id.llQQ:
			loginType = qqLogin;// 腾讯qq登录 1
			// showUser(null) starts authorization; the result comes back through this activity's
			// PlatformActionListener callbacks. The status tip is shown only when the client app
			// is present, and those callbacks or the handler hide it again.
			pfLogin = ShareSDK.getPlatform(ThirdLoginActivity.this, QQ.NAME);
			if (pfLogin.isClientValid()) {
				getStatusTip().show();
				pfLogin.setPlatformActionListener(this);
				pfLogin.showUser(null);
			} else {
				ToastUtil.showToast(getApplicationContext(), "请先安装腾讯QQ",
						1000);
			}
			break;
		case R.id.llWeixin:
			loginType = weCharLogin;// 微信登录 2
			pfLogin = ShareSDK
					.getPlatform(ThirdLoginActivity.this, Wechat.NAME);
			if (pfLogin.isClientValid()) {
				getStatusTip().show();
				pfLogin.setPlatformActionListener(this);
				pfLogin.showUser(null);
			} else {
				ToastUtil.showToast(getApplicationContext(), "请先安装微信",
						1000);
			}
			break;
		case R.id.llWeibo:
			loginType = weiboLogin;// 新浪微博登录 3
			pfLogin = ShareSDK.getPlatform(ThirdLoginActivity.this,
					SinaWeibo.NAME);
			if (pfLogin.isClientValid()) {
				getStatusTip().show();
				pfLogin.setPlatformActionListener(this);
				pfLogin.showUser(null);
			} else {
				ToastUtil.showToast(getApplicationContext(), "请先安装新浪微博",
						1000);
			}
			break;
		default:
			break;
		}
	}

	private void register() {
		Intent intent = new Intent(this, UserRegisterActivity.class);
		startActivity(intent);
	}

	private void forget() {
		Intent intent = new Intent(this, UserForgetPswActivity.class);
		startActivity(intent);
	}

	private void login() {
		// Each check returns false on invalid input and the method stops; the checks use trimmed
		// text, but the untrimmed text is sent to the server.
		boolean isAccountVerify = AppUtils.checkAccount(
				getApplicationContext(), etAccount.getText().toString().trim());
		if (!isAccountVerify) {
			return;
		}
		boolean isPswVerify = AppUtils.checkPassword(getApplicationContext(),
				etPsw.getText().toString().trim());
		if (!isPswVerify) {
			return;
		}

		// String.format with no arguments returns the format string, so url equals LOGIN_URL
		// unless it contains format specifiers.
		final String url = String.format(AppConstants.LOGIN_URL);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", etAccount.getText().toString());
		params.put("password", etPsw.getText().toString());

		RequestManager.request(url, params, new RequestCallback() {

			@Override
			public void onStart() {
				getStatusTip().show();
			}

			@Override
			public void onResponse(String response) {
				InterfaceResponseBase responseBase = null;
				try {
					Gson gson = new GsonBuilder().create();
					// First parse into the base reply only to read errcode, state and errmsg. The
					// full LoginResponseModel is parsed only once both checks pass.
					responseBase = gson.fromJson(response,
							InterfaceResponseBase.class);
				} catch (Exception e) {
					ToastUtil.showResToast(getApplicationContext(),
							R.string.info_json_error, 1000);
					return;
				}
				if (!"0".equals(responseBase.errcode)) {
					ToastUtil.showToast(getApplicationContext(),
							responseBase.errmsg, 1000);
				} else {
					// "0".endsWith(state) is true when state is "0" and also when it is an empty
					// string; either way the server's errmsg is shown and no login happens.
					if ("0".endsWith(responseBase.state)) {
						ToastUtil.showToast(getApplicationContext(),
								responseBase.errmsg, 1000);
					} else {
						try {
							// 解析
							Gson gson = new GsonBuilder().create();
							ThirdLoginActivity.this.response = gson.fromJson(
									response, LoginResponseModel.class);
						} catch (Exception e) {
							ToastUtil.showResToast(getApplicationContext(),
									R.string.info_json_error,
									1000);
							return;
						}
						if (ThirdLoginActivity.this.response != null) {
							initUserInfo(ThirdLoginActivity.this.response.res);
							LogUtil.log("UserLoginEvent",
									"ThirdLodin onUserLoginEvent:==================================");
							onUserLoginEvent loginevent = new onUserLoginEvent();
							loginevent.isLogin = true;
							loginevent.loginSource = ThiredLoginSource;
							EventBus.getDefault().post(loginevent);

							onTopicChangedEvent topicChangedEvent = new onTopicChangedEvent();
							topicChangedEvent.IsReleaseReply_sum = false;
							EventBus.getDefault().post(topicChangedEvent);

							ToastUtil
									.showToast(getApplicationContext(), "登录成功",
											1000);
							// Unlike the third-party path, this path shows a success toast and
							// hides the keyboard before leaving the page.
							hideSoftInput();
							if (ThirdLoginActivity.this.response.ext_1 != null) {
								if (ThirdLoginActivity.this.response.ext_1.size() > 0) {
									if (ThirdLoginActivity.this.response.ext_1
											.get(0) != null) {
										if ("1".equals(ThirdLoginActivity.this.response.ext_1.get(0).show_task)) {
											ToastUtil.showTaskToast(
													getApplicationContext(),
													2,
													5,
													ThirdLoginActivity.this.response.ext_1.get(0).task_process,
													0);
											toCompleteInfo();
										}
										else
										{
											toCompleteInfo();
										}
									} else {
										toCompleteInfo();
									}
								} else {
									toCompleteInfo();
								}
							} else {
								toCompleteInfo();
							}
							// Credentials are saved only after a successful login, which lets
							// initData pre-fill them next time.
							AppUtils.saveAccount(getApplicationContext(),
									etAccount.getText().toString(), etPsw
											.getText().toString());
							initPush();
							initHuanxin();
						}
					}
				}
			}

			@Override
			public void onFinsh() {
				getStatusTip().hide();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtil.showResToast(getApplicationContext(),
						R.string.connect_server_fail, 1000);
			}
		});
	}

	protected void initHuanxin() {
		try {

			String user_id = mUserInfo.user_id;

			// The Huanxin password is derived from the user id by AppUtils.getHuanxinPsw; failures
			// are printed and do not affect the app login.
			AppUtils.loginHuanxin(user_id, AppUtils.getHuanxinPsw(user_id));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected void setRedDotState() {
		// Fetches new-message data after a login that needs no profile completion. On success it
		// stores it into the user info and posts a type-0 notification event so listeners can
		// refresh their red dots.
		AppUtils.getNewMessage(this, new StringResulCallback() {

			@Override
			public void onStringResul(String resul, boolean isSuccess) {
				UserMessageResponseModel responseModel = null;
				if (isSuccess) {
					try {
						responseModel = gson.fromJson(resul,
								UserMessageResponseModel.class);
					} catch (Exception e) {
						// A parse failure shows a JSON error toast; a failed request ends
						// silently.
						ToastUtil.showResToast(getApplicationContext(),
								R.string.info_json_error, 1000);
						return;
					}
					if (responseModel == null) {
						return;
					}
					if (responseModel.res != null) {

						if (responseModel.res != null) {
							AppUtils.saveUserInfo(getApplicationContext(),
									responseModel.res, mUserInfo);
						}

						onNewNotificationEvent event = new onNewNotificationEvent();
						event.type = 0;
						event.isReceive = true;
						event.content = "";
						EventBus.getDefault().post(event);
					}
				}
			}
		});
	}

	/**
	 * Replaces response with the parsed reply; on a parse exception the previous value is kept.
	 */
	public void setResponse(String s) {
		try {
			response = gson.fromJson(s, LoginResponseModel.class);
		} catch (Exception e) {
			return;
		}
		if (response == null) {

		}
		return;

	}

	private void close() {
		finish();
	}

	/******** 第三方登录 ******/
	@Override
	public void onCancel(Platform platform, int arg1) {
		// Drops the platform's stored authorization so the next tap asks the user again.
		if (pfLogin != null) {
			pfLogin.removeAccount();
		}
		getStatusTip().hide();
		ToastUtil.showResToast(getApplicationContext(),
				R.string.thirdlogin_cancel_string, 1000);
	}

	@Override
	public void onComplete(Platform platform, int arg1,
			HashMap<String, Object> arg2) {
		if (platform == null) {
			ToastUtil.showResToast(getApplicationContext(),
					R.string.thirdlogin_error_string, 1000);
			return;
		}
		// Only a valid platform with a user id leads to the server login; otherwise no message is
		// sent. The work is posted to mThirdLoginHandler, which is created together with the
		// activity on the thread that constructs it, so login(PlatformDb) runs there.
		if (platform.isValid() && platform.getDb().getUserId() != null) {
			if (loginType == weCharLogin && arg2 != null
					&& arg2.get("unionid") != null) {
				unionid = arg2.get("unionid").toString();
			}
			Message message = Message.obtain();
			message.what = LoginOK;
			message.obj = platform.getDb();
			mThirdLoginHandler.sendMessage(message);
		}

	}

	@Override
	public void onError(Platform platform, int arg1, Throwable arg2) {
		getStatusTip().hide();
		if (pfLogin != null) {
			pfLogin.removeAccount();
		}
		// A missing WeChat client is reported through the handler with its own message; every
		// other error gets the generic third-party error toast.
		if (loginType == weCharLogin
				&& arg2 instanceof WechatClientNotExistException) {
			mThirdLoginHandler.sendEmptyMessage(LoginError_1);
		} else {
			ToastUtil.showResToast(getApplicationContext(),
					R.string.thirdlogin_error_string, 1000);
		}

	}

	private Handler mThirdLoginHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == LoginOK) {
				try {
					// A null PlatformDb or any exception thrown while starting login(PlatformDb)
					// both show the generic login error toast.
					if (msg.obj != null) {
						login((PlatformDb) msg.obj);
					} else {
						ToastUtil
								.showResToast(getApplicationContext(),
										R.string.info_login_error,
										1000);
					}
				} catch (Exception e) {
					ToastUtil.showResToast(getApplicationContext(),
							R.string.info_login_error, 1000);
				}
			} else if (msg.what == LoginError_1) {
				// Resets the loading state here because login(PlatformDb) never ran, so its
				// onFinsh will not do it.
				getStatusTip().hide();
				isLoading = false;
				ToastUtil
						.showResToast(getApplicationContext(),
								R.string.info_login_error1, 1000);
			}
			super.handleMessage(msg);

		}

	};

	public void hideSoftInput() {
		if (etAccount != null) {
			// The keyboard is hidden for each field's window token, covering whichever field had
			// focus.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etAccount.getWindowToken(), 0);
		}
		if (etPsw != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etPsw.getWindowToken(), 0);
		}
	}

	private void unRegisterListener() {
		// Mirrors initListener, clearing each view's click listener so the views no longer refer
		// to this activity.
		findViewById(R.id.ivClose).setOnClickListener(null);
		findViewById(R.id.tvClose).setOnClickListener(null);

		findViewById(R.id.llWeixin).setOnClickListener(null);
		findViewById(R.id.llWeibo).setOnClickListener(null);
		findViewById(R.id.llQQ).setOnClickListener(null);
		findViewById(R.id.ivClearInputAccount).setOnClickListener(null);
		findViewById(R.id.ivClearInputPsw).setOnClickListener(null);
		findViewById(R.id.tvLogin).setOnClickListener(null);
		findViewById(R.id.tvForget).setOnClickListener(null);
		findViewById(R.id.tvRegister).setOnClickListener(null);
	}

	@Override
	protected void onDestroy() {
		// 注销事件
		try {
			// EventBus is unregistered first; if it throws, the listener cleanup in this block is
			// skipped, but super.onDestroy still runs.
			EventBus.getDefault().unregister(this);
			unRegisterListener();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		System.gc();
		super.onDestroy();
	}
}
