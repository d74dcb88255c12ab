/*
 * Index page response: res holds list sections (ads, icons, red bags, shop parts, teachers, hot
 * items, live classes, news) and scalar header strings. TopAdBean, RedbagBean, ShopPartBean and
 * TodayHotBean are nested under ResBean, while the other element types are declared elsewhere.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.ArrayList;

public class IndexResponseModel extends InterfaceResponseBase {

    public ResBean res;

    public static class ResBean {
        public ArrayList<TopAdBean> top_ad;
        public ArrayList<FunctionIconBean> function_icon;
        public ArrayList<RedbagBean> redbag;
        public ArrayList<ShopPartBean> shop_part;
        public ArrayList<TeacherListModel2> teacher;
        public ArrayList<TodayHotBean> today_hot;
        public ArrayList<LiveListModel> live;
        public ArrayList<IndexSpeedNewsModel> speed_news;//快讯
        /**
         * today_buy is a plain string here, but HomeRespModel models it as a TodayBuyBean object,
         * so the two responses cannot share parsing for this key.
         */
        public String today_buy;
        public String current_year;//当前年份
        public String prov_id;//省id
        public String prov_name;//省名称
        /**
         * The countdown is text, so parse it before comparing, because "9" orders after "10" as a
         * string.
         */
        public String days;//高考倒计时
        public String title;//TAB页首页搜索的文案
        public String subtype;

        public static class TopAdBean {
            public String url;//类型：字符串 说明：广告链接地址
            public String summary;//类型：字符串 说明：广告标题
            public String pic;//类型：字符串 说明：广告图片
            /**
             * redirect_type is a string in the ad, red bag and hot beans, unlike the int
             * redirect_type in HomeRespModel.DayHotDataDetail, so compare these with equals.
             */
            public String redirect_type;//类型：字符串 说明：广告跳转类型
        }

        public static class RedbagBean {
            public String url;//类型：字符串 说明：icon链接地址
            public String icon;//类型：字符串 说明：icon图片地址
            public String redirect_type;//类型：字符串 说明：跳转类型
            public String id;
            public String title;
        }

        public static class ShopPartBean {
            public String url;//类型：字符串 说明：版块链接地址
            public String title;//类型：字符串 说明：版块名称
            public String img;//类型：字符串 说明：版块icon图片地址
        }

        public static class TodayHotBean {
            public String url;//类型：字符串 说明：热点链接地址
            public String title;//类型：字符串 说明：热点title
            public String intro;//类型：字符串 说明：热点简介
            public String redirect_type;//类型：字符串 说明：热点跳转类型
        }
    }

}
