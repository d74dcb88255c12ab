/*
 * Keeps the running Application reachable through getInstance and sets up SpUtils storage at
 * start. It creates one Baidu LocationClient on first request and reuses it after that.
 * getInstance returns null until onCreate has run.
 */
package com.jalsaza.universitystrategy;

import android.app.Application;

import com.baidu.location.LocationClient;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.SpUtils;

/**
 * 应用入口：保存全局实例，启动时初始化本地存储
 */
public class GKApplication extends Application {
    private static GKApplication instance;
    private LocationClient locationClient;

    public static GKApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before SpUtils.init so anything that reaches getInstance during that setup gets this
        // object.
        instance = this;
        SpUtils.init(this);
    }

    /**
     * 定位客户端，整个应用共用一个
     */
    public LocationClient getLocationClient() {
        if (locationClient == null) {
            locationClient = new LocationClient(this);
        }
        return locationClient;
    }

    public boolean isLogin() {
        return AppUtils.isUserLoggedIn();
    }

    /**
     * The older screens show their cached reply before asking the server; the cache is always on.
     */
    public boolean isUseCache() {
        return true;
    }
}
