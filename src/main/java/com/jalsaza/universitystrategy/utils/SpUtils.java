/*
 * Wraps one private SharedPreferences file in static getters and setters for app flags, counters
 * and stored objects. init must run with a Context before any other method, because every accessor
 * goes through the static prefs field. Objects such as the user profile, GPS province, recent FM
 * list and current album are written as Gson JSON and then Base64 text, while the forecast click
 * map uses its own "key,value&key,value" string. The user profile is also held in a volatile
 * in-memory copy that getUserInfo fills lazily and saveUserInfo replaces, and some keys are
 * prefixed with the current user id so each account gets its own values.
 */
package com.jalsaza.universitystrategy.utils;

import com.jalsaza.universitystrategy.AppConstants;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalsaza.universitystrategy.activity.ThirdLoginActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.AlbumBean;
import com.jalsaza.universitystrategy.model.interfaceModel.ProvInfoResModel;
import com.jalsaza.universitystrategy.model.usuallyModel.RecentlyFMBean;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 存储 轻量级数据的类
 */
public class SpUtils {
	// 配置文件
	private static SharedPreferences prefs = null;
	private static final String FIRST_OPEN_RANKLIST = "gaokao_first_open_ranklist";// 第一次打开排行榜标志

	private static final String FIRST_OPEN_EVERYDAY = "gaokao_first_open_everyday";// 第一次打开每日一题标志
	private static final String SCHEDULE_RECOMMEND_DATA = "gaokao_RecommendScheduleData";// 计划有关点击的数据
	private static final String FORECAST_CLICK_DATA = "gaokao_ForecastClickData";// 预测报告热门或删除点击情况
	private static final String USER_INFO = "gaokao_userinfo";// 用户在故事、排名等，显示的信息

	private static final String USER_INFO_NEW = "gaokao_userinfo_new";// 用户在故事、排名等，显示的信息   新的用户数据

	private static final String KEY_USER_COUNT = "gaokao_countInfo";// 保存的登录账号信息

	/**
	 * Null until the first getUserInfo or saveUserInfo; once set, getUserInfo returns it without
	 * reading prefs.
	 */
	private static volatile UserInfoModelNew userInfo = null;//缓存一份

	/**
	 * Double-checked locking creates prefs once; later calls, even with another Context, change
	 * nothing, and any accessor called before this would dereference null.
	 */
	public static void init(Context context) {
		if (prefs == null) {
			synchronized (SpUtils.class) {
				if (prefs == null) {
					prefs = context.getSharedPreferences("gaokao_info", Context.MODE_PRIVATE);
				}
			}
		}
	}


	public static void setFirstOpenRanklist(boolean value) {
		// apply updates the in-memory preferences at once and writes to disk in the background.
		prefs.edit().putBoolean(FIRST_OPEN_RANKLIST, value).apply();
	}

	public static boolean isFirstOpenRanklist() {
		// Reads true until setFirstOpenRanklist(false) has been stored.
		return prefs.getBoolean(FIRST_OPEN_RANKLIST, true);
	}


