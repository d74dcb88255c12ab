/*
 * res holds two lists: categories carrying an id and pid, and content items carrying an id and a
 * cid.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class FmFindTwoResponseModel extends InterfaceResponseBase {


    public ResBean res;

    public static class ResBean {
        public List<CategoryBean> category;
        public List<ContentBean> content;

        /**
         * These fields match the start of FmDetailResponseModel's CategoryBean, without num,
         * status or sort.
         */
        public static class CategoryBean {
            public String id;
            public String pid;
            public String title;
            public String desc;
            public String pic;
        }

        public static class ContentBean {
            public String id;
            public String cid;
            public String title;
            public String desc;
            public String pic;
        }
    }
}
