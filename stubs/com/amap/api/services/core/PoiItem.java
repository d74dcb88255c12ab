/*
 * Stand-in for AMap's search SDK PoiItem (com.amap.api.services.core), which can't be had here: a
 * place found by a search.
 */
package com.amap.api.services.core;

/**
 * Holds a place's id, name, type code, city, address and point, fixed when PoiStore builds it.
 */
public class PoiItem {
    private final String poiId;
    private final String title;
    private final String typeCode;
    private final String cityName;
    private final String snippet;
    private final LatLonPoint latLonPoint;

    PoiItem(String poiId, String title, String typeCode, String cityName, String snippet, LatLonPoint latLonPoint) {
        this.poiId = poiId;
        this.title = title;
        this.typeCode = typeCode;
        this.cityName = cityName;
        this.snippet = snippet;
        this.latLonPoint = latLonPoint;
    }

    public String getPoiId() {
        return poiId;
    }

    public String getTitle() {
        return title;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public String getCityName() {
        return cityName;
    }

    public String getSnippet() {
        return snippet;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }
}
