/*
 * Hosts the app's main four-tab screen and runs its startup work. onCreate builds the tabs and
 * fragments, reads the launching intent for a tab, sub-page and action, and asks for storage and
 * location permissions. About a second later, onMessage asks for the daily login reward and, once
 * per session, checks for an app update and takes one location fix to look up the user's province.
 * The shared "isMain" preference marks the session: it is set after the first startup run and
 * cleared on a double-back exit. Per-tab argument bundles, the unread badge on the last tab and
 * the location client are held as fields, and onDestroy releases them and closes registered
 * screens.
 */
package com.jalsaza.universitystrategy.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseActivity2;
import com.jalsaza.universitystrategy.constants.DefaultLocation;
import com.jalsaza.universitystrategy.fragment.CommunityFragment;
import com.jalsaza.universitystrategy.fragment.HomeFragment;
import com.jalsaza.universitystrategy.fragment.MineFragment;
import com.jalsaza.universitystrategy.fragment.VolunteerFragment;
import com.jalsaza.universitystrategy.model.EventBusModel.OnNewNotificationEvent;
import com.jalsaza.universitystrategy.model.interfaceModel.DayLoginResModel;
import com.jalsaza.universitystrategy.model.interfaceModel.DayTaskBean;
import com.jalsaza.universitystrategy.model.interfaceModel.Extend_1_content;
import com.jalsaza.universitystrategy.model.interfaceModel.ForceUpdateResModel;
import com.jalsaza.universitystrategy.model.interfaceModel.ProvInfoResModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.FragmentUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.LocationOptionUtil;
import com.jalsaza.universitystrategy.utils.LogUtil;
import com.jalsaza.universitystrategy.utils.PermissionManager;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.utils.StatusBarUtil;
import com.jalsaza.universitystrategy.utils.chat.ChatHelper;
import com.jalsaza.universitystrategy.widget.ForceUpdateDialog;
import com.jalsaza.universitystrategy.widget.NetImageView2;
import com.jalsaza.universitystrategy.widget.TabView;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity2 implements TabView.OnTabChangeListener {

    /**
     * Tab positions, also used as indexes into fragmentClasses and tabArguments; both arrays have
     * four slots, so valid values are 0 to 3.
     */
    public static int TAB_HOME = 0;
    public static int TAB_COURSE = 1;
    public static int TAB_SEND = 2;
    public static int TAB_MINE = 3;
    /** Extra that an older screen opening this one sets, with TOPIC_ABOUTMY_TYPE_PUSH when it came from a push. */
    public static String TOPIC_OPERATE_TYPE = "push";
    public static String TOPIC_ABOUTMY_TYPE_PUSH = "isPush";
    /** Older tab screens that close together with this screen. */
    private static final List<WeakReference<Activity>> monitored = new ArrayList<>();

    /** An older tab screen registers here so that it is finished when this screen is destroyed. */
    public static void addMonitort(Activity activity) {
        monitored.add(new WeakReference<>(activity));
    }

    /**
     * Bottom tab bar; it is set in initTabs before handleIntent first runs, so handleIntent's null
     * check only matters if that order changes.
     */
    private TabView tabView;
    /**
     * The fragment now shown in frame_content; each switch passes it in and stores the fragment
     * returned in its place.
     */
    public Fragment currentFragment;
    private Class[] fragmentClasses;
    /**
     * Extra arguments per tab, created lazily on the first setTabArguments call and passed to the
     * fragment when its tab is switched to.
     */
    private Bundle[] tabArguments;
    private LoadingDialog shareDialog;
    private Activity2Handler handler;
    private UserInfoModelNew userInfo;
    /**
     * Kept as a field so the click listeners can dismiss the dialog that opened them.
     */
    private Dialog dayLoginDialog;
    /**
     * Starts at 0, so the first back press is always more than two seconds after it and only shows
     * the exit hint.
     */
    private long lastBackPressTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.applyStatusBar(this,true);
        userInfo = SpUtils.getUserInfo();
            setContentView(R.layout.activity_main);
            initTabs();
            handleIntent(getIntent(),0);
        //申请权限
        PermissionManager.getInstance().requestStorageAndLocationPermissions(this,998);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent,-1);
    }
    /**
     * Takes tab, action and sub-page from intent extras, with def used for each one that is
     * missing. From onCreate def is 0, so a bare launch selects tab 0 and stores no arguments.
     * From onNewIntent def is -1: a bare intent gives subType -1, which builds a bundle, but
     * setTabArguments ignores tab -1, and the current tab stays as it is.
     */
    private void handleIntent(Intent intent,int def) {
        int tabIndex = intent.getIntExtra("tabIndex",def);
        int extType = intent.getIntExtra("extType",def);
        int subType = intent.getIntExtra("subType",def);

        // The sub-page is stored before the tab is selected, so it is already in tabArguments when
        // onTabChanged reads it for that tab.
        if(subType!=0){
            Bundle bundle = new Bundle();
            bundle.putInt("index",subType);
            setTabArguments(tabIndex,bundle);
        }
        if(tabIndex != -1 && tabView != null)tabView.setCurrentTab(tabIndex);
        // Only the combination extType 200 on tab 2 opens ChooseSendActivity on top of the tabs.
        if (extType == 200 && tabIndex==TAB_SEND) {
            startActivity(new Intent(this, ChooseSendActivity.class));
        }

    }

    /**
     * Registers for EventBus events, which are delivered to onEventMainThread.
     */
    public void initTabs() {
        de.greenrobot.event.EventBus.getDefault().register(this);
        // The "index" extra picks the first fragment shown, while the tab bar is set to tab 0 just
        // below.
        int index = getIntent().getIntExtra("index", 0);
        // 初始化fragment
        fragmentClasses = new Class[] { HomeFragment.class, VolunteerFragment.class, CommunityFragment.class, MineFragment.class };
        currentFragment = FragmentUtils.switchFragmentByClass(getSupportFragmentManager(), R.id.frame_content, currentFragment, fragmentClasses[index], null);

        // 初始化tab
        tabView = (TabView) findViewById(R.id.main_radiogroup);
        tabView.setCurrentTab(0);
        tabView.setOnTabChangeListener(this);

        // The handler must exist before initData, which posts a delayed message to it.
        handler = new Activity2Handler(this);
        initData();
    }

    /**
     * Creates the loading dialog on first use and reuses the same instance afterwards.
     */
    public LoadingDialog getShareDialog() {
        if (shareDialog == null) {
            shareDialog = new LoadingDialog(this);
        }
        return shareDialog;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // 恢复状态时重新启动主界面
        super.onRestoreInstanceState(savedInstanceState);
        // The screen is not rebuilt from saved state: it finishes and starts a fresh MainActivity,
        // so fragments and tabs are set up again by onCreate.
        finish();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * The badge is set at once from local counts, while the network work waits for message 100,
     * sent one second later and removed in onDestroy if still pending.
     */
    private void initData() {
        refreshMessageBadge();
        handler.sendEmptyMessageDelayed(100, 1000);
    }

    /**
     * Server type "1" leads to the dialog with update type 1 and "下载更新", type "2" to update type 2
     * and "立即更新"; any other type, or an unparsable reply, shows nothing. All requests in this
     * class are tagged with this activity's toString().
     */
    private void checkForceUpdate() {
        HttpUtils.getInstance().request(AppConstants.FORCE_UPDATE_URL, new ResponseListener() {

            @Override
            public void onResponse(String content) {
                ForceUpdateResModel model = HttpUtils.parseJson(content, ForceUpdateResModel.class);
                if (model != null && model.res != null) {
                    if ("1".equals(model.res.type)) {
                        showUpdateDialog(model, false);
                    } else if ("2".equals(model.res.type)) {
                        showUpdateDialog(model, true);
                    }
                }
            }
        }).setTag(toString());
    }

    private void showUpdateDialog(ForceUpdateResModel model, boolean forceUpdate) {
        // The dialog is built only if requestStoragePermission returns true and the reply has a
        // non-empty download link; otherwise nothing is shown here, and onRequestPermissionsResult
        // runs the update check again if storage is granted later.
        if (PermissionManager.getInstance().requestStoragePermission(this, PermissionManager.getInstance().storageRequestCode) && model != null && model.res != null &&
                !TextUtils.isEmpty(model.res.download)) {
            ForceUpdateDialog dialog = new ForceUpdateDialog(this, R.style.mydialog_dialog);
            // The forceUpdate flag is passed to setCancelable directly, so the type "2" dialog is
            // cancelable and the type "1" dialog is not.
            dialog.setCancelable(forceUpdate);
            dialog.showUpdateInfo(model);
            dialog.setUpdateType(forceUpdate ? 2 : 1);
            dialog.setSureText(forceUpdate ? "立即更新" : "下载更新");
            // Any Throwable raised while showing the dialog is printed and dropped, so it does not
            // end the activity.
            try {
                dialog.show();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 99 is only logged; no other request code is handled here.
        if (requestCode == 99) {
            LogUtil.debug("test", "" + requestCode);
        }
    }

    /**
     * 进入主界面之后，弹出每日首次登录奖励积分的界面
     */
    private void requestDayLogin() {
        // With no logged-in user id there is no reward request at all.
        if(TextUtils.isEmpty(userInfo.user_id)){
            return;
        }
        // The URL carries the user id and a token computed from that id.
        String url = HttpUtils.formatUrl(AppConstants.DAY_LOGIN_URL, userInfo.user_id, AppUtils.computeUserToken(userInfo.user_id));
        HttpUtils.getInstance().request(url, new ResponseListener() {

            @Override
            public void onResponse(String content) {
                DayLoginResModel res = HttpUtils.parseJson(content, DayLoginResModel.class);
                if (res != null && res.ext_1 != null) {
                    showDayLoginDialog(res.ext_1);
                } else {
                    CommonUtils.showErrorTip(MainActivity.this, R.string.info_json_error);
                }
            }
        }).setTag(toString());
    }

    /**
     * 每日第一次登陆奖励提示弹框
     */
    private void showDayLoginDialog(final Extend_1_content extend) {
        // Returns without a dialog if the activity is closing, there is no payload or no
        // recommended task.
        if(isFinishing() || extend == null)return;
        final List<DayTaskBean> dayTaskList = extend.recommend_task;
        if (AppUtils.isCollectionEmpty(dayTaskList)) {
            return;
        }
        dayLoginDialog = new Dialog(this, R.style.mydialog_dialog);
        dayLoginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dayLoginDialog.setContentView(R.layout.popup_user_daylogin);
        TextView tvContinueDay = (TextView) dayLoginDialog.findViewById(R.id.tvContinueDay);
        TextView tvGoldNotice = (TextView) dayLoginDialog.findViewById(R.id.tvGoldNotice);
        //设置连续登陆天数
        if (extend.user_task_info != null) {
            // With user_task_info missing, both lines keep the layout's own text.
            tvContinueDay.setText(buildContinueDaysText(String.valueOf(extend.user_task_info.continue_day)));
            tvGoldNotice.setText(buildTodayGoldText(extend.user_task_info.today_gold+"",extend.user_task_info.tomorrow_gold+""));
        }
        //设置每日推荐
        TextView tvRecommendTitle = (TextView) dayLoginDialog.findViewById(R.id.recommendTitle);
        TextView tvRecommendDesc = (TextView) dayLoginDialog.findViewById(R.id.recommendDesc);
        TextView tvPrice = (TextView) dayLoginDialog.findViewById(R.id.tvPrice);
        NetImageView2 ivRecommendImg = (NetImageView2) dayLoginDialog.findViewById(R.id.recommendPic);
        if (!AppUtils.isCollectionEmpty(dayTaskList)) {
            // Only the first recommended task is shown; later entries are ignored.
            DayTaskBean task = dayTaskList.get(0);
            ivRecommendImg.setImageUrl(task.img);
            tvRecommendTitle.setText(task.name);
            tvRecommendDesc.setText(task.desc);
            // The reward shows with a plus sign, e.g. gold 5 gives "+5".
            tvPrice.setText("+" + task.gold);
        }
        //点击推荐任务
        dayLoginDialog.findViewById(R.id.pop_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dayLoginDialog != null) {
                    dayLoginDialog.dismiss();
                    dayLoginDialog.cancel();
                }
                if (!AppUtils.isCollectionEmpty(extend.recommend_task) && extend.recommend_task.get(0) != null) {
                    AppUtils.openDayTask(MainActivity.this, extend.recommend_task.get(0));
                }
            }
        });
        //我的任务
        RelativeLayout rlMyTask = (RelativeLayout) dayLoginDialog.findViewById(R.id.rlMyTask);
        rlMyTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dayLoginDialog != null) {
                    dayLoginDialog.dismiss();
                    dayLoginDialog.cancel();
                }
                // Records a "daylogin" analytics event before opening the task list screen.
                MobclickAgent.onEvent(getApplicationContext(), "daylogin");
                startActivity(new Intent(MainActivity.this, UserMyTaskActivity.class));
            }
        });
        dayLoginDialog.show();
    }
    /**
     * Builds "连续登录N天" with only N colored rgb(255, 96, 100). An empty input becomes "0"; for
     * example 3 yields "连续登录3天" with "3" in that color.
     */
    private SpannableStringBuilder buildContinueDaysText(String content) {
        if (TextUtils.isEmpty(content)) {
            content = "0";
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("连续登录");
        SpannableString ss = new SpannableString(content);
        ss.setSpan(new ForegroundColorSpan(Color.rgb(255, 96, 100)), 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(ss);
        ssb.append("天");
        return ssb;
    }

    /**
     * Builds the two-part reward sentence with both numbers colored. For today 10 and tomorrow 20
     * it gives "今日登录获得10金砖，明日登录可获20金砖", and an empty amount becomes "0".
     */
    private SpannableStringBuilder buildTodayGoldText(String todayGold, String tomorrowGold) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("今日登录获得");
        if (TextUtils.isEmpty(todayGold)) {
            todayGold = "0";
        }
        SpannableString ss = new SpannableString(todayGold);
        ss.setSpan(new ForegroundColorSpan(Color.rgb(255, 96, 100)), 0, todayGold.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(ss);
        ssb.append( "金砖，明日登录可获");
        if(TextUtils.isEmpty(tomorrowGold)){
            tomorrowGold = "0";
        }
        SpannableString ss2 = new SpannableString(tomorrowGold);
        ss2.setSpan(new ForegroundColorSpan(Color.rgb(255, 96, 100)), 0, tomorrowGold.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(ss2);
        ssb.append("金砖");
        return ssb;
    }

    @Override
    protected void onMessage(Message msg) {
        // A message carrying a Dialog only closes that dialog; any other message runs the startup
        // requests.
        if (msg.obj instanceof Dialog) {
            ((Dialog) msg.obj).dismiss();
        } else {
            try {
                requestDayLogin();
                // "isMain" is false on first start and after a double-back exit, so the update
                // check and location run once per such session.
                boolean mainShownBefore = SpUtils.getBoolean("isMain");
                if (!mainShownBefore) {//第一次进入主界面
                    checkForceUpdate();
                    // The location request uses the storage request code, so a grant shown later
                    // is handled in that code's branch of onRequestPermissionsResult.
                    if (PermissionManager.getInstance().requestLocationPermission(this, PermissionManager.getInstance().storageRequestCode)) {
                        startLocation();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Set even when a request above threw, so a failed startup is not retried before the
            // next exit.
            SpUtils.putBoolean("isMain", true);
        }
    }
    /**
     * Called on the main thread for each new notification event; unlike refreshMessageBadge it
     * looks only at unread notifications, not chat messages.
     */
    public void onEventMainThread(OnNewNotificationEvent event) {
        if (AppUtils.hasUnreadNotify()) {
            tabView.setMessageDotVisible(TAB_MINE,true);
        } else {
            tabView.setMessageDotVisible(TAB_MINE,false);
        }
    }
    /**
     * 刷新消息提示标志
     */
    private void refreshMessageBadge() {
        // Unread chat messages show the dot on their own; with none, unread notifications decide
        // it.
        if (ChatHelper.getUnreadMessageCount(true) > 0) {// 未读消息
            tabView.setMessageDotVisible(TAB_MINE,true);
        } else {
            tabView.setMessageDotVisible(TAB_MINE,AppUtils.hasUnreadNotify());
        }
    }

    //定位信息
    private AMapLocationClient locationClient = null;
    //异步获取定位结果
    AMapLocationListener locationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation loc) {
            // A successful fix is used once: the province is requested, the coordinates go into
            // the DefaultLocation fields and the client is stopped. The text built after that is
            // for the debug log only.
            if (null != loc) {
                //解析定位结果
                StringBuffer sb = new StringBuffer();
                //errCode等于0代表定位成功，其他的为定位失败
                if (loc.getErrorCode() == 0) {
                    requestProvince(loc.getLatitude(), loc.getLongitude());
                    DefaultLocation.defaultLatitude = loc.getLatitude();
                    DefaultLocation.defaultLongitude = loc.getLongitude();
                    stopLocation();

                    sb.append("定位成功" + "\n");
                    sb.append("定位类型: " + loc.getLocationType() + "\n");
                    sb.append("经    度    : " + loc.getLongitude() + "\n");
                    sb.append("纬    度    : " + loc.getLatitude() + "\n");
                    sb.append("精    度    : " + loc.getAccuracy() + "米" + "\n");
                    sb.append("提供者    : " + loc.getProvider() + "\n");

                    sb.append("速    度    : " + loc.getSpeed() + "米/秒" + "\n");
                    sb.append("角    度    : " + loc.getBearing() + "\n");
                    // 获取当前提供定位服务的卫星个数
                    sb.append("星    数    : " + loc.getSatellites() + "\n");
                    sb.append("国    家    : " + loc.getCountry() + "\n");
                    sb.append("省            : " + loc.getProvince() + "\n");
                    sb.append("市            : " + loc.getCity() + "\n");
                    sb.append("城市编码 : " + loc.getCityCode() + "\n");
                    sb.append("区            : " + loc.getDistrict() + "\n");
                    sb.append("区域 码   : " + loc.getAdCode() + "\n");
                    sb.append("地    址    : " + loc.getAddress() + "\n");
                    sb.append("兴趣点    : " + loc.getPoiName() + "\n");
                } else {
                    //定位失败
                    sb.append("定位失败" + "\n");
                    sb.append("错误码:" + loc.getErrorCode() + "\n");
                    sb.append("错误信息:" + loc.getErrorInfo() + "\n");
                    sb.append("错误描述:" + loc.getLocationDetail() + "\n");
                }
                //解析定位结果，
                Log.d("test", "成功===》" + sb.toString());
            } else {
                Log.d("test", "失败===》" + "loc is null");
            }
        }
    };
    //开启定位
    private void startLocation() {
        //初始化client
        locationClient = new AMapLocationClient(this.getApplicationContext());
        AMapLocationClientOption locationOption = LocationOptionUtil.getDefaultOption();
        // 设置定位监听
        locationClient.setLocationOption(locationOption);
        locationClient.setLocationListener(locationListener);
        locationClient.startLocation();
    }

    /**
     * Unregisters and stops the client, then drops both references; a second call finds
     * locationClient null and does nothing.
     */
    private void stopLocation() {
        // 停止定位
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(locationListener);
            if (locationClient.isStarted()) {
                locationClient.stopLocation();
            }
            locationListener = null;
            locationClient = null;
        }
    }
    /**
     * The province id and name are saved only when errcode is "0"; anything else shows the
     * bad-JSON tip and keeps the saved province.
     */
    private void requestProvince(double latitude, double longitude) {
        String url = HttpUtils.formatUrl(AppConstants.PROV_INFO_URL, latitude, longitude);
        HttpUtils.getInstance().request(url, new ResponseListener() {
            @Override
            public void onResponse(String content) {
                ProvInfoResModel res = HttpUtils.parseJson(content, ProvInfoResModel.class);
                if (res != null && res.res != null && "0".equals(res.errcode)) {
                    SpUtils.saveGpsProvince(res.res.prov_id, res.res.prov_name);
                } else {
                    CommonUtils.showErrorTip(MainActivity.this, R.string.info_json_error);
                }
            }
        }).setTag(toString());
    }

    @Override
    public void onTabChanged(int index) {
        // Passes that tab's stored arguments, or null if none were ever set.
        currentFragment = FragmentUtils.switchFragmentByClass(getSupportFragmentManager(), R.id.frame_content, currentFragment, fragmentClasses[index], getTabArguments(index));
    }
    public void setTabBadge(int index,boolean isShow){
        tabView.setMessageDotVisible(index,isShow);
    }


    public int getCurrentTabIndex() {
        return tabView.getCurrentIndex();
    }


    /**
     * index must be 0 to 3 once the array exists; before any setTabArguments call every tab gets
     * null.
     */
    public Bundle getTabArguments(int index) {
        return tabArguments == null ? null : tabArguments[index];
    }

    /**
     * Tab -1 is ignored. The first bundle for a tab is stored as given and later ones are merged
     * in, with same keys overwritten; e.g. index 2 then index 5 leave "index" = 5.
     */
    public void setTabArguments(int index, Bundle arguments) {
        if(index != -1){
            if (tabArguments == null) {
                tabArguments = new Bundle[4];
            }
            if (tabArguments[index] == null) {
                tabArguments[index] = arguments;
            } else {
                tabArguments[index].putAll(arguments);
            }
        }
    }

    @Override
    public void onBackPressed() {
        long current = System.currentTimeMillis();
        // A second press within two seconds exits. For example a press at 5000 ms is past the
        // limit from 0 and shows the hint; a press at 6500 ms is 1500 ms later and exits. A gap of
        // exactly 2000 ms also exits.
        if (current - lastBackPressTime > 2 * 1000) {
            CommonUtils.showToast(R.string.news_exit_twice_string);
            lastBackPressTime = current;
        }else{
            // Clearing "isMain" makes the next start run the update check and location again.
            SpUtils.putBoolean("isMain", false);
            de.greenrobot.event.EventBus.getDefault().unregister(this);
            finish();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending startup messages so nothing runs against a destroyed screen.
        if (handler != null) {
            handler.removeMessages(99);
            handler.removeMessages(100);
            handler = null;
        }
        stopLocation();
        // Finishes every registered screen still alive and not already finishing; references whose
        // screen has been collected are skipped, then the list is emptied.
        for (WeakReference<Activity> ref : monitored) {
            Activity activity = ref.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        monitored.clear();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // One request code covers both permissions. The update check runs when storage was asked
        // for and is granted; location starts when location was asked for and is granted.
        if (requestCode == PermissionManager.getInstance().storageRequestCode) {
            if (PermissionManager.getInstance().hasAnyGranted(grantResults)) {
                if (PermissionManager.getInstance().hasStoragePermission(this) && wasRequested(permissions, "STORAGE")) {
                    checkForceUpdate();
                }
                if (PermissionManager.getInstance().hasLocationPermission(this) && wasRequested(permissions, "LOCATION")) {
                    startLocation();
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Matches by substring of the permission name, e.g. "android.permission.ACCESS_FINE_LOCATION"
     * contains "LOCATION". A null array matches nothing.
     */
    private static boolean wasRequested(String[] permissions, String part) {
        if (permissions == null) return false;
        for (String p : permissions) {
            if (p != null && p.contains(part)) return true;
        }
        return false;
    }
}
