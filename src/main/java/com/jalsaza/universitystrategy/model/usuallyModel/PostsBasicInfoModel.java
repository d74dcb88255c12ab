package com.jalsaza.universitystrategy.model.usuallyModel;

/**
 * Older version's question of the Q&A section, as listed in "my questions" and heading its page.
 */
public class PostsBasicInfoModel {
    public String question_id; // 问题id
    public String question_title; // 问题标题
    public String question_time; // 提问时间
    public String reply_num; // 回复数
}
