/*
 * Holds the parsed response for a plan settings request. Its res field carries the user's plan
 * records and the list of available plan modes, each as a list of small beans whose fields are all
 * strings.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class WordsSettingModel extends InterfaceResponseBase{



    public ResBean res;

    public static class ResBean {

        public List<UserPlanBean> user_plan;

        public List<PlanModeBean> plan_mode;

        /**
         * Every field is kept as a raw string, including the times and the status flags, so
         * callers must parse these values themselves.
         */
        public static class UserPlanBean {
            public String id;
            public String user_id;
            public String target_status;
            public String target_type;
            public String start_time;
            public String end_time;
            public String active;
            public String success_time;
        }

        public static class PlanModeBean {
            public String name;
            public String desc;
            public String target_id;
        }
    }
}
