/*
 * Serializable user record with the UserInfoModel fields plus follow state, school, graduation
 * year, VIP entries, access lists and a stat list. Fewer strings carry defaults here: most are
 * null until set, while the ID, is_focus, is_complete, province ID, counter and teaching fields
 * start with values.
 */
package com.jalsaza.universitystrategy.model.usuallyModel;

import android.text.TextUtils;

import com.jalsaza.universitystrategy.model.interfaceModel.CenterTeachPointModel;
import com.jalsaza.universitystrategy.model.interfaceModel.MedalModel;

import java.io.Serializable;
import java.util.List;

public class UserInfoModelNew implements Serializable {

    public String user_id = "";
    public String is_focus = "0";
    public String is_complete = "1";
    public String is_nofocususer;
    public String mobile;
    public String type;
    public String role_acl;
    public String nickname;
    public List<CenterTeachPointModel> teach_point;
    public List<MedalModel> mymedal_list;
    public String medal_num;
    public List<VipInfoModel> vip_info;
    public String avatar;
    public List<String> myface_tags;
    public String gender;
    public String birth;
    public String level;
    public String next_level_exp;
    public String prov_id = "0";
    public String prov_name;
    public String gps_prov_id = "0";
    public String gps_prov_name;
    public String show_userid;
    public String school_id;
    public String school_name;
    public String grade;
    public String graduation_year;
    public String subject_name;
    public String subtype;
    public String signature;
    public String xingzuo_id;
    public String myfocus_num = "0";
    public String mychit_num = "0";
    public String mycollection_num = "0";
    public String mymajor_num = "0";
    public String opentoken;
    public String opentotime;
    public String openid;
    public String role = "";
    public String teach_exp = "";
    public String teach_source = "";
    public String teach_subject = "";
    public String openpic;
    public String openuname;
    public String opentype;
    public List<Integer> vip_acl;
    public String mygold_num;

    public List<SeeMeUserInfoStatModel> stat;
    public String match_num;

    public UserInfoModelNew() {
    }

    /**
     * Sets the prov pair, which getDefaultProvID prefers over the GPS fields whenever prov_id is
     * not null or "0".
     */
    @Deprecated
    public UserInfoModelNew(String prov_id, String prov_name) {
        this.prov_id = prov_id;
        this.prov_name = prov_name;
    }

    /**
     * Uses the same order as UserInfoModel: prov_id unless it is null or "0", then gps_prov_id,
     * else "11". For example, when both are "0" the result is "11".
     */
    public String getDefaultProvID() {
        if (prov_id != null && !"0".equals(prov_id)) {
            return prov_id;
        } else {
            if (gps_prov_id != null && !"0".equals(gps_prov_id)) {
                return gps_prov_id;
            }
        }
        return "11";

    }

    /**
     * Null and empty names both fall through, since TextUtils.isEmpty checks for both. When
     * prov_name and gps_prov_name are unset, this returns the fixed fallback name.
     */
    public String getDefaultProvName() {
        if (!TextUtils.isEmpty(prov_name)) {
            return prov_name;
        } else {
            if (!TextUtils.isEmpty(gps_prov_name)) {
                return gps_prov_name;
            }
        }
        return "北京";
    }

    /**
     * Holds one VIP period per entry, with its level, start and end times, an active flag and
     * accrue_time, all as strings.
     */
    public static class VipInfoModel {
        public String id;
        public String user_id;
        public String vip_level;
        public String start_time;
        public String end_time;
        public String active;
        public String accrue_time;
    }
}
