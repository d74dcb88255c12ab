/*
 * Hosts a WebView page given by the required "url" extra and turns commands embedded in page links
 * into native actions. Each instance pushes itself onto a static stack in initWebView and leaves
 * it through closeActivity. Stack-wide commands such as dbbackroot and the "finishCredit" event
 * use this stack to finish every instance above the first one. A link first passes through
 * shouldOverrideUrlLoading, which sends known schemes, pay links and app deep links to other
 * screens; the rest go to handleUrl. handleUrl signs app URLs with uid and token, sends client
 * paths to the static callback, and opens nested pages for result. Two JavaScript bridges report
 * back: local_obj receives share data after each page finishes, and the other forwards login, copy
 * and refresh requests to callback.
 */
package com.jalsaza.universitystrategy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.model.MyInterface.ShareInfo;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.FailreView;
import com.jalsaza.universitystrategy.widget.ShareDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Stack;

public class CreditActivity extends BaseLoadActivity implements View.OnClickListener, FailreView.FailClickListener {

    /**
     * Static flag read in onResume. When it is set and url contains homePath after index 0, the
     * page reloads once and the flag is cleared.
     */
    public static boolean needReload = false;
    public static String homePath = "/chome/index";
    /**
     * Shared by all instances. initWebView pushes each new one, and closeActivity removes it.
     * finishToRoot and the finishCredit event pop down to index 0, which is the first instance
     * opened.
     */
    private static Stack<CreditActivity> activityStack;
    /**
     * Set on the root instance by dbbackrootrefresh. onResume then reloads the original intent url
     * instead of calling the page's back hook.
     */
    protected Boolean needRefresh = false;
    protected String url;
    protected String shareTitle;
    protected String shareDsc;
    protected String shareIcon;
    protected String shareUrl;
    protected WebView webView;
    /**
     * Static hook for host-app actions. Every bridge method and client path checks it for null and
     * skips the action when it is unset.
     */
    public static CreditActionListener callback;
    /**
     * Built once from the first WebView's default agent plus a suffix, then reused by every later
     * instance.
     */
    private static String userAgent;
    private int titleColor;
    private int navColor;
    /**
     * Also used as the result code sent back by dbbackrefresh, which onActivityResult matches
     * against the literal 100.
     */
    private int requestCode = 100;
    private UserInfoModelNew userInfo;
    private ShareInfo shareInfo;
    private LinearLayout rootLayout;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image:
                goBack();
                break;
            case R.id.right_button:
                Intent intent = new Intent(this, UserMyTaskActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailClick(View v, int f) {
        if (AppUtils.isNetworkConnected()) {
            v.setVisibility(View.GONE);
            webView.reload();
        }
    }

    @Override
    protected void initData() {
        shareInfo = new ShareInfo();
        userInfo = SpUtils.getUserInfo();
        // Registering makes onEvent receive String events posted on the default bus.
        de.greenrobot.event.EventBus.getDefault().register(this);
        url = getIntent().getStringExtra("url");
        // A missing url ends creation with an exception instead of leaving an empty page.
        if (url == null) {
            throw new RuntimeException("url can't be blank");
        }
        // These values are passed as color resource ids to getColor in initView. They are also
        // forwarded to child instances, so a chain of pages keeps one style.
        navColor = getIntent().getIntExtra("navColor", -1);
        titleColor = getIntent().getIntExtra("titleColor", -1);
        setActionBarEnabled(true);
        setActionBarVisible(true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    protected void goBack() {
        // Result code 99 differs from the 100 that onActivityResult checks, so a plain back never
        // makes the parent reload.
        setResult(99, new Intent());
        closeActivity(this);
    }

    public void onEvent(String event) {
        if ("finishCredit".equals(event)) {
            // Pops and finishes size-1 instances, leaving index 0 on the stack, then finishes this
            // one as well. Example: with 3 on the stack, 2 are popped.
            int size = activityStack.size();
            for (int i = 0; i < size - 1; i++) {
                activityStack.pop().finish();
            }
            finish();
        } else if ("refreshUserInfo".equals(event)) {
            userInfo = SpUtils.getUserInfo();
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setLeftImgBack(this);
        TextView btn_right = actionBars.getRightButton();
        btn_right.setText("赚金砖");
        btn_right.setTextColor(CommonUtils.getAppColor(R.color.text_f45151));
        btn_right.setVisibility(View.VISIBLE);
        btn_right.setOnClickListener(this);
        actionBars.setBackgroundColor(getResources().getColor(navColor));
        actionBars.getTitleView().setTextColor(getResources().getColor(titleColor));
        initWebView();
    }

    @Override
    public int setContentView() {
        // Returns 0 because the view tree is built in code by createContentView.
        return 0;
    }

    @Override
    public View createContentView() {
        // The WebView is created in code and kept in rootLayout so onDestroy can detach it before
        // destroying it.
        rootLayout = new LinearLayout(this);
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        webView = new WebView(this);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSaveFormData(true);
        settings.setSavePassword(true);
        settings.setAllowFileAccess(true);
        settings.setSupportZoom(true);
        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        settings.setSupportZoom(true);
        CookieManager.getInstance().setAcceptCookie(true);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setSupportMultipleWindows(true);
        webView.setLongClickable(true);
        webView.setScrollbarFadingEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setDrawingCacheEnabled(true);
        // local_obj, which injectShareInfo calls, is added only from API 17 on, where
        // @JavascriptInterface annotations take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(new ShareJsInterface(), "local_obj");
        }
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        rootLayout.addView(webView);
        return rootLayout;

    }

    @SuppressLint("JavascriptInterface")
    private void initWebView() {

        // Created lazily by the first instance and shared by every later one.
        if (activityStack == null) {
            activityStack = new Stack<CreditActivity>();
        }
        activityStack.push(this);

        // Bridge methods are invoked off the UI thread, so each one posts to the WebView before
        // calling callback with it.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void login() {
                if (callback != null) {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLogin(webView, webView.getUrl());
                        }
                    });
                }
            }

