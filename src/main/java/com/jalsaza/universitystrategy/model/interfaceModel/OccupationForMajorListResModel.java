/*
 * A page of occupation entries; list holds the same entry type that the detail record extends.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import com.jalsaza.universitystrategy.model.usuallyModel.BaseDataProvider;

import java.util.List;

public class OccupationForMajorListResModel extends BaseDataProvider{
    public List<OccupationForMajorListinfo> list;
}
