/*
 * Part of the stand-in for AMap's search SDK (com.amap.api.services), which can't be had here (its
 * server can't be reached): the small set of places the stand-in searches, and the search itself.
 * Type 141202 is a university, 141203 a middle school, 110000 a sight.
 */
package com.amap.api.services.core;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PoiStore {
    private static final List<PoiItem> PLACES = Arrays.asList(
            place("P1001", "北京大学", "141202", "北京市", "海淀区颐和园路5号", 39.9929, 116.3055),
            place("P1002", "清华大学", "141202", "北京市", "海淀区双清路30号", 40.0030, 116.3265),
            place("P1003", "中国人民大学", "141202", "北京市", "海淀区中关村大街59号", 39.9696, 116.3176),
            place("P1004", "北京市第四中学", "141203", "北京市", "西城区西黄城根北街甲2号", 39.9345, 116.3716),
            place("P1005", "天安门广场", "110000", "北京市", "东城区东长安街", 39.9038, 116.3976),
            place("P2001", "复旦大学", "141202", "上海市", "杨浦区邯郸路220号", 31.2989, 121.5015),
            place("P2002", "上海交通大学", "141202", "上海市", "闵行区东川路800号", 31.0252, 121.4337),
            place("P3001", "浙江大学", "141202", "杭州市", "西湖区余杭塘路866号", 30.3081, 120.0862),
            place("P4001", "南京大学", "141202", "南京市", "鼓楼区汉口路22号", 32.0565, 118.7797),
            place("P5001", "武汉大学", "141202", "武汉市", "武昌区八一路299号", 30.5405, 114.3646),
            place("P6001", "中山大学", "141202", "广州市", "海珠区新港西路135号", 23.0964, 113.2985),
            place("P7001", "四川大学", "141202", "成都市", "武侯区一环路南一段24号", 30.6305, 104.0840));

    private PoiStore() {
    }

    private static PoiItem place(String id, String name, String type, String city, String address,
                                 double latitude, double longitude) {
        return new PoiItem(id, name, type, city, address, new LatLonPoint(latitude, longitude));
    }

    /**
     * Places whose name or address holds the keyword, of the type and in the city given (an empty
     * or null argument matches everything; a city matches by its name, with or without 市), in the
     * order they are listed.
     */
    public static List<PoiItem> search(String keyword, String type, String city) {
        List<PoiItem> result = new ArrayList<>();
        for (PoiItem item : PLACES) {
            if ((TextUtils.isEmpty(keyword) || item.getTitle().contains(keyword) || item.getSnippet().contains(keyword))
                    && (TextUtils.isEmpty(type) || item.getTypeCode().equals(type))
                    && (TextUtils.isEmpty(city) || item.getCityName().startsWith(city.replace("市", "")))) {
                result.add(item);
            }
        }
        return result;
    }
}
