/*
 * Response wrapper whose res is a single WordsInfoModel word entry.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

public class WordsInfoResModel  extends InterfaceResponseBase {

    public WordsInfoModel res;
}
