/*
 * One school in a search result: its id, name, level text, and separate 985, 211 and focus flags,
 * all as strings.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

public class QueryAademyBaseModel {
    public String uni_id;
    public String uni_name;
    public String uni_level;     //985 211
    public String is_985;        //985
    public String is_211;        //211
    public String is_focus;
}
