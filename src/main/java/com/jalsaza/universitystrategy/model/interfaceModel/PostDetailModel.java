/*
 * Response for a post's detail: res bundles the post info, one hot_repy reply and the list of
 * replies, which share CommPostReplylModel.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class PostDetailModel extends InterfaceResponseBase {
    public CommunityPostDetailModel res;
    public static class CommunityPostDetailModel {
        public PostDetaiInfolModel info;
        public CommPostReplylModel hot_repy;
        public List<CommPostReplylModel> reply;
    }

}
