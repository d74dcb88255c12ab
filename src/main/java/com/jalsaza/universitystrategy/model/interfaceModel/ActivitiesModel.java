package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

/**
 * Both nested model classes are non-static inner classes, so each instance keeps a reference to an
 * enclosing ActivitiesModel and needs one to be created.
 */
public class ActivitiesModel extends InterfaceResponseBase {
	public BrilliantActivitiesResModel res;

	
	// 精彩活动项Model
	public class BrilliantActivitiesListModel {
		// desc : 活动描述
		public String desc;
		
		// icon : 活动图标
		public String icon;
		
		// id : 活动id
		public String id;
	
		// img : 活动大图
		public String img;
		
		// is_hot : 是否为最新活动（最新活动时显示热图标)
		public String is_hot;
		
		// publis_time : 活动发布时间
		public String publis_time;
		
		// redirect_type : 活动跳转类型
		public String redirect_type;
		
		// redirect_value : 跳转类型id
		public String redirect_value;
		
		// title : 活动标题
		public String title;
		
		// url : 活动外链
		public String url;
	
	}
	
	
	
	// 精彩活动返回值Model
	public class BrilliantActivitiesResModel {
		public List<BrilliantActivitiesListModel> activity_list;
		
	}

}
