package com.jalsaza.universitystrategy.util;

import android.content.Context;

import com.jalsaza.universitystrategy.utils.AppUtils;

/**
 * Older version's app version reader: both calls give the version code that the requests send
 * as GK_VERSION, read through utils.AppUtils.
 */
public class VersionUtil {

	public static int getVersion(Context context) {
		return getVersionCode(context);
	}

	public static int getVersionCode(Context context) {
		return AppUtils.getVersionCode();
	}
}
