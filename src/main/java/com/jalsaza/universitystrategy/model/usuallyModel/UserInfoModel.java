/*
 * Serializable record of one user's account, profile, counters, open-login and teaching fields.
 * Most strings start as empty or "0" rather than null. The field is_nofocususer, medal_num and the
 * three lists start null. The two getters resolve a province by trying the prov fields, then the
 * GPS fields, then a fixed fallback.
 */
package com.jalsaza.universitystrategy.model.usuallyModel;

import android.text.TextUtils;

import com.jalsaza.universitystrategy.model.interfaceModel.CenterTeachPointModel;
import com.jalsaza.universitystrategy.model.interfaceModel.MedalModel;

import java.io.Serializable;
import java.util.List;

public class UserInfoModel implements Serializable {

    public String user_id = "";
    public String is_nofocususer;
    public String mobile = "";
    public String type = "";
    public String nickname = "";
    public List<MedalModel> mymedal_list;
    public String medal_num;
    public String avatar = "";
    public List<String> myface_tags;
    public String gender = "";
    public String birth = "";
    public String level = "";
    public String next_level_exp = "";
    public String is_complete = "1";
    public String prov_id = "0";
    public String prov_name = "";
    public String gps_prov_id = "0";
    public String gps_prov_name = "";
    public String grade = "";
    public String subject_name = "";
    public String subtype = "";
    public String signature = "";
    public String xingzuo_id = "";
    public String myfocus_num = "0";
    public String mychit_num = "0";
    public String mycollection_num = "0";
    public String mymajor_num = "0";
    public String mygold_num = "";
    public String opentoken = "";
    public String opentotime = "";
    public String openid = "";
    public String role = "";
    public String teach_exp = "";
    public String teach_source = "";
    public String teach_subject = "";
    public List<CenterTeachPointModel> teach_point;
    public String openpic = "";
    public String openuname = "";
    public String opentype="";

    public UserInfoModel() {
        super();
    }

    /**
     * Sets only the GPS province pair. Because prov_id stays "0", getDefaultProvID falls through
     * to gps_prov_id.
     */
    public UserInfoModel(String gps_prov_id, String gps_prov_name) {
        this.gps_prov_name = gps_prov_name;
        this.gps_prov_id = gps_prov_id;
    }


    /**
     * Returns prov_id unless it is null or "0", then gps_prov_id under the same test, else "11".
     * For example, prov_id "0" with gps_prov_id "32" gives "32", while an empty prov_id is
     * returned as it is.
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
     * Tests for emptiness instead of "0", so the ID and the name may come from different sources.
     * For example, prov_id "5" with an empty prov_name gives the ID "5" but the GPS name.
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
}
