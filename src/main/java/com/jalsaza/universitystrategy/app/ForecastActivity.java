/*
 * Shows a subject's list of exam knowledge points with a grab-question button and a countdown
 * banner above it. onCreate restores the per-subject map of last clicked rows and calls
 * InitIndexData, which binds views, listeners and EventBus and requests subject 1. Choosing a
 * subject in the popup calls seleSubjectItem, which loads the list from the network or, offline,
 * from CacheManager. setKpListResponse then rebuilds the rows and marks the remembered one.
 * MyCutTimeView callbacks set canGrabQuestion, which decides whether the grab button opens the
 * question screen or only shows a toast.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import de.greenrobot.event.EventBus;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.RequestCallback;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.EventBusModel.onScorllPositionEvent;
import com.jalsaza.universitystrategy.model.MyInterface.IIndexViewPagerInitData;
import com.jalsaza.universitystrategy.model.MyInterface.OnCutTimeListener;
import com.jalsaza.universitystrategy.model.MyInterface.OnForecastSubjectClickListener;
import com.jalsaza.universitystrategy.model.MyInterface.ScrollPositionListener;
import com.jalsaza.universitystrategy.model.interfaceModel.ForecastKPListModel;
import com.jalsaza.universitystrategy.model.interfaceModel.ForecastKPListResponseModel;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.util.CacheManager;
import com.jalsaza.universitystrategy.util.LogUtil;
import com.jalsaza.universitystrategy.util.UserInfoStore;
import com.jalsaza.universitystrategy.widget.MyCutTimeView;
import com.jalsaza.universitystrategy.widget.MyFloatScrollView;
import com.jalsaza.universitystrategy.widget.SubjectPopupWindow;
import com.jalsaza.universitystrategy.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class ForecastActivity extends mBaseActivity implements View.OnClickListener, IIndexViewPagerInitData, OnCutTimeListener, MyFloatScrollView.OnScrollListener {
    /**
     * Recreated on each showSubjectItem call and kept here so itemsOnClick can dismiss the open
     * popup.
     */
    SubjectPopupWindow mSybjectWindow;
    TextView subject;
    /**
     * Subject type used in the list URL, as the clickFlagMap key and as the subjectID extra; 1
     * matches the initKpListData(1) call in InitIndexData.
     */
    int currentSubject = 1;
    /** 上次点击的位置 **/
    int lastClickPosition = 0;
    /**
     * Static, so every instance shares the one reference that initLayout assigned most recently;
     * onScroll moves this view between two parents.
     */
    private static LinearLayout grabQuestions;// 抢题按钮
    private LinearLayout grabQuestionsParent;// 抢题按钮 父view
    private RelativeLayout rlTitle;// 标题
    private ImageView subjectIcon;// 标题右边的箭头
    private LinearLayout llItemContent;// 考点内容
    private LinearLayout llFloatContent;// 悬浮窗口上的抢题目
    /**
     * Scroll offset in pixels (50dp) at which onScroll moves the grab button into the floating
     * bar; set in initData.
     */
    private int titleHei;
    private MyFloatScrollView myFloatScrollView;// 可监听滚动的 ScrollView
    private MyCutTimeView myCutTimeView;// 掐时间view
    private RelativeLayout rlGrabView;
    private TextView tvCutTimeNotice1, tvCutTimeNotice2, tvGrabNotice3;

    /**
     * Set only by the three MyCutTimeView callbacks and read in onClick to gate the grab button.
     */
    private boolean canGrabQuestion = false;//能够抢题

    /**
     * Blocks a second list request while one is running; set in onStart and cleared in
     * onErrorResponse and onFinsh.
     */
    boolean isLoading = false;

    /** 内存中 上次点击标记 的 map **/
    HashMap<Integer, Integer> clickFlagMap = new HashMap<Integer, Integer>();

    /**
     * A firstPosition of 1 hides the grab button and 0 shows it; any other value leaves it
     * unchanged. onScorllPositionEvent uses the same rule.
     */
    public ScrollPositionListener scorll = new ScrollPositionListener() {
        @Override
        public void onScrollPosition(int firstPosition) {
            if (firstPosition == 1) {
                grabQuestions.setVisibility(View.GONE);
            } else if (firstPosition == 0) {
                grabQuestions.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forecast);
        // 读取上次点击标记
        HashMap<Integer, Integer> map = AppUtils.loadClickFlagMap(ForecastActivity.this);
        if (map != null) {
            clickFlagMap.clear();
            clickFlagMap.putAll(map);
            lastClickPosition = getLastClickPositionfromMap();
        }

        // Passes this activity to MainActivity.addMonitort before any views are bound.
        MainActivity.addMonitort(ForecastActivity.this);
        // Must come after setContentView, because InitIndexData looks up every view with
        // findViewById.
        InitIndexData(1);
    }

    private void initData() {
        titleHei = AppUtils.dip2px(50.0F, ForecastActivity.this);
    }

    private void initListener() {
        // Expects initLayout to have run first; otherwise these fields are still null.
        grabQuestions.setOnClickListener(this);
        subject.setOnClickListener(this);
        subjectIcon.setOnClickListener(this);
        findViewById(R.id.tvBack).setOnClickListener(this);
    }

    private void initLayout() {
        grabQuestions = (LinearLayout) findViewById(R.id.grabQuestions);
        rlTitle = (RelativeLayout) findViewById(R.id.rlTitle);
        llItemContent = (LinearLayout) findViewById(R.id.llItemContent);
        llFloatContent = (LinearLayout) findViewById(R.id.floatContent);
        grabQuestionsParent = (LinearLayout) findViewById(R.id.grabQuestionsParent);
        myFloatScrollView = (MyFloatScrollView) findViewById(R.id.myFloatScrollView);
        // Each scroll offset from this view reaches onScroll.
        myFloatScrollView.setOnScrollListener(this);

        subject = (TextView) findViewById(R.id.subject);
        subjectIcon = (ImageView) findViewById(R.id.subjectIcon);

        myCutTimeView = (MyCutTimeView) findViewById(R.id.myCutTimeView);
        // Countdown state changes arrive in onCutTime, onStartCutTime and onEndCutTime.
        myCutTimeView.setOnCutTimeListener(this);
        tvCutTimeNotice1 = (TextView) findViewById(R.id.cutTimeNotice1);
        tvCutTimeNotice2 = (TextView) findViewById(R.id.cutTimeNotice2);
        tvGrabNotice3 = (TextView) findViewById(R.id.tv_grab_notice3);
        rlGrabView = (RelativeLayout) findViewById(R.id.tv_grab_view);
    }

    /**
     * EventBus handler registered by name in initEventBus; a null event is ignored.
     */
    public void onScorllPositionEvent(onScorllPositionEvent entity) {
        if (entity != null) {
            if (entity.firstPosition == 1) {
                grabQuestions.setVisibility(View.GONE);
            } else if (entity.firstPosition == 0) {
                grabQuestions.setVisibility(View.VISIBLE);
            }
        }
    }

    /** 选择科目 **/
    protected void seleSubjectItem(int type) {
        // currentSubject must change first, because getLastClickPositionfromMap looks up the
        // marker by it before the rows are rebuilt.
        currentSubject = type;
        lastClickPosition = getLastClickPositionfromMap();
        // 请求考点列表
        initKpListData(type);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBack:
                onBackPressed();
                break;
            case R.id.subject:
            case R.id.subjectIcon:
                showSubjectItem();
                break;
            case R.id.grabQuestions:// 开始抢题
                if (canGrabQuestion) {// 是否能够抢题
                    // A blank user id means no login, so the login popup is centred over
                    // llMyContent and the question screen is not opened.
                    if (TextUtils.isEmpty(mBaseActivity.mUserInfo.user_id)) {// 是否登录
                        PopupWindow popupWindow = getLoginPop(ThirdLoginActivity.ThiredLoginSource_MyIndexLogin);
                        popupWindow.showAtLocation(findViewById(R.id.llMyContent), Gravity.CENTER, 0, 0);
                        popupWindow.update();
                        return;
                    }
                    try {
                        MobclickAgent.onEvent(getApplicationContext(), "exercise_get");
                        Intent intent = new Intent(ForecastActivity.this, ForecastMustTestQuestionActivity.class);
                        // The subject is passed as a String, e.g. "5" for type 5.
                        intent.putExtra("subjectID", String.valueOf(currentSubject));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // Shown whenever canGrabQuestion is false, i.e. outside a grab period.
                    ToastUtil.show(getApplicationContext(), "不在抓题时间段，请等候……", 1000);
                }
                break;
        }
    }

    private void showSubjectItem() {
        int x[] = new int[2];
        // x[1] becomes the title's top y on screen and getBottom its bottom within its parent;
        // their sum is where the picker starts.
        rlTitle.getLocationOnScreen(x);
        int titleContentY = rlTitle.getBottom();
        if (x[1] > 0) {
            titleContentY = x[1] + titleContentY;
        } else {
            titleContentY = 0;
        }
        // The arrow points up while the popup is open; itemsOnClick points it down again on
        // dismiss.
        selectSubjectIcon();
        int pickerHeight = AppUtils.getScreenHeight(ForecastActivity.this) - titleContentY;

        mSybjectWindow = new SubjectPopupWindow(ForecastActivity.this, pickerHeight, itemsOnClick, currentSubject);
        mSybjectWindow.showAtLocation(findViewById(R.id.rlTitle), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void selectSubjectIcon() {
        subjectIcon.setImageResource(R.drawable.icon_forecast_arrow_up);
    }

    final void unSelectSubjectIcon() {
        subjectIcon.setImageResource(R.drawable.icon_forecast_arrow_down);
    }

    /**
     * chooseAll only closes the popup. Each subject id loads selectType, then dismisses and resets
     * the arrow. Any other id leaves the popup open.
     */
    private OnForecastSubjectClickListener itemsOnClick = new OnForecastSubjectClickListener() {
        public void onClick(View v, int selectType) {
            switch (v.getId()) {
                case R.id.chooseAll:
                    mSybjectWindow.dismiss();
                    unSelectSubjectIcon();
                    break;
                case R.id.line:
                    seleSubjectItem(selectType);
                    mSybjectWindow.dismiss();
                    unSelectSubjectIcon();
                    break;
                case R.id.chemistry:
                    seleSubjectItem(selectType);
                    mSybjectWindow.dismiss();
                    unSelectSubjectIcon();
                    break;
                case R.id.physics:
                    seleSubjectItem(selectType);
                    mSybjectWindow.dismiss();
                    unSelectSubjectIcon();
                    break;
                case R.id.biology:
                    seleSubjectItem(selectType);
                    mSybjectWindow.dismiss();
                    unSelectSubjectIcon();
                    break;
                case R.id.history:
                    seleSubjectItem(selectType);
                    mSybjectWindow.dismiss();
                    unSelectSubjectIcon();
                    break;
                case R.id.geography:
                    seleSubjectItem(selectType);
                    mSybjectWindow.dismiss();
                    unSelectSubjectIcon();
                    break;
                case R.id.politics:
                    seleSubjectItem(selectType);
                    mSybjectWindow.dismiss();
                    unSelectSubjectIcon();
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public void onScroll(int t) {
        // With titleHei 150px, t=149 keeps the button in its normal parent and t=150 moves it into
        // the floating bar. The parent checks make each move happen once per crossing, not on
        // every scroll event.
        if (t >= titleHei) {// 在标题下面
            if (grabQuestions.getParent() != llFloatContent) {
                // A view can have only one parent, so it must be removed before addView, or
                // addView throws.
                grabQuestionsParent.removeView(grabQuestions);
                llFloatContent.addView(grabQuestions);
                grabQuestions.setBackgroundColor(getResources().getColor(R.color.forecast_grab_top_color));
            }
        } else {// 在标题上面
            if (grabQuestions.getParent() != grabQuestionsParent) {
                llFloatContent.removeView(grabQuestions);
                grabQuestionsParent.addView(grabQuestions);
                grabQuestions.setBackgroundColor(getResources().getColor(R.color.forecast_grab_nomal_color));
            }
        }
    }

    // 考点列表
    final void initKpListData(int type) {
        // While a request is in flight, calls return at once without queuing, including calls from
        // subject changes.
        if (isLoading)
            return;
        String userid = getUserInfo().user_id;
        // A blank or whitespace user id is sent as an empty string.
        if (TextUtils.isEmpty(userid.trim()))
            userid = "";

        // The formatted URL is also the CacheManager key, so each subject/user pair is cached on
        // its own.
        final String urlStr = String.format(AppConstants.KP_LIST_URL, type, userid);

        LogUtil.log("urlStr:" + urlStr);

        if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
            // With no network the cached response for this URL is shown and no request or status
            // tip is started.
            loadDataByCache(urlStr);
            return;
        }
        RequestManager.get(urlStr, new RequestCallback() {

            @Override
            public void onStart() {
                getStatusTip().b();
                isLoading = true;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading = false;
                ToastUtil.showRes(getApplicationContext(), R.string.connect_server_fail, 1000);
            }

            @Override
            public void onResponse(String response) {
                InterfaceResponseBase baseModel = null;
                try {
                    // The body is parsed here only for errcode and errmsg; setKpListResponse
                    // parses it again into the full list model.
                    baseModel = gson.fromJson(response, InterfaceResponseBase.class);
                } catch (Exception e) {
                    ToastUtil.showRes(getApplicationContext(), R.string.info_json_error, 1000);
                    return;
                }
                if (baseModel == null) {
                    ToastUtil.showRes(getApplicationContext(), R.string.info_json_error, 1000);
                    return;
                }
                // errcode "0" means success: rows are built first, then the raw response is cached
                // for offline use. A cache write failure is ignored.
                if ("0".equals(baseModel.errcode)) {
                    try {
                        setKpListResponse(response);
                    } catch (Exception e) {
                        ToastUtil.showRes(getApplicationContext(), R.string.info_loaddata_error, 1000);
                    }
                    try {
                        CacheManager.getInstance(getApplicationContext()).put(urlStr, response);
                    } catch (Exception e) {
                    }

                } else {
                    // Any other errcode shows the server's errmsg as a toast and leaves the
                    // current rows in place.
                    ToastUtil.show(getApplicationContext(), baseModel.errmsg, 1000);
                }
            }

            @Override
            public void onFinsh() {
                getStatusTip().c();
                isLoading = false;
            }
        });

    }

    /** 考点列表 上传友盟统计的 **/
    protected void setUmengEvent(int type) {
        // Maps subject types to analytics event names; types 3, 4 and any unlisted value send
        // nothing.
        switch (type) {
            case 1:
                MobclickAgent.onEvent(getApplicationContext(), "math_li");
                break;
            case 2:
                MobclickAgent.onEvent(getApplicationContext(), "math_wen");
                break;
            case 5:
                MobclickAgent.onEvent(getApplicationContext(), "physics");
                break;
            case 6:
                MobclickAgent.onEvent(getApplicationContext(), "chemistry");
                break;
            case 7:
                MobclickAgent.onEvent(getApplicationContext(), "biology");
                break;
            case 8:
                MobclickAgent.onEvent(getApplicationContext(), "history");
                break;
            case 9:
                MobclickAgent.onEvent(getApplicationContext(), "geography");
                break;
            case 10:
                MobclickAgent.onEvent(getApplicationContext(), "politics");
                break;

        }
    }

    private void loadDataByCache(String urlStr) {
        // A missing or empty cache entry leaves the list unchanged and shows no message.
        String response = CacheManager.getInstance(getApplicationContext()).get(urlStr);
        if (!TextUtils.isEmpty(response)) {
            try {
                setKpListResponse(response);
            } catch (Exception e) {
                ToastUtil.showRes(getApplicationContext(), R.string.info_loaddata_error, 1000);
            }
        }
    }

    final void setKpListResponse(String response) {
        ForecastKPListResponseModel kpModel = null;
        try {
            kpModel = gson.fromJson(response, ForecastKPListResponseModel.class);
        } catch (Exception e) {
            ToastUtil.showRes(getApplicationContext(), R.string.info_json_error, 1000);
            return;
        }
        // A null model returns silently. An empty res skips removeAllViews, so the previous rows
        // stay. A null res throws, and both callers report that with info_loaddata_error.
        if (kpModel == null)
            return;
        if (kpModel.res.size() > 0) {
            llItemContent.removeAllViews();
            for (int i = 0; i < kpModel.res.size(); i++) {
                // The row index is captured for the click handlers; setLastClicFlag compares it
                // with child indexes, which match because rows are added in order.
                final int position = i;
                View itemView = LayoutInflater.from(ForecastActivity.this).inflate(R.layout.adapter_forecast_subject_list, null);
                TextView kpName = (TextView) itemView.findViewById(R.id.kpName);
                TextView kpSubNum = (TextView) itemView.findViewById(R.id.kpSubNum);
                TextView tvQuestionType = (TextView) itemView.findViewById(R.id.tvQuestionType);
                LinearLayout authorityForecast = (LinearLayout) itemView.findViewById(R.id.authorityForecast);

                ForecastKPListModel kpItem = kpModel.res.get(i);
                final String kp_id = kpItem.kp_id;
                final String kp_name = kpItem.kp_name;
                if (kpItem != null) {
                    kpName.setText(kpItem.kp_name);
                    kpSubNum.setText(kpItem.kp_sub_num);
                    tvQuestionType.setText(AppUtils.getQuestionTypeName(kpItem.kp_ctype));
                }

                // A row click records its index for the current subject, saves the map at once,
                // moves the marker, then opens the test point list with kp_id, kp_name and
                // subject_id.
                itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(getApplicationContext(), "zhishidian_list");
                        lastClickPosition = position;
                        if (clickFlagMap != null) {
                            clickFlagMap.put(currentSubject, lastClickPosition);
                            AppUtils.saveClickFlagMap(ForecastActivity.this, clickFlagMap);
                        }
                        setLastClicFlag();

                        // 考点点击
                        Intent intent = new Intent(ForecastActivity.this, ForecastTestPointListActivity.class);
                        intent.putExtra("kp_id", kp_id);
                        intent.putExtra("kp_name", kp_name);
                        intent.putExtra("subject_id", String.valueOf(currentSubject));
                        startActivity(intent);
                    }
                });
                // Same marker bookkeeping as a row click, but opens the authority forecast with
                // only kp_id and kp_name.
                authorityForecast.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(getApplicationContext(), "forecast");

                        lastClickPosition = position;
                        if (clickFlagMap != null) {
                            clickFlagMap.put(currentSubject, lastClickPosition);
                            AppUtils.saveClickFlagMap(ForecastActivity.this, clickFlagMap);
                        }
                        setLastClicFlag();

                        // 权威预测
                        Intent intent = new Intent(ForecastActivity.this, ForecastAuthorityActivity.class);
                        intent.putExtra("kp_id", kp_id);
                        intent.putExtra("kp_name", kp_name);
                        startActivity(intent);
                    }
                });
                // 添加内容到list
                llItemContent.addView(itemView);
            }

            // Marks the remembered row after a rebuild; if the saved index is at or beyond the new
            // row count, no row is marked.
            setLastClicFlag();
        }
    }

    /** 设置 上次的点击标记 **/
    final void setLastClicFlag() {
        // 需要在有内容的时候进行设置
        if (llItemContent != null && llItemContent.getChildCount() > 0) {
            // INVISIBLE rather than GONE keeps each row's layout the same whether or not its
            // marker shows.
            for (int i = 0; i < llItemContent.getChildCount(); i++) {
                View childItem = llItemContent.getChildAt(i);
                ImageView ivClickFlag = (ImageView) childItem.findViewById(R.id.ivClickFlag);
                if (lastClickPosition == i) {
                    ivClickFlag.setVisibility(View.VISIBLE);
                } else {
                    ivClickFlag.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /** 从内存map中获取 当前科目 上次的点击位置 默认返回0 **/
    final int getLastClickPositionfromMap() {
        // Defaults to 0, so a subject with no saved click marks its first row. The stored Integer
        // is unboxed on return.
        if (clickFlagMap != null && clickFlagMap.containsKey(currentSubject)) {
            return clickFlagMap.get(currentSubject);
        }
        return 0;
    }

    /**
     * Grab period state: banner reads as a limited-time grab and the grab area is visible.
     */
    private void changeToGrabStyle() {
        tvCutTimeNotice1.setText("限时");
        tvCutTimeNotice2.setText("抢必考神题");
        tvGrabNotice3.setVisibility(View.GONE);
        rlGrabView.setVisibility(View.VISIBLE);
    }

    /**
     * Countdown state: the third notice is shown and the grab area is hidden until a grab period
     * starts.
     */
    private void changeToCutTimeStyle() {
        tvCutTimeNotice1.setText("还有");
        tvCutTimeNotice2.setText("出现一道");
        tvGrabNotice3.setText("必考神题");
        tvGrabNotice3.setVisibility(View.VISIBLE);
        rlGrabView.setVisibility(View.GONE);
    }

    private void setCutTime() {
        // Both values are passed to MyCutTimeView as decimal strings; a pair of -1 and -1 arrives
        // there as "-1" and "-1".
        long[] times = AppUtils.getCutTimes(ForecastActivity.this);
        if (times[0] == -1 && times[1] == -1) {
            myCutTimeView.setCutTimes(String.valueOf(-1), String.valueOf(-1));
        } else {
            myCutTimeView.setCutTimes(String.valueOf(times[0]), String.valueOf(times[1]));
        }
    }

    private void initEventBus() {
        // 注册滚动位置事件
        try {
            // Registers with the custom handler name onScorllPositionEvent; a registration failure
            // is ignored, so scroll events simply do not arrive.
            EventBus.getDefault().register(ForecastActivity.this, "onScorllPositionEvent");
        } catch (Exception e) {
        }
    }

    private void initCutTimeSchedule() {
        // The countdown is scheduled only when the stored user id is blank after trimming.
        if (TextUtils.isEmpty(new UserInfoStore(ForecastActivity.this).getUserId().trim())) {
            AppUtils.scheduleCutTime(ForecastActivity.this);
        }
    }

    private void setCutTimeChangeStyle(boolean isGrab) {
        if (isGrab) {
            changeToGrabStyle();
        } else {
            changeToCutTimeStyle();
        }
    }

    @Override
    public void onCutTime(boolean isGrab) {
        if (isGrab) {
            canGrabQuestion = true;
            setCutTimeChangeStyle(true);
        } else {
            setCutTimeChangeStyle(false);
            canGrabQuestion = false;
        }
    }

    @Override
    public void onStartCutTime(boolean isGrab) {
        if (isGrab) {
            canGrabQuestion = true;
            setCutTimeChangeStyle(true);
        } else {
            setCutTimeChangeStyle(false);
            canGrabQuestion = false;
        }
    }

    @Override
    public void onEndCutTime(boolean isGrab) {
        if (isGrab) {
            setCutTimeChangeStyle(false);
            setCutTime();
            canGrabQuestion = false;
        } else {
            setCutTimeChangeStyle(true);
            canGrabQuestion = true;
        }
    }

    private void unRegisterListener() {
        // Detaches the click listeners so the views no longer point back at this activity; tvBack
        // is looked up again rather than kept in a field.
        if (grabQuestions != null) {
            grabQuestions.setOnClickListener(null);
        }
        if (subject != null) {
            subject.setOnClickListener(null);
        }
        if (subjectIcon != null) {
            subjectIcon.setOnClickListener(null);
        }
        findViewById(R.id.tvBack).setOnClickListener(null);
    }

    @Override
    protected void onDestroy() {
        // Saves the click map, cancels requests and unregisters from EventBus; any exception is
        // only printed, so super.onDestroy always runs.
        try {
            AppUtils.saveClickFlagMap(ForecastActivity.this, clickFlagMap);
            RequestManager.cancelAll();
            EventBus.getDefault().unregister(ForecastActivity.this);
            unRegisterListener();
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
        super.onDestroy();
    }

    @Override
    public void InitIndexData(int pos) {
        if (clickFlagMap != null && clickFlagMap.size() <= 0) {
            HashMap<Integer, Integer> map = AppUtils.loadClickFlagMap(ForecastActivity.this);
            if (map != null) {
                clickFlagMap = map;
            }
        }
        initLayout();
        initListener();
        initEventBus();
        // Cleared before the first request so initKpListData is not skipped by the isLoading
        // guard.
        isLoading = false;
        initData();
        initKpListData(1);
        initCutTimeSchedule();
        // Starts in the countdown state; the MyCutTimeView callbacks switch it later.
        changeToCutTimeStyle();// 设置为第一种状态
        setCutTime();

    }



}
