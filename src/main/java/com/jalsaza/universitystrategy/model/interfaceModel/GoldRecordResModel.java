/*
 * Response whose res is a list of gold records, each a ResBean made only of string fields.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class GoldRecordResModel extends InterfaceResponseBase {

    public List<ResBean> res;

    public static class ResBean {
        public String id;
        public String user_id;
        public String act_type;
        public String act_val_type;
        public String gold_value;
        /**
         * Balances and the change amount are all strings, so callers must parse them before doing
         * arithmetic, and nothing here checks that they agree.
         */
        public String before_gold;
        public String after_gold;
        public String act_time;
        public String act_desc;
        public String act_name;
        public String act_userid;
        public String ext;
    }
}
