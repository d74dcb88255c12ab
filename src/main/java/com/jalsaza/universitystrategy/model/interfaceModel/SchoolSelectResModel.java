/*
 * Every field, including the is_985 and is_211 flags and rank_num, is held as a string.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

/**
 * 选学校列表的一项
 */

public class SchoolSelectResModel {
    public String id;
    public String uni_name;
    public String uni_level;
    public String is_985;
    public String is_211;
    public String rank_num;
    public String tips;
}
