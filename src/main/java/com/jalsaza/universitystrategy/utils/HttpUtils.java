/*
 * Sends string requests through one shared Volley queue that is built lazily on the application
 * context. Every get, post and request overload ends in send, which passes the URL through
 * AppUtils.appendUserParams, percent-encodes non-ASCII bytes, turns off caching and retries, and
 * hands the body to the listener. Errors reach the listener only when it also implements
 * Response.ErrorListener. The Gson helpers return null instead of throwing on bad JSON.
 */
package com.jalsaza.universitystrategy.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.jalsaza.universitystrategy.GKApplication;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * 网络请求工具：地址拼接、Volley 请求（带上用户的 uid/gkptoken）、按标签取消、Gson 解析
 */
public class HttpUtils {
    private static HttpUtils instance;
    private static RequestQueue requestQueue;
    private static final Gson gson = new Gson();

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized HttpUtils getInstance() {
        if (instance == null) {
            instance = new HttpUtils();
        }
        return instance;
    }

    public static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(GKApplication.getInstance());
        }
        return requestQueue;
    }

    /**
     * 把参数依次填入地址模板（%1$s、%2$s...）
     */
    public static String formatUrl(String url, Object... args) {
        // A template with %1$s and the argument 7 gives "7" in that place; too few arguments make
        // String.format throw.
        return String.format(url, args);
    }

    public static String buildUrl(String url, Object... args) {
        return formatUrl(url, args);
    }

    /**
     * 解析json，失败时返回null
     */
    public static <T> T parseJson(String json, Class<T> cls) {
        try {
            // Gson returns null for null or empty input as well, so null does not always mean a
            // parse error.
            return gson.fromJson(json, cls);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        return parseJson(json, cls);
    }

    public Request<String> get(String url, Response.Listener<String> listener) {
        return send(Request.Method.GET, url, null, false, null, listener);
    }

    /**
     * 带请求头的GET，utf8为true时返回内容按UTF-8解码
     */
    public Request<String> get(String url, Map<String, String> headers, boolean utf8, Response.Listener<String> listener) {
        return send(Request.Method.GET, url, null, utf8, headers, listener);
    }

    /**
     * 只发出请求，不关心返回
     */
    public Request<String> request(String url) {
        // A null listener is allowed; deliverResponse then drops the body.
        return get(url, null);
    }

    public Request<String> request(String url, Response.Listener<String> listener) {
        return get(url, listener);
    }

    /**
     * 有参数时以POST提交，没有参数时GET
     */
    public Request<String> request(String url, Map<String, String> params, Response.Listener<String> listener) {
        // An empty map still posts; only null falls back to GET.
        if (params == null) {
            return get(url, listener);
        }
        return post(url, params, listener);
    }

    public Request<String> post(String url, Response.Listener<String> listener) {
        return send(Request.Method.POST, url, null, false, null, listener);
    }

    public Request<String> post(String url, Map<String, String> params, Response.Listener<String> listener) {
        return send(Request.Method.POST, url, params, false, null, listener);
    }

    /**
     * utf8为true时返回内容一律按UTF-8解码
     */
    public Request<String> post(String url, Map<String, String> params, boolean utf8, Response.Listener<String> listener) {
        return send(Request.Method.POST, url, params, utf8, null, listener);
    }

    /**
     * 取消标签为tag（或其toString()）的请求
     */
    public void cancelRequests(final Object tag) {
        if (tag == null) {
            return;
        }
        getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                Object requestTag = request.getTag();
                // Matching on toString also catches tags of another type with the same text, e.g.
                // the Integer 3 cancels a request tagged "3".
                return requestTag != null && (requestTag.equals(tag) || requestTag.toString().equals(tag.toString()));
            }
        });
    }

    /**
     * 地址里的非ASCII字符（如中文）按UTF-8转成%XX，其余字符不变
     */
    private static String encodeNonAscii(String url) {
        StringBuilder sb = new StringBuilder(url.length());
        for (byte b : url.getBytes(Charset.forName("UTF-8"))) {
            // Java bytes are signed: ASCII bytes (0..127) stay as characters and every UTF-8
            // multi-byte part is negative, so 中 becomes %E4%B8%AD. Spaces and reserved characters
            // pass through unchanged.
            if (b >= 0) {
                sb.append((char) b);
            } else {
                sb.append('%').append(String.format("%02X", b & 0xff));
            }
        }
        return sb.toString();
    }

    private Request<String> send(int method, String url, final Map<String, String> params, final boolean utf8,
                                 final Map<String, String> headers, final Response.Listener<String> listener) {
        // A listener that also handles errors receives them; otherwise Volley gets no error
        // listener.
        Response.ErrorListener errorListener = listener instanceof Response.ErrorListener
                ? (Response.ErrorListener) listener : null;
        Request<String> request = new Request<String>(method, encodeNonAscii(AppUtils.appendUserParams(url)), errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Null params mean a request with no form body.
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Given headers replace Volley's defaults instead of being added to them.
                return headers == null ? super.getHeaders() : headers;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String text;
                try {
                    // Without utf8 the charset comes from the Content-Type header, and Volley uses
                    // ISO-8859-1 when the header names none. UTF-8 replies that name no charset
                    // therefore need utf8 set.
                    text = new String(response.data, utf8 ? "UTF-8" : HttpHeaderParser.parseCharset(response.headers));
                } catch (UnsupportedEncodingException e) {
                    // Falls back to the platform default charset.
                    text = new String(response.data);
                }
                return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(String response) {
                if (listener != null) {
                    listener.onResponse(response);
                }
            }
        };
        // 15 s timeout and zero retries, so the backoff multiplier never applies.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
        // Caching is off, so every call goes to the server.
        request.setShouldCache(false);
        getRequestQueue().add(request);
        // The request is already queued when returned, but the caller can still set a tag on it or
        // cancel it.
        return request;
    }
}
