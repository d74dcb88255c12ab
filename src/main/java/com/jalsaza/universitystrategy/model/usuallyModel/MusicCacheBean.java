/*
 * Extends AlbumBean with the local cachePath of the cached item.
 */
package com.jalsaza.universitystrategy.model.usuallyModel;

import android.annotation.SuppressLint;

import com.jalsaza.universitystrategy.model.interfaceModel.AlbumBean;

/**
 * Suppresses Android lint's ParcelCreator check, which flags Parcelable classes that lack their
 * own CREATOR field.
 */
@SuppressLint("ParcelCreator")
public class MusicCacheBean extends AlbumBean {
    public String cachePath;
}
