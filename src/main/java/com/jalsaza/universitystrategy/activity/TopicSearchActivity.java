/*
 * Shows a topic search screen that starts from the topics passed in the launching intent and then
 * loads pages of topics on a search, refresh or load-more. loadTopics builds the request URL: the
 * general topic list URL with the user id and a token when the keyword is empty, or the search URL
 * with the URL-encoded keyword otherwise. It fetches that URL, or reads it from the local cache
 * when offline, and passes the JSON to handleSearchResponse, which replaces the rows on a refresh
 * and appends them on a load-more. The offset, keyword and noMoreData fields are shared by the
 * refresh, load-more and retry paths, so later pages reuse the last submitted keyword. Tapping a
 * row opens that topic.
 */
package com.jalsaza.universitystrategy.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.interfaceModel.CommSelectTopicModel;
import com.jalsaza.universitystrategy.model.interfaceModel.SelectTopicModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.LogUtil;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.FailreView;
import com.jalsaza.universitystrategy.widget.NetImageView2;
import com.jalsaza.universitystrategy.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 话题搜索页
 */
public class TopicSearchActivity extends BaseLoadActivity implements View.OnClickListener, AdapterView.OnItemClickListener, FailreView.FailClickListener, OnRefreshListener, OnLoadMoreListener {

	private TextView emptyView;
	private ListView listView;
	private SearchResultAdapter adapter;
	private EditText keyWordInput;
	private SwipeToLoadLayout swipeLayout;
	/**
	 * Backing list shared with the adapter by reference; handleSearchResponse changes it in place
	 * and then notifies, so this same instance must stay in use.
	 */
	private ArrayList<CommSelectTopicModel> searchResults;
	/**
	 * 偏移量
	 */
	private int offset;
	/**
	 * Read once here; loadTopics takes its user_id for the default list URL and its token.
	 */
	private UserInfoModelNew userInfo;

	/**
	 * Topics from the intent extra "data", shown before any search is made.
	 */
	private ArrayList<CommSelectTopicModel> topics;
	/**
	 * Keyword of the last submitted search. Refresh, load-more and retry reuse it, so further
	 * pages keep that query even if the input text is edited afterwards.
	 */
	private String keyword;
	private String searchHint;
	private FailreView errorView;
	/**
	 * Set when a response brings no rows; onLoadMore then stops the spinner instead of requesting.
	 */
	private boolean noMoreData;

	@Override
	protected void initData() {
		setActionBarVisible(false);
		setActionBarEnabled(true);
		userInfo = SpUtils.getUserInfo();
		searchHint = getIntent().getStringExtra("seachHint");
		topics = getIntent().getParcelableArrayListExtra("data");
	}

