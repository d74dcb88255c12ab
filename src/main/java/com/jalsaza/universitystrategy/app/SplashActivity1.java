/*
 * Shows the launch splash screen with a countdown, then moves on to MainActivity. onCreate sets up
 * the request manager and headers, optionally requests splash info whose image, type and link fill
 * the screen, and starts a thread that posts the remaining seconds to mSplash1Handler once per
 * second. The handler updates the label and calls close at zero. The skip button, a finished or
 * cancelled share, and an ad click also leave through close. Opening the share popup pauses the
 * countdown through the shared isPauseLastTime flag, and closing it resumes the count.
 */
package com.jalsaza.universitystrategy.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.BaseInfo.RequestCallback;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.model.MyInterface.IShareListener;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.SplashInfoResponseModel;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.util.VersionUtil;
import com.jalsaza.universitystrategy.utils.LogUtil;
import com.jalsaza.universitystrategy.widget.ToastUtil;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;

/**
 * 闪屏页
 */

public class SplashActivity1 extends mBaseActivity implements View.OnClickListener, IShareListener {

	/**
	 * Splash reply parsed in setResponse; while it is null, the share and ad actions do nothing
	 * beyond hiding the share button or returning.
	 */
	private SplashInfoResponseModel response = null;

	private ImageView ivBg = null;
	private LinearLayout llShare = null;

	private PopupWindow shareLoginPop = null;

	/**
	 * Shared with the countdown thread: while true, the thread keeps posting the same value
	 * without decrementing it; the share popup and stopThread set it.
	 */
	boolean isPauseLastTime = false;
	/**
	 * Countdown start in seconds: 5, or 3 when AppConstants.useFixedSplash is set.
	 */
	int lastTime = 5;
	TextView tvTime = null;
	private Thread lastTimethread = null;

	public static String FLAGPUSHKEY = "FLAGPUSHKEY";

	public static int Handler_CheckVersion_Over = 0;

	public static int Handler_Countdown = 1;

