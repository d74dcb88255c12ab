/*
 * Response for a major list, with paging text fields and entries giving the school id and name,
 * major id and name, batch, average and year.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class SpecialtyListModel extends InterfaceResponseBase {
    public ToolSpecialtyListModel res;

    //专业响应数据
    public static class ToolSpecialtyListModel {
        /**
         * Paging values are strings, so parse them before comparing them or counting pages.
         */
        public String pagesize;
        public String total;
        public String break_count;
        public List<ToolSpecialtyItemModel> list;
    }

    //专业详细模型数据
    public static class ToolSpecialtyItemModel {
        public String uni_id;
        public String uni_name;
        public String major_id;
        public String major_name;
        public String batch;
        public String avg;
        public String year;
    }
}
