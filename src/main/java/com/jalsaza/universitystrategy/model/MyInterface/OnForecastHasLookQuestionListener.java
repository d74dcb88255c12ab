/*
 * Reports a forecast question by qid and whether it was viewed.
 */
package com.jalsaza.universitystrategy.model.MyInterface;

/**
 * 预测题 看过了某道题的监听
 */

public interface OnForecastHasLookQuestionListener {

    void OnForecastQuestionHasLook(String qid, boolean isLook);
}
