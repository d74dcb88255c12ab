/*
 * Collects and submits a user's profile: nickname, signature, province, subject, gender,
 * graduation year, birthday and avatar. onCreate reads the intent extras and registers on
 * EventBus, then bindListeners loads the stored profile (from the network, or from the cache when
 * offline) and, outside "edit" mode, starts a location fix whose province lookup fills the area.
 * Pickers and dialogs write codes into shared fields (provinceId, subjectCode, genderCode,
 * graduationYear), and validateInput checks them before submitInfo posts them. When a cropped
 * avatar exists, uploadHeader runs first and calls submitInfo only after the upload succeeds;
 * handleSubmitResponse then stores the returned user and navigates according to pageFlag, fromPush
 * and fromType.
 */
package com.jalsaza.universitystrategy.activity;

import com.jalsaza.universitystrategy.utils.AppUtils;
import de.greenrobot.event.EventBus;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.GKApplication;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseActivity;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.EventBusModel.OnSelectAreaChangedEvent;
import com.jalsaza.universitystrategy.model.MyInterface.StringResulCallback;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.ProvInfoResModel;
import com.jalsaza.universitystrategy.model.interfaceModel.UseMyInfoResponseModel;
import com.jalsaza.universitystrategy.model.interfaceModel.RegisterResModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.FileUtils2;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SelectedItems;
import com.jalsaza.universitystrategy.utils.EmojiSpannableUtils;
import com.jalsaza.universitystrategy.utils.PromptType;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.ActionBars;
import com.jalsaza.universitystrategy.widget.ActionSheetDialog;
import com.jalsaza.universitystrategy.widget.ActionSheetDialog.SheetItemColor;
import com.jalsaza.universitystrategy.widget.ActionSheetDialog.OnSheetItemClickListener;
import com.jalsaza.universitystrategy.widget.NetImageView2;
import com.jalsaza.universitystrategy.widget.NetImageView2.ImageShape;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class UserCompletePersonalInfoActivity extends BaseActivity implements
		View.OnClickListener, OnSheetItemClickListener {
	/**
	 * Seeds for the DatePickerDialog, with the month zero-based as DatePicker uses it; initData
	 * sets 1998, 0, 1, which opens the picker on January 1, 1998.
	 */
	private int birthYear, birthMonth, birthDay;
	private EditText signatureInput, nickNameInput;
	private TextView areaText, subjectText, genderText, gradeText, birthText,
			remainCountText;
	/**
	 * Sent as they stand: subjectCode is "1" for 文科 and "2" for 理科, genderCode is "1" for 男 and
	 * "0" for 女, and graduationYear is the picked year's text.
	 */
	private String subjectCode, genderCode, graduationYear;
	private NetImageView2 avatarView;
	/**
	 * Taken from the "flag" extra; the code compares it with "edit", "create" and "three", and a
	 * null or other value falls into the remaining branches.
	 */
	private String pageFlag;
	private String userId;
	private ActionSheetDialog gradePicker;
	/**
	 * Filled only by the location-based province lookup and read only by fillProvince.
	 */
	private ProvinceInfo province;
	private LocationClient locationClient;
	private BDLocationListener locationListener;
	private RelativeLayout signatureContainer;
	private View signatureLine;
	/**
	 * Request code for the image picker; the crop step that follows it uses 130.
	 */
	private final int requestCodePick = 120;
	/**
	 * Set only from the crop result; while non-null, the done button uploads it before submitting
	 * the form.
	 */
	private Bitmap headerBitmap;
	private ImageView loadingView;
	/**
	 * Sent as prov_id and passed to the area picker; 11 is the default and also the fallback when
	 * parsing fails, while clearForm sets -1.
	 */
	private int provinceId = 11;
	private int permissionRequestCode = 999;
	private boolean fromPush;
	/**
	 * From the "fromType" extra; a value of 1 makes a successful submit go back instead of
	 * navigating on.
	 */
	private int fromType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData must run before initViews, because initViews ends in loadUserInfo, which needs
		// pageFlag and userId to already be set.
		initData();
		setContentView(R.layout.activity_user_complete_personal_info);
		initViews();
	}

	protected void initData() {
		birthYear = 1998;
		birthMonth = 0;
		birthDay = 1;
		UserInfoModelNew user = SpUtils.getUserInfo();
		pageFlag = getIntent().getStringExtra("flag");
		// In edit mode the id comes from the saved user; otherwise it comes from the "user_id"
		// extra, and if that is empty loadUserInfo loads nothing.
		if ("edit".equals(pageFlag)) {
			userId = user.user_id;
		} else {
			userId = getIntent().getStringExtra("user_id");
		}
		fromPush = getIntent().getBooleanExtra("isPush", false);
		fromType = getIntent().getIntExtra("fromType", 0);
		// Registration is what lets onEvent receive the area chosen in SelectAreaActivity.
		EventBus.getDefault().register(this);
	}

	public void initViews() {
		loadingView = (ImageView) findViewById(R.id.iv_loading);
		ActionBars action_bar = (ActionBars) findViewById(R.id.action_bar);
		action_bar.setBackgroundColor(CommonUtils.getAppColor(R.color.loading_bg));
		action_bar.setTitle("完善个人资料");
		// In "create" mode no back arrow is shown, and onBackPressed ignores the back key as well,
		// so the user can only leave by submitting.
		if (!"create".equals(pageFlag)) {
			action_bar.setLeftImgBack(this);
		}
		// onClick matches this button through R.id.right_button, and submitInfo finds it again by
		// that id to re-enable it.
		TextView rightButton = action_bar.getRightButton();
		rightButton.setText("完成");
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(this);

		areaText = (TextView) findViewById(R.id.tvSelectArea);
		subjectText = (TextView) findViewById(R.id.tvSubject);
		genderText = (TextView) findViewById(R.id.tvGender);
		gradeText = (TextView) findViewById(R.id.tvGrade);
		birthText = (TextView) findViewById(R.id.tvBirth);
		remainCountText = (TextView) findViewById(R.id.tvRemainNumber);
		signatureInput = (EditText) findViewById(R.id.etSignature);
		nickNameInput = (EditText) findViewById(R.id.etNickName);
		avatarView = (NetImageView2) findViewById(R.id.userHeader);
		avatarView.setOval(true);
		avatarView.setType(ImageShape.CIRCLE);
		avatarView.setImageResource(R.drawable.topic_default_header_icon);
		signatureContainer = (RelativeLayout) findViewById(R.id.rlSignatureContent);
		signatureLine = findViewById(R.id.vSignatureLine);
		bindListeners();
	}

	private void bindListeners() {
		findViewById(R.id.rlSelectArea).setOnClickListener(this);
		findViewById(R.id.rlSelectSubject).setOnClickListener(this);
		findViewById(R.id.rlSelectGender).setOnClickListener(this);
		findViewById(R.id.rlSelectGrade).setOnClickListener(this);
		findViewById(R.id.rlBirth).setOnClickListener(this);
		avatarView.setOnClickListener(this);
		signatureInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty text shows the 50-character limit; otherwise it shows 50 minus the
				// length, so 12 characters gives 38. Text over 50 yields a negative count, and
				// validateInput rejects it.
				if (s.length() == 0)
					remainCountText.setText("最多50个字");
				else
					remainCountText.setText("还可以添加" + (50 - s.length()) + "字");
			}
		});
		// This runs after every view is bound, because the response handlers write into those
		// views.
		loadUserInfo();
		if (!"edit".equals(pageFlag)) {
			// If permission is missing, checkLocationPermission fires the request and
			// onRequestPermissionsResult starts location once the user grants it.
			if (checkLocationPermission()) {
				startLocation();
			}
		}
	}

	private boolean checkLocationPermission() {
		// Below API 23, permissions are granted at install time, so the check succeeds without
		// asking.
		if (Build.VERSION.SDK_INT >= 23) {
			int locatePermission = ContextCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_FINE_LOCATION);
			if (locatePermission == PackageManager.PERMISSION_GRANTED) {
				return true;
			}
			ActivityCompat.requestPermissions(this,
					new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
					permissionRequestCode);
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		if (requestCode == permissionRequestCode) {
			// An empty grantResults array, as on a cancelled request, counts as a denial.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startLocation();
			} else {
				CommonUtils.showErrorTip(this, "拒绝授权 高考君将无法为你保存位置");
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	private void startLocation() {
		// The client comes from the application, and the listener is kept in a field so onStop can
		// unregister that same instance.
		locationClient = GKApplication.getInstance().getLocationClient();
		locationListener = new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					// Only GPS, offline and network fixes are used; any other result type is
					// ignored and the client keeps running. The first usable fix triggers a single
					// province lookup and stops the client.
					switch (location.getLocType()) {
					case BDLocation.TypeGpsLocation:
					case BDLocation.TypeOffLineLocation:
					case BDLocation.TypeNetWorkLocation:
						requestProvince(location.getLatitude(),
								location.getLongitude());
						locationClient.stop();
						break;
					default:
						break;
					}
				}
			}
		};
		locationClient.registerLocationListener(locationListener);
		locationClient.start();
	}

	private void requestProvince(double lat, double lng) {
		String url = HttpUtils.formatUrl(AppConstants.PROV_INFO_URL, lat, lng);
		HttpUtils.getInstance().get(url, new ResponseListener() {

			@Override
			public void onResponse(String json_string) {
				ProvInfoResModel responseModel = HttpUtils.parseJson(json_string,
						ProvInfoResModel.class);
				// Success needs errcode "0" and a non-null res; the province is then shown on
				// screen and also saved as the GPS province.
				if (responseModel != null && responseModel.res != null
						&& "0".equals(responseModel.errcode)) {
					province = new ProvinceInfo();
					province.provinceId = responseModel.res.prov_id;
					province.provinceName = responseModel.res.prov_name;
					fillProvince();
					SpUtils.saveGpsProvince(responseModel.res.prov_id,
							responseModel.res.prov_name);
				} else {
					CommonUtils.showErrorTip(UserCompletePersonalInfoActivity.this,
							R.string.info_json_error);
				}
			}
		}).setTag(toString());
	}

	private void fillProvince() {
		// Nothing happens in edit mode, so a location fix cannot overwrite the province loaded
		// from the profile.
		if (province != null && !"edit".equals(pageFlag)
				&& !TextUtils.isEmpty(province.provinceId)) {
			areaText.setText(province.provinceName);
			// The digit check blocks signs and letters, but a long value such as "99999999999"
			// still overflows parseInt, and the catch then falls back to 11.
			if (!TextUtils.isEmpty(province.provinceId)
					&& province.provinceId.matches("[0-9]+")) {
				try {
					provinceId = Integer.parseInt(province.provinceId);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					provinceId = 11;
				}
			}
		}
	}

	protected void loadUserInfo() {
		if (!TextUtils.isEmpty(userId)) {
			// The same URL serves as the cache key, both for the offline read and for saving a
			// fresh response.
			final String url = HttpUtils.formatUrl(AppConstants.USER_INFO_URL, userId,
					AppUtils.computeUserToken(userId));
			if (!AppUtils.isNetworkConnected()) {
				loadCachedInfo(url);
			} else {
				showLoading(true);
				HttpUtils.getInstance().get(url, new ResponseListener() {

					@Override
					public void onResponse(String json_string) {
						showLoading(false);
						handleUserInfoResponse(json_string);
						// Each successful online response is cached after it is handled, so a
						// later offline visit shows the last data received.
						InterfaceCacheDao.getInstance().saveJson(url, json_string);
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);
						showLoading(false);
					}
				}).setTag(toString());
			}
		}
	}

	private void showLoading(boolean show) {
		// The cast requires the loading view's drawable to be an AnimationDrawable. Each branch
		// checks the current state first, so repeated calls with the same value change nothing.
		AnimationDrawable drawable = (AnimationDrawable) loadingView
				.getDrawable();
		if (show) {
			if (!drawable.isRunning()) {
				drawable.start();
			}
			if (loadingView.getVisibility() != View.VISIBLE) {
				loadingView.setVisibility(View.VISIBLE);
			}
		} else {
			if (drawable.isRunning()) {
				drawable.stop();
			}
			if (loadingView.getVisibility() != View.GONE) {
				loadingView.setVisibility(View.GONE);
			}
		}
	}

	private void loadCachedInfo(String url) {
		String json_string = InterfaceCacheDao.getInstance().getJson(url);
		// Whatever the cache returns goes straight to the parser; a result that cannot be parsed
		// shows the json error tip.
		handleUserInfoResponse(json_string);
	}

	private void handleUserInfoResponse(String json_string) {
		UseMyInfoResponseModel responseModel = HttpUtils.parseJson(json_string,
				UseMyInfoResponseModel.class);
		if (responseModel == null) {
			CommonUtils.showErrorTip(UserCompletePersonalInfoActivity.this, R.string.info_json_error);
		} else {
			// Here errcode "0" means success; any other code shows the server's errmsg, and a null
			// res is silently ignored.
			if (!"0".equals(responseModel.errcode)) {
				CommonUtils.showErrorTip(UserCompletePersonalInfoActivity.this,
						responseModel.errmsg);
			} else {
				if (responseModel.res != null) {
					// Only edit mode stores the loaded profile. Every other mode stores an empty
					// UserInfoModelNew before the form is filled.
					if ("edit".equals(pageFlag)) {
						if (!AppUtils.isCollectionEmpty(responseModel.res.center)) {
							SpUtils.saveUserInfo(responseModel.res.center.get(0));
						} else {
							SpUtils.saveUserInfo(new UserInfoModelNew());
						}
					} else {
						SpUtils.saveUserInfo(new UserInfoModelNew());
					}
					applyUserInfo(responseModel);
				}
			}
		}
	}

	private void applyUserInfo(UseMyInfoResponseModel responseModel) {
		// The type defaults to "0" when there is no first center entry. It decides whether modes
		// other than edit and three fill the form or clear it.
		String type = "0";
		if (!AppUtils.isCollectionEmpty(responseModel.res.center)
				&& responseModel.res.center.get(0) != null) {
			type = responseModel.res.center.get(0).type;
		}
		if (pageFlag != null) {
			if ("edit".equals(pageFlag)) {
				setSignatureVisible(true);
				fillForm(responseModel, true);
			} else if ("three".equals(pageFlag)) {
				setSignatureVisible(false);
				fillBasicInfo(responseModel);
			} else {
				setSignatureVisible(false);
				if ("0".equals(type)) {
					fillForm(responseModel, false);
				} else {
					fillForm(responseModel, true);
				}
				birthText.setText("");
			}
		} else {
			setSignatureVisible(false);
			if ("0".equals(type)) {
				fillForm(responseModel, false);
			}
		}
	}

	private void fillForm(UseMyInfoResponseModel responseModel, boolean fill) {
		if (fill) {
			// Even when asked to fill, a missing or null first entry clears the form instead.
			if (responseModel == null || responseModel.res == null
					|| AppUtils.isCollectionEmpty(responseModel.res.center)
					|| responseModel.res.center.get(0) == null) {
				clearForm();
				return;
			}
			UserInfoModelNew userModel = responseModel.res.center.get(0);
			String signatureString = "";
			try {
				if (!TextUtils.isEmpty(userModel.signature)) {
					signatureString = userModel.signature.trim();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println(signatureString);
			// The trimmed signature is converted for emoji display, and the cursor is then moved
			// to its end.
			signatureInput.setText(EmojiSpannableUtils.toEmojiSpannable(signatureString, false));
			if (!TextUtils.isEmpty(signatureInput.getText())
					&& signatureInput.getText().length() > 0) {
				setCursorPosition(signatureInput, signatureInput.getText()
						.length());
			}
			nickNameInput.setText(userModel.nickname);
			if (!TextUtils.isEmpty(userModel.nickname)) {
				try {
					setCursorPosition(nickNameInput, userModel.nickname.length());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			String pName = userModel.prov_name;
			if (!TextUtils.isEmpty(userModel.prov_id)
					&& userModel.prov_id.matches("[0-9]+")) {
				try {
					provinceId = Integer.parseInt(userModel.prov_id);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					provinceId = 11;
				}
			}
			areaText.setText(pName);
			subjectCode = userModel.subtype;
			// Only "1" displays 文科; any other value, even empty, displays 理科, while subjectCode
			// keeps the raw value that validateInput checks.
			subjectText.setText("1".equals(subjectCode) ? "文科" : "理科");
			genderCode = userModel.gender;
			if (!TextUtils.isEmpty(genderCode)) {
				genderText.setText("1".equals(genderCode) ? "男" : "女");
			} else {
				genderText.setText("");
			}
			// 毕业年
			graduationYear = userModel.graduation_year;
			// A year of "0" counts as unset, the same as an empty one.
			if (!TextUtils.isEmpty(graduationYear)
					&& !"0".equals(graduationYear)) {
				gradeText.setText(graduationYear);
			} else {
				gradeText.setText("");
			}
			String birth = userModel.birth;
			// The birth value is expected as four characters, MMDD: "0315" shows as "03月15日", and
			// any other length blanks the field. formatBirthday turns the shown text back into
			// MMDD.
			if (birth != null && birth.length() == 4) {
				birthText.setText(birth.substring(0, 2) + "月"
						+ birth.substring(2, 4) + "日");
			} else {
				birthText.setText("");
			}
			// An empty avatar URL restores the default icon, so a previously shown image does not
			// remain.
			if (TextUtils.isEmpty(userModel.avatar)) {
				avatarView.setImageResource(R.drawable.topic_default_header_icon);
			} else {
				avatarView.setImageUrl(userModel.avatar);
			}
		} else {
			clearForm();
		}
	}

	/**
	 * 清空表单
	 */
	private void clearForm() {
		signatureInput.setText("");
		nickNameInput.setText("");
		// -1 is outside any id the parsing paths produce; only fillProvince or an area event sets
		// it again. The avatar is left as it is.
		provinceId = -1;
		areaText.setText("");
		subjectCode = "";
		subjectText.setText("");
		genderCode = "";
		genderText.setText("");
		graduationYear = "";
		gradeText.setText("");
		birthText.setText("");
	}

	/**
	 * Keeps the nickname, gender and avatar, and blanks subject, grade and birthday so they must
	 * be chosen again; the area and signature are not touched.
	 */
	private void fillBasicInfo(UseMyInfoResponseModel responseModel) {
		if (responseModel != null && responseModel.res != null
				&& !AppUtils.isCollectionEmpty(responseModel.res.center)
				&& responseModel.res.center.get(0) != null) {
			UserInfoModelNew userModel = responseModel.res.center.get(0);
			nickNameInput.setText(userModel.nickname);
			if (!TextUtils.isEmpty(userModel.nickname)) {
				setCursorPosition(nickNameInput, userModel.nickname.length());
			}
			nickNameInput.setEnabled(true);
			subjectCode = "";
			subjectText.setText("");
			genderCode = userModel.gender;
			if (!TextUtils.isEmpty(genderCode)) {
				genderText.setText(genderCode.equals("1") ? "男" : "女");
			} else {
				genderText.setText("");
			}
			graduationYear = "";
			gradeText.setText("");
			birthText.setText("");
			if (TextUtils.isEmpty(userModel.avatar)) {
				avatarView.setImageResource(R.drawable.topic_default_header_icon);
			} else {
				avatarView.setImageUrl(userModel.avatar);
			}
		}
	}

	public void setCursorPosition(EditText editText, int position) {
		try {
			// setSelection throws when the position lies beyond the text, and the catch keeps that
			// from reaching the caller.
			editText.setSelection(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The signature row is shown only in edit mode, as applyUserInfo decides.
	 */
	private void setSignatureVisible(boolean show) {
		if (show) {
			signatureLine.setVisibility(View.VISIBLE);
			signatureContainer.setVisibility(View.VISIBLE);
		} else {
			signatureLine.setVisibility(View.GONE);
			signatureContainer.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_button:
			if (validateInput()) {
				// Disabling the button blocks a double submit. The network callbacks re-enable it
				// on a response, an error or a failed upload.
				v.setEnabled(false);
				try {
					// When a new avatar was cropped, uploadHeader goes first and calls submitInfo
					// itself once the upload succeeds.
					if (headerBitmap != null) {
						uploadHeader(v);
					} else {
						submitInfo();
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.left_image:
			onBackPressed();
			break;
		case R.id.userHeader:
			// Clearing the selected list first keeps an earlier selection from being picked up as
			// this result. At most one image is allowed.
			SelectedItems.clearSelected();
			startActivityForResult(new Intent(this,
					CommunityBaoZhaoActivity.class).putExtra("maxNums", 1),
					requestCodePick);
			break;
		case R.id.rlSelectArea:
			// 选择地区
			startActivity(new Intent(this, SelectAreaActivity.class).putExtra(
					"SELECT_AREA_SELECTID", provinceId));
			break;
		case R.id.rlSelectSubject:
			new ActionSheetDialog(this).addItem("理科", SheetItemColor.Black)
					.addItem("文科", SheetItemColor.Black)
					.setOnItemClickListener(new OnSheetItemClickListener() {

						@Override
						public void onItemClick(int position, int rlViewId, String itemTitle) {
							// ActionSheetDialog positions are 1-based in the order the items were added.
							// Position 1 is 理科, sent as "2", and position 2 is 文科, sent as "1".
							// This matches how fillForm reads subtype. Any other position leaves
							// the choice unchanged.
							if (position == 2) {
								// 文科
								subjectText.setText("文科");
								subjectCode = "1";
							} else if (position == 1) {
								subjectText.setText("理科");
								subjectCode = "2";
							}
						}
					}).build().setCancelable(true).show();
			break;
		case R.id.rlSelectGender:
			new ActionSheetDialog(this).addItem("男", SheetItemColor.Black)
					.addItem("女", SheetItemColor.Black)
					.setOnItemClickListener(new OnSheetItemClickListener() {

						@Override
						public void onItemClick(int position, int rlViewId, String itemTitle) {
							// Positions are 1-based here too: position 1 (男) sends "1" and
							// position 2 (女) sends "0", the codes that fillForm reads back.
							if (position == 1) {
								genderText.setText("男");
								genderCode = "1";
							} else if (position == 2) {
								genderText.setText("女");
								genderCode = "0";
							}
						}
					}).build().setCancelable(true).show();
			break;
		case R.id.rlSelectGrade:
			initGradePicker();
			// onItemClick acts only when rlViewId equals R.id.rlSelectGrade, the same id passed
			// here.
			gradePicker.setListenerTag(R.id.rlSelectGrade);
			gradePicker.show();
			break;
		case R.id.rlBirth:
			// showDialog with id 0 lets the activity create the dialog in onCreateDialog the first
			// time and reuse it on later calls.
			showDialog(0);
			break;
		default:
			break;
		}
	}

	/**
	 * The grade sheet is built once and reused. With current year Y, it lists 20 items from Y-10
	 * through Y+9. Its item callback is this activity's onItemClick.
	 */
	private void initGradePicker() {
		if (gradePicker == null) {
			gradePicker = new ActionSheetDialog(this);
			gradePicker.setOnItemClickListener(this);
			Calendar calendar = Calendar.getInstance();
			int startYear = calendar.get(Calendar.YEAR);
			// The bound is exclusive: Y+10 itself is never added.
			for (int i = startYear - 10; i < startYear + 10; i++) {
				gradePicker.addBlueItem(i + "");
			}
			gradePicker.build();
			gradePicker.setCancelable(true);
		}
	}

	@Override
	public void onItemClick(int position, int rlViewId, String itemTitle) {
		if (rlViewId == R.id.rlSelectGrade) {
			graduationYear = itemTitle;
			gradeText.setText(itemTitle);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				birthYear = year;
				birthMonth = monthOfYear;
				birthDay = dayOfMonth;
				// The month is zero-based, so monthOfYear 2 and dayOfMonth 5 display as "3月5日".
				// The year is kept only to reopen the picker and is never sent.
				birthText.setText((birthMonth + 1) + "月" + birthDay + "日");
			}
		}, birthYear, birthMonth, birthDay);
	}

	private void submitInfo() {
		// The single-argument URLEncoder.encode uses the platform's default charset.
		String signature = URLEncoder.encode(signatureInput.getText()
				.toString().trim());
		String nickName = URLEncoder.encode(nickNameInput.getText().toString()
				.trim());
		// The displayed birthday is converted back to MMDD; for example, "3月5日" becomes "0305".
		String birthDate = formatBirthday(birthText.getText().toString().trim());
		final String url = AppConstants.COMPLETE_INFO_URL;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", userId);
		params.put("gkptoken", AppUtils.computeUserToken(userId));
		params.put("prov_id", String.valueOf(provinceId));
		params.put("subtype", subjectCode);
		params.put("gender", genderCode);
		params.put("graduation_year", graduationYear);
		params.put("birth", birthDate);
		params.put("signature", signature);
		params.put("nickname", nickName);
		showLoading(true);
		HttpUtils.getInstance().post(url, params, new ResponseListener() {

			@Override
			public void onResponse(String json_string) {
				showLoading(false);
				// The button is re-enabled before the response is handled, so a failed submit can
				// be retried.
				findViewById(R.id.right_button).setEnabled(true);
				handleSubmitResponse(json_string);
				// The POST response is cached under the fixed submit URL, not under a per-user
				// key.
				InterfaceCacheDao.getInstance().saveJson(url, json_string);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				showLoading(false);
				findViewById(R.id.right_button).setEnabled(true);
			}

		}).setTag(toString());
	}

	private boolean validateInput() {
		boolean validated = false;
		// Checks run in order and the first failure stops the rest. The nickname must be 1 to 20
		// trimmed characters, and the signature is limited to 50 untrimmed characters.
		if (TextUtils.isEmpty(nickNameInput.getText().toString().trim())) {
			CommonUtils.showErrorTip(this, R.string.user_completeinfo_lack);
		} else if (nickNameInput.getText().toString().trim().length() > 20) {// 昵称限制在20个字符以内
			CommonUtils.showErrorTip(this, R.string.user_completeinfo_lack);
		} else if (TextUtils.isEmpty(areaText.getText().toString())) {
			CommonUtils.showErrorTip(this, R.string.user_completeinfo_lack);
		} else if (TextUtils.isEmpty(subjectCode)) {
			CommonUtils.showErrorTip(this, R.string.user_completeinfo_lack);
		} else if (TextUtils.isEmpty(genderCode)) {
			CommonUtils.showErrorTip(this, R.string.user_completeinfo_lack);
		} else if (TextUtils.isEmpty(graduationYear)) {
			CommonUtils.showErrorTip(this, R.string.user_completeinfo_lack);
		} else if (TextUtils.isEmpty(birthText.getText().toString())) {
			CommonUtils.showErrorTip(this, R.string.user_completeinfo_lack);
		} else if (signatureInput.getText().toString().length() > 50) {
			CommonUtils.showErrorTip(this, R.string.user_signature_toolong);
		} else {
			validated = true;
		}
		return validated;
	}

	private void handleSubmitResponse(String json_string) {
		RegisterResModel responseModel = HttpUtils.parseJson(
				json_string, RegisterResModel.class);
		if (responseModel == null) {
			CommonUtils.showErrorTip(UserCompletePersonalInfoActivity.this, R.string.info_json_error);
		} else {
			// This response signals success with state "1", unlike the errcode "0" checked by the
			// other handlers.
			if (!"1".equals(responseModel.state)) {
				CommonUtils.showErrorTip(UserCompletePersonalInfoActivity.this,
						responseModel.errmsg);
			} else {
				if (responseModel.res != null) {
					SpUtils.saveUserInfo(responseModel.res);
					// The returned user is saved first. An is_complete of "0" is the only value
					// that continues to navigation; any other value shows the missing-info tip.
					if ("0".equals(responseModel.res.is_complete)) {
						if (fromType == 1) {
							onBackPressed();
						} else {
							// After a push, or in create or three mode, MainActivity opens in a
							// cleared task, so this screen cannot be reached with back.
							if (fromPush || "create".equals(pageFlag)
									|| "three".equals(pageFlag)) {
								Intent mainIntent = new Intent(this,
										MainActivity.class);
								mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(mainIntent);
							} else {
								CommonUtils.showSnackbar(this, "修改成功",
										PromptType.SUCCESS);
								finish();
								// The string event "edit_userinfo" is posted after finish so that
								// subscribers can refresh the edited profile.
								EventBus.getDefault().post("edit_userinfo");
							}
						}
					} else {
						CommonUtils.showErrorTip(this, R.string.user_completeinfo_lack);
					}
				}
			}
		}
	}

	private String formatBirthday(String birthdayDisplay) {
		String birthday = birthdayDisplay;
		// Anything up to the last 年 is dropped. The last character is then removed when 日 is
		// present, on the assumption that it ends the text.
		if (birthday.contains("年")) {
			birthday = birthday.substring(birthday.lastIndexOf("年") + 1);
		}
		String month = "";
		String day = "";
		if (birthday.contains("日")) {
			birthday = birthday
					.substring(0, birthday.length() - 1);
		}
		// Splitting at 月 gives month and day, each padded to two digits, so "3月15" becomes "0315".
		// Text without 月 returns an empty string.
		if (birthday.contains("月")) {
			String[] splitData = birthday.split("月");
			month = splitData[0];
			day = splitData[1];
			month = padZero(month);
			day = padZero(day);
		}
		return month + day;
	}

	private String padZero(String string) {
		// Only single-character values are padded; empty or longer strings are returned unchanged.
		if (string.length() == 1) {
			string = "0" + string;
		}
		return string;
	}

	private void uploadHeader(final View v) {
		// The bitmap is written to header.jpg and the resolved path is read back; if that path is
		// empty or the file is missing, nothing is uploaded.
		FileUtils2.saveBitmap(headerBitmap, "header.jpg");
		String iconPath = FileUtils2.getExistingImagePath("header.jpg");
		if (!TextUtils.isEmpty(iconPath)) {
			final File headerFile = new File(iconPath);
			if (headerFile.exists()) {
				String url = AppConstants.UPLOAD_HEADER_URL;
				int headerType = 1;
				// Edit mode uploads with type "0", and every other mode with "1".
				if (pageFlag != null && "edit".equals(pageFlag)) {
					headerType = 0;
				}
				showLoading(true);
				AppUtils.uploadImage(userId, headerType == 0 ? "0" : "1", headerFile,
						url, new StringResulCallback() {

							@Override
							public void onStringResul(String result,
									boolean requestOK) {
								showLoading(false);
								// Continuing requires requestOK, then errcode "0", then state "1";
								// only that path goes on to submitInfo. Every failure re-enables
								// the button and shows a tip.
								if (requestOK) {
									InterfaceResponseBase responseModel = HttpUtils
											.parseJson(result, InterfaceResponseBase.class);
									if (responseModel == null) {
										v.setEnabled(true);
										CommonUtils.showErrorTip(UserCompletePersonalInfoActivity.this,
														R.string.info_json_error);
									} else {
										if (!"0".equals(responseModel.errcode)) {
											v.setEnabled(true);
											CommonUtils.showErrorTip(UserCompletePersonalInfoActivity.this,
															responseModel.errmsg);
										} else {
											if ("1".equals(responseModel.state)) {
												submitInfo();
											} else {
												v.setEnabled(true);
												CommonUtils.showErrorTip(
														UserCompletePersonalInfoActivity.this,
														"修改用户头像失败");
											}
										}
									}
								} else {
									v.setEnabled(true);
									CommonUtils.showErrorTip(UserCompletePersonalInfoActivity.this,
											"修改用户头像失败");
								}
							}
						});
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case requestCodePick:
			if (resultCode == RESULT_OK) {
				try {
					// The picker returns its choice through SelectedItems rather than through the
					// intent. The first path is cropped under request code 130, and the list is
					// then cleared.
					ArrayList<String> images = SelectedItems.getSelected();
					if (images.size() > 0) {
						String path = images.get(0);
						Uri uri = Uri.fromFile(new File(path));
						cropImage(uri, 130);
					}
					SelectedItems.clearSelected();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			} else {
				// A cancelled pick returns before super.onActivityResult is called.
				return;
			}
			break;
		case 130:
			try {
				// The crop result carries the bitmap under "data" because cropImage sets
				// return-data. A null intent throws here; the catch then leaves headerBitmap
				// unchanged.
				Bundle extras = data.getExtras();
				headerBitmap = extras.getParcelable("data");
				if (headerBitmap != null) {
					avatarView.setImageBitmap(headerBitmap);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * EventBus delivers to this onEvent method by its name and event type, as set up by the
	 * register call in initData.
	 */
	public void onEvent(OnSelectAreaChangedEvent event) {
		provinceId = event.areaID;
		areaText.setText(event.areaName);
	}

	public void cropImage(Uri uri, int requestCode) {
		// Sends the implicit crop action with a 1:1 aspect and a 300 by 300 output, and asks for
		// the bitmap to come back in the result extras.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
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
	 * The id stays a string as received from the server; fillProvince parses it.
	 */
	private class ProvinceInfo {
		String provinceId;
		String provinceName;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The listener is removed and the client stopped so no fix arrives after the activity
		// stops. Location starts again only from bindListeners or from a granted permission
		// request.
		if (locationClient != null) {
			locationClient.unRegisterLocationListener(locationListener);
			if (locationClient.isStarted())
				locationClient.stop();
			locationClient = null;
		}
	}

	@Override
	public void onBackPressed() {
		// In "create" mode back does nothing; in any other mode it reports RESULT_OK, even without
		// a submit.
		if (!"create".equals(pageFlag)) {
			setResult(RESULT_OK);
			super.onBackPressed();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// SelectedItems is reached through static calls, so its lists outlive this activity;
		// clearing them here keeps a later picker from seeing leftover choices.
		SelectedItems.clearSelected();
		SelectedItems.clearPending();
	}
}
