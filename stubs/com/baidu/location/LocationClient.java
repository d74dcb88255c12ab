/*
 * Stand-in for Baidu's location SDK LocationClient (com.baidu.location), which can't be had here:
 * it hands on to the device's own location: once started it hands its listeners one result, on the
 * main thread, the last known position of Android's LocationManager (GPS, else network), or, when
 * the device has none or the app may not read it, that no location could be had
 * (TypeCriteriaException).
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private final Context context;
    private boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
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
                    BDLocation location = lastKnown();
                    for (BDLocationListener listener : listeners) {
                        listener.onReceiveLocation(location);
                    }
                }
            }
        });
    }

    private BDLocation lastKnown() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (gps != null) {
                return new BDLocation(BDLocation.TypeGpsLocation, gps.getLatitude(), gps.getLongitude());
            }
            Location network = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (network != null) {
                return new BDLocation(BDLocation.TypeNetWorkLocation, network.getLatitude(), network.getLongitude());
            }
        } catch (SecurityException e) {
            // the app was not allowed the location
        }
        return new BDLocation(BDLocation.TypeCriteriaException, 0, 0);
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }
}
