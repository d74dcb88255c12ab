/*
 * Response wrapper whose res is a list of WordsBean entries.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class WordsListResModel extends InterfaceResponseBase {

    public List<WordsBean> res;
}
