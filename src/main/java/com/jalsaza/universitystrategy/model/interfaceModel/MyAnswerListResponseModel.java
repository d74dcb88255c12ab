package com.jalsaza.universitystrategy.model.interfaceModel;

import com.jalsaza.universitystrategy.model.usuallyModel.PostsReplyInfo;

import java.util.List;

/**
 * Older version's reply of the "my answers" list: one page of the user's replies.
 */
public class MyAnswerListResponseModel extends InterfaceResponseBase {

    public MyAnswerListModel res;

    public static class MyAnswerListModel {
        public List<PostsReplyInfo> reply_list; // 回复列表
        /**
         * A string; parse it before comparing with the loaded count.
         */
        public String total; // 回复总数
    }
}
