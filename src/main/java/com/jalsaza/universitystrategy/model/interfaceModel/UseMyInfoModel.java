package com.jalsaza.universitystrategy.model.interfaceModel;

import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;

import java.util.List;

/**
 * Payload carried in UseMyInfoResModel.res.
 */
public class UseMyInfoModel {

    public class IndexModelFunction {
        //         id	string	标识好，前端点击判断操作
        //         title	string	文本
        //         open	string	0/1跳转类型 若0则跳转内页，1：跳转浏览器
        //         url	string	中间需要拼接成可用地址
        //         icon	string	icon图标
        //         tip	string	红点数
        //         show      string   0不显示/1显示
        //         icon_type string 2:公告功能
        public String id;
        public String title;
        public String open;
        public String url;
        public String icon;
        /**
         * tip is a red-dot count sent as text; show and open are "0"/"1" strings, so compare them
         * as strings, not numbers.
         */
        public String tip;
        public String show;
        public String icon_type;

    }

    public List<UserInfoModelNew> center;
    public List<IndexModelFunction> menu;
    public List<SpacesBean> spaces;
    public List<UserInfoBuyGoldModelNew> buygold_icon;
    public String peisong_url;
    public String vip_home_url;  //vip主页
    public String vip_buy_url;  //vip购买页
    public String invite_url;
    public IconBean icons;
}
