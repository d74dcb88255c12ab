/*
 * Shows news items for one category in a ListView inside a swipe refresh/load-more layout, 12
 * items per page. init and taps on the empty views call requestNews(true), and the swipe callbacks
 * call it with true or false. requestNews moves pageOffset, fetches the page and passes the parsed
 * model to renderNews, which fills newsList and creates or notifies NewsAdapter. Tapping a row
 * opens BrowserActivity on that item's detail URL, and destroy drops the adapter and list and
 * closes a running spinner.
 */
package com.jalsaza.universitystrategy.essay;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.BrowserActivity;
import com.jalsaza.universitystrategy.base.BasePresenter;
import com.jalsaza.universitystrategy.model.interfaceModel.NewsIndexResModel.NewsItemModel;
import com.jalsaza.universitystrategy.model.interfaceModel.NewsListResModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.widget.NetImageView;
import com.jalsaza.universitystrategy.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 备考资讯
 *
 */
public class NewsFragment extends BasePresenter implements View.OnClickListener,
		AdapterView.OnItemClickListener, OnRefreshListener, OnLoadMoreListener {

	private ListView listView;
	/**
	 * Shown in place of the list when a refresh fails or returns no items; tapping either view
	 * retries a refresh.
	 */
	private View emptyLayout, emptyText;
	private SwipeToLoadLayout refreshLayout;
	private NewsAdapter adapter;
	/**
	 * Set by an empty page so onLoadMore stops asking; any non-empty page clears it.
	 */
	private boolean noMoreData;
	private int pageOffset;
	private String categoryId;
	private List<NewsItemModel> newsList;

	public NewsFragment(Activity activity, String categoryId) {
		super(activity);
		this.categoryId = categoryId;
		newsList = new ArrayList<>();
	}

	@Override
	public void createView(ViewGroup container) {
		view = View.inflate(activity, R.layout.page_news_beikao, null);
		bindViews(view);
		emptyText.setOnClickListener(this);
		emptyLayout.setOnClickListener(this);
	}

	@Override
	public void init() {
		requestNews(true);
	}

	private void bindViews(View contentView) {
		listView = (ListView) contentView.findViewById(R.id.swipe_target);
		emptyLayout = contentView.findViewById(R.id.llNoData);
		emptyText = contentView.findViewById(R.id.tvNoData);

		refreshLayout = (SwipeToLoadLayout) contentView.findViewById(R.id.swipe_load_layout);
		refreshLayout.setOnLoadMoreListener(this);
		refreshLayout.setOnRefreshListener(this);
	}

	@Override
	public void onClick(View v) {
		requestNews(true);
	}

	private void requestNews(final boolean refresh) {
		// Offsets step by 12: a refresh gives 0, then load-more gives 12, 24 and so on; the value
		// is moved before the request so the URL can use it.
		pageOffset = refresh ? 0 : pageOffset + 12;
		final String url = String.format(AppConstants.NEWS_LIST_URL, categoryId, pageOffset);
		HttpUtils.getInstance().request(url, new ResponseListener() {
			@Override
			public void onResponse(String response) {
				CommonUtils.stopRefreshing(refreshLayout);
				// The body is parsed only when onResponseError returns false for it.
				if (!onResponseError(activity, response)) {
					NewsListResModel res = HttpUtils.fromJson(response, NewsListResModel.class);
					renderNews(res, refresh);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				CommonUtils.stopRefreshing(refreshLayout);
				// A failed refresh replaces the list with the empty layout; a failed load-more
				// undoes the step of 12, e.g. 24 back to 12, never going below 0.
				if (refresh) {
					listView.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
				} else {
					pageOffset = Math.max(0, pageOffset - 12);
				}
			}
		}).setTag(toString());
	}

	private void renderNews(NewsListResModel res, boolean isRefresh) {
		// Returns silently on a missing body, or before createView has bound the list.
		if (res == null || res.res == null || listView == null) {
			return;
		}
		if (AppUtils.isCollectionEmpty(res.res.news_list)) {
			noMoreData = true;
			// An empty load-more page keeps the shown rows; only an empty refresh hides the list.
			if (isRefresh) {
				listView.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
			}
		} else {
			noMoreData = false;
			listView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
			// destroy sets newsList to null, so a response arriving after it gets a fresh list
			// here.
			if (newsList == null) {
				newsList = new ArrayList<>();
			}
			if (isRefresh)
				newsList.clear();
			newsList.addAll(res.res.news_list);
			// The adapter holds this same list, so later pages need only a notify; the item click
			// listener is attached once, together with the adapter.
			if (adapter == null) {
				adapter = new NewsAdapter(newsList);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(this);
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onRefresh() {
		if (AppUtils.isNetworkConnected()) {
			requestNews(true);
		} else {
			refreshLayout.setRefreshing(false);
		}
	}

	@Override
	public void onLoadMore() {
		if (noMoreData || !AppUtils.isNetworkConnected()) {
			refreshLayout.setLoadingMore(false);
		} else {
			requestNews(false);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// adapter is null before the first page and after destroy, and row clicks are ignored
		// then.
		if (adapter != null) {
			NewsItemModel item = adapter.getNewsItem(position);
			Intent intent = new Intent(activity, BrowserActivity.class);
			intent.putExtra("BROWSER_URL_INFO", HttpUtils.formatUrl(AppConstants.NEWS_DETAIL_URL, item.news_id));
			// Passes the detail URL built from the item's news_id, and the value 2 under
			// SHARE_OPT_TYPE.
			intent.putExtra("SHARE_OPT_TYPE", 2);
			activity.startActivity(intent);
		}
	}

	@Override
	public void destroy() {
		super.destroy();
		listView.setAdapter(null);
		adapter = null;
		newsList = null;
		if (refreshLayout.isRefreshing()) {
			refreshLayout.setRefreshing(false);
		} else if (refreshLayout.isLoadingMore()) {
			refreshLayout.setLoadingMore(false);
		}
	}

	private static class NewsViewHolder {
		TextView titleView;
		TextView introView;
		TextView timeView;
		NetImageView imageView;
	}

	private static class NewsAdapter extends BaseAdapter {
		private List<NewsItemModel> newsItems;
		/**
		 * Computed once as 80 dp in pixels and used as both width and height in every thumbnail
		 * URL.
		 */
		private final int thumbSize;

		@Override
		public Object getItem(int position) {
			return getNewsItem(position);
		}

		private NewsAdapter(List<NewsItemModel> items) {
			newsItems = items;
			thumbSize = AppUtils.dpToPx(80.0F);
		}

		public int getCount() {
			return newsItems.size();
		}

		public NewsItemModel getNewsItem(int position) {
			return newsItems.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			NewsViewHolder holder = null;
			// Inflates a row and keeps its four views in a holder stored as the tag; a recycled
			// row reuses that holder instead of looking the views up again.
			if (convertView == null) {
				holder = new NewsViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_news_item, parent, false);

				holder.titleView = (TextView) convertView.findViewById(R.id.tvNews_name);
				holder.introView = (TextView) convertView.findViewById(R.id.tvNews_intro);
				holder.timeView = (TextView) convertView.findViewById(R.id.tvNews_time);
				holder.imageView = (NetImageView) convertView.findViewById(R.id.ivNews_img);
				convertView.setTag(holder);
			} else {
				holder = (NewsViewHolder) convertView.getTag();
			}

			// 设置数据
			NewsItemModel item = getNewsItem(position);
			holder.titleView.setText(item.news_name);
			holder.introView.setText(item.news_intro);
			holder.timeView.setText(item.news_time);
            String url = HttpUtils.formatUrl(AppConstants.NEWS_IMAGE_URL, item.news_id, thumbSize, thumbSize);
			holder.imageView.setDefaultImageResId(R.drawable.empty_photo);
			holder.imageView.setImageUrl(url);

			return convertView;
		}
	}
}
