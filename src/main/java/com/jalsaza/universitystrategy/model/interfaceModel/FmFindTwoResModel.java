/*
 * Second-level finder response with content entries that carry a cid and categories that carry a
 * pid, all as strings.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class FmFindTwoResModel extends InterfaceResponseBase {
    public ResBean res;

    public static class ResBean {
        public List<ContentBean> content;
        public List<CategoryBean> category;

        public static class ContentBean {
            public String id;
            public String title;
            public String desc;
            public String pic;
            public String cid;
        }

        /**
         * Shares its name with CategoryBean in FmDetailResModel but has fewer fields, so the two
         * are not interchangeable.
         */
        public static class CategoryBean {
            public String id;
            public String title;
            public String desc;
            public String pic;
            public String pid;
        }
    }
}
