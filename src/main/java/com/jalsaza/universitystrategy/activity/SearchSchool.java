/*
 * Lets the user find a university by name, first against a local database while typing and then
 * through a server search on submit. Each text change runs searchSchools(true), which fills
 * resultList from UniversityDao with a SchoolListAdapter. Submitting saves the keyword as a hot
 * search and runs searchSchools(false), which requests the server and swaps in a
 * SearchResultAdapter. The searchMode flag and the adapter the list holds decide what a tap does.
 * Local rows start a remote search, and remote rows open a school or, when optType is 1, post the
 * chosen school on the EventBus and close.
 */
package com.jalsaza.universitystrategy.activity;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.SchoolListAdapter;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.database.SchoolSearchHotDao;
import com.jalsaza.universitystrategy.database.UniversityDao;
import com.jalsaza.universitystrategy.model.EventBusModel.OnSelectSchoolChangedEvent;
import com.jalsaza.universitystrategy.model.interfaceModel.SchoolIndexResModel;
import com.jalsaza.universitystrategy.model.usuallyModel.SchoolInfo;
import com.jalsaza.universitystrategy.model.usuallyModel.SchoolInfoBean;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SchoolInfoComparator;
import com.jalsaza.universitystrategy.widget.NetImageView2;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 按名称查找学校
 * 
 */
