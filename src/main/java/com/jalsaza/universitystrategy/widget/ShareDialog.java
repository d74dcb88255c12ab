/*
 * Shows a full-width dialog pinned to the bottom of the screen with buttons for QQ, QZone, Sina
 * Weibo, WeChat friends and WeChat Moments, each of which fills a ShareSDK ShareParams and starts
 * a share. Callers set it up through chained setters for title, text, URL, image URL, image type,
 * task info and listeners; each share method reads those fields when it is clicked. The dialog is
 * its own PlatformActionListener, so the complete, error and cancel callbacks show a toast, close
 * the dialog and forward to an optional outside listener. On completion with task parameters it
 * also reports to the server according to shareType.
 */
package com.jalsaza.universitystrategy.widget;

import com.jalsaza.universitystrategy.utils.FileUtils2;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.usuallyModel.TaskShareBean;
import com.jalsaza.universitystrategy.utils.FileUtils2;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.ServerApiManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 分享对话框
 */
public class ShareDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener, PlatformActionListener {
    /**
     * 验证任务分享回调模式
     */
    public static enum ShareType {
        /**
         * Only Task and Benxiaobang trigger a server report in onComplete; Default and PostDetail
         * add nothing.
         */
        Default, Task, PostDetail, Benxiaobang
    }

    private String title;
    private String text;
    private String shareUrl = AppConstants.DEFAULT_SHARE_URL;
    private String imageUrl;
    private PlatformActionListener platformListener;
    /**
     * Stays null unless setTaskShareInfo receives a bean with a non-empty type.
     */
    private Map<String, String> callbackParams;
    /**
     * 0, the default, uses imageUrl or the bundled icon path; 1 uses a path produced by
     * FileUtils2.prepareShareImage.
     */
    private int imageType;
    private ShareType shareType;
    private DismissListener dismissListener;

