/*
 * Holds one video or live item with stream, pricing and permission fields, all as Strings. It
 * implements Serializable, and its teach_stat elements are TeacherListModel.Teach_stat, which also
 * implements Serializable. Java serialization of this object requires that of every element in
 * that list.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.io.Serializable;
import java.util.List;

public class VideoModel implements Serializable{


    public String id;
    public String teacher_id;
    public String name;
    public String desc;
    public String group_id;
    public String img;
    public String start_date;
    public String end_date;
    public String record_stream;
    public String discount_type;
    public String svip_gold;
    public String play_status;  //0 没开始 1直播中
    public String permiss; //用户是否可以观看此直播 0 不可观看 1可以观看
    public String permiss_gold; //观看此直播需要金币数
    public String permiss_alert; //提示文案
    public String buy_num;
    public List<TeacherListModel.Teach_stat> teach_stat;
}
