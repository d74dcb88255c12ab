package com.jalsaza.universitystrategy.model.usuallyModel;

/**
 * 版本检查的结果
 */

public class CheckVersionResult {
    public int version; //最新版本号
    public String url; //apk下载地址
    public String verdesc; //版本说明
}
