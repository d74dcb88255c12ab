/*
 * Adds download tracking on top of the cached album: a second cache path, a state code, progress,
 * bytes written, an ordering value and a finished flag.
 */
package com.jalsaza.universitystrategy.model.usuallyModel;

import android.annotation.SuppressLint;

@SuppressLint("ParcelCreator")
public class MusicDownBean extends MusicCacheBean {
    public String datCachePath;
    public int downState;
    public int datCacheProgress;
    public long datCacheHasWrittend;
    public long downOrder;
    public boolean isDownFinished;
}
