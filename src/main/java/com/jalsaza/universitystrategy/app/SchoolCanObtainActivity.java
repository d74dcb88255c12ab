/*
 * Lists schools that match a score, a wenLi id, an area and a type, all taken from the launching
 * Intent, and narrows the list with four popup filters: area, school type, special and major.
 * Every fetch goes through initNetData. It builds a URL from the Intent values and the current
 * filter ids, returns early while a request is in flight, reads CacheManager when the network is
 * down, and on success passes the JSON to setNetResponse and caches it under that URL.
 * setNetResponse either replaces ontainList (first load, pull-down, filter change) or appends to
 * it (pull-up), and MyAdapter draws that shared list. Tapping a row opens SchoolInfoActivity.
 * Tapping its attention button toggles the follow state after a login check.
 */
package com.jalsaza.universitystrategy.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.haarman.listviewanimations.swinginadapters.prepared.ScaleInAnimationAdapter;
import com.haarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.RequestCallback;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.MyInterface.ChangeSchoolStat;
import com.jalsaza.universitystrategy.model.MyInterface.NetRequestStateBean;
import com.jalsaza.universitystrategy.model.MyInterface.OnMajorItemSelectListener;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.SchoolCanObtainInfomodel;
import com.jalsaza.universitystrategy.model.interfaceModel.SchoolCanObtainResponseModel;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.util.CacheManager;
import com.jalsaza.universitystrategy.util.LogUtil;
import com.jalsaza.universitystrategy.util.StatusTip;
import com.jalsaza.universitystrategy.widget.AreaPopupWindow;
import com.jalsaza.universitystrategy.widget.MajorPopupWindow;
import com.jalsaza.universitystrategy.widget.MyAppTitle;
import com.jalsaza.universitystrategy.widget.NetImageView;
import com.jalsaza.universitystrategy.widget.SelectSchoolTypePopupWindow;
import com.jalsaza.universitystrategy.widget.SelectSpecialPopupWindow;
import com.jalsaza.universitystrategy.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 学校招生计划界面
 * 
 */

