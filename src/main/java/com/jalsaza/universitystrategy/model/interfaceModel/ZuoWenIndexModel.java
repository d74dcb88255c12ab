/*
 * Holds a response whose res splits article summaries into two lists, hot and today, both made of
 * ZuoWenModel entries.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class ZuoWenIndexModel extends InterfaceResponseBase{



    public ZuoWenIndex res;

    public static class ZuoWenIndex {
        public List<ZuoWenModel> hot;
        public List<ZuoWenModel> today;
    }
}
