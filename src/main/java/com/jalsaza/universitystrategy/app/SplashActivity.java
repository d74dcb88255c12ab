/*
 * Splash screen that sets up request headers, push and analytics, then counts down from 3 seconds
 * before moving to MainActivity. A background thread ticks the countdown and posts each value to a
 * main-thread Handler, which updates tvTime and calls close() at zero. Unless useFixedSplash is
 * set, the splash info is fetched. The cached image URL is shown until the response replaces it,
 * and the response decides whether a share button or a tappable ad is offered. Opening the share
 * popup pauses the countdown, and dismissing it restarts a fresh 3-second count. The skip button,
 * a finished count and every share result all route through close().
 */
package com.jalsaza.universitystrategy.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.blueware.agent.android.PerformanceConfiguration;
import de.greenrobot.event.EventBus;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.RequestCallback;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.BrowserActivity;
import com.jalsaza.universitystrategy.activity.MainActivity;
import com.jalsaza.universitystrategy.model.EventBusModel.OnNewNotificationEvent;
import com.jalsaza.universitystrategy.model.MyInterface.IShareListener;
import com.jalsaza.universitystrategy.model.MyInterface.StringResulCallback;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.SplashInfos;
import com.jalsaza.universitystrategy.model.interfaceModel.MessageResModel;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.util.UserInfoStore;
import com.jalsaza.universitystrategy.utils.LogUtil;
import com.jalsaza.universitystrategy.util.VersionUtil;
import com.jalsaza.universitystrategy.widget.NetImageView;
import com.jalsaza.universitystrategy.widget.ToastUtil;
import com.igexin.sdk.PushManager;
import com.oneapm.agent.android.OneApmAgent;
import com.umeng.analytics.MobclickAgent;

public class SplashActivity extends mBaseActivity implements View.OnClickListener, IShareListener {
	
	/**
	 * UserInfoStore key for the last fetched splash image URL, read in onCreate so the next launch
	 * can show it before any response arrives.
	 */
	private static final String SPLASH_IMG = "SPLASH_IMG";
	
	public static String FLAGPUSHKEY = "FLAGPUSHKEY";

	private NetImageView ivBg;
	private SplashInfos response = null;
	private LinearLayout llShare = null;
	private PopupWindow shareLoginPop = null;

	public static int Handler_CheckVersion_Over = 0;// 检测版本结束
	public static int Handler_Countdown = 1;// 倒计时

	/**
	 * Set true to make the countdown thread exit at its next check. Set true by stopThread, by the
	 * thread itself at zero, and while the share popup is open.
	 */
	boolean isPauseLastTime = false;// 是否暂停倒计时、点击了操作按钮之后停止计时

	int lastTime = 5;
	TextView tvTime = null;

	/**
	 * Volatile so the running thread sees a replacement thread; an older thread exits once this no
	 * longer points to it.
	 */
	private volatile Thread lastTimethread = null;

