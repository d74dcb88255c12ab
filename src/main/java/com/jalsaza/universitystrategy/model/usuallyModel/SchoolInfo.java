/*
 * Serializable record of one university. Nearly every value is kept as a string, including the
 * flags, ranks and fees, while function_icon holds a list of FunctionIconBean entries.
 */
package com.jalsaza.universitystrategy.model.usuallyModel;

import com.jalsaza.universitystrategy.model.interfaceModel.FunctionIconBean;

import java.io.Serializable;
import java.util.List;

public class SchoolInfo implements Serializable{

    public String uni_id;
    public String uni_name;
    public String prov_id;
    public String prov_name;
    public String is_985;
    public String banxue;
    public List<FunctionIconBean> function_icon;
    public String uni_rank;
    public String xuefei;
    public String is_benkeerpi;
    public String biyesheng;
    public String uni_intro;
    public String is_focus;
    public String probably;
    public String gkp_rank;
    public String is_benkeyipi;
    public String is_211;
    public String is_zhiming;
    public String uni_life;
    public String uni_level;
    public String header_img;
    public String gaofengqi_state;
    public String chengshi;
    /**
     * Starts at "0" rather than null, so it reads as a count until something assigns it.
     */
    public String img_total="0";

}
