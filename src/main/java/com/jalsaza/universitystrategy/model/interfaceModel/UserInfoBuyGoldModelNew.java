/*
 * Carries an icon address and a web page url, using the same field names as
 * PersonPageBuygoldModel.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import com.jalsaza.universitystrategy.model.usuallyModel.BaseDataProvider;

public class UserInfoBuyGoldModelNew extends BaseDataProvider {
    /**
     * 粗金币icon网络地址
     */
    public String tip_icon;
    /**
     * 去购买金币界面，网页的Url网络地址
     */
    public String url;
}
