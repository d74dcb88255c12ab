package com.jalsaza.universitystrategy.model.interfaceModel;

public class FunctionIconBean {

    /**
     * id : 501
     * position_id : 5
     * icon_type : 1
     * url : xz_uniapp/community-pages/newfeatures/mooc-list/index
     * title : 公开课
     * tip : 全网课程
     * iconid : 1
     * sort : 1
     * point : 0
     * point_time : 0
     * show : 0
     * open : 1
     * is_login : 0
     * cache_id :
     * grade_type : 0
     */

    public String id;
    public String position_id;
    public String icon;
    public String icon_type;
    public String url;
    public String title;
    public String tip;
    public String iconid;
    /**
     * sort is a string, so as text "10" comes before "9"; parse it before ordering.
     */
    public String sort;
    /**
     * The only int field here, so a missing value reads 0 while the other missing fields read
     * null.
     */
    public int point;//需要积分
    public String point_time;//积分生效时间
    public String show;
    public String open;
    public String is_login;
    public String cache_id;
    /**
     * Compare as a string: "1" means usable and "0" means not.
     */
    public String grade_type;//班级应用的使用限制 1可用 0不可用



}
