/*
 * Parses a successful HTTP response body into a typed object with Gson, using the type argument a
 * subclass fixes. It then passes the result down a chain of onSuccess overloads and to an optional
 * interceptor. Parse errors are sent to onFailure instead.
 */
package com.jalsaza.universitystrategy.BaseInfo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import cz.msebera.android.httpclient.Header;

public class GsonHttpResponseHandler<T> extends AsyncHttpResponseHandler {

    private static final Gson gson = getGsonInstance();

    private static Gson getGsonInstance() {
        return new GsonBuilder().create();
    }

    private Type genericType;

    public GsonHttpResponseHandler() {
        Type mySuperClass = this.getClass().getGenericSuperclass();
        // The cast needs a subclass, often anonymous, that names a concrete type argument;
        // otherwise the superclass is not parameterized and the cast throws.
        this.genericType = ((ParameterizedType) mySuperClass)
                .getActualTypeArguments()[0];
    }

    public void onSuccess(T typedClass) {
    }

    public void onSuccess(int statusCode, T typedClass) {
        this.onSuccess(typedClass);
    }

    /**
     * Each overload drops one argument and delegates, so a subclass overrides only the level it
     * needs.
     */
    public void onSuccess(int statusCode, Header[] headers, T typedClass) {
        this.onSuccess(statusCode, typedClass);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            String jsonString;

            if(responseBody == null){
                jsonString = "";
            }
            else{
                jsonString = new String(responseBody);
            }
            T typedClass = gson.fromJson(jsonString, this.genericType);

            onSuccess(statusCode, headers, typedClass);
            // The interceptor runs after the subclass callbacks and also gets the raw JSON text.
            if (this.interceptor != null) {
                this.interceptor.onSuccessResponse(statusCode, headers, typedClass, jsonString);
            }
        } catch (JsonSyntaxException e) {
            // A status of -1 with a null throwable marks a JSON parse failure rather than an HTTP
            // error.
            onFailure(-1, headers, responseBody, null);
        }
    }


    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
                          Throwable e) {
    }

    private ResponseInterceptor interceptor;

    public void setResponseInterceptor(ResponseInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    public interface ResponseInterceptor {
        public abstract <T> void onSuccessResponse(int statusCode, Header[] headers, T typedClass, String jsonString);
    }

}
