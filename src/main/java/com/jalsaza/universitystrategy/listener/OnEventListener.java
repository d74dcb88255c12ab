package com.jalsaza.universitystrategy.listener;

/**
 * Progress updates for a task keyed by hash, followed by a finished call.
 */
public interface OnEventListener {

    public void onProgress(String hash, long current, long total, int percentage);

    public void onFinished(String hash);

}
