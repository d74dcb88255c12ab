package com.jalsaza.universitystrategy.model.MyInterface;

/**
 * 点击问题子选项的监听
 */

public interface OnQuestionChildOptListener {

    /**
     * 选中  或者  取消选中  某个子选项 的监听
     *
     * @param isAdd          true：代表添加了选项   false：代表删除了选项
     */
    void onQuestionChildOpt(String subject_id, String option_id, String chlid_item_id, boolean isAdd);

}
