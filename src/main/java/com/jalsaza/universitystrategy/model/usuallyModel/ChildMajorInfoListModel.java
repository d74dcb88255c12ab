/*
 * One named group of majors, holding the MajorInfoModel entries under it.
 */
package com.jalsaza.universitystrategy.model.usuallyModel;

import java.util.List;

/**
 * 院校专业的分组：分组名和分组下的专业
 */

public class ChildMajorInfoListModel {
    public String major_name;
    public List<MajorInfoModel> child_major_list;
}
