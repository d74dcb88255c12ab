/*
 * Response whose res is a single WordsInfoModel.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

/**
 * 返回一个单词的详细数据
 */

public class WordsInfoResponseModel extends InterfaceResponseBase {

    public WordsInfoModel res;


}
