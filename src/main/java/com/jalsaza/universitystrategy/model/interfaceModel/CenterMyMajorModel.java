/*
 * Response listing the user's majors, each a name and id pair, under res.major_list.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class CenterMyMajorModel extends InterfaceResponseBase {
	public UserCenterMyMajorModel res;

	public static class MyMajorModel {
		// 分类名称
		public String major_name;

		// 分类id
		public String major_id;
	}

// 用户中心返回值Model
public static class UserCenterMyMajorModel {
	public List<MyMajorModel> major_list;
}
}
