/*
 * Job detail in res: name, average salary and rank, an intro, related majors, and two salary
 * series. One series holds ratio entries and the other holds yearly stair points.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import com.jalsaza.universitystrategy.model.usuallyModel.MajorInfoModel;

import java.util.List;

/**
 * 职业相关专业的model
 */
public class OccupationForMajorInfoModel extends InterfaceResponseBase {

    public OccupationForMajorInfoResModel res;

    public class OccupationForMajorInfoResModel {
        public String job_id;
        public String job_name;
        public String salary_avg;
        public String salary_rank;
        public String job_intro;

        public List<MajorInfoModel2> major_list;

        /**
         * Reuses the salary ratio type declared in MajorQuerIntroModel.
         */
        public List<MajorQuerIntroModel.MajorSalaryBaseModel> salary_ratio;
        public List<MajorChartSalaryStairModel> salary_stair;
    }

    /**
     * Adds one extra field on top of everything inherited from MajorInfoModel.
     */
    public class MajorInfoModel2 extends MajorInfoModel {
        public String salary_avg;   // 平均薪资  该字段只有在职业详情界面出现
    }

    /**
     * One point of the salary stair series: an amount paired with a year, both as strings.
     */
    public class MajorChartSalaryStairModel {
        public String money;
        public String year;
    }
}
