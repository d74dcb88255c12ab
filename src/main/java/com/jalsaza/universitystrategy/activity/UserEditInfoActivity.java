/*
 * Lets a user fill in or edit a profile (nickname, signature, province, subject type, gender,
 * graduation year, birthday, avatar, school, phone) and post it to the server. onCreate reads the
 * intent extras, registers with EventBus, builds the views and binds listeners. Binding loads the
 * current profile from the network, or from the interface cache when offline, and once location
 * permission is granted it starts an AMap fix whose coordinates are turned into a province by a
 * further request. Picker dialogs, the area and school screens (which report back through the
 * onEvent handlers) and the album-then-crop flow update the shared fields that saving later sends.
 * Saving validates the input, uploads a cropped avatar first if there is one, then posts the
 * fields and routes the user based on the reply, with the flag extra changing behaviour
 * throughout.
 */
package com.jalsaza.universitystrategy.activity;

import de.greenrobot.event.EventBus;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseActivity2;
import com.jalsaza.universitystrategy.constants.DefaultLocation;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.EventBusModel.OnEdiSchoolEvent;
import com.jalsaza.universitystrategy.model.EventBusModel.OnSelectAreaChangedEvent;
import com.jalsaza.universitystrategy.model.MyInterface.StringResulCallback;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.ProvInfoResModel;
import com.jalsaza.universitystrategy.model.interfaceModel.RegisterResModel;
import com.jalsaza.universitystrategy.model.interfaceModel.UseMyInfoResModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.EmojiSpannableUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ImageUtils;
import com.jalsaza.universitystrategy.utils.FileUtils2;
import com.jalsaza.universitystrategy.utils.LocationOptionUtil;
import com.jalsaza.universitystrategy.utils.PermissionManager;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SelectedItems;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.utils.StatusBarUtil;
import com.jalsaza.universitystrategy.widget.ActionBars;
import com.jalsaza.universitystrategy.widget.ActionSheetDialog;
import com.jalsaza.universitystrategy.widget.NetImageView2;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * 编辑资料
 * flag标志  进入该页面是否从注册界面进入  来判断 返回按钮是否显示
 */
