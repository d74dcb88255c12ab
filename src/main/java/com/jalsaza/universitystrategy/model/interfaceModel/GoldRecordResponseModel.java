/*
 * Response whose res lists gold records. Each record describes one action with its actor, type,
 * time, name and value, and the balance before and after.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class GoldRecordResponseModel extends InterfaceResponseBase {

    public List<ResBean> res;

    public static class ResBean {
        public String id;
        public String user_id;
        public String act_userid;
        public String act_type;
        public String act_time;
        public String act_name;
        public String act_desc;
        public String act_val_type;
        /**
         * Every amount is a string, so gold_value, before_gold and after_gold need parsing before
         * they can be compared.
         */
        public String gold_value;
        public String after_gold;
        public String before_gold;
        public String ext;
    }
}
