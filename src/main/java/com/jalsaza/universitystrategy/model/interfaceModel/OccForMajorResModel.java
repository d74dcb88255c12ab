package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class OccForMajorResModel extends InterfaceResponseBase {

    public OccupationForMajorResModel res;

    public class OccupationForMajorResModel {
        public List<OccupationForMajorinfo> list;// 类型：数组 说明：职业信息 list
    }

    public class OccupationForMajorinfo {
        public String id ; //类型：字符串 说明：职业id
        public String name ; //类型：字符串 说明：职业名称
        public String intro ; //类型：字符串 说明：职业简介
        /**
         * No a~b format is stated for salary, unlike salary_avg elsewhere, so do not split it on
         * that assumption.
         */
        public String salary ; //类型：字符串 说明：工资信息
        public List<String> typical_job;
    }
}
