/*
 * Wraps a list of AlbumBean entries in the field list.
 */
package com.jalsaza.universitystrategy.model.usuallyModel;

import com.jalsaza.universitystrategy.model.interfaceModel.AlbumBean;

import java.util.List;

public class RecentlyFMBean {
    public List<AlbumBean> list;
}
