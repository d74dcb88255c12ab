/*
 * Holds a response that carries one full article in res, with its body text in content and its
 * other fields as raw strings.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

public class ZuoWenDetailModel extends InterfaceResponseBase{


    public ZuoWenDetail res;

    public static class ZuoWenDetail {
        public String title;
        public String id;
        public String cid;
        public String tag;
        public String intro;
        public String img;
        public String status;
        public String zuowen_type;
        public String content;

        /**
         * Unlike the other fields, is_collect is numeric.
         */
        public int is_collect;
    }
}
