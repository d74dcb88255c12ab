/*
 * Holds a search response whose res pairs the matched articles in result with a separate recommend
 * list.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class ZuoWenSeachModel extends InterfaceResponseBase{


    public ZuowenResult res;

    public static class ZuowenResult {

        public List<ZuoWenModel> result;
        public List<ZuoWenModel> recommend;

    }
}
