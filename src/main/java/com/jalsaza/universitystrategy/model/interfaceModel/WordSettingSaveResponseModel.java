/*
 * res holds a string code with info, url and content text.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

public class WordSettingSaveResponseModel extends InterfaceResponseBase {

    public ResBean res;

    public static class ResBean {
        public String code;
        public String info;
        public String url;
        public String content;
    }
}
