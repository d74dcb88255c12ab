/*
 * Tree node holding display text, an image, a redirect type and URL, plus child items of the same
 * type.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class DayStudyTabItemModel {
    public String id;
    public String title;
    public String name;
    public String img;
    public String redirect_type;//跳转类型 为11的时候要跳转至其他模块
    public String url;
    public List<DayStudyTabItemModel> child;
}
