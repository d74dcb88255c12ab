/*
 * Callback fired when a question set's submit action is clicked.
 */
package com.jalsaza.universitystrategy.model.MyInterface;

public interface OnQuestionCommitListener {

    /**
     * 点击提交
     */
    void onQuestionCommit();

}
