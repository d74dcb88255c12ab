/*
 * Holds the summary fields of one article; the list, index and search responses all use it.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

public class ZuoWenModel {



    public String title;
    public String id;
    public String cid;
    public String tag;
    public String intro;

}
