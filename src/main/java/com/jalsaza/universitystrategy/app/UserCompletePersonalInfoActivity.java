/*
 * Drives a profile form where a user fills in nickname, province, arts/science track, gender,
 * grade, birthday and signature, can replace the avatar, and submits it all to the server. On
 * creation it loads the current profile, from the network or, when offline, from the cache keyed
 * by URL, and fills the form according to the "flag" intent extra; a GPS fix resolved to a
 * province by a server lookup can prefill the area. Picker popups, the date dialog and area events
 * each write a visible label and a backing field (subtype, gender, grade, selectAreaID), and
 * submission reads the fields rather than the labels. Image capture is a chain of activity results
 * ending in a crop, after which either the avatar is uploaded before the form or a face photo goes
 * to a separate face-analysis upload. One isLoading flag stops the profile load, the submission
 * and the face upload from overlapping.
 */
package com.jalsaza.universitystrategy.app;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKGeneralListener;
import de.greenrobot.event.EventBus;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.RequestCallback;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.EventBusModel.onFinishPageEvent;
import com.jalsaza.universitystrategy.model.EventBusModel.onSelectAreaChangedEvent;
import com.jalsaza.universitystrategy.model.EventBusModel.onUserLoginEvent;
import com.jalsaza.universitystrategy.model.MyInterface.StringResulCallback;
import com.jalsaza.universitystrategy.model.MyInterface.UserBrushFaceResponsModel;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.ProvInfoResponseModel;
import com.jalsaza.universitystrategy.model.interfaceModel.UseMyInfoModel;
import com.jalsaza.universitystrategy.model.interfaceModel.UseMyInfoResponseModel;
import com.jalsaza.universitystrategy.model.interfaceModel.UserRegisterResponseModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.util.CacheManager;
import com.jalsaza.universitystrategy.util.FaceImageUploader;
import com.jalsaza.universitystrategy.util.LogUtil;
import com.jalsaza.universitystrategy.util.UserInfoStore;
import com.jalsaza.universitystrategy.widget.GenderPickerPopup;
import com.jalsaza.universitystrategy.widget.GradePickerPopup;
import com.jalsaza.universitystrategy.widget.HeaderSelectPopup;
import com.jalsaza.universitystrategy.widget.RoundedImageView;
import com.jalsaza.universitystrategy.widget.SubjectPickerPopup;
import com.jalsaza.universitystrategy.widget.ToastUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the popup listener interfaces itself, so each picker reports back through one of the
 * On...Click methods below, which set the matching backing field and label together.
 */
