/*
 * Playback callbacks: progress in milliseconds with a percentage, plus prepared, paused, resumed,
 * stopped and complete events.
 */
package com.jalsaza.universitystrategy.listener;

public interface OnPlayerListener {

    public void onPlayProgress(long currentms, long totalms, int percentage);

    public void onPrepared();

    public void onPlayPaused();

    public void onPlayResumed();

    public void onPlayStopped();

    public void onComplete();

}
