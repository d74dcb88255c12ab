package com.jalsaza.universitystrategy.model.interfaceModel;

import com.jalsaza.universitystrategy.model.usuallyModel.PostsBasicInfoModel;
import com.jalsaza.universitystrategy.model.usuallyModel.PostsReplyInfo;

import java.util.List;

/**
 * Older version's reply of a Q&A question's page: the question and one page of its replies.
 */
public class TopicPostsInfoResponseModel extends InterfaceResponseBase {

    public PostsInfoModel res;

    public static class PostsInfoModel extends PostsBasicInfoModel {
        public List<PostsReplyInfo> reply_list; // 回复列表
    }
}
