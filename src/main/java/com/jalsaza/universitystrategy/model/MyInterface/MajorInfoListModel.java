/*
 * Groups majors under a title, with an explore URL and child major entries; both strings default
 * to empty.
 */
package com.jalsaza.universitystrategy.model.MyInterface;

import com.jalsaza.universitystrategy.model.usuallyModel.ChildMajorInfoListModel;

import java.util.List;

/**
 * 专业列表的model
 */
public class MajorInfoListModel {
    public String title = "";  //标题
    public String major_url = ""; //探索显示的url
    public List<ChildMajorInfoListModel> major_list; //列表数据
}
