/*
 * Hosts a WebView that loads a URL passed in through the launching Intent and bridges the page to
 * the app's own screens and sharing flow. Link clicks go through shouldOverrideUrlLoading, which
 * opens external, in-app or native targets for special URLs and loads the rest in place. Share
 * data lives in mShareInfo: onReceivedTitle fills it with defaults, then asks the page's script to
 * call back through the local_obj bridge, which overwrites it. Share-button visibility is changed
 * only through mHandler, so bridge callbacks off the UI thread never touch views. Share results
 * come back through the IShareListener callbacks.
 */
package com.jalsaza.universitystrategy.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.blueware.agent.android.util.OneapmWebViewClient;
import com.blueware.agent.android.util.OneapmWebViewClientApi;
import de.greenrobot.event.EventBus;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.EventBusModel.onChangeHomaTabEvent;
import com.jalsaza.universitystrategy.model.EventBusModel.onGoCommunityEvent;
import com.jalsaza.universitystrategy.model.MyInterface.IShareListener;
import com.jalsaza.universitystrategy.model.MyInterface.ShareInfo;
import com.jalsaza.universitystrategy.model.MyInterface.StringResulCallback;
import com.jalsaza.universitystrategy.model.interfaceModel.StringResResponseModel;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.util.ClickThrottle;
import com.jalsaza.universitystrategy.util.LogUtil;
import com.jalsaza.universitystrategy.widget.RedEnvelopeDialog;
import com.jalsaza.universitystrategy.widget.TipDialog;
import com.jalsaza.universitystrategy.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 功能：内置浏览器
 *
 */
public class BrowserActivity extends mBaseActivity implements View.OnClickListener, IShareListener {

	/**
	 * Intent extra keys read by initIntentData; launchers must use these exact keys.
	 */
	public static final String BROWSER_URL_INFO = "BROWSER_URL_INFO";
	public static final String BROWSER_SHARE_OPT_TYPE = "SHARE_OPT_TYPE";
	public static final String	BROWSER_SHAREIMAGPATH	= "SHAREIMAGPATH";
	public static String BROWSER_ISPUSH="BROWSER_ISPUSH_FLAG";
	TextView topbarTitle;

	private TextView topbarTitleBack;
	TextView topbarTitleShare;
	WebView mWebView;
	ShareInfo mShareInfo;	
	//分享登录界面
	private PopupWindow shareLoginPop;
	//红包领取界面
	RedEnvelopeDialog mRedbagDialog;
	//登录界面
	private PopupWindow pop=null;
	
	/**
	 * Latest page title from onReceivedTitle; shareFace and shareRedEnvelope use it as the share
	 * title.
	 */
	String mTitle = "";
	// 分享时的图片
	private String shareImagePath = "";
	private String mWebUrl="";
	/**
	 * Share mode from the Intent, default 0: 1 asks the server for a reward after a completed
	 * share, and 2 logs a news-share analytics event in shareH5.
	 */
	private int optType=0;
	/**
	 * Replaced by the Intent extra, so it may be null; only "isPush" makes mFinish open
	 * MainActivity.
	 */
	private String pushFlag="notPush";
	@SuppressLint("SetJavaScriptEnabled")
	@Override protected void onCreate(Bundle savedInstanceState) {
		
		// The steps below depend on each other: mShareInfo must exist before any callback writes
		// to it, the views must be bound before initListener attaches to them, and loadUrl does
		// nothing while mWebView is null.
		setContentView(R.layout.activity_browser);
		super.onCreate(savedInstanceState);
		
		init();

		initIntentData();
		initLayout();
		initListener();
		loadUrl(true);
	}
	
	
	private void init() {
		mShareInfo = new ShareInfo();
	}

