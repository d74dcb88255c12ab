package com.jalsaza.universitystrategy.model.MyInterface;

/**
 * Same arguments as OnQuestionChildOptListener, but for a top-level option.
 */
public interface OnQuestionOptListener {

    /**
     * 选中  或者  取消选中  某个选项 的监听
     *
     * @param isAdd         true：代表添加了选项   false：代表删除了选项
     */
    void onQuestionOpt(String subject_id, String option_id, String chlid_item_id, boolean isAdd);
}
