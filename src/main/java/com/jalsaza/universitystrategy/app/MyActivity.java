/*
 * Drives the "我" (me) tab: it shows the user's profile header, counts and a server-driven menu,
 * and sends taps to other screens. onCreate binds views and listeners, subscribes to EventBus,
 * paints from the locally held user info, then asks the server (cache first) for fresh data. A
 * server response is parsed, handed to the inherited initUserInfo2, repainted by initLocalUserInfo
 * and, unless a login event caused it, announced as a login or logout event that this activity
 * also receives. Login state is judged everywhere by whether the inherited mUserInfo.user_id is
 * empty, and most taps go through checkLogin first.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import de.greenrobot.event.EventBus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.Constant;
import com.jalsaza.universitystrategy.BaseInfo.RequestCallback;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.CreditActivity;
import com.jalsaza.universitystrategy.activity.UserCompletePersonalInfoActivity;
import com.jalsaza.universitystrategy.activity.UserFansActivity;
import com.jalsaza.universitystrategy.activity.MyVolunteerActivity;
import com.jalsaza.universitystrategy.activity.BrowserActivity;
import com.jalsaza.universitystrategy.activity.ThirdLoginActivity;
import com.jalsaza.universitystrategy.activity.UserMyPostActivity;
import com.jalsaza.universitystrategy.activity.UserMyMessageActivity;
import com.jalsaza.universitystrategy.activity.UserSettingActivity;
import com.jalsaza.universitystrategy.activity.UserBindPhoneActivity;
import com.jalsaza.universitystrategy.activity.UserCenterMedalActivity;
import com.jalsaza.universitystrategy.activity.UserMyMajorActivity;
import com.jalsaza.universitystrategy.activity.UserMyGoldBrickActivity;
import com.jalsaza.universitystrategy.activity.MySchoolListActivity;
import com.jalsaza.universitystrategy.activity.ForecastMyQuestionActivity;
import com.jalsaza.universitystrategy.activity.CommunityTeacherUserCenterActivity;
import com.jalsaza.universitystrategy.activity.CommunityUserCenterActivity;
import com.jalsaza.universitystrategy.activity.MainActivity;
import com.jalsaza.universitystrategy.model.EventBusModel.onAttentionChangeEvent;
import com.jalsaza.universitystrategy.model.EventBusModel.OnChangeHomaTabEvent;
import com.jalsaza.universitystrategy.model.EventBusModel.onChangeUserInfoEvent;
import com.jalsaza.universitystrategy.model.EventBusModel.onChangeUserMedalInfoEvent;
import com.jalsaza.universitystrategy.model.EventBusModel.OnNewNotificationEvent;
import com.jalsaza.universitystrategy.model.EventBusModel.onSignSchoolEvent;
import com.jalsaza.universitystrategy.model.EventBusModel.onUserLoginEvent;
import com.jalsaza.universitystrategy.model.MyInterface.IIndexViewPagerInitData;
import com.jalsaza.universitystrategy.model.interfaceModel.UseMyInfoModel.IndexModelFunction;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.UseMyInfoModel;
import com.jalsaza.universitystrategy.model.interfaceModel.UseMyInfoResponseModel;
import com.jalsaza.universitystrategy.model.interfaceModel.UserInfoBuyGoldModelNew;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.util.CacheManager;
import com.jalsaza.universitystrategy.utils.LogUtil;
import com.jalsaza.universitystrategy.util.UserInfoStore;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jalsaza.universitystrategy.widget.MyAppTitle;
import com.jalsaza.universitystrategy.widget.NetImageView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.jalsaza.universitystrategy.widget.TipDialog;
import com.jalsaza.universitystrategy.widget.ToastUtil;
import com.jalsaza.universitystrategy.widget.ViewGenderAndXingzuo;
import com.jalsaza.universitystrategy.widget.ViewMyMenuItem;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click handler for the header and rows, as an index page told to refresh through
 * InitIndexData, and as the listener for the menu rows it builds at runtime.
 */
public class MyActivity extends mBaseActivity implements View.OnClickListener, IIndexViewPagerInitData, ViewMyMenuItem.OnMyMenuClickListener {

    private MyAppTitle mNewAppTitle;

    private ImageView ivHeaderBg;

    private RoundedImageView riStudentIcon;
    private TextView tvOpenuname;
    private ViewGenderAndXingzuo mViewGenderAndXingzuo;

    private TextView tvAreaSubject;

    private LinearLayout llBuyGold;
    private NetImageView ivbBuyGoldIcon;

    private RelativeLayout llMedalContent;

    private TextView tvNewGoldBrick;// 金砖个数
    private TextView tvNewMyMedal;// 勋章个数

    /**
     * Pull-to-refresh container around the page; a pull reloads from the network, and
     * completeRefresh closes its spinner.
     */
    PullToRefreshScrollView src_data;

    private TextView tvLogin;
    private TextView tvUserId;

    private LinearLayout llMenuListContent;
    private View viewMenuListLeftLine;

    /**
     * Function ids this build supports, read from a string array resource; server menu items are
     * filtered against it, and tapping an icon_type "1" item outside it shows an upgrade prompt.
     */
    private List<String> supportFunctionIds;

    private LinearLayout llNewGoldBrick;
    private LinearLayout llNewMyMedal;

    private LinearLayout llNewFans;
    private LinearLayout llNewAttention;

    private TextView tvNewFans;
    private TextView tvNewAttention;

    private ImageView rightArrowMyPost;
    private ImageView rightArrowMyMessage;
    private ImageView rightArrowUniversity;
    private ImageView rightArrowMyMajor;
    private ImageView rightArrowQuestion;
    private ImageView rightArrowDiscount;
    private ImageView rightArrow_my_volunteer;

    /**
     * Buy-gold entry last passed to setBuyGoldViewShow; while it is null the entry is hidden and
     * buyGold does nothing. It is also handed to the gold brick screen.
     */
    private UserInfoBuyGoldModelNew mBuyGoldModel;

