/*
 * Community home response: res groups ad, top10, subject, banner_info and feed lists, and top10
 * and feed share the FeedBaseBean element type.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class HomeResponseModel extends InterfaceResponseBase {
    public CommunityHomePostModel res;

    public static class CommunityHomePostModel {
        public List<CommunityAdModel> ad;
        public List<FeedBaseBean> top10;
        public List<SubjectBean> subject;
        public List<BannerInfoModel> banner_info;
        public List<FeedBaseBean> feed;
    }

    public static class CommunityAdModel {
        public String url;
        public String type;
        public String summary;
    }
}
