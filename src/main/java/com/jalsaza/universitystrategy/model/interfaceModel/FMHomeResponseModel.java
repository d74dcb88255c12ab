/*
 * Two-level list: each ResBean in res is a titled group whose ChildBean items carry an id, title
 * and picture.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class FMHomeResponseModel extends InterfaceResponseBase {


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
