package com.jalsaza.universitystrategy.model.interfaceModel;

import com.jalsaza.universitystrategy.model.usuallyModel.MajorInfoModel;

import java.util.List;

public class OccForMajorInfoModel extends InterfaceResponseBase {

    public OccupationForMajorInfoResModel res;

    public class OccupationForMajorInfoResModel {
        public String job_id; //类型：字符串 说明：职业ID
        public String job_name; //类型：字符串 说明：职业名称
        public String job_intro; //类型：字符串 说明：职业简介
        /**
         * Split on "~": "6000~72000" gives 6000 as the monthly figure and 72000 as the yearly
         * figure.
         */
        public String salary_avg; //类型：字符串 说明：平均工资（格式为a~b  a平均月薪  b平均年薪）
        public String salary_rank; //类型：字符串 说明：平均薪资排名
        public List<MajorChartSalaryStairModel> salary_stair; //类型：数组 说明：毕业后不同年限月薪统计信息 list
        /**
         * Reuses the static MajorQuerIntroModel.MajorSalaryBaseModel.
         */
        public List<MajorQuerIntroModel.MajorSalaryBaseModel> salary_ratio; //类型：数组 说明：薪资要求统计信息 list
        public List<MajorInfoModel2> major_list; //类型：数组 说明：相关专业 list
    }

    public class MajorInfoModel2 extends MajorInfoModel {
        public String salary_avg; //类型：字符串 说明：专业平均工资（格式为a~b  a平均月薪  b平均年薪）
    }

    public class MajorChartSalaryStairModel {
        /**
         * The key is year here but years in MajorQuerIntroModel.MajorSalaryStairBase.
         */
        public String year;
        public String money;

    }
}
