/*
 * Reports a move between forecast questions: true next, false previous.
 */
package com.jalsaza.universitystrategy.model.MyInterface;

/**
 * 预测题 切换上一题/下一题的监听
 */

public interface OnForecastQuestionChangeListener {

    void OnForecastQuestionChange(boolean isNext);
}
