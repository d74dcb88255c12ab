/*
 * Response whose res gives the splash type, title, link, image and an api_domain value.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

/**
 * 闪屏
 */
public class SplashInfos extends InterfaceResponseBase {
    public SplashInfo res;

    public static class SplashInfo {
        public String type;
        public String img_title;
        public String href;
        public String image;
        public String api_domain; // 替换的api域名
    }
}