            @JavascriptInterface
            public void copyCode(final String code){
                if (callback != null) {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCopyCode(webView, code);
                        }
                    });
                }
            }

            @JavascriptInterface
            public void localRefresh(final String code){
                if (callback != null) {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLocalRefresh(webView, code);
                        }
                    });
                }
            }
        }, "duiba_app");

        if (userAgent == null) {
            // The suffix is added only once, because later instances reuse the cached string.
            userAgent = webView.getSettings().getUserAgentString() + " Duiba/1.0.8";
        }
        webView.getSettings().setUserAgentString(userAgent);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Each new title resets the share data to app defaults, with the title as the
                // description. Once the page finishes, injectShareInfo may replace these values
                // with the page's own.
                setTitle(view, title);

                shareInfo.shareTitle = AppConstants.SHARE_TITLE;
                shareInfo.shareIcon = "";
                shareInfo.shareUrl = AppConstants.SHARE_URL;
                shareInfo.shareDsc = title;

                shareInfo.needshare = "yes";
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The overlay stays up while the auto-login URL is loading; onPageFinished applies
                // the same exclusion.
                if (newProgress == 100) {
                    if (view.getUrl() != null && !view.getUrl().startsWith("http://www.duiba.com.cn/autoLogin/autologin")) {
                        // 加载完成，关闭加载窗口
                        setLoading(false);
                    }
                }

            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // mqqwpa links, browser-open links and buy-order links that carry type= go to an
                // external app. If no app takes them, a tip is shown only for links starting with
                // 'm', meaning the mqqwpa scheme.
                if (url.startsWith("mqqwpa") || url.startsWith("http://api.app.example/browser-open")
                        || (url.startsWith("http://m.app.example/app/buygoldorder") && url.contains("type="))) {

                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        if (url.startsWith("m")) {
                            CommonUtils.showErrorTip(CreditActivity.this, "请下载或升级QQ");
                        }
                    }
                    return true;
                } else if (url.startsWith("http://m.app.example/app/buygoldorder")) {
                    startActivity(new Intent(CreditActivity.this, PayChooseActivity.class).putExtra("url", url));
                    return true;
                } else if (url.startsWith(AppConstants.SDK_URL_PREFIX)) {
                    // Adds &sdk=1 only once, so loading the rewritten URL again does not append it
                    // twice.
                    if (!url.contains("&sdk=")) {
                        url += "&sdk=1";
                    }
                    view.loadUrl(url);
                    return true;
                } else if (url.startsWith("http://api.app.example/Pay-Order-viplist?")) {
                    startActivity(new Intent(CreditActivity.this, PayChooseActivity.class).putExtra("url", url).putExtra("isVip", true));

                    return true;
                }

                // Taken before the deep-link checks because the native_control and share branches
                // below both use it.
                String type = AppUtils.extractUrlParam(url, "type");
                if (url.contains("gaokao://type=schoolinfo")) {
                    //点击了大学
                    MobclickAgent.onEvent(getApplicationContext(), "college_detail");
                    String uni_id = url.substring(url.indexOf("id=") + 3, url.length());
                    Intent intent = new Intent(CreditActivity.this, SchoolInfoActivity.class);
                    intent.putExtra("UNI_ID_FLAG", uni_id);
                    startActivity(intent);
                    return true;
                } else if (url.contains("gaokao://native_control/type=")) {
                    BrowserActivity.webRedrict(CreditActivity.this, url, type, webView, shareInfo, null, null);
                    return true;
                } else if (url.contains("shualian_share") && !TextUtils.isEmpty(url.substring(url.lastIndexOf("/") + 1))) {
                    showShareDialog(actionBars.getTitle(), url);
                    return true;
                } else if ("share".equals(type)) {
                    BrowserActivity.shareRedEnvelope(CreditActivity.this, actionBars.getTitle(), url, "");
                    return true;
                } else if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                webView.loadUrl(url);

                // The override result comes from handleUrl. It returns false only for non-http(s)
                // URLs that are not tel:, app or start URLs, which leaves those to the WebView.
                return handleUrl(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!url.startsWith("http://www.duiba.com.cn/autoLogin/autologin")) {
                    setLoading(false);
                }
                // Share data is read again after every page finishes, so shareInfo follows the
                // current page.
                injectShareInfo();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                setLoading(false);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                setLoading(false);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                setLoading(true);
            }


        });

        webView.loadUrl(url);
    }

    private void injectShareInfo() {

        try {
            // Reads .content from five elements by id and passes the values to
            // local_obj.showSource. If any element is missing, the script throws before the call,
            // and shareInfo keeps the values set in onReceivedTitle.
            webView.loadUrl(
                    "javascript:"
                            + "window.local_obj.showSource(document.getElementById('sharetitle').content,"
                            + "document.getElementById('sharedsc').content,"
                            + "document.getElementById('shareimg').content,"
                            + "document.getElementById('shareurl').content,"
                            + "document.getElementById('needshare').content" + ");");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void setTitle(WebView view, String title) {
        actionBars.setTitle(title);
    }

    private void showShareDialog(String title, String shareurl) {
        // Offline, only a tip is shown and no dialog opens.
        if (!AppUtils.isNetworkConnected()) {
            CommonUtils.showErrorTip(this, R.string.has_no_network);
        } else {
            new ShareDialog(this)
                    .setImageType(1)
                    .setText(title)
                    .setShareUrl(shareurl)
                    .setImageUrl("")
                    .setTitle(AppConstants.SHARE_TITLE)
                    .show();
        }
    }

    /**
     * True for the app's mobile host under either scheme, or for BASE_URL under either http or
     * https. For example, with an http BASE_URL, the same address under https also matches. A
     * BASE_URL without either scheme never matches, and neither does an empty one.
     */
    private boolean isAppUrl(String url) {
        boolean isAppUrl = false;
        if (startsWithOrigin(url, "http://m.app.example") || startsWithOrigin(url, "https://m.app.example")) {
            isAppUrl = true;
        } else if (!TextUtils.isEmpty(AppConstants.BASE_URL)) {
            String otherSchemeBaseUrl = "";
            if (AppConstants.BASE_URL.startsWith("http://")) {
                otherSchemeBaseUrl = AppConstants.BASE_URL.replace("http://", "https://");
            } else if (AppConstants.BASE_URL.startsWith("https://")) {
                otherSchemeBaseUrl = AppConstants.BASE_URL.replace("https://", "http://");
            }

            if (!TextUtils.isEmpty(otherSchemeBaseUrl)) {
                isAppUrl = startsWithOrigin(url, AppConstants.BASE_URL) || startsWithOrigin(url, otherSchemeBaseUrl);
            }
        }
        return isAppUrl;
    }

    private static boolean startsWithOrigin(String url, String prefix) {
        if (!url.startsWith(prefix)) {
            return false;
        }
        if (prefix.endsWith("/") || url.length() == prefix.length()) {
            return true;
        }
        char next = url.charAt(prefix.length());
        return next == '/' || next == '?' || next == '#';
    }

    /**
     * Handles links not caught in shouldOverrideUrlLoading. Returns true when the URL was acted on
     * or loaded here, and false when it should be left to the WebView.
     */
    protected boolean handleUrl(WebView view, String url) {
        try {
            if (TextUtils.isEmpty(url)) {
                return true;
            }
            if (url.startsWith("mqqwpa")) {
                //在qq聊天界面，不调用其内置浏览器
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Throwable e) {
                    e.printStackTrace();
                    CommonUtils.showErrorTip(this, "请下载或升级QQ");
                }
                return true;
            }

            if (isAppUrl(url)) {
                // A 'uid=&gkptoken=' placeholder is filled in place. Otherwise, unless '&gkptoken'
                // is already present, both parameters are appended with '?' or '&'. Example:
                // '/page' becomes '/page?uid=7&gkptoken=' followed by the token computed for 7.
                if (url.contains("uid=&gkptoken=")) {
                    url = url.replace("uid=&gkptoken=", "uid=" + userInfo.user_id + "&gkptoken=" + AppUtils.computeUserToken(userInfo.user_id));
                } else if (!url.contains("&gkptoken")) {
                    if (url.contains("?")) {
                        url += "&uid=" + userInfo.user_id + "&gkptoken=" + AppUtils.computeUserToken(userInfo.user_id);
                    } else {
                        url += "?uid=" + userInfo.user_id + "&gkptoken=" + AppUtils.computeUserToken(userInfo.user_id);
                    }
                }

                view.loadUrl(url);

                return true;
            }

            final Uri uri = Uri.parse(url);
            final String path = uri.getPath();

            // Links to this activity's own start URL stay in this WebView and skip the command
            // checks below.
            if (this.url.equals(url)) {
                view.loadUrl(url);
                return true;
            }

            if (url.startsWith("tel:")) {
                Intent dialIntent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(dialIntent);

                return true;
            }

            // Returning false hands other schemes back to the WebView.
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                return false;
            }

            // content holds four '|'-separated fields: title, description, icon, url. Any other
            // count is ignored, but the link is still consumed.
            if ("/client/dbshare".equals(path)) {
                String content = uri.getQueryParameter("content");
                if (callback != null && content != null) {
                    String[] shareArgs = content.split("\\|");
                    if (shareArgs.length == 4) {
                        this.setShareInfo(shareArgs[0], shareArgs[1], shareArgs[2], shareArgs[3]);
                        actionBars.getRightButton().setVisibility(View.VISIBLE);
                        actionBars.getRightButton().setClickable(true);
                    }
                }

                return true;
            }

            if ("/client/dblogin".equals(path)) {
                if (callback != null) {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLogin(webView, webView.getUrl());
                        }
                    });
                }
                return true;
            }

            // Keywords are matched with contains in this order. dbbackrootrefresh must be tested
            // before dbbackroot, and both before dbback, because each longer word contains the
            // shorter one. The keyword is replaced with "none" so the forwarded URL does not
            // trigger the command again.
            if (url.contains("dbnewopen")) {
                Intent intent = new Intent();
                intent.setClass(this, this.getClass());
                intent.putExtra("navColor", navColor);
                intent.putExtra("titleColor", titleColor);
                intent.putExtra("url", url.replace("dbnewopen", "none"));
                startActivityForResult(intent, requestCode);
            } else if (url.contains("dbbackrefresh")) {
                Intent intent = new Intent();
                intent.putExtra("url", url.replace("dbbackrefresh", "none"));
                intent.putExtra("navColor", navColor);
                intent.putExtra("titleColor", titleColor);
                setResult(requestCode, intent);
                closeActivity(this);
            } else if (url.contains("dbbackrootrefresh")) {
                // With only this instance on the stack, there is no root to refresh, so it simply
                // closes.
                if (activityStack.size() == 1) {
                    closeActivity(this);
                } else {
                    // Flags the root so its onResume reloads its original url once it is visible
                    // again.
                    activityStack.get(0).needRefresh = true;
                    finishToRoot();
                }
            } else if (url.contains("dbbackroot")) {
                if (activityStack.size() == 1) {
                    closeActivity(this);
                } else {
                    finishToRoot();
                }
            } else if (url.contains("dbback")) {
                closeActivity(this);
            } else if (url.endsWith(".apk") || url.contains(".apk?")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                return true;
            } else {
                view.loadUrl(url);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        // Exceptions are logged, and the URL is still reported as handled.
        return true;
    }

    /**
     * Target of injectShareInfo. It stores whatever the page's share elements hold, overwriting
     * the defaults set in onReceivedTitle.
     */
    final class ShareJsInterface {

        @JavascriptInterface
        public void showSource(String shareTitle, String shareDsc, String shareIcon, String shareUrl, String needshare) {
            shareInfo.shareTitle = shareTitle;
            shareInfo.shareDsc = shareDsc;
            shareInfo.shareUrl = shareUrl;
            shareInfo.shareIcon = shareIcon;
            shareInfo.needshare = needshare;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 100, which a child's dbbackrefresh sends, carries a URL to reload.
        // needRefresh is cleared because the page is already being reloaded.
        if (resultCode == 100 && data.getStringExtra("url") != null) {
            url = data.getStringExtra("url");
            webView.loadUrl(url);
            needRefresh = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Three exclusive cases are checked in order: a pending root refresh, a pending home
        // reload, and otherwise the page's optional onDBNewOpenBack hook.
        if (needRefresh) {
            url = getIntent().getStringExtra("url");
            webView.loadUrl(url);
            needRefresh = false;
        } else if (needReload && url.indexOf(homePath) > 0) {
            // 兑吧首页需要刷新
            webView.reload();
            needReload = false;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.loadUrl("javascript:if(window.onDBNewOpenBack){onDBNewOpenBack()}");
            } else {
                webView.loadUrl("javascript:if(window.onDBNewOpenBack){onDBNewOpenBack()}");
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through goBack, so the stack is updated and result code 99 is set
        // before finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Implemented by the host app and assigned to the static callback. Bridge calls reach it
     * through webView.post.
     */
    public interface CreditActionListener {

        void onLogin(WebView webView, String credit_full_url);

        void onCopyCode(WebView webView, String code);

        void onLocalRefresh(WebView webView, String url);

    }

    protected void setShareInfo(String shareTitle, String shareDsc, String shareIcon, String shareUrl) {
        this.shareTitle = shareTitle;
        this.shareDsc = shareDsc;
        this.shareUrl = shareUrl;
        this.shareIcon = shareIcon;


    }

    /**
     * Pops and finishes every instance above index 0, playing the back transition for each. The
     * root stays on the stack. Example: with 4 on the stack, the top 3 finish.
     */
    public void finishToRoot() {
        int size = activityStack.size();
        for (int i = 0; i < size - 1; i++) {
            activityStack.pop().finish();
            overridePendingTransition(R.anim.activity_back_from_left, R.anim.activity_back_to_right);
        }
    }

    /**
     * Removes the activity from the shared stack before finishing, so the stack size checks in
     * handleUrl count only instances still open.
     */
    public void closeActivity(Activity mContext) {

        if (mContext != null) {
            if (activityStack != null) {
                activityStack.remove(mContext);
            }
            mContext.finish();
            overridePendingTransition(R.anim.activity_back_from_left, R.anim.activity_back_to_right);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // The WebView is detached from its parent before destroy. The try block keeps a
            // teardown failure from skipping super.onDestroy.
            rootLayout.removeView(webView);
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

}
