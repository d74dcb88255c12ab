/*
 * One course item in a list: its image, type, title, price, teachers, subjects, pay and VIP
 * fields, and the viewer's buy flag. Unlike in PlistSkuModel, good_num is an int here, as are
 * is_buy and view_num.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;

import java.util.ArrayList;

public class SkuModel {
    public String img;
    public String type;
    public String title;
    public String price;
    public String buy_num;
    public int good_num;
    public ArrayList<UserInfoModelNew> teacher_info;
    public String id;
    public String status;
    public String vip_type;
    public ArrayList<SubjectInfoBean> subject_info;
    public String pay_type;
    public String is_discount;
    public String org_price;
    public int is_buy;
    public int view_num;
    public String num;
}
