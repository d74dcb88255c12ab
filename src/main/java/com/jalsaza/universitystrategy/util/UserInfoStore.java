package com.jalsaza.universitystrategy.util;

import android.content.Context;

import com.google.gson.Gson;
import com.jalsaza.universitystrategy.model.interfaceModel.UseMyInfoModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.SpUtils;

/**
 * Older version's local user store: the signed-in user and plain strings through utils.SpUtils,
 * and the last "my info" reply (menu, gold-brick entry) that save keeps for load.
 */
public class UserInfoStore {

	private static final String MY_INFO = "gaokao_my_info";

	public UserInfoStore(Context context) {
		SpUtils.init(context);
	}

	public UserInfoModelNew getUserInfo() {
		return SpUtils.getUserInfo();
	}

	public String getString(String key) {
		return SpUtils.getString(key);
	}

	public void putString(String key, String value) {
		SpUtils.putString(key, value);
	}

	/** Kept for the user centre; mBaseActivity.initUserInfo2 stores each reply here. */
	public void save(UseMyInfoModel info) {
		putString(MY_INFO, new Gson().toJson(info));
	}

	/** The stored reply, or null when none was stored or it does not parse. */
	public UseMyInfoModel load() {
		try {
			return new Gson().fromJson(getString(MY_INFO), UseMyInfoModel.class);
		} catch (Exception e) {
			return null;
		}
	}
}
