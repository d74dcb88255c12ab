/*
 * Result callback that also carries the follow state the request set.
 */
package com.jalsaza.universitystrategy.model.MyInterface;

/**
 * 请求结果的回调，带上请求的关注状态
 */

public interface StringTrueFalseResulCallback {

    void onStringResul(String result, boolean isSuccess, boolean isFocus);
}
