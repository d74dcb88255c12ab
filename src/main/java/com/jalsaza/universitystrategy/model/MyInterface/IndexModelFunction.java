/*
 * Holds one function icon entry for the list; every field, including id and show, is a public
 * string.
 */
package com.jalsaza.universitystrategy.model.MyInterface;

import com.jalsaza.universitystrategy.model.usuallyModel.BaseDataProvider;

/**
 * 高校 Tab 首页中 功能icon的Model
 *
 */
public class IndexModelFunction extends BaseDataProvider{
    public String id;
    public String title;
    public String icon;
    public String tip;
    public String show;
    public String icon_type;
    public String url;
}
