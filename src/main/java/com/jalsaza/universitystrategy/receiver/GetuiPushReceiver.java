/*
 * Receives push-SDK broadcasts and turns them into app actions. onReceive branches on the integer
 * "action" extra: one code carries a payload for dispatchPayload, the other carries the client id,
 * which is uploaded when it is non-empty. dispatchPayload decodes the payload bytes as JSON and
 * picks a handler by the global_type field: news-style notifications, unread-message bookkeeping,
 * a splash notification, a question notification, or a direct widget refresh. The news, question
 * and splash handlers build a Bundle of extras for the target activity and pass it to
 * AppUtils.showNotification with a title, text and an integer from parseUserId.
 */
package com.jalsaza.universitystrategy.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.BrowserActivity;
import com.jalsaza.universitystrategy.activity.BxbActivity;
import com.jalsaza.universitystrategy.activity.FMDetailActivity;
import com.jalsaza.universitystrategy.activity.HandleQuestionActivity;
import com.jalsaza.universitystrategy.activity.NewsIndexActivity;
import com.jalsaza.universitystrategy.activity.PostDetailActivity;
import com.jalsaza.universitystrategy.activity.SplashActivity1;
import com.jalsaza.universitystrategy.activity.TopicDetailActivity;
import com.jalsaza.universitystrategy.activity.VoteDetailActivity;
import com.jalsaza.universitystrategy.database.UserNotifyDao;
import com.jalsaza.universitystrategy.model.EventBusModel.OnNewNotificationEvent;
import com.jalsaza.universitystrategy.model.MyInterface.PushWidgetModel;
import com.jalsaza.universitystrategy.model.usuallyModel.PushNotificationModel;
import com.jalsaza.universitystrategy.model.usuallyModel.PushUnReadQuestionModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.LogUtil;
import com.jalsaza.universitystrategy.utils.SpUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class GetuiPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        // The broadcast must carry extras; action codes other than the two handled below are
        // ignored.
        Bundle bundle = intent.getExtras();
        switch (bundle.getInt("action")) {
            case 10001:
                // 获取透传数据
                try {
                    // Any exception from JSON parsing or from a handler is caught here, so a
                    // malformed payload is only printed and does not escape the receiver.
                    dispatchPayload(context, bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10002:
                // 获取到推送的clientid
                String clientId = bundle.getString("clientid");
                Log.e("clientid", clientId);
                if (!TextUtils.isEmpty(clientId)) {
                    // The client id is uploaded only when it is non-empty.
                    AppUtils.uploadPushClientId(clientId);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 按 global_type 分发透传消息
     * @param context
     * @param bundle
     * @throws Exception
     */
    private void dispatchPayload(Context context, Bundle bundle) throws Exception {
        byte[] payload = bundle.getByteArray("payload");
        if (payload != null) {
            // The bytes are decoded with the platform default charset before JSON parsing.
            String data = new String(payload);
            //use jsonobject to parse it
            JSONObject jsonObject = new JSONObject(data);

            // getInt throws when global_type is missing or not numeric; onReceive catches that.
            // Types not listed fall through to default and do nothing.
            switch (jsonObject.getInt("global_type")) {
                case 0:
                    showNewsPush(data);
                    break;

                case 1:
                    handleUnreadPush(data);
                    break;

                case 2:
                    // The splash notification is raised only while the app is not in the
                    // foreground.
                    if (!AppUtils.isAppOnTop()) {
                        showSplashPush(data);
                    }
                    break;
                case 101:
                    // This type refreshes the widget from the pushed fields alone, with no network
                    // request.
                    showWidgetPush(context, data);
                    break;
                case 3:
                    showQuestionPush(data);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 最新问题推送处理
     * @param data
     */
    private void showQuestionPush(String data) {
        // A null parse result or a foreground app means no notification; otherwise the payload's
        // value becomes post_id for HandleQuestionActivity.
        PushNotificationModel pushNotificationModel = HttpUtils.parseJson(data, PushNotificationModel.class);
        if (pushNotificationModel != null) {
            if (!AppUtils.isAppOnTop()) {
                // parseUserId falls back to 110 when the stored user id cannot be parsed.
                int userId = parseUserId(110);
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("post_id", pushNotificationModel.value);
                    bundle.putString("post_title", "");
                    bundle.putBoolean("isPush", true);
                    bundle.putString("intentReplyReplyId", "zero");
                    AppUtils.showNotification(HandleQuestionActivity.class, bundle, pushNotificationModel.title, pushNotificationModel.desc, userId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 显示桌面挂件
     * @param context
     * @param data
     */
    private void showWidgetPush(Context context, String data) {
        // Builds the same layout and digit split as AppWidgetProvider42.updateViews but reads the
        // fields straight from the push model and attaches no calendar click target. The FM and
        // shop intents use FLAG_UPDATE_CURRENT, so an existing PendingIntent keeps its identity
        // and only takes the new extras.
        PushWidgetModel widgetModel = HttpUtils.parseJson(data, PushWidgetModel.class);
        if (widgetModel != null) {
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.appwidget_provider42);
            rv.setTextViewText(R.id.widget_tv_year, widgetModel.current_year);
            rv.setTextViewText(R.id.widget_tv_day, widgetModel.dayart_date);
            // Same right-aligned split: "45" shows "0", "4", "5" across day01 to day03.
            if (!TextUtils.isEmpty(widgetModel.days)) {
                String day = widgetModel.days;
                int len = day.length();
                rv.setTextViewText(R.id.widget_tv_day03, day.charAt(len - 1) + "");
                if (len > 1) {
                    rv.setTextViewText(R.id.widget_tv_day02, day.charAt(len - 2) + "");
                } else {
                    rv.setTextViewText(R.id.widget_tv_day02, 0 + "");
                }

                if (len > 2) {
                    rv.setTextViewText(R.id.widget_tv_day01, day.charAt(len - 3) + "");
                } else {
                    rv.setTextViewText(R.id.widget_tv_day01, 0 + "");
                }
            }

            rv.setTextViewText(R.id.widget_tv_day_desc, widgetModel.dayart_title);
            rv.setTextViewText(R.id.widget_tv_fm, widgetModel.fm_title);
            rv.setTextViewText(R.id.widget_tv_video, widgetModel.live_title);
            rv.setTextViewText(R.id.widget_tv_books, widgetModel.shop_title);

            // click
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    new Intent(context, FMDetailActivity.class).putExtra("fm_id", widgetModel.fm_id).putExtra("isPush", true).putExtra("isFromOtherPager", true), PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.widget_ll_fm, pendingIntent);

            PendingIntent pendingIntent2 = PendingIntent.getActivity(context, 0,
                    new Intent(context, BrowserActivity.class).putExtra("BROWSER_URL_INFO", widgetModel.shop_url).putExtra("isPush", true), PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.widget_tv_books, pendingIntent2);

            PendingIntent pendingIntent4 = PendingIntent.getActivity(context, 0,
                    new Intent(context, HandleQuestionActivity.class).putExtra("post_id", widgetModel.live_id).putExtra("isPush", true), PendingIntent.FLAG_CANCEL_CURRENT);
            // The live section opens HandleQuestionActivity with live_id as post_id, as in the
            // widget provider.
            rv.setOnClickPendingIntent(R.id.widget_ll_video, pendingIntent4);

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName componentName = new ComponentName(context, AppWidgetProvider42.class);
            // Pushes the views to all instances of AppWidgetProvider42, not to the receiver's own
            // class.
            appWidgetManager.updateAppWidget(componentName, rv);
        }
    }

    /**
     * 未读消息透传处理
     * @param data
     */
    private void handleUnreadPush(String data) {
        // Runs two independent steps on the same model: first a stored notify record chosen by
        // target_type, then either a foreground event or a system notification chosen by act_type.
        if (!TextUtils.isEmpty(data)) {
            LogUtil.debug(getClass().getSimpleName(), data);
            PushUnReadQuestionModel unReadQuestionModel = HttpUtils.parseJson(data, PushUnReadQuestionModel.class);
            // Only for act_type "1" with a user id: target_type "1" saves a record of kind 1, "2"
            // saves kind 5, and any other target type saves nothing.
            if (unReadQuestionModel != null && !TextUtils.isEmpty(unReadQuestionModel.user_id) && unReadQuestionModel.act_type.equals("1")) {
                if ("1".equals(unReadQuestionModel.target_type)) {
                    UserNotifyDao.getInstance().saveNotify(unReadQuestionModel.user_id, 1, 1, "", false);
                } else if ("2".equals(unReadQuestionModel.target_type)) {
                    UserNotifyDao.getInstance().saveNotify(unReadQuestionModel.user_id, 5, 1, "", false);
                }
            }
            UserInfoModelNew userInfoModelNew = SpUtils.getUserInfo();
            if (unReadQuestionModel != null) {
                // For act_type "0" with the app in the foreground, a kind 4 record is saved for
                // the stored user and OnNewNotificationEvent is posted on the EventBus. In the
                // background a system notification is shown instead.
                if (unReadQuestionModel.act_type.equals("0")) {
                    if (AppUtils.isAppOnTop()) {
                        UserNotifyDao.getInstance().saveNotify(userInfoModelNew.user_id, 4, 1, "", false);
                        LogUtil.debug(getClass().getSimpleName(), "isRunningForeground");
                        OnNewNotificationEvent onNewNotificationEvent = new OnNewNotificationEvent();
                        onNewNotificationEvent.type = 4;
                        onNewNotificationEvent.isReceive = true;
                        onNewNotificationEvent.content = "sys#" + 0;
                        EventBus.getDefault().post(onNewNotificationEvent);
                    } else {
                        if (TextUtils.isEmpty(unReadQuestionModel.user_id)) {
                            // An empty user_id falls back to 0 for the notification's integer
                            // argument.
                            AppUtils.showPushNotification(unReadQuestionModel, AppConstants.SYSTEM_NOTIFY_TITLE, 0);
                        } else {
                            // A non-numeric user_id makes parseInt throw here; nothing catches it
                            // locally, so it ends in the catch in onReceive and no notification is
                            // shown.
                            AppUtils.showPushNotification(unReadQuestionModel, AppConstants.SYSTEM_NOTIFY_TITLE, Integer.parseInt(unReadQuestionModel.user_id));
                        }
                    }
                } else {
                    // Other act_type values notify only in the background; a user_id that fails to
                    // parse falls back to 1 through the catch.
                    if (!AppUtils.isAppOnTop()) {
                        try {
                            AppUtils.showPushNotification(unReadQuestionModel, "高考帮", Integer.parseInt(unReadQuestionModel.user_id));
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppUtils.showPushNotification(unReadQuestionModel, "高考帮", 1);
                        }
                    }
                }
            }
        }
    }

    /**
     * 行为推送
     * @param data
     */
    private void showNewsPush(String data) {
        // Routes by the type string to one activity with that activity's extras. The value field
        // holds an id, a URL or a tab number depending on the type, and unknown types show
        // nothing.
        PushNotificationModel pushNotificationModel = HttpUtils.parseJson(data, PushNotificationModel.class);
        if (pushNotificationModel != null) {
            // The fallback here is 100, unlike the 110 used by the question and splash handlers.
            int userId = parseUserId(100);
            if ("newstab".equals(pushNotificationModel.type)) {
                int index = 0;
                try {
                    // Example: value "3" gives tab index 2; a value that cannot be parsed leaves
                    // index at 0.
                    index = Integer.parseInt(pushNotificationModel.value) - 1; //新闻索引有区别
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Bundle bundle = new Bundle();
                bundle.putInt(NewsIndexActivity.TAB_INDEX_FLAG, index);
                bundle.putBoolean("isPush", true);
                AppUtils.showNotification(NewsIndexActivity.class, bundle, pushNotificationModel.title, pushNotificationModel.desc, userId);

            } else if ("news".equals(pushNotificationModel.type)) {
                Bundle bundle = new Bundle();
                // For "news", value is an id passed with NEWS_DETAIL_URL to buildUrl; for "ad"
                // below, value is used directly as the URL.
                bundle.putString("BROWSER_URL_INFO", HttpUtils.buildUrl(AppConstants.NEWS_DETAIL_URL,
                        pushNotificationModel.value));
                bundle.putBoolean("isPush", true);
                bundle.putInt("SHARE_OPT_TYPE", 2);
                AppUtils.showNotification(BrowserActivity.class, bundle, pushNotificationModel.title, pushNotificationModel.desc, userId);
            } else if ("ad".equals(pushNotificationModel.type)) {
                Bundle bundle = new Bundle();
                bundle.putString("BROWSER_URL_INFO", pushNotificationModel.value);
                bundle.putBoolean("isPush", true);
                bundle.putInt("SHARE_OPT_TYPE", 0);
                AppUtils.showNotification(BrowserActivity.class, bundle, pushNotificationModel.title, pushNotificationModel.desc, userId);
            } else if ("postdetail".equals(pushNotificationModel.type)) {
                Bundle bundle = new Bundle();
                bundle.putString("post_id", pushNotificationModel.value);
                bundle.putString("post_title", "");
                bundle.putBoolean("isPush", true);
                bundle.putString("intentReplyId", "zero");
                bundle.putString("intentReplyReplyId", "zero");
                // Post details open with both reply ids set to "zero", as for "dayi"; the question
                // handler above sets only intentReplyReplyId.
                AppUtils.showNotification(PostDetailActivity.class, bundle, pushNotificationModel.title, pushNotificationModel.desc, userId);
            } else if ("dayi".equals(pushNotificationModel.type)) {
                Bundle bundle = new Bundle();
                bundle.putString("post_id", pushNotificationModel.value);
                bundle.putString("post_title", "");
                bundle.putBoolean("isPush", true);
                bundle.putString("intentReplyId", "zero");
                bundle.putString("intentReplyReplyId", "zero");
                AppUtils.showNotification(HandleQuestionActivity.class, bundle, pushNotificationModel.title, pushNotificationModel.desc, userId);
            } else if ("toupiao".equals(pushNotificationModel.type)) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isPush", true);
                bundle.putString("post_id", pushNotificationModel.value);
                AppUtils.showNotification(VoteDetailActivity.class, bundle, pushNotificationModel.title, pushNotificationModel.desc, userId);
            } else if ("subject".equals(pushNotificationModel.type)) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isPush", true);
                bundle.putString("subject_id", pushNotificationModel.value);
                AppUtils.showNotification(TopicDetailActivity.class, bundle, pushNotificationModel.title, pushNotificationModel.desc, userId);
            } else if ("school".equals(pushNotificationModel.type)) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isPush", true);
                // "school" reuses the "subject_id" key, but the target is BxbActivity.
                bundle.putString("subject_id", pushNotificationModel.value);
                AppUtils.showNotification(BxbActivity.class, bundle, pushNotificationModel.title, pushNotificationModel.desc, userId);
            }
        }
    }

    /**
     * Reads the stored user info and returns its user_id as an int. Any exception, including a
     * null model or a non-numeric id, returns defaultUserId. Example: "42" gives 42, and "abc"
     * gives the default.
     */
    private int parseUserId(int defaultUserId) {
        UserInfoModelNew userInfoModelNew = SpUtils.getUserInfo();
        int userId = defaultUserId;
        try {
            userId = Integer.parseInt(userInfoModelNew.user_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userId;
    }

    /**
     * 首页推送
     * @param data
     */
    private void showSplashPush(String data) {
        // The payload is parsed only for its alert text; the Bundle stays empty, so the splash
        // activity opens without extras.
        PushUnReadQuestionModel pushUnReadQuestionModel = HttpUtils.parseJson(data, PushUnReadQuestionModel.class);
        if (pushUnReadQuestionModel != null) {
            int userId = parseUserId(110);
            Bundle bundle = new Bundle();
            AppUtils.showNotification(SplashActivity1.class,
                    bundle, "高考帮", pushUnReadQuestionModel.alert, userId);
        }
    }
}