	/**
	 * Created on the main thread, so countdown messages from the worker thread are handled where
	 * tvTime may be touched.
	 */
	Handler mSplash1Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 倒计时，结束后跳转
			case 1:
				tvTime.setText(msg.arg1 + "");
				// With lastTime 3 the thread sends 2, 1, then 0, and the 0 message triggers
				// close(); finish() is the fallback if close() throws.
				if (msg.arg1 <= 0) {
					try {
						close();
					} catch (Exception e) {
						finish();
					}
				}
				break;
			// No sender of what 2 appears here; it only clears the pause flag.
			case 2:
				isPauseLastTime = false;
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_splash1);
		super.onCreate(savedInstanceState);

		initLayout();
		initListener();
		// Must run before initData, because RequestManager.init and the headers are set up here.
		initDataConfig();
		 if (!AppConstants.useFixedSplash) {
			initData();
			// The default image stays until the cached URL loads, and setResponse may later
			// replace it with a fresh URL.
			ivBg.setDefaultImageResId(R.drawable.default_splash_bg);
			UserInfoStore us = new UserInfoStore(this);
			String url = us.getString(SPLASH_IMG);
			ivBg.setImageUrl(url);
		}  else {
		// The fixed branch never fetches splash info, so response stays null, the ad tap is never
		// wired, and the share popup cannot open.
		ivBg.setDefaultImageResId(R.drawable.gaokao_splash_top_360_thefirst);
		ivBg.setImageUrl(null);
		
		}
		
		
		
		// Overrides the field's initial 5, so the visible countdown starts at 3.
		lastTime = 3;
		try {
			initStartLastTime();
		} catch (Exception e) {
			ToastUtil.show(getApplicationContext(), R.string.info_start_time_error, 1000);
		}

		AppUtils.initScreenInfo(SplashActivity.this);
		LogUtil.debug("Sreen", "getSreenWid:"+AppUtils.getScreenWidth(this) + " : " + AppUtils.getScreenHeight((Activity) this));

		String user_id = mUserInfo.user_id;

		AppUtils.submitNewsKeywords(user_id, AppUtils.getNewsKeywords(user_id));

		// 初始化推送
		initPush();

		setRedDotState();
		initOneApm();
	}
	

	
	/** 初始化OneApm */
	private void initOneApm() {
		try {
			if (AppConstants.oneApmEnabled) {
				PerformanceConfiguration.getInstance().setEnableFps(AppConstants.oneApmEnableFps);
				OneApmAgent.init(getApplicationContext())
					.setToken(AppConstants.oneApmToken)
					.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取用户新消息数（红点）
	 * */
	protected void setRedDotState() {
		AppUtils.requestUserMessages(this, new StringResulCallback() {
			@Override
			public void onStringResul(String jsonStr,boolean success) {
				// Failed requests, unparsable JSON and a null result are all ignored silently.
				if(!success){
					return;
				}
				MessageResModel result = null;
				try {
					result = gson.fromJson(jsonStr, MessageResModel.class);
					if(result == null){
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				
				if(result.res != null){
					//更新数据模型
					if(result.res != null){
						AppUtils.updateUserMessages(getApplicationContext(), result.res, mUserInfo);
					}
					
					//更新消中心通知
					OnNewNotificationEvent event = new OnNewNotificationEvent();
					event.type = 0;
					event.isReceive = true;
					event.content = "";
					EventBus.getDefault().post(event);
				}
			}
		});
	}
	
	private void initLayout() {
		llShare = (LinearLayout) findViewById(R.id.llShare);
		ivBg = (NetImageView) findViewById(R.id.ivBg);
		tvTime = (TextView) findViewById(R.id.tvTime);
	}

	private void initListener() {
		findViewById(R.id.tvBreak).setOnClickListener(this);
		llShare.setOnClickListener(this);
	}

	private void initData() {
		RequestManager.request(AppConstants.splashUrl, new RequestCallback() {

			@Override
			public void onStart() {

			}

			@Override
			public void onResponse(String response) {
				InterfaceResponseBase rb = null;
				try {
					rb = RequestManager.getGson().fromJson(response,
							InterfaceResponseBase.class);
				} catch (Exception e) {
					// An unparsable response is dropped without a toast; only a non-"0" errcode
					// shows the server's errmsg.
					return;
				}
				if (!"0".equals(rb.errcode)) {
					ToastUtil.show(getApplicationContext(), rb.errmsg, 1000);
					return;
				} else {
					try {
						// Exceptions thrown while applying the response become the load-error
						// toast.
						setResponse(response);
					} catch (Exception e) {
						ToastUtil.show(getApplicationContext(), R.string.info_loaddata_error, 1000);
					}
				}
			}

			@Override
			public void onErrorResponse(com.android.volley.VolleyError error) {
				ToastUtil.show(getApplicationContext(), R.string.connect_server_fail, 1000);
			}

			@Override
			public void onFinsh() {
			}
		});
	}

	final void setResponse(String result) {
		try {
			response = RequestManager.getGson().fromJson(result, SplashInfos.class);
		} catch (Exception e) {
			ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
			return;
		}
		if (response != null) {
			// 保存图片地址到共享参数
			new UserInfoStore(this).putString(SPLASH_IMG, response.res.image);
			ivBg.setImageUrl(response.res.image);
			// Type "1" offers sharing and leaves the background untappable; any other type hides
			// sharing and makes the background open the ad.
			if ("1".equals(response.res.type)) {
				llShare.setVisibility(View.VISIBLE);
			} else {
				llShare.setVisibility(View.GONE);
				ivBg.setOnClickListener(this);
			}
		}
	}

	private void initDataConfig() {
		try {
			// UMENG EXP catch
			MobclickAgent.setCatchUncaughtExceptions(true);
		} catch (Exception e) {
		}

		RequestManager.init(getApplicationContext());

		AppUtils.initConfig(getApplicationContext());

		setBaseHttpClientHeader();
	}

	private void initPush() {
		try {
			// 注册推送服务
			PushManager.getInstance().initialize(getApplicationContext());
			// 获取用户CID,并记录
			AppUtils.saveClientId(this, PushManager.getInstance().getClientid(getApplicationContext()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initImageLoader() {
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
	}

	/**
	 * Headers are registered on RequestManager, and all failures are swallowed.
	 */
	public void setBaseHttpClientHeader() {
		try {
			RequestManager.addHeader("User-Agent", "android");
			RequestManager.addHeader("GK_VERSION", VersionUtil.getVersionCode(this) + "");
			RequestManager.addHeader("GK_APPTYPE", "1");
			AppUtils util = new AppUtils();
			RequestManager.addHeader("GK_UUID", util.getUuid(getApplicationContext()));
		} catch (Exception e) {
		}
	}

	private void initStartLastTime() {
		isPauseLastTime = false;
		lastTimethread = new Thread() {
			public void run() {
				// Each pass sleeps one second, rechecks the pause flag and whether this is still
				// the current thread, then decrements and posts; an interrupt from stopThread cuts
				// the sleep short so the recheck happens at once.
				while (!isPauseLastTime) {
					if (lastTime <= 0) {
						isPauseLastTime = true;
						break;
					} else {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (isPauseLastTime || lastTimethread != this)
							break;
						lastTime--;
						Message message = mSplash1Handler.obtainMessage();
						message.arg1 = lastTime;
						message.what = Handler_Countdown;

						mSplash1Handler.sendMessage(message);
					}
				}
			}
		};
		lastTimethread.start();
	}

	private void stopThread() {
		try {
			isPauseLastTime = true;
			if (lastTimethread != null) {
				lastTimethread.interrupt();
			}
		} catch (Exception e) {
		}
	}


	// 初始化弹出窗口，加载数据
	private void initShowSharePop() {
		try {
			// Without parsed splash info, the share button is hidden and the countdown is left
			// running.
			if (response != null && response.res != null) {
				if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
					ToastUtil.show(getApplicationContext(), R.string.has_no_network, 1000);
					return;
				}
				shareLoginPop = getShareLogin(this);
				shareLoginPop.showAtLocation((View) findViewById(R.id.rlSplash1), Gravity.CENTER, 0, 0);
				shareTitle = response.res.img_title;
				shareImage = response.res.image;

				shareLoginPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						// Starts a new thread, and the old one exits because lastTimethread no
						// longer refers to it.
						lastTime = 3;
						initStartLastTime();
					}
				});
				// Pauses the running countdown while the popup is open; the thread exits at its
				// next check.
				isPauseLastTime = true;
				shareLoginPop.update();
			} else {
				isPauseLastTime = false;
				llShare.setVisibility(View.GONE);
				return;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Does nothing without a response or an href. Otherwise close() starts MainActivity first and
	 * the browser second, so backing out of the browser lands on the main screen.
	 */
	private void openAD() {
		if (response == null) {
			return;
		}

		if (TextUtils.isEmpty(response.res.href)) {
			return;
		}
		close();
		stopThread();
		Intent intent = new Intent(this, BrowserActivity.class);
		intent.putExtra("BROWSER_URL_INFO", response.res.href);
		intent.putExtra("SHARE_OPT_TYPE", 0);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBg:
			openAD();
			break;
		case R.id.tvBreak:
			close();
			break;
		case R.id.llShare:
			initShowSharePop();
			break;
		}
	}

	final void close() {
		if (shareLoginPop != null) {
			shareLoginPop.dismiss();
		}
		stopThread();
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Each share outcome shows a toast and then leaves the splash through close().
	 */
	@Override
	public void OnShareCancel(Platform platform) {
		ToastUtil.show(getApplicationContext(), "取消分享！", 1000);
		close();
	}

	@Override
	public void OnShareError(Platform platform, String message) {
		ToastUtil.show(getApplicationContext(), message, 1000);
		close();
	}

	@Override
	public void OnShareComplete(Platform platform) {
		ToastUtil.show(getApplicationContext(), "分享成功！", 1000);
		close();
	}

	@Override
	public void OnPopClose() {
		try {
			if (shareLoginPop != null) {
				shareLoginPop.dismiss();
				shareLoginPop = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Clears the pause flag after the popup is dismissed; the dismiss listener also restarts
		// the count.
		isPauseLastTime = false;
	}

	@Override
	public void onBackPressed() {
		// Back leaves the app's splash without starting MainActivity, after stopping the countdown
		// so no late tick can call close().
		stopThread();
		try {
			ImageLoader.getInstance().clearMemoryCache();
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
	}

	/** 注销事件监听器 */
	private void unRegisterListener() {
		findViewById(R.id.tvBreak).setOnClickListener(null);
		if (llShare != null) {
			llShare.setOnClickListener(null);
		}
	}
	
	@Override
	protected void onDestroy() {
		try {
			// Exceptions are swallowed so super.onDestroy always runs.
			ImageLoader.getInstance().clearMemoryCache();
			unRegisterListener();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
		super.onDestroy();
	}
}