	/**
	 * Created during field initialization on the activity's thread, so its messages are handled
	 * there; a nonzero count is shown in tvTime, and zero leaves the splash through close, with
	 * any exception swallowed.
	 */
	Handler mSplash1Handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				if (msg.what == Handler_Countdown) {
					if (!"0".equals(msg.obj.toString())) {
						tvTime.setText(msg.obj.toString());
					} else {
						close();
					}
				}
			} catch (Exception e) {
			}
		};
	};

	/**
	 * Common exit: it dismisses any share popup, stops the countdown thread, opens MainActivity
	 * and finishes this screen.
	 */
	final void close() {
		if (null != shareLoginPop) {
			shareLoginPop.dismiss();
		}
		stopThread();
		startActivity(new Intent(SplashActivity1.this, MainActivity.class));
		SplashActivity1.this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_splash);
		super.onCreate(savedInstanceState);
		initLayout();
		initListener();
		// RequestManager.init runs here, before initData issues the splash request.
		initDataConfig();
		// The splash reply is requested only when AppConstants.useFixedSplash is false; otherwise
		// the shorter countdown is used with no reply.
		if (!AppConstants.useFixedSplash) {
			initData();
		} else {
			lastTime = 3;
			
			// imageLoader
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.cancelDisplayTask(ivBg);
			
			// options
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.ic_empty).showImageForEmptyUri(R.drawable.ic_empty)
					.showImageOnFail(R.drawable.ic_empty).build();
			
			// imageLoader Show
			ImageLoader.getInstance().displayImage("", ivBg, options);
		}
		try {
			// The countdown starts whether or not the splash reply has arrived; a late reply only
			// fills in the image and buttons.
			initStartLastTime();
		} catch (Exception e) {
			ToastUtil.show(getApplicationContext(), R.string.toast_err_update_timer, 1000);
		}
		AppUtils.initScreenInfo(SplashActivity1.this);
		LogUtil.log("getSreenWid:" + AppUtils.getScreenWidth(SplashActivity1.this) + " : " + AppUtils.getScreenHeight((Activity) SplashActivity1.this));
		// mUserInfo is the user record supplied by mBaseActivity; its id is passed to
		// AppUtils.submitNewsKeywords.
		String UserId = mUserInfo.user_id;
		AppUtils.submitNewsKeywords(UserId, AppUtils.getNewsKeywords(UserId));
		initPush();

	}

	private void initDataConfig() {
		try {
			MobclickAgent.setCatchUncaughtExceptions(true);
		} catch (Exception e) {
		}
		RequestManager.init(getApplicationContext());
		AppUtils.initConfig(getApplicationContext());
		// initDataConfig runs before initData, so these RequestManager.addHeader calls come before
		// the splash request.
		setBaseHttpClientHeader();
	}

	private void initLayout() {
		llShare = (LinearLayout) findViewById(R.id.llShare);
		ivBg = (ImageView) findViewById(R.id.ivBg);
		tvTime = (TextView) findViewById(R.id.tvTime);
	}

	private void initListener() {
		findViewById(R.id.tvSkip).setOnClickListener(this);
		llShare.setOnClickListener(this);
	}

	private void initData() {
		RequestManager.request(AppConstants.splashUrl, new RequestCallback() {

			@Override
			public void onStart() {

			}

			@Override
			public void onResponse(String response) {
				InterfaceResponseBase interfaceResponseBase = null;
				try {
					interfaceResponseBase = RequestManager.getGson().fromJson(response,
							InterfaceResponseBase.class);
				} catch (Exception e) {
					ToastUtil.show(getApplicationContext(),
							R.string.toast_err_parsing_response_data,
							1000);
					return;
				}
				if (interfaceResponseBase == null) {
					ToastUtil.show(getApplicationContext(),
							R.string.toast_err_parsing_response_data,
							1000);
					return;
				}

				// Only errcode "0" is parsed into the splash model; any other code shows errmsg
				// and leaves response null.
				if (!"0".equals(interfaceResponseBase.errcode)) {
					ToastUtil.show(getApplicationContext(), interfaceResponseBase.errmsg,
							1000);
				} else {
					try {
						setResponse(response);

					} catch (Exception e) {
						ToastUtil.show(getApplicationContext(),
								R.string.info_loaddata_error,
								1000);
					}
				}
			}

			@Override
			public void onFinsh() {

			}

			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtil.show(getApplicationContext(), R.string.toast_err_networking,
						1000);
			}
		});

	}

	private void initShowSharePop() {
		try {
			// With no splash data there is nothing to share, so the share button is hidden and the
			// countdown kept running.
			if (response == null || response.res == null) {
				isPauseLastTime = false;
				llShare.setVisibility(View.GONE);
				return;
			}

			// With no network it returns before showing the popup, so the countdown is not paused.
			if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
				ToastUtil.show(getApplicationContext(), R.string.none, 1000);
				return;
			}

			shareLoginPop = getShareLogin(this);
			shareLoginPop.showAtLocation(findViewById(R.id.rlt_splash_bg), Gravity.CENTER, 0, 0);

			shareTitle = response.res.img_title;
			shareImage = response.res.image;

			// 监听弹出窗口关闭
			shareLoginPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					OnPopClose();
				}
			});
			// Pauses the countdown while the popup is open; OnPopClose, reached from the dismiss
			// listener, clears the flag again.
			isPauseLastTime = true;
			shareLoginPop.update();
		} catch (Exception e) {

		}
	}

	private void initStartLastTime() {
		isPauseLastTime = false;
		lastTimethread = new Thread() {
			@Override
			public void run() {
				// Starting at 5, it posts 5, 4, 3, 2, 1, 0 a second apart, and the handler closes
				// on 0; the loop ends once lastTime drops below 0, or at once if interrupted while
				// sleeping.
				while (lastTime >= 0) {
					Message message = Message.obtain();
					message.what = Handler_Countdown;
					message.obj = lastTime;
					mSplash1Handler.sendMessage(message);
					try {
						Thread.sleep(1 * 1000);
					} catch (Exception e) {
						break;
					}

					// While paused, lastTime stays put and the same number is posted again each
					// second.
					if (!isPauseLastTime) {
						lastTime--;
					}
				}
			}
		};
		lastTimethread.start();
	}

	private void initPush() {
		try {
			PushManager.getInstance().initialize(this.getApplicationContext());
			AppUtils.saveClientId(this, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void openAD() {
		// Nothing happens without a reply or without a non-empty href.
		if (response == null || TextUtils.isEmpty(response.res.href)) {
			return;
		}
		close();
		stopThread();
		Intent intent = new Intent(SplashActivity1.this, BrowserActivity.class);
		intent.putExtra("BROWSER_URL_INFO", response.res.href);
		intent.putExtra("SHARE_OPT_TYPE", 0);
		startActivity(intent);
	}

	final void setResponse(String json) {
		try {
			response = RequestManager.getGson().fromJson(json,
					SplashInfoResponseModel.class);
		} catch (Exception e) {
			ToastUtil.show(getApplicationContext(), R.string.toast_err_parsing_response_data, 1000);
			return;
		}
		if (response != null) {
			// Replaces the shared AppConstants.hosts with the api_domain from the splash reply.
			AppConstants.hosts = response.res.api_domain;
			try {
				// imageLoader
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.cancelDisplayTask(ivBg);
				
				// options
				DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
						.showImageOnLoading(R.drawable.readexam_error_img).showImageForEmptyUri(R.drawable.readexam_error_img).showImageOnFail(R.drawable.readexam_error_img).build();
				
				// imageLoader Show
				ImageLoader.getInstance().displayImage(response.res.image, ivBg, options);
			} catch (OutOfMemoryError e) {
				LogUtil.log("内存溢出了！");
				e.printStackTrace();
			}

			// Type "1" shows the share button; any other type makes the background image
			// clickable, and only then does a tap on ivBg reach openAD.
			if ("1".equals(response.res.type)) {
				llShare.setVisibility(View.VISIBLE);
			} else {
				llShare.setVisibility(View.GONE);

				ivBg.setOnClickListener(this);
			}
		}
	}

	private void stopThread() {
		try {
			// The pause flag stops further decrements, and the interrupt breaks the thread out of
			// its sleep and ends the loop.
			isPauseLastTime = true;
			if (null != lastTimethread) {
				lastTimethread.interrupt();
			}
		} catch (Exception e) {

		}
	}

	public void initImageLoader() {
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
	}

	@Override
	public void onBackPressed() {
		// Back stops the countdown and finishes without opening MainActivity.
		stopThread();
		try {
			ImageLoader.getInstance().clearMemoryCache();
		} catch (Exception e) {
			e.printStackTrace();
		}
		SplashActivity1.this.finish();
	}

	@Override
	protected void onDestroy() {
		try {
			ImageLoader.getInstance().clearMemoryCache();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvSkip:

			close();
			break;
		case R.id.llShare:
			initShowSharePop();
			break;

		case R.id.ivBg:
			openAD();
			break;
		}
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
		// Resumes the countdown once the popup is gone.
		isPauseLastTime = false;
	}

	@Override
	public void OnShareCancel(Platform platform) {
		ToastUtil.show(getApplicationContext(), "取消分享！", 1000);
		close();
	}

	@Override
	public void OnShareComplete(Platform platform) {
		ToastUtil.show(getApplicationContext(), "分享成功！", 1000);
		close();
	}

	@Override
	public void OnShareError(Platform platform, String error) {
		ToastUtil.show(getApplicationContext(), error, 1000);
		close();
	}

	public void setBaseHttpClientHeader() {
		try {
			// Headers added to RequestManager; they are set before the splash request. Any
			// exception, such as from reading the version code or UUID, skips the headers not yet
			// added.
			RequestManager.addHeader("User-Agent", "android");
			RequestManager.addHeader("GK_VERSION", VersionUtil.getVersionCode(SplashActivity1.this) + "");
			RequestManager.addHeader("GK_APPTYPE", "1");
			new AppUtils();
			RequestManager.addHeader("GK_UUID", AppUtils.getUuid(getApplicationContext()));
		} catch (Exception e) {

		}

	}

}
