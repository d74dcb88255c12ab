/*
 * Groups three lists: IndexModelFunction icons, SchoolTopNewModel news items and SchoolInfo
 * university records, all inherited from BaseDataProvider.
 */
package com.jalsaza.universitystrategy.model.usuallyModel;

import com.jalsaza.universitystrategy.model.MyInterface.IndexModelFunction;

import java.util.List;

/**
 * 高校Tab支持各个中间Banner、各个Icon、热点消息的item结构体
 *
 */
public class SchoolIndex20Model extends BaseDataProvider{

    public List<IndexModelFunction> function_icon;
    public List<SchoolTopNewModel> top_news;
    public List<SchoolInfo> university_list;

}
