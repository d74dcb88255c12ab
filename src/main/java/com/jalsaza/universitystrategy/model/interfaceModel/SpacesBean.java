/*
 * An entry with a url, type, value, titles and a ctime, all as text.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

public class SpacesBean {
    public String url;
    public String type;//1专业 2学校
    public String value;
    public String title;
    public String sub_title;
    public String ctime;
}
