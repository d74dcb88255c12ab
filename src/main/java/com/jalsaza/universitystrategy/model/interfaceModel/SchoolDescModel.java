/*
 * Response for a school's detail: res gives the school's flags, ranking, header image, province,
 * gender ratios, phone, image count, intro and employment links, plus score data and function
 * icons. The nested score types are public and are also used by SchEnrollListResModel. Ratios,
 * counts and scores are kept as text.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class SchoolDescModel extends InterfaceResponseBase {
    public SchoolDesc res;
    public static class SchoolDesc {
        public String uni_id;
        public String uni_name;
        public String uni_level;
        public String is_985;
        public String is_211;
        public String is_focus;
        public String gkp_rank;      //高考排名
        public String header_img;
        public String prov_name;
        public String boy_ratio;     //男生比例
        public String girl_ratio;
        public String tel;
        public String img_total;        //图片总数
        public String tips;   //显示文字
        public String uni_intro;     //学校简介
        public String intro_url;     //简介图片
        public String jiuye_url;     //就业图片
        public List<String> major_year;
        public List<MajorScore> major_score;
        public List<MajorTitleScore> sch_score_show;      //学校第一板块头
        public List<SchScore> sch_score;
        public List<FunctionIconBean> function_icon;  //功能类型
    }

    public static class MajorTitleScore {
        public String key;
        public String name;
    }

    /**
     * Scores for one major, keyed by profess, with a year and a score in each entry.
     */
    public static class MajorScore {
        public String profess;
        public List<ScoreInfo> score_info;
    }

    public static class ScoreInfo {
        public String year;
        public String score;
    }
    /**
     * One year's row of school scores: average, low, enrollment, province line, batch and rank
     * average, all as text.
     */
    public static class SchScore {
        public String year;
        public String averge;
        public String low;
        public String enrollment;
        public String province_line;
        public String batch;
        public String rank_aver;
    }
}
