/*
 * Extends the inherited major record with one extra string field, salary_avg.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import com.jalsaza.universitystrategy.model.usuallyModel.MajorInfoModel;

public class MajorInfoModel2 extends MajorInfoModel {
    /**
     * 平均薪资
     */
    public String salary_avg;
}
