package com.jalsaza.universitystrategy.model.interfaceModel;

/**
 * 我的题目Model
 * 
 */
public class ForeMyQuestionModel {
	//预测试题一级考点id
	public String subject_id;
	
	//预测时间
	public String date;
	
	//预测题目数量
	public String num;
}
