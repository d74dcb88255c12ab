/*
 * Bridges a WebView to its H5 pages. The constructor registers named JS handlers, and each one
 * parses the page's JSON payload into a small Gson bean, checks the fields it needs, then opens an
 * activity, shows a dialog or popup, or returns data through the response callback. Page-load
 * completion and load errors are both forwarded to one optional string listener, and SSL errors
 * cancel the load. Most handlers that find their bean null or a required field empty simply
 * return, so the page gets no reply for such calls.
 */
package com.jalsaza.universitystrategy.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.Gravity;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.google.gson.GsonBuilder;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.BrowserActivity;
import com.jalsaza.universitystrategy.activity.CreditActivity;
import com.jalsaza.universitystrategy.activity.PayChooseActivity;
import com.jalsaza.universitystrategy.activity.SkuDetailActivity;
import com.jalsaza.universitystrategy.activity.TeacherCenterActivity;
import com.jalsaza.universitystrategy.activity.UserCenterActivity;
import com.jalsaza.universitystrategy.activity.VideoWebActivity;
import com.jalsaza.universitystrategy.base.JsBridgeWebViewClient;
import com.jalsaza.universitystrategy.listener.OnStringListener;
import com.jalsaza.universitystrategy.model.usuallyModel.JSSuccess;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.widget.ShareDialog;
import com.jalsaza.universitystrategy.widget.UnlockNoticePopup;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 注册供H5页面调用的JS桥接方法
 */
public class MyWebViewClient extends JsBridgeWebViewClient {

    private OnStringListener mListener;


    public MyWebViewClient(final WebView webView) {
        // Default handler given to the base class; it answers with a fixed string whatever the
        // data.
        super(webView, new MessageHandler() {
            @Override
            public void handle(Object data, ResponseCallback callBack) {
                callBack.respond("Response for message from ObjC!");
            }
        });
        // The WebView must have been created with an Activity context: its context is cast here,
        // and every handler starts activities or shows UI from it, so any other context throws
        // ClassCastException.
        final Activity activity = (Activity) webView.getContext();
        enableLogging();
        // 播放视频
        registerHandler("videoFn", new MessageHandler() {
            @Override
            public void handle(Object data, ResponseCallback callBack) {
                // The payload is turned into a string and parsed; a null result or an empty
                // video_src ends the call silently with no response to the page.
                VideoBean bean = HttpUtils.fromJson(data.toString(), VideoBean.class);
                if (bean != null && !TextUtils.isEmpty(bean.video_src)) {
                    activity.startActivity(new Intent(activity, VideoWebActivity.class).putExtra("stream", bean.video_src));
                    callBack.respond(getSuccessJson());
                }
            }
        });
        // 支付，校验用户token
        registerHandler("payFn", new MessageHandler() {
            @Override
            public void handle(Object data, ResponseCallback callBack) {
                // The page's uid must equal the stored user id, and its gkptoken must equal the
                // token computed locally from that id. With no stored user, user_id is null and
                // the uid check fails, so nothing happens and no response is sent.
                PayBean bean = HttpUtils.fromJson(data.toString(), PayBean.class);
                if (bean != null) {
                    UserInfoModelNew userInfo = SpUtils.getUserInfo();
                    String user_id = userInfo == null ? null : userInfo.user_id;
                    if (!TextUtils.isEmpty(bean.uid) && bean.uid.equals(user_id)) {
                        String token = AppUtils.computeUserToken(user_id);
                        if (!bean.gkptoken.equals(token)) {
                            // A token mismatch shows an error tip and sends no response.
                            CommonUtils.showErrorTip(activity, "userId 不匹配");
                        } else {
                            // The query is built from type_name and type_value, and isVip is true
                            // only when the URL has no "id" in it. For example, type_name "vip"
                            // with type_value "3" gives isVip true, while type_name "goods_id"
                            // gives false.
                            String url = "http://m.shop.example/app/buygoldorder" + "?" + bean.type_name + "=" + bean.type_value;
                            activity.startActivity(new Intent(activity, PayChooseActivity.class)
                                    .putExtra("url", url).putExtra("isVip", !url.contains("id")));
                            callBack.respond(getSuccessJson());
                        }
                    }
                }
            }
        });
        // 分享
        registerHandler("shareFn", new MessageHandler() {
            @Override
            public void handle(Object data, ResponseCallback callBack) {
                // The bean is final because the share listener reads shareCallback later, once
                // sharing completes.
                final ShareBean bean = HttpUtils.fromJson(data.toString(), ShareBean.class);
                if (bean != null) {
                    // The image URL is forced to null, so shares carry no picture. The success
                    // reply is sent as soon as the dialog is shown, not when sharing finishes.
                    new ShareDialog(activity).setTitle(bean.shareTitle)
                            .setText(bean.sharedsc).setImageUrl(null)
                            .setShareUrl(bean.shareurl).setPlatformListener(new PlatformActionListener() {
                        @Override
                        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                            // 分享回调
                            if (!TextUtils.isEmpty(bean.shareCallback)) {
                                // Only a completed share with a non-empty callback URL triggers
                                // the request; errors and cancels do nothing.
                                shareCallBack(bean.shareCallback);
                            }
                        }

                        @Override
                        public void onError(Platform platform, int i, Throwable throwable) {

                        }

                        @Override
                        public void onCancel(Platform platform, int i) {

                        }
                    }).show();
                    callBack.respond(getSuccessJson());
                }
            }
        });


