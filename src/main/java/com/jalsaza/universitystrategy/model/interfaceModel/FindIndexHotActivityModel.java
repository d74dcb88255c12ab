/*
 * One activity item with id, title, desc, img and url, plus the redirect pair; every field is a
 * plain public string.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import com.jalsaza.universitystrategy.model.usuallyModel.BaseDataProvider;

public class FindIndexHotActivityModel extends BaseDataProvider {
    public String id;
    public String title;
    public String desc;
    public String img;
    /**
     * 网络Url
     */
    public String url;
    /**
     * 重定向类型
     */
    public String redirect_type;
    /**
     * 重定向值
     */
    public String redirect_value;
}
