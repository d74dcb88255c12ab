/*
 * Response for a wish list: res pairs the user's own score, batch, date and weici with a list of
 * wishes. Each wish names a school and gives its plan count, low value, major rate and major
 * names.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class RobotVolunsResult extends InterfaceResponseBase {
    /**
     * Fixed Java serialization id. Keep it unchanged when fields are edited.
     */
    private static final long serialVersionUID = -3281343103965847759L;
    public ResBean res;

    public static class ResBean {
        public MyInfoBean my_info;
        public List<WishListBean> wish_list;
    }

    public static class MyInfoBean {
        public String score;
        public String batch;
        public String date;
        public String weici;
    }

    public static class WishListBean {
        public String wish_id;
        public String uni_id;
        public String uni_name;
        public String major_rate;
        public String plan_num;
        public String low;
        public List<String> major_list;
    }
}
