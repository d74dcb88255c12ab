package com.jalsaza.universitystrategy.model.interfaceModel;

/**
 * @Description: 首页专题数据
 */

public class HomeSubjectModel {
    public String id;//类型:字符串 说明:专题ID
    public String title;//类型:字符串 说明:标题
    public String img;//类型:字符串 说明:专题图片
    public String post_num;//类型:字符串 说明:专题文章数量
    /**
     * Both ints default to 0, and a send_type of 0 matches neither documented value, 1 or 2.
     */
    public int high_school_id;//类型:整数 说明:归属高校ID
    /**
     * 1-智慧课堂的高校2-自己的高校
     */
    public int send_type;

}
