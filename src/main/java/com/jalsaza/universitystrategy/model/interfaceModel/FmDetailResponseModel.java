/*
 * A detail record in res with descriptive, media and counter fields, plus category and album
 * lists.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class FmDetailResponseModel extends InterfaceResponseBase {


    public ResBean res;

    public static class ResBean {
        public String id;
        public String cid;
        public String title;
        public String desc;
        public String pic;
        public String music;
        public String content;
        /**
         * Size, duration, good_num and the other numeric-looking values arrive as strings and need
         * parsing before any arithmetic.
         */
        public String size;
        public String duration;
        public String good_num;
        public String status;
        public String sort;
        public List<CategoryBean> category;
        public List<AlbumBean> album;

        /**
         * Repeats the category shape of FmFindTwoResponseModel, adding num, status and sort.
         */
        public static class CategoryBean {
            public String id;
            public String pid;
            public String title;
            public String desc;
            public String pic;
            public String num;
            public String status;
            public String sort;
        }

    }
}
