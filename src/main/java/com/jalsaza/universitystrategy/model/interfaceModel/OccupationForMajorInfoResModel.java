/*
 * Detail record for one occupation. It inherits job_name, salary_avg and job_id from the list
 * entry type and adds an intro, a rank, related majors and two salary series.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class OccupationForMajorInfoResModel extends OccupationForMajorListinfo{
    /**
     * 简介
     */
    public String job_intro;
    /**
     * 薪酬排名
     */
    public String salary_rank;
    /**
     * 相关专业
     */
    public List<MajorInfoModel2> major_list;
    /**
     * 薪酬比
     */
    public List<MajorQuerIntroModel.MajorSalaryBaseModel> salary_ratio;
    /**
     * 薪酬阶梯
     */
    public List<MajorChartSalaryStairModel> salary_stair;
}
