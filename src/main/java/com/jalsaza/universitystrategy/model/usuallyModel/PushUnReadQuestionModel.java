package com.jalsaza.universitystrategy.model.usuallyModel;

/**
 * 推送的未读消息
 */

public class PushUnReadQuestionModel {
    public String act_type; //0:系统消息 1:回复 2:点赞 3:谁看过我
    public String target_type;
    public String user_id;
    public String alert; //通知显示的文字
}
