/*
 * Hosts one WebView that loads a URL passed in the launching Intent and routes link clicks back
 * into the WebView, out to native screens, to other apps or to share dialogs. initData reads the
 * launch extras first. initView then either sends a logged-out push launch to the login screen or
 * builds the WebView, whose clients report progress, titles, errors and finished loads back to the
 * activity. After each load, injected JavaScript reads share metadata from the page and calls back
 * through a bridge that fills the shared ShareInfo, which decides whether the share button shows
 * and what the share dialog posts. Image file choosing, downloads with permission and network
 * checks, image-saving context menus and back navigation through WebView history are handled here
 * too.
 */
package com.jalsaza.universitystrategy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseBrowserActivity;
import com.jalsaza.universitystrategy.model.MyInterface.ShareInfo;
import com.jalsaza.universitystrategy.model.interfaceModel.StrRspModel;
import com.jalsaza.universitystrategy.model.usuallyModel.TaskShareBean;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.DownloadUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.LogUtil;
import com.jalsaza.universitystrategy.utils.MyWebViewClient;
import com.jalsaza.universitystrategy.utils.PermissionManager;
import com.jalsaza.universitystrategy.utils.PromptType;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.FailreView;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;
import com.jalsaza.universitystrategy.widget.ShareDialog;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * The activity itself handles title bar clicks, WebView downloads, retry taps on the failure view,
 * pull-to-refresh and context menu item clicks, so each of those sources is given "this" as its
 * listener.
 */
