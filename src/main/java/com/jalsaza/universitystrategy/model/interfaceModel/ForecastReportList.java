package com.jalsaza.universitystrategy.model.interfaceModel;

public class ForecastReportList {
    public String qid; //类型：必选字符串 说明：题目id
    /**
     * Sequence number is a string, so sorting it as text puts "10" before "2".
     */
    public String seq_num;  //类型：必选字符串 说明：题目序号
    public String result; //类型：必选字符串 说明：用户反馈结果
}
