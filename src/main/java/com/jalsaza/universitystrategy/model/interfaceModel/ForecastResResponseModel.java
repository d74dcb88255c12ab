/*
 * Paper result with paper_id, the question list and parallel answer and result lists. Totals and
 * show_page arrive as strings.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.ArrayList;
import java.util.List;

public class ForecastResResponseModel extends InterfaceResponseBase {
    public List<ForeQuestionModel> question;
    public String paper_id;
    public ArrayList<String> answer; //用户填的答案
    public ArrayList<String> result; //0 1 错误或正确 -1未做
    public String total; //总题数
    public String total_num; //总分数
    public String show_page; // 根据这个跳转到做到的那一页，是答错了的第一页，还是全做对了的第一页。
}