        // 购买VIP
        registerHandler("buyVipFn", new MessageHandler() {
            @Override
            public void handle(Object data, ResponseCallback callBack) {
                ShopBean bean = HttpUtils.fromJson(data.toString(), ShopBean.class);
                if (bean != null && !TextUtils.isEmpty(bean.url)) {
                    // Opens the payment screen with the page's URL as given, without the isVip
                    // extra that payFn sets.
                    activity.startActivity(new Intent(activity, PayChooseActivity.class)
                            .putExtra("url", bean.url));
                    callBack.respond(getSuccessJson());
                }
            }
        });
        // 用户主页
        registerHandler("centerFn", new MessageHandler() {
            @Override
            public void handle(Object data, ResponseCallback callBack) {
                H5Bean bean = HttpUtils.fromJson(data.toString(), H5Bean.class);
                if (bean != null) {
                    // Only usertype "1" goes to the teacher center; any other value, including
                    // null, opens the user center with an empty avatar.
                    if ("1".equals(bean.usertype)) {
                        Intent intent1 = new Intent(activity, TeacherCenterActivity.class);
                        intent1.putExtra("user_id", bean.uid);
                        activity.startActivity(intent1);
                    } else {
                        Intent intent1 = new Intent(activity, UserCenterActivity.class);
                        intent1.putExtra("user_id", bean.uid);
                        intent1.putExtra("user_pic", "");
                        activity.startActivity(intent1);
                    }
                    callBack.respond(getSuccessJson());
                }
            }
        });

        registerHandler("shopFn", new MessageHandler() {
            @Override
            public void handle(Object data, ResponseCallback callBack) {
                ShopBean bean = HttpUtils.fromJson(data.toString(), ShopBean.class);
                if (bean != null && !TextUtils.isEmpty(bean.url)) {
                    Intent intent = new Intent(activity, CreditActivity.class);
                    // These extras are color resource ids, not resolved color values.
                    intent.putExtra("navColor", R.color.white);
                    intent.putExtra("titleColor", R.color.title_text_right_color);
                    // User parameters are appended to the page's URL before it is opened.
                    intent.putExtra("url", AppUtils.appendUserParams(bean.url));
                    activity.startActivity(intent);
                    callBack.respond(getSuccessJson());
                }
            }
        });
        //发送用户信息
        registerHandler("userinfoFn", new MessageHandler() {
            @Override
            public void handle(Object data, ResponseCallback callBack) {
                // Replies with the stored user info as JSON; with no stored user, Gson serializes
                // null as the string "null".
                UserInfoModelNew infoModel = SpUtils.getUserInfo();
                callBack.respond(new GsonBuilder().create().toJson(infoModel));
            }
        });

