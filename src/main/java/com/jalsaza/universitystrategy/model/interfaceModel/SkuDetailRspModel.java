/*
 * Response for one course item's detail: res carries its media, subjects, teachers, prices, pay
 * and VIP data, counters, lessons, comments and the viewer's own state. The buy, download and
 * collect flags and allowbuy_status are ints, while the prices and counters are text.
 * progress_info gives the study state for each lesson.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailRspModel extends InterfaceResponseBase {
    public ResBean res;

    public static class ResBean {
        public String id;
        public String media;
        public String title;
        public ArrayList<SubjectInfoBean> subject_info;
        /**
         * Teachers here are TeacherListModel entries, whereas PlistSkuModel and SkuModel use
         * UserInfoModelNew.
         */
        public ArrayList<TeacherListModel> teacher_info;
        public String price;
        public String org_price;
        public String is_discount;
        public String explain;
        public String pay_type;   //支付类型
        public String download_gold;   //智慧币
        public String buy_num;     //购买人数
        public String good_num;      //点赞人数
        public String view_num;     //观看人数
        public String type;
        public String status;
        public String intro;      //简介
        public String vip_type;
        public String vip_url;
        public ArrayList<PlistSkuModel> detail_info;    //课程的状态的
        public ArrayList<UserComment> comment_list;
        public int is_download;      //是否下载
        public int is_collect;       //是否收藏
        public int is_buy;
        public int allowbuy_status;    //是否属于会员权利
        public int user_buy_num;
        public String jiaocai;     //教材
        public String num;        //资料编号
        public String renqun;      //适用人群

        public List<ProgressInfo> progress_info;
    }

    public static class ProgressInfo {
        public String detail_id;       //detail_info id
        public int study_status;      //是否学完
        /**
         * This is text, so parse it before use; for example, "90" is one and a half minutes.
         */
        public String last_study_duration;     //dvd最后学习停止时长 单位：秒
    }

    public static class UserComment {
        public String id;
        public String user_id;
        public String avatar;
        public String nickname;
        public String create_time;
        public String content;
        public String title;
    }
}
