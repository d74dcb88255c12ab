/*
 * Response whose res holds an int school id and four text fields about the school.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

/**
 * 学长学姐的接口
 */
public class SeniorsResModel extends InterfaceResponseBase {
    public ResBean res;

    public static class ResBean {
        public int uni_id;
        public String chengshi;
        public String banxue;
        public String xuefei;
        public String biyesheng;
    }
}
