/*
 * Lets the user search majors by keyword and browse the results, split into BENKE and ZHUANKE
 * halves, while a hot-major tag view fills the screen until text is typed. initView wires the
 * listeners, adds the list header and then loads the hot list. Each request goes out only when the
 * network is up; the JSON is stored in InterfaceCacheDao under its full URL, and offline the same
 * URL is read back from that cache. A search response is kept whole in searchResult.
 * refreshMajorList then copies the chosen half into majorList, the same list object
 * MajorResultAdapter displays, and updates the count in the header.
 */
package com.jalsaza.universitystrategy.activity;

import com.jalsaza.universitystrategy.utils.CommonUtils;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.MyInterface.MajorHotListInfoResponsModel;
import com.jalsaza.universitystrategy.model.MyInterface.MajorSearchHotInfoBaseModel;
import com.jalsaza.universitystrategy.model.MyInterface.MajorSearchListInfoResponsModel;
import com.jalsaza.universitystrategy.model.MyInterface.OnHotMajorItemClickListener;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.PromptType;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.widget.ViewMajorRecommend;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 专业查询列表
 *
 */
public class MajorQueryListActivity extends BaseLoadActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, OnHotMajorItemClickListener {
	/* 专业查询列表 */
	private List<MajorSearchHotInfoBaseModel> majorList;
	/**
	 * Wraps majorList by reference: rows change only because majorList is cleared and refilled in
	 * place before notifyDataSetChanged, so that list object must never be replaced.
	 */
	private MajorResultAdapter resultAdapter;
	private ListView resultListView;
	/* 专业搜索结果，共本科和专科两部分 */
	private MajorSearchListInfoResponsModel searchResult;
	/* 热门专业推荐 */
	private ViewMajorRecommend majorRecommend;
	private EditText keywordInput;
	private TextView majorNumberView;
	private LinearLayout noticeLayout;
	private TextView benkeLine;
	private TextView zhuanLine;
	/*
	 * 搜索模式 true - 搜索模式，显示热门专业分类 false - 浏览模式，显示专业搜索结果
	 */
	private boolean searchMode = true;

	/**
	 * Selects which halves of searchResult refreshMajorList copies into the list; the header tabs
	 * only ever set BENKE or ZHUANKE.
	 */
	enum MajorTypeFilter {
		/* 全部 */
		ALL,
		/* 本科 */
		BENKE,
		/* 专科 */
		ZHUANKE
	};

	/* 当前显示过滤类型 */
	private MajorTypeFilter currentType = MajorTypeFilter.BENKE;

