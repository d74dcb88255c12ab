/*
 * Response listing followed circles with ids, counts, title, image, type and school fields.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class FocusCircleBean extends InterfaceResponseBase {

    public List<FocusCircle> res;

    public static class FocusCircle {
        public String id;
        public String cid;
        public String post_num;
        public String title;
        public String join_num;
        public String img;
        public String type;
        public int high_school_id;
        public int send_type;
        public String sign_num;

        /**
         * 是否本校的圈子
         */
        public int is_benxiao;

        /**
         * Starts true for each new instance, so a circle counts as followed unless code sets it to
         * false.
         */
        public boolean isFocus = true;


    }
}
