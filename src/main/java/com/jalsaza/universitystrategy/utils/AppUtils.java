/*
 * Static helpers shared across the app: device, ROM, network and storage checks, login and VIP
 * checks, MD5-based request tokens and signatures, URL building, notifications, screen navigation
 * driven by type codes, duration formatting and quiz-answer checks. Most helpers get their context
 * from GKApplication.getInstance(), and login state comes from SpUtils.getUserInfo(), so the
 * application must be set up before any call. Request helpers build a URL or parameter map, add a
 * uid and a gkptoken made by computeUserToken, and send it through HttpUtils; results come back
 * through listener callbacks. The emuiState, deviceId, connectivityManager and performanceLevel
 * fields are filled on first use and then reused for the life of the process.
 */
package com.jalsaza.universitystrategy.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.GKApplication;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.ActivitiesActivity;
import com.jalsaza.universitystrategy.activity.BaoZhaoDetailActivity;
import com.jalsaza.universitystrategy.activity.BrowserActivity;
import com.jalsaza.universitystrategy.activity.BxbActivity;
import com.jalsaza.universitystrategy.activity.CreditActivity;
import com.jalsaza.universitystrategy.activity.FMActivity;
import com.jalsaza.universitystrategy.activity.FMDetailActivity;
import com.jalsaza.universitystrategy.activity.HandleQuestionActivity;
import com.jalsaza.universitystrategy.activity.IndexSchoolRankActivity;
import com.jalsaza.universitystrategy.activity.LessonsActivity;
import com.jalsaza.universitystrategy.activity.MainActivity;
import com.jalsaza.universitystrategy.activity.MajorQueryActivity;
import com.jalsaza.universitystrategy.activity.NewsIndexActivity;
import com.jalsaza.universitystrategy.activity.PostDetailActivity;
import com.jalsaza.universitystrategy.activity.SchoolInfoActivity;
import com.jalsaza.universitystrategy.activity.SkuDetailActivity;
import com.jalsaza.universitystrategy.activity.SplashActivity1;
import com.jalsaza.universitystrategy.activity.TeacherCenterActivity;
import com.jalsaza.universitystrategy.activity.TopicActivity;
import com.jalsaza.universitystrategy.activity.TopicDetailActivity;
import com.jalsaza.universitystrategy.activity.UserBindPhoneActivity;
import com.jalsaza.universitystrategy.activity.UserCenterActivity;
import com.jalsaza.universitystrategy.activity.UserCenterMedalActivity;
import com.jalsaza.universitystrategy.activity.UserEditInfoActivity;
import com.jalsaza.universitystrategy.activity.UserMyMessageActivity;
import com.jalsaza.universitystrategy.activity.VoteDetailActivity;
import com.jalsaza.universitystrategy.activity.ZuoWenDetailActivity;
import com.jalsaza.universitystrategy.database.CacheStatusManager;
import com.jalsaza.universitystrategy.database.CountUpdateDao;
import com.jalsaza.universitystrategy.database.DownloadChunkDao;
import com.jalsaza.universitystrategy.database.MusicDownLoadDao;
import com.jalsaza.universitystrategy.database.UniversityDao;
import com.jalsaza.universitystrategy.database.UserNotifyDao;
import com.jalsaza.universitystrategy.model.MyInterface.ChangeMajorStat;
import com.jalsaza.universitystrategy.model.MyInterface.ChangeSchoolStat;
import com.jalsaza.universitystrategy.model.MyInterface.StringResulCallback;
import com.jalsaza.universitystrategy.model.interfaceModel.AlbumBean;
import com.jalsaza.universitystrategy.model.interfaceModel.DayTaskBean;
import com.jalsaza.universitystrategy.model.interfaceModel.DomainModel;
import com.jalsaza.universitystrategy.model.interfaceModel.ForeQuestionModel;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.MyTeachersModel;
import com.jalsaza.universitystrategy.model.interfaceModel.QuestionOptionContent;
import com.jalsaza.universitystrategy.model.interfaceModel.StrRspModel;
import com.jalsaza.universitystrategy.model.interfaceModel.TeacherListModel;
import com.jalsaza.universitystrategy.model.interfaceModel.TopicInfoModel;
import com.jalsaza.universitystrategy.model.interfaceModel.UserMessageModel;
import com.jalsaza.universitystrategy.model.usuallyModel.CountUpdate;
import com.jalsaza.universitystrategy.model.usuallyModel.PushUnReadQuestionModel;
import com.jalsaza.universitystrategy.model.usuallyModel.Question5Bean;
import com.jalsaza.universitystrategy.model.usuallyModel.QuestionTempBean;
import com.jalsaza.universitystrategy.model.usuallyModel.TaskShareBean;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.widget.PeriscopeLayout;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import cz.msebera.android.httpclient.Header;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Every member is static, and callers use the class only through those static members.
 */
public class AppUtils {
    // 0: 未检测 1: 是emui 2: 不是emui
    private static int emuiState = 0;

    /**
     * 判断是否是emui<华为>ROM
     */
    public static boolean isEmuiRom() {
        // A cached state of 1 or 2 skips the file read, so build.prop is parsed at most once after
        // a successful read.
        if (emuiState == 1) {
            return true;
        } else if (emuiState == 2) {
            return false;
        }
        boolean hasTag = false;
        FileInputStream fis = null;
        try {
            // 使用IO流 读取文件
            Properties prop = new Properties();
            // Reads build.prop from the system root directory. The ROM counts as matching only if
            // the property key is present, whatever its value.
            fis = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
            prop.load(fis);
            String uiCode = prop.getProperty("ro.build.version.emui");
            if (uiCode != null) {
                hasTag = true;
            } else {
                hasTag = false;
            }
            // hasTag and emuiState are set from the same test, so the cached state always agrees
            // with the value returned on this first call.
            if (uiCode != null) {
                emuiState = 1;
            } else {
                emuiState = 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // fis is still null if the FileInputStream constructor threw; closeQuietly ignores
            // null, so the finally block cannot throw.
            closeQuietly(fis);
        }
        return hasTag;
    }

    /**
     * Filled only by getDeviceId2 once a hash has been built. Later calls return it unchanged,
     * even if permissions or network state change.
     */
    private static String deviceId = null;// 手机唯一标识符缓存

    /**
     * 网络是否可用
     */
    private static ConnectivityManager connectivityManager = null;

    /**
     * Returns true as soon as any network entry reports connected, whether Wi-Fi, mobile or
     * another type. Returns false when the array has no connected entry.
     */
    public static boolean isNetworkConnected() {
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) GKApplication.getInstance()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        NetworkInfo[] infos = connectivityManager.getAllNetworkInfo();

        for (NetworkInfo info : infos) {
            if (info != null) {
                if (info.isConnected())
                    return true;
            }
        }
        return false;
    }

    /**
     * 判断是否为VIP用户
     *
     * @return true表示VIP
     */
    public static boolean hasVipInfo() {
        // VIP means a non-null, non-empty vip_info list. getUserInfo() is dereferenced without a
        // null check, so it must return an object even when logged out.
        UserInfoModelNew info = SpUtils.getUserInfo();
        return !isCollectionEmpty(info.vip_info);
    }

    /**
     * 判断是否为svip
     *
     * @return true表示SVIP
     */
    public static boolean isCurrentUserTopVip() {
        UserInfoModelNew info = SpUtils.getUserInfo();
        return isTopVip(info);
    }

    /**
     * 判断是否为SVIP
     *
     * @return true表示SVIP
     */
    public static boolean isTopVip(UserInfoModelNew info) {
        // Only the first vip_info entry is checked; its vip_level must be exactly the string
        // "100". The emptiness test runs first, so get(0) is reached only when the list has at
        // least one entry.
        return !isCollectionEmpty(info.vip_info)
                && "100".equals(info.vip_info.get(0).vip_level);
    }

    /**
     * 启动后台常用线程
     */
    public static void startBackgroundInit() {
        // Runs the startup jobs in order on a new plain thread, off the main thread: upload the
        // push client id, fetch the schedule, refresh notifications and groups, save the default
        // icon, import schools, and finally mark teacher groups read when someone is logged in.
        new Thread() {
            @Override
            public void run() {
                uploadClientIdFromPrefs();
                CommonUtils.fetchRecommendSchedule();
                ServerApiManager.getInstance().refreshNotificationsIfLoggedIn();
                ServerApiManager.getInstance().syncGroups();
                FileUtils2.saveDefaultIcon();
                // The school table is imported only when it holds no schools, so repeated launches
                // do not import twice.
                if (!UniversityDao.getInstance().hasSchools()) {
                    UniversityDao.getInstance().importSchools();
                }
                if (isUserLoggedIn()) {
                    markTeacherGroupsRead();
                }
            }
        }.start();
    }

