/*
 * Paged school search result. res holds pagesize, break_count and total as strings, plus
 * school_list. Each school adds a score_list to the SchoolInfo fields, with one row per year
 * holding avg, weici, shengkong and luqurenshu. The string fields are declared with an
 * empty-string default.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import com.jalsaza.universitystrategy.model.usuallyModel.BaseDataProvider;
import com.jalsaza.universitystrategy.model.usuallyModel.SchoolInfo;

import java.util.List;

public class SearchVolunteerResponseModel extends InterfaceResponseBase {
    public SearchSchoolListModel res;

    public class SearchSchoolListModel extends BaseDataProvider{
        public String pagesize = "";
        public String break_count = "";
        public String total = "";
        public List<SearchSchoolModel> school_list;

    }
    public class SearchSchoolModel extends SchoolInfo {
        public List<SearchSchoolItemModel> score_list;
    }
    public class SearchSchoolItemModel extends BaseDataProvider{
        public String year = "";
        public String avg = ""; // 分数
        public String weici = ""; // 位次
        public String shengkong = "";
        public String luqurenshu = "";
    }

}
