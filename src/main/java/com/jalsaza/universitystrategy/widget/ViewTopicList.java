/*
 * Shows a pull-to-refresh, load-more list of topics for one subject. setData stores the subject
 * id, creates the topic list and its adapter once, and loads the first page. Refresh and load-more
 * gestures reach the same loadData path, which pages by offset. Online responses are parsed into
 * the shared topics list and saved to the interface cache under their full URL, and offline loads
 * read that cache with the same URL. Requests carry toString() as their tag so that
 * onDetachedFromWindow can cancel them.
 */
package com.jalsaza.universitystrategy.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.TopicAdapter;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.interfaceModel.SubjectBean;
import com.jalsaza.universitystrategy.model.interfaceModel.TopicInfoModel;
import com.jalsaza.universitystrategy.model.interfaceModel.TopicModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ListDividerDecoration;
import com.jalsaza.universitystrategy.utils.MyLinearLayoutManager;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewTopicList extends LinearLayout implements OnRefreshListener, OnLoadMoreListener {

	private SwipeToLoadLayout swipeLayout;
	private RecyclerView recyclerView;
	private List<TopicInfoModel> topics;
	private TopicAdapter adapter;
	private String subjectId;

	/**
	 * Start index of the last requested page; every refresh resets it to 0.
	 */
	private int offset;
	/**
	 * Set when a page comes back empty, and it blocks load-more until a non-empty refresh clears
	 * it.
	 */
	private boolean noMoreData;

	public ViewTopicList(Context context) {
		this(context, null);
	}

	public ViewTopicList(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ViewTopicList(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		initView(context);
	}

	private void initView(Context context) {

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.view_topiclist, this);

		swipeLayout = (SwipeToLoadLayout) findViewById(R.id.load_layout);
		swipeLayout.setOnLoadMoreListener(this);
		swipeLayout.setOnRefreshListener(this);
		recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
		recyclerView.setLayoutManager(new MyLinearLayoutManager(context));
		recyclerView.addItemDecoration(new ListDividerDecoration(AppUtils
				.dpToPx(5.0f), CommonUtils.getAppColor(R.color.color_f4f4f4)));
	}

	@Override
	public void onLoadMore() {
		// Ending the load-more animation at once keeps the footer from spinning when no request is
		// sent.
		if (!noMoreData && AppUtils.isNetworkConnected()) {
			loadData(false);
		} else {
			swipeLayout.setLoadingMore(false);
		}
	}

	@Override
	public void onRefresh() {
		if (AppUtils.isNetworkConnected()) {
			loadData(true);
		} else {
			swipeLayout.setRefreshing(false);
			// The context is cast to Activity, so this view must be created from an Activity
			// context.
			CommonUtils.showErrorTip((Activity) getContext(),
					R.string.has_no_network);
		}
	}

	public void setData(SubjectBean res) {
		if (res == null || TextUtils.isEmpty(res.id)) {
			return;
		}
		subjectId = res.id;
		// The list and adapter are made once and then reused, so a later setData for another
		// subject refills the same list that the adapter already holds.
		if (topics == null) {
			topics = new ArrayList<>();
		}
		if (adapter == null) {
			adapter = new TopicAdapter(getContext(), topics);
		}
		loadData(true);
	}

	/**
	 * Precondition: setData has run, since parseResponse writes into topics and adapter. The URL
	 * holds the offset, page size, user token, user id and subject id, so each page of each
	 * subject has its own cache entry.
	 */
	private void loadData(final boolean refresh) {
		// Offset steps by 30: refresh gives 0, then load-more gives 30, 60, and so on. A failed
		// request restores the previous offset, so the next load-more asks for the same page again.
		final int previousOffset = offset;
		offset = refresh ? 0 : offset + AppConstants.PAGE_SIZE;
		final String url = HttpUtils.formatUrl(AppConstants.URL_TOPIC_LIST, offset,
				AppConstants.PAGE_SIZE,
				AppUtils.computeUserToken(SpUtils.getUserInfo().user_id),
				SpUtils.getUserInfo().user_id, subjectId);

		// When offline, a cached copy of the same page is shown if one exists, and nothing is
		// sent.
		if (!AppUtils.isNetworkConnected()) {
			String json = InterfaceCacheDao.getInstance().getJson(url);
			if (!TextUtils.isEmpty(json)) {
				parseResponse(refresh, json);
			}
			return;
		}

		ResponseListener listener = new ResponseListener() {
			@Override
			public void onResponse(String str) {
				CommonUtils.stopRefreshing(swipeLayout);

				parseResponse(refresh, str);
				// 存入缓存
				InterfaceCacheDao.getInstance().saveJson(url, str);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				CommonUtils.stopRefreshing(swipeLayout);
				offset = previousOffset;
				super.onErrorResponse(error);
			}
		};
		// The tag matches the cancelAll call in onDetachedFromWindow.
		HttpUtils.getInstance().get(url, listener).setTag(toString());
	}

	private void parseResponse(boolean refresh, String str) {
		TopicModel res = HttpUtils.parseJson(str, TopicModel.class);
		if (res != null) {
			// 获取成功
			if (!AppUtils.isCollectionEmpty(res.res.subject_info)) {
				if (refresh) {
					noMoreData = false;
					topics.clear();
				}
				topics.addAll(res.res.subject_info);
			} else {
				noMoreData = true;
			}
			AppUtils.syncTopicCounts(topics);
			if (refresh) {
				// A refresh sets the adapter again, which rebinds the list from the top; load-more
				// only notifies the adapter of the appended items.
				recyclerView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		HttpUtils.getRequestQueue().cancelAll(toString());
	}
}
