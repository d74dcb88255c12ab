/*
 * Holds one major's name, ID, ranks, study time, type and tab title, all as strings.
 */
package com.jalsaza.universitystrategy.model.usuallyModel;

public class MajorInfoModel {

    public String major_name;
    public String major_id;
    public String major_rank;
    public String employ_rank;
    public String study_time;
    public String major_type;
    public String major_tab_title;


}
