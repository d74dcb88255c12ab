/*
 * Lets the user search majors by keyword: on start it fills a hot-majors tag view, and on search
 * it lists results split into benke and zhuanke groups that header tabs switch between. Both the
 * hot request and the search request go through RequestManager and share one isLoading flag. Each
 * checks that errcode is "0", renders the result, and then caches the raw JSON under its URL; with
 * no network the cached JSON for that URL is rendered instead. The parsed search response is kept,
 * so switching tabs re-filters it without a new request. Tapping a result row or a hot tag opens
 * MajorQueryActivity for that major.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.RequestCallback;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.MyInterface.MajorHotListInfoResponsModel;
import com.jalsaza.universitystrategy.model.MyInterface.MajorSearchHotInfoBaseModel;
import com.jalsaza.universitystrategy.model.MyInterface.MajorSearchListInfoResponsModel;
import com.jalsaza.universitystrategy.model.MyInterface.OnHotMajorItemClickListener;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.util.CacheManager;
import com.jalsaza.universitystrategy.widget.ViewMajorRecommend;
import com.jalsaza.universitystrategy.widget.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own listener for button and tab clicks, list row taps, and hot-tag taps from
 * ViewMajorRecommend.
 */
public class MajorQueryListActivity extends mBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnHotMajorItemClickListener {
	private TextView tvBen, tvZhuan,lineBen,lineZhuan;
	private TextView tvClose;
	private TextView tvSearch;
	private ImageView ivClearInput;
	EditText etKeyWord;
	ListView src_data;
	ViewMajorRecommend marjor_search_tag;
	private TextView majorNumber;// 专业个数
	private LinearLayout majorNoticeLayout;// 提示布局

	private SearchListAdapter searchListAdapter;
	/**
	 * Set in onStart and cleared in onFinsh of both requests, so while either request is in flight
	 * a new hot or search request returns at once.
	 */
	boolean isLoading = false;
	/**
	 * Holds the last parsed search response; reSetMajorResponse rebuilds the rows from it on every
	 * tab click, and an offline cache miss sets it to null.
	 */
	private MajorSearchListInfoResponsModel responseSearchList;
	/**
	 * Created in setListViewHead and then only cleared and refilled in place, so the adapter
	 * always reads the same list instance.
	 */
	private List<MajorSearchHotInfoBaseModel> searchList;
	private int query_major_type = 0;// 0:本科；1：专科；2:不限

	boolean KeyNeedListener = true;

