/*
 * Stand-in for AMap's search SDK InputtipsQuery (com.amap.api.services.help), which can't be had
 * here: what was typed, in which city (empty for all), of which place type.
 */
package com.amap.api.services.help;

public class InputtipsQuery {
    final String keyword;
    final String city;
    String type;

    public InputtipsQuery(String keyword, String city) {
        this.keyword = keyword;
        this.city = city;
    }

    public void setType(String type) {
        this.type = type;
    }
}
