/*
 * Home screen response: res holds a ResBean that mixes scalar strings and ints with nested section
 * beans, and several sections nest further (DayHotBean to DayHotData to DayHotDataDetail,
 * QiangBean to QiangTiBean). The DayHotBean, QiangBean and TodayBuyBean sections each carry an int
 * index beside their content.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.ArrayList;

public class HomeRespModel extends InterfaceResponseBase {


    public ResBean res;

    public static class ResBean {
        public String feed_num;
        /**
         * Because this is a primitive int, it holds 0 when never set, and that cannot be told
         * apart from an explicit 0.
         */
        public int is_bind_school;

        public String gaokao_djs;
        public String school_name;


        public ArrayList<FunctionIconBean> function_icon;
        public ArrayList<FeedBaseBean> feed_data;
        public DayWordBean day_word;
        public TodayBuyBean today_buy;
        public QiangBean qiang;
        public DayHotBean day_hot;
        public BenXiaoInfo benxiao_info;
    }


    public static class BenXiaoInfo {
        public String school_name;
        public String img;
        public String school_id;
        public String subject_id;
        /**
         * Primitive int, so it defaults to 0 when absent, just like is_bind_school.
         */
        public int dynamic_num;
    }

    public static class DayHotBean {
        /**
         * Nothing here ties index to the size or order of data; it is a separate number.
         */
        public int index;
        public ArrayList<DayHotData> data;
    }

    public static class DayHotData {
        public String icon;
        public int type;//1:第五标题的icon,2:第五标题的数据
        public ArrayList<DayHotDataDetail> data;
    }

    public static class DayHotDataDetail {
        public String label;
        public String redirect_value;
        public int redirect_type;//redirect_type:0-内容static中跳转,html,url 1小程序跳转3.app跳转类型2级
//        1:mooc课程 2:课程详情 3:课程购买页 4:课程试听 5:学派 6:家长学校 7:考场实战 8:学派话题
        public String title;
        public String type_name;
        public String img;
        public String publish_time;
    }

    public static class QiangBean {
        public int index;
        public QiangTiBean data;
    }

    public static class QiangTiBean {
        /**
         * begin_period and stop_period are separate lists, and nothing keeps them the same length,
         * so pairing them by position needs a bounds check.
         */
        public ArrayList<String> begin_period;
        public ArrayList<String> stop_period;
    }

    public static class DayWordBean {
        public String english;
        public String chinese;
        public String audio;
        public String id;
    }

    public static class TodayBuyBean {
        public String url;
        public int index;
    }
}
