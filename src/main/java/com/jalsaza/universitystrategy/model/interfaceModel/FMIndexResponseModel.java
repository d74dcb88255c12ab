/*
 * One ResBean in res carries a banner and an alert, each with its own fm id and redirect type. It
 * also holds a list of content items with picture, title, description and music fields.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class FMIndexResponseModel extends InterfaceResponseBase {


    public ResBean res;

    public static class ResBean {
        public String banner;
        public String alert;
        public String alert_fmid;

        public String alert_redirect_type;
        public String banner_fmid;
        public String banner_redirect_type;
        public List<ContentBean> content;

        public static class ContentBean {
            public String fm_id;
            public String pic;
            public String title;
            public String desc;
            public String music;
        }
    }
}
