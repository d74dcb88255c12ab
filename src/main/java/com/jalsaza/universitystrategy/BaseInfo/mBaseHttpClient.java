package com.jalsaza.universitystrategy.BaseInfo;

import com.google.gson.Gson;

/**
 * Older version's HTTP client: hands its GET requests on to RequestManager.
 */
public class mBaseHttpClient {

    public static void HttpGet(String url, VolleyInterFace callback) {
        RequestManager.request(url, callback);
    }

    public static Gson GetGsonInstance() {
        return RequestManager.getGson();
    }
}
