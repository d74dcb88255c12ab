/*
 * Has the same shape as QuestionInfoResModelNet: res is a list of ForeQuestionModel.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class QuestionSingleModelNet extends InterfaceResponseBase {
    public List<ForeQuestionModel> res;
}
