package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.ArrayList;
import java.util.List;

public class ForeResResModel extends InterfaceResponseBase {
    public String total_num; //类型：必选数字 说明：题目总数
    public String paper_id;  //类型：必选字符串 说明：试卷id
    public String total; //类型：必选数字 说明：分享试卷累计人数
    public String show_page;  //类型：必选数字 说明：此页要显示的页码
    /**
     * Index i of answer, result and question refers to the same question, and nothing here checks
     * that the lengths match.
     */
    public ArrayList<String> answer;  //类型：必选数组 说明：用户的全部答案 长度应该与试卷题目长度一致
    /**
     * Holds "true" or "false" as text, so compare the strings or use Boolean.parseBoolean.
     */
    public ArrayList<String> result; //类型：必选数组 说明：用户判断的全部答案(true:正确/false:错误) 长度应该与试卷题目长度一致
    public List<ForeQuestionModel> question; //类型：必选数组 说明：试卷题目
}
