/*
 * Shows a splash screen with a four-second countdown, then opens the main screen when AppUtils
 * reports a logged-in user and the login screen otherwise. startCountdown posts message 300 after
 * one second, and onMessage lowers countdown on each message and posts the next one, so the
 * handler drives the whole sequence. On the tick that reaches 3, loadSplashAd fetches a
 * promotional image. When it arrives, the image replaces the background and, depending on its
 * type, shows either a share button or makes the image tappable to open a detail screen. Tapping
 * skip, opening the share dialog or opening a detail removes the pending tick, and the share
 * callbacks post it again.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.bumptech.glide.Glide;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.GKApplication;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseActivity2;
import com.jalsaza.universitystrategy.model.interfaceModel.SplashInfos;
import com.jalsaza.universitystrategy.receiver.AppWidgetProvider42;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.utils.StatusBarUtil;
import com.jalsaza.universitystrategy.utils.chat.ChatHelper;
import com.jalsaza.universitystrategy.widget.ShareDialog;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class SplashActivity1 extends BaseActivity2 implements View.OnClickListener, PlatformActionListener {
    private ImageView bgImage;
    private TextView skipButton;
    private ImageView umengChannelImage;
    /**
     * Seconds left. startCountdown sets it to 4, each message in onMessage lowers it by one, and 0
     * ends the splash.
     */
    private int countdown;
    /** Message what that the older version check sends when it is done. */
    public static final int Handler_CheckVersion_Over = 0;
    /**
     * Carries message 300, the countdown tick. Every path that pauses, resumes or ends the
     * countdown removes or sends that message here.
     */
    private Activity2Handler handler;
    /**
     * Set only by a successful splash response. It stays null when the request fails or returns
     * state "0", so share does nothing and openDetail falls through to goToMain.
     */
    private SplashInfos.SplashInfo splashInfo;
    private View shareView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.applyTranslucentStatusBar(this);
        AppConstants.appStarted = false;
        handler = new Activity2Handler(this);
        // When the splash is not the root of its task, for example when the launcher reopens an
        // app that is already running, the activity closes at once instead of starting the flow
        // again on top.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        AppUtils.loadDomain();
        AppConstants.setAppTag("");
        /*初始化个推*/
        PushManager.getInstance().initialize(GKApplication.getInstance());
        setContentView(R.layout.activity_splash1);
        initViews();
        // Low storage only shows a toast; the splash still continues.
        if (!AppUtils.hasEnoughStorage()) {
            CommonUtils.showToast("手机空间不足！建议清理手机后使用！");
        }
    }

    /**
     * 初始化界面
     */
    public void initViews() {
        //初始化桌面微件
        boolean isWidget = SpUtils.getBoolean("isWidget", false);
        // Widget data is only reloaded when the isWidget preference has been set.
        if (isWidget) {
            AppWidgetProvider42.loadWidgetData(this);
        }
        bgImage = (ImageView) findViewById(R.id.ivBg);
        skipButton = (TextView) findViewById(R.id.tvBreak);
        umengChannelImage = (ImageView) findViewById(R.id.iv_umeng_channel);
        skipButton.setOnClickListener(this);
        shareView = findViewById(R.id.tv_share);
        AppUtils.startBackgroundInit();
        // Runs after the views are bound, because startCountdown writes to skipButton.
        startCountdown();
    }

    @Override
    protected void onMessage(Message msg) {
        // Ticks arrive one second apart, starting from 4. The first brings countdown to 3 and
        // starts the ad request, 2 and 1 only update the label, and 0 leaves for the next screen,
        // about four seconds after startCountdown.
        countdown--;
        // Only the value 3 calls loadSplashAd, so the ad is requested once per countdown.
        if (countdown == 3) {
            handler.sendEmptyMessageDelayed(300, 1000);
            umengChannelImage.setVisibility(View.GONE);
            skipButton.setText(countdown + "  跳过");
            loadSplashAd();

        } else if (countdown == 0) {
            goToMain();
        } else {
            skipButton.setText(countdown + "  跳过");
            // Only values below 0 reach this test, because 0 is handled above. They hide the skip
            // button and post the next tick after 300 ms.
            if (countdown < 1) {
                skipButton.setVisibility(View.GONE);
                handler.sendEmptyMessageDelayed(300, 300);
            } else {
                handler.sendEmptyMessageDelayed(300, 1000);
            }

        }
    }

    /**
     * Finishes in both cases, so pressing back on the next screen does not return to the splash.
     */
    private void goToMain() {
        //检测登录信息
        if (AppUtils.isUserLoggedIn()) {
            startActivity(new Intent(this, MainActivity.class));
            ChatHelper.loginCachedUser();
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_share:
                share();
                break;
            // The image only gets this listener when the splash type is not "1". The pending tick
            // is cancelled so goToMain cannot also fire; the splash closes after the detail screen
            // starts, or goes through goToMain when there is none to start.
            case R.id.ivBg:
                openDetail();
                handler.removeMessages(300);
                finish();
                break;
            default:
                // The default case is the skip label. Removing the pending tick keeps onMessage
                // from calling goToMain a second time.
                handler.removeMessages(300);
                goToMain();
                break;
        }
    }

    /**
     * Does nothing until a splash response has set splashInfo. Removing the tick after show pauses
     * the countdown while the dialog is open. Dismissing it, or any of the three platform
     * callbacks, posts a tick at once, which lowers countdown by one immediately rather than after
     * a second.
     */
    private void share() {
        if (splashInfo != null) {
            new ShareDialog(this)
                    .setTitle(AppConstants.shareTitle)
                    .setText(splashInfo.img_title)
                    .setImageUrl(splashInfo.image)
                    .setShareUrl(AppConstants.shareUrl)
                    .setPlatformListener(this)
                    .setDismissListener(new ShareDialog.DismissListener() {
                        @Override
                        public void onDismissed() {
                            // Any queued tick is cleared first, so resuming never leaves two ticks
                            // in the queue.
                            if (handler.hasMessages(300)) {
                                handler.removeMessages(300);
                            }
                            handler.sendEmptyMessage(300);
                        }
                    }).show();
            handler.removeMessages(300);
        }
    }

    private void openDetail() {
        // Needs both a type and an href. Otherwise, or for types outside "2"–"8", goToMain runs.
        if (splashInfo != null && !TextUtils.isEmpty(splashInfo.type) && !TextUtils.isEmpty(splashInfo.href)) {
            switch (splashInfo.type) {
                case "2": //跳转到URL
                    startActivity(new Intent(this, BrowserActivity.class).putExtra("BROWSER_URL_INFO", splashInfo.href).putExtra("isPush", true));
                    break;
                case "3": //跳转到论坛详情 数据为POST_ID
                    startActivity(new Intent(this, PostDetailActivity.class).putExtra("post_id", splashInfo.href).putExtra("post_title", "").putExtra("intentReplyId", "zero").putExtra("intentReplyReplyId", "zero").putExtra("isPush", true));
                    break;
                case "4": //跳转到报照详情 数据为报照id
                    MobclickAgent.onEvent(this, "detail_thread");
                    startActivity(new Intent(this, BaoZhaoDetailActivity.class).putExtra("post_id", splashInfo.href).putExtra("isPush", true));
                    break;
                case "5"://跳转到投票详情 数据为投票id
                    MobclickAgent.onEvent(this, "detail_thread");
                    startActivity(new Intent(this, VoteDetailActivity.class).putExtra("post_id", splashInfo.href).putExtra("isPush", true));
                    break;
                case "6": //跳转到快问详情 数据为快问id
                    startActivity(new Intent(this, HandleQuestionActivity.class).putExtra("post_id", splashInfo.href).putExtra("post_title", "").putExtra("intentReplyId", "zero").putExtra("intentReplyReplyId", "zero").putExtra("isPush", true));
                    break;
                case "7": //跳转到专题详情 数据为专题id
                    startActivity(new Intent(this, TopicDetailActivity.class).putExtra("subject_id", splashInfo.href).putExtra("isPush", true));
                    break;
                case "8": //跳转到Bxb页面
                    startActivity(new Intent(this, BxbActivity.class).putExtra("subject_id", splashInfo.href).putExtra("isPush", true));
                    break;
                default:
                    goToMain();
                    break;
            }
        } else {
            goToMain();
        }
    }

    /**
     * 开始计时
     */
    private void startCountdown() {
        // The label starts without a number; the first tick lowers countdown to 3 and shows "3
        // 跳过".
        countdown = 4;
        skipButton.setText("  跳过");
        handler.sendEmptyMessageDelayed(300, 1000);
    }


    private void loadSplashAd() {
        HttpUtils.getInstance().request(AppConstants.splashUrl, new ResponseListener() {
            @Override
            public void onResponse(String json) {
                // isDestroyed exists only from API 17, so on API 16 and lower the response is
                // handled without that check.
                if ((Build.VERSION.SDK_INT <= 16 || !isDestroyed())) {
                    SplashInfos splashInfos = HttpUtils.parseJson(json, SplashInfos.class);
                    if (splashInfos != null) {
                        // The error tip is shown when state is "0" or when res is null.
                        if (!"0".equals(splashInfos.state) && splashInfos.res != null) {
                            splashInfo = splashInfos.res;
                            // An exception from starting the image load is only printed. The
                            // default background stays and the countdown goes on.
                            try {
                                Glide.with(SplashActivity1.this).load(splashInfos.res.image).into(bgImage);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Type "1" shows the share button. Any other type makes the image
                            // itself clickable, leading to openDetail. Taps on the image before a
                            // response arrives therefore do nothing.
                            if ("1".equals(splashInfos.res.type)) {
                                shareView.setVisibility(View.VISIBLE);
                                shareView.setOnClickListener(SplashActivity1.this);
                            } else {
                                bgImage.setOnClickListener(SplashActivity1.this);
                            }
                        } else {
                            CommonUtils.showErrorTip(SplashActivity1.this, splashInfos.errmsg);
                        }
                    }
                }
            }
        }).setTag(this.toString());
    }

    /**
     * All three share callbacks resume the countdown the same way as the dialog's dismiss
     * listener: they clear any queued tick and post one at once.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
        if (handler.hasMessages(300)) {
            handler.removeMessages(300);
        }
        handler.sendEmptyMessage(300);
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        if (handler.hasMessages(300)) {
            handler.removeMessages(300);
        }
        handler.sendEmptyMessage(300);
    }

    @Override
    public void onCancel(Platform platform, int i) {
        if (handler.hasMessages(300)) {
            handler.removeMessages(300);
        }
        handler.sendEmptyMessage(300);
    }
}
