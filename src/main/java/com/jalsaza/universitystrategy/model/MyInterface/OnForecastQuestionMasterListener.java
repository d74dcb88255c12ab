package com.jalsaza.universitystrategy.model.MyInterface;

/**
 * 预测题 是否掌握的监听
 */

public interface OnForecastQuestionMasterListener {

    /**
     * @param isclick 是否是点击了“掌握”按钮
     */
    void OnForecastQuestionMaster(boolean isMaster, String qid, boolean isclick);
}
