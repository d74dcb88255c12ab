/*
 * Started by the widget's repeating alarm. It refreshes widget data when the stored "hasClock"
 * flag is true and otherwise stops itself.
 */
package com.jalsaza.universitystrategy.receiver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jalsaza.universitystrategy.utils.SpUtils;

public class UpdateService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        boolean hasClock = SpUtils.getBoolean("hasClock");
        if (hasClock) {
            AppWidgetProvider42.loadWidgetData(this);
        } else {
            stopSelf();
        }
    }
}
