package com.jalsaza.universitystrategy.model.interfaceModel;

import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;

import java.util.List;

/**
 * 功能所需 内容：
 * 			参数	格式	备注
 * id	int	话题id
 * title	string	话题标题
 * desc	string	话题描述
 * img	string	话题图片
 * post_num	int	话题帖子数
 * join_num	int	传值
 * join_user	list	最近加入用户
 * is_focus	int	是否关注
 * fans_num	int

 */

public class TopicInfoModel {
    public String id;
    public String title;
    public String desc;
    public String img;
    /**
     * The table above documents these counts as int, but they are kept as Strings; only send_type
     * and high_school_id are ints.
     */
    public String post_num;
    public String join_num;
    public String fans_num;
    public List<UserInfoModelNew> join_user;
    public String is_focus;
    /**classCircle	班级圈	cid： 班级圈主题 v0	is_sign	班级圈签到	cid：班级圈 v1	is_hot	班级圈热门.考分返现	cid：考分返现 */
    public String type;

    /**新增字段1=开启发布话题功能 0=未开启*/
    public int send_type;

    public int high_school_id;
}