        //发送用户信息
        registerHandler("userBean", new MessageHandler() {
            @Override
            public void handle(Object data, ResponseCallback callBack) {
                UserInfoModelNew infoModel = SpUtils.getUserInfo();
                // Only user_id and the computed gkptoken are sent. With no stored user both stay
                // null, and Gson, which skips null fields by default, sends an empty object.
                UserBean userBean = new UserBean();
                if (infoModel != null) {
                    userBean.user_id = infoModel.user_id;
                    userBean.gkptoken = AppUtils.computeUserToken(infoModel.user_id);
                }

                callBack.respond(new GsonBuilder().create().toJson(userBean));
            }
        });

        //外链访问
        registerHandler("outLinkFn", new MessageHandler() {
            @Override
            public void handle(Object data, ResponseCallback callBack) {

                ShopBean bean = HttpUtils.fromJson(data.toString(), ShopBean.class);
                if (bean != null && !TextUtils.isEmpty(bean.url)) {
                    // Hands the URL to whatever app handles ACTION_VIEW; if none does,
                    // startActivity throws ActivityNotFoundException.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(bean.url));
                    activity.startActivity(intent);
                } else {
                    CommonUtils.showErrorTip(activity, "数据解析失败！");
                }
                // This handler, like linkFn and goldFn, replies with success even when parsing
                // failed, after showing the error tip.
                callBack.respond(getSuccessJson());
            }
        });


        //内链访问
        registerHandler("linkFn", new MessageHandler() {
            @Override
            public void handle(Object data, ResponseCallback callBack) {

                ShopBean bean = HttpUtils.fromJson(data.toString(), ShopBean.class);
                if (bean != null && !TextUtils.isEmpty(bean.url)) {
                    // Opens the URL inside the app's own browser screen, with share option type 0.
                    activity.startActivity(new Intent(activity, BrowserActivity.class)
                            .putExtra("BROWSER_URL_INFO", bean.url)
                            .putExtra("SHARE_OPT_TYPE", 0));
                } else {
                    CommonUtils.showErrorTip(activity, "数据解析失败！");
                }
                callBack.respond(getSuccessJson());
            }
        });

        //显示金币提示弹窗
        registerHandler("goldFn", new MessageHandler() {
            @Override
            public void handle(Object data, ResponseCallback callBack) {
                GoldBean bean = HttpUtils.fromJson(data.toString(), GoldBean.class);
                if (bean != null && !TextUtils.isEmpty(bean.send_url)) {
                    // The popup gets the gold amount, notice title and pay URL as strings, and is
                    // shown centered on the WebView.
                    UnlockNoticePopup popup = new UnlockNoticePopup(activity);
                    popup.setGoldNum(bean.gold);
                    popup.setNotice(bean.title);
                    popup.setPayUrl(bean.send_url);
                    popup.showAtLocation(webView, Gravity.CENTER, 0, 0);
                } else {
                    CommonUtils.showErrorTip(activity, "数据解析失败！");
                }

                callBack.respond(getSuccessJson());
            }
        });


        //发送应用信息
        registerHandler("appinfoFn", new MessageHandler() {
            @Override
            public void handle(Object data, ResponseCallback callBack) {
                // Builds a fixed description of this app: user agent "android", app type "2", the
                // version code as a string and the device id.
                AppInfoBean appInfoBean = new AppInfoBean();
                appInfoBean.USERAGENT = "android";
                appInfoBean.GKVERSION = String.valueOf(AppUtils.getVersionCode());
                appInfoBean.GKAPPTYPE = "2";
                appInfoBean.GKUUID = AppUtils.getDeviceId2();
                callBack.respond(new GsonBuilder().create().toJson(appInfoBean));
            }
        });

