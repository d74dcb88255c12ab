/*
 * Teacher subscription response: each MyTeacherModel carries ids, a start and expiry window, an
 * active flag, a room id, and lists of teacher info and user activity.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class MyTeachersModel extends InterfaceResponseBase {

    public List<MyTeacherModel> res;

    public static class MyTeacherModel {

        public String id;
        public String user_id;
        public String teacher_id;
        public String start_time;
        public String expire_time;
        public String active;
        public String room_id;
        public List<TeacherListModel> teacher_info;//老师信息
        public List<UserActiveModel> user_active;//用户信息
        /**
         * The only field with an initializer: -1 marks it as not yet set, since a long would
         * otherwise default to 0, which could be mistaken for a real time.
         */
        public long lastTime=-1;
    }

    public static class UserActiveModel {

        public String user_id;
        public String start_time;
        public String expire_time;
        public String expire_day;
    }

}
