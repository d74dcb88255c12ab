/*
 * Response whose res is a list of ForeMyQuestionModel entries.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class MyQuestionResModel extends InterfaceResponseBase{
    public List<ForeMyQuestionModel> res;

}