public class SchoolCanObtainActivity extends mBaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, OnMajorItemSelectListener,
		AreaPopupWindow.AreaSelectListener,
		SelectSchoolTypePopupWindow.OnSchoolTypeSelectListener,
		SelectSpecialPopupWindow.OnSpecialSelectListener {

	/**
	 * Bar holding the four filter menus. initViewHeight measures its screen position, and every
	 * filter popup is anchored to it.
	 */
	private LinearLayout llOptMenu;
	/**
	 * Height passed to each filter popup: the screen height minus the bar's top and 50 dip. It
	 * equals the full screen height when the bar had no on-screen position yet, which onClick
	 * checks for so it can measure again.
	 */
	private int mHeight;
	private ImageView arrowMenuArea;
	private ImageView arrowMenuMajor;
	private ImageView arrowMenuSpecial;
	private ImageView arrowMenuType;
	private LinearLayout llOptMenuArea;
	private LinearLayout llOptMenuMajor;
	private LinearLayout llOptMenuSpecial;
	private LinearLayout llOptMenuType;
	/**
	 * Login popup shown by checkLogin when no user id is present.
	 */
	private PopupWindow pop = null;
	private AreaPopupWindow mSelectAreaPopupWindow;
	private SelectSchoolTypePopupWindow mSelectSchoolTypehPopupWindow;
	private SelectSpecialPopupWindow mSelectSpecialPopupWindow;
	private TextView tvOptMenuArea;
	private TextView tvOptMenuMajor;
	private TextView tvOptMenuSpecial;
	private TextView tvOptMenuType;
	private MajorPopupWindow mSelectMajorPopupWindow;

	/**
	 * Filter ids sent in the URL. handleParams turns "-" into an empty string, so "-" means no
	 * filter. The type filter's "no filter" value "0" is sent as is.
	 */
	private String selectedAreaId = "-";
	private String selectedTypeId = "0";
	private String selectedSpecialId = "-";
	private String selectedMajorId = "-";// 专业选中的Id
	/**
	 * Index of the menu last passed to setMenuIsSelected: 1 area, 2 type, 3 special, 4 major.
	 */
	private int OptMenuType = -1;
	/**
	 * Both major positions are handed back to MajorPopupWindow so it reopens on the last committed
	 * choice.
	 */
	private int majorLeftPosition = 0;// 选中的专业大类
	private int majorRightPosition = 0;// 选中的专业小类
	private String areaId;
	private String type;
	private String typeTitle;
	private String scores;
	private String wenLiId;
	/**
	 * Read from the "optType" extra, defaulting to 0 when the extra is absent.
	 */
	private int optType = 0;// 判断是那里来的数据
	/******************* 学校招生计划专用 *****************/
	String urlStr = "";
	/**
	 * Category position picked in the major popup. It is held here until an item inside it is
	 * picked, and only then copied into majorLeftPosition.
	 */
	private int tempmajorLeftPosition = 0;

	private MyAdapter myAdapter;

	PullToRefreshListView src_data;
	/**
	 * Shared by the adapter, the click handlers and the network callbacks. Row positions and the
	 * tags on attention buttons index into it.
	 */
	List<SchoolCanObtainInfomodel> ontainList;

	StatusTip mStatusTip2;
	/**
	 * hasData says whether the last page returned any rows. requestCount counts the pages appended
	 * since the last full reload; together they give the next pull-up offset.
	 */
	NetRequestStateBean mNetRequestStateBean;
	/**
	 * Guards initNetData against overlapping requests.
	 */
	boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_can_obtain);
		// Intent values come first because setMyAppTitle needs typeTitle and the first fetch needs
		// the URL parameters. Views are looked up before listeners are attached to them, and
		// initData runs last because it starts the first request.
		initIntentData();
		initLayout();
		setMyAppTitle();
		initListener();
		initData();
	}

	private void initIntentData() {

		optType = getIntent().getIntExtra("optType", 0);
		type = getIntent().getStringExtra("type");
		typeTitle = getIntent().getStringExtra("typeTitle");
		scores = getIntent().getStringExtra("scores");
		wenLiId = getIntent().getStringExtra("wenLiId");
		// Missing string extras stay null. handleAreaParams later replaces a null or empty area
		// with a default.
		areaId = getIntent().getStringExtra("selectAreaID");
		LogUtil.log(type);
	}

	private void initListener() {
		tvOptMenuArea.setOnClickListener(this);
		tvOptMenuType.setOnClickListener(this);
		tvOptMenuSpecial.setOnClickListener(this);
		tvOptMenuMajor.setOnClickListener(this);

		llOptMenuArea.setOnClickListener(this);
		llOptMenuType.setOnClickListener(this);
		llOptMenuSpecial.setOnClickListener(this);
		llOptMenuMajor.setOnClickListener(this);

		arrowMenuArea.setOnClickListener(this);
		arrowMenuType.setOnClickListener(this);
		arrowMenuSpecial.setOnClickListener(this);
		arrowMenuMajor.setOnClickListener(this);
		src_data.setOnItemClickListener(this);
		src_data.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down reloads from offset 0 as a full reload without a progress dialog.
				initNetData(true, false, false, 0);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				// page is a row offset, not a page number: (requestCount + 1) * 30. After a full
				// reload requestCount is 0, giving 30; after one appended page it is 60. It stays
				// -1 when the last response had no rows.
				int page = -1;
				if (mNetRequestStateBean.hasData) {
					page = (mNetRequestStateBean.requestCount + 1) * 30;
				}
				// 判断是否有请求更多的权限
				if (ontainList != null && page != -1) {
					initNetData(false, false, false, page);
				} else {
					// No request is sent here, so no callback would stop the pull-up spinner. It
					// is closed after one second instead.
					src_data.postDelayed(new Runnable() {
						@Override
						public void run() {
							src_data.onRefreshComplete();
						}
					}, 1000);
				}

			}
		});
	}

	private MyAppTitle mNewAppTitle;

	private void setMyAppTitle() {
		mNewAppTitle = (MyAppTitle) this.findViewById(R.id.myNewAppTitle);
		mNewAppTitle.initViewsVisible(false, true, true, false, true);
		mNewAppTitle.setAppTitle(typeTitle);
		mNewAppTitle.setTitleStyle(true, AppConstants.APP_TITLE_STYLE, 0);
		mNewAppTitle.setLeftButton(-1, -1, "返回");
		mNewAppTitle
				.setOnLeftButton2ClickListener(new MyAppTitle.OnLeftButton2ClickListener() {
					@Override
					public void onLeftButton2Click(View v) {
						onBackPressed();
					}
				});

	}

	/**
	 * Looks up the list, the empty-state text and the filter bar's views, then measures the popup
	 * height.
	 */
	private void initLayout() {
		src_data = (PullToRefreshListView) findViewById(R.id.src_data);
		llEmpty = (TextView) findViewById(R.id.llEmpty);
		llOptMenu = (LinearLayout) findViewById(R.id.llOptMenu);
		llOptMenuArea = (LinearLayout) findViewById(R.id.llOptMenuArea);
		llOptMenuType = (LinearLayout) findViewById(R.id.llOptMenuType);
		llOptMenuSpecial = (LinearLayout) findViewById(R.id.llOptMenuSpecial);
		llOptMenuMajor = (LinearLayout) findViewById(R.id.llOptMenuMajor);

		tvOptMenuArea = (TextView) findViewById(R.id.tvOptMenuArea);
		tvOptMenuType = (TextView) findViewById(R.id.tvOptMenuType);
		tvOptMenuSpecial = (TextView) findViewById(R.id.tvOptMenuSpecial);
		tvOptMenuMajor = (TextView) findViewById(R.id.tvOptMenuMajor);

		arrowMenuArea = (ImageView) findViewById(R.id.arrowMenuArea);
		arrowMenuType = (ImageView) findViewById(R.id.arrowMenuType);
		arrowMenuSpecial = (ImageView) findViewById(R.id.arrowMenuSpecial);
		arrowMenuMajor = (ImageView) findViewById(R.id.arrowMenuMajor);
		initViewHeight();
	}

	private void initViewHeight() {
		int[] statusLocation = new int[2];
		// getLocationOnScreen fills y with the bar's top. Before layout that is 0, so leftPager
		// stays 0 and mHeight becomes the full screen height. Example: top 200 px, with 50 dip
		// giving 100 px, on a 1920 px screen gives mHeight 1620.
		llOptMenu.getLocationOnScreen(statusLocation);
		int bottom = llOptMenu.getBottom();
		int leftPager = 0;
		if (statusLocation[1] > 0) {
			leftPager = statusLocation[1] + AppUtils.dip2px(50, this);
		}
		mHeight = AppUtils.getScreenHeight((Activity) this) - leftPager;
	}

	private void initData() {
		// mStatusTip2 is the small progress indicator used for filter reloads; getStatusTip() is
		// used for the first load.
		mStatusTip2 = new StatusTip(this);
		mNetRequestStateBean = new NetRequestStateBean();

		ontainList = new ArrayList<SchoolCanObtainInfomodel>();
		// BOTH enables pull-down reload and pull-up paging.
		src_data.setMode(Mode.BOTH);
		myAdapter = new MyAdapter();
		// The adapter is wrapped in two animation adapters, which need the inner ListView handed
		// to them to run.
		ScaleInAnimationAdapter animationAdapter = new ScaleInAnimationAdapter(
				new SwingBottomInAnimationAdapter(myAdapter));
		animationAdapter.setAbsListView(src_data.getRefreshableView());
		src_data.setAdapter(animationAdapter);
		// First load: a full reload at offset 0 with the large progress indicator.
		initNetData(true, true, false, 0);
	}

	/**
	 * 请求招生计划网络数据
	 */

	final void initNetData(final boolean isHeader,
			final boolean showProgress, final boolean showSmallProgress,
			final int page) {
		if (isLoading) {
			return;
		}
		// Arguments must follow the placeholder order of SCHOOL_CAN_OBTAIN_URL. 30 is the page
		// size, matching the 30 used for the pull-up offset.
		urlStr = String.format(AppConstants.SCHOOL_CAN_OBTAIN_URL, scores, wenLiId,
				handleAreaParams(areaId), type,
				handleParams(selectedAreaId), handleParams(selectedTypeId),
				handleParams(selectedSpecialId),
				handleParams(selectedMajorId), page, 30, mUserInfo.user_id,
				AppUtils.getUserToken(mUserInfo.user_id));
		LogUtil.log(urlStr);
		// Offline reads use the same URL as cache key, so only the exact same filters and offset
		// find a stored result.
		if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
			loadDataByCache(urlStr, isHeader);
			return;
		}

		RequestManager.get(urlStr, new RequestCallback() {

			@Override
			public void onStart() {
				// A full first load shows the large indicator and a filter change shows the small
				// one. Pull refreshes pass neither and rely on the list's own spinner.
				if (showProgress) {
					getStatusTip().show();
				} else if (showSmallProgress) {
					if (mStatusTip2 != null) {
						mStatusTip2.show();
					}
				}
				// isLoading becomes true only here. It is cleared in onErrorResponse and onFinsh.
				isLoading = true;
			}

			@Override
			public void onResponse(String result) {
				InterfaceResponseBase response;
				try {
					// Parsed first only as the base model to read errcode. A null parse ends
					// silently, and a parse exception shows a JSON error toast.
					response = gson.fromJson(result,
							InterfaceResponseBase.class);
					if (response == null) {
						return;
					}
				} catch (Exception e) {
					ToastUtil.show(getApplicationContext(),
							R.string.info_json_error,
							1000);
					return;
				}
				// errcode "0" is success. The same JSON is then parsed again by setNetResponse.
				// The cache write follows even if that parse fails, and a failing cache write is
				// ignored.
				if ("0".equals(response.errcode)) {
					try {
						setNetResponse(result, isHeader);
					} catch (Exception e) {
						ToastUtil.show(getApplicationContext(),
								R.string.info_loaddata_error,
								1000);
					}
					try {
						CacheManager.getInstance(getApplicationContext()).putCache(
								urlStr, result);
					} catch (Exception e) {
					}
				} else {
					// Any other errcode shows the server's errmsg and leaves the list unchanged.
					ToastUtil.showMessage(getApplicationContext(),
							response.errmsg,
							1000);
				}

			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// Clears the loading flag and both indicators. A failed full reload switches to
				// the empty view, while a failed pull-up keeps the rows already shown.
				isLoading = false;
				getStatusTip().dismiss();
				if (mStatusTip2 != null) {
					mStatusTip2.dismiss();
				}
				ToastUtil.show(getApplicationContext(),
						R.string.connect_server_fail,
						1000);
				if (isHeader) {
					setHasDataView(false);
				}
				// The refresh spinner is ended on the UI thread because the callback thread is not
				// known here.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						src_data.onRefreshComplete();
					}
				});
			}

			@Override
			public void onFinsh() {
				// Clears both indicators and the loading flag and ends the spinner.
				getStatusTip().dismiss();
				if (mStatusTip2 != null) {
					mStatusTip2.dismiss();
				}
				isLoading = false;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						src_data.onRefreshComplete();
					}
				});
			}
		});
	}

	/**
	 * Offline path. A cache hit goes through the same setNetResponse as a live response. A miss on
	 * a full reload shows the empty view, and a miss on a pull-up keeps the list. isLoading is
	 * never set here. The spinner is closed after two seconds since no network callback will do
	 * it.
	 */
	private void loadDataByCache(final String url, final boolean isHeader) {
		String result = CacheManager.getInstance(getApplicationContext()).getCache(url);
		if (!TextUtils.isEmpty(result)) {
			setNetResponse(result, isHeader);
		} else {
			if (isHeader) {
				setHasDataView(false);
			}
		}
		src_data.postDelayed(new Runnable() {
			@Override
			public void run() {
				src_data.onRefreshComplete();
			}
		}, 2000);

	}

	/**
	 * Applies a list response to the shared state. A null or unparsable body, or a null res,
	 * leaves everything unchanged.
	 */
	final void setNetResponse(String result, boolean isHeader) {
		SchoolCanObtainResponseModel schoolCanObtainResponseModel;
		try {
			schoolCanObtainResponseModel = gson.fromJson(result,
					SchoolCanObtainResponseModel.class);
			if (schoolCanObtainResponseModel == null) {
				return;
			}
		} catch (Exception e) {
			ToastUtil.show(getApplicationContext(), R.string.info_json_error,
					1000);
			return;
		}
		if (schoolCanObtainResponseModel.res != null) {
			// Full reload: clear, add, reset requestCount to 0 and set a fresh animation adapter.
			// An empty or null school_list sets hasData false and shows llEmpty.
			if (isHeader) {
				ontainList.clear();
			}
			if (schoolCanObtainResponseModel.res.school_list != null) {
				ontainList.addAll(schoolCanObtainResponseModel.res.school_list);
			}
			if (isHeader) {
				mNetRequestStateBean.hasData = (schoolCanObtainResponseModel.res.school_list != null
						&& schoolCanObtainResponseModel.res.school_list.size() > 0);
				mNetRequestStateBean.requestCount = 0;
				setHasDataView(mNetRequestStateBean.hasData);
				ScaleInAnimationAdapter animationAdapter = new ScaleInAnimationAdapter(
						new SwingBottomInAnimationAdapter(myAdapter));
				animationAdapter.setAbsListView(src_data.getRefreshableView());
				src_data.setAdapter(animationAdapter);
			} else {
				// Append: hasData reflects only this page. Example: a reload returns 30 rows, then
				// pull-up offset 30 returns 12 (requestCount 1, hasData true), then offset 60
				// returns 0 (hasData false). After that, pull-ups only close the spinner.
				mNetRequestStateBean.hasData = (schoolCanObtainResponseModel.res.school_list != null
						&& schoolCanObtainResponseModel.res.school_list.size() > 0);
				mNetRequestStateBean.requestCount++;
				myAdapter.notifyDataSetChanged();
			}

		}

	}

	private TextView llEmpty;

	/**
	 * Shows the list or the empty-state text, never both.
	 */
	final void setHasDataView(boolean hasData) {
		if (hasData) {
			src_data.setVisibility(View.VISIBLE);
			llEmpty.setVisibility(View.GONE);
		} else {
			src_data.setVisibility(View.GONE);
			llEmpty.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Maps "-" to an empty string; any other value, including null or empty, passes through
	 * unchanged.
	 */
	private String handleParams(String str) {
		if (!TextUtils.isEmpty(str)) {
			if (str.equals("-")) {
				return "";
			}
		}
		return str;
	}

	/**
	 * A null or empty area falls back to "11"; any other value is kept.
	 */
	private String handleAreaParams(String str) {
		if (TextUtils.isEmpty(str)) {
			return "11";
		}
		return str;
	}

	@Override
	public void onClick(View v) {
		// mHeight equal to the screen height means the bar had not been placed when first
		// measured, so it is measured again before a popup opens.
		if (mHeight == AppUtils.getScreenHeight((Activity) this)) {
			initViewHeight();
		}
		switch (v.getId()) {

		// Attention buttons in rows carry their row position as a tag, set in getView.
		case R.id.tvAttention:
			if (checkLogin()) {
				clickAdapterAttention((Integer) v.getTag(), (TextView) v);
			}
			break;

		case R.id.llOptMenuArea:
		case R.id.tvOptMenuArea:
			// Each filter case highlights its menu and builds a new popup preselected with the
			// current id. The dismiss listener clears the highlight, and the popup is shown
			// anchored to the filter bar.
			setMenuIsSelected(1, true);
			mSelectAreaPopupWindow = new AreaPopupWindow(this, mHeight);
			mSelectAreaPopupWindow.setOnDismissListener(new MyOnDismissListener(
					1));
			mSelectAreaPopupWindow.setAreaSelectListener(this);
			mSelectAreaPopupWindow.setSelectedId(selectedAreaId);
			mSelectAreaPopupWindow.showAtLocation(findViewById(R.id.llOptMenu),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.llOptMenuType:
		case R.id.tvOptMenuType:
			setMenuIsSelected(2, true);
			mSelectSchoolTypehPopupWindow = new SelectSchoolTypePopupWindow(
					this, mHeight, 10);
			mSelectSchoolTypehPopupWindow
					.setOnDismissListener(new MyOnDismissListener(2));
			mSelectSchoolTypehPopupWindow.setOnSchoolTypeSelectListener(this);
			mSelectSchoolTypehPopupWindow.setSelectedId(selectedTypeId);
			mSelectSchoolTypehPopupWindow.showAtLocation(
					findViewById(R.id.llOptMenu), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.llOptMenuSpecial:
		case R.id.tvOptMenuSpecial:
			setMenuIsSelected(3, true);
			mSelectSpecialPopupWindow = new SelectSpecialPopupWindow(this,
					mHeight, 10);
			mSelectSpecialPopupWindow.setOnSpecialSelectListener(this);
			mSelectSpecialPopupWindow
					.setOnDismissListener(new MyOnDismissListener(3));
			mSelectSpecialPopupWindow.setSelectedId(selectedSpecialId);
			mSelectSpecialPopupWindow.showAtLocation(
					findViewById(R.id.llOptMenu), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.llOptMenuMajor:
		case R.id.tvOptMenuMajor:
			setMenuIsSelected(4, true);
			mSelectMajorPopupWindow = new MajorPopupWindow(this, mHeight, 10);
			mSelectMajorPopupWindow.setType(0);
			mSelectMajorPopupWindow.setSelectedPosition(majorLeftPosition, majorRightPosition,
					selectedMajorId);
			mSelectMajorPopupWindow.setOnMajorItemSelectListener(this);
			mSelectMajorPopupWindow
					.setOnDismissListener(new MyOnDismissListener(4));
			mSelectMajorPopupWindow.showAtLocation(findViewById(R.id.llOptMenu),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;

		default:
			break;
		}
	}

	/**
	 * Returns true only when a user id is present. Otherwise it shows the login popup and returns
	 * false. Any Exception or Error is printed and also yields false.
	 */
	private boolean checkLogin() {
		boolean hasLogined = false;
		try {
			if (TextUtils.isEmpty(mUserInfo.user_id)) {
				/*******************
				 * 新登录页面源类型,源页面类型
				 ******************/
				pop = getLoginPop(ThirdLoginActivity.ThiredLoginSource_MyIndexLogin);
				pop.showAtLocation(findViewById(R.id.llMyContent),
						Gravity.CENTER, 0, 0);
				pop.update();
			} else {
				hasLogined = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return hasLogined;
	}

	private void clickAdapterAttention(final int adapterPostion,
			final TextView view) {
		// Follows when the button reads "+关注" and unfollows on any other text.
		if (ontainList != null && ontainList.size() >= 0 && adapterPostion >= 0) {
			SchoolCanObtainInfomodel info = ontainList
					.get(adapterPostion);
			if (info != null) {
				if ("+关注".equals(view.getText().toString())) {
					attentionSchool(true, info.uni_id, view);
				} else {
					attentionSchool(false, info.uni_id, view);
				}
			}
		}
	}

	private void attentionSchool(boolean netType, final String schoolId,
			final TextView view) {
		// On the result, updates the button and the row's is_focus. getView reads is_focus, so a
		// recycled row redraws in the matching state. The position is read again from the tag when
		// the callback runs.
		AppUtils.changeSchoolAttention(this, schoolId, netType, new ChangeSchoolStat() {
			@Override
			public void changedSchoolStatListener(boolean isHasAttention) {
				int position = (Integer) view.getTag();
				if (isHasAttention) { // 已关注
					view.setText("已关注");
					view.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.bg_major_stat_hasattention));
					view.setSelected(true);
					ontainList.get(position).is_focus = "1";
				} else {
					view.setText("+关注");
					view.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.bg_school_stat_notattention));
					view.setSelected(false);
					ontainList.get(position).is_focus = "0";

				}
			}
		});
	}

	/**
	 * Resets all four menus to the default look and then applies isSelected to the one given.
	 * Called with false, it leaves all four unhighlighted. Values outside 1 to 4 only record
	 * OptMenuType.
	 */
	private void setMenuIsSelected(int type, boolean isSelected) {

		OptMenuType = type;
		switch (type) {
		case 1:
			setMenuDefault();
			setSelectedMenuState(tvOptMenuArea, arrowMenuArea, isSelected);
			OptMenuType = 1;
			break;
		case 2:
			setMenuDefault();
			setSelectedMenuState(tvOptMenuType, arrowMenuType, isSelected);
			break;
		case 3:
			setMenuDefault();
			setSelectedMenuState(tvOptMenuSpecial, arrowMenuSpecial,
					isSelected);
			break;
		case 4:
			setMenuDefault();
			setSelectedMenuState(tvOptMenuMajor, arrowMenuMajor, isSelected);
			break;

		default:
			break;
		}
	}

	private void setMenuDefault() {
		setSelectedMenuState(tvOptMenuArea, arrowMenuArea, false);
		setSelectedMenuState(tvOptMenuType, arrowMenuType, false);
		setSelectedMenuState(tvOptMenuSpecial, arrowMenuSpecial, false);
		setSelectedMenuState(tvOptMenuMajor, arrowMenuMajor, false);
	}

	/**
	 * Selected menus get the highlight color and the selected arrow icon; others get the default
	 * color and the unselected icon.
	 */
	private void setSelectedMenuState(TextView textView, ImageView arrowImg,
			boolean isSelected) {
		if (isSelected) {
			textView.setTextColor(getResources().getColor(
					R.color.school_mune_text_select_color));
			textView.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources().getDrawable(
							R.drawable.major_index_selected), null);
		} else {
			textView.setTextColor(getResources().getColor(
					R.color.community_good_rank_mine_color));
			textView.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources().getDrawable(
							R.drawable.major_index_unselected), null);
		}
	}

	/**
	 * Remembers which menu opened the popup, so dismissing it clears that menu's highlight. Types
	 * below 1 are ignored.
	 */
	class MyOnDismissListener implements OnDismissListener {
		private int type;

		public MyOnDismissListener(int type) {
			this.type = type;
		}

		@Override
		public void onDismiss() {
			if (type >= 1) {
				setMenuIsSelected(type, false);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View arg1, int postion,
			long arg3) {
		// Click positions are shifted down by one before indexing ontainList. A click at position
		// 1 opens the first school, and position 0 or one past the end does nothing.
		int position = postion - 1;
		if (ontainList != null && position >= 0
				&& position < ontainList.size()
				&& ontainList.get(position) != null) {
			// Logs an analytics event, then opens the detail screen with the school's uni_id.
			MobclickAgent.onEvent(getApplicationContext(), "college_detail");
			startActivity(new Intent(this, SchoolInfoActivity.class).putExtra(
					"UNI_ID_FLAG", ontainList.get(position).uni_id));

		}
	}

	@Override
	public void OnPoPupSelectAreaClick(String id) {
		// The popup reports "id,label". Ids without a comma are ignored. An id of "-" restores the
		// default label; otherwise the label part is shown. Either way, a full reload follows with
		// the small indicator.
		if (!TextUtils.isEmpty(id) && id.contains(",")) {
			selectedAreaId = id.split(",")[0];
			if ("-".equals(selectedAreaId)) {
				tvOptMenuArea.setText("地区");
			} else {
				tvOptMenuArea.setText(id.split(",")[1]);
			}
			initNetData(true, false, true, 0);
		}
	}

	@Override
	public void OnPoPupSelectSchoolTypeClick(String id) {
		// Expects "id,label" like the area popup; id "0" restores the default label.
		selectedTypeId = id.split(",")[0];
		if ("0".equals(selectedTypeId)) {
			tvOptMenuType.setText("学校类型");
		} else {
			tvOptMenuType.setText(id.split(",")[1]);
		}
		initNetData(true, false, true, 0);
	}

	@Override
	public void OnPoPupSelectSpecialClick(String id) {
		// Same "id,label" handling, with "-" restoring the default label.
		selectedSpecialId = id.split(",")[0];
		if ("-".equals(selectedSpecialId)) {
			tvOptMenuSpecial.setText("特色");
		} else {
			tvOptMenuSpecial.setText(id.split(",")[1]);
		}
		initNetData(true, false, true, 0);
	}

	@Override
	public void OnMajorItemSelect(int type, String title, String id, int temp) { // type=0
																					// 时就选择了大类
		// ：1时选择了小类

		if (type == 0) { // 选中了大类
			tempmajorLeftPosition = temp;
		} else { // 选中了小类
			majorLeftPosition = tempmajorLeftPosition;
			majorRightPosition = temp;
			selectedMajorId = id;
			if ("-".equals(selectedMajorId)) {
				tvOptMenuMajor.setText("专业");
			} else {
				tvOptMenuMajor.setText(title);
			}
			initNetData(true, false, true, 0);

		}
	}

	/**
	 * Draws ontainList rows. size is 60 dip in pixels and is sent as the icon width and height in
	 * the image URL.
	 */
	class MyAdapter extends BaseAdapter {
		private int size;

		public MyAdapter() {
			size = AppUtils.dip2px(60, getApplicationContext());
		}

		@Override
		public int getCount() {
			return ontainList == null ? 0 : ontainList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the model; callers read ontainList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			viewHolder holder;
			// Row views are inflated once and reused through the holder stored in the tag.
			if (convertView == null) {
				holder = new viewHolder();
				convertView = View.inflate(getApplicationContext(),
						R.layout.adapter_school_can_obtain, null);
				holder.ivSchoolIcon = (NetImageView) convertView
						.findViewById(R.id.ivSchoolIcon);
				holder.tvScoreLine = (TextView) convertView
						.findViewById(R.id.tvScoreLine);
				holder.tvPlanNum = (TextView) convertView
						.findViewById(R.id.tvPlanNum);
				holder.tvSchoolName = (TextView) convertView
						.findViewById(R.id.tvSchoolName);
				holder.tvSchoolDesc = (TextView) convertView
						.findViewById(R.id.tvSchoolDesc);
				holder.tvAttention = (TextView) convertView
						.findViewById(R.id.tvAttention);
				convertView.setTag(holder);
			} else {
				holder = (viewHolder) convertView.getTag();
			}
			// The tag is rewritten on every bind because a reused view can show a different row.
			// The activity's onClick routes these taps by the tvAttention id.
			holder.tvAttention.setTag(position);
			holder.tvAttention.setOnClickListener(SchoolCanObtainActivity.this);
			SchoolCanObtainInfomodel info = ontainList.get(position);
			// The default icon is set before the URL so it shows until the image loads.
			holder.ivSchoolIcon.setDefaultImageResId(R.drawable.school_default_header);
			if (info != null) {
				holder.tvSchoolName.setText(info.uni_name);
				String imageUrl = String.format(AppConstants.SCHOOL_ICON_URL, info.uni_id,
						size, size);
				holder.ivSchoolIcon.setImageUrl(imageUrl,
						NetImageView.ImageShape.CIRCLE);

				holder.tvScoreLine.setText(getScoreText(1, info.low));
				holder.tvPlanNum.setText(getScoreText(2, info.plan_num));

				holder.tvSchoolDesc.setText("专业录取:" + info.major_rate);

				// is_focus "1" means followed; any other value shows the follow button.
				holder.tvAttention.setText(info.is_focus.equals("1") ? "已关注"
						: "+关注");
				holder.tvAttention
						.setBackgroundResource(info.is_focus.equals("1") ? R.drawable.bg_major_stat_hasattention
								: R.drawable.bg_school_stat_notattention);
			}
			return convertView;
		}

		class viewHolder {
			NetImageView ivSchoolIcon;
			TextView tvScoreLine;// 分数线
			TextView tvPlanNum;// 招生数
			TextView tvSchoolName;// 学校名字
			TextView tvSchoolDesc;
			TextView tvAttention;

		}

	}

	/**
	 * Builds a gray label and a blue value, with a gray "分" suffix only for type 1. Example: type
	 * 1 with "560" gives "15年录取分:560分", and type 2 gives "招生数:" plus the value. Other types give
	 * no label.
	 */
	private SpannableStringBuilder getScoreText(int type, String str) {
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
		String string = "";
		if (type == 1) { // 分数
			string = "15年录取分:";
		} else if (type == 2) { // 总招生计划
			string = "招生数:";
		}
		SpannableString spannableStrings = new SpannableString(string);
		spannableStrings.setSpan(new ForegroundColorSpan(Color.rgb(160,
				160, 160)), 0, string.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		spannableStringBuilder.append(spannableStrings);
		/******************** 填充数字内容 ********************/
		SpannableString spannableContents = new SpannableString(str);
		spannableContents.setSpan(
				new ForegroundColorSpan(Color.rgb(96, 208, 254)), 0,
				str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		spannableStringBuilder.append(spannableContents);

		/******************** 填充分数的后缀 ********************/
		if (type == 1) {
			string = "分";
			SpannableString spannableString1s = new SpannableString(string);
			spannableString1s.setSpan(new ForegroundColorSpan(Color.rgb(
					160, 160, 160)), 0, string.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableStringBuilder.append(spannableString1s);
		}
		return spannableStringBuilder;
	}
}
