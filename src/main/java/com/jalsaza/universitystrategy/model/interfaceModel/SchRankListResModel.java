/*
 * Response for a ranked school list, with paging text fields and SchoolInfo entries.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import com.jalsaza.universitystrategy.model.usuallyModel.SchoolInfo;

import java.util.List;

public class SchRankListResModel extends InterfaceResponseBase {
    public SchoolRankList res;
    /**
     * A non-static inner class, so instances need an enclosing SchRankListResModel.
     */
    public class SchoolRankList {
        public String pagesize;
        public String break_count;
        public String total;
        public List<SchoolInfo> school_list;
    }
}