public class SearchSchool extends BaseLoadActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private EditText				keywordInput;
	private ListView				resultList;
	private View					clearButton;
	private TextView 				emptyView;
	private SearchResultAdapter		remoteAdapter;
	private LinearLayout			historyLayout;
	private ListView				historyList;
	/**
	 * Saved hot-search schools shown before any typing; onItemClick reads names from it by
	 * position, so it must match the adapter given to historyList.
	 */
	private List<SchoolInfoBean>	historyBeans;
	/**
	 * Local matches from the last searchSchools(true); null until the first local search in view
	 * mode, hence the null check when the text is cleared.
	 */
	private List<SchoolInfoBean>	resultBeans;
	private SchoolListAdapter		resultAdapter;
	/**
	 * True after a local search and false once a remote search starts; onItemClick combines it
	 * with the list's current adapter to tell local rows from remote rows.
	 */
	private boolean					searchMode;
	private int 					optType;//专门给选择大学时使用，0为查看大学资料 1为选择大学
	/**
	 * When not empty it pre-fills the input in selection mode, so a local search runs at start.
	 */
	private String 					selectedSchoolName;
	/**
	 * Copied unchanged into the posted event's fromFlag.
	 */
	private double 					fromLongitude;

	@Override
	public int setContentView() {
		return R.layout.activity_searchschool_list;
	}

	@Override
	protected void initData() {
		setActionBarEnabled(true);
		setActionBarVisible(false);
		// A missing extra gives 0; only mode 1 reads the two selection extras, and the double
		// defaults to 0.
		optType = getIntent().getIntExtra("optType",0);
		if (optType==1)
		{
			selectedSchoolName = getIntent().getStringExtra("SELECT_SCHOOL_NAME_FLAG");
			fromLongitude = getIntent().getDoubleExtra("SELECT_SCHOOL_FROM_LONG_FLAG",0);
		}
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		this.historyLayout = (LinearLayout) findViewById(R.id.llSearchHistory);
		this.historyList = (ListView) findViewById(R.id.lvHistoryHotsList);
		historyBeans = new ArrayList<SchoolInfoBean>();
		this.resultList = (ListView) findViewById(R.id.lvSearchSchoolList);
		emptyView = (TextView) findViewById(R.id.llEmpty);
		keywordInput = (EditText) findViewById(R.id.etKeyWord);
		clearButton = findViewById(R.id.tvClear);
		clearButton.setOnClickListener(this);
		findViewById(R.id.viewEmpty).setOnClickListener(this);
		findViewById(R.id.ivClose).setOnClickListener(this);
		findViewById(R.id.ivClearInput).setOnClickListener(this);
		findViewById(R.id.tv_search).setOnClickListener(this);
		// 默认显示软件盘
		keywordInput.requestFocus();
		CommonUtils.showKeyboard(keywordInput);
		keywordInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clearing the text empties the local results and refreshes their adapter but
				// leaves list and history visibility unchanged; any non-empty change hides history
				// and reruns the local search, so each keystroke queries the database.
				if (TextUtils.isEmpty(s)) {
					if (resultBeans!=null) {
						resultBeans.clear();
					}
					if (resultAdapter!=null) {
						resultAdapter.notifyDataSetChanged();
					}
				} else {
					historyLayout.setVisibility(View.GONE);
					resultList.setVisibility(View.VISIBLE);
					searchSchools(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
		keywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false leaves the action unconsumed, so the keyboard's default handling
				// still follows submitSearch.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					submitSearch();
				}
				return false;
			}
		});
		initListState();
	}

	/**
	 * The local branch sorts the database matches with SchoolInfoComparator and builds a fresh
	 * adapter that highlights the keyword; with no match it shows the empty text and leaves
	 * resultAdapter as it was. The remote branch only starts the request, and the list changes in
	 * the response callback.
	 */
	private void searchSchools(boolean isSearch) {
		searchMode = isSearch;
		if (isSearch) {
			resultBeans = UniversityDao.getInstance().searchByName(keywordInput.getText().toString());
			Collections.sort(resultBeans, new SchoolInfoComparator());
			if (resultBeans.size() > 0) {
				resultAdapter = new SchoolListAdapter(this,resultBeans,keywordInput.getText().toString());
				resultList.setVisibility(View.VISIBLE);
				resultList.setAdapter(resultAdapter);
				resultList.setOnItemClickListener(this);
				emptyView.setVisibility(View.GONE);
			} else {
				resultList.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				emptyView.setText("这里什么都没有");
			}
		} else {
			searchOnline();
		}
	}

	/**
	 * In selection mode the history panel is not filled and the clear-history button is hidden;
	 * otherwise the saved hot list decides whether history or results show first. Exceptions are
	 * caught and shown as an error tip.
	 */
	private void initListState() {
		try {
			if (optType==1)
			{
				resultBeans = new ArrayList<SchoolInfoBean>();
				resultList.setAdapter(resultAdapter);
				if (!TextUtils.isEmpty(selectedSchoolName)){
					// setText already fires the watcher's local search, so the next line runs the
					// same query a second time.
					keywordInput.setText(selectedSchoolName);
					searchSchools(true);
				}
				clearButton.setVisibility(View.GONE);
			}else {
				historyBeans = SchoolSearchHotDao.getInstance().findHotSchools();
				if (historyBeans.size() > 0) {
					historyLayout.setVisibility(View.VISIBLE);
					historyList.setAdapter(new SchoolListAdapter(this, historyBeans, null));
					historyList.setOnItemClickListener(this);
					resultList.setVisibility(View.GONE);
				} else {
					historyLayout.setVisibility(View.GONE);
					resultList.setVisibility(View.VISIBLE);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			CommonUtils.showErrorTip(this, R.string.info_json_error);
		}
	}

	/**
	 * Unparsable JSON shows an error tip and the empty view. State "0", a missing res or an empty
	 * school_list also show the empty view. Otherwise a new SearchResultAdapter replaces the
	 * list's adapter. Every response case hides the history panel.
	 */
	protected void searchOnline() {
		setLoading(true);
		String url = HttpUtils.buildUrl(AppConstants.searchUrl, URLEncoder.encode(keywordInput.getText()
				.toString()));
		HttpUtils.getInstance().get(url, new ResponseListener() {

			@Override
			public void onResponse(String resp) {
				setLoading(false);
				SchoolIndexResModel searchResult = HttpUtils.parseJson(resp, SchoolIndexResModel.class);
				if (searchResult == null ) {
					CommonUtils.showErrorTip(SearchSchool.this, R.string.info_json_error);
					emptyView.setVisibility(View.VISIBLE);
					resultList.setVisibility(View.GONE);
					historyLayout.setVisibility(View.GONE);
				} else {
					if ("0".equals(searchResult.state)) {
						emptyView.setVisibility(View.VISIBLE);
						resultList.setVisibility(View.GONE);
						historyLayout.setVisibility(View.GONE);
					} else {
						historyLayout.setVisibility(View.GONE);
						if (null == searchResult.res || searchResult.res.school_list.size() == 0) {
							emptyView.setVisibility(View.VISIBLE);
							resultList.setVisibility(View.GONE);
						} else {
							emptyView.setVisibility(View.GONE);
							resultList.setVisibility(View.VISIBLE);
							remoteAdapter = new SearchResultAdapter(SearchSchool.this, searchResult.res.school_list);
							resultList.setAdapter(remoteAdapter);
							resultList.setOnItemClickListener(SearchSchool.this);
						}
					}

				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				setLoading(false);
				CommonUtils.showErrorTip(SearchSchool.this, R.string.connect_server_fail);
			}
		}).setTag(this.toString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivClose:
			onBackPressed();
			break;
		case R.id.ivClearInput:
			keywordInput.setText("");
			break;
		case R.id.tvClear:
			// Clears the hot-search store and swaps the history panel for the result list.
			SchoolSearchHotDao.getInstance().clearAll();
			historyLayout.setVisibility(View.GONE);
			resultList.setVisibility(View.VISIBLE);
			break;
		case R.id.viewEmpty:
			historyLayout.setVisibility(View.GONE);
			resultList.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_search:
			submitSearch();
			break;
		}
	}

	/**
	 * Empty input only shows a tip. Otherwise the keyboard is hidden and the keyword is saved as a
	 * hot search before the request starts. The local results stay on screen until the response
	 * arrives.
	 */
	private void submitSearch() {
		if (!TextUtils.isEmpty(keywordInput.getText().toString())) {
			CommonUtils.hideKeyboard(keywordInput);
			SchoolSearchHotDao.getInstance().saveHotName(keywordInput.getText().toString());
			searchSchools(false);
		} else {
			CommonUtils.showErrorTip(this, R.string.please_input_text);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Writing the name fires the watcher's local search; the explicit call repeats it and sets
		// searchMode to true.
		if (parent == historyList) {
			this.keywordInput.setText(historyBeans.get(position).name);
			searchSchools(true);
		} else {
			if (searchMode || parent.getAdapter() == resultAdapter) {
				if (resultAdapter!=null){
					SchoolInfoBean bean = resultAdapter.getSchool(position);
					if (bean!=null)
					{
						// setText fires the watcher, so a local search rebuilds resultAdapter
						// before the name is saved and the remote search starts.
						keywordInput.setText(bean.name);
						SchoolSearchHotDao.getInstance().saveHotName(bean.name);
					}
					// Tapping a local suggestion switches to the remote search. That flips
					// searchMode to false, but taps stay local while the list still shows
					// resultAdapter, until the new response replaces it.
					searchSchools(false);
				}

			} else {
				if (remoteAdapter!=null){
					SchoolInfo schoolinfo= remoteAdapter.getSchool(position);
					// Selection mode parses uni_id as an int for the event, posts it and closes.
					// View mode logs an analytics event and opens the detail page with the id as a
					// string.
					if (optType==1){
						OnSelectSchoolChangedEvent event = new OnSelectSchoolChangedEvent();
						event.uni_id = Integer.parseInt(schoolinfo.uni_id);
						event.uni_name = schoolinfo.uni_name;
						event.fromFlag = fromLongitude;
						EventBus.getDefault().post(event);
						finish();
					}else
					{
						MobclickAgent.onEvent(getApplicationContext(), "college_detail");
						Intent intent = new Intent(this, SchoolInfoActivity.class);
						intent.putExtra("UNI_ID_FLAG", schoolinfo.uni_id);
						startActivity(intent);
					}
				}
			}
		}
	}

	/**
	 * 适配器
	 */
	private static class SearchResultAdapter extends BaseAdapter {

		private List<SchoolInfo>	schools;
		private SearchSchool		activity;
		/**
		 * Logo edge in pixels, 20dp converted once and used as both width and height in each logo
		 * URL.
		 */
		private int imageSize;

		SearchResultAdapter(SearchSchool activity, List<SchoolInfo> queryResult) {
			this.schools = queryResult;
			this.activity = activity;
			imageSize = AppUtils.dpToPx(20.0F);
		}

		@Override
		public int getCount() {
			return schools == null ? 0 : schools.size();
		}

		@Override
		public Object getItem(int position) {
			return getSchool(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = null;
			if (!AppUtils.isCollectionEmpty(schools) && position < schools.size() && position >= 0) {
				ResultHolder holder;
				SchoolInfo school = schools.get(position);
				if (convertView == null) {
					holder = this.new ResultHolder();
					rowView = LayoutInflater.from(activity).inflate(
							R.layout.view_search_school_item, parent, false);
					holder.logo = (NetImageView2) rowView.findViewById(R.id.riSlogo);
					holder.logo.setOval(true);
					holder.logo.setDefaultImageResId(R.drawable.school_default_header);
					holder.name = (TextView) rowView.findViewById(R.id.tvName);
					rowView.setTag(holder);
				} else {
					rowView = convertView;
					holder = (ResultHolder) rowView.getTag();
				}
				holder.logo.setVisibility(View.VISIBLE);
				String logoUrl = HttpUtils.buildUrl(AppConstants.schoolLogoUrl, school.uni_id,imageSize,imageSize);
				holder.logo.setImageUrl(logoUrl);
				// Every occurrence of the keyword in the name is wrapped in bold text coloured
				// #028BE6 before Html.fromHtml renders it. For example, keyword 大学 in 北京大学 leaves
				// 北京 plain and shows 大学 bold and blue. The keyword is read from the input at bind
				// time, not when the adapter was made.
				String uniName = school.uni_name.replace(activity.keywordInput.getText().toString(),
						"<font color='#028BE6'><b>"+activity.keywordInput.getText().toString()+"</b></font>");
				holder.name.setText(Html.fromHtml(uniName));
			}
			return rowView;
		}

		public SchoolInfo getSchool(int i) {
			return schools.get(i);
		}

		class ResultHolder {

			TextView		name;
			NetImageView2	logo;
		}
	}

}
