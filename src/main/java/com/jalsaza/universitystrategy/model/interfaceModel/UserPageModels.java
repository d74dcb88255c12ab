/*
 * Response wrapper for one UserPageModel, which bundles a user's page data. It holds a focus flag,
 * a CenterUserInfoModel, and activity, live, video, news and post lists. TeacherNewsModel is
 * defined here for the news list.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class UserPageModels extends InterfaceResponseBase {

    public UserPageModel res;

    public static class UserPageModel {
        public String is_focus;

        public CenterUserInfoModel user_info;
        public List<MyTeachersModel.UserActiveModel> user_active;
        public List<LiveListModel> live;
        public List<VideoModel> video;
        public List<TeacherNewsModel> news;
        public List<CommUserPostModel> post_list;
    }

    /**
     * Every field is a String, including the ids and create_time, so sorting or comparing by them
     * needs parsing first.
     */
    public static class TeacherNewsModel {

        public String id;
        public String create_time;

        public String title;
        public String summary;

        public String small_img;

        public String ext;
        public String news_src;
        public String cat_id;
        public String user_id;
    }

}
