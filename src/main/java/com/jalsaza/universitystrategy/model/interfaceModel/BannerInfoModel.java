package com.jalsaza.universitystrategy.model.interfaceModel;

/**
 * @ClassName: BannerInfoModel
 * @Description: 调用接口时,banner消息公用model
 */
public class BannerInfoModel{

	/**
	 * 描述
	 */
	public String desc;

	/**
	 * 跳转类型 0为不跳转 1为内部链接跳转 2为外部网页跳转
	 */
	public String icon_type;

	/**
	 * 外部网页跳转地址 或 内部链接跳转值
	 */
	public String icon;

	/**
	 * 图片ID
	 */
	public String id;

	/**
	 * 图片
	 */
	public String img;

	/**
	 * 0:不跳转 1:内部链接 2:活动落地页
	 */
	public String redirect_type;

	/**
	 * 类型里面的id
	 */
	public String redirect_value;

	/**
	 * 标题
	 */
	public String title;

}