	@Override
	protected void initData() {
		setActionBarVisible(false);
		setActionBarEnabled(false);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		TextView searchButton = (TextView) findViewById(R.id.tvSearch);
		ImageView clearButton = (ImageView) findViewById(R.id.ivClearInput);
		majorRecommend = (ViewMajorRecommend) findViewById(R.id.marjor_search_tag);
		majorRecommend.setOnHotMajorItemClickListener(this);
		resultListView = (ListView) findViewById(R.id.lv_major_seach_result);
		keywordInput = (EditText) findViewById(R.id.etKeyWord);
		keywordInput.addTextChangedListener(new TextWatcher() {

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
				// searchMode is set to false by the first non-empty search and never set back, so
				// from then on typing or clearing no longer swaps the list and the tag view.
				if (searchMode) {
					if (keywordInput.getText().length() > 0) {
						majorRecommend.setVisibility(View.GONE);
						resultListView.setVisibility(View.VISIBLE);
					} else {
						majorRecommend.setVisibility(View.VISIBLE);
						resultListView.setVisibility(View.GONE);
					}
				}
			}
		});
		keywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard's search action triggers a search; returning false leaves the
				// editor's default handling in place.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
				}
				return false;
			}
		});
		findViewById(R.id.ivClose).setOnClickListener(this);
		clearButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		resultListView.setOnItemClickListener(this);
		// This must run before loadHotMajors. The offline branch of loadCachedMajors writes to
		// noticeLayout, majorNumberView and resultAdapter, which are only assigned here.
		addListHeader();
		loadHotMajors();
	}

	private void addListHeader() {
		// The header takes adapter position 0 of the list, which is why onItemClick subtracts one
		// from the position it receives.
		View headView = View.inflate(this, R.layout.view_major_seach_head, null);
		resultListView.addHeaderView(headView);
		TextView benButton = (TextView) headView.findViewById(R.id.tvBen);
		TextView zhuanButton = (TextView) headView.findViewById(R.id.tvZhuan);
		benkeLine = (TextView) headView.findViewById(R.id.line_ben);
		zhuanLine = (TextView) headView.findViewById(R.id.line_zhuan);
		majorNumberView = (TextView) headView
				.findViewById(R.id.major_search_listview_head_majorNumber);
		noticeLayout = (LinearLayout) headView
				.findViewById(R.id.major_search_listview_head_notice);
		benButton.setOnClickListener(this);
		zhuanButton.setOnClickListener(this);
		majorList = new ArrayList<MajorSearchHotInfoBaseModel>();
		// The adapter and this activity share one ArrayList, so edits to majorList are what the
		// adapter shows.
		resultAdapter = new MajorResultAdapter(this, majorList);
		resultListView.setAdapter(resultAdapter);

	}

	@Override
	public int setContentView() {
		return R.layout.activity_majorseach_list;
	}

	@Override
	public void onHotMajorItemClick(String major_name, String id) {
		openMajorDetail(id);
	}

	private void loadHotMajors() {
		final String url = AppConstants.MAJOR_SEARCH_HOT_URL;
		if (!AppUtils.isNetworkConnected()) {
			// A null filter makes loadCachedMajors parse the cached JSON as the hot-major list
			// rather than as a search result.
			loadCachedMajors(url, null);
		} else {
			setLoading(true);
			HttpUtils.getInstance().get(url,
					new ResponseListener() {
						@Override
						public void onResponse(String response) {
							setLoading(false);
							// The raw response is cached before it is validated, so an error
							// payload replaces the last good copy and is what later offline loads
							// see.
							InterfaceCacheDao.getInstance().saveJson(url,
									response);
							showHotMajors(response);
						}

						@Override
						public void onErrorResponse(VolleyError error) {
							setLoading(false);
							CommonUtils.showErrorTip(
									MajorQueryListActivity.this,
									R.string.connect_server_fail);
						}
					}).setTag(this.toString());
		}
	}

	private void showHotMajors(String json) {
		final MajorHotListInfoResponsModel model = HttpUtils.parseJson(json,
				MajorHotListInfoResponsModel.class);
		if (model == null) {
			CommonUtils.showErrorTip(this, R.string.info_json_error);
		} else if (!"0".equals(model.errcode)) {
			CommonUtils.showErrorTip(this, model.errmsg);
		} else if (!AppUtils.isCollectionEmpty(model.res.major_list)) {
			majorRecommend.addMajorTags(this, AppUtils.getScreenWidth(),
					model.res.major_list);
		}
	}

	/**
	 * With a non-null type, the cached search result is parsed into searchResult and the rows are
	 * rebuilt from it. With a
	 * null type, the cached hot-major list is parsed and shown.
	 */
	private void loadCachedMajors(final String url, MajorTypeFilter currentType) {
		// The cache key is the full request URL, so an offline search finds data only for a
		// keyword that was searched before while online.
		final String json = InterfaceCacheDao.getInstance().getJson(url);
		if (!TextUtils.isEmpty(json)) {
			if (currentType != null) {
				searchResult = HttpUtils.parseJson(json,
						MajorSearchListInfoResponsModel.class);
				refreshMajorList(currentType);
			} else {
				showHotMajors(json);
			}
		} else if (resultAdapter != null) {
			// With no cached copy, the list and the last search result are emptied and a count of 0
			// is shown.
			searchResult = null;
			majorList.clear();
			noticeLayout.setVisibility(View.VISIBLE);
			majorNumberView.setText("0");
			resultAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 打开专业详情
	 */
	private void openMajorDetail(final String id) {
		MobclickAgent.onEvent(getApplicationContext(), "major_detail");
		startActivity(new Intent(this, MajorDetailActivity.class).putExtra(
				"major_id", id));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivClose:
			onBackPressed();
			break;
		case R.id.tvBen:
			currentType = MajorTypeFilter.BENKE;
			// Switching tabs re-filters the stored searchResult without a new request; if nothing
			// has been searched yet, refreshMajorList returns at once.
			zhuanLine.setVisibility(View.INVISIBLE);
			benkeLine.setVisibility(View.VISIBLE);
			refreshMajorList(MajorTypeFilter.BENKE);
			break;
		case R.id.tvZhuan:
			currentType = MajorTypeFilter.ZHUANKE;
			benkeLine.setVisibility(View.INVISIBLE);
			zhuanLine.setVisibility(View.VISIBLE);
			refreshMajorList(MajorTypeFilter.ZHUANKE);
			break;
		case R.id.ivClearInput:
			// Clearing the text fires afterTextChanged, which brings the hot tags back only while
			// searchMode is still true.
			keywordInput.setText("");
			break;
		case R.id.tvSearch:
			search();
			break;
		}
	}

	/**
	 * 搜索专业
	 */
	private void search() {
		// The count header is hidden before validation, so an empty keyword leaves it hidden and
		// only shows the warning.
		noticeLayout.setVisibility(View.INVISIBLE);
		String keyword = keywordInput.getText().toString().trim();
		if (TextUtils.isEmpty(keyword)) {
			CommonUtils.showSnackbar(MajorQueryListActivity.this, "专业名称不能为空!",
					PromptType.WARNING);
		} else {
			// Search mode is left for good here, so the result list stays visible from now on.
			searchMode = false;
			CommonUtils.hideKeyboard(getCurrentFocus());
			searchMajors(keyword);
		}
	}

	/**
	 * 根据关键字搜索专业
	 */
	private void searchMajors(String keyword) {
		// The one-argument encode uses the platform default charset and turns spaces into '+',
		// e.g. "a b" becomes "a+b".
		final String name = URLEncoder.encode(keyword);
		if (!TextUtils.isEmpty(name)) {
			final String url = HttpUtils.buildUrl(AppConstants.MAJOR_SEARCH_URL, name);
			if (!AppUtils.isNetworkConnected()) {
				// Passing the current filter makes the cached JSON be parsed as a search result
				// and shown filtered by that type.
				loadCachedMajors(url, currentType);
			} else {
				setLoading(true);
				HttpUtils.getInstance().get(
						url, new ResponseListener() {
							@Override
							public void onResponse(String response) {
								setLoading(false);
								searchResult = HttpUtils.parseJson(response,
										MajorSearchListInfoResponsModel.class);
								if (searchResult == null) {
									CommonUtils.showErrorTip(
											MajorQueryListActivity.this,
											R.string.info_json_error);
								} else if (!"0"
										.equals(searchResult.errcode)) {
									CommonUtils.showErrorTip(
											MajorQueryListActivity.this,
											searchResult.errmsg);
								} else {
									// Only responses that pass both checks are cached, unlike the
									// hot list, which is cached unchecked.
									InterfaceCacheDao.getInstance().saveJson(
											url, response);
									refreshMajorList(currentType);
								}
							}

							@Override
							public void onErrorResponse(VolleyError error) {
								// A network failure only clears the loading state; no tip is shown
								// and the earlier rows stay.
								setLoading(false);
							}
						}).setTag(this.toString());
			}
		}
	}

	/**
	 * 更新专业列表显示
	 */
	private void refreshMajorList(MajorTypeFilter currentType) {
		if (searchResult == null) {
			return;
		}
		majorList.clear();
		int number = 0;
		// The count comes from the server's totals, not from the list sizes. Under ALL with totals
		// "12" and "5", the header shows 17 however many rows were sent. A non-numeric total
		// throws NumberFormatException.
		switch (currentType) {
		case ALL:
			if (!isBenkeEmpty(searchResult)) {
				majorList.addAll(searchResult.res.major_list.benke);
				number += Integer.valueOf(searchResult.res.total.benke);
			}
			if (!isZhuankeEmpty(searchResult)) {
				majorList.addAll(searchResult.res.major_list.zhuanke);
				number += Integer.valueOf(searchResult.res.total.zhuanke);
			}
			break;
		case BENKE:
			if (!isBenkeEmpty(searchResult)) {
				majorList.addAll(searchResult.res.major_list.benke);
				number += Integer.valueOf(searchResult.res.total.benke);
			}
			break;
		case ZHUANKE:
			if (!isZhuankeEmpty(searchResult)) {
				majorList.addAll(searchResult.res.major_list.zhuanke);
				number += Integer.valueOf(searchResult.res.total.zhuanke);
			}
			break;
		}
		// The header is shown even when no half has data, with a count of 0.
		noticeLayout.setVisibility(View.VISIBLE);
		majorNumberView.setText(String.valueOf(number));
		resultAdapter.notifyDataSetChanged();
	}

	/**
	 * Null-safe at every level, so a partial response counts as empty instead of throwing.
	 */
	private boolean isBenkeEmpty(MajorSearchListInfoResponsModel model) {
		return model == null || model.res == null
				|| model.res.major_list == null
				|| model.res.major_list.benke == null
				|| model.res.major_list.benke.size() == 0;
	}

	private boolean isZhuankeEmpty(MajorSearchListInfoResponsModel model) {
		return model == null || model.res == null
				|| model.res.major_list == null
				|| model.res.major_list.zhuanke == null
				|| model.res.major_list.zhuanke.size() == 0;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		/* 注意，ListView加了HeaderView */
		position -= 1;
		// The header view added in addListHeader takes adapter position 0, so the majorList
		// index is position minus one. A tap on the header gives -1 and is ignored by the range
		// check.
		if (majorList != null && position >= 0 && position < majorList.size()) {
			openMajorDetail(majorList.get(position).major_id);
		}
	}

	/**
	 * Rows are plain TextViews built in code with no layout inflation; a recycled convertView
	 * keeps its styling and only gets new text.
	 */
	private static class MajorResultAdapter extends BaseAdapter {
		private List<MajorSearchHotInfoBaseModel> items;
		private Context context;
		private AbsListView.LayoutParams itemLayoutParams;

		public MajorResultAdapter(final Context context,
				List<MajorSearchHotInfoBaseModel> items) {
			this.items = items;
			this.context = context;
			// The 50dp row height is converted to pixels once and the same LayoutParams object is
			// shared by every row.
			itemLayoutParams = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					AppUtils.dpToPx(50.0F));
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row index doubles as the id, so ids carry no data identity.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				TextView item = new TextView(context);
				item.setTextColor(context.getResources().getColor(R.color.major_query_item));
				item.setGravity(Gravity.CENTER_VERTICAL);
				item.setBackgroundResource(R.drawable.selector_major_search_item);
				item.setPadding(AppUtils.dpToPx(15.0F), 0, 0, 0);
				item.setLayoutParams(itemLayoutParams);
				convertView = item;
			}
			((TextView)convertView).setText(items.get(position).major_name);
			return convertView;
		}
	}
}
