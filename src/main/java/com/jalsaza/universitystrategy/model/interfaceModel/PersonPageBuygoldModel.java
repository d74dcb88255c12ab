/*
 * Pairs a tip icon address with a page url; both are public strings.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import com.jalsaza.universitystrategy.model.usuallyModel.BaseDataProvider;

public class PersonPageBuygoldModel extends BaseDataProvider{
    public String tip_icon;
    public String url;
}
