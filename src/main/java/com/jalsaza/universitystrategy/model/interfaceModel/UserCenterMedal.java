package com.jalsaza.universitystrategy.model.interfaceModel;

public class UserCenterMedal {

    /**
     * id : 8
     * name : S
     * short_name : S
     * uni_id : 0
     * type : 1
     * price : -10
     * getway : 会员模拟通道开放类型特权勋章，签到领取有效期1天
     * getday : 1
     * can_get : 0
     * is_get : 0
     * is_show : 1
     */

    public String id;
    public String name;
    public String img;
    public String short_name;
    public String uni_id;
    public String type;
    /**
     * price can be negative, as the sample's -10 shows. getday is the validity in days (1 in the
     * sample). Both are text.
     */
    public String price;
    public String getway;
    public String getday;
    public String can_get;
    public String is_get;
    public String is_show;
}
