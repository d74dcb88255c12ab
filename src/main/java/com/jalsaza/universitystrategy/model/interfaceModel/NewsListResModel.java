/*
 * res is a single NewsIndexResModel.NewsTabItemModel rather than the full tab list.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

public class NewsListResModel extends InterfaceResponseBase {
    public NewsIndexResModel.NewsTabItemModel res;
}
