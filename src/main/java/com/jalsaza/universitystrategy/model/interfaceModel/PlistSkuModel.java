/*
 * Holds one course entry, with its title, price, teachers, media links, schedule and the viewer's
 * buy and progress state. Its detail_info list holds further PlistSkuModel entries, so an entry
 * can nest its own lessons. Counts and prices are kept as text, while status, lesson_num and
 * is_buy are ints.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;

import java.util.ArrayList;

public class PlistSkuModel {
    //这里如果是，实景课，表表示直播的图片
    public String img;
    public String type;
    public String title;
    public String price;
    public String buy_num;
    public String good_num;
    public ArrayList<UserInfoModelNew> teacher_info;
    /**
     * Same type as the enclosing class, so entries can nest to any depth.
     */
    public ArrayList<PlistSkuModel> detail_info;
    public String media;     //视屏
    //时间
    public String start_time;
    public String end_time;
    public String live_price;     //直录观看价格
    public String record_price;     //直录回访价格
    public String intro;     //简介
    public ArrayList<SubjectInfoBean> subject_info;
    public String id;
    public int status;    //状态
    public String status_name;    //状态名
    public boolean isComplete;     //是否完成
    public String live_media;     //直播视屏
    public int lesson_num;     //播放集数
    public int is_buy;     //是否购买
    public String rate;     //学习进度
    public boolean isPlaying;     //是否正在播放
    public String teacher_id;     //老师id
    public String up_time;     //跟新时间
    public String publish_time;    //出版时间
}
