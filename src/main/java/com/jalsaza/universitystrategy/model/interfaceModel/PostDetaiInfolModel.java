/*
 * Holds the body of one community post: its text, images, counters, author and liker lists,
 * attached grade and vote data, and the reader's permissions. Counters such as view_num and
 * reply_num are text, not numbers.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;

import java.util.ArrayList;
import java.util.List;

public class PostDetaiInfolModel {

    public String id;
    public String subject;
    public String tag_id;
    public String title;
    public String content;
    public String user_id;
    public String type;
    public ArrayList<String> img;
    public String recommend_str;
    public String view_num;
    public String reply_num;
    public String reply_time;
    public String good_num;
    public String create_time;
    public String create_ip;
    public String top;
    public String check;
    public String allow_good;
    public String start_time;
    public String end_time;
    public String live_status;
    public List<UserInfoModelNew> good_user;
    public List<UserInfoModelNew> user;
    /**
     * Uses nested types from FeedBaseBean for the grade and vote attachments.
     */
    public List<FeedBaseBean.BaoZhaoModel> ext_grade;
    public List<FeedBaseBean.VoteResult> ext_vote;
    public List<String> permiss; //权限
    public List<HomeSubjectModel> subject_info;
    public String reply_user_id;
    public String price;
    /**
     * Starts at -1, so it stays -1 when no value is assigned.
     */
    public int ext_do = -1;
    public String vip_level;
}
