/*
 * Holds one reply with its images, content, parent post and user list.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;

import java.util.ArrayList;
import java.util.List;

public class UserReplyPostModel {

    public String id;
    public String post_id;
    public String user_id;
    public String reply_time;
    public String reply_ip;
    public ArrayList<String> img;
    public String content;
    public String item_type;
    /**
     * Has the same type as the enclosing class, so a reply can carry another reply. Code that
     * walks this chain must stop when it reaches null.
     */
    public UserReplyPostModel reply_reply;
    public FeedBaseBean post;
    public List<UserInfoModelNew> user;
}
