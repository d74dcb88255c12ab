/*
 * Topic detail reply. res describes one topic: its counts, the posting mode, whether the user has
 * joined, the user's own sign-in state and the top five sign-in ranking. Pinned posts and ordinary
 * posts are kept in separate lists.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;

import java.util.List;

/**
 * 话题详情
 */
public class TopicDetailBean extends InterfaceResponseBase {

    public TopicDetail res;

    public static class TopicDetail {
        public String id;
        public String title;
        public String desc;
        public String img;
        public String post_num;
        public String sign_num; //签到的成员数
        public int send_type; //1:投票 2:晒图 其他:普通帖子
        public int is_focus; //0:未加入 1:已加入
        /**
         * This is a list, although it describes only the current user's sign-in state.
         */
        public List<UserSign> user_sign; //自己的签到
        public List<UserSignTop5> sign_top5; //签到排行前5
        public List<FeedBaseBean> top_info; //置顶帖子
        public List<FeedBaseBean> post_info; //帖子
    }

    public static class UserSign {
        public int is_sign; //0:今天未签到
        public String days; //连续签到天数
    }

    /**
     * Each ranking entry pairs a day count with a list of user info.
     */
    public static class UserSignTop5 {
        public String days;
        public List<UserInfoModelNew> user_info;
    }
}
