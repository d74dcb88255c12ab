/*
 * Daily-lesson item that nests items of its own type in child, so tabs and their lessons share one
 * shape.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

/**
 * 每日一课，一次性读取两层数据
 */
public class DayStudyTabItem {
	public String id;
	public String title;
	public String img;
	public String url;
	public String name;
	public String redirect_type; //0.无跳转 1 老课堂 2.h5 3 ksj
	public List<DayStudyTabItem> child;
}
