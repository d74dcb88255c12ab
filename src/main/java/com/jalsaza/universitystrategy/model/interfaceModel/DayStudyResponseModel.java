/*
 * Response whose res lists DayStudyTabItemModel entries, each of which may nest children.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class DayStudyResponseModel extends InterfaceResponseBase {
    public List<DayStudyTabItemModel> res;
}
