/*
 * Holds the admission lookup response. It carries the exam year, the province, the publication and
 * deadline dates, and a list of batches with their date ranges. It also carries lookup ways, each
 * a type, display name and query string, with one default web entry and one default phone entry.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class AstSearchResModel extends InterfaceResponseBase {
	/**
	 * This is the payload. All nested types are static, so each can be built without an outer
	 * instance.
	 */
	public ToolAstSearchModel res;

	/**
	 * 录取查询结果
	 */
	public static class ToolAstSearchModel{
		/**
		 * 高考年份
		 */
		public String year;
		
		/**
		 * 省份id
		 */
		public String prov_id;
		
		/**
		 * 省份
		 */
		public String prov_name;
		
		/**
		 * 公布录取时间
		 */
		public String publish_date;
		
		/**
		 * 查询截止时间
		 */
		public String lastday;
		
		/**
		 * 查询时间列表
		 */
		public List<ToolAstLuquItem> date_list;
		
		/**
		 * 其他录取查询
		 */
		public List<ToolAstWayItem> other_list;
		
		/**
		 * 默认URL查询
		 */
		public ToolAstWayItem default_url;	
		
		/**
		 * 默认电话查询
		 */
		public ToolAstWayItem default_phone;	
	}
	
	/**
	 * 录取时间
	 */
	public static class ToolAstLuquItem{
		/**
		 * 录取批次
		 */
		public String batch;
		
		/**
		 * 录取范围
		 */
		public String range;
	}
	
	/**
	 * 录取查询方式
	 */
	public static class ToolAstWayItem{
		/**
		 * 录取类型 1 网址 2 电话
		 */
		public String type;
		/**
		 * 显示名称
		 */
		public String name;
		
		/**
		 * 查询字符串
		 */
		public String way;
	}
}
