/*
 * Same shape as WordsListAllResponseModel: a WordsBean list in res.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

/**
 * 返回背单词的基础数据
 */

public class WordsListResponseModel extends InterfaceResponseBase {

    public List<WordsBean> res;


}
