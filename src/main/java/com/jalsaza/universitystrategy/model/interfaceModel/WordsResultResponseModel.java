/*
 * Like the other word responses, except that res.code is an int rather than a string.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

public class WordsResultResponseModel extends InterfaceResponseBase {

    public ResBean res;


    public static class ResBean {
        public int code;
        public String info;
        public String url;
        public String content;
    }
}
