/*
 * res holds two lists: the user's plans and the plan modes on offer.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class WordsSettingResponseModel extends InterfaceResponseBase {


    public ResBean res;

    public static class ResBean {
        public List<UserPlanBean> user_plan;
        public List<PlanModeBean> plan_mode;

        /**
         * Lighter than WordsDetailResponseModel's UserPlanBean, without target_day_num, sum_day or
         * target_name.
         */
        public static class UserPlanBean {
            public String id;
            public String user_id;
            public String target_status;
            public String success_time;
            public String start_time;
            public String end_time;
            public String target_type;
            public String active;
        }

        /**
         * These fields mirror TargetName in WordsDetailResponseModel: target_id, name and desc.
         */
        public static class PlanModeBean {
            public String target_id;
            public String name;
            public String desc;
        }
    }
}
