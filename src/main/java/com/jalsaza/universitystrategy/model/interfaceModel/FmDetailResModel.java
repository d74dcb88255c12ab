/*
 * Detail response for one item. It holds text, music and picture values, size, duration, status,
 * sort, category id and likes, plus lists of albums and categories.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class FmDetailResModel extends InterfaceResponseBase {
    public ResBean res;

    public static class ResBean {
        public String id;
        public String title;
        public String desc;
        public String music;
        public String pic;
        public String content;
        public String size;
        public String duration;
        public String status;
        public String sort;
        public String cid;
        public String good_num;
        public List<AlbumBean> album;
        public List<CategoryBean> category;

        /**
         * The category carries a parent id and a count, both as strings, so parse the count before
         * arithmetic.
         */
        public static class CategoryBean {
            public String id;
            public String title;
            public String pic;
            public String desc;
            public String pid;
            public String status;
            public String sort;
            public String num;
        }
    }
}
