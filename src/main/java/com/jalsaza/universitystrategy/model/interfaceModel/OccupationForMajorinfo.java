/*
 * One entry with id, name, intro and salary as strings, plus typical_job, a list of plain strings.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import com.jalsaza.universitystrategy.model.usuallyModel.BaseDataProvider;

import java.util.List;

public class OccupationForMajorinfo extends BaseDataProvider{
    public String id;
    public String name;
    public String intro;
    public String salary;
    public List<String> typical_job;
}
