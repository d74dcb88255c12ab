/*
 * Response whose res is one MajorInfoListModel from the MyInterface package.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import com.jalsaza.universitystrategy.model.MyInterface.MajorInfoListModel;

public class MajorInfoResModel extends InterfaceResponseBase {
    public MajorInfoListModel res;

}
