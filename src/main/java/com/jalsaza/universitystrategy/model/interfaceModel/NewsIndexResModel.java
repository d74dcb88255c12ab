package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class NewsIndexResModel extends InterfaceResponseBase {

    public NewsTabListModel res;

    public class NewsTabListModel {
        /**
         * The strings default to "" so an object built with new reads empty, not null; the lists
         * have no default and stay null.
         */
        public String ads_img = ""; //类型：可选字符串 说明：广告图片地址
        public String ads_href = ""; //类型：可选字符串 说明：广告链接跳转地址
        public List<NewsTabItemModel> tab_list; //类型：必选数组 说明：新闻列表
    }

    public class NewsTabItemModel {
        public String tab_id = ""; //类型：可选字符串 说明：tab索引
        public String tab_name = "";  //类型：可选字符串 说明：tab名称
        /**
         * These are strings, so parse them before paging: total "45" with pagesize "10" gives 5
         * pages, rounding up.
         */
        public String total = "";  //类型：可选字符串 说明：总数
        public String pagesize = ""; //类型：可选字符串 说明：页容量
        public String break_count = ""; //类型：可选字符串 说明：请求次数
        public List<NewsItemModel> news_list; //类型：必选数组 说明：该tab下信息列表
    }

    public class NewsItemModel {
        public String news_id = "";  //类型：可选字符串 说明：文章id
        public String news_name = "";  //类型：可选字符串 说明：文章名称
        public String news_img = ""; //类型：可选字符串 说明：文章图片地址
        public String news_intro = "";  //类型：可选字符串 说明：文章介绍
        public String news_time = "";  //类型：可选字符串 说明：文章发表时间
        public String news_url = "";  //类型：可选字符串 说明：文章跳转地址
    }
}