	@Override
	public int setContentView() {
		return R.layout.act_com_hot_top_search;
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		View statusbar = findViewById(R.id.v_statusbar);
		// 设置状态栏高度
		if (Build.VERSION.SDK_INT > 18) {
			statusbar.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.getStatusBarHeight()));
			if (AppUtils.isEmuiRom()) {
				statusbar.setBackgroundColor(Color.TRANSPARENT);
			}
		}
		// bindViews must run first, because setupSearchList and bindListeners use the views it
		// looks up.
		bindViews();
		setupSearchList();
		bindListeners();

	}

	private void setupSearchList() {
		keyWordInput.setHint(searchHint == null ? "" : searchHint);
		searchResults = new ArrayList<CommSelectTopicModel>();
		searchResults.clear();
		// With no intent topics no adapter is set here; the first non-empty response creates it
		// instead.
		if (!AppUtils.isCollectionEmpty(topics)) {
			searchResults.addAll(topics);
			adapter = new SearchResultAdapter(searchResults);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
		} else if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void bindListeners() {
		findViewById(R.id.tv_back).setOnClickListener(this);
		findViewById(R.id.tvSearch).setOnClickListener(this);
		findViewById(R.id.ivClearInput).setOnClickListener(this);
		keyWordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				LogUtil.debug("event == null ", "" + (event == null));
				// Only the IME search action starts a query. Returning false leaves the event
				// unconsumed, so the editor can still apply its default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					CommonUtils.hideKeyboard(v);
					keyword = keyWordInput.getText().toString();
					loadTopics(true, keyword);
				}
				return false;
			}
		});
	}

	private void loadTopics(final boolean isRefresh, String keyword) {
		MobclickAgent.onEvent(this.getApplicationContext(), "search_topic");
		// A refresh restarts at 0 and a load-more moves on by one page; for example, with a page
		// size of 20 the offsets go 0, 20, 40.
		offset = isRefresh ? 0 : offset + AppConstants.PAGE_SIZE;
		String url;
		// An empty keyword falls back to the general topic list, which carries the user id and a
		// token computed from it. A keyword search sends only the offset, the page size and the
		// encoded keyword.
		if (TextUtils.isEmpty(keyword)) {
			url = HttpUtils.formatUrl(AppConstants.TOPIC_LIST_URL, offset,
					AppConstants.PAGE_SIZE, 1, userInfo.user_id,
					AppUtils.computeUserToken(userInfo.user_id));
		} else {
			String kw;
			// Encodes the keyword so that spaces and non-ASCII characters can be placed in the
			// query string.
			kw = URLEncoder.encode(keyword);
			url = HttpUtils.formatUrl(AppConstants.TOPIC_SEARCH_URL, offset,
					AppConstants.PAGE_SIZE, kw);
		}
		// Offline, the cache is looked up by this exact URL, so a page appears only if that URL
		// with the same offset was stored before.
		if (!AppUtils.isNetworkConnected()) {
			loadFromCache(url, isRefresh);
			CommonUtils.stopRefreshing(swipeLayout);
		} else {
			// The loading state is turned on only when the input is empty.
			if (TextUtils.isEmpty(keyWordInput.getText()))
				setLoading(true);
			HttpUtils.getInstance().get(url, new ResponseListener() {
				@Override
				public void onResponse(String json) {
					swipeLayout.setVisibility(View.VISIBLE);
					setLoading(false);
					CommonUtils.stopRefreshing(swipeLayout);
					handleSearchResponse(json, isRefresh);
				}

				@Override
				public void onErrorResponse(VolleyError volleyError) {
					super.onErrorResponse(volleyError);
					// Steps the offset back one page, so a retried load-more asks again for the
					// page that failed.
					offset = offset - AppConstants.PAGE_SIZE;
					CommonUtils.stopRefreshing(swipeLayout);
					setLoading(false);
					// Only a failed refresh swaps the list for the error view; a failed load-more
					// leaves the current rows visible.
					if (isRefresh) {
						swipeLayout.setVisibility(View.GONE);
						errorView.setVisibility(View.VISIBLE);
					}
				}
			}).setTag(this.toString());
		}
	}

	private void loadFromCache(String url, boolean isRefresh) {
		// The cache key is the full request URL, offset included.
		String cached = InterfaceCacheDao.getInstance().getJson(url);
		if (!TextUtils.isEmpty(cached))
			handleSearchResponse(cached, isRefresh);
		else if (isRefresh) {
			swipeLayout.setVisibility(View.GONE);
			errorView.setVisibility(View.VISIBLE);
		}
	}

	private void handleSearchResponse(String json, boolean isRefresh) {
		// A null result means the JSON could not be parsed; the list is left as it was.
		SelectTopicModel res = HttpUtils.fromJson(json, SelectTopicModel.class);
		if (res == null) {
			CommonUtils.showErrorTip(this, R.string.info_json_error);
			return;
		}
		// Any errcode other than "0" shows the server message and keeps the existing rows.
		if (!"0".equals(res.errcode)) {
			CommonUtils.showErrorTip(this, res.errmsg);
			return;
		}
		if (!AppUtils.isCollectionEmpty(res.res)) {
			noMoreData = false;
			if (isRefresh) {
				// On a successful refresh the listeners are registered again, the empty view is
				// hidden and the old rows are cleared before the new page is added.
				swipeLayout.setOnLoadMoreListener(this);
				swipeLayout.setOnRefreshListener(this);
				setEmptyVisible(false);
				searchResults.clear();
				listView.setOnItemClickListener(this);
				// Only a refresh updates the hint, and it uses the first page of results.
				showHintFromTopic(res.res);
			}
			searchResults.addAll(res.res);
			// The adapter is still null here when the intent supplied no topics.
			if (adapter == null) {
				adapter = new SearchResultAdapter(searchResults);
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		} else {
			// For an empty page, a refresh shows the empty view in place of the list, while a
			// load-more keeps the rows and blocks further load-more calls.
			noMoreData = true;
			if (isRefresh)
				setEmptyVisible(true);
		}
	}

	private void setEmptyVisible(boolean isEmpty) {
		if (isEmpty) {
			emptyView.setVisibility(View.VISIBLE);
			swipeLayout.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			swipeLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 默认显示搜索热评中第5个精彩话题
	 * 
	 * @param res
	 */
	private void showHintFromTopic(List<CommSelectTopicModel> res) {
		// Needs at least five topics. For example, a page of 3 keeps the previous hint, while a
		// page of 5 or more takes res.get(4) and shows its title as #title#.
		if (res.size() < 5)
			return;
		CommSelectTopicModel model = res.get(4);
		if (model == null)
			return;
		keyWordInput.setHint("#" + model.title + "#");
	}

	private void bindViews() {
		keyWordInput = (EditText) findViewById(R.id.etKeyWord);
		listView = (ListView) findViewById(R.id.swipe_target);
		swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setOnLoadMoreListener(this);
		emptyView = (TextView) findViewById(R.id.tvEmptyData);
		errorView = (FailreView) findViewById(R.id.view_error);
		errorView.setOnFailClickListener(this);
	}

	private static class ViewHolder {
		NetImageView2 headView;
		TextView attentionView;
		TextView titleView;

	}

	/**
	 * Holds the caller's list without copying it, so rows added to searchResults appear after
	 * notifyDataSetChanged.
	 */
	static class SearchResultAdapter extends BaseAdapter {
		private List<CommSelectTopicModel> items;

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

		public SearchResultAdapter(List<CommSelectTopicModel> topics) {
			this.items = topics;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		public CommSelectTopicModel getItemAt(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position is used as the id, so ids are not stable across refreshes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Child views are inflated and looked up once per new row; a recycled row gets its
			// holder back from the view tag.
			if (convertView == null) {
				convertView = LayoutInflater
						.from(parent.getContext())
						.inflate(R.layout.adapter_community_hottopic_search, parent, false);
				vh = new ViewHolder();
				vh.headView = (NetImageView2) convertView.findViewById(R.id.ivHeadView);
				vh.attentionView = (TextView) convertView.findViewById(R.id.tvAttention);
				vh.titleView = (TextView) convertView.findViewById(R.id.tvTopicTitle);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			CommSelectTopicModel item = getItemAt(position);
			// For example, a join_num of 12 shows "12人参与".
			vh.attentionView.setText(item.join_num + "人参与");
			vh.titleView.setText(item.title);
			vh.headView.setCornerRadius(10.0F);
			vh.headView.setDefaultImageResId(R.drawable.empty_photo);
			// The image path from the model is prefixed with the app's image URL prefix before
			// loading.
			vh.headView.setImageUrl(AppConstants.IMAGE_URL_PREFIX + item.img);
			return convertView;
		}


	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			onBackPressed();
			break;
		case R.id.ivClearInput:
			keyWordInput.setText("");
			break;
		case R.id.tvSearch:
			CommonUtils.hideKeyboard(keyWordInput);
			keyword = keyWordInput.getText().toString();
			loadTopics(true, keyword);
			break;
		}
	}

	@Override
	public void onLoadMore() {
		// Offline, or after an empty page, the spinner is only stopped, so the offset does not
		// advance.
		if (!AppUtils.isNetworkConnected() || noMoreData) {
			swipeLayout.setLoadingMore(false);
		} else {
			loadTopics(false, keyword);
		}

	}

	@Override
	public void onRefresh() {
		// When the network check fails, no request is made.
		if (!CommonUtils.checkNetworkAndStopRefresh(this, swipeLayout))
			return;
		loadTopics(true, keyword);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes searchResults, the same list the adapter shows.
		CommSelectTopicModel data = searchResults.get(position);
		if (data != null) {
			MobclickAgent.onEvent(this.getApplicationContext(), "topic_detail");
			// The last argument is true when the topic has a positive high_school_id.
			AppUtils.openSubject(this, data.id, data.title,
					data.high_school_id > 0);
		}
	}

	@Override
	public void onFailClick(View v, int index) {
		// Retry hides the error view and reloads the first page with the last keyword.
		errorView.setVisibility(View.GONE);
		loadTopics(true, keyword);
	}
}
