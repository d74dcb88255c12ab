/*
 * Response whose res wraps a teacher list of TeacherListModel items, one level below res.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class MyFocusTeacherModel extends InterfaceResponseBase {

    public MyFocusTeacher res;

    public static class MyFocusTeacher {
        public List<TeacherListModel> teacher;

    }
}
