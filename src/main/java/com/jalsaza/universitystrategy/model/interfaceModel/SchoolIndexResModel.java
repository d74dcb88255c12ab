/*
 * Response for the school home page: res gathers a school list, a rank list and a list of tags.
 * Each tag is an id and name pair.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import com.jalsaza.universitystrategy.model.usuallyModel.SchoolInfo;
import com.jalsaza.universitystrategy.model.usuallyModel.SchoolRankItem;

import java.util.List;

/*
 * 高校主页数据
 * */
public class SchoolIndexResModel extends InterfaceResponseBase {
    public SchoolIndexListModel res;

    /**
     * Any of the three lists is null until it is set.
     */
    public static class SchoolIndexListModel {
        public List<SchoolInfo> school_list;
        public List<SchoolRankItem> rank_list;
        public List<SchoolTagModel> tag_list;
    }

    /**
     * A school tag (a group of schools) that the school tab lists.
     */
    public static class SchoolTagModel {
        public String tag_id;
        public String tag_name;
    }
}
