/*
 * Common post fields shared by feed lists: ids, content, images, counts, the author list, ratings,
 * votes and topics, plus scheduling and position strings. Every scalar here is a string except
 * ext_do, while the nested rating and vote types use numbers.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子字段
 */

public class FeedBaseBean {

    /**
     * Rank, tag, position and time-window values are kept as raw strings, so parse them before
     * using them as numbers or times.
     */
    public String rank;
    public String tag_id;
    public String pos_x;
    public String pos_y;
    public String start_time;
    public String end_time;
    public String show_time;
    public String redirect_url;
    public String allow_good;
    /**
     * 0 正常 -1,帖子已被删除
     */
    public String redirect_post;
    public String redirect_type;
    public String top;
    public String feed_block_type;

    /**
     * type=3（片段）和 type=5 （片段）时，id = −1； type=2(专题),4(路政）编辑型活动（长的那种）时，id 为活动id 5以课堂为跳转时，一定是片段，跳转正常，出现课堂列表,中间是空的；课堂点进活动，参考课堂的视频类型，片段OK
     */
    public String id;
    /**
     * 内容（html）
     **/
    public String content;
    /**
     * 图片
     **/
    public ArrayList<String> img;

    /**
     * 回复ext,找谁的时候是2
     */
    public String type;

    /**
     * 是否回复到别人楼下的，0为不存在
     **/
    public String reply_user_id;
    /**
     * 人气
     **/
    public String good_num;
    /**
     * 用户id
     **/
    public String user_id;

    /**
     * 0,系统帖 1，系统+私信（真人）；系统推荐，编辑像真人发的帖子 2，私信（真人）
     **/
    public String sys_type;

    /**
     * 浏览数
     **/
    public String view_num;
    /**
     * 回复数
     */
    public String reply_num;

    /**
     *  文号
     **/
    public String check;
    /**
     *  是否管理员
     **/
    public String level;
    /**
     *  标题
     **/
    public String title;
    /**
     *  副标题
     **/
    public String intro;
    /**
     *  几个专题
     */
    public String subject;

    /**
     * LOFTER指向URL
     */
    public String url;

    /**
     * VIP等级
     */
    public String vip_level;

    /**
     * 创建者ip属地
     **/
    public String create_ip;

    /**
     * 创建时间
     **/
    public String create_time;

    /**
     *  回帖时间
     **/
    public String reply_time;

    /**
     * 推荐理由
     */
    public String recommend_str;

    /**
     * 帖子用户
     **/
    public ArrayList<UserInfoModelNew> user;

    /**
     * 包招评分
     */
    public List<BaoZhaoModel> ext_grade;
    /**
     * 投票model
     */
    public List<VoteResult> ext_vote;

    /**
     * 帖子专题
     **/
    public ArrayList<HomeSubjectModel> subject_info;
    /**
     * Topics here use the Parcelable topic type, unlike subject_info above.
     */
    public List<CommSelectTopicModel> show_subject;

    /**
     * Every new instance starts at -1 until code assigns another value.
     */
    public int ext_do = -1; //记录当前使用的ext类型，-1表示未使用ext

    /**
     *   包招评分信息
     */
    public static class BaoZhaoModel {
        /**
         * Post rating summary with numeric scores, while BaoZhaoResultModel sends the same sum and
         * average as strings.
         */
        public String post_id;
        public int total_num;
        public float total_score;
        public float avg_score;
    }

    /**
     * total_num is a float, so res_content.get(i) / total_num uses floating-point division. For
     * example, 3 votes out of 4 gives 0.75, where int division would give 0.
     */
    public static class VoteResult {
        // item_content : 投票内容
        public List<String> item_content;

        // post_id : 帖子id
        public String post_id;

        // res_content : 投票人数
        public List<Integer> res_content;

        // total_item_num : 投票选项数
        public int total_item_num;

        // total_num : 投票总人数
        public float total_num;

    }

}
