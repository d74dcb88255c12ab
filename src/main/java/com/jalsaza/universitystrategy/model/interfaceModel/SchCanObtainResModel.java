/*
 * Response whose res wraps a school list. Each entry gives the school id and name, a focus flag,
 * the plan count, a low value and the major rate, all as text.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class SchCanObtainResModel extends InterfaceResponseBase {
    public SchoolCanObtainResModel res;
    public static class SchoolCanObtainResModel {
        public List<SchoolCanObtainInfomodel> school_list;
    }

    public static class SchoolCanObtainInfomodel {
        public String uni_id;
        public String uni_name;
        public String is_focus;
        public String plan_num;
        public String low;
        public String major_rate;
    }
}
