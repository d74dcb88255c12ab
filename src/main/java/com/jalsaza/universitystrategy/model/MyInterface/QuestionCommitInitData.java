package com.jalsaza.universitystrategy.model.MyInterface;

/**
 * 显示 选项  的数据刷新接口  供成功界面使用
 */

public interface QuestionCommitInitData {

    /**
     * 刷新成功
     */
    void initQuestionData(int what);
}
