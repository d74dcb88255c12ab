/*
 * One year of past question types, where each detail pairs a question type with a province.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class ForeAuthorityTypeModel {
	public String year;
	public List<ForecastAuthorityPreviousTypeItemModel> detail;
	
	//detail详解
	public static class ForecastAuthorityPreviousTypeItemModel {
		public String q_type;  //真题类型
		public String province_name; //省份
	}
}
