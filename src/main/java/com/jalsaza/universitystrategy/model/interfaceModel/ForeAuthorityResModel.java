/*
 * Forecast response for one test point, with its name, difficulty, attendance, subject and
 * familiarity type. It adds past question types per year and a per-year count trend.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class ForeAuthorityResModel extends InterfaceResponseBase {
	public ForecastAuthorityModel res;

	/**
	 * 权威预测Model
	 */
    public static class ForecastAuthorityModel {
		public String kp_id;
		public String kp_name;
		public String kp_difficulty;
		public String kp_attendance_rate;
		public String subject_id;
		public String kp_familiar_type;
		public List<ForeAuthorityTypeModel> kp_previous_type;
		public List<ForecastAuthorityTrendModel> kp_trend;
		
	}
	
	//kp_trend详解
	/**
	 * 权威预测Model
	 */
    public static class ForecastAuthorityTrendModel {
		/**
		 * Year and count are strings, so parse count before summing or comparing.
		 */
		public String year;
		public String count;
    }
	
}
