/*
 * Sends GET requests through HttpUtils for the older screens, with one shared static header map
 * and one Gson. Every public request method funnels into send, which calls onStart at once, queues
 * the request with a copy of the headers and tags it with TAG so cancelAll can drop them all
 * together. A reply reaches the callback as onResponse then onFinsh. An error goes through
 * ResponseListener's own handling, then onErrorResponse, then onFinsh. Headers added later affect
 * only requests sent afterwards.
 */
package com.jalsaza.universitystrategy.BaseInfo;

import android.content.Context;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Older version's request manager: hands GET requests on to HttpUtils with the common headers set
 * through addHeader, and tells the callback onStart, then onResponse or onErrorResponse, then
 * onFinsh.
 */
public class RequestManager {

    private static final String TAG = RequestManager.class.getName();
    private static final Map<String, String> headers = new HashMap<String, String>();
    private static final Gson gson = new Gson();

    public static void init(Context context) {
        HttpUtils.getRequestQueue();
    }

    /**
     * put replaces an earlier value for the same name. Because send copies the map, requests
     * already queued keep the headers they started with.
     */
    public static void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public static Gson getGson() {
        return gson;
    }

    public static void request(String url, VolleyInterFace callback) {
        send(url, false, callback);
    }

    public static void get(String url, RequestCallback callback) {
        send(url, false, callback);
    }

    public static void sendRequest(String url, RequestCallback callback) {
        send(url, false, callback);
    }

    /**
     * The reply is read as UTF-8 whatever charset the server names.
     */
    public static void requestUtf(String url, RequestCallback callback) {
        send(url, true, callback);
    }

    public static void get(String url, final RequestListener listener) {
        send(url, false, new RequestCallback() {
            @Override
            public void onStart() {
                listener.onStart();
            }

            @Override
            public void onResponse(String response) {
                listener.onSuccess(response);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // The error's message is passed as the content and may be null.
                listener.onFailure(error, error.getMessage());
            }

            @Override
            public void onFinsh() {
                listener.onFinish();
            }
        });
    }

    public static void cancel() {
        cancelAll();
    }

    /**
     * Cancels every request sent here that has not answered yet; their callbacks are not called.
     */
    public static void cancelAll() {
        HttpUtils.getInstance().cancelRequests(TAG);
    }

    private static void send(String url, boolean utf8, final VolleyInterFace callback) {
        // onStart runs on the caller's thread before the request is queued, so it always comes
        // first.
        callback.onStart();
        HttpUtils.getInstance().get(url, new HashMap<String, String>(headers), utf8, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                callback.onResponse(response);
                callback.onFinsh();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // ResponseListener's own error handling runs before the caller hears of the
                // failure.
                super.onErrorResponse(error);
                callback.onErrorResponse(error);
                callback.onFinsh();
            }
        }).setTag(TAG);
    }
}
