/*
 * Response wrapper listing WordsBean entries, with the type written using its full package path.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class WordsListAllResModel extends InterfaceResponseBase {

    public List<com.jalsaza.universitystrategy.model.interfaceModel.WordsBean> res;
}
