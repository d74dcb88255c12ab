/*
 * Response for an area search: res gives hot cities, top schools and per-city school info. Each
 * city is an id, a name and a school count, all as text.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import com.jalsaza.universitystrategy.model.usuallyModel.SchoolInfo;

import java.util.List;

public class SearchSchByAreaModel extends InterfaceResponseBase {
    public SearchSchoolByAreaListModel res;

    //搜索学校数据
    public static class SearchSchoolByAreaListModel {
        public List<CityInfoModel> hot_city;
        public List<SchoolInfo> top_school_list;
        public List<CityInfoModel> city_school_info;
    }

    //城市数据
    public static class CityInfoModel {
        public String city_id;
        public String city_name;
        public String school_count;
    }
}
