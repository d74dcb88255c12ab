/*
 * Response whose res is a list of LiveListModel entries.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class LiveListResModel extends InterfaceResponseBase{
    public List<LiveListModel> res;
}
