/*
 * One name-and-icon pair, the element type of IconBean.items.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

public class IconsBean {

    /**
     * name : MOOC课程
     * icon : xz_uniapp/community-pages/newfeatures/mooc-list/index
     */

    public String name;
    public String icon;
}
