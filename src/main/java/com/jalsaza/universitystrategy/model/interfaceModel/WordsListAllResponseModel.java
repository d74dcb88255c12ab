/*
 * Response whose res is a list of WordsBean entries.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class WordsListAllResponseModel extends InterfaceResponseBase {
    public List<WordsBean> res;
}
