/*
 * Reply item shown in a user's center, with reply and comment ids, text, counts, images, the
 * parent post, related topics and a lighter reply list. It also has display fields for a formatted
 * time and a boolean, false by default, for whether to show it.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心回复的帖子回复model
 */


public class CommUserPostModel {
    /**
     * 回复ext,找谁的时候是2
     */
    public String type;
    /**
     * 专业推荐标签ID
     **/
    public String tag_id;
    /**
     * 可以获得人气0为不可以;1为可以
     **/
    public String allow_good;
    /**
     * 帖子id
     **/
    public String post_id;
    /**
     * 内容（html）
     **/
    public String content;
    /**
     * 回复id
     **/
    public String reply_id;
    /**
     * 评论id
     **/
    public String id;
    /**
     * 人气
     **/
    public String good_num;
    /**
     * 用户id
     **/
    public String user_id;

    /**
     * 顶该条帖子的uid 用户id 11,22,33
     **/
    public String to_user_id;
    /**
     * 回复时间
     **/
    public String reply_time;

    /**
     *  用户回复时间字符串
     */
    public String action_time;

    /**
     * 回复ip所属地
     */
    public String reply_ip;

    /**
     * 浏览数
     **/
    public String view_num;
    /**
     * 子回复件数
     **/
    public String reply_num;
    /**
     * 编辑状态
     **/
    public String check;
    /**
     * 是否管理员
     **/
    public String level;
    /**
     * Same key as the recommendation text in FeedBaseBean, held as a plain string.
     */
    public String recommend_str;
    /**
     * 评论回复
     **/
    public List<UserReplyLv1> reply;

    /**
     * 评论图片
     */
    public ArrayList<String> img;

    /**
     * 评论后被放在了subject里面的
     **/
    public List<HomeSubjectModel> subject_info;
    
    /**
     *   帖子 
     **/
    public PostDetaiInfolModel post;
    
    /**
     * 显示时间
     */
    public String simpleShowTime;
    
    /**
     * 是否需要显示时间
     */
    public boolean needShowTime;
    
    public String reply_equ;

    /**
     * 回复的帖子类型
     */
    public String action_type;
    /**
     * 回复的帖子的显示的类型名称
     */
    public String action_type_name;
   /**
    * Static nested reply summary holding only users, image strings and content, unlike the full
    * reply fields of the outer type.
    */
   public static class UserReplyLv1 {
        public List<UserInfoModelNew> user;
        public List<String> img;
        public String content;
    }
}
