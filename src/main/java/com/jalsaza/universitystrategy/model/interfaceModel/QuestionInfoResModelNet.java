/*
 * Response whose res is a list of ForeQuestionModel questions.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class QuestionInfoResModelNet extends InterfaceResponseBase {
    public List<ForeQuestionModel> res;
}
