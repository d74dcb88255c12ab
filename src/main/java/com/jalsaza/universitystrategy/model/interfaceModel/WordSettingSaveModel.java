/*
 * Response wrapper whose ResBean carries a String code together with url, content and info texts.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

public class WordSettingSaveModel extends InterfaceResponseBase {

    public ResBean res;

    public static class ResBean {
        public String code;
        public String url;
        public String content;
        public String info;
    }
}
