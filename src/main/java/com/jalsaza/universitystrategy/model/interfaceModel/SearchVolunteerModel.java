/*
 * Response for a school search, with paging fields and a list of schools. Each school extends
 * SchoolInfo with yearly score rows. The text fields start as empty strings, so an unset value
 * reads as empty rather than null.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import com.jalsaza.universitystrategy.model.usuallyModel.SchoolInfo;

import java.util.List;

public class SearchVolunteerModel extends InterfaceResponseBase {
    public SearchSchoolListModel res;

    /**
     * The inner classes here are non-static, so each instance needs an enclosing
     * SearchVolunteerModel.
     */
    public class SearchSchoolListModel {
        public String pagesize = "";
        public String break_count = "";
        public String total = "";
        public List<SearchSchoolModel> school_list;
    }

    public class SearchSchoolModel extends SchoolInfo {
        public List<SearchSchoolItemModel> score_list;
    }

    public class SearchSchoolItemModel {
        public String year = "";
        public String avg = "";
        public String weici = "";
        public String shengkong = "";
        public String luqurenshu = "";
    }
}
