package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class ForeReporttResModel extends InterfaceResponseBase {
    public ForecastReportModel res;

    /**
     * Non-static inner class, so creating one with new needs an enclosing ForeReporttResModel
     * instance.
     */
    public class ForecastReportModel {
        /**
         * All counts, rates and the ranking are strings here, so parse them before comparing or
         * computing.
         */
        public String user_accuracy; //类型：必选数字 说明：用户正确率
        public String user_correct_num;  //类型：必选数字 说明：用户正确题数
        public String kp_yoy_accuracy;  //类型：必选数字 说明：判断题知识点，前年正确率
        public String kp_question_num; //类型：必选数字 说明：判断题知识点下，反馈题目总数
        public String kp_id; //类型：必选字符串 说明：判断题知识点
        public String user_ranking; //类型：必选数字 说明：此用户排名
        public List<ForecastReportList> user_question_list; //类型：必选数组 说明：题目反馈列表,题目反馈信息
    }
}
