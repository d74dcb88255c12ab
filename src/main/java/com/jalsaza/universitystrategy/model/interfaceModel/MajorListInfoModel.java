/*
 * Major list response: res wraps major_list, and each entry gives a major's name, id, employment
 * rank and average salary.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.ArrayList;

public class MajorListInfoModel extends InterfaceResponseBase {

    public MajorListInfo res;

    public static class MajorListInfo {
        public ArrayList<MajorListBasicInfoModel> major_list;
    }

    public static class MajorListBasicInfoModel {
        public String major_name;
        public String major_id;
        public String employ_rank;
        /**
         * Stored as a String despite its float meaning, so parse it before sorting or comparing
         * salaries.
         */
        public String salary_avg;//类型：浮点数 说明：平均月薪
    }
}
