/*
 * Flat holder for push widget data. global_type and live_type sit beside optional groups of fields
 * for FM, exam papers, live sessions, the daily article and the shop; all values are strings.
 */
package com.jalsaza.universitystrategy.model.MyInterface;

public class PushWidgetModel {
    public String global_type;
    public String live_type;
    //电台要用到的变量
    public String fm_title;
    public String fm_id;
    //试卷要用到的变量
    public String days;
    public String current_year;
    //直播要用到的变量
    public String live_id;
    public String live_start_time;
    public String live_end_time;
    public String live_title;

    //每日一文要用到的变量
    public String dayart_date;
    public String dayart_title;

    //商店要用到的变量
    public String shop_title;
    public String shop_url;

}
