/*
 * Response for a major's detail: res gives the major's id, name, degree, employment rank, average
 * salary, intro, study time and focus flag, all as strings.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

public class QuerDetailInfoModel extends InterfaceResponseBase{
    public MajorQueryDetailBasicModel res;
    public static class MajorQueryDetailBasicModel {
        public String is_focus;
        public String major_id;
        public String major_name;
        public String degree;
        public String employ_rank;
        public String salary_avg;  //平均薪资
        public String intro;      //专业简介
        public String study_time;   //学习时长
    }
}
