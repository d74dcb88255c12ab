/*
 * Callback receiving a request's result text and whether it succeeded.
 */
package com.jalsaza.universitystrategy.model.MyInterface;

/**
 * 请求结果的回调
 */

public interface StringResulCallback {

    void onStringResul(String result, boolean isSuccess);
}
