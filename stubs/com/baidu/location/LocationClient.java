/*
 * Stand-in for Baidu's location SDK LocationClient (com.baidu.location), which can't be had here:
 * no location service can be reached, so once started it hands its listeners one result, on the
 * main thread, saying no location could be had (TypeCriteriaException).
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        started = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (started) {
                    BDLocation none = new BDLocation(BDLocation.TypeCriteriaException, 0, 0);
                    for (BDLocationListener listener : listeners) {
                        listener.onReceiveLocation(none);
                    }
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }
}
