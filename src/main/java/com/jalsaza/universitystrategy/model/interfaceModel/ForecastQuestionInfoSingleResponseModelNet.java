/*
 * Holds one ForeQuestionModel in res next to the inherited reply fields.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

/**
 * 单个预测试题的返回
 */
public class ForecastQuestionInfoSingleResponseModelNet extends InterfaceResponseBase {
    public ForeQuestionModel res;
}
