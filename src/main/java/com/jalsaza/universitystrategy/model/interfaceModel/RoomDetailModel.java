/*
 * Describes a classroom: res holds stream links, prices, discount type, schedule, a group id and a
 * play status, plus a nested classroom video and a prepare-info block. RoomPrepareInfo and
 * RoomVideo share most fields but differ: the prepare info adds a play status and alert text,
 * while the video adds a live stream. The lists of user activity and teaching stats use types from
 * MyTeachersModel and TeacherListModel.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class RoomDetailModel extends InterfaceResponseBase {
    public RoomDetail res;

    public static class RoomDetail {
        public String live_stream;
        public String id;
        public String teacher_id;
        public String price;
        public String discount_type;
        public String name;
        public String desc;
        public String record_stream;
        public RoomVideo classroom_video;
        public String record_price_rate;
        public String start_time;
        public String end_time;
        public String price_discount;
        public String group_id;
        /**
         * This is an int that starts at -1, so an unset status reads -1. RoomPrepareInfo keeps its
         * play_status as text instead.
         */
        public int play_status = -1;
        public RoomPrepareInfo prepare_info;

        public List<MyTeachersModel.UserActiveModel> user_active;
        public List<TeacherListModel.Teach_stat> teach_stat;
    }

    public static class RoomPrepareInfo {
        public String buy_num;
        public String id;
        public String teacher_id;
        public String price;
        public String discount_type;
        public String name;
        public String desc;
        public String record_stream;
        public String start_date;
        public String end_date;
        public String play_status;
        public String play_status_alert;
    }

    public static class RoomVideo {
        public String buy_num;
        public String id;
        public String teacher_id;
        public String price;
        public String discount_type;
        public String name;
        public String desc;
        public String record_stream;
        public String start_date;
        public String end_date;
        public String live_stream;
    }
}
