/*
 * Lets the user pick a topic, one page of PAGE_SIZE at a time, either from the general topic list
 * or from a keyword search. The tapped topic's id and title go back to the caller with result code
 * 100. Both loaders build a URL from their own offset and fetch it with HttpUtils when online. A
 * first-page response is saved in InterfaceCacheDao under its URL, and that cache is read when
 * there is no network. Every response passes through parseTopics, which keeps only topics whose
 * send_type is 0 and refills or extends the shared topics list shown by the adapter.
 * Pull-to-refresh and load-more pick list or search by whether the keyword box is empty.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.Intent;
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
import com.jalsaza.universitystrategy.utils.PromptType;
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

public class SelectTopicActivity extends BaseLoadActivity implements View.OnClickListener, AdapterView.OnItemClickListener, FailreView.FailClickListener, OnRefreshListener, OnLoadMoreListener {

	private SwipeToLoadLayout swipeLayout;
	private ListView topicList;
	private EditText keywordInput;
	private List<CommSelectTopicModel> topics;
	private TopicAdapter topicAdapter;
	private View emptyView;
	private UserInfoModelNew userInfo;
	/**
	 * Search and list keep separate offsets: a refresh resets one to 0, and each load-more adds
	 * PAGE_SIZE.
	 */
	private int searchOffset;
	private int listOffset;
	private FailreView errorView;
	/**
	 * Only startSearch sets this. After a search starts, later list loads skip the loading
	 * indicator.
	 */
	private boolean searching = false;

	@Override
	protected void initData() {
		userInfo = SpUtils.getUserInfo();

		setContentLayoutId(R.layout.item_search_header);
	}

	@Override
	public int setContentView() {
		return R.layout.activity_community_selecttopic;
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		topics = new ArrayList<>();
		errorView = (FailreView) findViewById(R.id.view_error);
		errorView.setOnFailClickListener(this);
		// search_header
		View headView = getCustomHeadView();
		headView.findViewById(R.id.tvSearch).setOnClickListener(this);
		headView.findViewById(R.id.ivClearInput).setOnClickListener(this);

		keywordInput = (EditText) headView.findViewById(R.id.etKeyWord);

		swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setOnLoadMoreListener(this);

		topicList = (ListView) findViewById(R.id.lvSelectTopic);
		emptyView = findViewById(R.id.tvEmptyData);

		keywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if( actionId == EditorInfo.IME_ACTION_SEARCH ) {
					startSearch();
				}

				// Returning false lets the editor go on with its default action after the search
				// starts.
				return false;
			}
		});
		loadTopics(true);
	}

	/**
	 * 加载主题
	 */
	private void loadTopics(final boolean refresh) {
		// The old offset is kept so a failed request can restore it; for example, a load-more from
		// 20 moves to 20 plus PAGE_SIZE, and an error puts it back to 20.
		final int previousOffset = listOffset;
		listOffset = refresh ? 0 : listOffset + AppConstants.PAGE_SIZE;
		final String url = HttpUtils.formatUrl(AppConstants.TOPIC_LIST_URL,
				listOffset, AppConstants.PAGE_SIZE,
				0,
				userInfo.user_id,
				AppUtils.computeUserToken(userInfo.user_id));

		// Offline, the same URL is used as the cache key. Only refresh responses are ever saved,
		// so only first pages can be found.
		if( !AppUtils.isNetworkConnected() ) {
			loadCachedTopics(url, refresh);
			CommonUtils.stopRefreshing(swipeLayout);
		} else {
			if( !searching ) {
				// While a search is active, the pull-to-refresh spinner is the only progress
				// shown, with no full loading view.
				setLoading(true);
			}
			HttpUtils.getInstance()
			.get(url, new ResponseListener() {
				@Override
				public void onResponse(String response) {
					swipeLayout.setVisibility(View.VISIBLE);
					CommonUtils.stopRefreshing(swipeLayout);
					setLoading(false);
					// When onResponseError reports a problem, the cache and the list stay
					// unchanged.
					if( onResponseError(SelectTopicActivity.this, response) ) {
						return;
					}
					if( refresh ) {
						InterfaceCacheDao.getInstance().saveJson(url, response);
					}
					parseTopics(response, refresh);
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					super.onErrorResponse(error);
					listOffset = previousOffset;
					setLoading(false);
					CommonUtils.stopRefreshing(swipeLayout);
				}
			})
			.setTag(toString());
		}
	}

	private void startSearch() {
		searching = true;
		searchTopics(true);
	}

	protected void searchTopics(final boolean refresh) {
		final String keyword = keywordInput.getText().toString();
		searchOffset = refresh ? 0 : searchOffset + AppConstants.PAGE_SIZE;
		// The one-argument URLEncoder.encode uses the platform default charset. The keyword is
		// sent untrimmed.
		String encodeKeyword = URLEncoder.encode(keyword);
		final String url = HttpUtils.formatUrl(AppConstants.URL_TOPIC_SEARCH,
				searchOffset, AppConstants.PAGE_SIZE,
				encodeKeyword);

		if( !AppUtils.isNetworkConnected() ) {
			CommonUtils.stopRefreshing(swipeLayout);
			loadCachedTopics(url, refresh);
		} else {
			HttpUtils.getInstance()
			.get(url, new ResponseListener() {
				@Override
				public void onResponse(String response) {
					CommonUtils.stopRefreshing(swipeLayout);
					if( onResponseError(SelectTopicActivity.this, response) ) {
						return;
					}
					if( refresh ) {
						InterfaceCacheDao.getInstance().saveJson(url, response);
					}
					parseTopics(response, refresh);
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					super.onErrorResponse(error);
					searchOffset = searchOffset - AppConstants.PAGE_SIZE;
					CommonUtils.stopRefreshing(swipeLayout);
					// Only a failed first page swaps the list for the error view; a failed
					// load-more keeps the topics already shown.
					if( refresh ) {
						swipeLayout.setVisibility(View.GONE);
						errorView.setVisibility(View.VISIBLE);
					}
				}
			})
			.setTag(toString());
		}
	}

	private void loadCachedTopics(String url, boolean refresh) {
		String json = InterfaceCacheDao.getInstance().getJson(url);
		if( !TextUtils.isEmpty(json) ) {
			parseTopics(json, refresh);
		} else {
			// A cache miss shows the error view only on refresh; on load-more the current list
			// stays as it is.
			if( refresh ) {
				errorView.setVisibility(View.VISIBLE);
				swipeLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 解析主题
	 */
	private void parseTopics(String response, boolean refresh) {
		SelectTopicModel model = HttpUtils.fromJson(response, SelectTopicModel.class);
		// A null model means the text could not be parsed into SelectTopicModel, so a tip shows
		// and the list is left alone.
		if( model == null ) {
			CommonUtils.showErrorTip(this, R.string.info_json_error);
			return;
		}
		// An empty page hides the list only on refresh; an empty load-more page just ends paging
		// with the list intact.
		if( AppUtils.isCollectionEmpty(model.res) ) {
			if( refresh ) {
				showEmptyState(true);
			}
			return;
		}
		// The empty check runs before filtering. A page whose topics all have nonzero send_type
		// still hides the empty view, and on refresh it clears the list.
		showEmptyState(false);
		// 只保留 send_type 为 0 的话题
		model.res = filterPublicTopics(model.res);

		if( refresh ) {
			// The hint comes from the fifth topic left after filtering. It changes only on
			// refresh.
			showSearchHint(model.res);
		}
		if( refresh ) {
			topics.clear();
		}
		topics.addAll(model.res);
		// The adapter is created once and keeps a reference to topics, so later clear and addAll
		// calls show after notifyDataSetChanged.
		if( topicAdapter == null ) {
			topicAdapter = new TopicAdapter(topics);
			topicList.setAdapter(topicAdapter);
			topicList.setOnItemClickListener(this);
		} else {
			topicAdapter.notifyDataSetChanged();
		}
	}

	private List<CommSelectTopicModel> filterPublicTopics(List<CommSelectTopicModel> originList) {
		List<CommSelectTopicModel> list = new ArrayList<>();
		for( CommSelectTopicModel item : originList ) {
			if( item.send_type == 0 ) {
				list.add(item);
			}
		}
		return list;
	}

	private void showSearchHint(List<CommSelectTopicModel> list) {
		// With four or fewer public topics the previous hint stays; with five or more, index 4
		// supplies the title.
		if( list.size() >= 5 ) {
			if( list.get(4) != null ) {
				keywordInput.setHint("大家都在搜索~" + list.get(4).title);
			}
		}
	}

	private void showEmptyState(boolean isEmpty) {
		if( isEmpty ) {
			emptyView.setVisibility(View.VISIBLE);
			swipeLayout.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			swipeLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch( v.getId() ) {
			case R.id.tvSearch:
				String keyword = keywordInput
						.getText()
						.toString()
						.trim();
				// The trim here means a box holding only spaces gives a warning instead of a
				// search.
				if( TextUtils.isEmpty(keyword) ) {
					CommonUtils.showSnackbar(this, "请输入查询内容", PromptType.WARNING);
					return;
				}
				// Records a search_topic analytics event with MobclickAgent before the search
				// runs.
				MobclickAgent.onEvent(getApplicationContext(), "search_topic");
				CommonUtils.hideKeyboard(getCurrentFocus());
				startSearch();
				break;
			case R.id.ivClearInput:
				keywordInput.setText("");
				break;
		}
	}

	@Override
	public void onRefresh() {
		if( !CommonUtils.checkNetworkAndStopRefresh(this, swipeLayout) ) {
			return;
		}
		// This check uses the untrimmed length, so a single space still sends a refresh to
		// searchTopics.
		if( keywordInput.getText().length() < 1 ) {
			loadTopics(true);
		} else {
			searchTopics(true);
		}
	}

	@Override
	public void onLoadMore() {
		// No network check here: each loader falls back to the cache when offline.
		if( keywordInput.getText().length() < 1 ) {
			loadTopics(false);
		} else {
			searchTopics(false);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if( AppUtils.isCollectionEmpty(topics) ) {
			return;
		}
		CommSelectTopicModel item = topics.get(position);
		if( item == null ) {
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("subjectId", item.id);
		intent.putExtra("subjectTitle", item.title);
		// The caller reads the choice from the subjectId and subjectTitle extras when the result
		// code is 100.
		setResult(100, intent);
		finish();
		overridePendingTransition(R.anim.activity_back_from_left, R.anim.activity_back_to_right);
	}

	@Override
	public void onFailClick(View view, int which) {
		// The tapped error view is hidden and the general list reloads, even if the failure came
		// from a search.
		view.setVisibility(View.GONE);
		loadTopics(true);
	}

	/**
	 * Holds the activity's own list, not a copy, so it shows whatever parseTopics last put there.
	 */
	static class TopicAdapter extends BaseAdapter {
		private List<CommSelectTopicModel> topics;

		public TopicAdapter(List<CommSelectTopicModel> topics) {
			this.topics = topics;
		}

		@Override
		public int getCount() {
			return topics.size();
		}

		@Override
		public Object getItem(int position) {
			return getTopic(position);
		}

		public CommSelectTopicModel getTopic(int position) {
			return topics.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row ID; onItemClick indexes topics by position directly.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TopicViewHolder holder;
			if( convertView == null ) {
				convertView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.adapter_community_selecttopic, parent, false);
				holder = new TopicViewHolder();
				holder.imageView = (NetImageView2) convertView.findViewById(R.id.ivHeadView);
				holder.attentionView = (TextView) convertView.findViewById(R.id.tvAttention);
				holder.titleView = (TextView) convertView.findViewById(R.id.tvTopicTitle);
				convertView.setTag(holder);
			} else {
				holder = (TopicViewHolder) convertView.getTag();
			}
			CommSelectTopicModel topic = getTopic(position);
			// Every field is set on each call, so recycled rows never keep data from an earlier
			// topic.
			holder.attentionView.setText(topic.join_num + "人参与");
			holder.titleView.setText(topic.title);
			holder.imageView.setCornerRadius(10.0F);
			holder.imageView.setDefaultImageResId(R.drawable.empty_photo);
			// Topic images are stored as paths and are prefixed with IMAGE_HOST to form the full
			// URL.
			holder.imageView.setImageUrl(AppConstants.IMAGE_HOST + topic.img);
			return convertView;
		}
	}

	/**
	 * Cached in each row's tag, so getView looks up the child views only when it inflates a new
	 * row.
	 */
	private static class TopicViewHolder {
		NetImageView2 imageView;
		TextView attentionView;
		TextView titleView;
	}
}
