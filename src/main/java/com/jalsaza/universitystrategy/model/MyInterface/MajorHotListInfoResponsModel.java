/*
 * Response for the major list: a total and a res holding its own total and the list of major id
 * and name pairs.
 */
package com.jalsaza.universitystrategy.model.MyInterface;

import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;

import java.util.List;

/**
 * 选专业的列表数据结构
 */

public class MajorHotListInfoResponsModel extends InterfaceResponseBase{
    public static class MajorSearchHotInfoModel {
        public String total;
        public List<MajorSearchHotInfoBaseModel> major_list;
    }
    public String total;
    public MajorSearchHotInfoModel res;
}
