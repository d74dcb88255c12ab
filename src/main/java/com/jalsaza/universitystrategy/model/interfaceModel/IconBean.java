/*
 * Groups icon items with a url and a vip_total count kept as a string.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class IconBean {
    public String vip_total;
    public String url;
    public List<IconsBean> items;
}
