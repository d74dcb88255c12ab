/*
 * A single group in res, with an id and title, whose child list holds items with an id, title,
 * description and picture.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class FmFindFirstResponseModel extends InterfaceResponseBase {


    public ResBean res;

    public static class ResBean {
        public String id;
        public String title;
        public List<ChildBean> child;

        public static class ChildBean {
            public String id;
            public String title;
            public String desc;
            public String pic;
        }
    }
}
