/*
 * Index response with a banner and an alert, each paired with an fm id and a redirect type. It
 * also has a content list whose entries carry id, picture, music value, title and description.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class FMIndexResModel extends InterfaceResponseBase {
    public ResBean res;

    public static class ResBean {
        public String banner;
        public String banner_fmid;
        public String banner_redirect_type;
        public String alert;
        public String alert_fmid;
        public String alert_redirect_type;
        public List<ContentBean> content;

        public static class ContentBean {
            public String fm_id;
            public String pic;
            public String music;
            public String title;
            public String desc;
        }
    }
}
