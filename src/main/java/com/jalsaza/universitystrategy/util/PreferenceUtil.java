package com.jalsaza.universitystrategy.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalsaza.universitystrategy.GKApplication;

/**
 * Older version's store for long values, in the same preference file as utils.SpUtils.
 */
public class PreferenceUtil {

	private static SharedPreferences prefs() {
		return GKApplication.getInstance().getSharedPreferences("gaokao_info", Context.MODE_PRIVATE);
	}

	public static void commitLong(String key, long value) {
		prefs().edit().putLong(key, value).commit();
	}

	public static long getLong(String key, long defValue) {
		return prefs().getLong(key, defValue);
	}
}
