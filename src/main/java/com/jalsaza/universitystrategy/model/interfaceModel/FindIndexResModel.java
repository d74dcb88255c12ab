/*
 * Discover page response. It holds hot activity cards with id, image, title, description, redirect
 * type and value, and url. It also holds two FeedBaseBean lists, one of tagged posts and one top
 * ten.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class FindIndexResModel extends InterfaceResponseBase {
    public FindIndexRes res;

    public static class FindIndexRes {
        public List<FindIndexHotActivityModel> hot_activity;
        public List<FeedBaseBean> post_tag;
        public List<FeedBaseBean> top10;
    }

    public static class FindIndexHotActivityModel {
        public String id;
        public String img;
        public String title;
        public String desc;
        public String redirect_type;
        public String redirect_value;
        public String url;

    }
}
