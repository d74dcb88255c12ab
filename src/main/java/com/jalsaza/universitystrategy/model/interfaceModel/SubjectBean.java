/*
 * A subject with an id, name, description, a list of TopicInfoModel topics, and recommend_list as
 * text.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class SubjectBean {
    public String id;
    public String name;
    public String desc;
    public List<TopicInfoModel> subject_info;
    public String recommend_list;

}
