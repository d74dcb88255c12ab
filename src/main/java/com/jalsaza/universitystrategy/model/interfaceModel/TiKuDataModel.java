/*
 * Response wrapper whose res is a list of TiKuData records. Each record holds a type code, a name,
 * a true_rate and two time values, all as Strings.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class TiKuDataModel extends InterfaceResponseBase {

    public List<TiKuData> res;

    public static class TiKuData {
        public String type;//"test_record",//test_record:摸考; test:测试; exercise:练习
        public String name;
        public String true_rate;
        public String record_id;
        public String done_time;
        public String create_time;
    }

}
