/*
 * Occupation list entry with name, average salary and id. The detail record subclasses it, so
 * these three fields appear there too.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import com.jalsaza.universitystrategy.model.usuallyModel.BaseDataProvider;

public class OccupationForMajorListinfo extends BaseDataProvider{
    public String job_name;
    /**
     * 平均薪资
     */
    public String salary_avg;
    /**
     * 网络请求参数，职业的ID
     */
    public String job_id;
}
