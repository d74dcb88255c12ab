/*
 * Response listing question-bank test points. Each has an id, name, accuracy, difficulty,
 * attendance, type, two question counts and the user's completed count.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class ForeKPListResModel extends InterfaceResponseBase {
	/**
	 * Every value is a string, so a progress ratio such as completed over question count needs
	 * parsing first.
	 */
	public List<ForecastKPListModel> res;

	/**
	 * 题库试题考点列表
	 */
    public static class ForecastKPListModel {

		/**
		 * 考点id
		 */
		public String  kp_id;
		
		/**
		 * 考点名称
		 */
		public String  kp_name;
		
		/**
		 * 正确率
		 */
		public String  kp_accruacy;
		
		/**
		 * 难易度
		 */
		public String  kp_difficulty;
		/**
		 * 总练习人数
		 */
		public String  kp_attendance_rate;
		
		/**
		 * 试题类型
		 */
		public String  kp_ctype;
		
		/**
		 * 总甲数
		 */
		public String  kp_question_num;
		
		/**
		 * 总乙数
		 */
		public String  kp_sub_num;
		
		/**
		 * 用户做过数量
		 */
		public String  kp_user_completed_num;		
		
    }
	
}
