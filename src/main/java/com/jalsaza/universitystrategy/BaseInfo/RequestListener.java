package com.jalsaza.universitystrategy.BaseInfo;

/**
 * Older version's request listener for RequestManager.get: onStart, then onSuccess or onFailure,
 * then onFinish.
 */
public abstract class RequestListener {

    public void onStart() {
    }

    public abstract void onSuccess(String response);

    public void onFailure(Throwable error, String content) {
    }

    public void onFinish() {
    }
}
