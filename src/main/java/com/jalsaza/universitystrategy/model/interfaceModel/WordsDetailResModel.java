/*
 * Response wrapper whose ResBean gathers the word list, the user's plans and per-day progress.
 * UserPlanBean and DayInfoBean here are separate types from the like-named ones in
 * WordsResponseModel.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class WordsDetailResModel extends InterfaceResponseBase {

    public ResBean res;

    public static class ResBean {

        public List<WordsInfoModel> word_list;
        public List<UserPlanBean> user_plan;

        public static class TargetName {
            public String name;
            public String desc;
            public String target_id;
        }

        public List<DayInfoBean> day_info;

        /**
         * Adds id, user_id and target_name beyond WordsResponseModel.ResBean.UserPlanBean, so
         * instances of the two cannot be used in place of each other.
         */
        public static class UserPlanBean {

            public String start_time;
            public String end_time;
            public String success_time;
            public String target_day_num;
            public String active;
            public String id;
            public String target_status;  //0/已完成 1/正在打卡
            public String sum_day;
            public String target_type;
            public String user_id;
            public TargetName target_name;
        }

        public static class DayInfoBean {

            public String today_success;  //今日已完成
            public String total_day;  // 总打卡天数
            public String now_day;   //当前第几天
            public String total_word;   //累积完成单词
        }
    }
}
