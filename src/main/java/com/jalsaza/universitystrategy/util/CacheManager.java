package com.jalsaza.universitystrategy.util;

import android.content.Context;

import com.jalsaza.universitystrategy.database.InterfaceCacheDao;

/**
 * Older version's response cache (JSON replies kept under their request URL): hands on to the
 * current InterfaceCacheDao, so both versions read and write one cache.
 */
public class CacheManager {

	private static final CacheManager instance = new CacheManager();

	public static CacheManager getInstance(Context context) {
		return instance;
	}

	public void putCache(String url, String json) {
		InterfaceCacheDao.getInstance().saveJson(url, json);
	}

	public String getCache(String url) {
		return InterfaceCacheDao.getInstance().getJson(url);
	}

	public void putString(String url, String json) {
		putCache(url, json);
	}

	public String getString(String url) {
		return getCache(url);
	}
}
