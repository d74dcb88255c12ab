package com.jalsaza.universitystrategy.util;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import java.util.Arrays;
import java.util.List;

/**
 * Older version's app helpers: each hands on to the method utils.AppUtils has for it under its
 * current name.
 */
public class AppUtils {

	public static int dip2px(float dp, Context context) {
		return com.jalsaza.universitystrategy.utils.AppUtils.dpToPx(dp);
	}

	public static int dipToPx(float dp, Context context) {
		return dip2px(dp, context);
	}

	public static int toPx(float dp, Context context) {
		return dip2px(dp, context);
	}

	public static int getScreenWidth(Activity activity) {
		return com.jalsaza.universitystrategy.utils.AppUtils.getScreenWidth();
	}

	public static int getScreenHeight(Activity activity) {
		return com.jalsaza.universitystrategy.utils.AppUtils.getScreenHeight();
	}

	public static boolean isNetworkAvailable(Context context) {
		return com.jalsaza.universitystrategy.utils.AppUtils.isNetworkConnected();
	}

	public static String md5(String str) {
		return com.jalsaza.universitystrategy.utils.AppUtils.md5(str);
	}

	public static String getMd5(String str) {
		return md5(str);
	}

	/** The user's gkptoken, as utils.AppUtils.computeUserToken gives it. */
	public static String getToken(String userId) {
		return com.jalsaza.universitystrategy.utils.AppUtils.computeUserToken(userId);
	}

	public static String getSign(String userId) {
		return getToken(userId);
	}

	public static String getUserSign(String userId) {
		return getToken(userId);
	}

	public static void loadImage(ImageView imageView, String url) {
		com.jalsaza.universitystrategy.utils.AppUtils.loadImage(imageView, url);
	}

	public static List<String> toList(String[] items) {
		return Arrays.asList(items);
	}

	public static boolean containsId(List<String> ids, String id) {
		return ids != null && ids.contains(id);
	}
}
