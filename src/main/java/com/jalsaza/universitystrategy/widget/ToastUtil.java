package com.jalsaza.universitystrategy.widget;

import android.content.Context;

import com.jalsaza.universitystrategy.utils.CommonUtils;

/**
 * Older version's short toast: hands on to CommonUtils.showToast. The millisecond durations the
 * old callers pass are all within a short toast.
 */
public class ToastUtil {

	public static void show(Context context, String text, int duration) {
		CommonUtils.showToast(text);
	}

	public static void show(Context context, int resId, int duration) {
		CommonUtils.showToast(resId);
	}

	public static void showRes(Context context, int resId, int duration) {
		show(context, resId, duration);
	}

	public static void showMessage(Context context, String text, int duration) {
		show(context, text, duration);
	}

	public static void showText(Context context, String text, int duration) {
		show(context, text, duration);
	}
}
