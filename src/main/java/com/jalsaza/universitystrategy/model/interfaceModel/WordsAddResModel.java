/*
 * Response wrapper whose ResBean has the same four String fields as WordSettingSaveModel.ResBean,
 * in a different order.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

public class WordsAddResModel extends InterfaceResponseBase {

    public ResBean res;

    public static class ResBean {
        public String code;
        public String content;
        public String info;
        public String url;
    }
}
