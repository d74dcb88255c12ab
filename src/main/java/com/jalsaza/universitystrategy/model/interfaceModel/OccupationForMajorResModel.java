/*
 * Result holding a list of OccupationForMajorinfo entries, each with a name, intro, salary and
 * typical jobs.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import com.jalsaza.universitystrategy.model.usuallyModel.BaseDataProvider;

import java.util.List;

public class OccupationForMajorResModel extends BaseDataProvider {
    public List<OccupationForMajorinfo> list;
}
