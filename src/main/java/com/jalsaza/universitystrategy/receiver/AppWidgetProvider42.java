/*
 * Keeps a home-screen widget filled with daily content fetched from the server. onEnabled writes
 * the widget flag to preferences and schedules a repeating alarm that starts UpdateService.
 * onDisabled clears the flag and cancels that alarm. onUpdate and the service both go through the
 * static loadWidgetData, which requests the widget data for the stored user and passes the
 * response to updateViews. updateViews builds RemoteViews for the layout, fills the text fields,
 * attaches click targets for the FM, shop, calendar and live sections, and pushes the views to
 * every instance of this provider.
 */
package com.jalsaza.universitystrategy.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.Time;
import android.widget.RemoteViews;

import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.BrowserActivity;
import com.jalsaza.universitystrategy.activity.FMDetailActivity;
import com.jalsaza.universitystrategy.activity.HandleQuestionActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.WidgetModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;

public class AppWidgetProvider42 extends AppWidgetProvider {
    /**
     * PendingIntent that starts UpdateService from the repeating alarm; it is set in onEnabled and
     * rebuilt in onDisabled when this instance does not hold it.
     */
    private PendingIntent alarmIntent;

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // Reverses the true written in onEnabled, so the stored flag follows the widget's removal.
        SpUtils.putBoolean("isWidget", false);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // 每次广播都会新建接收器实例，需重新构造同一个 PendingIntent 才能取消闹钟
        if (alarmIntent == null) {
            // Uses the same request code, target and flags as onEnabled, so the system matches
            // this to the alarm's existing PendingIntent and cancel removes that alarm.
            alarmIntent = PendingIntent.getService(context, 0,
                    new Intent(context, UpdateService.class), 0);
        }
        if (alarmIntent != null) {
            alarmManager.cancel(alarmIntent);
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // The first trigger time is the current wall-clock time, so the first refresh fires at
        // once instead of a minute later.
        Time time = new Time();
        time.setToNow();
        alarmIntent = PendingIntent.getService(context, 0,
                new Intent(context, UpdateService.class), 0);
        // The alarm uses RTC rather than RTC_WAKEUP, so a refresh that falls due while the device
        // sleeps waits until it wakes.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // 每分钟刷新一次挂件
        alarmManager.setRepeating(AlarmManager.RTC, time.toMillis(true), 60 * 1000L, alarmIntent);
        SpUtils.putBoolean("isWidget", true);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only delegates; the base class routes the widget broadcasts to onEnabled, onDisabled and
        // onUpdate.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // appWidgetIds is ignored because updateViews replaces the views of all instances through
        // the provider's ComponentName.
        loadWidgetData(context);
    }

    /**
     * Static so UpdateService can call it without a provider instance. The URL is built from
     * WIDGET_DATA_URL, the stored user id and a token computed from that id, and the response
     * arrives asynchronously in the listener.
     */
    public static void loadWidgetData(final Context context) {
        UserInfoModelNew userInfo = SpUtils.getUserInfo();
        String url = HttpUtils.buildUrl(AppConstants.WIDGET_DATA_URL, userInfo.user_id, AppUtils.computeUserToken(userInfo.user_id));
        HttpUtils.getInstance().request(url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                updateViews(context, response);
            }
        });
    }

    /**
     * When parsing fails or res is null, nothing is pushed and the widget keeps its previous
     * views.
     */
    private static void updateViews(Context context, String responseBody) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.appwidget_provider42);
        WidgetModel widgetModel = HttpUtils.parseJson(responseBody, WidgetModel.class);
        if (widgetModel != null && widgetModel.res != null) {
            rv.setTextViewText(R.id.widget_tv_year, widgetModel.res.current_year);

            rv.setTextViewText(R.id.widget_tv_day, widgetModel.res.dayart_date);
            // The day count is split into three single-digit views from the right; with an empty
            // days value those three views are left unchanged.
            if (!TextUtils.isEmpty(widgetModel.res.days)) {
                String day = widgetModel.res.days;
                int len = day.length();
                // Example: "125" gives day01 "1", day02 "2", day03 "5"; "7" gives "0", "0", "7";
                // "1234" shows only the last three digits "2", "3", "4".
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

            rv.setTextViewText(R.id.widget_tv_day_desc, widgetModel.res.dayart_title);
            rv.setTextViewText(R.id.widget_tv_fm, widgetModel.res.fm_title);
            rv.setTextViewText(R.id.widget_tv_video, widgetModel.res.live_title);
            rv.setTextViewText(R.id.widget_tv_books, widgetModel.res.shop_title);

            // click
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    new Intent(context, FMDetailActivity.class).putExtra("fm_id", widgetModel.res.fm_id).putExtra("isPush", true).
                            putExtra("isFromOtherPager", true), PendingIntent.FLAG_CANCEL_CURRENT);
            // FLAG_CANCEL_CURRENT replaces an older PendingIntent for the same target, so a click
            // carries this response's ids. The three activity intents share request code 0 but
            // stay distinct because their target components differ.
            rv.setOnClickPendingIntent(R.id.widget_ll_fm, pendingIntent);

            PendingIntent pendingIntent2 = PendingIntent.getActivity(context, 0,
                    new Intent(context, BrowserActivity.class).putExtra("BROWSER_URL_INFO", widgetModel.res.shop_url).putExtra("isPush", true), PendingIntent.FLAG_CANCEL_CURRENT);
            rv.setOnClickPendingIntent(R.id.widget_tv_books, pendingIntent2);

            // Implicit broadcast for the calendar reminder; the whole model rides along as the
            // "ext" extra, in the form CalanderReceiver reads back with getSerializableExtra.
            Intent intent = new Intent("com.jalsaza.universitystrategy.calander");
            intent.putExtra("ext", widgetModel);
            // FLAG_UPDATE_CURRENT keeps the existing broadcast PendingIntent but overwrites its
            // extras with the model from this response.
            PendingIntent pendingIntent5 = PendingIntent.getBroadcast(context, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.iv_add_alarm, pendingIntent5);

            PendingIntent pendingIntent4 = PendingIntent.getActivity(context, 0,
                    new Intent(context, HandleQuestionActivity.class).putExtra("post_id", widgetModel.res.live_id).putExtra("isPush", true), PendingIntent.FLAG_CANCEL_CURRENT);
            rv.setOnClickPendingIntent(R.id.widget_ll_video, pendingIntent4);

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName componentName = new ComponentName(context, AppWidgetProvider42.class);
            // Replaces the views of every widget instance of this provider at once.
            appWidgetManager.updateAppWidget(componentName, rv);
        }
    }

}
