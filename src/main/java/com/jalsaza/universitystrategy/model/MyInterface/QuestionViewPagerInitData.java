package com.jalsaza.universitystrategy.model.MyInterface;

/**
 * 显示 选项  的数据刷新接口
 */

public interface QuestionViewPagerInitData {

    /**
     * 刷新成功
     */
    void initQuestionData(int what);


    /**
     * 添加子选中的项
     */
    void setChildSeledtedIndex(int addSelectChlidItemIndex);
}
