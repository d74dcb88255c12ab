/*
 * Response listing like-ranking entries, where each entry pairs a list of users with a count and a
 * rank.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;

import java.util.List;

public class GoodRankResModel extends InterfaceResponseBase {


    public List<UserCommunityGoodRankModel> res;

    public static class UserCommunityGoodRankModel {
        public List<UserInfoModelNew> user;//类型：数组 说明：用户信息
        /**
         * num and rank are strings, so sorting by them needs numeric parsing; as text, "10" sorts
         * before "9".
         */
        public String num; //类型：字符串 说明：针对某项得赞的数目
        public String rank; //类型：字符串 说明：针对某项得赞的排名
    }
}
