package com.jalsaza.universitystrategy.model.interfaceModel;

public class UserSystemMessage {

    /**
     * type : 3
     * title : 系统消息测试8
     * id : 8
     * create_time : 2017-09-09 16:23:37
     */

    public String type;   //1 普通 2 跳转文本   3跳转链接   4跳转帖子
    public String title;
    public String id;
    public String create_time;
    /**
     * type and redirect_type are separate code sets, both sent as text; compare them against the
     * string codes.
     */
    public String redirect_url;
    public String redirect_type;  // 1：招生资讯 2：院校库 3：专业库 4：院校招生库 5：志愿规划  0:不需要跳转
    public String redirect_post;  //跳转数据源
}
