/*
 * Second-level comment reply with post, reply and comment ids, text, floor, a user list and
 * images. Its reply field holds more of the same type, so replies nest as deep as the data goes.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;

import java.util.ArrayList;
import java.util.List;

/**
 * 二级评论回复Model
 */
public class CommPostReplylModel{
	
	/**
	 * 帖子id
	 */
	public String post_id;
	
    /**
     *  回复id
     **/
    public String reply_id;
	
    /**
     *  评论id
     **/
    public String id;
	
    /**
     *  人气
     **/
    public String good_num;
    
    /**
     *  用户id
     **/
    public String user_id;
    
    /**
     * 内容（html）
     **/
    public String content;
    
    /**
     *  顶该条帖子的uid,用户id,"11,22,33"
     **/
    public String to_user_id;
    
    /**
     *  回复时间
     **/
    public String reply_time;
	
    /**
     *  回复ip所属地
     */
    public String reply_ip;

    /**
     *  楼层
     **/
    public String floor_num;
    
    /**
     *  子回复件数
     **/
    public String reply_num;
    
    /**
     *  编辑状态
     **/
    public String check;
    
    /**
     *  是否管理员
     **/
    public String level;
    /**
     * This is the only int field here, so it reads 0 rather than null when never set; every other
     * count is a string.
     */
    public int hot_reply_total;

	
	/**
     * 评论回复
     **/
    public List<CommPostReplylModel> reply;
    
    /**
     * 评论用户信息
     **/
    public List<UserInfoModelNew> user;
    
    /**
     * 评论图片
     */
    public ArrayList<String> img;
    
}