	/**
	 * Filled in init; setHotData reads the width again if it is still zero or negative.
	 */
	private int intScreenWid = 0;// 屏幕宽度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_majorseach_list);
		init();
		// initListener and setListViewHead use views looked up here, so this call must come before
		// them.
		initLayout();
		initListener();
		// Creates searchList and the adapter, so it runs before initData starts any loading.
		setListViewHead();
		initData();
	}

	private void init() {
        intScreenWid = AppUtils.getScreenWidth(this);
	}

	// 设置ListView的头部
	private void setListViewHead() {
		View head = View.inflate(this, R.layout.view_major_seach_head, null);
		// The header takes list position 0, so every data row's list position is one more than its
		// searchList index (see onItemClick).
		src_data.addHeaderView(head);
		tvBen = (TextView) head.findViewById(R.id.tvBen);
		tvZhuan = (TextView) head.findViewById(R.id.tvZhuan);
		lineBen=(TextView) head.findViewById(R.id.line_ben);
		lineZhuan=(TextView) head.findViewById(R.id.line_zhuan);
		majorNumber = (TextView) head
				.findViewById(R.id.major_search_listview_head_majorNumber);
		majorNoticeLayout = (LinearLayout) head
				.findViewById(R.id.major_search_listview_head_notice);
		tvBen.setOnClickListener(this);
		tvZhuan.setOnClickListener(this);
		// The list must exist before the adapter is set, because getCount reads its size as soon
		// as the ListView asks.
		searchList = new ArrayList<MajorSearchHotInfoBaseModel>();
		searchListAdapter = new SearchListAdapter();
		src_data.setAdapter(searchListAdapter);
	}
	
	//设置底线为非可见
	private void InvisibleLine(){
		lineBen.setVisibility(View.INVISIBLE);
		lineZhuan.setVisibility(View.INVISIBLE);
	}

	private void initData() {
		// 获取专业搜索热门数据
		initMajorSearchHotData();
	}

	private void initListener() {
		tvClose.setOnClickListener(this);
		ivClearInput.setOnClickListener(this);
		tvSearch.setOnClickListener(this);
		src_data.setOnItemClickListener(this);
	}


	private void initLayout() {
		tvSearch = (TextView) findViewById(R.id.tvSearch);
		tvClose = (TextView) findViewById(R.id.tvClose);// 返回按钮
		ivClearInput = (ImageView) findViewById(R.id.ivClearInput);// 清空输入按钮
		marjor_search_tag = (ViewMajorRecommend) findViewById(R.id.marjor_search_tag);
		marjor_search_tag.setOnHotMajorItemClickListener(this);
		src_data = (ListView) findViewById(R.id.lv_major_seach_result);
		etKeyWord = (EditText) findViewById(R.id.etKeyWord);
		etKeyWord.addTextChangedListener(watcher);
	}

	// 实现文本框改变的监听事件
	private TextWatcher watcher = new TextWatcher() {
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
			// Shows the clear button only while the field has text.
			int curLens = s.length();
			if (curLens == 0) {
				ivClearInput.setVisibility(View.INVISIBLE);
			} else if (curLens > 0) {
				ivClearInput.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvSearch:
			// Hides the count until new results arrive; reSetMajorResponse or an offline cache
			// miss makes it visible again.
			majorNoticeLayout.setVisibility(View.INVISIBLE);
			// Input of only spaces trims to empty and gets the toast, with no request sent.
			String keyword = etKeyWord.getText().toString().trim();
			if (TextUtils.isEmpty(keyword)) {
				ToastUtil.showText(getApplicationContext(),"专业名称不能为空!", 1000);
			} else {
				KeyNeedListener = false;
				hideSoftInput();
				initMajorListData(keyword);
			}
			break;
		case R.id.ivClearInput:
			etKeyWord.setText("");
			break;
		case R.id.tvClose:
			onBackPressed();
			break;
		case R.id.tvBen:
			InvisibleLine();
			// The tab only changes the filter and re-renders the stored response; before any
			// search has succeeded, reSetMajorResponse returns without doing anything.
			lineBen.setVisibility(View.VISIBLE);
			query_major_type = 0;
			reSetMajorResponse();
			break;
		case R.id.tvZhuan:
			InvisibleLine();
			lineZhuan.setVisibility(View.VISIBLE);
			query_major_type = 1;
			reSetMajorResponse();
			break;
		}
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideSoftInput() {
		if (etKeyWord != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.showSoftInput(etKeyWord, InputMethodManager.SHOW_FORCED);
			imm.hideSoftInputFromWindow(etKeyWord.getWindowToken(), 0); // 强制隐藏键盘
		}
	}

	/**
	 * 初始化获取专业搜索热门专业
	 */
	private void initMajorSearchHotData() {
		// Skipped while any request is running, because isLoading is shared with the search
		// request.
		if (isLoading)
			return;
		final String url = AppConstants.MAJOR_HOT_URL;
		if (!AppUtils.isNetworkAvailable(this.getApplicationContext())) {
			// Type 0 sends cached JSON to setHotResponse; if nothing is cached, the search list is
			// emptied and shows a count of 0.
			loadDataByCache(url, 0, true);
			return;
		}
		RequestManager.request(url, new RequestCallback() {
			@Override
			public void onStart() {
				getStatusTip().show();
				isLoading = true;
			}

			@Override
			public void onResponse(String response) {
				InterfaceResponseBase interfaceResponse = null;
				try {
					// Parsed first as the generic base type, only to read errcode and errmsg
					// before the specific parse.
					interfaceResponse = gson.fromJson(response, InterfaceResponseBase.class);
				} catch (Exception e) {
					ToastUtil.showTextRes(getApplicationContext(),R.string.info_json_error,1000);
					return;
				}
				if (interfaceResponse == null) {
					ToastUtil.showTextRes(getApplicationContext(),R.string.info_json_error,1000);
					return;
				}
				// Any errcode other than "0", including null, shows errmsg and skips both
				// rendering and caching.
				if (!"0".equals(interfaceResponse.errcode)) {
					ToastUtil.showText(getApplicationContext(),interfaceResponse.errmsg, 1000);
					return;
				}
				// Rendering and caching are in separate try blocks, so the response is still
				// cached even when rendering throws. Cache write failures are ignored.
				try {
					setHotResponse(response, true);
				} catch (Exception e) {
					ToastUtil.showTextRes(getApplicationContext(),R.string.info_loaddata_error, 1000);
				}
				try {
					CacheManager.getInstance(
							getApplicationContext()).saveCache(url, response);
				} catch (Exception e) {
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtil.showTextRes(getApplicationContext(),R.string.connect_server_fail, 1000);
			}

			@Override
			public void onFinsh() {
				// Runs after success or error, hiding the status tip and releasing the isLoading
				// guard.
				getStatusTip().hide();
				isLoading = false;
			}
		});
	}

	/**
	 * 搜索按钮搜索专业
	 */
	private void initMajorListData(String keyword) {
		if (isLoading)
			return;
		// If encoding throws, this stays empty and the method returns below without sending a
		// request.
		String keyWordEncodeString = "";
		try {
			// For example, "data science" encodes to "data+science", because URLEncoder turns
			// spaces into plus signs.
			keyWordEncodeString = URLEncoder.encode(keyword, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(keyWordEncodeString))
			return;
		// The full URL is also the cache key, so each keyword is cached separately.
		final String url = String.format(AppConstants.MAJOR_SEARCH_URL,
				keyWordEncodeString);
		if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
			loadDataByCache(url, 1, false);
			return;
		}
		RequestManager.request(url, new RequestCallback() {
			@Override
			public void onStart() {
				getStatusTip().show();
				isLoading = true;
			}

			@Override
			public void onResponse(String response) {
				InterfaceResponseBase interfaceResponse = null;
				try {
					interfaceResponse = gson.fromJson(response, InterfaceResponseBase.class);
				} catch (Exception e) {
					ToastUtil.showTextRes(getApplicationContext(),R.string.info_json_error,1000);
					return;
				}
				if (interfaceResponse == null) {
					ToastUtil.showTextRes(getApplicationContext(),R.string.info_json_error,1000);
					return;
				}
				if (!"0".equals(interfaceResponse.errcode)) {
					ToastUtil.showText(getApplicationContext(),interfaceResponse.errmsg, 1000);
					return;
				}
				try {
					setMajorResponse(response, false);
				} catch (Exception e) {
					ToastUtil.showTextRes(getApplicationContext(),R.string.info_loaddata_error, 1000);
				}
				try {
					CacheManager.getInstance(
							getApplicationContext()).saveCache(url, response);
				} catch (Exception e) {
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtil.showTextRes(getApplicationContext(),R.string.connect_server_fail, 1000);
			}

			@Override
			public void onFinsh() {
				getStatusTip().hide();
				isLoading = false;
			}
		});
	}

	/**
	 * Parses the hot-list model and passes major_list to the tag view only when it is non-null; a
	 * parse failure shows a toast and leaves the tags as they were.
	 */
	final void setHotResponse(String response, boolean isCache) {
		MajorHotListInfoResponsModel result = null;
		try {
			result = gson.fromJson(response, MajorHotListInfoResponsModel.class);
			if (result == null)
				return;
		} catch (Exception e) {
			ToastUtil.showTextRes(getApplicationContext(),R.string.info_json_error,1000);
			return;
		}

		List<MajorSearchHotInfoBaseModel> hotMajors;
		hotMajors = result.res.major_list;
		if (hotMajors != null) {
			setHotData(hotMajors);
		}
	}

	final void setMajorResponse(String response, boolean isCache) {
		// Cleared before parsing, so after a failed parse the earlier results are gone and tab
		// clicks do nothing.
		responseSearchList = null;
		try {
			responseSearchList = gson.fromJson(response, MajorSearchListInfoResponsModel.class);
		} catch (Exception e) {
			ToastUtil.showTextRes(getApplicationContext(),R.string.info_json_error,1000);
			return;
		}
		if (responseSearchList != null) {
			reSetMajorResponse();
		}
	}

	private void reSetMajorResponse() {
		if (responseSearchList == null)
			return;
		searchList.clear();
		// Counts come from the server's total strings, not the list sizes. For example, on tab 0
		// with 20 benke rows and total.benke "57", the list shows 20 rows and the header shows 57.
		int zhuanke_number = 0, benke_number = 0;
		switch (query_major_type) {
		case 0:
			if (!benIsEmpty()) {
				searchList.addAll(responseSearchList.res.major_list.benke);
				benke_number += Integer
						.valueOf(responseSearchList.res.total.benke);
			}
			break;
		case 1:
			if (!zhuanIsEmpty()) {
				searchList.addAll(responseSearchList.res.major_list.zhuanke);
				zhuanke_number += Integer
						.valueOf(responseSearchList.res.total.zhuanke);
			}
			break;
		// Adds benke rows then zhuanke rows, and shows the sum of both totals.
		case 2:
			if (!benIsEmpty()) {
				searchList.addAll(responseSearchList.res.major_list.benke);
				benke_number += Integer
						.valueOf(responseSearchList.res.total.benke);
			}
			if (!zhuanIsEmpty()) {
				searchList.addAll(responseSearchList.res.major_list.zhuanke);
				zhuanke_number += Integer
						.valueOf(responseSearchList.res.total.zhuanke);
			}
			break;
		}
		// Shown even when nothing matched, so an empty result reads as "0".
		majorNoticeLayout.setVisibility(View.VISIBLE);
		majorNumber.setText(String.valueOf(benke_number + zhuanke_number));
		searchListAdapter.notifyDataSetChanged();
	}

	/**
	 * 返回本科是否为空
	 */
	private boolean benIsEmpty() {
		// Checks each level for null, so a response with a missing res or major_list counts as
		// empty instead of throwing.
		if (responseSearchList == null || responseSearchList.res == null
				|| responseSearchList.res.major_list == null
				|| responseSearchList.res.major_list.benke == null
				|| responseSearchList.res.major_list.benke.size() <= 0)
			return true;
		return false;
	}

	/**
	 * 返回专科是否为空
	 */
	private boolean zhuanIsEmpty() {
		if (responseSearchList == null || responseSearchList.res == null
				|| responseSearchList.res.major_list == null
				|| responseSearchList.res.major_list.zhuanke == null
				|| responseSearchList.res.major_list.zhuanke.size() <= 0)
			return true;
		return false;
	}

	private void setHotData(List<MajorSearchHotInfoBaseModel> data) {
		if (intScreenWid <= 0)
			intScreenWid = AppUtils.getScreenWidth(this);
		marjor_search_tag.setData(this, intScreenWid, data);
	}

	/**
	 * Type 0 routes to the hot renderer and type 1 to the search renderer; isDefault is passed
	 * through as their isCache argument.
	 */
	private void loadDataByCache(final String url, int type, boolean isDefault) {
		String response = "";
		response = CacheManager.getInstance(getApplicationContext())
				.getCache(url);
		if (!TextUtils.isEmpty(response)) {
			if (type == 0)
				setHotResponse(response, isDefault);
			else if (type == 1)
				setMajorResponse(response, isDefault);
		} else {
			// On a cache miss, the list is emptied and the count shows 0.
			if (searchListAdapter != null) {
				searchList.clear();
				majorNoticeLayout.setVisibility(View.VISIBLE);
				majorNumber.setText("0");
				searchListAdapter.notifyDataSetChanged();
			}
			// Nulled so that later tab clicks do not show the earlier results again.
			responseSearchList = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Subtracts one for the header, so list position 3 maps to searchList index 2; a tap on
		// the header gives -1 and is ignored.
		int index = position - 1;
		if (searchList == null||index<0||index>=searchList.size())
			return;
		MajorSearchHotInfoBaseModel model = searchList.get(position - 1);
		changePage(model.major_name, model.major_id);
	}

	@Override
	public void OnHotMajorItemClick(String major_name, String major_id) {
		changePage(major_name, major_id);
	}

	/**
	 * 跳转到对应分页面
	 * 
	 * @param major_name
	 * @param major_id
	 */
	private void changePage(String major_name, String major_id) {
		// Only major_id is put on the intent.
		Intent mIntent = new Intent(this, MajorQueryActivity.class);
		mIntent.putExtra("major_id", major_id);
		startActivity(mIntent);
	}

	/**
	 * Reads searchList directly, so each refill must be followed by notifyDataSetChanged.
	 */
	class SearchListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return searchList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates a row and its holder only when no recycled view is given; recycled rows
			// reuse the holder stored in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(),
						R.layout.adapter_major_seach_list_result, null);
				holder.major_search_name = (TextView) convertView
						.findViewById(R.id.major_search_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.major_search_name.setText(searchList.get(position).major_name);
			return convertView;
		}
		class ViewHolder {
			TextView major_search_name;
		}
	}

	// 注销监听事件
	private void unRegisterListener() {
		if (tvClose != null)
			tvClose.setOnClickListener(null);
		if (ivClearInput != null)
			ivClearInput.setOnClickListener(null);
		if (tvSearch != null)
			tvSearch.setOnClickListener(null);
		if (src_data != null)
			src_data.setOnItemClickListener(null);
	}

	@Override
	protected void onDestroy() {
		try {
			// Errors while removing listeners are swallowed so that super.onDestroy still runs.
			unRegisterListener();
		} catch (Exception e) {
		}
		System.gc();
		super.onDestroy();
	}

}
