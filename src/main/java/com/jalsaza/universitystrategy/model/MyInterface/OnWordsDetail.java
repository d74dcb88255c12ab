package com.jalsaza.universitystrategy.model.MyInterface;

/**
 * 显示词句卡片的回调
 */

public interface OnWordsDetail {


    /**
     * 设置加入状态
     */
    void onSetAddState();


    /**
     * 点击新加一个词汇
     */
    void onAddNewWord();

}
