/*
 * A major category's code and name, with its child entries typed by the MajorChildListInfo model.
 */
package com.jalsaza.universitystrategy.model.usuallyModel;

import com.jalsaza.universitystrategy.model.MyInterface.MajorChildListInfo;

import java.util.List;

/**
 * 专业门类 以及门类下的专业
 */

public class MajorSectionListInfoModel {
    public String major_code; //门类ID
    public String major_name; //门类名称
    public List<MajorChildListInfo> child;
}
