/*
 * Holds a response whose res is a flat list of article summaries.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class ZuoWenListModel extends InterfaceResponseBase{

    public List<ZuoWenModel> res;

}
