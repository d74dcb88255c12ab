/*
 * Callback for viewing the source of the item at a given position.
 */
package com.jalsaza.universitystrategy.model.MyInterface;

/**
 * 点击看原文的监听
 */

public interface OnQuestionSeeListener {

    void onQuestionSee(int position);
}