    /**
     * Login prompt from the inherited getLoginPop, replaced each time checkLogin finds no user id.
     */
    private PopupWindow pop = null;

    /**
     * Red dot on the message row, refreshed through AppUtils.updateMessageRedDot on index refresh,
     * login changes and new notifications.
     */
    private ImageView myMessageReddot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avtivity_my);

        // Registers this activity with MainActivity before any setup.
        MainActivity.addMonitort(this);
        // init fills supportFunctionIds, which setMenuListState needs during intData; initLayout
        // must run before the listener, title and data steps because they all use the bound
        // fields.
        init();
        initLayout();
        setMyAppTitle();// 设置头
        initListener();
        // Subscribing before loading means the login or logout event that setResponse posts after
        // a network load reaches this activity's own onUserLoginEvent.
        initEventBus();
        intData();

    }

    /**
     * Paints local info at once, then starts a load with isHasNetwork false, so the cached
     * response is read first, and isLoginEvent false, so a fresh response posts a login or logout
     * event.
     */
    private void intData() {
        initLocalUserInfo();// 初始化本地个人信息
        initNetData(false, false);// 获取网络上的数据
        // InitIndexData ignores the index and only refreshes the message red dot.
        InitIndexData(3);// 我 第3个index
    }

    private void init() {
        // 填入功能动标ID
        supportFunctionIds = new ArrayList<String>();
        // AppUtils.toList turns the resource array into the list that filterMenuFunctions and
        // containsId check against.
        supportFunctionIds = AppUtils.toList(getResources().getStringArray(R.array.function_list_my));
    }

    // 布局初始化
    private void initLayout() {
        tvUserId = (TextView) findViewById(R.id.tvUserId);
        riStudentIcon = (RoundedImageView) findViewById(R.id.riStudentIcon);
        tvOpenuname = (TextView) findViewById(R.id.tvOpenuname);
        tvAreaSubject = (TextView) findViewById(R.id.tvAreaSubject);
        tvNewGoldBrick = (TextView) findViewById(R.id.tvNewGoldBrick);
        tvNewMyMedal = (TextView) findViewById(R.id.tvNewMyMedal);
        myMessageReddot = (ImageView) findViewById(R.id.myMessageReddot);

        mViewGenderAndXingzuo = (ViewGenderAndXingzuo) findViewById(R.id.mViewGenderAndXingzuo);

        ivHeaderBg = (ImageView) findViewById(R.id.ivHeaderBg);

        src_data = (PullToRefreshScrollView) findViewById(R.id.src_data);
        // Only pulling down refreshes; the pull-up callback below is left empty.
        src_data.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);

        tvLogin = (TextView) findViewById(R.id.tvLogin);

        llBuyGold = (LinearLayout) findViewById(R.id.llBuyGold);

        ivbBuyGoldIcon = (NetImageView) findViewById(R.id.ivbBuyGoldIcon);

        llMedalContent = (RelativeLayout) findViewById(R.id.llMedalContent);

        rightArrowMyPost = (ImageView) findViewById(R.id.rightArrowMyPost);
        rightArrowMyMessage = (ImageView) findViewById(R.id.rightArrowMyMessage);
        rightArrowUniversity = (ImageView) findViewById(R.id.rightArrowUniversity);
        rightArrowMyMajor = (ImageView) findViewById(R.id.rightArrowMyMajor);
        rightArrowQuestion = (ImageView) findViewById(R.id.rightArrowQuestion);
        rightArrowDiscount = (ImageView) findViewById(R.id.rightArrowDiscount);
        rightArrow_my_volunteer = (ImageView) findViewById(R.id.rightArrow_my_volunteer);

        llNewGoldBrick = (LinearLayout) findViewById(R.id.llNewGoldBrick);
        llNewMyMedal = (LinearLayout) findViewById(R.id.llNewMyMedal);

        llNewFans = (LinearLayout) findViewById(R.id.llNewFans);
        llNewAttention = (LinearLayout) findViewById(R.id.llNewAttention);

        tvNewFans = (TextView) findViewById(R.id.tvNewFans);
        tvNewAttention = (TextView) findViewById(R.id.tvNewAttention);

        viewMenuListLeftLine = findViewById(R.id.viewMenuListLeftLine);
        llMenuListContent = (LinearLayout) findViewById(R.id.llMenuListContent);
    }

    // Listener初始化
    private void initListener() {
        // Every view wired here routes to onClick, which dispatches by view id.
        findViewById(R.id.riStudentIcon).setOnClickListener(this);
        findViewById(R.id.tvOpenuname).setOnClickListener(this);
        findViewById(R.id.rlGodQuestion).setOnClickListener(this);

        findViewById(R.id.rlUniversity).setOnClickListener(this);

        findViewById(R.id.rlDiscount).setOnClickListener(this);

        findViewById(R.id.tvSetting).setOnClickListener(this);
        findViewById(R.id.llSetting).setOnClickListener(this);

        findViewById(R.id.rlMyMajor).setOnClickListener(this);

        findViewById(R.id.rl_my_volunteers).setOnClickListener(this);

        llBuyGold.setOnClickListener(this);
        findViewById(R.id.rlMyMessage).setOnClickListener(this);
        findViewById(R.id.rlMyPost).setOnClickListener(this);

        tvNewGoldBrick.setOnClickListener(this);

        tvNewMyMedal.setOnClickListener(this);

        tvLogin.setOnClickListener(this);
        llNewGoldBrick.setOnClickListener(this);
        llNewMyMedal.setOnClickListener(this);

        llNewFans.setOnClickListener(this);
        llNewAttention.setOnClickListener(this);

        // A pull during a request only closes the spinner. Otherwise it reloads with isHasNetwork
        // true, which skips the cache read, and isLoginEvent false, so the result still posts a
        // login or logout event.
        src_data.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {

                if (isLoading == false) {
                    initNetData(false, true);
                } else {
                    completeRefresh();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });

    }

    /**
     * Registers this activity once for each listed handler method name. Any exception is
     * swallowed, so the screen still opens but may miss those updates.
     */
    private void initEventBus() {
        try {
            EventBus.getDefault().register(this, "onUserLoginEvent");
            EventBus.getDefault().register(this, "onChangeUserInfoEvent");// 修改个人信息
            EventBus.getDefault().register(this, "onSignSchoolEvent");
            EventBus.getDefault().register(this, "onChangeUserMedalInfoEvent");// 修改勋章

            EventBus.getDefault().register(this, "onNewNotificationEvent");
        } catch (Exception e1) {

        }
    }

    /**
     * A new notification refreshes the message red dot, but only while a user id is held.
     */
    public void onNewNotificationEvent(OnNewNotificationEvent event) {
        if (event != null) {
            if (!TextUtils.isEmpty(this.mUserInfo.user_id)) {
                AppUtils.updateMessageRedDot(this, this.mUserInfo, myMessageReddot);
            }
        }
    }

    /**
     * Arrives from other screens and from this activity's own setResponse. On login with a user id
     * it applies the logged-in style and reloads with isLoginEvent true, so that reload does not
     * post another login event. While isLoading is still true, that reload only closes the
     * spinner. On logout it applies the logged-out style. Either way, the red dot is updated
     * afterwards.
     */
    public void onUserLoginEvent(onUserLoginEvent event) {
        if (event != null) {
            if (event.isLogin) {
                if (!TextUtils.isEmpty(this.mUserInfo.user_id)) {
                    setExitStyle(true);
                    // 获取网络上的数据
                    initNetData(true, true);
                }
            } else {
                setExitStyle(false);
            }

            // 这里需要根据有没有登陆来进行更新消息小红点
            AppUtils.updateMessageRedDot(this, this.mUserInfo, myMessageReddot);
        }
    }

    /**
     * Profile edits elsewhere are shown by repainting from the locally held user info, only while
     * logged in.
     */
    public void onChangeUserInfoEvent(onChangeUserInfoEvent event) {
        if (event != null) {
            if (!TextUtils.isEmpty(this.mUserInfo.user_id)) {
                initLocalUserInfo();
            }
        }
    }

    /**
     * Medal changes take the same repaint path as profile edits, so the medal count comes from the
     * updated local info.
     */
    public void onChangeUserMedalInfoEvent(onChangeUserMedalInfoEvent event) {
        if (event != null) {
            if (!TextUtils.isEmpty(this.mUserInfo.user_id)) {
                // 更新本地个人缓存
                initLocalUserInfo();
            }
        }
    }

    public void onSignSchoolEvent(onSignSchoolEvent event) {
    }

    // setAppTitle:
    private void setMyAppTitle() {
        // Title shows "我", with an edit action on the right and a bind-phone action on the second
        // left button; both actions check login before opening anything.
        mNewAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
        mNewAppTitle.setViewsVisible(false, true, true, false, true);
        mNewAppTitle.setAppTitle("我");
        mNewAppTitle.setRightButton(true, "修改", 0);
        mNewAppTitle.setLeftButton(-1, -1, "绑定手机");

        mNewAppTitle.setOnLeftButton2ClickListener(new MyAppTitle.OnLeftButton2ClickListener() {
            
            @Override
            public void onLeftButton2Click(View v) {
                clickBindPhone();
            }
        });
        mNewAppTitle.setOnRightButtonClickListener(new MyAppTitle.OnRightButtonClickListener() {

            @Override
            public void OnRightButtonClick(View v) {
                clickEdit();
            }
        });
    }

    /**
     * Opens profile editing in "edit" mode with the user's id and type. When logged out,
     * checkLogin shows the login popup instead.
     */
    final void clickEdit() {
        if (checkLogin()) {

            MobclickAgent.onEvent(getApplicationContext(), "edit_info");

            Intent intent = new Intent(MyActivity.this, UserCompletePersonalInfoActivity.class);
            intent.putExtra("flag", "edit");
            intent.putExtra("user_id", mUserInfo.user_id);
            intent.putExtra("type", mUserInfo.type);
            startActivity(intent);
        }
    }

    // 获取网络上数据
    boolean isLoading = false;

    /**
     * isLoginEvent is passed through to setResponse to decide whether to post a login event.
     * isHasNetwork false paints the cached response before the request. When busy, it only closes
     * the spinner.
     */
    final void initNetData(final boolean isLoginEvent, boolean isHasNetwork) {

        if (isLoading == false) {

            String user_id = mUserInfo.user_id;
            String sign = "";
            // The sign is computed only for a non-empty user id; otherwise it stays empty.
            if (!TextUtils.isEmpty(user_id)) {
                sign = AppUtils.getSign(user_id);
            }

            // This same formatted URL is the key loadDataByCache reads from CacheManager.
            String url = String.format(AppConstants.URL_USER_MY_INFO, user_id, sign);

            if (!isHasNetwork) {
                // 先试着加载本地数据
                loadDataByCache(url);
            }

            // Offline there is no request: the page is repainted from local info and the spinner
            // is closed.
            if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
                // 加载本地个人信息缓存
                initLocalUserInfo();
                // 完成下拉刷新动作
                completeRefresh();

            } else {
                RequestManager.requestUtf(url, new RequestCallback() {

                    @Override
                    public void onStart() {
                        // 开始加载
                        isLoading = true;
                    }

                    @Override
                    public void onResponse(String response) {

                        // 处理业务
                        InterfaceResponseBase responseModel = null;
                        try {
                            // First parsed only as the base envelope to read errcode and errmsg. A
                            // null or unparsable body returns silently, leaving the page as it
                            // was.
                            responseModel = gson.fromJson(response, InterfaceResponseBase.class);
                            if (responseModel == null) {
                                return;
                            }
                        } catch (Exception e) {
                            return;
                        }

                        // Only errcode "0" is processed, and even then a message equal to the
                        // frozen-account string skips the data.
                        if ("0".equals(responseModel.errcode)) {
                            String errMessage = getResources().getString(R.string.accounts_frozen);

                            // 账号被冻结时不处理数据
                            if (!errMessage.equals(responseModel.errmsg)) {
                                // setResponse parses the body again into the full model, with
                                // isCache false so the result is stored before the repaint.
                                try {
                                    // 处理业务数据并保存为本地用户信息
                                    setResponse(response, false, isLoginEvent);
                                } catch (Exception e) {
                                    // 加载数据发生异常
                                    isLoading = false;
                                }
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // 加载失败
                        isLoading = false;
                        // A failed request clears the busy flag and closes the spinner, leaving
                        // cached or local data on screen.
                        completeRefresh();
                    }

                    // Closes the spinner, hides the base activity's progress tip and clears the
                    // busy flag.
                    @Override
                    public void onFinsh() {
                        // 完成下拉刷新动作
                        completeRefresh();
                        // 取消加载提示
                        getStatusTip().hideProgress();
                        // 完成加载
                        isLoading = false;
                    }
                });
            }
        } else {
            // 完成下拉刷新动作
            completeRefresh();
        }

    }

    // 完成下拉刷新动作
    final void completeRefresh() {
        // Posted through the scroll view with a 1000 ms delay, so the spinner closes a second
        // after this call, even when a pull returns at once because the device is offline or a
        // request is already in flight.
        src_data.postDelayed(new Runnable() {
            @Override
            public void run() {
                src_data.onRefreshComplete();
            }
        }, 1000);
    }

    // 保存个人信息
    final void setResponse(String response, boolean isCache, boolean isLoginEvent) {
        // isCache true, which only loadDataByCache passes, skips storing the model; the repaint
        // then uses the info already held, and the cached body only has to parse. isLoginEvent
        // decides whether a login or logout event is posted afterwards.
        UseMyInfoResponseModel responseModel = null;

        try {
            responseModel = gson.fromJson(response, UseMyInfoResponseModel.class);
            if (responseModel == null) {
                return;
            }
        } catch (Exception e) {
            // A body that will not parse shows a toast and returns, skipping the repaint and the
            // event.
            ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
            return;
        }
        if (!isCache) {
            if (responseModel.res == null) {
                // A response without res still stores a new empty UseMyInfoModel rather than
                // keeping the previous info.
                initUserInfo2(new UseMyInfoModel());
            } else {
                initUserInfo2(responseModel.res);
            }
        }
        // 恢复本地数据
        initLocalUserInfo();

        // 发布登陆事件
        if (!isLoginEvent) {
            // Posts login when a user id is now held, otherwise logout. This activity receives the
            // event too, and in that case onUserLoginEvent reloads with isLoginEvent true, which
            // stops the posting from repeating.
            if (!TextUtils.isEmpty(this.mUserInfo.user_id)) {
                onUserLoginEvent event = new onUserLoginEvent();
                event.isLogin = true;
                EventBus.getDefault().post(event);
            } else {
                onUserLoginEvent event = new onUserLoginEvent();
                event.isLogin = false;
                EventBus.getDefault().post(event);
            }
        }
    }

    /**
     * Paints from the cached body for this URL if one exists. isLoginEvent is true, so cached data
     * never posts a login event.
     */
    private void loadDataByCache(String url) {
        String response = CacheManager.getInstance(getApplicationContext()).getCache(url);
        if (!TextUtils.isEmpty(response)) {
            setResponse(response, true, true);
        }
    }

    // 初始化本地存取的用户信息
    private void initLocalUserInfo() {
        // The whole repaint sits in one try. An exception partway leaves the earlier views
        // updated, skips the buy-gold and menu updates, and prints a stack trace.
        try {
            // 判断用户是否登陆
            if (!TextUtils.isEmpty(this.mUserInfo.user_id)) {
                // Applies the logged-in style first; setLoginState leaves the ID, area and gender
                // views alone, and they are filled in below.
                setExitStyle(true);

                // 设置用户昵称
                String authorName = AppUtils.formatNickname(mUserInfo.nickname);
                tvOpenuname.setText(authorName);
                tvOpenuname.setTextColor(getResources().getColor(R.color.community_username_color));
                // 设置用户id
                tvUserId.setVisibility(View.VISIBLE);
                // Shows show_userid, not the user_id used for requests and login checks.
                tvUserId.setText("ID :  " + mUserInfo.show_userid);
                // 设置用户文理科 地区
                String default_area = getResources().getString(R.string.community_default_area);
                // Empty province falls back to the default area resource string.
                String area = (TextUtils.isEmpty(this.mUserInfo.prov_name) ? default_area : this.mUserInfo.prov_name);

                String default_subject = getResources().getString(R.string.community_default_subject);
                // Subtype "1" shows 文科, any other non-empty value shows 理科, and an empty one uses
                // the default subject string.
                String subject = (TextUtils.isEmpty(this.mUserInfo.subtype) ? default_subject : (this.mUserInfo.subtype.equals("1") ? "文科" : "理科"));

                tvAreaSubject.setVisibility(View.VISIBLE);
                tvAreaSubject.setText(area + "   |   " + subject);

                // 设置勋章
                if (!TextUtils.isEmpty(mUserInfo.medal_num)) {
                    tvNewMyMedal.setText(this.mUserInfo.medal_num);
                } else {
                    tvNewMyMedal.setText("0");
                }

                // 设置金砖个数
                if (!TextUtils.isEmpty(mUserInfo.mygold_num)) {
                    tvNewGoldBrick.setText(this.mUserInfo.mygold_num);
                } else {
                    tvNewGoldBrick.setText("0");
                }

                // 设置粉丝数
                if (mUserInfo.stat != null && mUserInfo.stat.size() > 0) {
                    if (mUserInfo.stat.get(0) != null) {
                        tvNewFans.setText(AppUtils.formatCount(mUserInfo.stat.get(0).fans_num));
                        tvNewAttention.setText(AppUtils.formatCount(mUserInfo.stat.get(0).focus_num));
                    }
                }

                // 设置头像 性别 星座
                // 加载用户图标
                ImageLoader.getInstance().cancelDisplayTask(riStudentIcon);
                // The avatar is cached on disk only, decoded as RGB_565 (2 bytes per pixel), and
                // falls back to the not-logged-in icon for an empty or failing URL.
                DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).showImageForEmptyUri(R.drawable.icon_user_not_login).showImageOnFail(R.drawable.icon_user_not_login).bitmapConfig(Bitmap.Config.RGB_565).build();

                ImageLoader.getInstance().displayImage(mUserInfo.avatar, riStudentIcon, options);

                mViewGenderAndXingzuo.bind(mUserInfo.gender, mUserInfo.xingzuo_id);
                mViewGenderAndXingzuo.setVisibility(View.VISIBLE);

            } else {
                // 设置用户未登陆状态
                setExitStyle(false);
            }

            // Buy-gold and menu data come from the model stored in UserInfoStore, loaded fresh,
            // not from mUserInfo, and are applied whether or not a user is logged in.
            UseMyInfoModel localInfo = new UserInfoStore(getApplicationContext()).load();

            // 填入购金砖数据到页面
            setBuyGoldState(localInfo);

            // 设置用户中心菜单数据
            setMenuListState(localInfo);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the entry only when the first buygold_icon item exists and has a non-empty url. Every
     * other case hides it and clears mBuyGoldModel, since null is passed.
     */
    private void setBuyGoldState(UseMyInfoModel localInfo) {
        if (localInfo == null) {
            setBuyGoldViewShow(false, null);
        } else if (localInfo.buygold_icon == null) {
            setBuyGoldViewShow(false, null);
        } else if (localInfo.buygold_icon.size() <= 0) {
            setBuyGoldViewShow(false, null);
        } else if (localInfo.buygold_icon.get(0) == null) {
            setBuyGoldViewShow(false, null);
        } else if (TextUtils.isEmpty(localInfo.buygold_icon.get(0).url)) {
            setBuyGoldViewShow(false, null);
        } else {
            setBuyGoldViewShow(true, localInfo.buygold_icon.get(0));
        }
    }

    // 设置用户中心菜单数据
    private void setMenuListState(UseMyInfoModel localInfo) {
        // Rebuilds rows only when the stored menu filters to at least one supported item. If the
        // menu is missing, or nothing survives the filter, the rows already built stay as they
        // are.
        if (localInfo != null) {
            if (localInfo.menu != null && localInfo.menu.size() > 0) {
                List<IndexModelFunction> menuList = AppUtils.filterMenuFunctions(localInfo.menu, this.supportFunctionIds);
                if (menuList != null && menuList.size() > 0) {

                    // 动态设置分割线总高度
                    float lineHeight = ((menuList.size() - 1) * 0.3f);
                    // Left line height = 80dp per row plus 0.3dp per divider between rows; for 4
                    // rows that is dpToPx(320) plus dpToPx(0.9), the two converted separately and
                    // added.
                    int contentHeight = com.jalsaza.universitystrategy.utils.AppUtils.dpToPx(80.0f) * menuList.size();
                    int dividerHeight = com.jalsaza.universitystrategy.utils.AppUtils.dpToPx(lineHeight);
                    int wholeHeight = dividerHeight + contentHeight;

                    // 设置总分割线的宽度
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(com.jalsaza.universitystrategy.utils.AppUtils.dpToPx(3.0f), wholeHeight);
                    // Sizes the left line to 3dp wide and to the computed total height.
                    viewMenuListLeftLine.setLayoutParams(layoutParams);

                    if (llMenuListContent != null) {
                        // Clears the old rows and dividers so that repeated repaints do not stack
                        // duplicates.
                        llMenuListContent.removeAllViews();
                    }

                    // 显示列表到布局
                    for (int i = 0; i < menuList.size(); i++) {
                        IndexModelFunction myMenuItem = menuList.get(i);
                        // Each row gets the "menu_item" tag that setFunctionListArrowState
                        // searches for. In initLocalUserInfo, setExitStyle sets the arrows before
                        // this rebuild, so new rows keep their own default arrow state.
                        ViewMyMenuItem view = new ViewMyMenuItem(this);
                        view.setOnMyMenuClickListener(this);
                        view.setTag("menu_item");
                        view.setData(myMenuItem);
                        llMenuListContent.addView(view);

                        // 最后一项不加底边线
                        if (i >= 0 && i < (menuList.size() - 1)) {
                            // 加底部分割线
                            View bottomLineView = new View(this);
                            // Divider is 0.3 units converted by AppUtils.toPx, raised to 1 pixel
                            // when the result would be below 1, so it never vanishes on
                            // low-density screens.
                            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (AppUtils.toPx(0.3f, getApplicationContext()) < 1 ? 1 : AppUtils.toPx(0.3f, getApplicationContext())));

                            // Dividers start 20dp from the left edge.
                            layoutParams3.setMargins(com.jalsaza.universitystrategy.utils.AppUtils.dpToPx(20.0f), 0, 0, 0);

                            bottomLineView.setLayoutParams(layoutParams3);
                            // The "bottom_line" tag keeps dividers apart from rows, so arrow
                            // toggling skips them.
                            bottomLineView.setTag("bottom_line");
                            bottomLineView.setBackgroundColor(getResources().getColor(R.color.my_menulist_line_color));
                            llMenuListContent.addView(bottomLineView);
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows or hides the trailing arrow on every child tagged "menu_item"; the cast to
     * ViewMyMenuItem depends on that tag being set only on menu rows.
     */
    private void setFunctionListArrowState(boolean isState) {
        if (this.llMenuListContent != null) {
            int childCount = llMenuListContent.getChildCount();
            if (childCount > 0) {
                for (int i = 0; i < childCount; i++) {
                    if ("menu_item".equals((String) llMenuListContent.getChildAt(i).getTag())) {
                        ((ViewMyMenuItem) llMenuListContent.getChildAt(i)).setArrowShowState(isState);
                    }
                }
            }
        }

    }

    /**
     * A null model hides the entry whatever isShow says. The model is saved to the field even when
     * hidden, so buyGold and the gold brick screen still get it.
     */
    private void setBuyGoldViewShow(boolean isShow, UserInfoBuyGoldModelNew mBuyGoldModel) {
        this.mBuyGoldModel = mBuyGoldModel;
        if (mBuyGoldModel == null) {
            llBuyGold.setVisibility(View.GONE);
        } else {
            if (isShow) {
                ivbBuyGoldIcon.setImageUrl(mBuyGoldModel.tip_icon, NetImageView.ShapeType.DEFAULT);
                llBuyGold.setVisibility(View.VISIBLE);
            } else {
                llBuyGold.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Resets the header to the logged-out look: placeholder name and avatar, counts of "0",
     * cleared ID and area, and hidden arrows, buy-gold entry and medal block.
     */
    private void setNotLoginState() {
        tvOpenuname.setText(getResources().getString(R.string.notic_user_not_loading));
        tvOpenuname.setTextColor(getResources().getColor(R.color.user_not_loading_color));
        tvAreaSubject.setVisibility(View.GONE);
        tvAreaSubject.setText("");

        tvNewGoldBrick.setText("0");
        tvNewMyMedal.setText("0");

        tvUserId.setVisibility(View.GONE);
        tvUserId.setText("");
        mViewGenderAndXingzuo.setVisibility(View.INVISIBLE);
        ivHeaderBg.setVisibility(View.INVISIBLE);
        riStudentIcon.setImageResource(R.drawable.icon_user_not_login);

        llBuyGold.setVisibility(View.GONE);

        tvLogin.setVisibility(View.VISIBLE);

        rightArrowMyPost.setVisibility(View.INVISIBLE);
        rightArrowMyMessage.setVisibility(View.INVISIBLE);
        rightArrow_my_volunteer.setVisibility(View.INVISIBLE);
        rightArrowUniversity.setVisibility(View.INVISIBLE);
        rightArrowMyMajor.setVisibility(View.INVISIBLE);
        rightArrowQuestion.setVisibility(View.INVISIBLE);
        rightArrowDiscount.setVisibility(View.INVISIBLE);

        llMedalContent.setVisibility(View.GONE);
    }

    /**
     * True applies the logged-in style and false the logged-out one. Menu row arrows are toggled
     * first, then the fixed views.
     */
    protected void setExitStyle(boolean isExit) {
        // 设置功能动标后面的箭头
        setFunctionListArrowState(isExit);
        if (!isExit) {
            setNotLoginState();
        } else {
            setLoginState();
        }
    }

    /**
     * Shows the medal block, header background and fixed row arrows, and hides the login button;
     * name, ID, area, counts and avatar are left for initLocalUserInfo to fill.
     */
    private void setLoginState() {
        llMedalContent.setVisibility(View.VISIBLE);

        tvLogin.setVisibility(View.GONE);

        rightArrowMyPost.setVisibility(View.VISIBLE);
        rightArrowMyMessage.setVisibility(View.VISIBLE);
        rightArrow_my_volunteer.setVisibility(View.VISIBLE);
        rightArrowUniversity.setVisibility(View.VISIBLE);
        rightArrowMyMajor.setVisibility(View.VISIBLE);
        rightArrowQuestion.setVisibility(View.VISIBLE);
        rightArrowDiscount.setVisibility(View.VISIBLE);
        ivHeaderBg.setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View v) {
        // Several ids share a case because the row container and its label or icon open the same
        // thing.
        switch (v.getId()) {
            case R.id.tvSetting:// 设置
            case R.id.llSetting:
                clickSetting();
                break;
            case R.id.tvProv_name:
            case R.id.riStudentIcon:
            case R.id.tvOpenuname:
                clickHeader();
                break;
            case R.id.tvLogin:
                // 点击登录
                goLogin();
                break;
            case R.id.llBuyGold:
                buyGold();
                break;
            case R.id.llNewGoldBrick:
            case R.id.tvNewGoldBrick:
                // 金砖
                clickGoldBrick();
                break;
            case R.id.llNewMyMedal:
            case R.id.tvNewMyMedal:
                // 点击勋章
                clickMedal();
                break;
            case R.id.llNewFans:
                // The fans row opens its list without a login check.
                MobclickAgent.onEvent(getApplicationContext(), "my_fans");

                Intent intent = new Intent(MyActivity.this, UserFansActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("subType", 2);
                startActivity(intent);

                break;
            case R.id.llNewAttention:
                // Opens no screen of its own: it sets the static attentionTabFlag, then posts a
                // tab change (tab 2, subType 2) and an attention-change event for other
                // subscribers to act on.
                AppConstants.attentionTabFlag = 1;

                OnChangeHomaTabEvent event = new OnChangeHomaTabEvent();
                event.tabIndex = 2;
                event.subType = 2;
                EventBus.getDefault().post(event);
                EventBus.getDefault().post(new onAttentionChangeEvent());
                break;
            case R.id.rlMyPost:
                clickMyPost();
                break;
            case R.id.rlMyMessage:
                clickMyMessage();
                break;
            case R.id.rlUniversity:
            case R.id.tvUniversityIcon:// 我的高校
                clickUniversity();
                break;
            case R.id.rlMyMajor:// 我的专业
                clickMajor();
                break;
            case R.id.rl_my_volunteers:// 我的高考志愿
                MobclickAgent.onEvent(getApplicationContext(), "my_zhiyuan");

                // The volunteer screen opens only after the login check passes.
                if (checkLogin() == true) {
                    startActivity(new Intent(MyActivity.this, MyVolunteerActivity.class));
                }

                break;
            case R.id.rlGodQuestion:// 上神题
                clickGodQuestion();
                break;
            case R.id.rlDiscount:// 我的优惠券
                clickDiscount();
                break;
            default:
                break;
        }
    }

    /**
     * Needs login, a stored buy-gold model and a non-empty url; it opens that url in the in-app
     * browser with share type 0.
     */
    private void buyGold() {
        if (checkLogin()) {
            if (mBuyGoldModel != null) {
                if (!TextUtils.isEmpty(mBuyGoldModel.url)) {
                    Intent intent = new Intent(this, BrowserActivity.class);
                    intent.putExtra("BROWSER_URL_INFO", mBuyGoldModel.url);
                    intent.putExtra("SHARE_OPT_TYPE", 0);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Opens the fixed URL_GAOKAO_MEMORY page in the in-app browser after the login check.
     */
    private void clickGaokaoMemory() {
        if (checkLogin()) {
            Intent intent = new Intent(MyActivity.this, BrowserActivity.class);
            intent.putExtra("BROWSER_URL_INFO", AppConstants.URL_GAOKAO_MEMORY);
            intent.putExtra("SHARE_OPT_TYPE", 0);
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    // 点击登录
    private void goLogin() {
        // Opens the login screen tagged with the my-index source flag, without the popup that
        // checkLogin shows.
        Intent intent = new Intent(MyActivity.this, ThirdLoginActivity.class);
        intent.putExtra(ThirdLoginActivity.ThiredLoginSource_Flag, ThirdLoginActivity.ThiredLoginSource_MyIndexLogin);
        MyActivity.this.startActivity(intent);
    }

    /**
     * Reached from a supported menu item with id 1. The credit page URL is built from CREDIT_URL
     * and the current user info, and fixed nav and title colours are passed along.
     */
    private void clickShop() {
        if (checkLogin()) {
            Intent intent = new Intent();
            intent.setClass(MyActivity.this, CreditActivity.class);
            intent.putExtra("navColor", "#ffffff");
            intent.putExtra("titleColor", "#474747");

            String url = AppUtils.buildUrl(AppConstants.CREDIT_URL, mUserInfo);
            intent.putExtra("url", url);

            LogUtil.log("商城URl:" + url);

            startActivity(intent);
        }
    }

    private void clickMyPost() {
        if (checkLogin()) {
            MobclickAgent.onEvent(getApplicationContext(), "my_thread");

            Intent intent = new Intent(MyActivity.this, UserMyPostActivity.class);
            intent.putExtra("user_id", mUserInfo.user_id);
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    // 检测 登陆
    private boolean checkLogin() {
        // Returns true only when a user id is held. Otherwise it shows a fresh login popup centred
        // over llMyContent and returns false. Any Exception or Error, for example while showing
        // the popup, is printed and also yields false.
        boolean isLogined = false;
        try {
            // 判断用户是否登陆
            if (TextUtils.isEmpty(this.mUserInfo.user_id)) {

                this.pop = this.getLoginPop(ThirdLoginActivity.ThiredLoginSource_MyIndexLogin);

                pop.showAtLocation((View) findViewById(R.id.llMyContent), Gravity.CENTER, 0, 0);
                pop.update();

            } else {
                // 用户已经登陆
                isLogined = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return isLogined;
    }

    // 消息
    private void clickMyMessage() {
        if (checkLogin()) {
            MobclickAgent.onEvent(getApplicationContext(), "my_msg");

            Intent intent = new Intent(MyActivity.this, UserMyMessageActivity.class);
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    // 设置
    private void clickSetting() {
        Intent intent = new Intent(MyActivity.this, UserSettingActivity.class);
        if (intent != null) {
            startActivity(intent);
        }
    }

    // 绑定手机
    final void clickBindPhone() {
        if (checkLogin()) {

            MobclickAgent.onEvent(getApplicationContext(), "my_phone");

            Intent intent = new Intent(MyActivity.this, UserBindPhoneActivity.class);
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    // 勋章
    private void clickMedal() {
        if (checkLogin()) {

            MobclickAgent.onEvent(getApplicationContext(), "my_medal");

            Intent intent = new Intent(MyActivity.this, UserCenterMedalActivity.class);
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    // 专业
    private void clickMajor() {
        if (checkLogin()) {
            Intent intent = new Intent(MyActivity.this, UserMyMajorActivity.class);
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    // 金砖
    private void clickGoldBrick() {
        if (checkLogin()) {

            MobclickAgent.onEvent(getApplicationContext(), "my_money");

            Intent intent = new Intent(MyActivity.this, UserMyGoldBrickActivity.class);
            intent.putExtra("mBuyGoldModel", mBuyGoldModel);
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    private void clickDiscount() {
        // The sign is the MD5 of the user id followed by a fixed suffix, and both the id and the
        // sign are formatted into the coupon page URL opened in the in-app browser.
        if (checkLogin()) {
            // 优惠券
            String user_id = mUserInfo.user_id;
            // 生成MD5标识
            String sign = AppUtils.getMd5(user_id + "YOUR_SIGN_SALT");
            // 生成优惠券地址
            String url = String.format(Constant.H5_Take_Youhuijuan, mUserInfo.user_id, sign);
            Intent intent = new Intent(MyActivity.this, BrowserActivity.class);
            intent.putExtra("BROWSER_URL_INFO", url);
            intent.putExtra("SHARE_OPT_TYPE", 0);
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    // 我的高校
    private void clickUniversity() {
        if (checkLogin()) {

            MobclickAgent.onEvent(getApplicationContext(), "my_uni");

            Intent intent = new Intent(MyActivity.this, MySchoolListActivity.class);
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    // 上神题
    private void clickGodQuestion() {
        if (checkLogin()) {

            MobclickAgent.onEvent(getApplicationContext(), "my_exercise");

            Intent intent = new Intent(MyActivity.this, ForecastMyQuestionActivity.class);
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    /**
     * Logged out, the header opens login directly instead of the popup. Logged in, role "2" opens
     * the teacher center with the user id, and any other role opens the regular user center
     * without extras.
     */
    private void clickHeader() {

        // Does nothing at all when the inherited getUserInfo returns null.
        if (this.getUserInfo() != null) {
            Intent intent = null;

            // 登陆界面
            if (TextUtils.isEmpty(mUserInfo.user_id)) {
                // 点击登录
                goLogin();
            } else {
                if (!TextUtils.isEmpty(mUserInfo.user_id)) {
                    if ("2".equals(mUserInfo.role)) {
                        intent = new Intent(MyActivity.this, CommunityTeacherUserCenterActivity.class);
                        intent.putExtra("user_id", mUserInfo.user_id);
                    } else {
                        MobclickAgent.onEvent(getApplicationContext(), "homepage");

                        intent = new Intent(MyActivity.this, CommunityUserCenterActivity.class);
                    }
                }

                if (intent != null) {
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Same role split as clickHeader, but when logged out it shows the login popup instead of
     * opening the login screen.
     */
    private void clickMypage() {
        if (checkLogin()) {
            // 查看自己主页
            if ("2".equals(mUserInfo.role)) {
                Intent intent = new Intent(MyActivity.this, CommunityTeacherUserCenterActivity.class);
                intent.putExtra("user_id", mUserInfo.user_id);
                startActivity(intent);
            } else {

                MobclickAgent.onEvent(getApplicationContext(), "homepage");

                Intent intent = new Intent(MyActivity.this, CommunityUserCenterActivity.class);
                if (intent != null) {
                    startActivity(intent);
                }
            }
        }
    }

    // 重写返回事件
    @Override
    public void onBackPressed() {
        // While the progress tip is visible, back only hides it and cancels all requests.
        // Otherwise it defers to MainActivity when that is the hosting parent, and finishes this
        // activity when it is not.
        if (getStatusTip().isShowing()) {
            getStatusTip().hideProgress();
            RequestManager.cancelAll();
        } else {
            if (this.getParent() instanceof MainActivity) {
                ((MainActivity) this.getParent()).onBackPressed();
            } else {
                this.finish();
            }
        }
    }

    @Override
    public void InitIndexData(int index) {
        try {
            // Exceptions and Errors from the red dot update are printed so that index switching
            // goes on.
            AppUtils.updateMessageRedDot(this, this.mUserInfo, myMessageReddot);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Detaches the click listeners set in initListener; fields that may be null are checked first.
     */
    private void unRegisterListener() {
        findViewById(R.id.riStudentIcon).setOnClickListener(null);
        findViewById(R.id.tvOpenuname).setOnClickListener(null);
        findViewById(R.id.rlGodQuestion).setOnClickListener(null);

        findViewById(R.id.rlUniversity).setOnClickListener(null);

        findViewById(R.id.rlDiscount).setOnClickListener(null);

        findViewById(R.id.tvSetting).setOnClickListener(null);
        findViewById(R.id.llSetting).setOnClickListener(null);

        findViewById(R.id.rlMyMajor).setOnClickListener(null);

        if (llBuyGold != null) {
            llBuyGold.setOnClickListener(null);
        }

        if (tvLogin != null) {
            tvLogin.setOnClickListener(null);
        }
        findViewById(R.id.rlMyMessage).setOnClickListener(null);
        findViewById(R.id.rlMyPost).setOnClickListener(null);

        if (tvNewGoldBrick != null) {
            tvNewGoldBrick.setOnClickListener(null);
        }
        if (tvNewMyMedal != null) {
            tvNewMyMedal.setOnClickListener(null);
        }

    }

    @Override
    protected void onDestroy() {
        // Listeners, the image memory cache and pending requests are cleared before EventBus
        // unregistration. An exception stops the remaining steps in the try, but System.gc and
        // super.onDestroy still run.
        try {
            unRegisterListener();
            // Clears the memory cache of the shared ImageLoader instance, not only this screen's
            // images.
            ImageLoader.getInstance().clearMemoryCache();
            RequestManager.cancelAll();

            EventBus.getDefault().unregister(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
        super.onDestroy();
    }

    /**
     * Items without an id are ignored. icon_type "0" items are web links opened after the login
     * check. icon_type "1" items are native functions, run only when their id is in
     * supportFunctionIds, and any other id shows an upgrade prompt. Any other icon_type does
     * nothing.
     */
    @Override
    public void onMenuClick(IndexModelFunction function) {
        if (function != null) {
            if (!TextUtils.isEmpty(function.id)) {
                if ("0".equals(function.icon_type)) {
                    if (checkLogin()) {
                        if (!TextUtils.isEmpty(function.url)) {
                            Intent intent = new Intent(this, BrowserActivity.class);
                            intent.putExtra("BROWSER_URL_INFO", function.url);
                            intent.putExtra("SHARE_OPT_TYPE", 0);
                            startActivity(intent);
                        }
                    }
                } else if ("1".equals(function.icon_type)) {
                    if (AppUtils.containsId(supportFunctionIds, function.id)) {
                        int id = -1;
                        try {
                            // A non-numeric id leaves -1, so nothing runs. Of the parsed ids, only
                            // 1 (the shop) has an action; other supported ids do nothing.
                            id = Integer.parseInt(function.id);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (id != -1) {
                            switch (id) {
                                case 1:
                                    clickShop();
                                    break;
                                default:
                                    break;
                            }
                        }

                    } else {
                        TipDialog dialog = new TipDialog(MyActivity.this, R.style.mydialog_dialog);
                        dialog.setMessage(getResources().getString(R.string.not_support_forupgrade));
                        dialog.show();
                    }
                }
            }
        }

    }

}
