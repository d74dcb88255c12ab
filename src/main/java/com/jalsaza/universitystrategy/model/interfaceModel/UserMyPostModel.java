/*
 * Extends CommUserPostModel with a creation time, a top flag, a VIP level and an author list. It
 * also adds an ext_do layout code, plus grade and vote lists reused from FeedBaseBean.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;

import java.util.List;

public class UserMyPostModel extends CommUserPostModel {

    public String create_time;
    public String top;
    /**
     * 是否是VIP, 0-不是vip, 1-vip
     */
    public String vip_level;
    public List<UserInfoModelNew> user;
    public int ext_do;//1:用户单图在此区域中央显示，2：用户单图在此区域头部显示
    public List<FeedBaseBean.BaoZhaoModel> ext_grade;
    public List<FeedBaseBean.VoteResult> ext_vote;
}
