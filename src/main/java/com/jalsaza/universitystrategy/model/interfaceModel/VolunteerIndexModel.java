/*
 * Response wrapper whose res is one VolunteerIndex. It holds ad entries, two ChongCiFuns lists, a
 * vip_url, UniRecommend entries and FunctionIconBean icons. Each entry type carries display text
 * plus a target field, url or redirect_value.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.ArrayList;

public class VolunteerIndexModel extends InterfaceResponseBase {

    /**
     * Declared as an inner, non-static class, unlike the other nested types here. Creating one
     * directly therefore needs an enclosing VolunteerIndexModel instance, as in outer.new
     * ChongCiFuns().
     */
    public class ChongCiFuns {

        /**
         * id : 1
         * title : 全国大学排行榜
         * desc : 2018最新最全排行榜
         * url : pages/fresh/college/rank/rank
         * icon_type :
         * open : 0
         * show : 1
         */


        public String id;//1
        public String icon;
        public String title;//全国大学排行榜
        public String desc;//2018最新最全排行榜
        public String url;//pages/fresh/college/rank/rank
        public String icon_type;//
        public String open;//0
        public String show;//1
        public String is_login;//0

    }

    public static class ChongCiAds {

        /**
         * id : 8
         * title :
         * desc :
         * redirect_type : qld
         * redirect_value : volunCenter
         * vip_level : 2
         */

        public String id;   //8
        public String title;
        public String desc;
        public String redirect_type;   // mp
        /**
         * The only int field in ChongCiAds, so an absent vip_level reads as 0 rather than null. In
         * the sample it is 2.
         */
        public int vip_level; // 2
        public String redirect_value;   // recommend
    }

    public static class VolunteerIndex {

        public ArrayList<ChongCiAds> chongci_ads;
        public ArrayList<ChongCiFuns> chongci_func;
        public String vip_url;
        public ArrayList<ChongCiFuns> vip_func;
        public ArrayList<UniRecommend> uni_recommend;
        public ArrayList<FunctionIconBean> function_icon;
    }

    public static class UniRecommend {

        public String id;
        public String icon;
        public String title;
        public String desc;
        public String img;
        public String url;
        public String type;


    }

    public VolunteerIndex res;

}
