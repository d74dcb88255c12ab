/*
 * Topic detail reply: res holds the topic's info and the posts under it.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class CommunityTopicDetailResponseModel extends InterfaceResponseBase {
    public CommunityTopicDetailModel res;

    public static class CommunityTopicDetailModel {
        public TopicInfoModel info; //话题信息
        public List<FeedBaseBean> post; //话题下的帖子
    }
}