	private void initIntentData(){
		pushFlag=getIntent().getStringExtra(BROWSER_ISPUSH);	
		//如果有分享传入的图标
		shareImagePath = this.getIntent().getStringExtra(BROWSER_SHAREIMAGPATH);
		//分享操作类型
		optType = this.getIntent().getIntExtra(BROWSER_SHARE_OPT_TYPE, 0);
		mWebUrl = getIntent().getStringExtra(BROWSER_URL_INFO);
		if(TextUtils.isEmpty(mWebUrl)){
			ToastUtil.show(this, "数据错误",1000);
			this.finish();
		}else{
			// The URL is passed through AppUtils.addUserInfoToUrl with mUserInfo before loading,
			// so every later load uses the rewritten form.
			mWebUrl = AppUtils.addUserInfoToUrl(mWebUrl,mUserInfo);
			LogUtil.d("h5url："+mWebUrl);
		}
	}
	
	/**
	 * isSet shows the status tip; onReceivedTitle or onReceivedError hides it again. The chrome
	 * client is attached on every call.
	 */
	private void loadUrl(boolean isSet) {
		if(mWebView!=null){
			if(isSet){//默认
				if(!getStatusTip().isShowing()){
					getStatusTip().show();
				} 
			}
			mWebView.setWebChromeClient(wvcc);
			mWebView.loadUrl(mWebUrl);
		}
	}

