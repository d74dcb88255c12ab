package com.jalsaza.universitystrategy.utils;

import com.amap.api.location.AMapLocationClientOption;

/**
 * 定位参数
 */
public class LocationOptionUtil {

    /**
     * 高精度、单次定位，30秒超时，需要地址信息
     */
    public static AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setOnceLocation(true);
        option.setHttpTimeOut(30000);
        option.setNeedAddress(true);
        return option;
    }
}
