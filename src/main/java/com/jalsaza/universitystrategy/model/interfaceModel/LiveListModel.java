/*
 * Describes one live class: flat string fields for ids, status, timing, counters and pricing, plus
 * lists of images, subjects, tags, users and permissions. UserBean describes a user attached to
 * the class and nests medal, teaching-quality, stats and teaching-point beans. ClassroomBean, also
 * nested in UserBean, describes a class pass. Every scalar field in these classes is a String, so
 * counts, price and status codes need parsing before any arithmetic or ordering.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class LiveListModel {

    /*
    * live_status_code 1：直播预热中，2：直播中，3：直播已结束
    * */
    public String check;
    public String vip_level;
    public String reply_user_id;
    public String id;
    public String post_id;
    public String user_id;
    public String teacher_id;
    public String title;
    public String desc;
    public String type;//直播的类型
    public String prov_id;
    /**
     * Price arrives as text, such as "9.9", and must be converted to a number before it is
     * compared or summed.
     */
    public String price;//直播的价格
    public String tag_id;//公开课人群标签 1:全员 2:考生 3:家长 4:老师
    public String subject;//关联科目
    public String grade;
    public String live_status;
    /**
     * The status code is a String, so compare it with equals; == tests identity and can fail even
     * for equal codes such as "2".
     */
    public String live_status_code;
    /**
     * start_time and end_time are strings with no format enforced here, so parse them before
     * ordering or measuring how long a class runs.
     */
    public String start_time;
    public String end_time;
    public String top;//0:默认 1:发首页推荐
    public String is_show;//0:正常 1:该课程不展示(为了使进行中的课程不展示,而外部其他地方还可以访问)
    /**
     * These counters are text, so sorting them directly puts "100" before "99"; parse them before
     * ranking by replies, views or likes.
     */
    public String reply_num;//直播间评论数
    public String view_num;//直播间观看数
    public String good_num;//直播间点赞数
    public String ext_do;//扩展或者第三方信息
    public String subtype;
    public String content;//直播室内容
    public String publish_time;//直播室发布时间
    public String create_time;
    public String reply_time;//直播间最后一条互动消息发送时间
    public String icon; //直播课icon
    public List<String> img;
    public List<LiveSubjectModel> live_subject;
    public List<LiveTagBean> live_tag;
    /**
     * Code that reads the first user must handle a null or empty list.
     */
    public List<UserBean> user;
    /**
     * permiss, vip_info and vip_acl use List<?>, so their element type is unknown here and items
     * must be checked or cast before use.
     */
    public List<?> permiss;

    public static class LiveTagBean{
        public String id;
        public String name;
    }

    public static class UserBean {

        public String is_nofocususer;
        public String nickname;
        public String avatar;
        public String show_userid;
        public String user_id;
        public String type;
        public String role;
        public String source_id;
        public String teach_source;
        public String teach_subject_id;
        public String teach_subject;
        public String student_num;
        public String teach_year;
        public String gender;
        public String birth;
        public String signature;
        public String xingzuo_id;
        public String prov_id;
        public String grade;
        public String next_level_exp;
        public String prov_name;
        public String subtype;
        public String mygold_num;
        public String level;
        public String subject_name;
        public String xubaolv;
        public String is_complete;
        public List<?> vip_info;
        public List<?> vip_acl;
        public String role_acl;
        public List<MymedalListBean> mymedal_list;
        public String have_classroom;
        public List<TeachQualityBean> teach_quality;
        public List<String> myface_tags;
        public List<TeachStatBean> teach_stat;
        /**
         * Element type TeachPoStringBean has the same id and name shape as TeachQualityBean.
         */
        public List<TeachPoStringBean> teach_poString;

        public static class MymedalListBean {
            public String id;
            public String name;
            public String img;
        }

        public static class TeachQualityBean {
            /**
             * id : 2
             * name : 幽默诙谐
             */

            public String id;
            public String name;
        }

        /**
         * Stats come as strings; in the sample, good_total 10 and reply_total 12 must be parsed
         * before they can be added to 22.
         */
        public static class TeachStatBean {
            /**
             * user_id : 1
             * post_total : 3
             * good_total : 10
             * fans_num : 0
             * reply_total : 12
             * focus_num : 0
             * home_view_total : 10
             */

            public String user_id;
            public String post_total;
            public String good_total;
            public String fans_num;
            public String reply_total;
            public String focus_num;
            public String home_view_total;
        }

        public static class TeachPoStringBean {
            /**
             * id : 4
             * name : 讲课生动有趣
             */

            public String id;
            public String name;
        }

        /******** 听课证 ******/
        public static class ClassroomBean
        {
            public String id;//条目id
            public String desc;//听课证介绍描述
            /**
             * Because this is a JSON string rather than a list, it must be parsed before any
             * lookup of a single id.
             */
            public String group_id;//群ids json字符串，内容为直播课ids
            public String name;//听课证名称
            public String price;//听课证原价
            /**
             * Read this together with discount_type; when discount_type is 0 there is no discount,
             * and price is the amount that applies.
             */
            public String price_discount;//听课证折扣价,搭配discount_type使用
            public String discount_type;//0无优惠,1精确优惠到人,2班级优惠到人
            public String start_time;//开始时间
            public String end_time;//结束时间
            public String record_stream;//回放流
            public String live_stream;//直播流
            /**
             * Holds several ids in one comma-separated string, so split on commas to get each
             * teacher id.
             */
            public String teacher_id;//听课证关联老师id,逗号隔开,预留字段
            public ClassroomVideo classroom_video;
        }

    }
}
