/*
 * Holds a title, a link and a list of child major entries; the strings default to empty and the
 * list to null.
 */
package com.jalsaza.universitystrategy.model.usuallyModel;

import java.util.List;

public class MajorInfoListModel extends BaseDataProvider {
    public String          title      = "";
    public String          major_url  = "";
    public List<ChildMajorInfoListModel> major_list;
}
