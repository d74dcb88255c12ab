package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class MajorQuerIntroModel extends InterfaceResponseBase {
    public MajorQuerIntro res;

    /**
     * Static, unlike MajorSalaryModel, MajorSalaryStairBase, RelatedJobBean and RelatedMajorBean;
     * those are inner classes and need an outer instance for new.
     */
    public static class MajorQuerIntro {
        public String major_id;
        public String major_name;
        public String type_name;/*类型：字符串 说明：专业目录类型*/
        public String intro;/* 类型：字符串 说明：专业介绍 */
        public String study_time;//类型：字符串 说明：学制
        public String degree;//类型：字符串 说明：授予学位
        public String salary_avg;//类型：浮点数 说明：平均月薪
        /**
         * Ranked majors start at 1, and the rank is a string, so parse it before comparing.
         */
        public String employ_rank;//类型：字符串 说明：就业量排名(如果有排名，则排名显示为1开头)
        public String job_prospect;//类型：字符串 说明：发展趋势
        public String is_focus;//类型：字符串 说明：该专业是否是线上调剂专业(0:不是，1:是)
        public String gaofengqi_state;//类型：字符串 说明：高峰期状态(1:高峰期（毕业季） 2:低速期（非毕业季） 3:稳定期（开学季）)

        public List<MajorSalaryModel> major_salary;
        public List<RelatedJobBean> related_job;
        public List<RelatedMajorBean> related_major;

    }


    public class MajorSalaryModel {
        /**
         * Split on "~": "8000~96000" gives 8000 as the monthly figure and 96000 as the yearly
         * figure.
         */
        public String salary_avg;//类型：浮点数 说明：专业待遇，平均工资，月薪（单位：元） 说明：格式为a~b 说明a:平均月薪 b:平均年薪
        public List<MajorSalaryStairBase> salary_stair;//类型：数组 说明：毕业后不同年限月薪统计信息
        public List<MajorCityTopBaseModel> city_top;//类型：数组 说明：就业城市统计信息
        public List<MajorDegreeBaseModel> degree_ratio;//类型：数组 说明：学历要求统计信息
        public List<MajorRatioBaseModel> experience_ratio;//类型：数组 说明：经验要求统计信息
        public List<MajorSalaryBaseModel> salary_ratio;//类型：数组 说明：薪资要求统计信息
    }

    public class MajorSalaryStairBase {
        /**
         * The key is years here but year in OccForMajorInfoModel.MajorChartSalaryStairModel, so
         * the two are not interchangeable.
         */
        public String years;
        public String money;

    }

    public static class MajorCityTopBaseModel {
        public String city;//类型：字符串 说明：就业城市名(如北京)
        /**
         * ratio appears in several beans below, always as a string to parse before use.
         */
        public String ratio;//类型：浮点数 说明：占比
        public String job_num;//类型：浮点数 说明：职位数

    }

    public static class MajorDegreeBaseModel {
        public String degree;//类型：字符串 说明：学历(如：本科)
        public String ratio;//类型：浮点数 说明：占比
    }

    public static class MajorRatioBaseModel {
        public String experience;//类型：字符串 说明：工作年限(如5~10年)
        public String ratio;//类型：浮点数 说明：占比
    }

    public static class MajorSalaryBaseModel {
        public String salary;//类型：字符串 说明：月薪范围(如10K以下 p.s.无数字时带~)
        public String ratio;//类型：浮点数 说明：占比
    }

    public class RelatedJobBean {
        public String id;
        public String major_code;
        public String major_name;
        public String job_code;
        public String job_name;
        public String salary_avg;
    }

    public class RelatedMajorBean {
        public String id;
        public String type;
        public String type_name;
        public String major_code;
        public String major_name;
        public String mid;
        public String mcode;


    }


}