    public ShareDialog(Context context) {
        super(context, R.style.ActionSheetDialogStyle);
        // set the content view
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title request comes first because window features cannot be requested once
        // content has been set.
        setContentView(R.layout.popupwindow_share);
        // set up the dialog window
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM | Gravity.START);
            // Width MATCH_PARENT and height WRAP_CONTENT give a full-width sheet sized to its
            // buttons.
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wlp);
        }
        // Button lookups work only after setContentView has inflated the layout.
        bindClickListeners();
        setOnDismissListener(this);
    }

    /**
     * Runs for every way the dialog closes: the display area, the Weibo button, the share
     * callbacks and the back key.
     */
    public void onDismiss(DialogInterface dialog) {
        if (dismissListener != null) {
            dismissListener.onDismissed();
        }
    }

    private void bindClickListeners() {
        findViewById(R.id.qq).setOnClickListener(this);
        findViewById(R.id.qqzone).setOnClickListener(this);
        findViewById(R.id.sina).setOnClickListener(this);
        findViewById(R.id.wechat_circle).setOnClickListener(this);
        findViewById(R.id.wechat_friend).setOnClickListener(this);
        // rl_display has no case of its own in onClick, so a tap on it falls to the default branch
        // and closes the dialog.
        findViewById(R.id.rl_display).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qq:
                shareToQQ();
                break;
            case R.id.qqzone:
                shareToQZone();
                break;
            case R.id.sina:
                // Weibo alone closes the dialog before sharing. The other buttons leave it open
                // until a share callback closes it.
                dismiss();
                shareToWeibo();
                break;
            case R.id.wechat_friend:
                shareToWechat();
                break;
            case R.id.wechat_circle:
                shareToWechatMoments();
                break;
            default:
                dismiss();
                break;
        }
    }

    public void shareToWeibo() {
        Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        // Removes stored authorization for the platform before each share.
        weibo.getDb().removeAccount();
        SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
        // buildText fits the text and link within Weibo's 140-character body; see the worked
        // numbers there.
        sp.setText(buildText(text, shareUrl));
        if (imageType == 0) {
            if (TextUtils.isEmpty(imageUrl)) {
                sp.setImagePath(FileUtils2.getIconPicPath());
            } else {
                sp.setImageUrl(imageUrl.trim());
            }
        } else if (imageType == 1) {
            // The prepared path is used only if it is non-blank after trimming; otherwise no image
            // is attached.
            String imgURL = FileUtils2.prepareShareImage(imageUrl, 100, 100, 3);
            if (!TextUtils.isEmpty(imgURL.trim())) {
                sp.setImagePath(imgURL.trim());
            }
        }

        sp.setUrl(shareUrl == null ? "" : shareUrl);
        weibo.SSOSetting(false);
        weibo.setPlatformActionListener(this);
        // 执行分享
        weibo.share(sp);
    }

    public void shareToQQ() {
        QQ.ShareParams sp = new QQ.ShareParams();
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        qq.getDb().removeAccount();
        qq.setPlatformActionListener(this);
        // QQ falls back to the literal "无标题", while QZone and WeChat use DEFAULT_SHARE_TITLE.
        if (title == null) {
            sp.setTitle("无标题");
        } else {
            sp.setTitle(title);
        }
        if (text == null) {
            sp.setText("无描述");
        } else {
            sp.setText(text);
        }
        sp.setTitleUrl(shareUrl == null ? "" : shareUrl); // 标题的超链接

        if (imageType == 0) {
            if (TextUtils.isEmpty(imageUrl)) {
                sp.setImagePath(FileUtils2.getIconPicPath());
            } else {
                sp.setImageUrl(imageUrl.trim());
            }
        } else if (imageType == 1) {
            String imgURL = FileUtils2.prepareShareImage(imageUrl, 100, 100, 3);
            if (!TextUtils.isEmpty(imgURL.trim())) {
                sp.setImagePath(imgURL.trim());
            }
        }

        sp.setUrl(shareUrl == null ? "" : shareUrl);
        qq.SSOSetting(false);
        // The parameters are built first and discarded with a toast when the QQ client is not
        // installed.
        if (!qq.isClientValid()) {
            CommonUtils.showToast("请先安装腾讯QQ");
        } else {
            qq.share(sp);
            qq.setPlatformActionListener(this);
        }
    }

    public void shareToQZone() {
        Platform qzone = ShareSDK.getPlatform(QZone.NAME);
        // QZone checks the client before building anything, unlike the QQ and WeChat methods.
        if (!qzone.isClientValid()) {
            CommonUtils.showToast("请先安装QQ空间");
        } else {
            SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
            if (title == null) {
                sp.setTitle(AppConstants.DEFAULT_SHARE_TITLE);
            } else {
                sp.setTitle(title.trim());
            }
            sp.setTitleUrl(shareUrl == null ? "" : shareUrl); // 标题的超链接
            sp.setText(text == null ? "无描述" : text);

            if (imageType == 0) {
                if (TextUtils.isEmpty(imageUrl)) {
                    sp.setImagePath(FileUtils2.getIconPicPath());
                } else {
                    // Appending "?" and the current time in milliseconds makes the image URL
                    // differ on every share.
                    sp.setImageUrl(imageUrl.trim() + "?" + System.currentTimeMillis());
                }
            } else if (imageType == 1) {
                String imgURL = FileUtils2.prepareShareImage(imageUrl, 100, 100, 3);
                if (!TextUtils.isEmpty(imgURL.trim())) {
                    sp.setImagePath(imgURL.trim());
                }
            }

            // Site and site URL both carry the trimmed share URL, or an empty string when it is
            // null.
            sp.setSite(shareUrl == null ? "" : shareUrl.trim());
            sp.setSiteUrl(shareUrl == null ? "" : shareUrl.trim());

            qzone.setPlatformActionListener(this);
            qzone.SSOSetting(true);
            qzone.share(sp);
        }
    }

    public void shareToWechat() {
        Wechat.ShareParams sp = new Wechat.ShareParams();
        Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
        weixin.getDb().removeAccount();
        weixin.setPlatformActionListener(this);
        sp.setShareType(Wechat.SHARE_WEBPAGE);
        // The defaults are written back into the fields, so later shares from this dialog see
        // them. For example, after a WeChat share with a null title, a QQ share sends
        // DEFAULT_SHARE_TITLE instead of "无标题".
        if (title == null) {
            title = AppConstants.DEFAULT_SHARE_TITLE;
        }
        sp.setTitle(title);
        if (text == null) {
            text = "无描述";
        }
        sp.setText(text);

        if (imageType == 0) {
            if (TextUtils.isEmpty(imageUrl)) {
                sp.setImagePath(FileUtils2.getIconPicPath());
            } else {
                sp.setImageUrl(imageUrl.trim());
            }
        } else if (imageType == 1) {
            String imgURL = FileUtils2.prepareShareImage(imageUrl, 100, 100, 3);
            // Here the prepared path is set without the blank check the other platforms apply.
            sp.setImagePath(imgURL);
        }
        sp.setUrl(shareUrl == null ? "" : shareUrl);
        weixin.SSOSetting(true);
        // The client check comes after the parameters are built; without the WeChat client only a
        // toast appears.
        if (!weixin.isClientValid()) {
            CommonUtils.showToast("请先安装微信");
        } else {
            weixin.share(sp);
        }
    }

    public void shareToWechatMoments() {
        WechatMoments.ShareParams mShareParams = new WechatMoments.ShareParams();
        Platform weixin = ShareSDK.getPlatform(WechatMoments.NAME);
        weixin.getDb().removeAccount();
        weixin.setPlatformActionListener(this);
        mShareParams.setShareType(Wechat.SHARE_WEBPAGE);
        if (title == null) {
            title = AppConstants.DEFAULT_SHARE_TITLE;
        }
        mShareParams.setTitle(title);
        if (text == null) {
            text = "无描述";
        }
        mShareParams.setText(text);
        if (imageType == 0) {
            if (TextUtils.isEmpty(imageUrl)) {
                mShareParams.setImagePath(FileUtils2.getIconPicPath());
            } else {
                mShareParams.setImageUrl(imageUrl.trim());
            }
        } else {
            String imgURL = FileUtils2.prepareShareImage(imageUrl, 100, 100, 3);
            mShareParams.setImagePath(imgURL);
        }
        mShareParams.setUrl(shareUrl == null ? "" : shareUrl);

        weixin.SSOSetting(true);
        // Moments shares without checking whether the WeChat client is installed.
        weixin.share(mShareParams);
        weixin.setPlatformActionListener(this);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
        CommonUtils.showToast("分享成功");
        // The check covers shares that complete after the dialog has already been closed, as the
        // Weibo button does.
        if (isShowing())
            dismiss();
        if (platformListener != null)
            platformListener.onComplete(platform, action, hashMap);
        // 根据分享类型执行对应操作
        if (callbackParams != null && callbackParams.size() > 0) {
            switch (shareType) {
                case Task:
                    ServerApiManager.getInstance().reportUserAction(callbackParams);
                    break;
                case Benxiaobang:
                    ServerApiManager.getInstance().reportOtherAction(callbackParams);
                    break;
            }
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        CommonUtils.showToast("分享出错，请稍候再试");
        if (isShowing())
            dismiss();
        if (platformListener != null)
            platformListener.onError(platform, action, throwable);
    }

    @Override
    public void onCancel(Platform platform, int action) {
        if (isShowing())
            dismiss();
        CommonUtils.showToast("分享取消");
        if (platformListener != null)
            platformListener.onCancel(platform, action);
    }

    public ShareDialog setDismissListener(DismissListener l) {
        this.dismissListener = l;
        return this;
    }

    public ShareDialog setTaskShareInfo(ShareType type, TaskShareBean infoBean) {
        shareType = type;
        Map<String, String> params = null;
        // A null bean or an empty type clears callbackParams, which turns off the completion
        // report. For id "7" and type "x" the map is {callback_id=7, type=x}. shareType is stored
        // either way.
        if (infoBean != null && !TextUtils.isEmpty(infoBean.type)) {
            params = new ArrayMap<String, String>();
            params.put("callback_id", infoBean.id);
            params.put("type", infoBean.type);
        }
        callbackParams = params;
        return this;
    }

    public ShareDialog setShareUrl(String url) {
        shareUrl = url;
        return this;
    }

    public ShareDialog setImageType(int type) {
        imageType = type;
        return this;
    }

    public ShareDialog setImageUrl(String url) {
        // Null or empty becomes "", so with imageType 0 the bundled icon path is chosen.
        if (!TextUtils.isEmpty(url)) {
            this.imageUrl = url;
        } else {
            this.imageUrl = "";
        }
        return this;
    }

    public ShareDialog setText(String text) {
        // Keeps only the first 70 characters; a 100-character text becomes 70. Null is stored as
        // is and replaced per platform at share time.
        if (!TextUtils.isEmpty(text) && text.length() > 70) {
            text = text.substring(0, 70);
        }
        this.text = text;
        return this;
    }

    public ShareDialog setTitle(String title) {
        // Keeps only the first 30 characters; null is stored as is.
        if (!TextUtils.isEmpty(title) && title.length() > 30) {
            title = title.substring(0, 30);
        }
        this.title = title;
        return this;
    }

    public ShareDialog setPlatformListener(PlatformActionListener l) {
        this.platformListener = l;
        return this;
    }

    // 微博正文限制为140字，超出部分截断后拼接链接
    private String buildText(String shareText, String shareUrl) {
        String text = null;
        if (shareText == null) {
            // With no text the body is two spaces followed by the URL.
            text = "  " + shareUrl;
        } else {
            // The two reserved characters cover the joining space plus one spare. With a
            // 40-character URL nMax is 98: a 120-character text is cut to 98, giving 98+1+40=139
            // characters, and a 50-character text stays whole, giving 91.
            int nMax = 140 - (!TextUtils.isEmpty(shareUrl) ? shareUrl.length() : 0) - 2;
            if (nMax >= shareText.length()) {
                text = shareText + " " + shareUrl;
            } else {
                String truncatedText = shareText.substring(0, nMax);
                text = truncatedText + " " + shareUrl;
            }
        }
        return text;
    }

    public static interface DismissListener {
        void onDismissed();
    }
}
