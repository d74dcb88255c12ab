/*
 * Home listing response: a list of sections, each with an id, a title and child items that carry
 * id, title and picture.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class FMHomeResModel extends InterfaceResponseBase {
    public List<ResBean> res;

    public static class ResBean {
        public String id;
        public String title;
        public List<ChildBean> child;

        public static class ChildBean {
            public String id;
            public String title;
            public String pic;
        }
    }
}
