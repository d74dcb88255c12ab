/*
 * Response for a school search, with paging fields and the list of schools in res.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class QueryAademyModel extends InterfaceResponseBase {
    public MajorQueryInfoAademyModel res;

    //寻找院校返回里面返回的数据
    public class MajorQueryInfoAademyModel {
        public String pagesize;
        public String total;
        public String break_count;
        public List<QueryAademyBaseModel> school_list;
    }
}