        //购买SKU视频，传参进去跳转页面
        registerHandler("SKUFn", new MessageHandler() {
            @Override
            public void handle(Object data, ResponseCallback callBack) {
                SKUFnBean bean = HttpUtils.fromJson(data.toString(), SKUFnBean.class);
                if (bean != null && !TextUtils.isEmpty(bean.lesson_id)) {
                    // Records an analytics event before opening the SKU detail screen; lesson_id
                    // is passed as the sku_id extra.
                    MobclickAgent.onEvent(activity, "detail_lesson");
                    Intent intent111 = new Intent(activity, SkuDetailActivity.class);
                    intent111.putExtra("sku_id", bean.lesson_id);

                    activity.startActivity(intent111);
                    callBack.respond(getSuccessJson());
                }
            }
        });


        registerHandler("refreshUserInfoFn", new MessageHandler() {
            @Override
            public void handle(Object data, ResponseCallback callBack) {
                LogUtil.info("gaokao", "refreshUserInfoFn");
                // Starts a user info refresh and replies at once, without waiting for it to
                // finish.
                ServerApiManager.getInstance().refreshUserInfo();
                callBack.respond(getSuccessJson());
            }
        });


        registerHandler("testObjcCallback", new MessageHandler() {
            @Override
            public void handle(Object data, ResponseCallback callBack) {
                // Shows the raw payload in a long toast and replies with a fixed string.
                Toast.makeText(activity, "testObjcCallback called:" + data, Toast.LENGTH_LONG).show();
                callBack.respond("Response from testObjcCallback!-阿明 呀");

            }
        });
    }

    private void shareCallBack(String url) {
        // Sends a GET to the share callback URL and ignores the response.
        HttpUtils.getInstance().get(url, new ResponseListener() {
            @Override
            public void onResponse(String response) {

            }
        });

    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        //加载完毕
        if (mListener != null) {
            // Reports the finished URL to the listener, if one is set.
            mListener.onPageLoadEnded(url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (mListener != null) {
            // Errors also report the end of a page load, using the failing URL, so the listener
            // hears about failed loads as well as finished ones.
            mListener.onPageLoadEnded(failingUrl);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Any SSL error cancels the load, so pages with certificate errors are never shown, and
        // the listener is not notified here.
        handler.cancel();
    }

    public void setOnBrowserCallback(OnStringListener listener) {
        // Replaces any earlier listener; passing null stops notifications.
        this.mListener = listener;
    }

    //--------------------------------实体类写法---------------------------------------

    @Keep
    private static class VideoBean {
        String video_src;
    }

    @Keep
    private static class PayBean {
        String uid;
        String type_name;
        String type_value;
        /**
         * Compared in payFn with the token computed from the stored user id.
         */
        String gkptoken;
    }

    @Keep
    private static class H5Bean {
        String id;
        String gkptoken;
        String usertype;
        String uid;
    }

    @Keep
    private static class ShopBean {
        String url;
    }

    @Keep
    private static class ShareBean {
        String shareurl;
        String sharedsc;
        String shareimg;
        String shareTitle;
        String shareCallback;

    }

    @Keep
    private static class GoldBean {
        /**
         * The gold amount stays a string and is passed to the popup as is.
         */
        String gold;
        String title;
        String send_url;
    }

    @Keep
    private static class AppInfoBean {
        String USERAGENT;
        String GKVERSION;
        //      App类型，2:安卓
        String GKAPPTYPE;
        String GKUUID;
    }

    @Keep
    private static class UserBean {
        String user_id;
        String gkptoken;

    }

    @Keep
    private static class SKUFnBean {
        String status;
        String lesson_id;

    }

    private String getSuccessJson() {
        // Standard reply for successful handler calls: code 200 with a fixed message.
        return getSuccessJson(200, "调用成功");
    }
    private String getSuccessJson(int code, String msg) {
        JSSuccess jsSuccess = new JSSuccess();
        jsSuccess.code = code;
        jsSuccess.msg = msg;
        // Starts empty so that a serialization failure returns an empty string rather than null.
        String json = "";
        try {
            json = new GsonBuilder().create().toJson(jsSuccess);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
