/*
 * Adds the widget's live session to the device calendar when the calendar click broadcast arrives.
 * Nothing happens unless both write-storage and write-calendar permissions are already granted. It
 * takes the first calendar row from the provider and skips the insert when an event whose
 * ORIGINAL_ID equals the live id already exists. Otherwise it inserts an event spanning the parsed
 * start and end times, then a reminder row for that event, and reports the outcome in a toast.
 */
package com.jalsaza.universitystrategy.receiver;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.jalsaza.universitystrategy.model.interfaceModel.WidgetModel;
import com.jalsaza.universitystrategy.utils.LogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class CalanderReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            // The model arrives as the Serializable "ext" extra that the widget attaches to its
            // calendar click.
            WidgetModel widgetModel = (WidgetModel) intent.getSerializableExtra("ext");
            String calID = "";
            // Only the first calendar returned is used; when there are none, calID keeps its
            // initial value.
            Cursor cursor = context.getContentResolver().query(Uri.parse("content://com.android.calendar/calendars"), null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                calID = cursor.getString(cursor.getColumnIndex(CalendarContract.Calendars._ID));
            }
            if (widgetModel != null && widgetModel.res != null) {
                // The duplicate check is keyed on the live_id that is also written to ORIGINAL_ID
                // below, so a second click for the same session only shows a toast.
                if (hasCalendarEvent(context, widgetModel)) {
                    Toast.makeText(context, "日历薄已存在该提醒", Toast.LENGTH_SHORT).show();
                    return;
                }
                // 创建ContentProvider的键值对
                ContentValues values = new ContentValues();
                values.put(CalendarContract.Events.TITLE, widgetModel.res.live_title);
                values.put(CalendarContract.Events.DESCRIPTION, widgetModel.res.live_title);
                // 表示该事件属于哪个日历账户
                values.put("calendar_id", calID);
                // 转换时间格式
                String pattern = "yyyy-MM-dd HH:mm:ss";
                // SimpleDateFormat parses in the default time zone, which is the same zone written
                // to eventTimezone below, so the stored instants and the zone agree.
                SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
                long beginTime = 0l;
                long endTime = 0l;
                try {
                    beginTime = sdf.parse(widgetModel.res.live_start_time).getTime();
                    endTime = sdf.parse(widgetModel.res.live_end_time).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                    // If either timestamp fails to parse, no event is written and no toast is
                    // shown.
                    return;
                }
                String timeZone = TimeZone.getDefault().getID();
                values.put("eventTimezone", timeZone);
                values.put(CalendarContract.Events.DTSTART, beginTime);
                values.put(CalendarContract.Events.DTEND, endTime);
                values.put(CalendarContract.Events.ORIGINAL_ID, widgetModel.res.live_id);
                // HAS_ALARM set to 1 marks the event as having reminders; the matching reminder
                // row is inserted once the event id is known.
                values.put(CalendarContract.Events.HAS_ALARM, 1);
                // 插入事件
                Uri newEvent = context.getContentResolver().insert(Uri.parse("content://com.android.calendar/events"), values);
                if (newEvent != null) {
                    // 插入提醒方式
                    long id = Long.parseLong(newEvent.getLastPathSegment());
                    ContentValues reminderContentValues = new ContentValues();
                    reminderContentValues.put(CalendarContract.Reminders.EVENT_ID, id);
                    reminderContentValues.put(CalendarContract.Reminders.MINUTES, 10);
                    context.getContentResolver().insert(Uri.parse("content://com.android.calendar/reminders"), reminderContentValues);

                }
                if (cursor != null) {
                    cursor.close();
                }
                Toast.makeText(context, "在日历薄添加了提醒", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns true when any event row has ORIGINAL_ID equal to the model's live_id; if the query
     * returns no cursor, it reports false.
     */
    private boolean hasCalendarEvent(Context context, WidgetModel model) {
        boolean exists = false;
        Cursor cursor = null;
        cursor = context.getContentResolver().query(Uri.parse("content://com.android.calendar/events"), null, CalendarContract.Events.ORIGINAL_ID + " = ? ", new String[]{
                        model.res.live_id},
                null);
        if (cursor != null) {
            exists = cursor.getCount() != 0;
            cursor.close();
            LogUtil.debug("hasNotice", exists + "  flag");
        }

        return exists;
    }

}
