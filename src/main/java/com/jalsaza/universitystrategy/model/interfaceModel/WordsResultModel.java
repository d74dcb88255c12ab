/*
 * Response wrapper whose ResBean pairs an int code, which is 0 when unset, with content, info and
 * url texts.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

public class WordsResultModel extends InterfaceResponseBase {

    public ResBean res;

    public static class ResBean {
        public int code;
        public String content;
        public String info;
        public String url; // 测试领取成功后的弹框
    }
}
