/*
 * Lets download screens start and bind to DLLessonService and later unbind from it, using a
 * caller-supplied ServiceConnection.
 */
package com.jalsaza.universitystrategy.base;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.jalsaza.universitystrategy.service.DLLessonService;

public abstract class BaseDownLessonActivity extends BaseLoadActivity {

    protected void bindDownLessonService(ServiceConnection serviceConnection) {
        try {
            Intent serviceIntent = new Intent(this, DLLessonService.class);
            // Restricts the intent to this app's package.
            serviceIntent.setPackage("com.jalsaza.universitystrategy");
            if (serviceConnection != null) {
                // Starting before binding keeps the service running after unbind until it is
                // stopped.
                startService(serviceIntent);
                bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
            // Failures to start or bind are printed and swallowed.
            e.printStackTrace();
        }
    }

    protected void unbindDownLessonService(ServiceConnection serviceConnection) {
        if (serviceConnection != null) {
            // Must match an earlier successful bind with the same connection.
            unbindService(serviceConnection);
        }
    }
}
