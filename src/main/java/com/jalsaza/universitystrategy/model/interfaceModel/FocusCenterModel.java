package com.jalsaza.universitystrategy.model.interfaceModel;

import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;

import java.util.List;

/**
 * Follow-center entry with a type code, subject, user and follow flag, plus lists of followed
 * topics, users and posts.
 */
public class FocusCenterModel {
    /**
     * 1发布(不更新) 2回复(更新) 3人(更新)
     *
     * 话题为1,8新式 2006点赞，2007回复收藏，3056精彩活动，310课堂，325专辑，2002换一拨 ,0默认空白
     */
    public String type;
    /**
     * Ids and the follow flag stay strings here, while FocusCacheID holds the same kinds of ids as
     * ints.
     */
    public String subject_id;
    public String user_id;
    public String is_focus;

    /**
     * 话题关注
     */
    public List<CommSelectTopicModel> subject_info;

    /**
     * 人的关注
     */
    public List<UserInfoModelNew> user_info;

    /**
     * 帖子关注
     */
    public List<FeedBaseBean> post_info;
}