public class UserEditInfoActivity extends BaseActivity2 implements View.OnClickListener,
        ActionSheetDialog.OnSheetItemClickListener {
    /**
     * Request code for the album screen; it is a compile-time constant, so it can serve as a case
     * label in onActivityResult, where the picked file is handed on to the crop step.
     */
    private final int albumRequestCode = 120;
    /**
     * Built lazily on the first grade click by showGradeDialog and reused afterwards, so its year
     * list is fixed at first build.
     */
    private ActionSheetDialog gradeDialog;
    /**
     * Values sent by submitUserInfo. gender is "1" or "0" and subjectType is "1", "2" or "3" when
     * set from the dialogs; an empty string means not chosen and makes validateInput fail.
     */
    private String gender, graduationYear, subjectType;
    /**
     * Sent as prov_id. It starts at 11, is the fallback when parsing overflows, is set to -1 by
     * clearUserInfo, and is replaced by fillArea, applyProvinceName or an area event, whichever
     * runs last.
     */
    private int provinceId = 11;
    /**
     * Sent only when both are non-empty; filled from the profile by fillSchool or from an
     * OnEdiSchoolEvent.
     */
    private String schoolId, schoolName;
    /**
     * Identifies the user in every request and is the input to the token computed by
     * AppUtils.computeUserToken.
     */
    private String userId;
    // 表明是否是从推送接收之后打开的界面
    private boolean fromPush;
    // 表明从哪个界面接转过来的
    private int fromType;
    private EditText signatureEdit, nicknameEdit;
    private TextView areaText, subjectText, genderText, gradeText, birthText,
            remainCountText, schoolText, phoneText;
    /**
     * Initial date of the birthday picker, updated on each pick; birthMonth is zero-based like
     * DatePicker's month.
     */
    private int birthYear, birthMonth, birthDay;
    // 标志 create 说明是从注册界面过来的
    // edit 说明是从编辑界面过来的
    private String flag;
    private NetImageView2 avatarView;
    /**
     * Cropped avatar from the crop result; when non-null, saving uploads it before posting the
     * other fields.
     */
    private Bitmap avatarBitmap;
    // 加载视图
    private ImageView loadingView;
    /**
     * Non-null only between startLocation and stopLocation.
     */
    private AMapLocationClient locationClient = null;

    /**
     * The order matters: flag must be read before initViews decides on the back arrow, and the
     * views must exist before bindListeners attaches listeners and loadUserInfo fills them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();
        setContentView(R.layout.activity_edit_userinfo);
        initViews();
        bindListeners();
    }

    /**
     * 读取来自外界传递的参数
     */
    protected void readIntentExtras() {
        // 生日选择弹框的默认日期为1998年1月1日
        birthYear = 1998;
        // Zero means January, because DatePicker months count from 0.
        birthMonth = 0;
        birthDay = 1;
        // 获取缓存的用户信息
        UserInfoModelNew userInfo = SpUtils.getUserInfo();
        // The flag extra selects the mode: "edit", "create", "three" and others, as tested below
        // and in handleSaveResponse.
        flag = getIntent().getStringExtra("flag");
        // 编辑资料界面中使用是编辑标志，那么直接采用缓存中的用户id
        if ("edit".equals(flag)) {
            // In edit mode the id comes from the cached profile, so userInfo must not be null
            // here.
            userId = userInfo.user_id;
        } else {
            userId = getIntent().getStringExtra("user_id");
        }
        // fromPush and fromType only affect where handleSaveResponse sends the user after a
        // successful save.
        fromPush = getIntent().getBooleanExtra("isPush", false);
        fromType = getIntent().getIntExtra("fromType", 0);
        // 注册事件总线
        EventBus.getDefault().register(this);

        StatusBarUtil.applyStatusBar(this, true);
    }

    public void initViews() {
        loadingView = (ImageView) findViewById(R.id.iv_loading);
        ActionBars actionBar = (ActionBars) findViewById(R.id.action_bar);
        actionBar.adjustStatusBarHeight();
        actionBar.setBackgroundColor(CommonUtils.getAppColor(R.color.color_f5f5f5));
        actionBar.setTitle("编辑个人资料");
        // The back arrow is hidden in create mode, matching onBackPressed, which ignores back
        // presses then.
        if (!"create".equals(flag)) {
            actionBar.setLeftImgBack(this);
        }
        // The right button acts as save; onClick matches it by R.id.right_button, and the save
        // callbacks look it up by that id again to re-enable it.
        TextView confirmView = actionBar.getRightButton();
        confirmView.setText("保存");
        confirmView.setVisibility(View.VISIBLE);
        confirmView.setOnClickListener(this);

        areaText = (TextView) findViewById(R.id.tvSelectArea);
        subjectText = (TextView) findViewById(R.id.tvSubject);

        genderText = (TextView) findViewById(R.id.tvGender);
        gradeText = (TextView) findViewById(R.id.tvGrade);
        birthText = (TextView) findViewById(R.id.tvBirth);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        schoolText = (TextView) findViewById(R.id.tvSchoool);
        remainCountText = (TextView) findViewById(R.id.tvRemainNumber);
        signatureEdit = (EditText) findViewById(R.id.etSignature);
        nicknameEdit = (EditText) findViewById(R.id.etNickName);
        avatarView = (NetImageView2) findViewById(R.id.userHeader);
        avatarView.setOval(true);
        // A default icon shows until fillAvatar sets the profile image or a crop replaces it.
        avatarView.setImageResource(R.drawable.topic_default_header_icon);
    }

    private void bindListeners() {
        findViewById(R.id.rlSelectArea).setOnClickListener(this);
        findViewById(R.id.rlSelectSubject).setOnClickListener(this);
        findViewById(R.id.rlSelectGender).setOnClickListener(this);
        findViewById(R.id.rlSelectGrade).setOnClickListener(this);
        findViewById(R.id.rlBirth).setOnClickListener(this);
        findViewById(R.id.rl_phone).setOnClickListener(this);
        findViewById(R.id.rl_school).setOnClickListener(this);
        avatarView.setOnClickListener(this);
        signatureEdit.addTextChangedListener(signatureWatcher);

        // Runs after the listeners are attached, so text set by fillSignature already updates the
        // remaining-characters counter.
        loadUserInfo();

        // When this call returns true, location starts at once; otherwise the result arrives in
        // onRequestPermissionsResult under the same request code.
        if (PermissionManager.getInstance().
                requestLocationPermission(UserEditInfoActivity.this, PermissionManager.getInstance().storageRequestCode)) {
            startLocation();
        }
    }

    /**
     * Handles the reply to the request made in bindListeners: it starts location if the permission
     * is now held, or shows a tip that the position cannot be saved.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        if (requestCode == PermissionManager.getInstance().storageRequestCode) {
            if (PermissionManager.getInstance().hasLocationPermission(UserEditInfoActivity.this)) {
                startLocation();
            }else {
                CommonUtils.showErrorTip(UserEditInfoActivity.this,"拒绝授权 高考君将无法为你保存位置");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Creates a fresh client on each call and wires it to locationListener; the listener stops the
     * client after its first successful fix.
     */
    private void startLocation() {
        // 初始化AMapLocationClient
        locationClient = new AMapLocationClient(getApplicationContext());
        // 初始化locationOption对象
        AMapLocationClientOption locationOption = LocationOptionUtil.getDefaultOption();
        // 设置定位参数
        locationClient.setLocationOption(locationOption);
        // 设置定位监听
        locationClient.setLocationListener(locationListener);
        // 启动位置定位
        locationClient.startLocation();
    }

    /**
     * Location is stopped before super.onDestroy so the client does not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        stopLocation();
        super.onDestroy();
    }

    /**
     * Called from the listener, onStop and onDestroy; once locationClient is null, later calls do
     * nothing.
     */
    private void stopLocation() {
        if (locationClient != null) {
            // 停止定位监听
            locationClient.unRegisterLocationListener(locationListener);
            if (locationClient.isStarted()) {
                locationClient.stopLocation();
            }

            locationListener = null;
            locationClient = null;
        }
    }

    /**
     * Holds the province found for the current coordinates, with the id still as text until
     * applyProvinceName parses it.
     */
    private class ProvinceInfo {
        String provinceName;
        String provinceId;
    }

    /**
     * Stays null until a province lookup succeeds.
     */
    private ProvinceInfo province;
    /**
     * Only a non-null fix with error code 0 is used. Its coordinates go into DefaultLocation,
     * which the school click passes to LocSchoolActivity, and the client is stopped so the
     * province lookup runs once.
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (location != null && location.getErrorCode() == 0) {
                requestProvinceByLocation(location.getLatitude(), location.getLongitude());
                DefaultLocation.defaultLatitude = location.getLatitude();
                DefaultLocation.defaultLongitude = location.getLongitude();
                stopLocation();
            }
        }
    };

    // 根据经纬度获取所在省份
    private void requestProvinceByLocation(double latitude, double longitude) {
        // The latitude and longitude are put into the province lookup URL.
        String url = HttpUtils.formatUrl(AppConstants.PROVINCE_BY_LOCATION_URL, latitude, longitude);
        HttpUtils.getInstance().get(url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                ProvInfoResModel provInfoResModel = HttpUtils.parseJson(response, ProvInfoResModel.class);
                // Success requires a parsed model, a non-null res and errcode "0"; anything else
                // shows the JSON error tip.
                if (provInfoResModel != null && provInfoResModel.res != null && "0".equals(provInfoResModel.errcode)) {
                    province = new ProvinceInfo();
                    province.provinceId = provInfoResModel.res.prov_id;
                    province.provinceName = provInfoResModel.res.prov_name;

                    // Shows the province only outside edit mode; see applyProvinceName.
                    applyProvinceName();

                    // 保存位置信息
                    SpUtils.saveGpsProvince(provInfoResModel.res.prov_id,
                            provInfoResModel.res.prov_name);
                } else {
                    // The GPS province is saved above in every mode, even edit, where it is not
                    // shown.
                    CommonUtils.showErrorTip(UserEditInfoActivity.this, R.string.info_json_error);
                }
            }
        }).setTag(UserEditInfoActivity.this.toString());
    }

    /**
     * In edit mode the located province is ignored, so the saved profile keeps its own. Otherwise
     * the name is shown and the id is parsed only if it is all digits, for example "44" becomes
     * 44, while "4a" leaves provinceId as it was. Whichever of this and fillArea runs last decides
     * the area shown.
     */
    private void applyProvinceName() {
        if (province != null) {
            if ("edit".equals(flag)) {
                // 不处理
            } else {
                if (!TextUtils.isEmpty(province.provinceId)) {
                    areaText.setText(province.provinceName);
                    if (!TextUtils.isEmpty(province.provinceId) && province.provinceId.matches("[0-9]+")) {
                        try {
                            // The digit check means only overflow can throw, for example
                            // "99999999999", which falls back to 11.
                            provinceId = Integer.parseInt(province.provinceId);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            provinceId = 11;
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取用户信息
     */
    protected void loadUserInfo() {
        // Without a user id nothing is loaded and the fields keep their empty layout values.
        if (!TextUtils.isEmpty(userId)) {
            // The same URL is the cache key, so the offline path can find the last stored reply.
            String url = HttpUtils.formatUrl(AppConstants.USER_INFO_URL, userId, AppUtils.computeUserToken(userId));

            // Offline, the last cached reply for this URL is replayed through the same handler,
            // and no loading indicator is shown.
            if (!AppUtils.isNetworkConnected()) {
                loadCachedUserInfo(url);
                return;
            }

            showLoading(true);
            HttpUtils.getInstance().get(url, new ResponseListener() {

                @Override
                public void onResponse(String response) {
                    showLoading(false);
                    handleUserInfoResponse(response);
                    // The raw reply is cached whatever its errcode, and only after it has been
                    // handled.
                    InterfaceCacheDao.getInstance().saveJson(url, response);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // The spinner is hidden on failure; the fields keep whatever they showed
                    // before.
                    super.onErrorResponse(error);
                    showLoading(false);
                }
            }).setTag(toString());
        }
    }

    /**
     * Shows the loading view and starts its frame animation, or stops the animation and hides the
     * view; errors from start or stop are printed and ignored.
     */
    private void showLoading(boolean show) {
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingView.getDrawable();
        try {
            if (show) {
                loadingView.setVisibility(View.VISIBLE);
                animationDrawable.start();
            } else {
                animationDrawable.stop();
                loadingView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cached JSON goes through the same handler as a network reply, so parse and errcode handling
     * are identical.
     */
    private void loadCachedUserInfo(String uri) {
        String cachedJson = InterfaceCacheDao.getInstance().getJson(uri);
        handleUserInfoResponse(cachedJson);
    }

    /**
     * There are three outcomes: an unparsable reply shows the JSON error tip, an errcode other
     * than "0" shows the server's errmsg, and otherwise the profile is cached and shown. A null
     * res does nothing.
     */
    private void handleUserInfoResponse(String response) {
        UseMyInfoResModel resModel = HttpUtils.parseJson(response, UseMyInfoResModel.class);
        if (resModel == null) {
            CommonUtils.showErrorTip(UserEditInfoActivity.this, R.string.info_json_error);
        } else if (!"0".equals(resModel.errcode)) {
            CommonUtils.showErrorTip(UserEditInfoActivity.this, resModel.errmsg);
        } else {
            if (resModel.res != null) {
                // 这里缓存用户信息
                if ("edit".equals(flag) && !AppUtils.isCollectionEmpty(resModel.res.center)) {
                    SpUtils.saveUserInfo(resModel.res.center.get(0));
                } else {
                    // 否则缓存空的用户信息
                    SpUtils.saveUserInfo(new UserInfoModelNew());
                }
                fillUserInfo(resModel);
            }
        }
    }

    /**
     * Outside edit mode the birthday label is blanked after filling, so a new user must pick a
     * date before validateInput passes.
     */
    private void fillUserInfo(UseMyInfoResModel response) {
        fillUserInfoFields(response);

        if (!"edit".equals(flag)) {
            birthText.setText("");
        }
    }

    /**
     * Only the first center entry is used; a missing reply, res, list or entry clears every field
     * instead.
     */
    private void fillUserInfoFields(UseMyInfoResModel response) {
        if (response == null || response.res == null
                || AppUtils.isCollectionEmpty(response.res.center) || response.res.center.get(0) == null) {
            // 清掉可能存在的用户信息
            clearUserInfo();
            return;
        }
        UserInfoModelNew userInfo = response.res.center.get(0);
        if (userInfo != null) {
            fillSignature(userInfo);
            fillNickname(userInfo);
            fillArea(userInfo);
            subjectText.setText(resolveSubjectName(userInfo));
            fillGender(userInfo);
            fillGraduationYear(userInfo);
            fillBirthday(userInfo);
            fillAvatar(userInfo);
            fillSchool(userInfo);
            fillPhone(userInfo);
        }
    }

    private void fillPhone(UserInfoModelNew userInfo) {
        if (userInfo != null) {
            phoneText.setText(userInfo.mobile);
        }
    }

    /**
     * Only a complete id-and-name pair replaces the current school; otherwise earlier values stay.
     */
    private void fillSchool(UserInfoModelNew userInfo) {
        if (userInfo != null && !TextUtils.isEmpty(userInfo.school_id) && !TextUtils.isEmpty(userInfo.school_name)) {
            schoolId = userInfo.school_id;
            schoolName = userInfo.school_name;
            schoolText.setText(userInfo.school_name);
        }
    }

    private void fillAvatar(UserInfoModelNew userInfo) {
        if (userInfo != null) {
            // An empty avatar URL falls back to the default icon.
            if (TextUtils.isEmpty(userInfo.avatar)) {
                avatarView.setImageResource(R.drawable.topic_default_header_icon);
            } else {
                avatarView.setImageUrl(userInfo.avatar);
            }
        }
    }

    /**
     * The server keeps the birthday as four characters, month then day; "0315" is shown as
     * "03月15日", and any other length is shown as empty. formatBirthday turns the label back into
     * this form.
     */
    private void fillBirthday(UserInfoModelNew userInfo) {
        if (userInfo != null) {
            String displayBirth = userInfo.birth;
            if (displayBirth != null && displayBirth.length() == 4) {
                displayBirth = displayBirth.substring(0, 2) + "月"
                        + displayBirth.substring(2, 4) + "日";
            } else {
                displayBirth = "";
            }
            birthText.setText(displayBirth);
        }
    }

    /**
     * graduationYear keeps the raw value even when the label is blanked, so "0" is stored while
     * nothing is shown.
     */
    private void fillGraduationYear(UserInfoModelNew userInfo) {
        if (userInfo != null) {
            graduationYear = userInfo.graduation_year;
            if (TextUtils.isEmpty(graduationYear) || "0".equals(graduationYear)) {
                gradeText.setText("");
            } else {
                gradeText.setText(graduationYear);
            }
        }

    }

    /**
     * "1" shows 男 and any other non-empty value shows 女; gender keeps the raw server value.
     */
    private void fillGender(UserInfoModelNew userInfo) {
        if (userInfo != null) {
            gender = userInfo.gender;
            if (TextUtils.isEmpty(userInfo.gender)) {
                genderText.setText("");
            } else {
                genderText.setText("1".equals(gender) ? "男" : "女");
            }
        }
    }

    /**
     * The province name is always shown, while the id is parsed only when it is all digits;
     * otherwise the previous provinceId stays.
     */
    private void fillArea(UserInfoModelNew userInfo) {
        if (userInfo != null) {
            final String provinceName = userInfo.prov_name;
            if (!TextUtils.isEmpty(userInfo.prov_id) && userInfo.prov_id.matches("[0-9]+")) {
                try {
                    provinceId = Integer.parseInt(userInfo.prov_id);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    provinceId = 11;
                }
            }
            areaText.setText(provinceName);
        }
    }

    /**
     * The cursor goes to the end of the nickname so typing continues after it.
     */
    private void fillNickname(UserInfoModelNew userInfo) {
        if (userInfo != null) {
            nicknameEdit.setText(userInfo.nickname);
            if (!TextUtils.isEmpty(userInfo.nickname) && userInfo.nickname.length() > 0) {
                moveCursorToEnd(nicknameEdit, userInfo.nickname.length());
            }
        }
    }

    /**
     * The signature is trimmed and converted to an emoji spannable; the cursor uses the
     * spannable's own length, which can differ from the raw string's.
     */
    private void fillSignature(UserInfoModelNew userInfo) {
        String signature = userInfo != null && !TextUtils.isEmpty(userInfo.signature) ? userInfo.signature.trim() : "";
        signatureEdit.setText(EmojiSpannableUtils.toEmojiSpannable(signature, false));
        if (!TextUtils.isEmpty(signatureEdit.getText()) && signatureEdit.getText().length() > 0) {
            moveCursorToEnd(signatureEdit, signatureEdit.getText().length());
        }
    }

    /**
     * Besides returning the label, this sets subjectType: "1" is 文科, "2" is 理科, and any other
     * non-empty code is 不分文理. Missing data gives empty values, which validateInput then rejects.
     */
    private String resolveSubjectName(UserInfoModelNew userInfo) {
        String subjectName;
        if (userInfo == null || TextUtils.isEmpty(userInfo.subtype)) {
            subjectType = "";
            subjectName = "";
        } else {
            subjectType = userInfo.subtype;
            switch (userInfo.subtype) {
                case "1":
                    subjectName = "文科";
                    break;
                case "2":
                    subjectName = "理科";
                    break;
                default:
                    subjectName = "不分文理";
                    break;
            }
        }
        return subjectName;
    }

    /**
     * Resets the inputs and the shared values to their unset forms, with provinceId at -1; the
     * avatar image is left as it is.
     */
    private void clearUserInfo() {
        signatureEdit.setText("");
        nicknameEdit.setText("");
        provinceId = -1;
        areaText.setText("");
        subjectType = "";
        subjectText.setText("");
        gender = "";
        genderText.setText("");
        graduationYear = "";
        gradeText.setText("");
        birthText.setText("");
        schoolText.setText("");
        phoneText.setText("");
    }

    /**
     * 设置Edittext的光标到编辑文本的末尾
     */
    public void moveCursorToEnd(EditText editText, int length) {
        try {
            editText.setSelection(length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches every click by view id, including the action bar's right button (save) and left
     * image (back).
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_button:
                // 保存用户
                saveUserInfo(v);
                break;
            case R.id.userHeader:
                // Clearing the shared selection first means the album result holds only this
                // single pick, which maxNums limits to 1.
                SelectedItems.clearSelected();
                Intent intent = new Intent(UserEditInfoActivity.this,
                        AlbumActivity.class).putExtra("maxNums", 1);
                startActivityForResult(intent, albumRequestCode);
                break;
            case R.id.rlSelectGender:
                showGenderDialog();
                break;
            case R.id.rlBirth:
                // With the Activity-managed dialog API, onCreateDialog runs only the first time
                // for id 0 and the dialog is reused afterwards.
                showDialog(0);
                break;
            case R.id.rlSelectGrade:
                // showGradeDialog only builds the dialog; the tag set next is what onItemClick
                // checks to recognise a grade choice.
                showGradeDialog();
                gradeDialog.setListenerTag(R.id.rlSelectGrade);
                gradeDialog.show();
                break;
            case R.id.rlSelectArea:
                // The current provinceId is passed for preselection; the choice returns through
                // OnSelectAreaChangedEvent.
                startActivity(new Intent(UserEditInfoActivity.this,
                        SelectAreaActivity.class).putExtra("SELECT_AREA_SELECTID",
                        provinceId));
                break;
            case R.id.rlSelectSubject:
                showSubjectDialog();
                break;
            case R.id.rl_school:
                // The last coordinates from the location listener are passed on; the chosen school
                // returns through OnEdiSchoolEvent.
                startActivity(new Intent(this, LocSchoolActivity.class).
                        putExtra("longitude", DefaultLocation.defaultLongitude).
                        putExtra("latitude", DefaultLocation.defaultLatitude));
                break;
            case R.id.rl_phone: {
                // Records an analytics event for opening the phone screen.
                MobclickAgent.onEvent(getApplicationContext(), "my_phone");
                // 修改手机号码
                String phone = phoneText != null ? phoneText.getText().toString() : "";
                Intent bindPhoneIntent = new Intent(this, UserBindPhoneActivity.class).putExtra("phone", phone);
                startActivity(bindPhoneIntent);
            }
            break;
            // In create mode onBackPressed does nothing, so this arrow has no effect there.
            case R.id.left_image:
                onBackPressed();
                break;
        }
    }

    /**
     * Runs only if validation passes. Without a new avatar the fields are posted directly;
     * otherwise the avatar is uploaded first and its callback posts them.
     */
    private void saveUserInfo(View v) {
        if (validateInput()) {
            // Disabled to block repeated saves while requests run. It is enabled again once a
            // request ends or the avatar upload cannot start.
            v.setEnabled(false);
            try {
                if (avatarBitmap == null) {
                    showLoading(true);
                    submitUserInfo();
                } else {
                    uploadAvatar(v);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A new dialog is built on each click. Items are numbered from 1 in the order added, so 1 (男)
     * stores "1" and 2 (女) stores "0".
     */
    private void showGenderDialog() {
        new ActionSheetDialog(UserEditInfoActivity.this)
                .addItem("男", ActionSheetDialog.SheetItemColor.Black)
                .addItem("女", ActionSheetDialog.SheetItemColor.Black)
                .setOnItemClickListener(new ActionSheetDialog.OnSheetItemClickListener() {

                    @Override
                    public void onItemClick(int which, int tag, String value) {
                        if (which == 1) {
                            genderText.setText("男");
                            gender = "1";
                        } else if (which == 2) {
                            genderText.setText("女");
                            gender = "0";
                        }
                    }
                }).build().setCancelable(true).show();
    }

    /**
     * Item order and codes differ: item 1 (理科) stores "2", item 2 (文科) stores "1", and item 3
     * stores "3", matching the codes read by resolveSubjectName.
     */
    private void showSubjectDialog() {
        new ActionSheetDialog(UserEditInfoActivity.this)
                .addItem("理科", ActionSheetDialog.SheetItemColor.Black)
                .addItem("文科", ActionSheetDialog.SheetItemColor.Black)
                .addItem("不分文理", ActionSheetDialog.SheetItemColor.Black)
                .setOnItemClickListener(new ActionSheetDialog.OnSheetItemClickListener() {

                    @Override
                    public void onItemClick(int which, int tag, String value) {
                        if (which == 2) {
                            subjectText.setText("文科");
                            subjectType = "1";
                        } else if (which == 1) {
                            subjectText.setText("理科");
                            subjectType = "2";
                        } else if (which == 3) {
                            subjectText.setText("不分理科");
                            subjectType = "3";
                        }
                    }
                }).build().setCancelable(true).show();
    }

    /**
     * The dialog is built once, with the current year Y fixed at that moment; its items run from
     * Y-10 to Y+9, twenty in all, since the upper bound is excluded.
     */
    private void showGradeDialog() {
        if (gradeDialog == null) {
            gradeDialog = new ActionSheetDialog(UserEditInfoActivity.this);
            gradeDialog.setOnItemClickListener(UserEditInfoActivity.this);
            // 提供当前年份前后十年
            int nowYear = Calendar.getInstance().get(Calendar.YEAR);
            for (int i = nowYear - 10; i < nowYear + 10; i++) {
                gradeDialog.addBlueItem(i + "");
            }
            gradeDialog.build();
            gradeDialog.setCancelable(true);
        }
    }

    /**
     * Called only by the grade dialog, which is the only one given this activity as its listener;
     * the item text becomes the graduation year.
     */
    @Override
    public void onItemClick(int which, int tag, String value) {
        if (tag == R.id.rlSelectGrade) {
            graduationYear = value;
            gradeText.setText(value);
        }
    }

    /**
     * The id is ignored; the picker opens at the birth fields. The year is dropped from the label
     * and the month is shifted to one-based, so monthOfYear 2 and day 5 give "3月5日".
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        return new DatePickerDialog(UserEditInfoActivity.this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                birthYear = year;
                birthMonth = monthOfYear;
                birthDay = dayOfMonth;
                birthText.setText((birthMonth + 1) + "月" + birthDay + "日");
            }
        }, birthYear, birthMonth, birthDay);
    }

    /**
     * Posts every field as a form map. Signature, nickname and school name are URL-encoded, and
     * the birthday label is converted to its four-digit form. Both callbacks hide the spinner and
     * re-enable the save button.
     */
    private void submitUserInfo() {
        String signature = URLEncoder.encode(signatureEdit.getText().toString()
                .trim());
        String nickname = URLEncoder.encode(nicknameEdit.getText().toString()
                .trim());
        String birthString = formatBirthday(birthText.getText().toString()
                .trim());
        String uri = AppConstants.SAVE_USER_INFO_URL;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", userId);
        params.put("gkptoken", AppUtils.computeUserToken(userId));
        params.put("prov_id", String.valueOf(provinceId));
        params.put("subtype", subjectType);
        params.put("gender", gender);
        params.put("graduation_year", graduationYear);
        params.put("birth", birthString);
        params.put("signature", signature);
        params.put("nickname", nickname);
        if (!TextUtils.isEmpty(schoolId) && !TextUtils.isEmpty(schoolName)) {
            params.put("school_id", schoolId);
            params.put("school_name", URLEncoder.encode(schoolName));
        }
        HttpUtils.getInstance().post(uri, params, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                showLoading(false);
                UserEditInfoActivity.this.findViewById(R.id.right_button).setEnabled(true);
                handleSaveResponse(response);
                // The save reply is cached under the save URL after handling.
                InterfaceCacheDao.getInstance().saveJson(uri, response);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                showLoading(false);
                UserEditInfoActivity.this.findViewById(R.id.right_button).setEnabled(true);
            }
        }).setTag(toString());
    }

    /**
     * Checks are made in order, and the first failure shows its tip: a trimmed nickname of 1 to 20
     * characters, a non-empty area label, subject, gender, graduation year and birthday label, and
     * an untrimmed signature of at most 50 characters.
     */
    private boolean validateInput() {
        boolean validate = false;
        if (TextUtils.isEmpty(nicknameEdit.getText().toString().trim())) {
            CommonUtils.showErrorTip(UserEditInfoActivity.this,
                    R.string.user_completeinfo_lack);
        } else if (nicknameEdit.getText().toString().trim().length() > 20) {
            CommonUtils.showErrorTip(UserEditInfoActivity.this, R.string.user_completeinfo_lack);
        } else if (TextUtils.isEmpty(areaText.getText().toString())) {
            CommonUtils.showErrorTip(UserEditInfoActivity.this,
                    R.string.user_completeinfo_lack);
        } else if (TextUtils.isEmpty(subjectType)) {
            CommonUtils.showErrorTip(UserEditInfoActivity.this,
                    R.string.user_completeinfo_lack);
        } else if (TextUtils.isEmpty(gender)) {
            CommonUtils.showErrorTip(UserEditInfoActivity.this,
                    R.string.user_completeinfo_lack);
        } else if (TextUtils.isEmpty(graduationYear)) {
            CommonUtils.showErrorTip(UserEditInfoActivity.this,
                    R.string.user_completeinfo_lack);
        } else if (TextUtils.isEmpty(birthText.getText().toString())) {
            CommonUtils.showErrorTip(UserEditInfoActivity.this,
                    R.string.user_completeinfo_lack);
        } else if (signatureEdit.getText().toString().length() > 50) {
            CommonUtils.showErrorTip(UserEditInfoActivity.this,
                    R.string.user_signature_toolong);
        } else {
            validate = true;

        }
        return validate;
    }

    /**
     * Unlike the other replies, success here means state "1". The returned profile is cached, and
     * only is_complete "0" leads on: fromType 1 goes back, push or create or three modes open
     * MainActivity, and other cases show a toast, go back and post "edit_userinfo".
     */
    private void handleSaveResponse(String response) {
        RegisterResModel registerResModel = HttpUtils.parseJson(response, RegisterResModel.class);
        if (registerResModel == null) {
            CommonUtils.showErrorTip(UserEditInfoActivity.this, R.string.info_json_error);
        } else if (!"1".equals(registerResModel.state)) {
            CommonUtils.showErrorTip(UserEditInfoActivity.this, registerResModel.errmsg);
        } else {
            if (registerResModel.res != null) {
                SpUtils.saveUserInfo(registerResModel.res);
                if ("0".equals(registerResModel.res.is_complete)) {
                    if (fromType == 1) {
                        onBackPressed();
                    } else {
                        if (fromPush || "create".equals(flag)
                                || "three".equals(flag)) {
                            Intent main = new Intent(UserEditInfoActivity.this, MainActivity.class);
                            // NEW_TASK together with CLEAR_TASK removes the activities already in
                            // the task, this one included, before MainActivity starts.
                            main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(main);
                        } else {
                            CommonUtils.showToast("修改成功");
                            onBackPressed();
                            // Subscribers receive the plain string "edit_userinfo" as the event.
                            EventBus.getDefault().post("edit_userinfo");
                        }
                    }
                } else {
                    CommonUtils.showErrorTip(UserEditInfoActivity.this, R.string.user_completeinfo_lack);
                }
            }
        }
    }

    /**
     * Turns the label back into four digits: any part up to the last 年 is dropped, the last
     * character is removed when 日 is present, and the rest is split on 月 and padded. For example
     * "3月5日" becomes "3月5", then ["3","5"], then "0305". A label without 月 gives "".
     */
    private String formatBirthday(String birthdayDisplay) {
        // 不要年，只要月和日
        if (birthdayDisplay.contains("年")) {
            birthdayDisplay = birthdayDisplay.substring(birthdayDisplay
                    .lastIndexOf("年") + 1);
        }

        String month = "";
        String day = "";
        if (birthdayDisplay.contains("日")) {
            birthdayDisplay = birthdayDisplay.substring(0, birthdayDisplay
                    .length() - 1);
        }
        if (birthdayDisplay.contains("月")) {
            String[] array = birthdayDisplay.split("月");
            month = padTwoDigits(array[0]);
            day = padTwoDigits(array[1]);
        }
        return month + day;
    }

    /**
     * 如果是个位数，前面补0
     */
    private String padTwoDigits(String numString) {
        return numString.length() == 1 ? "0" + numString : numString;
    }

    /**
     * Writes the bitmap to header.jpg and uploads that file, with type 0 in edit mode and 1
     * otherwise. Only errcode "0" with state "1" chains into submitUserInfo, whose callbacks
     * re-enable the button; every other branch hides the spinner and re-enables it here.
     */
    private void uploadAvatar(final View view) {
        FileUtils2.saveBitmap(avatarBitmap, "header.jpg");
        String imgPath = FileUtils2.getExistingImagePath("header.jpg");
        if (!TextUtils.isEmpty(imgPath)) {
            File imgFile = new File(imgPath);
            if (imgFile.exists()) {
                String uri = AppConstants.UPLOAD_AVATAR_URL;
                int type = 1;
                // 编辑资料时类型为0，否则为1
                if (flag != null && "edit".equals(flag)) {
                    type = 0;
                }
                showLoading(true);
                AppUtils.uploadImage(userId, String.valueOf(type), imgFile,
                        uri, new StringResulCallback() {

                            @Override
                            public void onStringResul(String result,
                                                      boolean isSuccess) {
                                if (isSuccess) {
                                    InterfaceResponseBase resModel = HttpUtils.parseJson(result, InterfaceResponseBase.class);
                                    if (resModel == null) {
                                        view.setEnabled(true);
                                        showLoading(false);
                                        CommonUtils.showErrorTip(UserEditInfoActivity.this, R.string.info_json_error);
                                    } else if (!"0".equals(resModel.errcode)) {
                                        view.setEnabled(true);
                                        showLoading(false);
                                        CommonUtils.showErrorTip(UserEditInfoActivity.this, resModel.errmsg);
                                    } else {
                                        if ("1".equals(resModel.state)) {
                                            submitUserInfo();
                                        } else {
                                            showLoading(false);
                                            view.setEnabled(true);
                                            CommonUtils.showErrorTip(UserEditInfoActivity.this, "修改用户头像失败");
                                        }
                                    }
                                } else {
                                    showLoading(false);
                                    view.setEnabled(true);
                                    CommonUtils.showErrorTip(UserEditInfoActivity.this, "修改用户头像失败");
                                }
                            }
                        });
                // The callback now owns re-enabling the button, so the line below is skipped.
                return;
            }
        }
        // Reached when the saved file cannot be found; the button is re-enabled and no request is
        // made.
        view.setEnabled(true);
    }

    /**
     * An album result starts a crop of the first picked file under request code 130; the crop
     * result carries the bitmap in its extras under "data". A cancelled album result returns
     * without calling super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 上传图片
            case albumRequestCode:
                if (resultCode == RESULT_OK) {
                    try {
                        ArrayList<String> selected = SelectedItems.getSelected();
                        if (selected.size() > 0) {
                            String filePath = selected.get(0);
                            startCrop(Uri.fromFile(new File(filePath)), 130);
                        }
                        // Cleared after the crop starts, so the shared selection does not carry
                        // over to a later pick.
                        SelectedItems.clearSelected();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                } else {
                    return;
                }
                break;
            // 剪切图片
            case 130:
                try {
                    // Any exception here, for example from a crop result without data, is printed
                    // and the earlier preview stays.
                    avatarBitmap = data.getExtras().getParcelable("data");
                    if (avatarBitmap != null) {
                        avatarView.setImageBitmap(avatarBitmap);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 选择地区后更新地区的id和地区的名称
     */
    public void onEvent(OnSelectAreaChangedEvent event) {
        provinceId = event.areaID;
        areaText.setText(event.areaName);
    }

    /**
     * Events without a school id are ignored, so the current school stays.
     */
    public void onEvent(OnEdiSchoolEvent event) {
        if (event != null) {
            if (!TextUtils.isEmpty(event.sch_id)) {
                schoolId = event.sch_id;
                schoolName = event.sch_name;
                schoolText.setText(event.sch_name);
            }
        }
    }

    /**
     * Keeps the counter under the signature at 50 minus the current length, so 12 characters show
     * 38 left. No cap is applied here; the 50-character limit is enforced in validateInput.
     */
    private TextWatcher signatureWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() == 0) {
                remainCountText.setText("最多50个字");
            } else {
                remainCountText.setText("还可再输入"
                        + (50 - s.length()) + "字");
            }
        }
    };

    /**
     * Launches the system crop action for a 1:1 image scaled to 300 by 300; return-data true makes
     * the bitmap come back in the result extras.
     */
    public void startCrop(Uri uri, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Leaving the screen abandons any pending fix, through the same stopLocation used in
     * onDestroy.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopLocation();
    }

    /**
     * In create mode back presses are ignored, so the user must save to leave; otherwise RESULT_OK
     * is set before the normal back handling.
     */
    @Override
    public void onBackPressed() {
        if (!"create".equals(flag)) {
            setResult(RESULT_OK);
            super.onBackPressed();
        }
    }

    /**
     * Every finish() of this activity also clears the shared album selection and its pending
     * state.
     */
    @Override
    public void finish() {
        super.finish();
        SelectedItems.clearSelected();
        SelectedItems.clearPending();
    }
}
