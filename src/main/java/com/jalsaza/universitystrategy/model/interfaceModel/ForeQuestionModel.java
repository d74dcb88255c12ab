package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

/**
 * child is the same type, so a question can nest sub-questions; code walking it must recurse and
 * handle child being null. content, answer, analytical_step and main_topic are lists of parts, not
 * plain text.
 */
public class ForeQuestionModel {
	//id : 题目ID
	public String id;

	// child : 如题目true则为子题，null
	public List<ForeQuestionModel> child;


	// content : 题干数组

	public List<QuestionOptionContent> content;

	// view_num : 热度
	public String view_num;
	
	// flag : 是否标记 1是; 0否
	public String flag;
		
	// show_type : 显示格式 1为横版；2为竖版
	public String show_type;

	//options : 题目选择项
	public List<ForecastQuestionOptionDataModel> options;
	
	// group_id : 同一组试题有同一id
	public String group_id;
	
	// q_difficulty : 试题难度，分三个等级，数字越大难度越高 
	public String q_difficulty;
	
	// paper_id : 试卷id
	public String paper_id;
	
	// paper_name : 试卷名
	public String paper_name;
	
	//year : 真题年份
	public String year;
	
	// subject_id : 专题id
	public String subject_id;
	
	//kp_content : 知识点名
	public String kp_content;
	
	//subject_name : 专题名
	public String subject_name;
	
	//q_value ：题目分值
	public String q_value;
	
	//province_id : 省份id
	public String province_id;

	// q_type : 试题类型
	public String q_type;

	// analytical_step : 解析
	public List<QuestionOptionContent> analytical_step;

	// user_got_it : 用户是否会做 1-明白了,2-没搞懂
	public String user_got_it;

	// answer : 答案
	public List<QuestionOptionContent> answer;

	// seq_number : 试题排序
	public String seq_number;

	// province_name : 省份
	public String province_name;

	// update_datetime : 更新时间
	public String update_datetime;

	// create_datetime : 创建时间
	public String create_datetime;

	// grade : 年级
	public String grade;

	// accuracy : 正确率
	public String accuracy;

	// error_num : 错误数量
	public String error_num;

	// is_multi : 是否甲乙试题（1甲2乙0无关联）
	public String is_multi;

	// correct_num : 正确数量
	public String correct_num;

	// main_topic : 主题信息
	public List<QuestionOptionContent> main_topic;


	/**
	 * Non-static inner class: each option keeps a reference to an enclosing ForeQuestionModel.
	 */
	public class ForecastQuestionOptionDataModel{

		// content : 选择项题干数组
		public List<QuestionOptionContent> content;

		// symbol : 选择项唯一ID
		public String symbol;

	}
}
