/*
 * Response wrapper whose ResBean reports plan progress. It holds a completed count, a daily
 * english and chinese pair, day_info entries and user_plan entries. WordCalenderModel reuses
 * UserPlanBean from here.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class WordsResponseModel extends InterfaceResponseBase {


    public ResBean res;

    public static class ResBean {

        public String plan_complete_num;  //打卡完成的单词

        public DayAlertBean day_alert;
        public static class DayAlertBean {
            public String english;
            public String chinese;
        }

        public static class UserPlanBean {

            public String start_time;
            public String end_time;
            public String success_time;
            public String target_day_num;
            public String active;
            public String target_type;   //xxcj/vip_word/zkcj/miss_word/gkcj/list_word
            public String target_status;
            public String sum_day;
        }

        /**
         * A list, although each DayInfoBean holds one set of totals. Check that it is not empty
         * before taking an element.
         */
        public List<DayInfoBean> day_info;
        public List<UserPlanBean> user_plan;

        public static class DayInfoBean {

            public String today_success; //今日已完成
            public String total_day;     //总打卡天数
            public String now_day;       //当前第几天
            public String total_word;  //累计完成果
        }
    }
}