public class UserCompletePersonalInfoActivity extends mBaseActivity implements View.OnClickListener,
		GenderPickerPopup.OnGenderSelectListener, GradePickerPopup.OnGradeSelectListener,
		HeaderSelectPopup.OnSelectPicListener, SubjectPickerPopup.OnSubjectSelectListener{

	private TextView tvBack;
	/**
	 * Shows how many of the 50 allowed signature characters are left; the TextWatcher in
	 * initListener keeps it current.
	 */
	TextView tvRemainNumber;		//剩余字数
	private TextView tvSelectArea;			//地区
	private TextView tvSubject;			//选科
	private TextView tvGender;				//性别
	private TextView tvGrade;				//年级
	TextView tvBirth;				//生日
	private EditText etNickName; 			//昵称
	private EditText etSignature;		//签名
	private RoundedImageView userHeader;	//头像
	/**
	 * Request codes for startActivityForResult, dispatched in onActivityResult;
	 * FLAG_CAMERA_EDIT_CUT is also reused as the result code set when profile completion succeeds.
	 */
	private final int FLAG_CAMERA = 110; 		//相机
	private final int FLAG_ALBUM = 120;		//相册
	private final int FLAG_CUT = 130;			//裁剪
	private final int FLAG_CAMERA_EDIT = 140;
	private final int FLAG_CAMERA_EDIT_CUT = 150;
	private HeaderSelectPopup mSelectHeader;// 选择头像 弹出控件
	/**
	 * Seed values for the date dialog; the month is zero-based as DatePickerDialog expects, so
	 * init's 0 means January. Picking a date does not write back to these fields.
	 */
	int mYear;
	int mMonth;
	int mDay;
	/**
	 * "edit" means editing an existing profile (back allowed, tags and signature shown, no GPS),
	 * "three" prefills from the first server entry, and any other value or null is treated as
	 * first-time completion.
	 */
	private String flag;
	private String user_id;
	private String mType;
	/**
	 * Path of the file the camera writes to; set before capture is launched and read back under
	 * FLAG_CAMERA.
	 */
	private String headerFilePath;
	/**
	 * These hold server codes, not labels; an empty string means not chosen, and initCompleteData
	 * refuses to submit while any of them is empty.
	 */
	private String subtype = "";
	private String gender = "";
	private String grade = "";
	/**
	 * Shared guard: set in the onStart callbacks (or directly in brushFace) and cleared when a
	 * request finishes or fails.
	 */
	boolean isLoading = false;
	/**
	 * Province id sent as prov_id. It starts at 11 and becomes -1 when setEmptyData clears the
	 * form, which blocks submission until an area event or the GPS lookup sets it again.
	 */
	private int selectAreaID = 11;
	
	private RelativeLayout rlTagContent;	//标签父布局
	private TextView tvTag1;
	private TextView tvTag2;
	private TextView tvTag3;
	private TextView tvTag4;
	private TextView tvTag5;
	private TextView tvTag6;
	private RelativeLayout rlSignatureContent;	//签名父布局
	private View vSignatureLine;
	/**
	 * Cropped avatar waiting for upload; when it is non-null, the complete button uploads it
	 * before sending the form.
	 */
	private Bitmap bitmap = null;
	
	private BMapManager mBMapMan;
	/**
	 * Key passed to BMapManager.init in initGps.
	 */
	private String	mStrKey = "YOUR_BAIDU_MAP_KEY";
	/**
	 * Stays null until the first successful province lookup from a GPS fix; onClick and
	 * updateLocation check it before use.
	 */
	MyLocation mLocation;
	private LocationListener mLocationListener =null;//注册的经纬度监听
	
	/**
	 * Holds the province id and name returned by the location lookup.
	 */
	class MyLocation{
		public String gps_prov_id;	//省id
		public String gps_prov_name;	//省名称
	}
	
	/**
	 * True from the start in edit mode, so location is never set up; otherwise it becomes true
	 * after the first successful lookup, and the next location callback then stops updates.
	 */
	boolean isHaveAddress = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_complete_personal_info);
        // initIntentData must run before initData and initGps, which read user_id, flag and
        // isHaveAddress; initLayout must run before initListener and initData, which use the bound
        // views.
        init();
        initEventBus();
		initIntentData();
		initLayout();
		initListener();
		initData();
		// Errors are caught as well as exceptions, so a failure in map SDK setup leaves the form
		// usable without location.
		try{
			initGps();
		}catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 初始化数据
	 */
	private void init(){
		// The date dialog opens on 1 January 1998 until it is first created.
		mYear = 1998;
		mMonth = 0;
		mDay = 1;
	}

	/**
	 * 获取意图传递的参数
	 */
	private void initIntentData(){
		// All three values come from the launching Intent; a missing user_id later makes both the
		// load and the submission return without a request.
		flag = getIntent().getStringExtra("flag");
		user_id = getIntent().getStringExtra("user_id");
		mType = getIntent().getStringExtra("type");
		//编辑状态，就是已经填写了地址了
		if("edit".equals(flag)){
			isHaveAddress = true;
		}else{	//这个表示进入了页面并没有走完完善资料
			isHaveAddress = false;
		}
	}

	

	/**
	 * 初始化UI布局
	 */
	private void initLayout(){
		//标签View
		tvTag1 = (TextView)findViewById(R.id.tvTag1);
		tvTag2 = (TextView)findViewById(R.id.tvTag2);
		tvTag3 = (TextView)findViewById(R.id.tvTag3);
		tvTag4 = (TextView)findViewById(R.id.tvTag4);
		tvTag5 = (TextView)findViewById(R.id.tvTag5);
		tvTag6 = (TextView)findViewById(R.id.tvTag6);
		
		tvBack = (TextView)findViewById(R.id.tvBack);
		tvSelectArea = (TextView) findViewById(R.id.tvSelectArea);
		tvSubject = (TextView) findViewById(R.id.tvSubject);
		tvGender = (TextView) findViewById(R.id.tvGender);
		tvGrade = (TextView) findViewById(R.id.tvGrade);
		tvBirth = (TextView) findViewById(R.id.tvBirth);
		tvRemainNumber =  (TextView) findViewById(R.id.tvRemainNumber);
		etSignature = (EditText) findViewById(R.id.etSignature);
		etNickName = (EditText) findViewById(R.id.etNickName);
		userHeader = (RoundedImageView) findViewById(R.id.userHeader);
		rlTagContent = (RelativeLayout)findViewById(R.id.rlTagContent);
		rlSignatureContent = (RelativeLayout)findViewById(R.id.rlSignatureContent);
		vSignatureLine = findViewById(R.id.vSignatureLine);
	}
	
	/**
	 * 设置显示标签和签名模式
	 */
	private void setShowTagAndSignatureMode(boolean isMode){
		// Toggles the tag block, back button, signature line and signature block together; only
		// updataData's edit branch passes true, so the in-page back button exists only while
		// editing.
		if(isMode){
			rlTagContent.setVisibility(View.VISIBLE);
			tvBack.setVisibility(View.VISIBLE);
			vSignatureLine.setVisibility(View.VISIBLE);
			rlSignatureContent.setVisibility(View.VISIBLE);
		}else{
			rlTagContent.setVisibility(View.GONE);
			tvBack.setVisibility(View.GONE);
			vSignatureLine.setVisibility(View.GONE);
			rlSignatureContent.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置显示标签模式
	 */
	private void setShowTagMode(boolean isMode){
		// Toggles only the tag block; setEmptyMode calls it depending on whether exactly six tags
		// came back.
		if(isMode){
			rlTagContent.setVisibility(View.VISIBLE);
		}else{
			rlTagContent.setVisibility(View.GONE);
		}
	}

	/**
	 * 注册监听
	 */
	private void initListener(){
		findViewById(R.id.llRight).setOnClickListener(this);
		findViewById(R.id.tvComplete).setOnClickListener(this);
		findViewById(R.id.rlSelectArea).setOnClickListener(this);
		findViewById(R.id.rlSelectSubject).setOnClickListener(this);
		findViewById(R.id.rlSelectGender).setOnClickListener(this);
		findViewById(R.id.rlSelectGrade).setOnClickListener(this);
		findViewById(R.id.rlBirth).setOnClickListener(this);
		userHeader.setOnClickListener(this);
		tvBack.setOnClickListener(this);
		etSignature.addTextChangedListener(new TextWatcher() {//签名监听
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// For example 12 typed characters give "还可以添加38字", and clearing the field restores
				// the "最多50个字" hint; the 50 matches the limit initCompleteData enforces.
				if(s.length() == 0){
					tvRemainNumber.setText("最多50个字");
				}else{
					tvRemainNumber.setText("还可以添加" + (50 -s.length()) + "字");
				}
			}
		});
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		initNetData(true);
	}
	
	/**
	 * Validates the form and posts it. isHeader is passed on to setCompleteResponse. When
	 * notLoading is true, onStart does not show the spinner. Each failed check shows the same
	 * toast and sends nothing.
	 */
	final void initCompleteData(final boolean isHeader,final boolean notLoading){
		// Returns silently while any isLoading-guarded request is running, so a second tap on the
		// complete button during a submission does nothing.
		if(isLoading){
			return;
		}
		//判断字段为空处理
		if(TextUtils.isEmpty(etNickName.getText().toString().trim())){//判断昵称是否为空
			ToastUtil.show(getApplicationContext(), getResources().getString(R.string.user_completeinfo_lack), 1000);
			return;
		}
		if(etNickName.getText().toString().trim().length() > 20){//判断昵称长度
			ToastUtil.show(getApplicationContext(), getResources().getString(R.string.user_completeinfo_lack), 1000);
			return;
		}
		// The area label and the area id are checked separately; GPS and area events set both,
		// while setEmptyData clears both.
		if(TextUtils.isEmpty(tvSelectArea.getText().toString())){//判断所在地区为空
			ToastUtil.show(getApplicationContext(), getResources().getString(R.string.user_completeinfo_lack), 1000);
			return;
		}
		if(selectAreaID == -1){//判断所在地区id
			ToastUtil.show(getApplicationContext(), getResources().getString(R.string.user_completeinfo_lack), 1000);
			return;
		}
		if(TextUtils.isEmpty(subtype)){//判断文理科为空
			ToastUtil.show(getApplicationContext(), getResources().getString(R.string.user_completeinfo_lack), 1000);
			return;
		}
		if(TextUtils.isEmpty(gender)){//判断性别为空
			ToastUtil.show(getApplicationContext(), getResources().getString(R.string.user_completeinfo_lack), 1000);
			return;
		}
		if(TextUtils.isEmpty(grade)){//判断年级为空
			ToastUtil.show(getApplicationContext(), getResources().getString(R.string.user_completeinfo_lack), 1000);
			return;
		}
		if(TextUtils.isEmpty(tvBirth.getText().toString())){//判断生日
			ToastUtil.show(getApplicationContext(), getResources().getString(R.string.user_completeinfo_lack), 1000);
			return;
		}
		// A missing user_id returns without any toast.
		if(TextUtils.isEmpty(user_id)){
			return;
		}
		String token = AppUtils.getToken(user_id);
		// The length limit is checked on the untrimmed signature, while the trimmed text is what
		// gets encoded and sent.
		if(etSignature.getText().toString().length() > 50){
			ToastUtil.show(getApplicationContext(), getResources().getString(R.string.user_signature_toolong), 1000);
			return;
		}
		String singatureEncode = "";
		try {
			// Nickname and signature are URL-encoded as UTF-8 before going into the form map; if
			// encoding throws, the field is sent as an empty string.
			singatureEncode = URLEncoder.encode(etSignature.getText().toString().trim(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String nicknameEncode = "";
		try {
			nicknameEncode = URLEncoder.encode(etNickName.getText().toString().trim(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// For example the label "03月05日" becomes "0305" through fomatBirth.
		String birth = tvBirth.getText().toString().trim();
		birth = fomatBirth(birth);
		final String requestUrl = String.format(AppConstants.COMPLETE_INFO_URL);
		HashMap<String, String> map = new HashMap<String, String>(); 
		map.put("uid", user_id);
		map.put("gkptoken", token);
		map.put("prov_id", String.valueOf(selectAreaID));
		map.put("subtype",subtype);
		map.put("gender",gender);
		map.put("grade",grade);
		map.put("birth",birth);
		map.put("signature",singatureEncode);
		map.put("nickname",nicknameEncode);
		RequestManager.post(requestUrl, map, new RequestCallback() {
			@Override
			public void onStart() {
				// notLoading suppresses only the spinner; isLoading is still set, so the guard
				// applies either way.
				if(!notLoading){
					getStatusTip().showLoading();
				}
				isLoading = true;
			}

			@Override
			public void onResponse(String response) {
				InterfaceResponseBase baseModel;
				try{
					baseModel = gson.fromJson(response, InterfaceResponseBase.class);
				}catch(Exception e){
					ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
					return;
				}
				if(baseModel == null){
					return;
				}
				// errcode "0" with state "0" and a non-empty errmsg is a refusal shown as a toast;
				// any other errcode "0" reply goes to setCompleteResponse, which checks state
				// again, and the raw response is cached under the request URL.
				if("0".equals(baseModel.errcode)){
					if("0".equals(baseModel.state) && !TextUtils.isEmpty(baseModel.errmsg)){
						ToastUtil.show(getApplicationContext(), baseModel.errmsg, 1000);
					}else{
						try{
							// Exceptions thrown by setCompleteResponse, such as from a missing
							// res, become a load-data toast here.
							setCompleteResponse(response,isHeader);
						}catch(Exception e){
							ToastUtil.show(getApplicationContext(), R.string.info_loaddata_error, 1000);
						}
						//更新缓存
						try{
							CacheManager.getInstance(getApplicationContext()).put(requestUrl, response);
						}catch (Exception e) {
						}
					}
				}else{
					ToastUtil.show(getApplicationContext(), baseModel.errmsg, 1000);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// The error path clears the guard and spinner itself, as onFinsh does for normal
				// completion.
				isLoading = false;
				getStatusTip().hideLoading();	
				ToastUtil.show(getApplicationContext(), R.string.connect_server_fail, 1000);
			}

			@Override
			public void onFinsh() {
				getStatusTip().hideLoading();
				isLoading = false;
			}
		});
	}
	
	/**
	 * Replays the last cached response for the URL through setNetResponse, the same path a fresh
	 * response takes; nothing happens when nothing is cached.
	 */
	private void loadDataByCache(String requestUrl,boolean isHeader){
		String jsonStr = CacheManager.getInstance(getApplicationContext()).get(requestUrl);
		if(!TextUtils.isEmpty(jsonStr)){
			setNetResponse(jsonStr,isHeader);
		}
	}
	
	/**
	 * 设置完善返回数据
	 */
    final void setCompleteResponse(String response,boolean isHeader) {
            UserRegisterResponseModel baseModel;
		try{
                baseModel = gson.fromJson(response, UserRegisterResponseModel.class);
            }catch(Exception e){
            	ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
                return;
            }
            if(baseModel == null){
            	return;
            }
            // state "0" means the update was refused and errmsg is shown; otherwise res holds the
            // updated user, which the inherited initUserInfo applies.
            if("0".equals(baseModel.state)){
                ToastUtil.show(getApplicationContext(),baseModel.errmsg,
                        1000);
            }else{
                initUserInfo(baseModel.res);
                //发送登陆广播
                if("0".equals( baseModel.res.is_complete)){
                    onUserLoginEvent event = new onUserLoginEvent();
                    event.isLogin =true;
                    // A type that is empty or not all digits leaves loginSource at the event's
                    // default.
                    if (!TextUtils.isEmpty(baseModel.res.type)
                            && baseModel.res.type.matches("[0-9]+")) {
           				event.loginSource = Integer.parseInt(baseModel.res.type);
           			}
                    EventBus.getDefault().post(event);
                    LogUtil.log("UserLoginEvent","UserComplementInfo onUserLoginEvent:==================================");
                    //设置结果码
                    UserCompletePersonalInfoActivity.this.setResult(FLAG_CAMERA_EDIT_CUT);
                    //关闭第三方页面和用户首次完善信息页面
                    onFinishPageEvent closeEvent = new onFinishPageEvent();
                    closeEvent.finishPageName = "ThirdLoginActivity";
                    EventBus.getDefault().post(closeEvent);
                    this.finish();
                }else{
                    ToastUtil.show(getApplicationContext(),
                            getResources().getString(R.string.user_completeinfo_lack), 1000);
                }
            }
    }

	/**
	 * 加载网络 数据
	 * @param isHeader 是否是头像更改的加载
	 */
	private void initNetData(final boolean isHeader) {
		// Same isLoading guard as the submission; with no network the cached copy is used instead
		// and no spinner is shown.
		if(isLoading){
			return;
		}
		if(TextUtils.isEmpty(user_id)){
			return;
		}
		String token = AppUtils.getToken(user_id);
		// The URL is built from user_id and its token and doubles as the cache key, so an offline
		// load finds whatever the last online load stored.
		final String requestUrl = String.format(AppConstants.USER_INFO_URL, user_id,token);
		LogUtil.log("urlStr:" + requestUrl);
		if(!AppUtils.isNetworkAvailable(getApplicationContext())){
			loadDataByCache(requestUrl,isHeader);
		}else{
			RequestManager.get(requestUrl, new RequestCallback() {

				@Override
				public void onStart() {
					getStatusTip().showLoading();
					isLoading = true;
				}

				@Override
				public void onResponse(String response) {
					InterfaceResponseBase baseModel;
					try{
						baseModel = gson.fromJson(response, InterfaceResponseBase.class);
					}catch(Exception e){
						ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
						return;
					}
					// Only errcode "0" replies are applied and cached; anything else shows errmsg
					// and leaves the form as it was.
					if("0".equals(baseModel.errcode)){
						try{
							setNetResponse(response,isHeader);
						}catch(Exception e){
							ToastUtil.show(getApplicationContext(), R.string.info_loaddata_error, 1000);
						}
						//添加缓存数据
						try{
							CacheManager.getInstance(getApplicationContext()).put(requestUrl, response);
						}catch (Exception e) {
						}
					}else{
						ToastUtil.show(getApplicationContext(), baseModel.errmsg, 1000);
					}
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					getStatusTip().hideLoading();
					isLoading = false;
					ToastUtil.show(getApplicationContext(), R.string.connect_server_fail, 1000);
				}

				@Override
				public void onFinsh() {
					getStatusTip().hideLoading();
					isLoading = false;
				}
				
			});
		}
	}
	
	 /**
	    * 请求网络 返回数据
	    * @param response 新的数据
	    */
	    final void setNetResponse(String response,boolean isHeader){
	        UseMyInfoResponseModel baseModel;
	        try{
	            baseModel = gson.fromJson(response, UseMyInfoResponseModel.class);
	        }catch(Exception e){
	            ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
	            return;
	        }
	        if(baseModel == null){
	            return;
	        }
			// In edit mode a missing center list is replaced with an empty UseMyInfoModel; outside
			// edit mode initUserInfo2 always receives an empty model. updataData then fills the
			// form from the response.
			if("edit".equals(flag)){
				if(baseModel.res.center == null){
					initUserInfo2(new UseMyInfoModel());
				}else{
					initUserInfo2(baseModel.res);
				}
			}else{
				initUserInfo2(new UseMyInfoModel());
			}
	        updataData(baseModel);
	    }
	    
	    /**
	     * 加载用户数据
	     */
	    private void updataData(UseMyInfoResponseModel baseModel){
	        if(baseModel == null || baseModel.res == null){
	            return;
	        }
	        // type comes from the first center entry and defaults to "0" when there is none; on
	        // the non-edit paths "0" clears the form instead of prefilling it.
	        String type = "0";
	        if(baseModel.res.center != null && baseModel.res.center.size() >0 && baseModel.res.center.get(0) !=null){
	            type = baseModel.res.center.get(0).type;
	        }
	        if(flag != null){
	            if("edit".equals(flag)){
	                // Editing shows tags and signature and prefills every field from the server,
	                // falling back to setEmptyData when no entry came back.
	                setShowTagAndSignatureMode(true);
	                setEmptyMode(baseModel, true);
	            }else if("three".equals(flag)){
	                // "three" hides tags and signature and uses setThreeMode's partial prefill.
	                setShowTagAndSignatureMode(false);
	                setThreeMode(baseModel, true);
	            }else{
	                setShowTagAndSignatureMode(false);
	                if("0".equals(type)){
	                    setEmptyMode(baseModel,false);
	                }else{
	                    setEmptyMode(baseModel, true);
	                }
	                // The birthday is cleared after prefilling in this branch, so the user must
	                // pick it again before initCompleteData accepts the form.
	                tvBirth.setText("");
	            }
	        }else{
	            // With no flag, a non-"0" type leaves the form untouched.
	            setShowTagAndSignatureMode(false);
	            if("0".equals(type)){
	                setEmptyMode(baseModel, false);
	            }
	        }
	        
	    }
	    
	    /**
	     * 第三方登录/第一次完善资料页面加载数据处理
	     */
	    private void setThreeMode(UseMyInfoResponseModel baseModel, boolean isLoadData){
	        // Needs a non-empty center list; nickname, gender and avatar come from the first
	        // entry, while subject, grade and birthday are cleared so the user must pick them
	        // before submitting.
	        if(baseModel == null || baseModel.res == null || baseModel.res.center == null || baseModel.res.center.size() <= 0 || baseModel.res.center.get(0) == null){
	            return;
	        }
	        UserInfoModelNew userInfoModelNew = baseModel.res.center.get(0);
	        if(userInfoModelNew == null){
	            return;
	        }
	        String nickname = userInfoModelNew.nickname;
	        etNickName.setText(nickname);
	        etNickName.setSelection(nickname.length());
	        etNickName.setEnabled(true);
	        // 文理科
	        subtype = "";
	        tvSubject.setText("");
	        gender = userInfoModelNew.gender;
	        // 性别
	        if(!TextUtils.isEmpty(gender)){
	            // Gender "1" is labelled 男 and any other non-empty code 女, matching the codes
	            // OnSelectGenderClick writes.
	            tvGender.setText(gender.equals("1") ? "男" :"女");
	        }else{
	            tvGender.setText("");
	        }
	        // 年级
	        grade = "";
	        tvGrade.setText("");
	        // 生日
	        tvBirth.setText("");
	        String avatar = userInfoModelNew.avatar;
	        if (!TextUtils.isEmpty(avatar)) {
	            AppUtils.loadImage(userHeader, avatar);
	        }
	    }
	    
	    /**
	     * 未完善资料 加载数据处理
	     */
	    private void setEmptyMode(UseMyInfoResponseModel baseModel, boolean isLoadData){
	        // When isLoadData is false, or no center entry exists, setEmptyData clears everything,
	        // including setting selectAreaID to -1.
	        if(isLoadData){
	            if(baseModel == null || baseModel.res == null || baseModel.res.center == null || baseModel.res.center.size() <= 0 || baseModel.res.center.get(0) == null){
	                setEmptyData();
	                return;
	            }
	            UserInfoModelNew userInfoModelNew = baseModel.res.center.get(0);
	            if(userInfoModelNew == null){
	                return;
	            }
	            
	            
	            String signature = "";
	            try{
	                if (!TextUtils.isEmpty(userInfoModelNew.signature)) {// 签名处理
	                    signature = userInfoModelNew.signature.trim();
	                }
	            }catch(Exception e){
	                e.printStackTrace();
	            }
	            System.out.println(signature);
	            etSignature.setText(AppUtils.filterText(this,signature.toString(),false));
	            if(!TextUtils.isEmpty(etSignature.getText()) && etSignature.getText().length() >0){
	                etSignature.setSelection(etSignature.getText().length());
	            }
	            
	            String nickname = userInfoModelNew.nickname;
	            etNickName.setText(nickname);
	            if(!TextUtils.isEmpty(etNickName.getText()) && etNickName.getText().length() >0){
	                etNickName.setSelection(etNickName.getText().length());
	            }
	            // 地区
	            String center = userInfoModelNew.prov_name;
	            // prov_id is parsed only when it is all digits; a non-numeric value keeps the
	            // previous selectAreaID, and a number too large for int falls back to 11.
	            if(!TextUtils.isEmpty(userInfoModelNew.prov_id) && userInfoModelNew.prov_id.matches("[0-9]+")){
	                try{
	                    selectAreaID = Integer.parseInt(userInfoModelNew.prov_id);
	                }catch(NumberFormatException nfe){
	                    selectAreaID = 11;
	                }
	            }
	            tvSelectArea.setText(center);
	            // 文理科
	            subtype = userInfoModelNew.subtype;
	            // Only the label is derived here. subtype keeps the raw server value, and any other
	            // non-empty value than "1" is labelled 理科.
	            tvSubject.setText(TextUtils.isEmpty(subtype) ? "" : ("1".equals(subtype) ? "文科" :"理科"));
	            // 性别
	            gender = userInfoModelNew.gender;
	            if(!TextUtils.isEmpty(gender)){
	                tvGender.setText(gender.equals("1") ? "男" :"女");
	            }else{
	                tvGender.setText("");
	            }
	            // 年级
	            grade = userInfoModelNew.grade;
	            // getGradeStr also overwrites the grade field, so an unknown or empty code is
	            // shown as 高一 and stored as "1" rather than left empty.
	            tvGrade.setText(getGradeStr(grade));
	            // 生日
	            String birth = userInfoModelNew.birth;
	            // The server birthday is four characters, month then day: "0305" is shown as
	            // "03月05日", the same form the date dialog writes and fomatBirth turns back into
	            // "0305".
	            if(birth != null && birth.length() == 4){
	                tvBirth.setText(String.valueOf(birth.substring(0,2)) + "月" + String.valueOf(birth.substring(2,4)) + "日");
	            }else{
	                tvBirth.setText("");
	            }
	            //头像
	            String avatar = userInfoModelNew.avatar;
	            if(!TextUtils.isEmpty(avatar)){
	                AppUtils.loadImage(userHeader, avatar);
	            }
	            List<String> mutableTags = userInfoModelNew.myface_tags;
	            if(mutableTags != null){
	                // Tags are shown only when exactly six arrive, one per tag view; any other
	                // count, or none, hides the tag block.
	                if(mutableTags.size() == 6){
	                    setShowTagMode(true);
	                    tvTag1.setText(mutableTags.get(0));
	                    tvTag2.setText(mutableTags.get(1));
	                    tvTag3.setText(mutableTags.get(2));
	                    tvTag4.setText(mutableTags.get(3));
	                    tvTag5.setText(mutableTags.get(4));
	                    tvTag6.setText(mutableTags.get(5));
	                }else{
	                    setShowTagMode(false);
	                }
	            }else{
	                setShowTagMode(false);
	            }
	            String userType = userInfoModelNew.type;
	            
	        }else{
	            setEmptyData();
	        }
	    }
	    
	    /**
	     * 设置为空数据
	     */
	    private void setEmptyData(){
	        // 签名
	         etSignature.setText("");
	         // Clears every form field and its backing value; the avatar and tag views are not
	         // touched.
	         etNickName.setText("");
	         // 地区
	         selectAreaID = -1;
	         tvSelectArea.setText("");
	         // 文理科
	         subtype = "";
	         tvSubject.setText("");
	        //性别
	         gender = "";
	         tvGender.setText("");
	        //年级
	         grade = "";
	         tvGrade.setText("");
	        //生日
	         tvBirth.setText("");
	    }
	    
	    /**
	     * 获取年级
	     */
	    private CharSequence getGradeStr(String grade){
	        // Maps a grade code to its label and overwrites the grade field as a side effect; the
	        // parameter shadows the field. For example "2" gives 高二 and grade "2", while "5" gives
	        // 高一 and grade "1".
	        String gradeStr = "高一";
	        this.grade = "1";
	        if("0".equals(grade)){
	            gradeStr = "其他";
	            this.grade = "0";
	        }else if("1".equals(grade)){
	            gradeStr = "高一";
	            this.grade = "1";
	        }else if("2".equals(grade)){
	            gradeStr = "高二";
	            this.grade = "2";
	        }else if("3".equals(grade)){
	            gradeStr = "高三";
	            this.grade = "3";
	        }
	        return gradeStr;
	    }
	    
	    private void initEventBus(){
			try{
				// Registers with the handler's method name so posted onSelectAreaChangedEvent
				// objects reach the method below; if registration throws, the area can only come
				// from GPS or server data.
				EventBus.getDefault().register(this,"onSelectAreaChangedEvent");
			}catch(Exception e){
				
			}
		}

		public void onSelectAreaChangedEvent(onSelectAreaChangedEvent event){
			if(event != null){
				// Sets both the id and the label from the event; null events are ignored.
				selectAreaID = event.areaID;
				tvSelectArea.setText(event.areaName);
			}
		}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvBack://返回上一页
			//返回按钮事件
			finish();
			break;
		case R.id.llRight:
			// Opens the camera page for a face photo; its result goes through FLAG_CAMERA_EDIT and
			// a crop, then to brushFace.
			startActivityForResult(new Intent(this, CameraActivity.class), FLAG_CAMERA_EDIT);
			break;
		case R.id.tvComplete://完成按钮
			try{
			// A pending cropped avatar is uploaded first and uploadHeader's success path submits
			// the form; without one the form is submitted directly.
			if(bitmap != null){
				uploadHeader();
				return;
			}
			initCompleteData(true,false);
			}catch(Exception e){
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
			break;
		case R.id.userHeader://用户头像
			mSelectHeader = new HeaderSelectPopup(this);
			mSelectHeader.setOnSelectPicListener(this);
			mSelectHeader.show();
			break;
		case R.id.rlSelectArea:	//所在地区
			//更改用户的省名称和省id
			if(mLocation != null){
				UserInfoStore store = new UserInfoStore(this);
				mUserInfo = store.getUserInfo();
				if(mUserInfo == null){
					mUserInfo = new UserInfoModelNew();
				}
				mUserInfo.gps_prov_id = mLocation.gps_prov_id;
				mUserInfo.gps_prov_name = mLocation.gps_prov_name;
				store.saveUserInfo(mUserInfo); 
				initUserInfo(mUserInfo);
			}
			Intent selectIntent = new Intent(this, SelectAreaActivity.class);
			selectIntent.putExtra(IndexActivity.SELECT_AREA_SELECTID, selectAreaID);
			startActivity(selectIntent);
			break;
		case R.id.rlSelectSubject://选择学科
			final SubjectPickerPopup subjectPopup = new SubjectPickerPopup(this);
			subjectPopup.setOnSubjectSelectListener(this);
			subjectPopup.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.rlSelectGender://选择性别
			final GenderPickerPopup genderPopup = new GenderPickerPopup(this);
			genderPopup.setOnGenderSelectListener(this);
			genderPopup.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.rlSelectGrade://选择年级
			final GradePickerPopup gradePopup = new GradePickerPopup(this);
			gradePopup.setOnGradeSelectListener(this);
			gradePopup.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.rlBirth://生日
			// showDialog makes this a managed dialog: onCreateDialog builds it on the first call
			// and later calls reuse that instance.
			showDialog(DATE_DIALOG_ID);
			break;
		default:
			break;
		}
	}
	
	private void initGps()
	{
		// Location setup is skipped when an address is already known; mLocationListener then stays
		// null, so onResume never starts updates.
		if(!isHaveAddress)
		{
			try{
				mBMapMan = new BMapManager(this);
				mBMapMan.init(mStrKey, new MyKeyListener());
				mLocationListener = new LocationListener() {
					@Override
					public void onLocationChanged(Location location) {
						if (location != null) {
							
							// Once a lookup has succeeded, the next fix stops updates instead of
							// looking up again.
							if(isHaveAddress){
								stopGpsRequest();
							}else{
								// Latitude and longitude are formatted into LOCATION_URL; the
								// reply is first checked as InterfaceResponseBase and then parsed
								// again as ProvInfoResponseModel.
								RequestManager.get(String.format(AppConstants.LOCATION_URL,String.valueOf(location.getLatitude()) ,String.valueOf(location.getLongitude())), new RequestCallback() {
									
									@Override
									public void onStart() {
										
									}
									
									@Override
									public void onResponse(String response) {
										InterfaceResponseBase baseModel;
										try{
											baseModel = RequestManager.getGson().fromJson(response, InterfaceResponseBase.class);
										}catch(Exception e){
											return;
										}
										if("0".equals(baseModel.errcode)){
											ProvInfoResponseModel provInfo;
											try{
												provInfo = RequestManager.getGson().fromJson(response, ProvInfoResponseModel.class);
											}catch(Exception e){
												ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
												return;
											}
											mLocation = new MyLocation();
											mLocation.gps_prov_id = provInfo.res.prov_id;
											mLocation.gps_prov_name = provInfo.res.prov_name;
											// The province is written to three places: mLocation
											// for this page, the shared mBaseActivity.mUserInfo,
											// and UserInfoStore for later use.
											mBaseActivity.mUserInfo.gps_prov_id = provInfo.res.prov_id;
											mBaseActivity.mUserInfo.gps_prov_name = provInfo.res.prov_name;
						                    UserInfoStore store = new UserInfoStore(getApplicationContext());
                                            store.saveProvInfo(provInfo.res.prov_id, provInfo.res.prov_name);
                                            store.saveUserInfo(mBaseActivity.mUserInfo);
                                            // isHaveAddress is set before updateLocation runs, so
                                            // the next location callback stops updates.
                                            isHaveAddress = true;
											updateLocation();
										}
									}
									
									@Override
									public void onFinsh() {
										
									}
									
									@Override
									public void onErrorResponse(VolleyError error) {
										
									}
								});
							}
						}
					}
				};
			}catch(Exception e){
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 停止GPS请求
	 */
	final void stopGpsRequest(){
		// Acts only when initGps created a listener; exceptions and errors from the SDK are logged
		// and ignored.
		if(mLocationListener != null){
            try{
			mBMapMan.getLocationManager().removeUpdates(mLocationListener);
			mBMapMan.stop();
            }catch(Exception e){
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
			
		}
	}

	@Override
	public void onResume() {
		// Location updates are started on every resume while no address is known and a listener
		// exists.
		if(!isHaveAddress){
			if(mLocationListener != null){
                try{
    					
    					mBMapMan.getLocationManager().requestLocationUpdates(
    							mLocationListener);
    					mBMapMan.start();
                }catch(Exception e){
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                }
				
			}
		}
		super.onResume();
	}
	
	/**
	 * 上传头像图片
	 */
	private void uploadHeader(){
		// Saves the pending bitmap as header.jpg in app storage and uploads that file; if the file
		// cannot be produced, it returns before the spinner is shown.
		if(bitmap == null){
			return;
		}
		String fileName = "header.jpg";
		AppUtils.saveBitmap(getApplicationContext(), bitmap, fileName);
		String savePath = AppUtils.getSavedImagePath(getApplicationContext(), fileName);
		if(TextUtils.isEmpty(savePath)){
			return;
		}
		File mUploadFile = new File(savePath);
		if(!mUploadFile.exists()){		
			return;
		}
		final String url = AppConstants.UPLOAD_HEAD_URL;
		// The upload type sent is "0" in edit mode and "1" otherwise.
		int type = 1;
		if(flag != null){
			if("edit".equals(flag)){
				type = 0;
			}
		}
		getStatusTip().showLoading();
		FaceImageUploader.uploadFace(this, user_id, (type != 0 ? "1": "0"), mUploadFile, url, new StringResulCallback() {
			@Override
			public void onStringResul(String response, boolean success) {
				if(success){
					InterfaceResponseBase baseModel;
					try{
						baseModel = gson.fromJson(response, InterfaceResponseBase.class);
					}catch(Exception e){
						getStatusTip().hideLoading();
						ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
						return ;
					}
					// Success needs errcode "0" and state "1"; every other outcome hides the
					// spinner and shows a failure toast, and the form is not submitted.
					if("0".equals(baseModel.errcode)){
						if("1".equals(baseModel.state)){
							ToastUtil.show(getApplicationContext(), "修改用户头像成功", 1000);
							// After the header upload succeeds, the upload spinner is hidden and the
							// profile is submitted, which shows its own spinner while that request
							// runs.
							getStatusTip().hideLoading();
							// The upload spinner is hidden before initCompleteData, which shows
							// its own spinner while the form request runs.
							initCompleteData(true,false);
						}else{
							getStatusTip().hideLoading();
							ToastUtil.show(getApplicationContext(), "修改用户头像失败", 1000);
						}
					}else{
						getStatusTip().hideLoading();
						ToastUtil.show(getApplicationContext(), baseModel.errmsg, 1000);
					}
				}else{	
					getStatusTip().hideLoading();
					ToastUtil.show(getApplicationContext(), "修改用户头像失败", 1000);
				}
			}
		});
	}

	/**
	 * 选择拍照之类的
	 */
	@Override
	public void OnSelectPicClick(int position) {
		// Position 0 opens the gallery picker; position 1 launches camera capture into a new
		// timestamped file under gaokao/temp on external storage, creating the folder when needed
		// and keeping its path in headerFilePath for onActivityResult.
		switch (position) {
			case 0:// 相册
				String filepath = Environment.getExternalStorageDirectory().getPath()+"/gaokao/temp/";
				Intent getAlbum = new Intent(Intent.ACTION_PICK, null);
				getAlbum.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				getAlbum.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filepath, "/temp.jpg")));
				startActivityForResult(getAlbum, FLAG_ALBUM);
				break;
			case 1:// 拍照
				Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				String imgPath = Environment.getExternalStorageDirectory().toString()+"/gaokao/temp/";
					File imgDir = new File(imgPath);
					if(!imgDir.exists()){
						imgDir.mkdirs();
					}
					File img = new File(imgDir, System.currentTimeMillis()+".jpg");
					headerFilePath = img.getPath();
					Uri u = Uri.fromFile(img);
					intentFromCapture.putExtra(MediaStore.Images.ImageColumns.ORIENTATION, 0);
					intentFromCapture.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, u);
				startActivityForResult(intentFromCapture, FLAG_CAMERA);
				break;
			default:
				break;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// This local shadows the field; only the FLAG_CUT branch writes the field, and that is
		// what makes the complete button upload an avatar.
		Bitmap bitmap;
		switch (requestCode) {
			case FLAG_CAMERA:// 拍照
				// Whether to go on is decided by the captured file existing. The photo is
				// downsampled with a sample size computed for a 300 target, saved as
				// compressPicThum.jpg, and that copy is cropped with result code FLAG_CUT.
				if (!TextUtils.isEmpty(headerFilePath)) {
					File file=new File(headerFilePath);
					if(file.exists()){
						try {
							bitmap = AppUtils.readBitmap(headerFilePath);
							int scale = AppUtils.calcSampleSize(headerFilePath, 300.0F);
							bitmap = AppUtils.scaleBitmap(bitmap, scale);
							AppUtils.saveBitmap(getApplicationContext(), bitmap, "compressPicThum.jpg");
							String savePath = AppUtils.getSavedImagePath(getApplicationContext(), "compressPicThum.jpg");
							File zoomFile = new File(savePath);
							if(zoomFile.exists()){
								startPhotoZoom(Uri.fromFile(zoomFile), FLAG_CUT);
							}else{
								return;
							}
						}catch (Exception e) {
							e.printStackTrace();
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						} catch (Error e) {
							e.printStackTrace();
						}
					}else{
						return;
					}
				}else{
					return;
				}
				break;
			case FLAG_CAMERA_EDIT:
				if(data != null){
					try {
						// The camera page returns its saved image path in the "imgPath" extra;
						// that file is cropped with result code FLAG_CAMERA_EDIT_CUT.
						String savePath = data.getStringExtra("imgPath");
						File fileIcon = new File(savePath);
						if(fileIcon.exists()){
							startPhotoZoom(Uri.fromFile(fileIcon), FLAG_CAMERA_EDIT_CUT);
						}else{
							return;
						}
					}catch (Exception e) {
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					} catch (Error e) {
						e.printStackTrace();
					}
				}else{
					return;
				}
				break;
			case FLAG_ALBUM:// 相册
				if (data != null) {
					try {
						Uri uri = data.getData();
						
						String[] proj = { MediaStore.Images.Media.DATA };
						
						// The gallery URI is resolved to a file path through the MediaStore DATA
						// column, and that file is cropped with result code FLAG_CUT.
						Cursor cursor = managedQuery(uri, proj, null, null, null);
						int column_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						String path = cursor.getString(column_index);
						startPhotoZoom(Uri.fromFile(new File(path)), FLAG_CUT);
						System.out.println(path.toString());
					}catch (Exception e) {
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					} catch (Error e) {
						e.printStackTrace();
					}
					
				}else{
					return;
				}
				
				break;
			case FLAG_CUT://剪裁
				try{
					if (data != null) {
						// The crop returns the image as the "data" parcelable because return-data
						// was requested; it becomes both the pending upload bitmap and the
						// displayed avatar.
						Bundle extras = data.getExtras();
						if (extras != null) {
							this.bitmap = extras.getParcelable("data");
							if (this.bitmap != null) {
								bitmap = this.bitmap;
								
								BitmapDrawable bd = new BitmapDrawable(bitmap);
								userHeader.setImageBitmap(bitmap);
							}
						}
					}else{
						return;
					}
				}catch(Exception e){
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				} catch (Error e) {
					e.printStackTrace();
				}
				
				break;
			case FLAG_CAMERA_EDIT_CUT:
				if(data != null){
					try{
						Bundle extras = data.getExtras();
						if (extras != null) {
							Bitmap newBitmap = extras.getParcelable("data");
							// 刷脸图片上传，不用上传头像
							if (newBitmap != null) {
								// The face photo is saved as header.jpg and sent to brushFace; it
								// does not become the pending avatar bitmap.
								AppUtils.saveBitmap(getApplicationContext(), newBitmap, "header.jpg");
								String savePath = AppUtils.getSavedImagePath(getApplicationContext(), "header.jpg");
								brushFace(new File(savePath), savePath);
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					} catch (Error e) {
						e.printStackTrace();
					}
				}else{
					return;
				}
				break;
			default:
	            break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void brushFace(File file,final String imgPath) {
		// Uses the shared guard like the other requests, but sets isLoading itself before
		// uploading and clears it first thing in the callback. The user id comes from mUserInfo,
		// not from the intent's user_id.
		if(isLoading){
			return;
		}
		getStatusTip().showLoading();
		isLoading = true;
		if(file.exists()){
			String url = AppConstants.BRUSH_FACE_URL;
			FaceImageUploader.uploadFace(this, mUserInfo.user_id, "1", file, url, new StringResulCallback() {
				
				@Override
				public void onStringResul(String response, boolean success) {
					isLoading = false;
					getStatusTip().hideLoading();
					InterfaceResponseBase baseModel;
					try{
						baseModel = gson.fromJson(response, InterfaceResponseBase.class);
					}catch(Exception e){
						ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
						return;
					}
					if("0".equals(baseModel.errcode)){
						if("1".equals(baseModel.state)){
							ToastUtil.show(getApplicationContext(), "刷脸图片上传成功！", 1000);
							//跳转刷脸结果页面
							UserBrushFaceResponsModel modelTemp;
							try{
								modelTemp = gson.fromJson(response, UserBrushFaceResponsModel.class);
							}catch(Exception e){
								ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
								return;
							}
							// On success the tags are copied into a new list for the result page
							// and, when mUserInfo already has a tag list, replace its contents;
							// this page then finishes and hands over the description, tags and
							// image path.
							if("0".equals(modelTemp.errcode)){
								List<String> list = new ArrayList<String>();
								if(modelTemp.res.myface_tags != null){
									for(String str :modelTemp.res.myface_tags){
										list.add(str);
									}
									if(mUserInfo.myface_tags != null){
										mUserInfo.myface_tags.clear();
										mUserInfo.myface_tags.addAll(modelTemp.res.myface_tags);
									}
								}
								Intent intent = new Intent(UserCompletePersonalInfoActivity.this, UserBrushFaceResultActivity.class);
								intent.putExtra("myface_desc", modelTemp.res.myface_desc);
								intent.putStringArrayListExtra("myface_tags", (ArrayList<String>)list);
								intent.putExtra("imgPath", imgPath);
								startActivity(intent);
								UserCompletePersonalInfoActivity.this.finish();
							}else{
								ToastUtil.show(getApplicationContext(), baseModel.errmsg, 1000);
							}
						}else{
							ToastUtil.show(getApplicationContext(), "刷脸图片上传失败！", 1000);
						}
					}else{
						ToastUtil.show(getApplicationContext(), baseModel.errmsg, 1000);
					}
				}
			});
		}
	}

	/**
	 * 剪切图片
	 */
	protected void doCropPhoto(Bitmap bitmap) {
		// Crops an in-memory bitmap, and the result returns through FLAG_CUT like an avatar picked
		// from the gallery.
		startActivityForResult(getCropImageIntent(bitmap), FLAG_CUT);
	}
	


	/**
	 * 裁剪图片方法实现
	 */
	public Intent getCropImageIntent(Bitmap bitmap) {
		// Builds the same 1:1, 300 by 300 crop request as startPhotoZoom, but passes the bitmap as
		// an extra instead of a data URI.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setType("image/*");
		intent.putExtra("data", bitmap);
		intent.putExtra("crop", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data",true);
		return intent;
	}
	
	/**
	 * 启动手机系统里面的裁剪功能
	 */
	public void startPhotoZoom(Uri uri, int requestCode) {
		// The crop result arrives in onActivityResult under requestCode; callers pass FLAG_CUT for
		// avatars and FLAG_CAMERA_EDIT_CUT for face photos.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 下面这个crop = true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, requestCode);
	}
	
	/**
	 * 选择科目
	 */
	@Override
	public void OnSelectSubjectClick(int subjectType) {
		// Codes 1 and 2 map to 文科 and 理科; any other value keeps the previous choice.
		if(subjectType == 1){
			tvSubject.setText("文科");
			subtype = "1";
		}else if(subjectType == 2){
			tvSubject.setText("理科");
			subtype = "2";
		}
		
	}
	
	/**
	 * 选择性别
	 */
	@Override
	public void OnSelectGenderClick(int genderType) {
		// Code 1 stores "1" as 男 and 0 stores "0" as 女; other values are ignored.
		if(genderType == 1){
			tvGender.setText("男");
			gender = "1";
		}else if(genderType == 0){
			tvGender.setText("女");
			gender = "0";
		}
	}
	
	/**
	 * 选择年级
	 */
	@Override
	public void OnSelectGradeClick(int mGradeType) {
		// Codes 0 to 3 map to 其他, 高一, 高二 and 高三 and are stored as the same digit strings; other
		// values are ignored.
		if(mGradeType == 0){
			tvGrade.setText("其他");
			grade = "0";
		}else if(mGradeType == 1){
			tvGrade.setText("高一");
			grade = "1";
		}else if(mGradeType == 2){
			tvGrade.setText("高二");
			grade = "2";
		}else if(mGradeType == 3){
			tvGrade.setText("高三");
			grade = "3";
		}
	}
	
	private String getDoubleNumber(String numberStr){
		// Pads a one-character string with a leading zero, so "5" becomes "05"; empty or longer
		// strings are returned unchanged.
		if(numberStr.length() == 1){
			return "0" + numberStr;
		}else{
			return numberStr;
		}
	}
	
	private String fomatBirth(String birth){
		String strTemp = birth;
		// Turns a birthday label into month-day digits: text after the last 年 is kept, the last
		// character is dropped when 日 is present, and the rest is split on 月 with both halves
		// padded. For example "3月5日" becomes "3月5" and then "0305"; without 月 the result is "".
		if(birth.contains("年")){//去掉年份
			strTemp = birth.substring(birth.lastIndexOf("年") + 1);
		}
		String strOne = "",strTwo = "";
		if(strTemp.contains("日")){//去掉日
			strTemp = strTemp.substring(0, strTemp.length() -1);
		}
		if(strTemp.contains("月")){
			String[] birthDayArr = strTemp.split("月");
			strOne = getDoubleNumber(birthDayArr[0]);
			strTwo = getDoubleNumber(birthDayArr[1]);
		}
		return strOne + strTwo;
	}
	
	/**
	 * A compile-time constant, so it can serve as a case label even though it is declared after
	 * the methods that use it.
	 */
	private final int DATE_DIALOG_ID = 0;
	@Override
	protected Dialog onCreateDialog(int id) {
	    switch (id) {
	    case DATE_DIALOG_ID:
	        return new DatePickerDialog(this,mDateSetListener,mYear,mMonth,mDay);
	    }
	    return null;
	}
	
	private DatePickerDialog.OnDateSetListener mDateSetListener =
	        new DatePickerDialog.OnDateSetListener() {
	            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	            	String month,day;
	            	// monthOfYear is zero-based: picking 5 March gives 2, which becomes "03", and
	            	// the label "03月05日"; the year is dropped.
	            	if((monthOfYear + 1) < 10){
	            		month = "0" + (monthOfYear + 1);
	            	}else{
	            		month = (monthOfYear + 1) + "";
	            	}
	            	if(dayOfMonth < 10){
	            		day = "0" + dayOfMonth;
	            	}else{
	            		day = dayOfMonth + "";
	            	}
	                tvBirth.setText(month + "月" + day + "日");
	            }
	    };
	    
	    private void unRegisterListener(){
	    	// Detaches the click listeners bound in initListener; it is called from onDestroy.
	    	findViewById(R.id.llRight).setOnClickListener(null);
	    	findViewById(R.id.tvComplete).setOnClickListener(null);
	    	findViewById(R.id.rlSelectArea).setOnClickListener(null);
	    	findViewById(R.id.rlSelectSubject).setOnClickListener(null);
	    	findViewById(R.id.rlSelectGender).setOnClickListener(null);
	    	findViewById(R.id.rlSelectGrade).setOnClickListener(null);
	    	findViewById(R.id.rlBirth).setOnClickListener(null);
	    	if(userHeader != null){
	    		userHeader.setOnClickListener(null);
	    	}
	    	if(tvBack != null){
	    		tvBack.setOnClickListener(null);
	    	}
	    	if(etSignature != null){
	    		etSignature.addTextChangedListener(null);
	    	}
	    }
	
	/**
	 * 系统销毁
	 */
	@Override
	protected void onDestroy() {
		// Teardown runs in one try: requests are cancelled, EventBus is unregistered, the map
		// manager is stopped and destroyed if it was created, and listeners are detached; an
		// exception partway skips the later steps.
		try{
			RequestManager.cancelAll();
			EventBus.getDefault().unregister(this);
			if(mBMapMan != null){
				mBMapMan.stop();
				mBMapMan.destroy();
			}
			unRegisterListener();
		}catch(Exception e){
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		System.gc();
		super.onDestroy();
	}

	/**
	 * 点击回退按钮退出
	 */
	@Override
	public void onBackPressed() {
		// Outside edit mode, back is blocked with the lack-of-info toast, and the in-page back
		// button is hidden there too.
		if("edit".equals(flag)){
			super.onBackPressed();		//退出注册
		}else{
			ToastUtil.show(getApplicationContext(), getResources().getString(R.string.user_completeinfo_lack), 1000);
		}
	}
	
	/**
	 * 更新定位信息
	 */
	final void updateLocation(){
		// Edit mode ignores the GPS province; otherwise a non-empty id sets the label and, when it
		// is all digits, selectAreaID, so a GPS result overwrites an area prefilled from the
		// server.
		if(mLocation != null){
			if("edit".equals(flag)){
				
			}else{
				if(!TextUtils.isEmpty(mLocation.gps_prov_id)){
					tvSelectArea.setText(mLocation.gps_prov_name);
					if(!TextUtils.isEmpty(mLocation.gps_prov_id) && mLocation.gps_prov_id.matches("[0-9]+")){
						try{
							selectAreaID = Integer.parseInt(mLocation.gps_prov_id);
						}catch(NumberFormatException nfe){
							selectAreaID = 11;
						}
					}
				}
			}
			
		}
	}
	
	/**
	 * Passed to BMapManager.init in initGps; it only logs the network-state and permission
	 * callbacks, printing a key message when the permission code equals 300.
	 */
	class MyKeyListener implements MKGeneralListener
	{

		@Override
		public void onGetNetworkState(int iError) {
			System.out.println("net error");
		}

		@Override
		public void onGetPermissionState(int iError) {
			if (iError == 300)
			{
				System.out.println("key error");
			}
		}
		
		
	}

}
