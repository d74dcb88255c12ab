/*
 * Stand-in for AMap's search SDK Tip (com.amap.api.services.help), which can't be had here: one
 * input tip, a place whose name fits what was typed.
 */
package com.amap.api.services.help;

public class Tip {
    private final String poiID;
    private final String name;

    Tip(String poiID, String name) {
        this.poiID = poiID;
        this.name = name;
    }

    public String getPoiID() {
        return poiID;
    }

    public String getName() {
        return name;
    }
}
