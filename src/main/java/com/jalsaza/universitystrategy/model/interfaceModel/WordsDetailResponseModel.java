package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

/**
 * 返回背单词的基础数据
 */

public class WordsDetailResponseModel extends InterfaceResponseBase {

    /**
     * Plans, day progress and the word list all arrive in one payload.
     */
    public ResBean res;

    public static class ResBean {
        public List<UserPlanBean> user_plan;

        public List<DayInfoBean> day_info;
        public List<WordsInfoModel> word_list;

        /**
         * Numeric counts and times are strings here. Parse them before doing date or count math.
         */
        public static class UserPlanBean {

            public String id; /*设置的方案 ID*/
            public String user_id; /*用户 ID*/
            public String target_day_num; /*每日背单词数*/
            public String sum_day; /*总共天数*/
            /**
             * Active and status flags are strings, so compare them as text, not as numbers.
             */
            public String active; /*是否已激活  1 是 2 否*/
            public String start_time; /*方案开始实行时间*/
            public String end_time; /*方案安排预计完成时间*/
            public String success_time; /*方案实际完成时间*/
            public String target_type; /* 单词方案的类型  0单词方案  1为听写方案*/
            public String target_status;/*方案状态  1 可设置方案，2 方案正在进行曲中，3 方案到期 4 方案已经废弃，-1方案已经删除  */
         /**
          * TargetName is declared in ResBean beside UserPlanBean, not inside it.
          */
         public TargetName target_name;



        }

        public static class TargetName {
            public String target_id; /*方案ID*/
            public String name;  /*方案名称*/
            public String desc;  /*方案描述*/



        }

        /**
         * Counts and the completion flag are strings as well.
         */
        public static class DayInfoBean {
            public String total_word; /*总共需完成单词数*/
            public String now_day;   /*当前背内容排序*/
            public String total_day; /*总天数*/
            public String today_success; /*今日是否完成*/


        }
    }

}
