/*
 * Response wrapper whose res carries a list of TeacherListModel records.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class TeacherListResModel extends InterfaceResponseBase {

    public List<TeacherListModel> res;

}
