package com.jalsaza.universitystrategy.model.interfaceModel;

public class ClassroomVideo {

    /**
     * price, buy_num and both dates are strings. play_status uses 0 playing, 1 ended, 2 not
     * started.
     */
    public String id ;
    // desc : 描述
    public String desc;
    // discount_type : 活动类型
    public String discount_type;
    // end_date : 有效期
    public String end_date;
    // buy_num : 购买数量
    public String buy_num;
    // teacher_id : 老师id
    public String teacher_id;
    // price : 价格
    public String price;
    // record_stream : 直播视频回看
    public String record_stream;
        // name : 类型名称
    public String name;
    // play_status : 播放状态 0正在播放 1已结束 2未开始
    public String play_status;
    // start_date : 有效期
    public String start_date;

}
