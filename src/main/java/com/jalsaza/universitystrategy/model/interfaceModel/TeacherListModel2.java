/*
 * Holds a fuller teacher record than TeacherListModel, matching the sample in the class comment
 * key by key, with nested beans for quality titles, teaching points, statistics and classrooms.
 * Counts and rates stay Strings, so callers parse them. The sample gives student_num as "300.0":
 * Integer.parseInt rejects that with NumberFormatException, while Float.parseFloat yields 300.0.
 * The four List<?> fields leave their element type open, so their items come back as Object and
 * must be cast or inspected before use.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class TeacherListModel2 {

    /**
     * user_id : 55
     * role : 2
     * subtype : 3
     * source_id : 0
     * mygold_num : 0
     * prov_id : 0
     * prov_name :
     * type : 3
     * signature :
     * gender : 1
     * grade : 0
     * level : 1
     * xingzuo_id : 0
     * is_complete : 1
     * show_userid : 10270329
     * birth : 0000-00-00
     * xubaolv : 0.898
     * student_num : 300.0
     * have_classroom : 1
     * teach_source : china,guangdong,shenzhen
     * teach_year : 0
     * teach_subject_id : 0
     * teach_subject :
     * subject_name : 数理化
     * is_nofocususer : 1
     * teach_quality : [{"name":"优秀教育工作者","id":"5"},{"name":"师德二星教师","id":"6"}]
     * teach_poString : [{"id":"4","name":"面向学生心智未来尽力引导"}]
     * teach_stat : [{"fans_num":"44110","reply_total":"3","focus_num":"53","good_total":"748","post_total":"170","user_id":"55","home_view_total":"0"}]
     * classroom : [{"teacher_id":"55","start_time":"2017-05-10 18:30:00","end_time":"2017-05-22 10:00:00","price":"0","desc":"别点我\r\n","id":"33","name":"高三语文纠错","price_discount":"0","discount_type":"-1","group_id":"elen_27na3i1gismbv3bgehq6g1zqod69fdf7","block_desc":null,"live_stream":"elen_27na3i1gismbv3bgehq6g1zqod69fdf7","record_stream":"elen_139097_6748da87de304af4a239304e6bf58d95","classroom_video":{"summary":"面向学生心智未来尽力引导","uni_id":"0","price":"/","title":"高三语文纠错"}}]
     * vip_info : []
     * vip_acl : []
     * mymedal_list : []
     * role_acl : []
     * next_level_exp : 1500
     * myface_tags : ["传奇","硬核","超好评","速回复","干货多","偷懒","暗黑","完美主义"]
     */

    public String user_id;
    public String role;
    public String subtype;
    public String source_id;
    public String mygold_num;
    public String nickname;
    public String prov_id;
    public String prov_name;
    public String avatar;
    public String type;
    public String signature;
    public String gender;
    public String grade;
    public String level;
    public String xingzuo_id;
    public String is_complete;
    public String show_userid;
    public String birth;
    /**
     * In the sample this is a fraction such as "0.898". Showing it as 89.8 needs the caller to
     * multiply the parsed float by 100.
     */
    public String xubaolv;
    public String student_num;
    public String have_classroom;
    public String teach_source;
    public String teach_year;
    public String teach_subject_id;
    public String teach_subject;
    public String subject_name;
    public String is_nofocususer;
    public String next_level_exp;
    public List<TeachQualityBean> teach_quality;
    /**
     * Filled from the key teach_poString, as in the sample. teach_point below is a separate field
     * with a different element type, and code reading one does not see the other.
     */
    public List<TeachPoStringBean> teach_poString;
    public List<TeachStatBean> teach_stat;
    public List<CenterTeachPointModel> teach_point;
    public List<ClassroomBean> classroom;
    /**
     * vip_info, vip_acl, mymedal_list and role_acl are empty arrays in the sample. An empty list
     * is therefore a normal value here, and code should not assume any element is present.
     */
    public List<?> vip_info;
    public List<?> vip_acl;
    public List<?> mymedal_list;
    public List<?> role_acl;
    public List<String> myface_tags;

    /**
     * Same keys as TeacherListModel.Teach_stat, but this class does not implement Serializable.
     */
    public static class TeachStatBean {
        /**
         * fans_num : 44110
         * reply_total : 3
         * focus_num : 53
         * good_total : 748
         * post_total : 170
         * user_id : 55
         * home_view_total : 0
         */

        public String fans_num;
        public String reply_total;
        public String focus_num;
        public String good_total;
        public String post_total;
        public String user_id;
        public String home_view_total;
    }

    /**
     * Same keys as TeacherListModel.ClassRoom plus classroom_video. In the sample, block_desc is
     * null and discount_type is "-1", so readers must handle both.
     */
    public static class ClassroomBean {
        /**
         * teacher_id : 55
         * start_time : 2017-05-10 18:30:00
         * end_time : 2017-05-22 10:00:00
         * price : 0
         * desc : 别点我

         * id : 33
         * name : 高三语文纠错
         * price_discount : 0
         * discount_type : -1
         * group_id : elen_27na3i1gismbv3bgehq6g1zqod69fdf7
         * block_desc : null
         * live_stream : elen_27na3i1gismbv3bgehq6g1zqod69fdf7
         * record_stream : elen_139097_6748da87de304af4a239304e6bf58d95
         * classroom_video : {"summary":"面向学生心智未来尽力引导","uni_id":"0","price":"/","title":"高三语文纠错"}
         */

        public String teacher_id;
        public String start_time;
        public String end_time;
        public String price;
        public String desc;
        public String id;
        public String name;
        public String price_discount;
        public String discount_type;
        public String group_id;
        public String block_desc;
        public String live_stream;
        public String record_stream;
        /**
         * Nested object whose sample price is "/", which is not a number, so that price cannot
         * always be parsed numerically.
         */
        public ClassroomVideo classroom_video;


    }

    public static class TeachPoStringBean {
        /**
         * id : 4
         * name : 面向学生心智未来尽力引导
         */

        public String id;
        public String name;
    }

    public static class TeachQualityBean {
        /**
         * name : 优秀教育工作者
         * id : 5
         */

        public String id;
        public String name;
    }

}
