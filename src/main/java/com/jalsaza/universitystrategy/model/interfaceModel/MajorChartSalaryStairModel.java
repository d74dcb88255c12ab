/*
 * One step of a salary ladder pairing money with year; both are strings, so any arithmetic needs
 * parsing first.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import com.jalsaza.universitystrategy.model.usuallyModel.BaseDataProvider;

public class MajorChartSalaryStairModel extends BaseDataProvider{
    /**
     * 月薪
     */
    public String money;
    /**
     * 工作年限
     */
    public String year;
}