    /**
     * Fetches the current user's teachers. For each teacher whose first activity record has
     * expire_day "-1", it marks every message in the first classroom's group conversation as read.
     * Each nested list is checked for emptiness before index 0 is read.
     */
    public static void markTeacherGroupsRead() {
        String userId = SpUtils.getUserInfo().user_id;
        String url = HttpUtils.formatUrl(
                AppConstants.URL_MY_TEACHERS,
                userId,
                computeUserToken(userId));
        HttpUtils.getInstance().get(url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                MyTeachersModel model = HttpUtils.fromJson(response, MyTeachersModel.class);
                // A parse failure, state "0" or an empty result list ends the callback silently;
                // nothing is marked and no error is shown.
                if (model == null || "0".equals(model.state) || AppUtils.isCollectionEmpty(model.res)) return;
                for (MyTeachersModel.MyTeacherModel teacher : model.res) {
                    if (!AppUtils.isCollectionEmpty(teacher.user_active)) {
                        if ("-1".equals(teacher.user_active.get(0).expire_day)) {
                            if (!AppUtils.isCollectionEmpty(teacher.teacher_info)) {
                                if (!AppUtils.isCollectionEmpty(teacher.teacher_info.get(0).classroom)) {
                                    TeacherListModel.ClassRoom classRoom
                                            = teacher.teacher_info.get(0).classroom.get(0);
                                    if (classRoom != null) {
                                        EMConversation conversation
                                                = EMClient.getInstance().chatManager().getConversation(classRoom.group_id);
                                        // getConversation gives null when there is no conversation
                                        // for that group id, and this check skips such groups.
                                        if (conversation != null) {
                                            conversation.markAllMessagesAsRead();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }


    // 延时发送事件
    public static void delayedPostEvent(final String event, int delayMillis) {
        new AsyncTask<Integer, Void, Void>() {
            @Override
            protected Void doInBackground(Integer... params) {
                SystemClock.sleep(params[0]);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                de.greenrobot.event.EventBus.getDefault().post(event);
            }
        }.execute(delayMillis);
    }

    /**
     * Every "/thumb/" segment is removed first. Then BASE_URL is prefixed unless the text already
     * starts with "http", a test that https URLs also pass. Example: "pic/thumb/a.jpg" becomes
     * "pic/a.jpg", then BASE_URL + "pic/a.jpg". A null url throws.
     */
    public static String toAbsoluteUrl(String url) {
        if (url.contains("/thumb/")) {
            url = url.replace("/thumb/", "/");
        }
        if (!url.startsWith("http")) {// 同时兼容带域名的地址
            url = AppConstants.BASE_URL + url;
        }
        return url;
    }

    public static void loadPlayerLibraries() {
        // The loaded flag lives in AppConstants, so the native libraries are loaded once per
        // process. Throwable is caught so that a native link error is logged instead of crashing.
        if (!AppConstants.isPlayerLibraryLoaded) {
            try {
                //加载播放器相关库
                IjkMediaPlayer.loadLibrariesOnce(null);
                IjkMediaPlayer.native_profileBegin("libijkplayer.so");
                AppConstants.isPlayerLibraryLoaded = true;
            } catch (Throwable e) {
                Log.e("GiraffePlayer", "loadLibraries error", e);
                // The flag is reset on failure, so a later call tries the load again.
                AppConstants.isPlayerLibraryLoaded = false;
            }
        }
    }

    /**
     * DEFAULT means the device has not been measured yet. isHighPerformance replaces it with HIGH
     * or LOW on its first call.
     */
    private enum PerformanceLevel {
        HIGH,
        LOW,
        DEFAULT
    }

    private static PerformanceLevel performanceLevel = PerformanceLevel.DEFAULT;

    /**
     * 获取当前应用的版本名
     */
    public static String getVersionName() {
        // Returns null when the package lookup throws, so callers must handle a null version name.
        PackageManager pm = GKApplication.getInstance().getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(GKApplication.getInstance().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String versionName = null;
        if (info != null)
            versionName = info.versionName;
        return versionName;
    }

    public static boolean isHighPerformance() {
        switch (performanceLevel) {
            case HIGH:
                return true;
            case LOW:
                return false;
            default:
                // First call only: reads total device RAM and stores the verdict in
                // performanceLevel, so later calls return at once.
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                ActivityManager activityManager
                        = (ActivityManager) GKApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
                activityManager.getMemoryInfo(memoryInfo);
                // MemoryInfo.totalMem exists from API 16, which is why SDK_INT must be above 15.
                // The && stops totalMem being read on older devices. The threshold is 1.5 × 1024³
                // = 1,610,612,736 bytes, so a 2 GiB device is HIGH and a 1 GiB device is LOW.
                if (android.os.Build.VERSION.SDK_INT > 15 && memoryInfo.totalMem >= 1.5 * 1024 * 1024 * 1024) {
                    performanceLevel = PerformanceLevel.HIGH;
                } else {
                    performanceLevel = PerformanceLevel.LOW;
                }
                if (performanceLevel == PerformanceLevel.HIGH) {
                    return true;
                } else {
                    return false;
                }
        }
    }

    /**
     * 获取当前应用的版本号
     **/
    public static int getVersionCode() {
        // Returns 0 when the package lookup throws, so 0 also means "unknown version".
        PackageManager pm = GKApplication.getInstance().getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(GKApplication.getInstance().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int versionCode = 0;
        if (info != null)
            versionCode = info.versionCode;
        return versionCode;
    }

    /**
     * 添加标识的UA
     */
    public static String appendUserAgent(String ua) {
        // Appends a space, a fixed app tag, a slash and the version code, so version code 120
        // gives "<ua> <tag>/120". A null ua becomes the text "null" before the tag.
        return ua + " gaokaobang-android/" + AppUtils.getVersionCode();
    }

    public static String getDeviceId2() {
        if (deviceId != null) {
            return deviceId;
        } else {
            // Builds the id from five sources, each in its own try so one failure does not stop
            // the others: the telephony id (only with phone permission), a build digit string,
            // ANDROID_ID, the Wi-Fi MAC and the Bluetooth address. Each failed source adds
            // nothing.
            Context app = GKApplication.getInstance();
            String telephony_id = "";
            try {
                // 需要动态申请权限
                if (PermissionManager.getInstance().hasPhonePermission(
                        GKApplication.getInstance())) {
                    TelephonyManager tm
                            = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
                    telephony_id = tm.getDeviceId();
                }
            } catch (Throwable ignored) {
                ignored.printStackTrace();
            }
            String buildCode;
            try {
                // "35" followed by the last digit of the length of each of 13 Build strings, 15
                // digits in total; for example, a BOARD of length 7 adds '7' and one of length 12
                // adds '2'. If any field is null, the call throws inside the try and buildCode
                // becomes empty.
                buildCode = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10)
                        + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10)
                        + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10)
                        + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10)
                        + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10)
                        + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10)
                        + (Build.USER.length() % 10);
            } catch (Exception e) {
                e.printStackTrace();
                buildCode = "";
            }

            String androidId = "";
            try {
                androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                e.printStackTrace();
                androidId = "";
            }
            String mac = "";
            try {
                // wifi mac address
                WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifi.getConnectionInfo();
                mac = info.getMacAddress();
            } catch (Exception e) {
                e.printStackTrace();
                mac = "";
            }

            String bluetoothAddr = "";
            try {
                // bluetooth mac address
                BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
                bluetoothAddr = ba.getAddress();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // device_id keeps the raw concatenation only if hashing throws below; normally it is
            // replaced by the hex digest.
            String device_id = telephony_id + buildCode + androidId + mac + bluetoothAddr;
            try {
                String seed = telephony_id + buildCode + androidId + mac + bluetoothAddr;
                MessageDigest mdInst = null;
                try {
                    mdInst = MessageDigest.getInstance("MD5");
                } catch (Exception e) {
                    e.printStackTrace();
                    mdInst = null;
                }
                // Without an MD5 provider, the method returns "" and leaves the deviceId cache
                // null, so a later call tries again.
                if (mdInst == null)
                    return "";
                // An empty seed skips update(), but digest() still produces a full 16-byte hash,
                // so the id keeps its length.
                if (!TextUtils.isEmpty(seed))
                    mdInst.update(seed.getBytes(), 0, seed.length());
                byte[] md = mdInst.digest();
                StringBuilder deviceId = new StringBuilder();
                for (byte b : md) {
                    // b & 0xFF turns the signed byte into 0..255. Values up to 0xF get a leading
                    // zero, so each byte gives exactly two hex characters (0x0A becomes "0a") and
                    // the whole hash gives 32.
                    int i = b & 0xFF;
                    if (i <= 0xF)
                        deviceId.append("0");
                    deviceId.append(Integer.toHexString(i));
                }
                device_id = deviceId.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            StringBuilder str = new StringBuilder(device_id);
            // Dashes are inserted from the highest index down, so earlier offsets are not shifted
            // by later inserts. A 32-character hash comes out in 8-4-4-4-12 groups. This needs
            // device_id to be at least 20 characters long, which the hash always is.
            str.insert(20, '-');
            str.insert(16, '-');
            str.insert(12, '-');
            str.insert(8, '-');
            deviceId = str.toString();
            return deviceId;
        }
    }

    /**
     * 上传用户的getui推送id
     */
    public static void uploadClientIdFromPrefs() {
        // Uploads the push client id saved in preferences. If none is saved, uploadPushClientId
        // falls back to asking the push SDK.
        String id = SpUtils.getString(AppConstants.KEY_GETUI_CLIENT_ID);
        uploadPushClientId(id);
    }

    /**
     * Nothing is sent when both the argument and the SDK's client id are empty. uid and gkptoken
     * are added only for a stored user with a non-empty user_id, so logged-out devices register
     * without them.
     */
    public static void uploadPushClientId(String pushClientId) {
        final UserInfoModelNew info = SpUtils.getUserInfo();
        String clientId = pushClientId;
        if (TextUtils.isEmpty(clientId)) {
            clientId = PushManager.getInstance().getClientid(GKApplication.getInstance());
        }
        if (!TextUtils.isEmpty(clientId)) {
            Map<String, String> params = new HashMap<>();
            if (info != null) {
                if (!TextUtils.isEmpty(info.user_id)) {
                    params.put("uid", info.user_id);
                    params.put("gkptoken", AppUtils.computeUserToken(info.user_id));
                }
            }
            // The "#android" suffix appears both in device_clientid and in the hashed key, so they
            // must stay identical. buildPrivateKey calls getDeviceId2, which fills the device-id
            // cache here if nothing has done so yet.
            String privateKey = buildPrivateKey(clientId + "#android");
            String url = null;
            // A URL set in AppConstants wins. Otherwise the TEST_USE preference picks the test or
            // the production endpoint.
            if (AppConstants.PUSH_CLIENT_ID_URL != null) {
                url = AppConstants.PUSH_CLIENT_ID_URL;
            } else {
                if (SpUtils.getBoolean("TEST_USE")) {
                    url = "http://test.server.example/api-user_getui_clientid?";
                } else {
                    url = "http://api.server.example/api-user_getui_clientid?";
                }
            }

            params.put("device_clientid", clientId + "#android");
            params.put("private_key", privateKey);

            // The server reply is ignored, and failures are left to the default ResponseListener
            // handling.
            HttpUtils.getInstance().post(url, params, new ResponseListener() {
                @Override
                public void onResponse(String s) {
                    // do nothing
                }
            });
        }
    }

    /**
     * 获取用户token
     */
    public static String computeUserToken(String userId) {
        // An empty or null user id gives "" instead of a hash, so logged-out requests carry an
        // empty gkptoken.
        if (TextUtils.isEmpty(userId)) {
            return "";
        }
        return md5(userId + "YOUR_TOKEN_SALT");
    }

    /**
     * MD5
     */
    public static String md5(String string) {
        // Hashes the UTF-8 bytes and writes lower-case hex, always 32 characters when it succeeds.
        // It returns "" if MD5 or UTF-8 is unavailable. A null argument throws
        // NullPointerException, which is not caught.
        String result = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(string.getBytes("UTF-8"));
            byte[] hash = md.digest();

            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // Pads single-digit bytes, so 0x05 becomes "05" and the output length stays fixed.
                if (Integer.toHexString(0xFF & b).length() == 1) {
                    sb.append("0").append(Integer.toHexString(0xFF & b));
                } else {
                    sb.append(Integer.toHexString(0xFF & b));
                }
            }
            result = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * md5 of device id + salt + the given string. Because the device id is part of it, the key
     * differs per device for the same client id. Empty input gives "".
     */
    private static String buildPrivateKey(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        } else {
            return md5(getDeviceId2() + "YOUR_PRIVATE_KEY_SALT" + str);
        }
    }

    // 屏幕宽高
    public static int getScreenWidth() {
        // Pixel sizes come from the application's current display metrics, so width and height
        // swap when orientation changes.
        DisplayMetrics metrics = GKApplication.getInstance().getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight() {
        DisplayMetrics metrics = GKApplication.getInstance().getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /**
     * 底部虚拟导航栏的高度，没有时为0
     */
    public static int getNavigationBarHeight() {
        // Looks up the framework's navigation_bar_height dimension by name. A resource id of 0
        // means it was not found, and then 0 is returned.
        int resId = GKApplication.getInstance().getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return resId > 0 ? GKApplication.getInstance().getResources().getDimensionPixelSize(resId) : 0;
    }

    public static float getDensity() {
        // Falls back to a density of 1, so dpToPx still returns the dp value if resources cannot
        // be read.
        float result = 1;
        try {
            result = GKApplication.getInstance().getResources().getDisplayMetrics().density;
        } catch (Throwable ignored) {
        }
        return result;
    }

    // 适配相关
    public static int dpToPx(float dp) {
        // Adding 0.5 before the int cast rounds to nearest for positive values. With density 2.75,
        // 10 dp gives 27.5 + 0.5 = 28.0, so 28 px.
        return (int) (getDensity() * dp + 0.5);
    }

    public static int spToPx(float sp) {
        // scaledDensity includes the user's font-size setting. At 3.0, 14 sp gives 42 + 0.5 =
        // 42.5, so 42 px.
        float scaledDensity = GKApplication.getInstance().getResources().getDisplayMetrics().scaledDensity;
        return (int) (scaledDensity * sp + 0.5f);
    }

    /**
     * 加载网络图片到ImageView
     */
    public static void loadImage(ImageView imageView, String url) {
        // Glide is bound to the ImageView's context, so the load follows that context's lifecycle.
        // The URL is passed as is, without toAbsoluteUrl.
        Glide.with(imageView.getContext()).load(url).into(imageView);
    }

    public static boolean isCollectionEmpty(Collection collection) {
        // Null and size 0 both count as empty, so callers can pass JSON-parsed lists that may be
        // missing.
        return (collection == null || collection.size() == 0);
    }

    /**
     * 获取系统状态栏的高度
     */
    public static int getStatusBarHeight() {
        // Reads the hidden status_bar_height id through reflection on the internal R$dimen class,
        // then turns it into pixels. Any reflection or lookup failure leaves 0.
        int statusBarHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = (Integer) field.get(o);
            statusBarHeight = GKApplication.getInstance().getResources()
                    .getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    // 生成签名
    private static String buildSignature(String para1, String para2) {
        // A non-empty result needs both inputs to be non-empty. The hash covers para1 + para2 +
        // salt in that order, so swapping the arguments gives a different signature.
        if (TextUtils.isEmpty(para1)) {
            return "";
        } else {
            if (TextUtils.isEmpty(para2)) {
                return "";
            } else {
                String signature = md5(para1 + para2 + "YOUR_SIGNATURE_SALT");
                if (TextUtils.isEmpty(signature)) {
                    return "";
                }
                return signature;
            }
        }
    }

    /**
     * Logged in means the stored user info exists and has a non-empty user_id.
     */
    public static boolean isUserLoggedIn() {
        UserInfoModelNew info = SpUtils.getUserInfo();
        return hasUserId(info);
    }

    public static boolean hasUserId(UserInfoModelNew info) {
        return info != null && !TextUtils.isEmpty(info.user_id);
    }

    // 给链接添加用户登录信息
    public static String appendUserParams(String url) {

        // Empty input gives "". The URL comes back unchanged if it already has "uid=", if there is
        // no stored user, or if it does not start with "http". Only absolute URLs get the login
        // parameters.
        String result = "";
        if (TextUtils.isEmpty(url)) {
            return result;
        } else {
            UserInfoModelNew info = SpUtils.getUserInfo();
            if (url.contains("uid=") || info == null) {
                return url;// 已含有登陆信息
            }
            if (url.startsWith("http")) {
                // Chooses the separator. A URL ending in "?" gets "uid=..." directly. A URL with
                // "?" elsewhere gets "&uid=...". A URL with no "?" gets "?uid=...". In the last
                // two cases one trailing "/" is removed first, so ".../p/" becomes
                // ".../p?uid=7&gkptoken=<md5>".
                if (url.contains("?")) {
                    if (url.endsWith("?")) {
                        result
                                = url + "uid=" + info.user_id + "&gkptoken="
                                + AppUtils.computeUserToken(info.user_id);
                    } else {
                        if (url.endsWith("/")) {
                            url = url.substring(0, url.length() - 1);
                        }
                        result
                                = url + "&uid=" + info.user_id + "&gkptoken="
                                + AppUtils.computeUserToken(info.user_id);
                    }
                } else {
                    if (url.endsWith("/")) {
                        url = url.substring(0, url.length() - 1);
                    }
                    result
                            = url + "?uid=" + info.user_id + "&gkptoken="
                            + AppUtils.computeUserToken(info.user_id);
                }
                return result;
            } else {
                return url;
            }
        }
    }

    /**
     * 根据url返回大图地址
     */
    public static String toLargeThumb(String url) {
        // Only a final path segment that is exactly "40" is changed, to "100". So ".../avatar/40"
        // becomes ".../avatar/100", while ".../avatar/400" and URLs without "/" are returned
        // unchanged.
        if (!TextUtils.isEmpty(url) && url.contains("/")) {
            String last = url.substring(url.lastIndexOf("/"), url.length());
            if (last.equals("/40")) {
                url = url.substring(0, url.lastIndexOf("/")) + "/100";
            }
        }
        return url;
    }

    /**
     * Reads a manifest meta-data value; an empty key gives null. Bundle.getString returns null for
     * a non-String value, so numeric meta-data falls through to getInt. Because getInt returns 0
     * for a missing key, an absent key gives "0" rather than null whenever the metaData bundle
     * exists.
     */
    public static String getMetaData(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        String value = null;
        Context app = GKApplication.getInstance();
        try {
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                value = info.metaData.getString(key);
                if (TextUtils.isEmpty(value))
                    value = String.valueOf(info.metaData.getInt(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    // 关注或者收藏专业的请求
    public static void changeMajorStatus(final Activity activity, String majorId, String userId,
                                         final boolean like, final ChangeMajorStat listener) {
        // like selects the follow or unfollow URL. Only state "1" calls the listener, passing the
        // requested like value. A parse failure shows the JSON-error tip, and any other state
        // shows the server's errmsg.
        String url;
        if (like) {
            url = HttpUtils.formatUrl(AppConstants.URL_MAJOR_FOLLOW, majorId, userId,
                    computeUserToken(userId));
        } else {
            url = HttpUtils.formatUrl(AppConstants.URL_MAJOR_UNFOLLOW, majorId, userId,
                    computeUserToken(userId));
        }
        HttpUtils.getInstance().get(url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                InterfaceResponseBase base = HttpUtils.fromJson(response, InterfaceResponseBase.class);
                if (base == null) {
                    CommonUtils.showErrorTip(activity, R.string.info_json_error);
                    return;
                }
                if ("1".equals(base.state)) {
                    if (listener != null) {
                        listener.changedMajorStatListener(like);
                    }
                } else {
                    CommonUtils.showErrorTip(activity, base.errmsg);
                }
            }
        });
    }

    // 关注或者收藏学校的请求
    public static void changeSchoolStatus(final Activity activity, String schoolId, String userId,
                                          final boolean like, final ChangeSchoolStat listener) {
        // Works like changeMajorStatus, except that a parse failure shows a toast instead of the
        // activity tip. The request is tagged with the calling activity.
        String url;
        if (like) {
            url = HttpUtils.formatUrl(AppConstants.URL_SCHOOL_FOLLOW, schoolId, userId,
                    computeUserToken(userId));
        } else {
            url = HttpUtils.formatUrl(AppConstants.URL_SCHOOL_UNFOLLOW, schoolId, userId,
                    computeUserToken(userId));
        }
        HttpUtils.getInstance().get(url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                InterfaceResponseBase base = HttpUtils.fromJson(response, InterfaceResponseBase.class);
                if (base == null) {
                    CommonUtils.showToast(R.string.info_json_error);
                    return;
                }

                if ("1".equals(base.state)) {
                    if (listener != null) {
                        listener.changedSchoolStatListener(like);
                    }
                } else {
                    CommonUtils.showErrorTip(activity, base.errmsg);
                }
            }
        }).setTag(activity);
    }


    // 点赞动画。offset is not used: the heart always starts 50 dp above location.
    public static void animateLikes(final PeriscopeLayout likesLayout, int[] location, int offset) {
        // 50 dp is turned into pixels for the device's density and passed as the heart's largest
        // sideways drift.
        int maxToleft = dpToPx(50);
        likesLayout.addHeart(location, maxToleft);
    }

    // ***********************************************************************点赞相关

    // 点赞接口--统一接口
    public static void likeItem(String itemId, String itemType,
                                final UserInfoModelNew userInfo, final StringResulCallback callback) {
        // The arguments to formatUrl go in the order item id, item type, token, uid. userInfo must
        // be non-null. With errcode "0", state "0" reports errmsg as failure and any other state
        // reports res as success. A non-zero errcode only shows a toast and does not call the
        // callback.
        String url = HttpUtils.formatUrl(AppConstants.URL_LIKE,
                itemId, itemType, AppUtils.computeUserToken(userInfo.user_id),
                userInfo.user_id);
        HttpUtils.getInstance().get(url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                StrRspModel base = HttpUtils.fromJson(response, StrRspModel.class);
                if (base == null) {
                    CommonUtils.showToast(R.string.info_json_error);
                } else if ("0".equals(base.errcode)) {
                    if (callback != null) {
                        if ("0".equals(base.state)) {
                            callback.onStringResul(base.errmsg, false);
                        } else {
                            callback.onStringResul(base.res, true);
                        }
                    }
                } else {
                    CommonUtils.showToast(base.errmsg);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                if (callback != null) {
                    callback.onStringResul("点赞失败", false);
                }
            }
        });
    }

    // 删除帖子
    public static void deletePost(String postID, final UserInfoModelNew userInfo, final StringResulCallback callback) {
        // Posts the post id, uid and token as form fields. Any reply string counts as success and
        // is passed through unparsed. Only transport errors report failure, with the error's text.
        String url = AppConstants.URL_POST_DELETE;
        Map<String, String> stringMap = new android.support.v4.util.ArrayMap<>();
        stringMap.put("post_id", postID);
        stringMap.put("uid", userInfo.user_id);
        stringMap.put("gkptoken", AppUtils.computeUserToken(userInfo.user_id));
        HttpUtils.getInstance().post(url, stringMap, new ResponseListener() {

            @Override
            public void onResponse(final String message) {
                if (callback != null) {
                    callback.onStringResul(message, true);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                if (callback != null) {
                    callback.onStringResul(error.toString(), false);
                }
            }
        });
    }


    /**
     * 举报帖子
     *
     * @param reason 举报原因
     */
    public static void reportPost(String postId, String reason, ResponseListener listener) {
        // The listener gets the raw response. The stored user info must exist, because its user_id
        // is read directly.
        UserInfoModelNew info = SpUtils.getUserInfo();
        String url
                = HttpUtils.formatUrl(AppConstants.URL_POST_REPORT, postId, reason,
                info.user_id, AppUtils.computeUserToken(info.user_id));
        HttpUtils.getInstance().get(url, listener);
    }

    // 评论点赞
    public static void likeComment(final Activity activity, final UserInfoModelNew info,
                                   final String comment_id, final StringResulCallback callback) {
        // The token comes before the uid in this URL's arguments, unlike likeItem. There is no
        // errcode check here: state "0" is a failure that shows errmsg as a toast and passes it to
        // the callback, and anything else is a success with res.
        String url
                = HttpUtils.formatUrl(AppConstants.URL_COMMENT_LIKE, AppUtils.computeUserToken(info.user_id),
                info.user_id, comment_id);
        HttpUtils.getInstance().get(url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                StrRspModel base = HttpUtils.fromJson(response, StrRspModel.class);
                if (base == null) {
                    CommonUtils.showToast(R.string.info_json_error);
                    if (callback != null) {
                        callback.onStringResul("点赞失败", false);
                    }
                } else if ("0".equals(base.state)) {
                    CommonUtils.showToast(base.errmsg);
                    if (callback != null) {
                        callback.onStringResul(base.errmsg, false);
                    }
                } else {
                    if (callback != null) {
                        callback.onStringResul(base.res, true);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                if (callback != null) {
                    callback.onStringResul("点赞失败", false);
                }
            }
        });

    }

    /**
     * 当前最上层的任务是否属于本应用
     */
    public static boolean isAppOnTop() {
        // Compares the package of the first running task's top activity with this app's package.
        // Errors while comparing give false.
        Context context = GKApplication.getInstance();
        ComponentName topActivity = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningTasks(1).get(0).topActivity;
        boolean result;
        try {
            result = context.getPackageName().equals(topActivity.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * 指定的activity是否位于最上层
     */
    public static boolean isTopActivity(Class cls) {
        // Compares fully qualified class names with the top activity of the first running task. A
        // null class or an empty task list gives false.
        boolean result;
        if (cls == null) {
            result = false;
        } else {
            List<ActivityManager.RunningTaskInfo> runningTasks = ((ActivityManager) GKApplication.getInstance()
                    .getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
            result = !runningTasks.isEmpty()
                    && runningTasks.get(0).topActivity.getClassName().equals(cls.getName());
        }
        return result;
    }

    /**
     * 发送通知栏消息
     */
    public static void showNotification(Class<? extends Activity> cls, Bundle bundle, String title,
                                        String content, int notifyId) {
        GKApplication application = GKApplication.getInstance();
        NotificationManager manager
                = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        // FLAG_ACTIVITY_NEW_TASK is needed because the intent is started from the application
        // context rather than an activity.
        Intent intent = new Intent(application, cls);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        // Request code 0 with FLAG_UPDATE_CURRENT matches any earlier PendingIntent for the same
        // target, because extras are ignored when matching. So older notifications for that
        // activity open with the newest bundle.
        PendingIntent pendingIntent
                = PendingIntent.getActivity(application, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(application).setAutoCancel(true).setContentTitle(title)
                .setContentText(content).setContentIntent(pendingIntent)
                .setLargeIcon(BitmapFactory.decodeResource(application.getResources(), R.drawable.ic_launcher))
                .setWhen(System.currentTimeMillis()).setOngoing(false);
        // API 21 and later use a separate small-icon drawable.
        if (Build.VERSION.SDK_INT > 20) {
            builder.setSmallIcon(R.drawable.ic_notify_21);
        } else {
            builder.setSmallIcon(R.drawable.ic_notify);
        }
        Notification notification = builder.build();
        // Assigning defaults replaces any defaults set on the builder and enables the system sound
        // and vibration.
        notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        manager.notify(notifyId, notification);
    }

    /**
     * 发送推送的未读消息通知
     */
    public static void showPushNotification(PushUnReadQuestionModel model, String title, int notifyId) {
        GKApplication application = GKApplication.getInstance();
        Bundle bundle = new Bundle();
        Class<? extends Activity> cls;
        // Logged-out users go to the splash screen with an empty bundle. Logged-in users go to the
        // message list with isPush=true.
        if (TextUtils.isEmpty(SpUtils.getUserInfo().user_id)) {
            cls = SplashActivity1.class;
        } else {
            bundle.putBoolean("isPush", true);
            cls = UserMyMessageActivity.class;
        }
        String content;
        // A non-empty server alert text is used first. Otherwise act_type "0" to "3" picks a
        // localized text. A null model or unknown type gives empty content.
        if (model == null) {
            content = "";
        } else if (!TextUtils.isEmpty(model.alert)) {
            content = model.alert;
        } else if ("0".equals(model.act_type)) {
            content = application.getResources().getString(R.string.user_message_notify_system);
        } else if ("1".equals(model.act_type)) {
            content = application.getResources().getString(R.string.user_message_notify_reply);
        } else if ("2".equals(model.act_type)) {
            content = application.getResources().getString(R.string.user_message_notify_good);
        } else if ("3".equals(model.act_type)) {
            content = application.getResources().getString(R.string.user_message_notify_seeme);
        } else {
            content = "";
        }
        Intent intent = new Intent(application, cls);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(application, cls);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        PendingIntent pendingIntent
                = PendingIntent.getActivity(application, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager manager
                = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(application).setAutoCancel(true).setContentTitle(title)
                .setContentText(content).setContentIntent(pendingIntent)
                .setLargeIcon(BitmapFactory.decodeResource(application.getResources(), R.drawable.ic_launcher))
                .setWhen(System.currentTimeMillis()).setOngoing(false);
        if (Build.VERSION.SDK_INT > 20) {
            builder.setSmallIcon(R.drawable.ic_notify_21);
        } else {
            builder.setSmallIcon(R.drawable.ic_notify);
        }
        Notification notification = builder.build();
        notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        // With ONLY_ALERT_ONCE, posting again under the same notifyId while the notification is
        // still shown updates it without replaying sound or vibration.
        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
        manager.notify(notifyId, notification);
    }

    /**
     * 获取短信验证码
     *
     * @param mobile 手机号
     * @param type   验证码用途：205 注册、绑定手机，210 找回密码
     */
    public static void requestAuthCode(String mobile, String type, ResponseListener listener) {
        // The signature depends on both mobile and type, so the server can check that neither was
        // changed. An empty value for either makes the signature "".
        String sign = AppUtils.buildSignature(mobile, type);
        String url
                = HttpUtils.formatUrl(AppConstants.URL_AUTH_CODE, mobile, type, sign);
        HttpUtils.getInstance().get(url, listener);
    }

    /**
     * 当前用户是否有未读的消息
     */
    public static boolean hasUnreadNotify() {
        boolean result = false;
        UserInfoModelNew info = SpUtils.getUserInfo();
        // Logged-out users always get false. For a logged-in user, the result is true when the
        // counts for notify types 1 to 5 add up to more than zero; saveUserMessages maps server
        // types "0", "1", "2", "99" and "3" to types 1, 2, 3, 4 and 5.
        if (!TextUtils.isEmpty(info.user_id)) {
            int count1 = UserNotifyDao.getInstance().getHasNotify(info.user_id, 1);
            int count2 = UserNotifyDao.getInstance().getHasNotify(info.user_id, 2);
            int count3 = UserNotifyDao.getInstance().getHasNotify(info.user_id, 3);
            int count4 = UserNotifyDao.getInstance().getHasNotify(info.user_id, 4);
            result = UserNotifyDao.getInstance().getHasNotify(info.user_id, 5)
                    + (count1 + count2 + count3 + count4) > 0;
        }
        return result;
    }

    /**
     * 按消息类型保存未读消息的状态和最后一个用户的头像
     */
    public static void saveUserMessages(List<UserMessageModel> list) {
        // User info is read before the list check, and its user_id is used as the DAO key, so a
        // stored user object must exist.
        UserInfoModelNew info = SpUtils.getUserInfo();
        if (isCollectionEmpty(list)) {
            return;
        }
        for (UserMessageModel model : list) {
            if (model == null) {
                continue;
            }
            String avatar = "";
            if (model.last_user != null && model.last_user.size() > 0) {
                avatar = model.last_user.get(0).avatar;
            }
            // Maps server type "0", "1", "2" and "3" to local notify types 1, 2, 3 and 5. Type
            // "99" goes to type 4 and is handled in the else branch, and every other type is
            // skipped.
            int notifyType;
            if ("0".equals(model.type)) {
                notifyType = 1;
            } else if ("1".equals(model.type)) {
                notifyType = 2;
            } else if ("2".equals(model.type)) {
                notifyType = 3;
            } else if ("3".equals(model.type)) {
                notifyType = 5;
            } else {
                if ("99".equals(model.type)) {
                    // For type "99", total must be a numeric string; a non-numeric value throws
                    // NumberFormatException, which is not caught. A total above 0 stores flag 1,
                    // otherwise flag 0.
                    if (Integer.parseInt(model.total) > 0) {
                        UserNotifyDao.getInstance().saveNotify(info.user_id, 4, 1, "", false);
                    } else {
                        UserNotifyDao.getInstance().saveNotify(info.user_id, 4, 0, "", false);
                    }
                }
                continue;
            }
            // Types 1, 2, 3 and 5 are only ever set to 1 here, and only when last_user_id is
            // non-empty. This method never clears them. The "empty" marker stands in for a missing
            // avatar.
            if (!TextUtils.isEmpty(model.last_user_id)) {
                if (TextUtils.isEmpty(avatar)) {
                    UserNotifyDao.getInstance().saveNotify(info.user_id, notifyType, 1, "empty", false);
                } else {
                    UserNotifyDao.getInstance().saveNotify(info.user_id, notifyType, 1, avatar, false);
                }
            }
        }
    }

    /**
     * 给链接添加学校id参数
     */
    public static String appendUniParams(String url, String uniId, String e) {
        // Unlike appendUserParams, trailing slashes are kept and existing parameters are not
        // checked. For example, "a?x=1" with uniId 5 and e 2 gives "a?x=1&uni_id=5&e=2". A null
        // url throws.
        if (url.contains("?")) {
            if (url.endsWith("?")) {
                return url + "uni_id=" + uniId + "&e=" + e;
            }
            return url + "&uni_id=" + uniId + "&e=" + e;
        }
        return url + "?uni_id=" + uniId + "&e=" + e;
    }

    /**
     * A null input gives null. Base64.DEFAULT wraps lines at 76 characters and ends the output
     * with a newline, so callers that embed the result may need to trim it.
     */
    public static String base64Encode(String str) {
        String result = null;
        byte[] bytes = null;
        if (str != null) {
            try {
                bytes = str.getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            byte[] encoded = Base64.encode(bytes, Base64.DEFAULT);
            result = new String(encoded);
        }
        return result;
    }

    public static String base64Decode(String str) {
        String result;
        if (TextUtils.isEmpty(str)) {
            result = "";
        } else {
            // Base64.decode throws IllegalArgumentException on malformed input. This is not
            // caught, so it reaches the caller.
            byte[] decoded = Base64.decode(str, Base64.DEFAULT);
            result = new String(decoded);
        }
        return result;
    }

    /**
     * 把 mm:ss 或 hh:mm:ss 格式的时长转换为毫秒
     */
    public static long parseDurationMillis(String duration) {
        // "03:25" gives 25×1000 + 3×60000 = 205000 ms, and "1:02:03" gives 3000 + 120000 + 3600000
        // = 3723000 ms. A string without ":", or with more than three parts, gives 0.
        long millis = 0L;
        if (!TextUtils.isEmpty(duration)) {
            try {
                if (duration.contains(":")) {
                    String[] parts = duration.split(":");
                    if (parts.length == 2) {
                        // Parts are parsed from seconds upward. If a later part fails, the caught
                        // exception leaves the value built so far, so "x:30" returns 30000.
                        millis = Integer.parseInt(parts[1]) * 1000;
                        millis = Integer.parseInt(parts[0]) * 60 * 1000 + millis;
                    } else if (parts.length == 3) {
                        millis = Integer.parseInt(parts[2]) * 1000;
                        millis += (long) (Integer.parseInt(parts[1]) * 60 * 1000);
                        millis = Integer.parseInt(parts[0]) * 60 * 60 * 1000 + millis;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return millis;
    }

    /**
     * 把毫秒转换为 mm:ss 或 hh:mm:ss 格式
     */
    public static String formatDuration(long millis) {
        // millis is cut down to whole seconds first. Under 3600 s the result is mm:ss, otherwise
        // hh:mm:ss. For example, 3723000 ms is 3723 s, which gives "01:" plus the remaining 123 s
        // as "02:03", so "01:02:03". Hours above 99 simply use more digits.
        String result = "";
        long seconds = millis / 1000L;
        if (seconds >= 3600L) {
            long hours = seconds / 3600L;
            if (hours >= 1L && hours <= 9L) {
                result = "0" + hours + ":";
            } else if (hours > 9L) {
                result = String.valueOf(hours) + ":";
            }
            if (hours >= 1L) {
                result = result + formatMinutesSeconds(seconds - hours * 3600L);
            }
        } else {
            result = formatMinutesSeconds(seconds);
        }
        return result;
    }

    /**
     * Minutes are not capped here. formatDuration passes less than 3600 s, so minutes stay at 59
     * or below; 59 s gives "00:59" and 605 s gives "10:05".
     */
    private static String formatMinutesSeconds(long seconds) {
        String result = "";
        long minutes = seconds / 60L;
        if (minutes <= 9L) {
            result = "0" + minutes + ":";
        } else if (minutes > 9L) {
            result = String.valueOf(minutes) + ":";
        }
        long rest = seconds - minutes * 60L;
        return rest <= 9L ? result + "0" + rest : result + rest;
    }

    /**
     * 获取已下载专辑的本地文件路径，文件不存在时返回空串
     */
    static String getAlbumLocalPath(AlbumBean bean) {
        // Gives "" for a null bean or when the cached file no longer exists on disk. A null path
        // from the DAO is returned as null, because TextUtils.isEmpty(null) skips the existence
        // check.
        String path;
        if (bean == null) {
            path = "";
        } else {
            path = MusicDownLoadDao.getInstance().getCachePathById(bean.id);
            if (!TextUtils.isEmpty(path) && !new File(path).exists()) {
                path = "";
            }
        }
        return path;
    }

    public static boolean isWifiConnected() {
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) GKApplication.getInstance()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        if (connectivityManager != null) {
            // Only the active network counts: Wi-Fi connected in the background while mobile data
            // is active returns false. No active network also gives false.
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            return networkInfo != null
                    && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        } else {
            return false;
        }
    }

    /**
     * 3g提示
     */
    public static void show3gNotice(Context context) {
        // A one-button notice dialog; the confirm text closes it, and no callback is attached.
        new LoadingDialog(context).setContent("提示", context.getResources().getString(R.string.string_3g_notice))
                .setConfirmText("确定").show();
    }

    public static void openByTypeString(Activity activity, String type, String fmId, boolean needVip) {
        // An empty type does nothing. A non-numeric type throws NumberFormatException from
        // parseInt.
        if (!TextUtils.isEmpty(type)) {
            openByType(activity, Integer.parseInt(type), fmId, needVip);
        }
    }

    public static void openByType(final Activity activity, int type, String fmId, boolean needVip) {
        // fmId carries a payload that depends on the type: a URL for 0 and 15, a post id for 8 to
        // 11, a "grade#subject" pair for 18, and subject or resource ids elsewhere. Codes 2, 7 and
        // any unlisted value do nothing.
        switch (type) {

            case 0: {
                Intent intent = new Intent(activity, BrowserActivity.class);
                // Login parameters are added to the page URL, so the browser opens already signed
                // in.
                String url = appendUserParams(fmId);
                intent.putExtra("BROWSER_URL_INFO", url);
                intent.putExtra("SHARE_OPT_TYPE", 0);
                activity.startActivity(intent);
            }
            break;

            case 1:
                activity.startActivity(new Intent(
                        activity, UserBindPhoneActivity.class));
                break;

            case 3: {
                MobclickAgent.onEvent(activity.getApplicationContext(), "edit_info");
                Intent intent = new Intent(activity,
                        UserEditInfoActivity.class);
                intent.putExtra("flag", "edit");
                intent.putExtra("user_id", SpUtils.getUserId());
                intent.putExtra("type", SpUtils.getUserInfo().type);
                activity.startActivity(intent);
            }
            break;

            case 4: {
                activity.startActivity(new Intent(activity,
                        IndexSchoolRankActivity.class));
            }
            break;

            case 5: {
                activity.startActivity(new Intent(activity, MainActivity.class)
                        .putExtra("tabIndex", MainActivity.TAB_COURSE));
            }
            break;

            case 6: {
                activity.startActivity(new Intent(activity, MajorQueryActivity.class));
            }
            break;

            case 8: {
                // Cases 8, 12, 13, 15, 16 and 17 ignore an empty payload. Cases 9, 10, 19, 20 and
                // 21 start their screen even with an empty or null id.
                if (!TextUtils.isEmpty(fmId)) {
                    final Intent intent = new Intent(activity,
                            PostDetailActivity.class);

                    intent.putExtra("post_id", fmId);
                    intent.putExtra("post_title", "");
                    intent.putExtra("intentReplyId", "zero");
                    intent.putExtra("intentReplyReplyId", "zero");
                    activity.startActivity(intent);
                }
            }
            break;
            case 9: {
                activity.startActivity(new Intent(activity,
                        BaoZhaoDetailActivity.class).putExtra("post_id", fmId));
            }
            break;
            case 10: {
                activity.startActivity(new Intent(activity,
                        VoteDetailActivity.class).putExtra("post_id", fmId));
            }
            break;
            case 11: {
                // needVip is the caller's verdict on access. When it is false, a dialog offers the
                // membership page instead of opening the question.
                if (needVip) {
                    final Intent intent = new Intent(activity,
                            HandleQuestionActivity.class);

                    intent.putExtra("post_id", fmId);
                    intent.putExtra("post_title", "");
                    intent.putExtra("intentReplyId", "zero");
                    intent.putExtra("intentReplyReplyId", "zero");
                    activity.startActivity(intent);
                } else {
                    new LoadingDialog(activity, 0)
                            .setContent("提示", "这是SVIP专享特权，只有SVIP才能进入")
                            .setConfirmText("开通会员").setShowCancel(true).setCancelText("知道啦")
                            .setConfirmListener(new LoadingDialog.OnDialogClickListener() {
                                @Override
                                public void onClick(LoadingDialog dialog, int position) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(
                                            activity, BrowserActivity.class);
                                    intent.putExtra("BROWSER_URL_INFO", AppConstants.URL_VIP_OPEN);
                                    intent.putExtra("showRight", false);
                                    activity.startActivity(intent);
                                }
                            }).show();
                }
            }
            break;

            case 12: {
                if (!TextUtils.isEmpty(fmId)) {
                    activity.startActivity(new Intent(activity, FMDetailActivity.class)
                            .putExtra("fm_id", fmId)
                            .putExtra("isFromOtherPager", true));
                }
            }
            break;

            case 13: {
                if (!TextUtils.isEmpty(fmId)) {
                    activity.startActivity(new Intent(activity, ZuoWenDetailActivity.class)
                            .putExtra("zuowen_id", fmId));
                }
            }
            break;

            case 14: {
                MobclickAgent.onEvent(activity, "muji");
                activity.startActivity(new Intent(activity, NewsIndexActivity.class));
            }
            break;

            case 15: {
                if (!TextUtils.isEmpty(fmId)) {
                    MobclickAgent.onEvent(activity.getApplicationContext(), "mall");
                    Intent intent = new Intent();
                    intent.setClass(activity, CreditActivity.class);
                    intent.putExtra("navColor", R.color.white);
                    intent.putExtra("titleColor", R.color.title_text_right_color);
                    intent.putExtra("url", appendUserParams(fmId));
                    activity.startActivity(intent);
                }
            }
            break;

            case 16: {
                if (!TextUtils.isEmpty(fmId)) {
                    activity.startActivity(new Intent(activity, FMActivity.class)
                            .putExtra("threeListId", fmId));
                }
            }
            break;

            case 17: {
                if (!TextUtils.isEmpty(fmId)) {
                    MobclickAgent.onEvent(activity, "detail_lesson");
                    activity.startActivity(new Intent(activity, SkuDetailActivity.class)
                            .putExtra("sku_id", fmId));
                }
            }
            break;
            case 18: {
                // The payload must contain "#" and split into at least two parts. For example,
                // "3#7" opens lessons with grade_id "3" and subject_id "7", and any parts after
                // the second are ignored.
                if (!TextUtils.isEmpty(fmId) && fmId.contains("#")) {
                    String[] ids = fmId.split("#");
                    if (ids.length >= 2) {
                        String grade = ids[0];
                        String subject = ids[1];
                        activity.startActivity(new Intent(activity, LessonsActivity.class)
                                .putExtra("grade_id", grade)
                                .putExtra("subject_id", subject));
                    }
                }
            }
            break;
            case 19:
                activity.startActivity(new Intent(activity,
                        TopicDetailActivity.class).putExtra("subject_id", fmId));
                break;
            case 20:
                activity.startActivity(new Intent(activity,
                        BxbActivity.class).putExtra("subject_id", fmId));
                break;
            case 21: {
                activity.startActivity(new Intent(activity,
                        TopicDetailActivity.class).putExtra("subject_id", fmId));
            }
            break;
            case 1000: {
                activity.startActivity(new Intent(activity, ActivitiesActivity.class));
            }
            break;
            default:
                break;
        }
    }

    /**
     * 删除指定路径下的文件
     */
    public static void deleteRecursively(File file) {
        // Deletes everything inside the given directory but not the directory itself. For a plain
        // file, listFiles() returns null, so the recursive call does nothing and the following
        // delete() removes it. A null argument throws.
        File[] chilFiles = file.listFiles();
        if (chilFiles != null) {
            for (File mChildFile : chilFiles) {
                if (mChildFile.isDirectory()) {
                    deleteRecursively(mChildFile);
                    try {
                        if (mChildFile.delete()) {
                            LogUtil.info("test", "文件删除成功");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (mChildFile.exists()) {
                    deleteRecursively(mChildFile);
                    try {
                        if (mChildFile.delete()) {
                            LogUtil.info("test", "文件删除成功");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 网络环境是否满足条件 考虑wifi或者允许3g
     */
    public static boolean isNetworkReady(Context context) {
        // Wi-Fi always passes. On other networks, true is returned only when the stored
        // mobile-playback preference is "2".
        if (isWifiConnected()) {// wifi优先
            return true;
        }
        String value = SpUtils.getFmPlayIn3g();
        if ("2".equals(value)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 尝试取出 链接后的参数内容
     */
    public static String extractUrlParam(String url, String paramName) {
        // Returns the text after the first "name=" up to the next "&", or to the end, and "" when
        // anything is missing. For example, "a?id=5&b=2" with "id" gives "5". Matching is by plain
        // substring, so with "id" the URL "?uid=9&id=5" gives "9". split treats the name as a
        // regex.
        String param = "";
        try {
            if (TextUtils.isEmpty(paramName)) {
                return param;
            } else if (TextUtils.isEmpty(url)) {
                return param;
            } else {
                if (!url.contains(paramName + "=")) {
                    return param;
                } else {
                    String[] result = url.split(paramName + "=");
                    if (result.length < 2) {
                        return param;// 无结果
                    } else {
                        if (!TextUtils.isEmpty(result[1])) {
                            if (result[1].contains("&")) {
                                param = result[1].split("&")[0];
                                return param;
                            } else {
                                param = result[1];
                                return param;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return param;
        }
        return param;
    }

    /**
     * 点击任务打开相关activity
     */
    public static void openDayTask(Activity activity, DayTaskBean bean) {
        // bean.id must be non-null, because a switch on a null String throws NullPointerException.
        // Task ids "1", "3", "12" and any unlisted id do nothing.
        String id = bean.id;
        LogUtil.info("test", "任务id==》" + id);
        switch (id) {
            case "1":
                break;
            case "2":// 绑定手机号
                activity.startActivity(new Intent(activity, UserBindPhoneActivity.class));
                break;
            case "3":
                break;
            case "6":// 发一个话题
                activity.startActivity(new Intent(activity, TopicActivity.class));
                break;
            case "11":// 完善所有勋章信息
                activity.startActivity(new Intent(activity, UserCenterMedalActivity.class));
                break;
            case "12":

                break;
            case "13":// 完善基本资料
                Intent intent = new Intent(activity, UserEditInfoActivity.class);
                intent.putExtra("flag", "edit");
                intent.putExtra("user_id", SpUtils.getUserInfo().user_id);
                intent.putExtra("type", SpUtils.getUserInfo().type);
                intent.putExtra("fromType", 1);
                activity.startActivity(intent);
                break;
            case "15":
                // Tasks 15 and 19 open the main tab with the extra flag, while 16, 17, 18 and 27
                // open it without.
                openCreditTab(activity, true);
                break;
            case "16":
                openCreditTab(activity, false);
                break;
            case "17":
                openCreditTab(activity, false);
                break;
            case "18":
                openCreditTab(activity, false);
                break;
            case "19":
                openCreditTab(activity, true);
                break;
            case "20":// 分享一个电台，获得积分
                if (!TextUtils.isEmpty(bean.value)) {
                    // The share bean pairs the task id with the target id, so the opened screen
                    // knows which task a share counts toward.
                    TaskShareBean shareBean = new TaskShareBean();
                    shareBean.type = bean.id;
                    shareBean.id = bean.value;
                    activity.startActivity(new Intent(activity, FMDetailActivity.class)
                            .putExtra("fm_id", bean.value)
                            .putExtra("needPlay", false)
                            .putExtra("isFromOtherPager", true)
                            .putExtra("shareParams", shareBean));
                }
                break;
            case "21":
                openPostByType(activity, true, bean.id, bean.value_type, bean.value);
                break;
            case "22":// 分享一个帖子，获得积分
                openPostByType(activity, true, bean.id, bean.value_type, bean.value);
                break;
            case "23":// 分享一个学校介绍
                if (!TextUtils.isEmpty(bean.value)) {
                    Intent schoolIntent = new Intent(activity, SchoolInfoActivity.class);
                    TaskShareBean shareBean = new TaskShareBean();
                    shareBean.type = bean.id;
                    shareBean.id = bean.value;
                    schoolIntent.putExtra("shareParams", shareBean);
                    schoolIntent.putExtra("UNI_ID_FLAG", bean.value);
                    activity.startActivity(schoolIntent);
                }
                break;
            case "24":// 分享一个专业
                if (!TextUtils.isEmpty(bean.value)) {
                    TaskShareBean shareBean = new TaskShareBean();
                    shareBean.type = bean.id;
                    shareBean.id = bean.value;
                    activity.startActivity(new Intent(activity, BrowserActivity.class)
                            .putExtra("BROWSER_URL_INFO",
                                    HttpUtils.formatUrl(
                                            AppConstants.URL_MAJOR_DETAIL, bean.value))
                            .putExtra("shareParams", shareBean));
                }
                break;
            case "25":// 参与一个讨论（图文贴，提问，报照，投票）
                openPostByType(activity, false, bean.id, bean.value_type, bean.value);
                break;
            case "26":// 参与一个话题
                if (!TextUtils.isEmpty(bean.value)) {
                    activity.startActivity(new Intent(activity, TopicDetailActivity.class)
                            .putExtra("subject_id", bean.value));
                }
                break;
            case "27":
                openCreditTab(activity, false);
                break;
            default:
                break;
        }
    }

    // 跳转到首页
    private static void openCreditTab(Activity activity, boolean shakeCheck) {
        // The "finishCredit" event goes out first so that subscribers can close their screens
        // before MainActivity opens on the send tab. extType 200 is added only when shakeCheck is
        // set. The calling activity is finished afterwards.
        de.greenrobot.event.EventBus.getDefault().post("finishCredit");
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("tabIndex", MainActivity.TAB_SEND);
        if (shakeCheck) {
            intent.putExtra("extType", 200);
        }
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * 根据接口返回的数据类型 分发打开具体的讨论详情
     */
    static void openPostByType(Activity activity, boolean withShare, String taskId, String type, String postId) {
        // The post type code selects the detail screen: "5" vote, "0" picture post, "1" question,
        // "4" the fourth post kind. Any other code opens nothing. withShare attaches a share bean
        // of task id and post id.
        if ("5".equals(type)) {// 投票
            if (withShare) {
                TaskShareBean shareBean = new TaskShareBean();
                shareBean.type = taskId;
                shareBean.id = postId;
                activity.startActivity(new Intent(activity, VoteDetailActivity.class)
                        .putExtra("post_id", postId)
                        .putExtra("shareParams", shareBean));
            } else {
                activity.startActivity(new Intent(activity, VoteDetailActivity.class).putExtra("post_id", postId));
            }
        } else if ("0".equals(type)) {// 图文
            Intent intent = new Intent(activity, PostDetailActivity.class);

            intent.putExtra("post_id", postId);
            intent.putExtra("post_title", "");
            intent.putExtra("intentReplyId", "zero");
            intent.putExtra("intentReplyReplyId", "zero");
            if (withShare) {
                TaskShareBean shareBean = new TaskShareBean();
                shareBean.type = taskId;
                shareBean.id = postId;
                intent.putExtra("shareParams", shareBean);
            }
            activity.startActivity(intent);
        } else if ("1".equals(type)) {// 提问
            Intent intent = new Intent(activity, HandleQuestionActivity.class);

            intent.putExtra("post_id", postId);
            intent.putExtra("post_title", "");
            intent.putExtra("intentReplyId", "zero");
            intent.putExtra("intentReplyReplyId", "zero");
            if (withShare) {
                TaskShareBean shareBean = new TaskShareBean();
                shareBean.type = taskId;
                shareBean.id = postId;
                intent.putExtra("shareParams", shareBean);
            }
            activity.startActivity(intent);
        } else if ("4".equals(type)) {// 报照
            if (withShare) {
                TaskShareBean shareBean = new TaskShareBean();
                shareBean.type = taskId;
                shareBean.id = postId;
                activity.startActivity(new Intent(activity, BaoZhaoDetailActivity.class)
                        .putExtra("post_id", postId)
                        .putExtra("shareParams", shareBean));
            } else {
                activity.startActivity(new Intent(activity, BaoZhaoDetailActivity.class).putExtra("post_id", postId));
            }
        }
    }

    /**
     * 因难度推荐而设计 判断题目是否回答了
     */
    public static boolean isAnswered(Question5Bean b) {
        // Null gives false. For qType "-1", the question counts as answered with its own answer,
        // with showType "0", or with showType "1" and an is_multi other than "0". For qType "1",
        // it counts with its own answer or an is_multi other than "0". Any other qType, null
        // included, counts as answered.
        boolean result = false;
        if (b != null) {
            if ("-1".equals(b.qType)) {
                if (!TextUtils.isEmpty(b.answer_my)) {// 作答
                    result = true;
                } else if (!TextUtils.isEmpty(b.showType) && b.showType.equals("0")) {// 表态了
                    result = true;
                } else if (!TextUtils.isEmpty(b.showType) && b.showType.equals("1")
                        && (!TextUtils.isEmpty(b.is_multi) && !b.is_multi.equals(
                        "0"))) {// 多选确定了！
                    result = true;
                }
            } else if ("1".equals(b.qType)) {
                if (!TextUtils.isEmpty(b.answer_my)) {// 作答
                    result = true;
                } else if (!TextUtils.isEmpty(b.is_multi) && !b.is_multi.equals("0")) {// 多选确定了！
                    result = true;
                }
            } else {// 其他题型
                result = true;
            }
        }
        return result;
    }

    /**
     * 因难度推荐而设计 判断题目所选答案是否正确
     */
    public static boolean isAnswerCorrect(Question5Bean b) {
        // Null gives false. For qType "-1", a case-insensitive match counts as correct ("a" equals
        // "A"), as do showType "0" and the multi-select case. For qType "1", only is_multi "0" is
        // graded by comparison; every other value, an empty one included, counts as correct. Other
        // qTypes always count as correct.
        boolean result = false;
        if (b != null) {
            if ("-1".equals(b.qType)) {
                if (!TextUtils.isEmpty(b.answer_correct) && !TextUtils.isEmpty(b.answer_my) && b.answer_correct
                        .equalsIgnoreCase(b.answer_my)) {
                    result = true;
                } else if (!TextUtils.isEmpty(b.showType) && b.showType.equals("0")) {// 表态的显示0
                    result = true;
                } else if (!TextUtils.isEmpty(b.is_multi) && (!TextUtils.isEmpty(b.showType) && b.showType.equals("1"))
                        && !b.is_multi.equals("0")) {// 多选
                    result = true;
                }
            } else if ("1".equals(b.qType)) {
                if (!TextUtils.isEmpty(b.is_multi) && b.is_multi.equals("0")) {// 简答不多选
                    if (!TextUtils.isEmpty(b.answer_correct)
                            && !TextUtils.isEmpty(b.answer_my) && b.answer_correct.equalsIgnoreCase(b.answer_my)) {
                        result = true;
                    } else {
                        result = false;
                    }
                } else {// 问卷的多选并不能确定位置正确
                    result = true;
                }
            } else {// 其他题型
                result = true;
            }
        }
        return result;
    }


    /**
     * 因难度推荐而设计 试题解析，生成临时实体，用于加载判断子选项是否全部浏览
     */
    public static List<QuestionTempBean> buildQuestionTemps(List<ForeQuestionModel> list) {
        // Makes one entry per input question, in the same order, with parent_index equal to its
        // position and no children seen yet. Only show_type "2" or "3" records a child count, and
        // those models must have a non-null child list. show_type must be non-null.
        List<QuestionTempBean> resut = new ArrayList<QuestionTempBean>();
        for (int i = 0; i < list.size(); i++) {
            QuestionTempBean temp = new QuestionTempBean();
            ForeQuestionModel model = list.get(i);
            if (model.show_type.equals("2") || model.show_type.equals("3")) {
                temp.parent_child_count = model.child.size();
                temp.parent_child_see = 0;
                temp.parent_index = i;
                resut.add(temp);
            } else {
                temp.parent_child_count = 0;
                temp.parent_child_see = 0;
                temp.parent_index = i;
                resut.add(temp);
            }
        }
        return resut;
    }

    /**
     * 尝试解析出 宽高比
     */
    public static float[] parseRatio(String str) {
        // Reads the "w*h" text after the last "#". For example, "pic.jpg#640*480" gives {640,
        // 480}. A missing "#", an empty suffix or no "*" gives {-1, -1}. Float parse errors are
        // not caught.
        float ratioIndex[] = {-1, -1};
        if (TextUtils.isEmpty(str)) {
            return ratioIndex;
        } else {
            if (!str.contains("#")) {
                return ratioIndex;
            } else {
                String ratio = str.substring(str.lastIndexOf("#") + 1);
                if (TextUtils.isEmpty(ratio)) {
                    return ratioIndex;
                } else {
                    if (!str.contains("*")) {
                        return ratioIndex;
                    } else {
                        String result[] = ratio.split("\\*");
                        ratioIndex[0] = Float.parseFloat(result[0]);
                        ratioIndex[1] = Float.parseFloat(result[1]);
                        return ratioIndex;
                    }
                }
            }
        }
    }

    /**
     * 判断是否是ABCD格式
     */
    public static String getOptionLetter(List<QuestionOptionContent> list) {
        // Only the first option is checked. If its type is "normal" and its value is A, B, C or D
        // in either case, that value is returned as written; otherwise "". The type and value must
        // be non-null.
        if (AppUtils.isCollectionEmpty(list)) {
            return "";
        } else {
            QuestionOptionContent okOne = list.get(0);
            if (okOne == null) {
                return "";
            } else {
                if (okOne.type.equals("normal")) {
                    if (okOne.value.equalsIgnoreCase("A") || okOne.value.equalsIgnoreCase("B")
                            || okOne.value.equalsIgnoreCase("C") || okOne.value.equalsIgnoreCase("D")) {
                        return okOne.value;
                    } else {
                        return "";
                    }
                } else {
                    return "";
                }
            }
        }
    }

    public static void closeQuietly(Closeable closeable) {
        // Null is ignored, and any Throwable from close() is printed and not rethrown, so this is
        // usable in finally blocks.
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    // 生成当前的日期
    public static String getTodayDate() {
        // Builds yyyyMMdd in the default time zone. Calendar.MONTH counts from 0, hence the +1: a
        // month index of 2 becomes "03", and day 5 becomes "05".
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        String invalid = String.valueOf(year);

        int month = calendar.get(Calendar.MONTH);
        String invalid2 = String.valueOf(month + 1);
        if (invalid2.length() != 2) {
            invalid2 = "0" + invalid2;
        }

        int day = calendar.get(Calendar.DATE);
        String invalid3 = String.valueOf(day);
        if (invalid3.length() != 2) {
            invalid3 = "0" + invalid3;
        }
        return invalid + invalid2 + invalid3;
    }

    public static String twoDigits(int n) {
        // Pads values below 10 with one zero, so 7 gives "07" and 12 gives "12".
        return (n < 10) ? "0" + n : String.valueOf(n);
    }

    /**
     * 生成完整的链接路径
     */
    public static String resolveUrl(String relUrl) {
        // Absolute URLs come back unchanged. Otherwise one trailing "/" is removed from BASE_URL
        // and exactly one "/" is put between the parts, so "a/b" and "/a/b" produce the same URL.
        // A null relUrl throws.
        if (relUrl.startsWith("http://") || relUrl.startsWith("https://")) {
            return relUrl;
        } else {
            String url = AppConstants.BASE_URL;
            if (!TextUtils.isEmpty(url) && url.endsWith("/")) {
                url = url.substring(0, url.lastIndexOf("/"));
            }
            if (relUrl.startsWith("/")) {
                return url + relUrl;
            } else {
                return url + "/" + relUrl;
            }
        }

    }

    /**
     * 同步话题列表的移动的回复数
     */
    public static void syncTopicCounts(List<TopicInfoModel> list) {
        // The first sync, with no stored counts, saves the whole list and stops. Later syncs
        // insert unknown topics with an update count of "0". For known topics they add any growth
        // in post_num to the stored update count. The latest post_num is always stored.
        if (!CountUpdateDao.getInstance().hasCounts()) {
            // 直接把当前的列表保存到本地
            CountUpdateDao.getInstance().saveCounts(list);
            return;
        }
        for (TopicInfoModel info : list) {
            CountUpdate cu = CountUpdateDao.getInstance().getCountUpdate(info.id);
            if (cu == null) {// 新的话题
                CountUpdateDao.getInstance().upsertCount(info.id, info.post_num, "0");
                continue;
            }
            // For example, with a stored postNum of 10 and an update count of 2, a server post_num
            // of 15 gives a diff of 5 and a new count of 7. A server value of 8 gives a negative
            // diff, so the count stays at 2 while post_num 8 is saved.
            int diff = diffPostCount(info, cu);
            if (diff > 0) {
                int updateCount = cu.updatecount;
                updateCount = updateCount + diff;
                CountUpdateDao.getInstance().upsertCount(info.id, info.post_num, String.valueOf(updateCount));
            } else {// 用本地的
                CountUpdateDao.getInstance().upsertCount(info.id, info.post_num, String.valueOf(cu.updatecount));
            }
        }
    }

    private static int diffPostCount(TopicInfoModel info, CountUpdate cu) {
        if (info == null || cu == null) {
            return 0;
        } else {
            // A non-numeric post_num parses as 0 and gives a negative diff, so it never adds to
            // the update count.
            return parseIntSafe(info.post_num) - cu.postNum;
        }
    }

    /**
     * Empty or unparsable text gives 0 instead of throwing.
     */
    private static int parseIntSafe(String num) {
        int result = 0;
        if (!TextUtils.isEmpty(num)) {
            try {
                result = Integer.parseInt(num);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static void openUserCenter(Context context, String user_id, String user_pic,
                                      String type) {
        // An empty user_id does nothing. Type "2" opens the teacher page with only the id. Every
        // other type logs an analytics event and opens the user page with the avatar as well.
        if (!TextUtils.isEmpty(user_id)) {
            if ("2".equals(type)) {// 老师类型
                Intent intent = new Intent(context, TeacherCenterActivity.class);
                intent.putExtra("user_id", user_id);
                context.startActivity(intent);
            } else {
                MobclickAgent.onEvent(context, "homepage");
                Intent intent = new Intent(context, UserCenterActivity.class);
                intent.putExtra("user_id", user_id);
                intent.putExtra("user_pic", user_pic);
                context.startActivity(intent);
            }
        }
    }

    // 通用图片上传 监听返回信息
    public static void uploadImage(String userId, String bottomPhotoPath,
                                   File file, String url,
                                   final StringResulCallback callback) {
        // An empty userId sends nothing and never calls the callback. A new AsyncHttpClient is
        // made per upload. The form carries the image, uid, token and bottomPhotoPath under the
        // "type" field.
        if (!TextUtils.isEmpty(userId)) {
            try {
                String gkptoken = computeUserToken(userId);
                AsyncHttpClient httpClient = new AsyncHttpClient();
                RequestParams param = new RequestParams();
                // 文件参数
                param.put("img", file);
                param.put("uid", userId);
                param.put("type", bottomPhotoPath);
                param.put("gkptoken", gkptoken);
                // 执行请求
                httpClient.post(url, param,
                        new TextHttpResponseHandler() {
                            // Transport or HTTP failure reports a fixed message as failure, and
                            // success passes the raw response body through unparsed.
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String result, Throwable e) {
                                if (callback != null) {
                                    callback.onStringResul("发帖图片上传失败", false);
                                }
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String result) {
                                if (callback != null) {
                                    callback.onStringResul(result, true);
                                }
                            }
                        });
            } catch (Exception e) {
                CommonUtils.showToast("发帖图片上传异常");
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                CommonUtils.showToast("发帖图片上传内存溢出");
                e.printStackTrace();
            }
        }
    }

    public static boolean needsDownload(String url) {
        boolean result = false;
        if (!TextUtils.isEmpty(url)) {
            // A download is needed only if neither the in-memory task list nor the chunk table
            // knows the URL. An empty URL gives false.
            if (CacheStatusManager.getInstance().findTask(url) == null
                    && DownloadChunkDao.getInstance().findByUrl(url) == null) {
                result = true;
            } else {
                Log.i("test", "已经在队列无需下载===> " + url);
            }
        }
        return result;
    }

    public static boolean isMp4Url(String uri) {
        boolean result = false;
        if (!TextUtils.isEmpty(uri)) {
            // Only URLs ending in ".mp4" or ".MP4" match. Mixed case such as ".Mp4", or a query
            // string after the extension, gives false.
            if (uri.contains("/") && uri.contains(".")) {
                if (uri.endsWith(".mp4") || uri.endsWith(".MP4")) {
                    result = true;
                }
            }
        }
        return result;
    }

    // 获取存储空间大小
    private static long getAvailableStorage() {
        long availableSize = 0;
        // Counts free blocks available to apps on external storage, and returns 0 when it is not
        // mounted. blockSize is long, so the product is computed in long.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // 取得sdcard文件路径
            File path = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(path.getPath());
            // 获取单个数据块的大小(Byte)
            long blockSize = statFs.getBlockSize();
            // 空闲的数据块的数量
            availableSize = statFs.getAvailableBlocks() * blockSize;// 可用的
        } else {
            availableSize = 0;
        }
        return availableSize;
    }

    public static boolean hasEnoughStorage() {
        // Requires strictly more than 100 × 1024 × 1024 = 104,857,600 bytes.
        long size = getAvailableStorage();
        // 最少预留一百兆空间
        return size > 100 * 1024 * 1024;
    }

    // 空间不足时清理
    public static boolean checkStorageAndClear() {
        boolean result = false;
        // When space is low, every cache task is moved to state code 2 and a toast is shown; true
        // means this happened. No files are deleted here.
        if (!AppUtils.hasEnoughStorage()) {// 不够的话
            CacheStatusManager.getInstance().updateAllStates(2);
            CommonUtils.showToast("缓存空间不足");
            result = true;
        }
        return result;
    }

    // 加载域名
    public static void loadDomain() {
        // Requests the domain only when some network is connected. A reply with a parsed res
        // replaces the domain in AppConstants, and any other reply leaves the current domain.
        if (isNetworkConnected()) {
            HttpUtils.getInstance().get(AppConstants.URL_DOMAIN, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    DomainModel model = HttpUtils.fromJson(response, DomainModel.class);
                    if (model != null && model.res != null) {
                        LogUtil.info("gaokao", "得到域名==》" + model.res.base);
                        AppConstants.setDomain(model.res.base);
                    }
                }
            });
        }
    }

    public static void openSubject(Context context, String subject_id, String subject_title, boolean isBxb) {
        // Both destinations get the same subject id and title; isBxb alone picks which screen
        // opens.
        if (isBxb) {
            context.startActivity(new Intent(context, BxbActivity.class)
                    .putExtra("subject_id", subject_id)
                    .putExtra("subject_title", subject_title));
        } else {
            context.startActivity(new Intent(context, TopicDetailActivity.class)
                    .putExtra("subject_id", subject_id)
                    .putExtra("subject_title", subject_title));
        }
    }

}
