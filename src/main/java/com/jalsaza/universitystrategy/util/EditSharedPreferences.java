/*
 * Reads and writes app settings in the private SharedPreferences file "gaokao_info": first-open
 * flags for two screens, a stored error message, and a UserInfoModel kept as a serialized string.
 * Every setter commits synchronously.
 */
package com.jalsaza.universitystrategy.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModel;

import java.io.IOException;

public class EditSharedPreferences {
	/**
	 * Public, so other code can read or edit the same preferences directly.
	 */
	public SharedPreferences mySharedPreferences = null;
	Context mContext;
	
	public EditSharedPreferences(Context context) {
		mContext = context;
		mySharedPreferences = mContext.getSharedPreferences("gaokao_info", Context.MODE_PRIVATE);
	}

    public void setIsFirstOpen_RankList(boolean isFirstOpen) {
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putBoolean("gaokao_first_open_ranklist", isFirstOpen);
        editor.commit();
    }

    public boolean getIsFirstOpen_RankList() {
        // Defaults to true, so it reports a first open until false has been stored.
        return mySharedPreferences.getBoolean("gaokao_first_open_ranklist",
                true);
    }
    
    //每日一题的引导页标志位
    public void setIsFirstOpen_EveryDay(boolean isFirstOpen) {
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putBoolean("gaokao_first_open_everyday", isFirstOpen);
        editor.commit();
    }

    public boolean getIsFirstOpen_EveryDay() {
        return mySharedPreferences.getBoolean("gaokao_first_open_everyday",
                true);
    }
	
	
	
    public void setErrorMessage(String message) {
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("gaokao_first_setErrorMessage", message);
        editor.commit();
    }

    public String getErrorMessage() {
        // Returns a fixed default text when no message has been stored.
        return mySharedPreferences.getString("gaokao_first_setErrorMessage",
                "无");
    }

	public void setStrUserInfo(UserInfoModel objUserInfo) {
		try {
				SharedPreferences.Editor myEditor = mySharedPreferences.edit();

				// Any exception during serialization or commit is dropped, leaving the previously
				// stored value in place.
				myEditor.putString("gaokao_userinfo", Utility.serializeToString(objUserInfo));

				myEditor.commit();
			} catch (Exception e) {

			}
		}
	

	public UserInfoModel getStrUserinfoStr() {

		// If deserialization throws ClassNotFoundException or IOException, this fresh empty model
		// is returned instead.
		UserInfoModel userinfo = new UserInfoModel();
		String userinfoStr = mySharedPreferences.getString(
				"gaokao_userinfo", "");
		try {
			userinfo = (UserInfoModel) Utility.deSerializationToObject(userinfoStr);
		} catch (ClassNotFoundException | IOException e) {
		}
		return userinfo;
	}

	
}
