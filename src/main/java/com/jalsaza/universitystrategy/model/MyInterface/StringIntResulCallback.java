/*
 * Callback with result text, success flag and the related list position.
 */
package com.jalsaza.universitystrategy.model.MyInterface;

/**
 * 请求结果的回调，带上列表的位置
 */

public interface StringIntResulCallback {

    void onStringResul(String result, int position, boolean isSuccess);
}
