/*
 * Builds the AMap location options used for locating. Each call returns a new option set for one
 * device-sensor fix, with a 30-second HTTP timeout and address lookup.
 */
package com.jalsaza.universitystrategy.utils;

import com.amap.api.location.AMapLocationClientOption;

/**
 * 定位参数
 */
public class LocationOptionUtil {

    /**
     * 仅设备GPS定位（不经高德定位服务器）、单次定位，30秒超时，需要地址信息
     */
    public static AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
        option.setOnceLocation(true);
        option.setHttpTimeOut(30000);
        option.setNeedAddress(true);
        return option;
    }
}
