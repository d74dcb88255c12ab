package com.jalsaza.universitystrategy.model.usuallyModel;

/**
 * Older version's reply of the user to a question, as listed in "my answers".
 */
public class PostsReplyInfo {
    public String question_id; // 问题id
    public String question_title; // 问题标题
    public String reply_content; // 回复内容
    public String reply_time; // 回复时间
    public String reply_num; // 问题的回复数
}
