/*
 * Paged response for the daily picture list. Each entry has an id, a URL and a title, and the page
 * carries its size, the next start offset and a total.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class EverydayListResModel extends InterfaceResponseBase {

	/**
	 * The paging values are strings, so break_count and total must be parsed before any
	 * arithmetic.
	 */
	public EverydayListModel res;

	/**
	 * 首页每日一图Model
	 */
	public static class EverydayListModel {
		// 返回的图片集合
		public List<EverydayInfo> list;
		// 分页数
		public String pagesize;
		// 下次起始数
		public String break_count;
		// 图片总数
		public String total;
	}

	/**
	 * 每日一图Model
	 */
	public static class EverydayInfo {

		// 图片id
		public String img_id;
		// 图片url
		public String img_url;
		// 图片title
		public String img_title;
	}

}