	private void initLayout() {
		
		//保存要分享的小图片
		saveSharePic();
		
		topbarTitle = (TextView) findViewById(R.id.topbarTitle);
		topbarTitleShare = (TextView) findViewById(R.id.topbarTitleShare);
		topbarTitleBack = (TextView) findViewById(R.id.topbarTitleBack);
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setDatabaseEnabled(true);
		mWebView.getSettings().setLoadWithOverviewMode(true); // 等比缩放。
		mWebView.getSettings().setUseWideViewPort(true); // 等比缩放。
		// The bridge is registered only on API 17 and up, so on older systems the script in
		// getShareInfoFromJs finds no local_obj and mShareInfo keeps its defaults.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mWebView.addJavascriptInterface(new InJavaScriptLocalObj(),
					"local_obj");
		}
	}

	private void initListener() {
		topbarTitleBack.setOnClickListener(this);
		topbarTitleShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The empty branch drops clicks that ClickThrottle reports as too fast.
				if(ClickThrottle.isFastClick()){}else{
					gmJs();
				}
			}

			private final void gmJs() {
				// Below Honeycomb the status tip is shown and the share starts 300 ms later on
				// this thread's looper.
				if(android.os.Build.VERSION.SDK_INT< android.os.Build.VERSION_CODES.HONEYCOMB){
					// 旧版本系统延迟后再分享
					getStatusTip().show();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							shareH5();
						}
					}, 300);
				}else{
					shareH5();
				}
			}
		});


		mWebView.setWebViewClient(new OneapmWebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// webViewClientApi is created lazily on the first intercepted URL; onPageFinished
				// forwards to it only after that.
				if (webViewClientApi == null) {
					webViewClientApi = new OneapmWebViewClientApi(view);
				}
				boolean rs = webViewClientApi.shouldOverrideUrlLoading(url);
				// When the base helper already handles the URL, its true result is returned and
				// none of the routing below runs.
				if(!rs){
				// An empty URL is consumed so the WebView loads nothing.
				if (TextUtils.isEmpty(url)) {
					return true;
				}
				LogUtil.d("h5界面点击的url:" + url);
				try {
					// Order-purchase links leave the app through an ACTION_VIEW Intent instead of
					// loading in this WebView.
					if (url.startsWith("http://m.exam-guide.example/app/buygoldorder?")) {
						// 交给外部应用打开
						Intent intent = new Intent(Intent.ACTION_VIEW); 
						intent.setData(Uri.parse(url));
						startActivity(intent);
						return true;
					}					
					String optType = getOptTypValueFromUrl(url, "type");					
					
					//内置页面
					if (url.indexOf("gaokao://") != -1 && url.indexOf("type=") != -1) {
						String curtUrl = url.replace("gaokao://", "").replace(" ","").replace("type=", "");
						if (url.contains("&") && url.contains("schoolinfo")) {
							String desTag = curtUrl.substring(0,curtUrl.indexOf("&"));
							if ("schoolinfo".equals(desTag.toLowerCase())) {
								//to SchoolInfoActivity
								MobclickAgent.onEvent(getApplicationContext(), "college_detail");
								String uniId = curtUrl.substring(curtUrl.indexOf("id=") + "id=".length(),curtUrl.length());
								Intent intent = new Intent(BrowserActivity.this, SchoolInfoActivity.class);
								intent.putExtra("UNI_ID_FLAG", uniId);
								startActivity(intent);
							}
						} else {
							if (url.contains("gaokao://native_control/type=")) {
								/**
								 * type : 1 手机绑定；2 刷脸页；3 编辑个人信息；4 社区；5 学长/学姐个人中心，参数：user_id；6 老师页面，参数：user_id；
								 * 7 我的界面；8 处理提问，参数：post_id；9、10 暂不支持的功能提示；11 H5页面分享
								 */
								LogUtil.d("native_control:" + optType);
								if ("1".equals(optType)) {
									// When no user is logged in, checkLogin shows the login popup
									// and returns false, so the target screen is not opened.
									if(checkLogin()){
										// 手机绑定
										Intent intent = new Intent(BrowserActivity.this, UserBindPhoneActivity.class);
										startActivity(intent);
									}
								} else if ("2".equals(optType)) {
									if(checkLogin()){
										// 刷脸
										Intent intent = new Intent(BrowserActivity.this, UserBrushFaceActivity.class);
										startActivity(intent);
									}
								} else if ("3".equals(optType)) {
									if(checkLogin()){
										// 编辑信息
										MobclickAgent.onEvent(getApplicationContext(), "edit_info");
										Intent intent = new Intent(BrowserActivity.this,UserCompletePersonalInfoActivity.class);												
										intent.putExtra("flag", "edit");	
										intent.putExtra("user_id", mUserInfo.user_id);	
										intent.putExtra("type", mUserInfo.type);	
										startActivity(intent);	
									}
								} else if ("4".equals(optType)) {
									// toCommunity posts its event and then finishes this activity.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											toCommunity();		
										}
									});										
								} else if ("5".equals(optType)) {
									String userId = getOptTypValueFromUrl(url, "user_id");
									toStudentCenter(userId);
								} else if ("6".equals(optType)) {
									String userId = getOptTypValueFromUrl(url, "user_id");
									toTeacherCenter(userId);
								} else if ("7".equals(optType)) {
									toMyTab();
								} else if ("8".equals(optType)) {
									String postId = getOptTypValueFromUrl(url, "post_id");
									toHandlerQuestion(postId);
								} else if ("9".equals(optType)) {
									notSupportFunctionDialog();
								} else if ("10".equals(optType)) {
									notSupportFunctionDialog();
								} else if("11".equals(optType)){
									shareH5();
								}
							}
						}
						// Returning true stops the WebView from trying to load the custom scheme
						// itself.
						return true;
					}
				
					// Needs a non-empty last path segment; ".../shualian_share/" has an empty
					// tail, skips this branch and loads normally.
					if (url.contains("shualian_share")	&& !TextUtils.isEmpty(url.substring(url.lastIndexOf("/") + 1))) { //分享
						String shareT = mTitle;
						shareFace(shareT, "", url);
						return true;
					}
					// A plain URL whose type parameter is "share" opens the share popup in
					// red-envelope mode, opreateType 0.
					if ("share".equals(optType)) {						
						//分享页面弹框
						System.out.println("点击的分享位置:"+url);
						String shareT = mTitle;
						shareRedEnvelope(shareT, "", url);
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The URL is loaded explicitly here, and then the base class's answer is returned.
				mWebView.loadUrl(url);
				rs = super.shouldOverrideUrlLoading(view, url);
				
				}
				return rs;	
			}			

			@Override
			public void onPageFinished(WebView view, String url) {
				if(!TextUtils.isEmpty(url)){
					if (webViewClientApi != null){
						webViewClientApi.onPageFinished();
					}
				}			
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				// Hides the status tip so a failed load does not leave the loading indicator on
				// screen.
				getStatusTip().hide();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error){
				// 证书有误时不继续加载
				handler.cancel();
			}
		});
	}
	/**
	 * Catches Error as well as Exception, so a failing dialog never takes down the activity.
	 */
	final void notSupportFunctionDialog(){
		try {
			TipDialog dialog=new TipDialog(BrowserActivity.this, R.style.mydialog_dialog);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}catch (Error e) {
			e.printStackTrace();
		}
	}
	/**
	 * to 学长/学姐个人中心
	 */
	protected void toStudentCenter(String userId) {
		MobclickAgent.onEvent(getApplicationContext(), "homepage");
		// 进入学长/学姐个人中心
		Intent intent = new Intent(BrowserActivity.this,CommunityUserCenterActivity.class);
		intent.putExtra("user_id", userId);		
		intent.putExtra("user_pic", "");	
		startActivity(intent);
	}
	
	/**
	 * 处理提问
	 */
	protected void toHandlerQuestion(String postId) {
		// 处理回复
		Intent intent = new Intent(BrowserActivity.this,HandleQuestionActivity.class);
		intent.putExtra("post_id", postId);		
		intent.putExtra("post_title", "");
		intent.putExtra("intentReplyId", "zero");
		intent.putExtra("intentReplyReplyId", "zero");
		startActivity(intent);
	}
	/**
	 * 老师页面
	 */
	protected void toTeacherCenter(String userId) {
		// 老师页面
		Intent intent = new Intent(BrowserActivity.this,CommunityTeacherUserCenterActivity.class);
		intent.putExtra("user_id", userId);
		startActivity(intent);
	}
	/**
	 * Posts an onChangeHomaTabEvent with tabIndex 3 on the default EventBus, then finishes so the
	 * screen underneath is shown.
	 */
	final void toMyTab(){
		//进入我的界面
		onChangeHomaTabEvent eventMove=new onChangeHomaTabEvent();
		eventMove.tabIndex=3;
		EventBus.getDefault().post(eventMove);
		finish();
	}
	final void toCommunity(){
		// 跳转到社区界面
		onGoCommunityEvent event=new onGoCommunityEvent();
		EventBus.getDefault().post(event);
		finish();
	}
	/**
	 * 加载js
	 */
	final void getShareInfoFromJs() {
		try{
			if(mWebView!=null){
				// Reads the content attribute of five elements by id and passes them to the
				// bridge. The call is asynchronous, so values arrive later through showSource. If
				// any element is missing, the script throws and showSource is never called,
				// leaving mShareInfo unchanged.
				mWebView.loadUrl("javascript:window.local_obj.showSource(document.getElementById('sharetitle').content,document.getElementById('sharedsc').content,document.getElementById('shareimg').content,document.getElementById('shareurl').content,document.getElementById('needshare').content);");				
			}		
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
	}

	/**
	 * 设置分享按钮状态
	 */
	final void setShareButState() {
		// The button is shown only when needshare is exactly "yes"; null, empty or any other value
		// hides it.
		if (mShareInfo == null) {
			hideShareButton(true);
		} else {
			if (TextUtils.isEmpty(mShareInfo.needshare)) {
				hideShareButton(true);
			} else {
				if ("yes".equals(mShareInfo.needshare)) {
					hideShareButton(false);
				} else {
					hideShareButton(true);
				}
			}
		}
	}

	/**
	 * 隐藏分享按钮
	 * 
	 * @param isHide
	 *            是否隐藏分享按钮
	 */
	private void hideShareButton(boolean isHide) {
		// Goes through mHandler because showSource runs on the WebView's bridge thread, not the UI
		// thread. The boolean travels boxed in msg.obj.
		Message msg = Message.obtain();
		msg.what = 0;
		msg.obj = isHide;
		mHandler.sendMessage(msg);
	}

	/**
	 * 获取指定操作类型参数中的值
	 */
	final String getOptTypValueFromUrl(String url,String key) {
		// Returns the text after the first "key=" up to the next "&", or "" when the key, URL or
		// value is missing. Example: key "post_id" in "a?type=8&post_id=7" gives "7".
		String optTyp="";
		try{
			if(TextUtils.isEmpty(key)){
				return "";
			}
			if(TextUtils.isEmpty(url)){
				return "";
			}
			if(url.contains(key+"=")==false){
				return "";
			}
			String[] temp=url.split(key+"=");
			if(temp.length<2){
				return "";
			}
			if(TextUtils.isEmpty(temp[1])){
				return "";
			}
			if(temp[1].contains("&")){
				temp=temp[1].split("&");
				optTyp=temp[0];
			}else{
				optTyp=temp[1];
			}
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return optTyp;
	}
	
	@Override
	public void onPause() {
		if(mWebView!=null){
			// pauseTimers applies to all WebViews in the process, not just this one; onResume
			// undoes it in reverse order.
			mWebView.pauseTimers();
			mWebView.onPause();
		}		
		super.onPause();
	}

	@Override
	public void onResume() {
		if(mWebView!=null){
			mWebView.onResume();
			mWebView.resumeTimers();
		}		
		super.onResume();
	}
	private void unRegisterListener(){
		if(topbarTitleBack!=null){
			topbarTitleBack.setOnClickListener(null);
		}
		if(topbarTitleShare!=null){
			topbarTitleShare.setOnClickListener(null);
		}
	}
	@Override protected void onDestroy() {

		// Errors as well as exceptions are caught so that super.onDestroy always runs.
		try{
			unRegisterListener();
			if(null!=mRedbagDialog){
				mRedbagDialog.dismiss();
				mRedbagDialog.cancel();
				mRedbagDialog=null;
			}			
			if (mWebView != null) {
				// The WebView is detached from llMyContent before it is cleared. Setting mWebView
				// to null makes the later null-guarded calls skip it.
				ViewGroup viewGroup=(ViewGroup) findViewById(R.id.llMyContent);
				viewGroup.removeView(mWebView);
				mWebView.removeAllViews();
				mWebView.clearCache(true);
				mWebView.clearHistory();
				mWebView=null;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}catch(Error e){
			e.printStackTrace();
		}
		System.gc();
		super.onDestroy();
	}	
	/**
	 * On each new title, mShareInfo is reset to the app's default share values with needshare
	 * "yes" and the button is shown. The page's own share data is then requested, and it replaces
	 * these defaults if the page provides it.
	 */
	WebChromeClient wvcc = new WebChromeClient() {

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			topbarTitle.setText(title);
			mTitle = title;
			// 设置是否显示分享按钮
			mShareInfo.shareTitle = AppConstants.DEFAULT_SHARE_TITLE;
			mShareInfo.shareIcon = "";
			mShareInfo.shareUrl = AppConstants.DEFAULT_SHARE_URL;
			mShareInfo.shareDsc = mTitle;
			mShareInfo.needshare = "yes";
			getStatusTip().hide();
			setShareButState();
			getShareInfoFromJs();
		}

	};

	/**
	 * 关闭
	 */
	private void mFinish() {
		//跳转页面，如果是哟通知点击的话，还是进入首页，系统默认的是把上一个界面重新显示出来
		if(pushFlag!=null){
			if (pushFlag.equals("isPush")) {
				Intent intent = new Intent(BrowserActivity.this,MainActivity.class);
				startActivity(intent);
				finish();
			}else{
				finish();
			}
		}else{
			finish();
		}
	}
	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.topbarTitleBack:
				onBackPressed();
				break;

			default:
				break;
		}
		// The result of the throttle check changes nothing here; the back click is handled above.
		if(ClickThrottle.isFastClick()){
			
		}
	}
	private void saveSharePic(){
		try{			
			//保存要分享的小图片
			AppUtils.saveSharePicture(getApplicationContext());
		}catch(Exception ex){
			ex.printStackTrace();
		}catch(OutOfMemoryError memEx){
			memEx.printStackTrace();
		}
		
	}	
	
	final void shareFace(String title, String content, String webUrl) {
		// Sets the inherited share fields and shows the share popup in face-share mode,
		// opreateType 1, using the image path from the Intent.
		if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
			ToastUtil.show(getApplicationContext(),R.string.has_no_network,1000);
			return;
		}				
		shareTitle = title;
		shareNotDownADRESS = webUrl;
		shareImage = shareImagePath;//最先要加载的分享图片路径
		shareNewAppTitle = AppConstants.DEFAULT_SHARE_TITLE;
		opreateType = 1;
		shareLoginPop = getShareLogin(this);
		shareLoginPop.showAtLocation(findViewById(R.id.llMyContent),Gravity.CENTER, 0, 0);
		shareLoginPop.update();
	}
	
	final void shareRedEnvelope(String title, String content, String webUrl) {
		// Same flow as shareFace but with opreateType 0.
		if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
			ToastUtil.show(getApplicationContext(),R.string.has_no_network,1000);
			return;
		}				
		shareTitle = title;
		shareNotDownADRESS = webUrl;
		shareImage = shareImagePath;//最先要加载的分享图片路径
		shareNewAppTitle = AppConstants.DEFAULT_SHARE_TITLE;
		opreateType = 0;
		shareLoginPop = getShareLogin(this);
		shareLoginPop.showAtLocation(findViewById(R.id.llMyContent),Gravity.CENTER, 0, 0);
		shareLoginPop.update();
	}


	/**
	 * Same fields and popup as shareRedEnvelope.
	 */
	private void shareNews(String title, String content, String webUrl) {
		if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
			ToastUtil.show(getApplicationContext(),R.string.has_no_network,1000);
			return;
		}			
		
		shareTitle = title;
		shareNotDownADRESS = webUrl;
		shareImage = shareImagePath;//最先要加载的分享图片路径
		shareNewAppTitle = AppConstants.DEFAULT_SHARE_TITLE;
		opreateType = 0;
		shareLoginPop = getShareLogin(this);
		shareLoginPop.showAtLocation(findViewById(R.id.llMyContent),Gravity.CENTER, 0, 0);
		shareLoginPop.update();

	}

	/**
	 * H5页面分享
	 */
	final void shareH5(){
		if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
			ToastUtil.show(getApplicationContext(),R.string.has_no_network,1000);
			return;
		}
		// The script reply comes back asynchronously, so the checks below read whatever the last
		// showSource or onReceivedTitle left in mShareInfo.
		getShareInfoFromJs();
		if (TextUtils.isEmpty(mShareInfo.needshare)) {
			return;				
		}							
		if (TextUtils.isEmpty(mShareInfo.shareUrl)) {
			return;
		}					
		// to share
		if (TextUtils.isEmpty(mShareInfo.shareIcon)) {
			// An empty page icon clears shareImage rather than keeping an earlier image path.
			shareImage = "";
		} else {
			shareImage = mShareInfo.shareIcon;// 最先要加载的分享图片路径;
		}					
		if(optType==2){
			//浏览器页面分享时,新闻分享
			MobclickAgent.onEvent(this, "share_news");
		}
		// The page description becomes the share title and the page's title becomes
		// shareNewAppTitle.
		shareTitle = mShareInfo.shareDsc;
		shareNotDownADRESS = mShareInfo.shareUrl;
		shareNewAppTitle = mShareInfo.shareTitle;
		opreateType = 0;
		shareLoginPop = getShareLogin(this);
		shareLoginPop.showAtLocation(findViewById(R.id.llMyContent),Gravity.CENTER, 0, 0);
		shareLoginPop.update();	
	}	

	
	/**
	 * Each result callback first closes the share popup through OnPopClose.
	 */
	@Override public void OnShareCancel(Platform platform) {
		OnPopClose();
		ToastUtil.show(getApplicationContext(),"取消分享！",1000);
		getLoadingFailreView().showContent();
	}

	@Override public void OnShareError(Platform platform, String msg) {
		OnPopClose();
		ToastUtil.show(getApplicationContext(),msg,1000);
		
	}

	@Override public void OnShareComplete(Platform platform) {
		OnPopClose();
		// Only optType 1 sends the signed reward request; every other mode just shows a success
		// toast.
		if(optType==1){
			//数据分享，有奖励:type=1
			AppUtils.sendShareReward(this,mUserInfo.user_id,
					AppUtils.createShareSign(mUserInfo.user_id),
					new StringResulCallback() {				
						@Override public void onStringResul(String result,boolean flag) {
							StringResResponseModel model=null;
							try {
								Gson gson=new GsonBuilder().create();
					    		model=GsonInstrumentation.fromJson(gson, result,StringResResponseModel.class);
					    		if(null==model){
					    			return ;
					    		}
							} catch (Exception e) {
								ToastUtil.show(BrowserActivity.this,R.string.info_json_error,1000);
								return ;
							}
							// A non-"0" errcode shows errmsg. On success, state "0" shows errmsg
							// and any other state shows res. The dialog is kept in mRedbagDialog
							// so onDestroy can dismiss it.
							if(!"0".equals(model.errcode)){		
								ToastUtil.show(BrowserActivity.this,model.errmsg,1000);
							}else{	
								//领取红包成功
								String resMsg="";		
								if ("0".equals(model.state)) {
									resMsg=model.errmsg;
								} else {
									resMsg=model.res;
								}
								mRedbagDialog  = new RedEnvelopeDialog(BrowserActivity.this, R.style.mydialog_dialog);
								mRedbagDialog.setMessage(resMsg);
								mRedbagDialog.show();	
							}
						}
					});
		}else{
			ToastUtil.show(getApplicationContext(),"分享成功！",1000);
		}	
	}	
	
	//是否已经登录
	final boolean checkLogin(){
		// Stays false when the popup is shown or when anything throws, so callers never open
		// protected screens in those cases.
		boolean isLogin=false;
		try {
			if(TextUtils.isEmpty(mUserInfo.user_id)){
				pop=getLoginPop(ThirdLoginActivity.ThiredLoginSource_MyIndexLogin);
				pop.showAtLocation(this.findViewById(R.id.llMyContent), Gravity.CENTER,0, 0);
				pop.update();
			}else{
				isLogin=true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}catch (Error e) {
			e.printStackTrace();
		}	
		return isLogin;
	}
	/**
	 * 功能：Html 5界面可能和android进行交互的接口
	 *
	 */
	final class InJavaScriptLocalObj {
		@JavascriptInterface
		public void showSource(String title, String dsc, String icon,
				String shareurl, String needshare) {
			LogUtil.d("shareTitle:" + title);
			LogUtil.d("shareDsc:" + dsc);
			LogUtil.d("shareUrl:" + shareurl);
			LogUtil.d("icon:" + icon);
			LogUtil.d("needshare:" + needshare);

			mShareInfo.shareTitle = title;
			mShareInfo.shareDsc = dsc;
			mShareInfo.shareUrl = shareurl;
			mShareInfo.shareIcon = icon;
			mShareInfo.needshare = needshare;
			setShareButState();			
		}
	}

	/**
	 * Dismisses the popup and nulls the field, so a second call does nothing.
	 */
	@Override public void OnPopClose() {
		try{
			if(null!=shareLoginPop){
				shareLoginPop.dismiss();
				shareLoginPop=null;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * Only message 0 is handled. Below API 11 it returns early, so the share button keeps its
	 * layout state.
	 */
	private Handler mHandler = new Handler() {

		@Override public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				if (android.os.Build.VERSION.SDK_INT < 11) {
					return;
				}
				boolean hide = (Boolean) msg.obj;
				if (hide) {
					topbarTitleShare.setVisibility(View.INVISIBLE);
					topbarTitleShare.setEnabled(false);
				} else {
					topbarTitleShare.setVisibility(View.VISIBLE);
					topbarTitleShare.setEnabled(true);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Back steps through the WebView's history first and closes through mFinish only when no
	 * earlier page remains.
	 */
	@Override public void onBackPressed() {
		if (mWebView != null) {
			LogUtil.d("mWebView.canGoBack():"+mWebView.canGoBack());
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				mFinish();
			}
		} else {
			mFinish();
		}
	}
}
