package com.jalsaza.universitystrategy.model.MyInterface;

/**
 * 选项的简短复习
 */

public interface OnQuestionReviewListener {

    /**
     * 复习
     *
     * @param position  标识哪个item
     * @param opt_id    标识哪个选项
     * @param flag      0：会 1：不会
     */
    void onQuestionReview(int position, int opt_id, int flag);
}
