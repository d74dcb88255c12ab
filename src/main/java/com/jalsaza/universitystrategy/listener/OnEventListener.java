package com.jalsaza.universitystrategy.listener;

/**
 * Download progress for an FM album, keyed by its album id, followed by a finished call.
 */
public interface OnEventListener {

    public void onProgress(String albumId, long current, long total, int percentage);

    public void onFinished(String albumId);

}
