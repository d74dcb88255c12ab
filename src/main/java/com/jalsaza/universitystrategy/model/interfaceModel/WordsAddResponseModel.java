/*
 * Same shape as WordSettingSaveResponseModel: res holds a string code plus info, url and content.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

public class WordsAddResponseModel extends InterfaceResponseBase {

    public ResBean res;

    public static class ResBean {
        public String code;
        public String info;
        public String url;
        /*当code为1时，content为此次背诵单词的中文解释*/
        public String content;
    }
}
