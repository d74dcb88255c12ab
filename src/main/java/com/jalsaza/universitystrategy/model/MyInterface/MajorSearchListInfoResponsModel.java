/*
 * Major search response whose res splits results into two lists, benke and zhuanke, each with a
 * matching total in MajorTotal; the lists hold id and name pairs.
 */
package com.jalsaza.universitystrategy.model.MyInterface;

import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;

import java.util.List;

/**
 * 选专业的列表数据结构
 */

public class MajorSearchListInfoResponsModel extends InterfaceResponseBase{
    public static class MajorTotal{
        public String benke;
        public String zhuanke;

    }
    public static class MajorSearchListInfo {
        public List<MajorSearchHotInfoBaseModel> benke;
        public List<MajorSearchHotInfoBaseModel> zhuanke;
    }

    public static class MajorSearchListInfoModel {
        public MajorTotal total;
        public MajorSearchListInfo major_list;
    }
    public MajorSearchListInfoModel res;
}
