/*
 * Shows a paged, filterable list of universities and opens a detail screen when a row is tapped.
 * Four drop-down filter menus (area, batch, feature, major) each store a code, where "-" means no
 * filter. Every committed choice restarts loading from the first page. loadSchools builds the
 * request from those codes plus the stored user's province and id, then hands the JSON to
 * showSchools, which fills the shared schools list that SchoolAdapter renders. First-page
 * responses are cached by URL so an offline first load can fall back to them, and pageOffset and
 * noMoreData carry paging state between pull-to-refresh and load-more calls.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.MyInterface.OnMajorItemSelectListener;
import com.jalsaza.universitystrategy.model.interfaceModel.SchoolSelectRes;
import com.jalsaza.universitystrategy.model.interfaceModel.SchoolSelectResModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.AreaPopupWindow;
import com.jalsaza.universitystrategy.widget.AreaSelectPopup;
import com.jalsaza.universitystrategy.widget.BatchPopupWindow;
import com.jalsaza.universitystrategy.widget.MajorPopupWindow;
import com.jalsaza.universitystrategy.widget.NetImageView2;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;
import com.jalsaza.universitystrategy.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SchoolSelectActivity extends BaseLoadActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, OnMajorItemSelectListener,
		AreaPopupWindow.OnAreaSelectListener, BatchPopupWindow.OnBatchSelectListener, OnRefreshListener,
		OnLoadMoreListener, AreaSelectPopup.AreaSelectListener {

	private ListView listView;
	private TextView areaText, batchText, specialText, majorText;
	private View emptyView;
	private LinearLayout menuLayout;
	/**
	 * Distance in pixels from the menu bar's bottom edge to the bottom of the screen. It is
	 * measured on the first menu click and stays 0 until the menu has a screen position.
	 */
	private int menuOffset;
	private SchoolAdapter adapter;
	private SwipeToLoadLayout swipeLayout;
	/**
	 * Set when a page comes back empty, so load-more stops requesting. It is cleared only when a
	 * first page returns rows.
	 */
	private boolean noMoreData;

	private AreaPopupWindow areaPopup;
	private BatchPopupWindow batchPopup;
	private MajorPopupWindow majorPopup;
	private AreaSelectPopup specialPopup;
	/**
	 * Row offset of the most recently requested page: 0 for the first page, then steps of
	 * AppConstants.PAGE_SIZE. It is rolled back when that request fails.
	 */
	private int pageOffset;
	/**
	 * Created once in loadFirstPage before the adapter exists, then handed to SchoolAdapter by
	 * reference, so later pages are cleared and appended in place.
	 */
	private List<SchoolSelectResModel> schools;
	private UserInfoModelNew userInfo;
	private LoadingDialog loadingDialog;
	/**
	 * Filter codes for the four menus; "-" means no filter and is sent as an empty parameter by
	 * emptyIfDefault.
	 */
	private String areaCode = "-";
	private String batchCode = "-";
	private String specialCode = "-";
	private String majorCode = "-";
	/**
	 * tempCategory holds the category picked in the major popup until a major is chosen. It is
	 * then committed to majorCategory together with majorId, so the popup can restore that
	 * selection when reopened.
	 */
	private int tempCategory, majorCategory, majorId;

	/**
	 * 初始化数据
	 */
	@Override
	protected void initData() {
		setActionBarEnabled(true);
		// Read once here; loadSchools uses its province and user id for every request.
		userInfo = SpUtils.getUserInfo();
	}

	/**
	 * 设置布局文件
	 */
	@Override
	public int setContentView() {
		return R.layout.activity_school_select;
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		// Views must be bound before the first load, since loadSchools touches emptyView and
		// swipeLayout.
		initViews();
		bindListeners();
		loadFirstPage();
	}

	/** 绑定回调函数 */
	private void bindListeners() {
		listView.setOnItemClickListener(this);
	}

	/** 初始化视图 */
	private void initViews() {
		actionBars.setTitle(getResources().getString(
				R.string.school_select_text));
		actionBars.setLeftImgBack(this);

		listView = (ListView) findViewById(R.id.src_data);
		emptyView = findViewById(R.id.fl_nodata);
		swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setOnLoadMoreListener(this);

		menuLayout = (LinearLayout) findViewById(R.id.llOptMenu);
		findViewById(R.id.llOptMenuArea).setOnClickListener(this);
		findViewById(R.id.llOptMenuBatch).setOnClickListener(this);
		findViewById(R.id.llOptMenuSpecial).setOnClickListener(this);
		findViewById(R.id.llOptMenuMajor).setOnClickListener(this);

		areaText = (TextView) findViewById(R.id.tvOptMenuArea);
		batchText = (TextView) findViewById(R.id.tvOptMenuBatch);
		specialText = (TextView) findViewById(R.id.tvOptMenuSpecial);
		majorText = (TextView) findViewById(R.id.tvOptMenuMajor);

	}

	/** 测量下拉菜单的偏移位置 */
	private void measureMenuOffset() {
		// location[1] is the menu's top edge in screen coordinates. A value of 0 or less means it
		// is not positioned yet, so the old offset is kept and the next click retries.
		int[] location = new int[2];
		menuLayout.getLocationOnScreen(location);
		if (location[1] > 0) {
			// Example: a top of 300 and getBottom of 120 gives 420, so on an 1800-pixel-high
			// screen menuOffset becomes 1380.
			int top = location[1] + menuLayout.getBottom();
			menuOffset = AppUtils.getScreenHeight() - top;
		}
	}

	/** 加载第一页数据 */
	private void loadFirstPage() {
		schools = new ArrayList<SchoolSelectResModel>();
		// Shows the base activity's loading state; finishLoading clears it on the network, error
		// and cache paths.
		setLoading(true);
		loadSchools(true, false);
	}

	/**
	 * 加载院校数据
	 * 
	 * @param firstPage
	 *            是否首页数据
	 * @param dialog
	 *            加载过程中是否显示加载框
	 */
	protected void loadSchools(final boolean firstPage, final boolean dialog) {
		// Example: after two load-mores pageOffset is 2×PAGE_SIZE. A third load moves it to
		// 3×PAGE_SIZE, while previousOffset keeps 2×PAGE_SIZE for rollback if the response reports
		// an error.
		final int previousOffset = pageOffset;
		pageOffset = firstPage ? 0 : pageOffset + AppConstants.PAGE_SIZE;
		final int requestOffset = pageOffset;
		// This URL is also the cache key, so the same filters and offset map to the same cached
		// response.
		final String url = HttpUtils.formatUrl(AppConstants.schoolSelectUrl, "",
				emptyIfDefault(areaCode), emptyIfDefault(batchCode),
				provinceOrDefault(userInfo.prov_id),
				emptyIfDefault(specialCode), emptyIfDefault(majorCode), "",
				pageOffset, AppConstants.PAGE_SIZE, userInfo.user_id,
				AppUtils.computeUserToken(userInfo.user_id));
		// Goes to the network when connected, for any later page, or when a dialog is wanted (a
		// filter change). Only an offline, dialog-less first-page load reads the cache instead.
		if (AppUtils.isNetworkConnected() || !firstPage || dialog) {
			if (dialog) {
				if (loadingDialog == null) {
					loadingDialog = new LoadingDialog(this);
				}
				// The dialog is normally dismissed from finishLoading when the response
				// arrives.
				loadingDialog.showWithTimeout(200000);
			}
			/** 隐藏界面的元素 */
			emptyView.setVisibility(View.GONE);
			swipeLayout.setVisibility(View.VISIBLE);
			HttpUtils
					.getInstance()
					.request(url,
							new ResponseListener() {

								@Override
								public void onResponse(String json) {
									finishLoading(dialog);
									// Rows are parsed and shown only when onResponseError reports
									// no error. Only first pages are stored, because the cache is
									// read back only for first-page loads.
									if (!onResponseError(
											SchoolSelectActivity.this, json)) {
										showSchools(firstPage, json);
										if (firstPage) {
											InterfaceCacheDao.getInstance()
													.saveJson(url, json);
										}
									} else if (pageOffset == requestOffset) {
										pageOffset = previousOffset;
									}
								}

								@Override
								public void onErrorResponse(
										com.android.volley.VolleyError error) {
									super.onErrorResponse(error);
									finishLoading(dialog);
									/** 如果是首页，则显示nodata，且不显示listview */
									if (firstPage) {
										emptyView.setVisibility(View.VISIBLE);
										swipeLayout
												.setVisibility(View.GONE);
									} else if (pageOffset == requestOffset) {
										pageOffset -= AppConstants.PAGE_SIZE;
									}
								}
							}).setTag(this.toString());
		} else {
			finishLoading(false);
			loadCached(url, firstPage);
		}
	}

	/**
	 * Used on the success, failure and cache paths. The dialog is dismissed only when this load
	 * asked for it.
	 */
	private void finishLoading(boolean dialog) {
		/** 数据加载完成，不显示加载框和不可刷新状态 */
		setLoading(false);
		CommonUtils.stopRefreshing(swipeLayout);
		if (dialog && loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * 加载缓存
	 */
	private void loadCached(String key, boolean firstPage) {
		// An empty or missing cache entry shows the no-data view instead of an empty list.
		String json = InterfaceCacheDao.getInstance().getJson(key);
		if (TextUtils.isEmpty(json)) {
			emptyView.setVisibility(View.VISIBLE);
			swipeLayout.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			swipeLayout.setVisibility(View.VISIBLE);
			showSchools(firstPage, json);
		}
	}

	/** if the value is default, then return empty */
	private String emptyIfDefault(String value) {
		// Turns the "-" sentinel into an empty parameter; any other value, including null, passes
		// through unchanged.
		if ("-".equals(value)) {
			return "";
		}
		return value;
	}

	/** if the province is empty, then return default 11 */
	private String provinceOrDefault(String province) {
		// Falls back to the fixed code "11" when the stored user has no province, so the request
		// always carries one.
		if (TextUtils.isEmpty(province)) {
			return "11";
		} else {
			return province;
		}
	}

	/**
	 * 显示院校
	 * 
	 * @param firstPage
	 *            是否首页,更新数据
	 */
	private void showSchools(boolean firstPage, String json) {
		// Three outcomes: unparseable JSON shows a generic error, a non-"0" errcode shows the
		// server message, and otherwise the rows are applied.
		SchoolSelectRes out = HttpUtils.fromJson(
				json, SchoolSelectRes.class);
		if (out == null) {
			CommonUtils.showErrorTip(this, R.string.info_json_error);
		} else if (!"0".equals(out.errcode)) {
			CommonUtils.showErrorTip(this, out.errmsg);
		} else {
			if (AppUtils.isCollectionEmpty(out.res)) {
				// An empty page ends paging. On the first page it also swaps the list for the
				// no-data view; on a later page the rows already shown stay.
				noMoreData = true;
				if (firstPage) {
					emptyView.setVisibility(View.VISIBLE);
					swipeLayout.setVisibility(View.GONE);
				}
			} else {
				if (firstPage) {
					// A first page replaces all rows and re-enables load-more; later pages append.
					schools.clear();
					noMoreData = false;
				}
				schools.addAll(out.res);

				// The adapter holds the same list, so after the first page it only needs
				// notifying.
				if (adapter == null) {
					adapter = new SchoolAdapter(schools);
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				if (firstPage) {
					// Scrolls back to the top so a new filter result starts at its first row.
					listView.setSelection(0);
				}
			}

		}
	}

	/**
	 * School adapter
	 */
	static class SchoolAdapter extends BaseAdapter {
		/**
		 * The same list instance as the activity's schools; the adapter never copies it.
		 */
		private List<SchoolSelectResModel> schools;
		private int iconSize;

		@Override
		public Object getItem(int position) {
			return getSchool(position);
		}

		public SchoolAdapter(List<SchoolSelectResModel> schools) {
			this.schools = schools;
			// Icon size in pixels, also sent in the image URL as both width and height.
			iconSize = AppUtils.dpToPx(40.0F);
		}

		/**
		 * 为院校绑定标签
		 */
		private void bindTags(SchoolSelectResModel school, TextView tag1,
				TextView tag2, TextView tag3) {
			// All three tags are hidden first because recycled rows keep the previous school's
			// tags. INVISIBLE keeps their space, so the row layout does not shift.
			tag1.setVisibility(View.INVISIBLE);
			tag2.setVisibility(View.INVISIBLE);
			tag3.setVisibility(View.INVISIBLE);
			// Tags fill the slots in order: level, then 985, then 211. Example: no level with
			// is_985 and is_211 both "1" puts 985 in the first slot and 211 in the second, and
			// hides the third.
			List<String> tags = new ArrayList<String>();
			if (!TextUtils.isEmpty(school.uni_level)) {
				tags.add(school.uni_level);
			}
			if ("1".equals(school.is_985)) {
				tags.add("985");
			}
			if ("1".equals(school.is_211)) {
				tags.add("211");
			}
			if (tags.size() > 0) {
				tag1.setText(tags.get(0));
				tag1.setVisibility(View.VISIBLE);
			}
			if (tags.size() > 1) {
				tag2.setText(tags.get(1));
				tag2.setVisibility(View.VISIBLE);
			}
			if (tags.size() > 2) {
				tag3.setText(tags.get(2));
				tag3.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public int getCount() {
			return schools.size();
		}

		public SchoolSelectResModel getSchool(int position) {
			return schools.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SchoolViewHolder v = null;
			// Child views are looked up and cached in a holder only for newly inflated rows;
			// recycled rows reuse the holder stored in the tag.
			if (convertView == null) {
				v = new SchoolViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.adapter_school_select, parent, false);
				v.icon = (NetImageView2) convertView
						.findViewById(R.id.ivSchoolIcon);
				v.positionText = (TextView) convertView
						.findViewById(R.id.tvSchoolPosition);
				v.descText = (TextView) convertView
						.findViewById(R.id.tvSchoolDesc);
				v.nameText = (TextView) convertView
						.findViewById(R.id.tvSchoolName);
				v.tagOneText = (TextView) convertView
						.findViewById(R.id.tvSchoolTagOne);
				v.tagTwoText = (TextView) convertView
						.findViewById(R.id.tvSchoolTagTwo);
				v.tagThreeText = (TextView) convertView
						.findViewById(R.id.tvSchoolTagThree);
				convertView.setTag(v);
			} else {
				v = (SchoolViewHolder) convertView.getTag();
			}

			// 绑定数据
			SchoolSelectResModel school = getSchool(position);
			v.icon.setDefaultImageResId(R.drawable.school_default_header);
			v.icon.setOval(true);
			String url = HttpUtils.formatUrl(
					AppConstants.schoolImageUrl, school.id, iconSize,
					iconSize);
			v.icon.setImageUrl(url);
			v.positionText.setText("NO." + school.rank_num);
			v.descText.setText(school.tips);
			v.nameText.setText(school.uni_name);
			/** 为院校绑定标签 */
			bindTags(school, v.tagOneText, v.tagTwoText, v.tagThreeText);
			return convertView;
		}
	}

	/**
	 * School ViewHolder
	 */
	private static class SchoolViewHolder {
		NetImageView2 icon;
		TextView positionText;
		TextView descText;
		TextView nameText;
		TextView tagOneText;
		TextView tagTwoText;
		TextView tagThreeText;
	}

	/**
	 * Popup menu dismiss listener
	 */
	class MenuDismissListener implements PopupWindow.OnDismissListener {
		/**
		 * Menu index 1 to 4 as used by selectMenu; values below 1 leave the styles untouched on
		 * dismiss.
		 */
		private int position;

		public MenuDismissListener(int position) {
			this.position = position;
		}

		@Override
		public void onDismiss() {
			// Closing a popup, either through a selection or by tapping outside, un-highlights its
			// menu.
			if (position >= 1) {
				selectMenu(position, false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Measured here rather than at startup because the menu has a screen position only after
		// layout. It is retried on each click while it stays 0.
		if (menuOffset == 0) {
			measureMenuOffset();
		}

		switch (v.getId()) {
		case R.id.left_image:
			onBackPressed();
			break;
		case R.id.llOptMenuArea:
			// 统计事件
			MobclickAgent.onEvent(getApplicationContext(), "filter_area");
			// Highlights this menu before showing it. The popup is created once and reused, and
			// its listener and selected code are set on every open so it reflects the current
			// filter.
			selectMenu(1, true);
			if (areaPopup == null) {
				areaPopup = new AreaPopupWindow(
						this, AppUtils.dpToPx(285.0F), areaCode);
			}
			areaPopup.setOnAreaSelectListener(this);
			areaPopup.setSelectedCode(areaCode);
			areaPopup.setOnDismissListener(new MenuDismissListener(1));
			areaPopup.showAsDropDown(menuLayout);
			break;
		case R.id.llOptMenuBatch:
			// 统计事件
			MobclickAgent.onEvent(getApplicationContext(), "filter_batch");
			selectMenu(2, true);
			if (batchPopup == null) {
				batchPopup = new BatchPopupWindow(this, AppUtils
						.dpToPx(285.0F));
			}
			batchPopup.setOnBatchSelectListener(this);
			batchPopup.setOnDismissListener(new MenuDismissListener(2));
			batchPopup.setSelectedCode(batchCode);
			batchPopup.showAsDropDown(menuLayout);
			break;
		case R.id.llOptMenuSpecial:
			// 统计事件
			MobclickAgent.onEvent(getApplicationContext(), "filter_feature");
			selectMenu(3, true);
			if (specialPopup == null) {
				specialPopup = new AreaSelectPopup(this, AppUtils.dpToPx(285.0F));
			}
			specialPopup.setOnAreaSelectListener(this);
			specialPopup.setOnDismissListener(new MenuDismissListener(3));
			specialPopup.setSelectedCode(specialCode);
			specialPopup.showAsDropDown(menuLayout);
			break;
		case R.id.llOptMenuMajor:
			// 统计事件
			MobclickAgent.onEvent(getApplicationContext(), "filter_major");
			selectMenu(4, true);
			if (majorPopup == null) {
				majorPopup = new MajorPopupWindow(this, AppUtils
						.dpToPx(285.0F));
			}
			majorPopup.setOnMajorItemSelectListener(this);
			majorPopup.setOnDismissListener(new MenuDismissListener(4));
			// Opens on the first category, then restores the last committed category, major id and
			// code.
			majorPopup.setSelectedCategory(0);
			majorPopup.restoreSelection(majorCategory, majorId, majorCode);
			majorPopup.showAsDropDown(menuLayout);
			break;
		default:
			break;
		}

	}

	/**
	 * 设置当前被选中的菜单
	 */
	private void selectMenu(int position, boolean selected) {
		// Indexes outside 1 to 4 change nothing. Each valid index clears all four styles first, so
		// only one menu is highlighted at a time.
		switch (position) {
		case 1:
			resetMenuStyles();
			styleMenuItem(areaText, selected);
			break;
		case 2:
			resetMenuStyles();
			styleMenuItem(batchText, selected);
			break;
		case 3:
			resetMenuStyles();
			styleMenuItem(specialText, selected);
			break;
		case 4:
			resetMenuStyles();
			styleMenuItem(majorText, selected);
			break;
		}
	}

	/** 恢复所有菜单的状态 */
	private void resetMenuStyles() {
		styleMenuItem(areaText, false);
		styleMenuItem(batchText, false);
		styleMenuItem(specialText, false);
		styleMenuItem(majorText, false);
	}

	/**
	 * 设置菜单条目的样式
	 */
	private void styleMenuItem(TextView menu, boolean selected) {
		// Selected menus get the highlight color and selected arrow; others get the normal color
		// and unselected arrow.
		if (selected) {
			menu.setTextColor(getResources().getColor(
					R.color.school_mune_text_select_color));
			menu.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.major_index_selected, 0);
		} else {
			menu.setTextColor(getResources().getColor(
					R.color.community_good_rank_mine_color));
			menu.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.major_index_unselected, 0);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Ignores taps outside the list bounds or on a null entry before reading the school id.
		if (schools == null || position < 0 || position >= schools.size()
				|| schools.get(position) == null) {
			return;
		}

		// 统计事件
		MobclickAgent.onEvent(getApplicationContext(), "college_detail");
		startActivity(new Intent(this, SchoolInfoActivity.class).putExtra(
				"UNI_ID_FLAG", schools.get(position).id));
	}

	@Override
	public void onMajorItemSelect(int type, String name, String code, int id) {
		// Type 0 is a category pick and is only remembered. Any other type is a major pick, which
		// commits the remembered category with this id and code and then reloads.
		if (type == 0) {
			tempCategory = id;
		} else {
			majorCategory = tempCategory;
			majorId = id;
			majorCode = code;
			// Code "-" restores the menu's default label instead of showing the picked name.
			if ("-".equals(code)) {
				majorText.setText("\u4e13\u4e1a");
			} else {
				majorText.setText(name);
			}
			/** 请求网络数据 */
			loadSchools(true, true);
		}
	}
	

	@Override
	public void onAreaSelected(String value) {
		// Expects the value as "code,name". The code becomes the filter, and unless the code is
		// "-" the name becomes the menu label.
		specialCode = value.split(",")[0];
		if ("-".equals(specialCode)) {
			specialText.setText("\u7279\u8272");
		} else {
			specialText.setText(value.split(",")[1]);
		}
		/** 请求网络数据 */
		loadSchools(true, true);
	}
	

	@Override
	public void onAreaSelected2(String value) {
		// A value that is empty or has no comma is ignored, leaving the area filter unchanged.
		if (TextUtils.isEmpty(value) || !value.contains(",")) {
			return;
		}
		areaCode = value.split(",")[0];
		if ("-".equals(areaCode)) {
			areaText.setText("\u5730\u533a");
		} else {
			areaText.setText(value.split(",")[1]);
		}
		/** 请求网络数据 */
		loadSchools(true, true);
	}

	@Override
	public void onBatchSelected(String value) {
		// Same "code,name" format as the other filters; a "-" code shows the default batch label.
		batchCode = value.split(",")[0];
		if ("-".equals(batchCode)) {
			batchText.setText("\u6279\u6b21");
		} else {
			batchText.setText(value.split(",")[1]);
		}
		/** 请求网络数据 */
		loadSchools(true, true);
	}

	@Override
	public void onRefresh() {
		// When the network check fails, the refresh indicator is stopped and no request is made.
		if (!CommonUtils.checkNetworkAndStopRefresh(this, swipeLayout)) {
			return;
		}
		loadSchools(true, false);
	}

	@Override
	public void onLoadMore() {
		// After an empty page, load-more only stops its indicator; a later first page with rows
		// clears noMoreData again.
		if (noMoreData) {
			swipeLayout.setLoadingMore(false);
		} else {
			loadSchools(false, false);
		}
	}
}