	/**
	 * 是否第一次打开每日一题
	 *
	 * @param isFirst
	 */
	public static void setFirstOpenEveryday(boolean isFirst) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(FIRST_OPEN_EVERYDAY, isFirst);
		editor.apply();
	}

	public static boolean isFirstOpenEveryday() {
		return prefs.getBoolean(FIRST_OPEN_EVERYDAY,true);
	}
	public static String getString(String key) {
		// Returns null for a missing key, unlike the object getters below, which default to an
		// empty string.
		return prefs.getString(key, null);
	}

	public static void putString(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}

	public static boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}


	public static void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}



	/**
	 * Looks in four places in turn: the cached copy, the legacy serialized profile, the Base64
	 * JSON profile, and finally a new empty model.
	 */
	public static UserInfoModelNew getUserInfo() {
		if (userInfo != null) {
			return userInfo;
		}
        LogUtil.debug("sp", "成员变量没有  去获取"+",userInfo.nickname");

		// The legacy value is a Java-serialized UserInfoModel kept as URL-encoded text;
		// URL-decoding and then ISO-8859-1 turn each character back into exactly one byte for
		// ObjectInputStream.
		String legacyInfo = prefs.getString(USER_INFO, "");
		if (!TextUtils.isEmpty(legacyInfo)) {
			ByteArrayInputStream bais = null;
			ObjectInputStream ois = null;
			try {
				String decode = URLDecoder.decode(legacyInfo, "UTF-8");//解码 之前的信息
				bais = new ByteArrayInputStream(decode.getBytes("ISO-8859-1"));
				ois = new ObjectInputStream(bais);
				UserInfoModel legacyModel = (UserInfoModel) ois.readObject();
				ois.close();
				bais.close();
				if (legacyModel != null) {
					// The legacy model is copied field by field into the new model type.
					UserInfoModelNew userInfoModelNew = new UserInfoModelNew();
					userInfoModelNew.user_id = legacyModel.user_id;
					userInfoModelNew.is_complete = legacyModel.is_complete;
					userInfoModelNew.prov_id = legacyModel.prov_id;
					userInfoModelNew.prov_name = legacyModel.prov_name;
					userInfoModelNew.gps_prov_id = legacyModel.gps_prov_id;
					userInfoModelNew.gps_prov_name = legacyModel.gps_prov_name;
					userInfoModelNew.subtype = legacyModel.subtype;
					userInfoModelNew.xingzuo_id = legacyModel.xingzuo_id;
					userInfoModelNew.myfocus_num = legacyModel.myfocus_num;
					userInfoModelNew.mychit_num = legacyModel.mychit_num;
					userInfoModelNew.mycollection_num = legacyModel.mycollection_num;
					userInfoModelNew.mymajor_num = legacyModel.mymajor_num;
					userInfoModelNew.opentoken = legacyModel.opentoken;
					userInfoModelNew.opentotime = legacyModel.opentotime;
					userInfoModelNew.openid = legacyModel.openid;
					userInfoModelNew.level = legacyModel.level;
					userInfoModelNew.mobile = legacyModel.mobile;
					userInfoModelNew.birth = legacyModel.birth;
					userInfoModelNew.mygold_num = legacyModel.mygold_num;
					userInfoModelNew.nickname = legacyModel.nickname;
					userInfoModelNew.avatar = legacyModel.avatar;
					userInfoModelNew.type = legacyModel.type;
					userInfoModelNew.grade = legacyModel.grade;
					userInfoModelNew.subject_name = legacyModel.subject_name;
					userInfoModelNew.gender = legacyModel.gender;
					userInfoModelNew.signature = legacyModel.signature;
					userInfoModelNew.next_level_exp = legacyModel.next_level_exp;
					userInfoModelNew.mymedal_list = legacyModel.mymedal_list;
					userInfoModelNew.myface_tags = legacyModel.myface_tags;

					userInfoModelNew.opentype = legacyModel.opentype;
					userInfoModelNew.openuname = legacyModel.openuname;
					userInfoModelNew.openpic = legacyModel.openpic;
					userInfoModelNew.user_id = legacyModel.user_id;
					userInfoModelNew.user_id = legacyModel.user_id;
					userInfo = userInfoModelNew;
					// Migration stores the profile in the new format and blanks the legacy key, so
					// later cold starts skip this branch; saveUserInfo stores nothing if user_id
					// is empty.
					saveUserInfo(userInfoModelNew);


					prefs.edit().putString(USER_INFO, "").apply();
					return userInfo;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
        LogUtil.debug("sp", "老的用户信息里面没有拿到"+"  去获取"+",userInfo.nickname");
        try{
            String encodedInfo = prefs.getString(USER_INFO_NEW, "");
            if(!TextUtils.isEmpty(encodedInfo)){
                // Reverses saveUserInfo: Base64 text to bytes, then bytes to JSON in the platform
                // default charset.
                String json = new String(Base64.decode(encodedInfo.getBytes(), 0));
                userInfo = new Gson().fromJson(json, UserInfoModelNew.class);
                return userInfo;
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        LogUtil.debug("sp", "new UserInfoModelNew()"+" 去获取"+",userInfo.nickname");
        // The empty model is cached, so later calls return it without reading prefs again until
        // saveUserInfo replaces it.
        userInfo = new UserInfoModelNew();
		return userInfo;
	}

	public static String getUserId() {
		// Goes through getUserInfo, so the first call may migrate or decode the stored profile.
		return getUserInfo().user_id;
	}


    /**
     * 保存用户信息
     *
     * @param userInfoInput
     */
    public static void saveUserInfo(UserInfoModelNew userInfoInput) {
        // The cache is replaced even by null; the next getUserInfo then re-reads prefs, finds the
        // cleared key and builds an empty model.
        userInfo = userInfoInput;
        if(userInfoInput == null || TextUtils.isEmpty(userInfoInput.user_id)){
            //没有id 就清空保存的数据
            putString(USER_INFO_NEW,"");
            return;
        }
        try {
            String userinfoStr = new Gson().toJson(userInfoInput);
            // Flag 0 is Base64.DEFAULT, whose line breaks the decoder in getUserInfo accepts.
            byte[] encode = Base64.encode(userinfoStr.getBytes(), 0);
            String encodeStr = new String(encode);
            putString(USER_INFO_NEW, encodeStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 获取上一次推荐的计划数据
     *
     * @return
     */
    public static String getRecommendScheduleData() {
        return prefs.getString(SCHEDULE_RECOMMEND_DATA, "");
    }

    /**
     * 设置推荐计划选择数据
     *
     * @param data
     */
    public static void setRecommendScheduleData(String data) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(SCHEDULE_RECOMMEND_DATA, data);
        editor.apply();
    }


    /**
     * 获取推荐计划选择数据
     */
    public static String getForecastClickData() {
        return prefs.getString(FORECAST_CLICK_DATA, "");

    }

    /**
     * 推荐计划选择
     *
     * @param data
     */
    public static void setForecastClickData(String data) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(FORECAST_CLICK_DATA, data);
        editor.apply();
    }

    public static ThirdLoginActivity.Count getCountInfo() {
        String json = getCountInfoJson();
        ThirdLoginActivity.Count acount = null;
        // Missing data gives null, and so does JSON that Gson cannot parse, after the error is
        // printed.
        if (TextUtils.isEmpty(json)){
            acount = null;
        }else {
            try {
                acount = new Gson().fromJson(json, ThirdLoginActivity.Count.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return acount;
    }
    public static String getCountInfoJson() {
        return prefs.getString(KEY_USER_COUNT, "");
    }
    /**
     * Stores the text as given; getCountInfo parses it with Gson later.
     */
    public static void setCountInfoJson(String json) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_USER_COUNT, json);
        editor.apply();
    }


    /**
     * 志愿通 ，推荐计划，选择界面，专业预测报告，测试相关修改处理
     * 是否选择了热门 删除点击 返回一个集合
     * if data="1,2&2,1&3,1&1,3"
     *
     * @return
     */
    public static java.util.HashMap<Integer, Integer> getForecastClickMap() {
        // Returns null rather than an empty map when nothing usable is stored.
        java.util.HashMap<Integer, Integer> clickMap = null;
        String data = getForecastClickData();
        // Example: "1,2&3,1&1,3" splits on "&" into three pairs; key 1 appears twice and the later
        // pair wins, giving {1=3, 3=1}.
        if (!TextUtils.isEmpty(data.trim()) && data.contains(",")) {
            // 拆分数据
            String[] split = data.split("&");
            if (split != null && split.length > 0) {
                clickMap = new java.util.HashMap<Integer, Integer>();
                String[] itemData;
                for (int i = 0; i < split.length; i++) {
                    String item = split[i];
                    // 单条数据再拆分
                    if (!TextUtils.isEmpty(item.trim()) && item.contains(",")) {
                        itemData = item.split(",");
                        // Items that do not split into exactly two parts are skipped.
                        if (itemData.length == 2) {
                            String key = itemData[0];
                            String value = itemData[1];
                            clickMap.put(Integer.parseInt(key.replace("&", "").trim()), Integer.parseInt(value.replace("&", "").trim()));
                        }
                    }
                }
            }
        }

        return clickMap;
    }

    /**
     * 志愿通 ，推荐计划，选择界面，专业预测报告，测试相关修改处理
     * 是否选择了热门 删除点击 保存一个集合数据
     *
     * @param clickMap
     */
    public static void setForecastClickMap(java.util.HashMap<Integer, Integer> clickMap) {
        // Null leaves the stored string unchanged, while an empty map stores "".
        if (clickMap == null) {
            return;
        }
        String key;
        String value;
        String dataInfo = "";
        // Pairs follow HashMap iteration order: {1=3, 3=1} builds "1,3&3,1&", and the trailing "&"
        // is then cut off.
        for (java.util.HashMap.Entry<Integer, Integer> entry : clickMap.entrySet()) {
            key = entry.getKey() + "";
            value = entry.getValue() + "";
            String item = key + "," + value;
            dataInfo += item + "&";
        }
        if (dataInfo.endsWith("&")) {
            // 去掉最后一个字段
            dataInfo = dataInfo.substring(0, dataInfo.length() - 1);
        }
        setForecastClickData(dataInfo);
    }

    public static void saveGpsProvince(String id, String name) {
        ProvInfoResModel.ProvInfoModel model = new ProvInfoResModel.ProvInfoModel();
        model.prov_id = id;
        model.prov_name = name;
        // Stored as JSON with prov_id and prov_name, then Base64, under USER_INFO_GPS_PROVINCE.
        String json = new GsonBuilder().create().toJson(model);
        putString(USER_INFO_GPS_PROVINCE, new String(Base64.encode(json.getBytes(),
                Base64.DEFAULT)));
    }

    public static String[] getGpsProvince() {
        // With nothing saved, the empty string decodes to empty JSON, Gson yields no model,
        // reading its fields throws, and the caught exception leaves null as the result.
        String data = prefs.getString(USER_INFO_GPS_PROVINCE, "");
        String[] result = null;
        try {
            String json = new String(Base64.decode(data.getBytes(), Base64.DEFAULT));
            ProvInfoResModel.ProvInfoModel model = new GsonBuilder().create().fromJson(json, ProvInfoResModel.ProvInfoModel.class);
            result = new String[]{
                    model.prov_id, model.prov_name
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A compile-time String constant, so the methods above may use it even though it is declared
     * after them.
     */
    private static final String USER_INFO_GPS_PROVINCE = "gaokao_userinfo_gps";

    public static void saveLoginAccount(String mobile, String password) {
        // Written under the same key that getCountInfoJson and getCountInfo read, as JSON with
        // "account" and "psw" members.
        Map<String, String> map = new HashMap<String, String>();
        map.put("account", mobile);
        map.put("psw", password);
        setCountInfoJson(new GsonBuilder().create().toJson(map));
    }

    /**
     * Adjusts focus_num in the first stat entry of the cached profile in place, e.g. "0"
     * decremented gives max(-1, 0) = 0; a missing entry or non-numeric count is caught and nothing
     * changes.
     */
    public static void updateFocusNum(boolean add){
        UserInfoModelNew userInfo = getUserInfo();
        try{
            int num = Integer.parseInt(userInfo.stat.get(0).focus_num);
            if(add){
                userInfo.stat.get(0).focus_num = ""+(num +1);
            }else{
                userInfo.stat.get(0).focus_num = ""+Math.max(num - 1, 0);
                // Only the decrement branch writes the profile back to prefs; the increment
                // changes the cached object alone.
                saveUserInfo(userInfo);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 新的小红点  记录到sp里面
     * 奖学金    1
     */

    private static final String inputViewRedDot_Reward = "inputViewRedDot_Reward";
    /**
     * @param type       红点类型，1 奖学金
     * @param tyepValue  要保存的值
     */
    public static void setRedDot(int type, int tyepValue) {
        try{
            // The number is stored as Base64 of its decimal text; only type 1 has a key, and other
            // types write nothing.
            byte[] encode = Base64.encode(String.valueOf(tyepValue).getBytes(), 0);
            String encodeStr = new String(encode);
            SharedPreferences.Editor edit = prefs.edit();
            switch (type){
                case 1:
                    edit.putString(inputViewRedDot_Reward, encodeStr).apply();
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns defaultValue for an unknown type, a missing key, or text that fails to decode or
     * parse.
     */
    public static int getRedDot(int type, int defaultValue) {
        try{
            String strInput_int = "";
            switch (type){
                case 1:
                    strInput_int = prefs.getString(inputViewRedDot_Reward, "");
                    break;
            }
            if(!TextUtils.isEmpty(strInput_int)){
                strInput_int = new String(Base64.decode(strInput_int.getBytes(), Base64.DEFAULT));
                defaultValue = Integer.parseInt(strInput_int.trim());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return defaultValue;
    }

    public static boolean isDeleteMessagesWhenExitGroup(){
        // Both group settings read false until stored, through getBoolean's default.
        return getBoolean("shared_key_setting_delete_messages_when_exit_group");
    }

    public static boolean isSettingGroupsSynced(){
        return getBoolean("SHARED_KEY_SETTING_GROUPS_SYNCED");
    }

    public static void setSettingGroupsSynced(boolean feelSDBoolean){
        putBoolean("SHARED_KEY_SETTING_GROUPS_SYNCED", feelSDBoolean);
    }



    public static void setUserBoolean(String key, boolean feelSDBoolean){
        // Keys are scoped per user: user id "42" and key "x" give "42#x"; with no id, string
        // concatenation gives "null#x".
        putBoolean(getUserInfo().user_id + "#" + key, feelSDBoolean);
    }
    public static boolean getUserBoolean(String key){
        return getBoolean(getUserInfo().user_id + "#" + key);
    }
    public static void setUserDynamicNum(String key, int value){
        // Uses a separate key space: user "42" and key "x" give "42#dynamic_num#x".
        prefs.edit().putInt(getUserId() + "#dynamic_num#" + key, value).apply();
    }
    public static int getUserDynamicNum(String key, int defValue){
        return getInt(getUserId() + "#dynamic_num#" + key, defValue);
    }

    public static String getAvatar(){
        return getUserInfo().avatar;
    }

    private static final String FM_RECENT_LIST = "gaokao_fm_recentet_list";
    private static final String FM_CUR_ALBUM_BEAN = "gaokao_fm_cur";
    public static void saveRecentFmList(List<AlbumBean> list) {
        // An empty or null list is ignored, so the previous list stays stored.
        if (AppUtils.isCollectionEmpty(list)) {
            return;
        }
        try {
            // The list is wrapped in RecentlyFMBean so that Gson writes and reads a typed field
            // instead of a bare list.
            RecentlyFMBean model = new RecentlyFMBean();
            model.list = list;
            String json = new Gson().toJson(model);
            byte[] encode = Base64.encode(json.getBytes(), 0);
            String encodeStr = new String(encode);
            putString(FM_RECENT_LIST, encodeStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when nothing is stored or the stored text cannot be decoded.
     */
    public static List<AlbumBean> getRecentFmList() {
        try {
            String hasReadList = getString(FM_RECENT_LIST);
            if (!TextUtils.isEmpty(hasReadList)) {
                byte[] decode = Base64.decode(hasReadList.getBytes(), 0);
                String json = new String(decode);
                RecentlyFMBean list = new GsonBuilder().create().fromJson(json, RecentlyFMBean.class);
                if (list != null) {
                    return list.list;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void saveCurrentFm(AlbumBean bean) {
        if(bean == null)
            return;
        try{
            String json = new Gson().toJson(bean);
            byte[] encode = Base64.encode(json.getBytes(), 0);
            String encodeStr = new String(encode);
            putString(FM_CUR_ALBUM_BEAN,encodeStr);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public static AlbumBean getCurrentFm(){
        try{
            String albumJson = getString(FM_CUR_ALBUM_BEAN);
            // A missing key makes getString return null, which TextUtils.isEmpty also treats as
            // empty.
            if(!TextUtils.isEmpty(albumJson)){
                byte[] decode = Base64.decode(albumJson.getBytes(), 0);
                String json = new String(decode);
                Gson gson = new GsonBuilder().create();
                return gson.fromJson(json,AlbumBean.class);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
    public static void setFmPlayIn3g(boolean play){
        // Stores "2" for play allowed and "1" for not allowed; the getter reports "0" when nothing
        // was ever set.
        putString("shared_key_fm_play_in_3gstate", play ? "2" : "1");
    }
    public static String getFmPlayIn3g(){
        String saved = getString("shared_key_fm_play_in_3gstate");
        return TextUtils.isEmpty(saved) ? "0" : saved;
    }
    public static int getInt(String key, int defaultValue){
        // Typed int getter; a key earlier written with another type makes SharedPreferences throw
        // ClassCastException.
        return prefs.getInt(key, defaultValue);
    }
    public static void putInt(String key, int value){
        prefs.edit().putInt(key, value).apply();
    }
    /**
     * 获取vip购买链接
     * @return
     */
    public static String getVipUrl(){
        String vip = getString("vip_url");
        // Falls back to AppConstants.URL_VIP_OPEN when no URL has been stored under "vip_url".
        return TextUtils.isEmpty(vip) ? AppConstants.URL_VIP_OPEN : vip;
    }
}
