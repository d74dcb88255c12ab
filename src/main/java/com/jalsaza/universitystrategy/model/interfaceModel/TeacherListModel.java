/*
 * Holds one teacher's profile record. Every scalar is kept as a String, and the nested lists use
 * the static classes below. TeacherListResModel wraps a list of these records, and VideoModel
 * reuses Teach_stat. Values that are numbers, such as teach_year or xubaolv, arrive as text, so
 * callers parse them and handle empty or null values themselves.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.io.Serializable;
import java.util.List;

public class TeacherListModel {

    /**
     * user_id : 45
     * subject_name : 厉害了
     * teach_year : 15
     * is_complete : 1
     * gender : 1
     * teach_subject_id : 12
     * teach_subject : 语文|数学
     * teach_source : 中国,河南,郑州,四中
     */

    public String user_id;
    public String nickname;
    public String avatar;
    public String subject_name;
    public String teach_year;
    public String is_complete;//记录老师是否已经完成注册
    public String gender;
    public String teach_subject_id;
    /**
     * Each of teach_subject and teach_source packs several values into one string. In the sample,
     * subjects are separated by '|' and source parts by ','. Split on those characters to get the
     * parts.
     */
    public String teach_subject;
    public String teach_source;

    public String type;
    public String show_userid;

    public String subtype;//老师身份
    public String role;//成为老师申请时选择的老师类型
    public String birth;
    public String teach_exp;//教育经历
    public String prov_id;
    public String prov_name;
    public String source_id;
    public String level;
    public String next_level_exp;
    public String grade;
    public String xubaolv; //续报率
    public String signature;// UE	文本	个性签名
    public String have_classroom; //教室
    public String student_num;
    public String xingzuo_id;
    public String teach_plan;//教学理念
    public String mygold_num;
    public String mobile;
    public String is_nofocususer;

    public List<String> myface_tags;
    public List<CenterTeachPointModel> teach_point;
    public List<TeachQualityModel> teach_quality;
    public List<Teach_stat> teach_stat;
    public List<ClassRoom> classroom;


   /**
    * Counters for one user, each held as a String. It implements Serializable because a serialized
    * VideoModel carries these items in its teach_stat list.
    */
   public static class Teach_stat implements Serializable {

       public String user_id;
       public String fans_num;//粉丝数
       public String focus_num;//关注数
       public String post_total;//话题数
       public String reply_total;
       public String good_total;//获赞数
       public String home_view_total;
    }

    public static class TeachQualityModel {
        public String id;//教学资质id
        public String name;//教学资质
    }

    public static class ClassRoom implements Serializable {
        public String id;
        public String name;
        public String desc;
        public String teacher_id;
        public String group_id;
        public String live_stream;
        public String start_time;
        public String end_time;

        public String price;
        public String discount_type;//是否有折扣1有
        public String price_discount; //数据类型：float
        public String record_stream;
        public String block_desc;   //数据类型：string
    }
}
