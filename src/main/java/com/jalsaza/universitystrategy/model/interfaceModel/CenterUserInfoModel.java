/*
 * Extends the shared user model with teacher profile data. It adds teaching quality, stats and
 * classroom records as TeacherListModel types, plus recommended users and extra values kept as
 * strings.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;

import java.util.List;

/**
 * 个人中心个人信息
 */
public class CenterUserInfoModel extends UserInfoModelNew {


	public List<TeacherListModel.TeachQualityModel> teach_quality;

	public List<TeacherListModel.Teach_stat> teach_stat;

	/**
	 * 课堂记录
	 */
	public List<TeacherListModel.ClassRoom> classroom;

	
	/**
	 * 相关推荐
	 */
	public List<UserInfoModelNew> good_users;
	
	/**
	 * Numeric-looking values such as years and student counts are strings here, so parse them
	 * before comparing.
	 */
	public String teach_subject_id;
	
	public String have_classroom;
	
	public String xubaolv;
	
	public String teach_year;
	
	public String teach_plan;
	
	public String student_num;
	
	public String source_id;
}
