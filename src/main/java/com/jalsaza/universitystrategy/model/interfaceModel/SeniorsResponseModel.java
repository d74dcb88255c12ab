/*
 * A single ResBean in res holding an int uni_id and four string fields.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

/**
 * 大学学长学姐帖子返回解析数据
 */

public class SeniorsResponseModel extends InterfaceResponseBase {

    public ResBean res;
    public static class ResBean {
        public int uni_id;
        public String xuefei;
        public String biyesheng;
        public String chengshi;
        public String banxue;

    }
}