public class BrowserActivity extends BaseBrowserActivity implements MenuItem.OnMenuItemClickListener,
        View.OnClickListener, DownloadListener, FailreView.FailClickListener, OnRefreshListener {

    /**
     * Container the WebView is added to in code; onDestroy removes the WebView from here before
     * destroying it.
     */
    private FrameLayout webContainer;
    /**
     * Created in initWebView rather than inflated, so it stays null until initWebView runs;
     * onPause, onResume and onBackPressed check for null for that reason.
     */
    private WebView webView;
    private SwipeToLoadLayout swipeLayout;//下拉刷新
    /**
     * setLoading casts this view's drawable to AnimationDrawable, so the layout must give it an
     * animation-list drawable.
     */
    private ImageView loadingImage;
    private FrameLayout rootLayout;
    /**
     * Created on the first load error and added to rootLayout, then only shown or hidden after
     * that.
     */
    private FailreView failView;
    private boolean showRightButton;//右侧分享按钮是否显示
    /**
     * Reset to defaults by onReceivedTitle, then overwritten with page metadata through the
     * JavaScript bridge; updateShareButton and shareTask read it.
     */
    private ShareInfo shareInfo;
    /**
     * Comes from the "shareParams" extra and is handed to the share dialog unchanged; it is null
     * when the extra is absent.
     */
    private TaskShareBean shareParams;
    /**
     * From the "isPush" extra; it changes login gating, swipe-back and what happens when back
     * navigation runs out of WebView history.
     */
    private boolean isPush;
    /**
     * Set at the start of initWebView; onResume checks it so a push launch that went to login
     * builds the WebView later.
     */
    private boolean webInitialized;//web视图是否初始化了
    /**
     * Extra keys read in initData for the share image path, the share option type and the URL to
     * open.
     */
    public static final String BROWSER_SHAREIMAGPATH = "SHAREIMAGPATH";
    public static final String BROWSER_SHARE_OPT_TYPE = "SHARE_OPT_TYPE";
    public static final String BROWSER_URL_INFO = "BROWSER_URL_INFO";
    /**
     * When non-empty this path replaces the page's own share icon; initData overwrites the default
     * with the extra, so it can be null.
     */
    private String shareImagePath = "";
    private String browserUrl = "";//初始链接
    /**
     * Value 2 makes a tap on the share button also log an analytics event before sharing.
     */
    private int shareOptType = 0;

    @Override
    public int setContentView() {
        // Layout that must provide fl_root, swipe_load_layout, fl_web_root and iv_loading, which
        // initWebView looks up.
        return R.layout.activity_browser;
    }

    @Override
    protected void initData() {
        // Hardware acceleration for the window, which WebView rendering benefits from.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setActionBarEnabled(true);
        shareInfo = new ShareInfo();
        // getSerializableExtra returns null when the extra is missing, so shareParams may be null.
        shareParams = (TaskShareBean) getIntent().getSerializableExtra("shareParams");
        // The share button is shown unless the caller passes false for "showRight".
        showRightButton = getIntent().getBooleanExtra("showRight", true);
        isPush = getIntent().getBooleanExtra("isPush", false);
        if (isPush) {
            // Push launches lose swipe-back, so leaving goes through onBackPressed or onClick,
            // which open MainActivity once history is exhausted.
            setSwipeBackEnable(false);
        }
        shareImagePath = getIntent().getStringExtra(BROWSER_SHAREIMAGPATH);
        shareOptType = getIntent().getIntExtra(BROWSER_SHARE_OPT_TYPE, 0);
        // May be null; initWebView treats null and empty alike.
        browserUrl = getIntent().getStringExtra(BROWSER_URL_INFO);
    }

    /**
     * Shows the failure view, creating it and adding it on top of rootLayout only once; later
     * errors just make it visible again. rootLayout is set in initWebView, which also installs the
     * client that calls this, so it is never null here.
     */
    private void initFailView() {
        if (failView == null) {
            failView = new FailreView(this);
            rootLayout.addView(failView);
        } else if (failView.getVisibility() != View.VISIBLE) {
            failView.setVisibility(View.VISIBLE);
        }
        // The listener is attached when missing so a retry tap always reaches onFailClick.
        if (failView.getOnFailClickListener() == null) {
            failView.setOnFailClickListener(this);
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Registration lets onEvent receive posted String messages such as "finish".
        EventBus.getDefault().register(this);
        // A push launch with no logged-in user goes to LoginActivity and skips building the
        // WebView; onResume builds it once the user comes back.
        if (isPush && !AppUtils.isUserLoggedIn()) {
            startActivity(new Intent(this, LoginActivity.class).putExtra("isPush", true));
        } else {
            initWebView();
        }
    }

    /**
     * Request codes that tell onActivityResult which of the two pending callbacks to answer.
     */
    public static final int FILECHOOSER_RESULTCODE = 1;
    public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;
    /**
     * Single-Uri callback used by the openFileChooser overloads; it is held until onActivityResult
     * answers it, then cleared.
     */
    private android.webkit.ValueCallback<Uri> filePathCallback;
    /**
     * Uri-array callback used by onShowFileChooser; it is also cleared after it is answered.
     */
    private android.webkit.ValueCallback<Uri[]> filePathCallbacks;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initWebView() {
        // Set before anything else so onResume does not try to build the WebView a second time.
        webInitialized = true;
        SpUtils.getUserInfo();
        // A missing URL shows an error tip and backs out through onBackPressed; with the WebView
        // still null, that takes the non-history branch.
        if (TextUtils.isEmpty(browserUrl)) {
            CommonUtils.showErrorTip(this, "数据错误");
            onBackPressed();
        } else {
            // User parameters are appended first, then URLs under the SDK prefix get "&sdk=1"
            // once. For example, prefix + "?a=1" becomes prefix + "?a=1&sdk=1", while a URL that
            // already has "&sdk=0" is left as it is.
            browserUrl = AppUtils.appendUserParams(browserUrl);
            if (browserUrl.startsWith(AppConstants.SDK_URL_PREFIX)) {
                if (!browserUrl.contains("&sdk=")) {
                    browserUrl = browserUrl + "&sdk=1";
                }
            }
            LogUtil.debug("h5url", "h5url：" + browserUrl);
        }
        rootLayout = (FrameLayout) findViewById(R.id.fl_root);
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        // Both pull gestures are off, but the listener is still set so onRefresh reloads the page
        // if refreshing is triggered.
        swipeLayout.setLoadMoreEnabled(false);
        swipeLayout.setRefreshEnabled(false);
        swipeLayout.setOnRefreshListener(this);
        webContainer = (FrameLayout) findViewById(R.id.fl_web_root);
        // Built with the activity context and MATCH_PARENT size, then added to the container so
        // onDestroy can detach it again.
        webView = new WebView(this);
        webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webContainer.addView(webView);
        loadingImage = (ImageView) findViewById(R.id.iv_loading);
        //Android 4.4后硬件加速
        if (Build.VERSION.SDK_INT >= 19) {
            // Hardware layer only from API 19, as the comment above says.
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // JavaScript must be on for injectShareInfo and the bridge to work; DOM storage and
        // database support page scripts that use web storage.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // Minimum font sizes of 1 keep the WebView from enlarging small page text.
        webView.getSettings().setMinimumLogicalFontSize(1);
        webView.getSettings().setMinimumFontSize(1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // The bridge is exposed as "local_obj", the name the injected script calls, and only
            // on API 17 and up, where only methods marked @JavascriptInterface are reachable from
            // JavaScript.
            webView.addJavascriptInterface(new JavaScriptBridge(), "local_obj");
        }
        // The default user agent is extended by AppUtils.appendUserAgent, and the value is logged
        // before and after the change.
        String userAgent = webView.getSettings().getUserAgentString();
        LogUtil.info("test", "getUserAgentString==>" + userAgent);
        webView.getSettings().setUserAgentString(AppUtils.appendUserAgent(userAgent));
        LogUtil.info("test", "getUserAgentString==>" + webView.getSettings().getUserAgentString());
        // The client gets the WebView and this activity and keeps both as weak references.
        webView.setWebViewClient(new ShareWebViewClient(webView, this));
        initTitleBar();
        // Makes long-presses on the WebView call onCreateContextMenu.
        registerForContextMenu(webView);
        webView.setDownloadListener(this);
        // Must run last, because the chrome client it installs uses swipeLayout, loadingImage and
        // actionBars, which are set up above.
        loadBrowserUrl();
    }

    /**
     * "finish" closes the screen; "finishBrowser" also sets RESULT_OK for the caller. Both stop
     * further delivery of the same post to other subscribers, and any other string is ignored.
     */
    public void onEvent(String msg) {
        if ("finish".equals(msg)) {
            EventBus.getDefault().cancelEventDelivery(msg);
            finish();
        } else if ("finishBrowser".equals(msg)) {
            EventBus.getDefault().cancelEventDelivery(msg);
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Installed by loadBrowserUrl. Its callbacks reach the activity's views and shareInfo, so they
     * must not fire before initWebView has run.
     */
    WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Each new title resets shareInfo to the app defaults with needshare "yes", so the
            // share button shows until page metadata from the bridge replaces these values.
            actionBars.setTitle(title);
            shareInfo.shareTitle = AppConstants.DEFAULT_SHARE_TITLE;
            shareInfo.shareIcon = "";
            shareInfo.shareUrl = AppConstants.DEFAULT_SHARE_URL;
            shareInfo.shareDsc = title;
            shareInfo.needshare = "yes";//一定要分享：yes
            updateShareButton();
            // The title is set again from view.getTitle() after the share update, so the WebView's
            // current title is what stays on screen.
            actionBars.setTitle(view.getTitle());
        }

        /**
         * 网页js弹窗处理
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Shows the page's alert message in a native non-cancelable dialog. Returning true
            // stops the WebView from showing its own dialog, and confirming the JsResult right
            // away lets the page script continue without waiting for the tap.
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setTitle("xxx提示")
                    .setMessage(message)
                    .setPositiveButton("确定", null);
            builder.setCancelable(false);
            builder.setIcon(R.drawable.ic_launcher);
            AlertDialog dialog = builder.create();
            dialog.show();
            result.confirm();
            return true;
        }


        // The three openFileChooser signatures can be called by older WebView versions; each one
        // stores the single-Uri callback and opens the image picker.
        public void openFileChooser(ValueCallback<Uri> veryBelow, String acceptType) {
            openFileChooserPreLollipop(veryBelow);
        }

        public void openFileChooser(ValueCallback<Uri> belowJellyBean) {
            openFileChooserPreLollipop(belowJellyBean);
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> belowLollipop, String acceptType, String capture) {
            openFileChooserPreLollipop(belowLollipop);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            openFileChooserLollipop(filePathCallback);
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // At 100 percent the refresh spinner and loading image are cleared and share metadata
            // is requested. onPageFinished also injects, so one load can call the bridge twice
            // with the same values.
            if (newProgress == 100) {
                if (swipeLayout.isRefreshing()) {
                    swipeLayout.setRefreshing(false);
                }
                setLoading(false);
                injectShareInfo();
            }
        }

    };

    private void openFileChooserPreLollipop(ValueCallback<Uri> belowLollipop) {

        // Only one older-style request is tracked; a second call before a result replaces the
        // stored callback.
        filePathCallback = belowLollipop;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(i, FILECHOOSER_RESULTCODE);
    }

    private void openFileChooserLollipop(ValueCallback<Uri[]> filePathCallback) {

        filePathCallbacks = filePathCallback;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");

        // The same image request is wrapped in a chooser titled "Image Chooser", so the user picks
        // the app.
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or missing data passes null to the callback. The field is cleared so
        // the next chooser starts fresh, and a result with no pending callback is ignored.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == this.filePathCallback)
                return;

            Uri result = data == null || resultCode != RESULT_OK ? null
                    : data.getData();

            this.filePathCallback.onReceiveValue(result);
            this.filePathCallback = null;
        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            if (null == filePathCallbacks)
                return;
            Uri result = null;
            if (data != null && resultCode == RESULT_OK) {
                result = data.getData();
            }

            if (result != null) {
                filePathCallbacks.onReceiveValue(new Uri[]{result});
            } else {
                filePathCallbacks.onReceiveValue(new Uri[]{});
            }
            filePathCallbacks = null;
        }

    }

    /**
     * The loading animation starts and the chrome client is attached just before the first load,
     * so progress callbacks can hide the animation again.
     */
    private void loadBrowserUrl() {
        setLoading(true);
        webView.setWebChromeClient(chromeClient);
        webView.loadUrl(browserUrl);
    }

    /**
     * A static nested class holding weak references, so the client the WebView keeps does not hold
     * the activity strongly; each callback checks that both are still present.
     */
    private static class ShareWebViewClient extends MyWebViewClient {
        private final WeakReference<WebView> mRfWebView;
        private final WeakReference<BrowserActivity> mRfActivity;

        private ShareWebViewClient(WebView webView, BrowserActivity activity) {
            super(webView);
            mRfWebView = new WeakReference<>(webView);
            mRfActivity = new WeakReference<>(activity);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            LogUtil.debug("shouldOverrideUrlLoading", url);
            WebView browView = mRfWebView.get();
            // With the WebView or the activity gone or finishing, every navigation is swallowed.
            if (browView == null) {
                return true;
            }
            BrowserActivity browserActivity = mRfActivity.get();
            if (browserActivity == null || browserActivity.isFinishing()) {
                return true;
            }
            // Bridge-scheme URLs go straight to MyWebViewClient's own handling.
            if (url.startsWith("wvjbscheme")) {
                return super.shouldOverrideUrlLoading(view, url);
            }
            LogUtil.debug("shouldOverrideUrlLoading", "h5界面点击的url:" + url);
            if (url.startsWith("mqqwpa")
                    || url.startsWith("http://api.portal.example/browser-open")
                    || (url.startsWith("http://m.portal.example/app/buygoldorder") && url.contains("type="))) {
                // These URLs are handed to whatever app handles them, and a failure to start one
                // is caught.
                try {
                    browserActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url)));
                } catch (Throwable e) {
                    e.printStackTrace();
                    // Only URLs starting with "m", the mqqwpa case, show the install-or-upgrade
                    // tip when no app can take them.
                    if (url.startsWith("m")) {
                        CommonUtils.showErrorTip(browserActivity, "请下载或升级QQ");
                    }
                }
                return true;
            } else if (url.startsWith("http://m.portal.example/app/buygoldorder")) {
                browserActivity.startActivity(new Intent(browserActivity, PayChooseActivity.class).putExtra("url", url));
                return true;
            } else if (url.startsWith(AppConstants.SDK_URL_PREFIX)) {//在webview继续加载
                if (!url.contains("&sdk=")) {
                    view.loadUrl(url + "&sdk=1");
                } else {
                    view.loadUrl(url);
                }
                return true;
            } else if (url.startsWith("http://api.portal.example/Pay-Order-viplist?")) {//打开vip购买页面
                browserActivity.startActivity(new Intent(browserActivity, PayChooseActivity.class).putExtra("url", url).putExtra("isVip", true));
                return true;
            } else {
                //解析地址
                String type = AppUtils.extractUrlParam(url, "type");
                if (url.contains("gaokao://type=schoolinfo")) {//大学详情
                    MobclickAgent.onEvent(browserActivity, "college_detail");
                    String uniId = url.substring(url.indexOf("id=") + "id=".length(), url.length());
                    Intent intent = new Intent(browserActivity, SchoolInfoActivity.class);
                    intent.putExtra("UNI_ID_FLAG", uniId);
                    browserActivity.startActivity(intent);
                    return true;
                } else if (url.contains("gaokao://native_control/type=")) {//原生模块对应的页面
                    // Native-control links are passed to webRedrict along with this activity's
                    // current share state.
                    webRedrict(browserActivity, url, type, view, browserActivity.shareInfo, browserActivity.shareImagePath, browserActivity.shareParams);
                    return true;
                } else if (url.contains("shualian_share") && !TextUtils.isEmpty(url.substring(url.lastIndexOf("/") + 1))) {//分享功能
                    browserActivity.showShareDialog(browserActivity.actionBars.getTitle(), url);
                    return true;
                } else if ("share".equals(type)) {//分享
                    System.out.println("点击的分享位置:" + url);
                    shareRedEnvelope(browserActivity, browserActivity.actionBars.getTitle(), url, browserActivity.shareImagePath);
                    return true;
                } else if (!url.startsWith("http:") && !url.startsWith("https:")) {//如果是其他应用，则尝试打开
                    try {
                        browserActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                // Ordinary http(s) links are loaded explicitly in the activity's WebView, and then
                // the parent's decision is returned.
                browserActivity.webView.loadUrl(url);
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            BrowserActivity browserActivity = mRfActivity.get();
            if (browserActivity == null || browserActivity.isFinishing()) {
                return;
            }
            browserActivity.initFailView();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            BrowserActivity browserActivity = mRfActivity.get();
            if (browserActivity == null || browserActivity.isFinishing()) {
                return;
            }
            if (browserActivity.swipeLayout.isRefreshing()) {
                browserActivity.swipeLayout.setRefreshing(false);
            }
            browserActivity.actionBars.setTitle(view.getTitle());
            browserActivity.injectShareInfo();
        }

    }

    private void initTitleBar() {
        // The back image sends clicks to onClick.
        actionBars.setLeftImgBack(this);
        // The share label and listener are set only when showRightButton is true; after that,
        // visibility follows updateShareButton.
        if (showRightButton) {
            TextView button = actionBars.getRightButton();
            button.setText("分享");
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(this);
        }
    }

    @Override
    public void setLoading(boolean isLoading) {
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage.getDrawable();
        if (isLoading) {
            if (!animationDrawable.isRunning()) {
                animationDrawable.start();
            }
            if (loadingImage.getVisibility() != View.VISIBLE) {
                loadingImage.setVisibility(View.VISIBLE);
            }
        } else {
            if (animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
            if (loadingImage.getVisibility() != View.GONE) {
                loadingImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 注入js，调用showSource回传页面的分享信息
     */
    private void injectShareInfo() {
        // The javascript: URL reads the content attribute of five elements by id and passes them
        // to the bridge. If any element is missing, getElementById returns null and the script
        // throws before showSource runs, so shareInfo keeps the defaults from onReceivedTitle.
        try {
            this.webView.loadUrl(
                    "javascript:window.local_obj.showSource("
                            + "document.getElementById('sharetitle').content,"
                            + "document.getElementById('sharedsc').content,"
                            + "document.getElementById('shareimg').content,"
                            + "document.getElementById('shareurl').content,"
                            + "document.getElementById('needshare').content);"
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 注入的js脚本回调
     */
    private final class JavaScriptBridge {// JS调用的webapp接口必须携带@JavascriptInterface注解

        @JavascriptInterface
        public void showSource(String sharetitle, String sharedsc,
                               String shareimg, String shareurl, String needshare) {
            //分享的标题，分享的描述，分享的缩略图，分享链接
            shareInfo.shareTitle = sharetitle;
            // Fields are written one by one off the UI thread while updateShareButton may read
            // them on the UI thread.
            shareInfo.shareDsc = sharedsc;
            shareInfo.shareUrl = shareurl;
            shareInfo.shareIcon = shareimg;
            shareInfo.needshare = needshare;//是否显示分享按钮  yes是显示
            LogUtil.debug("test", "InJavaScriptLocalObj");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateShareButton();
                }
            });
        }
    }

    /**
     * Only the exact string "yes" shows the share button. For example, "yes" shows it, while
     * "YES", "no", empty or null hide it.
     */
    private void updateShareButton() {
        if (shareInfo == null) {
            setRightButtonHidden(true);
            return;
        }
        String showbutton = shareInfo.needshare;
        if (TextUtils.isEmpty(showbutton)) {
            setRightButtonHidden(true);
        } else {
            if ("yes".equals(showbutton)) {
                setRightButtonHidden(false);
            } else {
                setRightButtonHidden(true);
            }
        }
    }

    private void setRightButtonHidden(boolean hidden) {
        if (hidden) {
            actionBars.getRightButton().setVisibility(View.GONE);
        } else {
            actionBars.getRightButton().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    private boolean firstResume = true;

    @Override
    public void onResume() {
        super.onResume();
        // The WebView is rebuilt only on a push launch that skipped it. Trace: logged out,
        // initView opens login; the first onResume clears firstResume; on return, the second
        // onResume sees webInitialized false and calls initWebView.
        if (isPush && !firstResume && !webInitialized) {
            //重新初始化界面
            initWebView();
        } else {
            if (webView != null) {
                webView.onResume();
            }
        }
        // Cleared after the check, so the very first resume never rebuilds.
        firstResume = false;
    }


    @Override
    protected void onDestroy() {
        // The WebView is detached from its container before it is stopped, cleared and destroyed.
        // The Throwable catch also covers the null WebView of a push launch that never built it,
        // so super.onDestroy still runs.
        try {
            webContainer.removeView(webView);
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The share button shares the current page, and the back image goes through onBackPressed.
        // Any other clicked view skips WebView history: a push launch opens MainActivity and
        // finishes, otherwise the activity closes directly.
        switch (v.getId()) {
            case R.id.right_button:
                if (shareOptType == 2) {
                    MobclickAgent.onEvent(this, "share_news");//分享新闻
                }
                shareTask(BrowserActivity.this, shareInfo, shareImagePath, shareParams);
                break;
            case R.id.left_image:
                onBackPressed();
                break;
            default:
                if (isPush) {
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                } else {
                    super.onBackPressed();
                }
                break;
        }
    }

    /**
     * 分享对话框
     */
    private void showShareDialog(String content, String url) {
        // The share uses image type 1, the page title as text and the given link. There is no
        // platform listener, so no reward is claimed.
        if (!AppUtils.isNetworkConnected()) {
            CommonUtils.showErrorTip(this, R.string.has_no_network);
            return;
        }
        new ShareDialog(this).setImageType(1).setText(content).setShareUrl(url).setImageUrl(shareImagePath)
                .setTitle(AppConstants.DEFAULT_SHARE_TITLE).show();
    }

    /**
     * 分享，成功后领取分享奖励
     *
     * @param activity 当前activity
     * @param url      分享地址
     */
    public static void shareRedEnvelope(final Activity activity, String content, String url, String shareImagePath) {
        // The share uses image type 0. Only a completed share shows a success message and requests
        // the reward; errors and cancels do nothing.
        if (!AppUtils.isNetworkConnected()) {
            CommonUtils.showErrorTip(activity, R.string.has_no_network);
            return;
        }
        new ShareDialog(activity).setImageType(0).setText(content).setShareUrl(url).setImageUrl(shareImagePath)
                .setTitle(AppConstants.DEFAULT_SHARE_TITLE).setPlatformListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                CommonUtils.showSnackbar(activity, "分享成功！", PromptType.SUCCESS);
                postShareReward(activity);
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        }).show();
    }

    /**
     * 分享获取奖励
     */
    private static void postShareReward(final Activity context) {
        // The stored user id, and a token computed from it, are formatted into the reward URL.
        final String user_id = SpUtils.getUserInfo().user_id;
        String token = AppUtils.computeUserToken(user_id);
        String url = HttpUtils.formatUrl(AppConstants.SHARE_REWARD_URL, user_id, token);
        HttpUtils.getInstance().request(url, new ResponseListener() {
            @Override
            public void onResponse(String result) {
                // An unparseable reply shows a JSON error. errcode "0" opens a dialog showing
                // errmsg when state is "0" and res otherwise; any other errcode shows errmsg as an
                // error tip.
                StrRspModel model = HttpUtils.parseJson(result, StrRspModel.class);
                if (model == null) {
                    CommonUtils.showErrorTip(context, R.string.info_json_error);
                } else {
                    if ("0".equals(model.errcode)) {
                        if ("0".equals(model.state)) {
                            new LoadingDialog(context, 2).setContent(model.errmsg, null).show();
                        } else {
                            new LoadingDialog(context, 2).setContent(model.res, null).show();
                        }
                    } else {
                        CommonUtils.showErrorTip(context, model.errmsg);
                    }
                }
            }
        });
    }

    /**
     * 分享当前页面
     */
    private static void shareTask(final Activity activity, ShareInfo shareInfo, final String shareImagePath, TaskShareBean shareParams) {
        // Without network only an error tip appears.
        if (!AppUtils.isNetworkConnected()) {
            CommonUtils.showErrorTip(activity, R.string.has_no_network);
            return;
        }
        //没有设置分享或者没有分享链接
        if (TextUtils.isEmpty(shareInfo.needshare) || TextUtils.isEmpty(shareInfo.shareUrl)) {
            return;
        }

        // An explicit shareImagePath wins over the page's share icon. For example, an empty path
        // uses the page's icon.
        String image = TextUtils.isEmpty(shareImagePath) ? shareInfo.shareIcon : shareImagePath;
        new ShareDialog(activity).setImageType(0).setText(shareInfo.shareDsc).setShareUrl(shareInfo.shareUrl).setImageUrl(image)
                .setTitle(shareInfo.shareTitle).setTaskShareInfo(ShareDialog.ShareType.Task, shareParams).show();
    }

    @Override
    public void onRefresh() {
        // Reached through the refresh listener and reloads the current page.
        webView.reload();
    }

    @Override
    public void onFailClick(View view, int action) {
        // With no network the retry does nothing and the failure view stays up.
        if (AppUtils.isNetworkConnected()) {
            failView.setVisibility(View.GONE);
            webView.reload();
        }
    }


    /**
     * Kept in fields so a download can start later from the permission result or the mobile-data
     * confirmation.
     */
    private String downloadMimeType;
    private String downloadUrl;//下载的链接
    /**
     * Created on the first mobile-data download and reused for later ones.
     */
    public LoadingDialog downloadConfirmDialog;

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Empty URLs are ignored. When the permission call returns false, only a tip is shown, and
        // a later grant for the same request code arrives in onRequestPermissionsResult.
        if (!TextUtils.isEmpty(url)) {
            downloadUrl = url;
            downloadMimeType = mimetype;
            //判断6.0之后的sd卡的情况
            if (PermissionManager.getInstance().requestStoragePermission(this, PermissionManager.getInstance().storageRequestCode)) {
                startDownload();
            } else {
                CommonUtils.showErrorTip(BrowserActivity.this, "下载文件需要sd卡权限");
            }
        }
    }

    private void startDownload() {
        // On Wi-Fi the download starts at once. Otherwise the confirm button starts it, and
        // because it reads the fields at click time, it uses the most recent URL.
        if (AppUtils.isWifiConnected()) {
            DownloadUtils.downloadAndOpen(downloadUrl, downloadMimeType);
            CommonUtils.showSnackbar(BrowserActivity.this, "正在下载", PromptType.WARNING);
        } else {
            if (downloadConfirmDialog == null) {
                downloadConfirmDialog = new LoadingDialog(this);
            }
            downloadConfirmDialog.setType(3);
            downloadConfirmDialog.setContent("您正在使用2G/3G/4G网络", "下载该内容可能消耗大量流量，建议您连接WIFI后进行下载。").setConfirmText("继续下载").setCancelText("取消").setConfirmListener(new LoadingDialog.OnDialogClickListener() {
                @Override
                public void onClick(LoadingDialog dialog, int which) {
                    DownloadUtils.downloadAndOpen(downloadUrl, downloadMimeType);
                    CommonUtils.showSnackbar(BrowserActivity.this, "正在下载", PromptType.WARNING);
                }
            }).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The storage permission is checked again before downloading, even though a grant was
        // reported for the storage request code.
        if (requestCode == PermissionManager.getInstance().storageRequestCode &&
                PermissionManager.getInstance().hasAnyGranted(grantResults)) {
            if (PermissionManager.getInstance().hasStoragePermission(this)) {
                startDownload();
            } else {
                CommonUtils.showErrorTip(BrowserActivity.this, "下载文件需要您授权sd卡权限");
            }
        }
    }

    @Override
    public void onBackPressed() {//系统的返回健只支持浏览器返回上一记录
        // Back steps through WebView history first, calling actionBars.showLeftButton2 each time.
        if (webView != null && webView.canGoBack()) {
            actionBars.showLeftButton2(this);
            webView.goBack();
        } else {
            // When history is exhausted, a push launch opens MainActivity and finishes instead of
            // returning to the caller.
            if (isPush) {
                startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * 根据类型进行页面跳转
     */
    public static void webRedrict(Activity context, String url, String type, WebView webView, ShareInfo shareInfo, String shareImagePath, TaskShareBean shareParams) {
        // The native-control type picks a target, and unknown types do nothing. Types "4", "7" and
        // "12" also finish the calling activity; "12" first posts "buySuccess" and sets RESULT_OK.
        switch (type) {
            case "1":// 跳转到绑定手机号
                context.startActivity(new Intent(context, UserBindPhoneActivity.class));
                break;
            case "3":// 编辑资料
                MobclickAgent.onEvent(context, "edit_info");
                Intent intent_edit = new Intent(context, UserEditInfoActivity.class);
                intent_edit.putExtra("flag", "edit");
                context.startActivity(intent_edit);
                break;
            case "4":// 跳到发帖
                Intent intent_send = new Intent(context, MainActivity.class);
                intent_send.putExtra("tabIndex", MainActivity.TAB_SEND).putExtra("subType", 1);
                intent_send.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent_send);
                context.finish();
                break;
            case "5":// 个人主页
                MobclickAgent.onEvent(context, "homepage");
                String user_id = AppUtils.extractUrlParam(url, "user_id");
                context.startActivity(new Intent(context, UserCenterActivity.class).putExtra("user_id", user_id).putExtra("user_pic", ""));
                break;
            case "6":// 老师主页
                String teacher_id = AppUtils.extractUrlParam(url, "user_id");
                context.startActivity(new Intent(context, TeacherCenterActivity.class).putExtra("user_id", teacher_id));
                break;
            case "7":// 我的
                Intent intent_mine = new Intent(context, MainActivity.class);
                intent_mine.putExtra("tabIndex", MainActivity.TAB_MINE);
                intent_mine.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent_mine);
                context.finish();
                break;
            case "8":// 帖子详情
                String post_id_8 = AppUtils.extractUrlParam(url, "post_id");
                // Reply ids are passed as the literal "zero", and the title as empty.
                context.startActivity(new Intent(context, HandleQuestionActivity.class).putExtra("post_id", post_id_8).
                        putExtra("post_title", "").putExtra("intentReplyId", "zero")
                        .putExtra("intentReplyReplyId", "zero"));
                break;
            // Types "9" and "10" open the same pay dialog.
            case "9":
                new LoadingDialog(context).showPayDialog();
                break;
            case "10":
                new LoadingDialog(context).showPayDialog();
                break;
            case "11":// 分享
                shareTask(context, shareInfo, shareImagePath, shareParams);
                break;
            case "12":// 购买成功
                EventBus.getDefault().post("buySuccess");
                context.setResult(Activity.RESULT_OK);
                context.finish();
                break;
            case "13":// 帖子详情
                String post_id_13 = AppUtils.extractUrlParam(url, "post_id");
                context.startActivity(new Intent(context, PostDetailActivity.class).putExtra("post_id", post_id_13));
                break;
            case "14":// 登录
                context.startActivity(new Intent(context, LoginActivity.class));
                break;
            case "15":// 投票详情
                String post_id_vote = AppUtils.extractUrlParam(url, "post_id");
                context.startActivity(new Intent(context, VoteDetailActivity.class).putExtra("post_id", post_id_vote).putExtra("intentReplyId", "zero"));
                break;
            case "16":// 充值中心
                String shoppingMarUrl = "http://m.portal.example/app-buygold";
                // The recharge page loads in the given WebView, with user parameters appended as
                // for the initial URL.
                shoppingMarUrl = AppUtils.appendUserParams(shoppingMarUrl);
                webView.loadUrl(shoppingMarUrl);
                break;
            case "17": //SKU详情
                MobclickAgent.onEvent(context, "detail_lesson");//点击sku详情
                String lessonId = AppUtils.extractUrlParam(url, "lesson_id");
                context.startActivity(new Intent(context, SkuDetailActivity.class).putExtra("sku_id", lessonId));
                break;
            case "18": //打开大学详情
                String uniId = AppUtils.extractUrlParam(url, "uni_id");
                context.startActivity(new Intent(context, SchoolInfoActivity.class).putExtra("UNI_ID_FLAG", uniId));
                break;
            case "19"://打开专业详情
                String majorId = AppUtils.extractUrlParam(url, "major_code");
                context.startActivity(new Intent(context, MajorDetailActivity.class).putExtra("major_id", majorId));
                break;
            case "20": //备选本
                String subjectId = AppUtils.extractUrlParam(url, "subject_id");
                context.startActivity(new Intent(context, BxbActivity.class).putExtra("subject_id", subjectId));
                break;
            case "21": //专业专题的详情
                String subjectIdOfMajor = AppUtils.extractUrlParam(url, "subject_id");
                context.startActivity(new Intent(context, TopicDetailActivity.class).putExtra("subject_id", subjectIdOfMajor));
                break;
        }
    }

    /**
     * Set when a context menu opens on an image and read by onMenuItemClick.
     */
    private String imageUrl;

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (!(v instanceof WebView)) {
            return;
        }

        WebView.HitTestResult result = ((WebView) v).getHitTestResult();
        if (null == result) {
            return;
        }
        int type = result.getType();
        if (type == WebView.HitTestResult.IMAGE_TYPE
                || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            // 如果是图片
            imageUrl = result.getExtra();
            // 设置Context Menu的Title
            menu.setHeaderTitle("示例应用提示");
            // 设置Context Menu的内容
            menu.add(0, v.getId(), 0, "保存图片到手机").
                    setOnMenuItemClickListener(this);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Saves whichever image URL the most recent context menu recorded.
        DownloadUtils.downloadToSdCard(imageUrl);
        return true;
    }
}
