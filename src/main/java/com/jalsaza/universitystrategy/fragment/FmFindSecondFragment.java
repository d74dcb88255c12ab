/*
 * Shows the contents of one category, whose id comes from the "id" argument. A header view holds
 * the category picture and description, and the list below it pages through the content. Paging
 * and offline caching work as in the first-level list: requestPage moves pageOffset and loads by
 * network or cache, and parseAndShow fills items and the header. Unlike the first-level list, the
 * view is inflated again on every createView. Empty cache pages are rolled back inside loadCached,
 * and taps open FMDetailActivity after allowing for the header row.
 */
package com.jalsaza.universitystrategy.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.jalsaza.universitystrategy.activity.FMDetailActivity;
import com.jalsaza.universitystrategy.base.BaseFragment;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.interfaceModel.FmFindTwoResModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.ActionBars;
import com.jalsaza.universitystrategy.widget.NetImageView;
import com.jalsaza.universitystrategy.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现模块 二级列表页
 */
public class FmFindSecondFragment extends BaseFragment implements View.OnClickListener, AdapterView
		.OnItemClickListener, OnRefreshListener, OnLoadMoreListener {
	private Context context;

	private ActionBars actionBar;
	private TextView headerTitle;
	private NetImageView headerImage;

	//刷新及列表的相关定义
	private SwipeToLoadLayout refreshLayout;
	private ListView listView;
	private SecondAdapter adapter;
	private List<FmFindTwoResModel.ResBean.ContentBean> items;

	//数据和请求相关定义
	private UserInfoModelNew userInfo;
	/**
	 * Read from the "id" argument; it is sent as the category parameter of every page URL.
	 */
	private String cid;
	private int pageOffset;
	/**
	 * Set whenever a response has no content, pull-downs included; cleared only by a pull-down
	 * that returns content.
	 */
	private boolean noMoreData;

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A new root view is inflated on every call, so the list, offset and header start over
		// each time.
		rootView = View.inflate(hostActivity, R.layout.view_fm_find_second, null);
		init(hostActivity);
		return rootView;
	}


	@Override
	public void initData() {

	}

	/**
	 * userInfo and cid must be set, and findViews must run, before initHeader, because initHeader
	 * sends the first request.
	 */
	private void init(Context context) {
		this.context = context;
		userInfo = SpUtils.getUserInfo();
		readArguments();

		findViews();
		initHeader();
		bindListeners();
	}

	private void readArguments() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			cid = bundle.getString("id");
		}
	}

	private void bindListeners() {
		listView.setOnItemClickListener(this);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setOnLoadMoreListener(this);
	}

	private void initHeader() {
		items = new ArrayList<>();

		View header = View.inflate(getContext(), R.layout.view_header_fm_find_second, null);
		headerTitle = (TextView) header.findViewById(R.id.tvCDeac);
		headerImage = (NetImageView) header.findViewById(R.id.ivTopPic);

		// Keeps a second header from being added. The header is added before setAdapter, an order
		// that older ListView versions require.
		if (listView.getHeaderViewsCount() < 1) {
			listView.addHeaderView(header);
		}
		adapter = new SecondAdapter();
		listView.setAdapter(adapter);

		// The first load is a pull-down with the loading dialog shown.
		requestPage(true, true);
	}

	private void loadCached(String url, boolean fromPull) {
		String result = InterfaceCacheDao.getInstance().getJson(url);
		if (!TextUtils.isEmpty(result)) {
			try {
				parseAndShow(result, fromPull);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (!fromPull) {
			// A load-more with no cache entry undoes the advance from requestPage. For example,
			// offset PAGE_SIZE goes back to 0, so the next attempt asks for the same page.
			pageOffset = pageOffset - AppConstants.PAGE_SIZE;
		}
	}


	private void requestPage(final boolean isPullDown, boolean showDialog) {
		//每页30条
		final int previousOffset = pageOffset;
		pageOffset = isPullDown ? 0 : pageOffset + AppConstants.PAGE_SIZE;
		final String url = HttpUtils.formatUrl(AppConstants.FM_FIND_SECOND_URL, userInfo.user_id, AppUtils.computeUserToken(userInfo.user_id), cid, pageOffset, AppConstants.PAGE_SIZE);

		// Offline, the spinner is stopped and the cache is the only source; loadCached handles the
		// offset rollback.
		if (!AppUtils.isNetworkConnected()) {
			refreshLayout.setLoadingMore(false);
			loadCached(url, isPullDown);
		} else {
			if (showDialog) {
				//开始刷新动画
				((BaseLoadActivity) context).setLoading(true);
			}
			HttpUtils.getInstance().request(url, new ResponseListener() {
				@Override
				public void onResponse(String response) {
					//刷新上传下拉状态
					refreshLayout.setRefreshing(false);
					refreshLayout.setLoadingMore(false);
					((BaseLoadActivity) context).setLoading(false);
					// Each page is cached under its own URL, offset included.
					if (!TextUtils.isEmpty(response)) {
						InterfaceCacheDao.getInstance().saveJson(url, response);
					}
					try {
						parseAndShow(response, isPullDown);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					super.onErrorResponse(error);
					// Restores the offset from before the request, so a retried load-more asks for
					// the same page.
					pageOffset = previousOffset;
					//刷新上传下拉状态
					refreshLayout.setRefreshing(false);
					refreshLayout.setLoadingMore(false);
					((BaseLoadActivity) context).setLoading(false);
				}
			});
		}
	}

	private void parseAndShow(String response, boolean isPullDown) {
		FmFindTwoResModel data = HttpUtils.fromJson(response, FmFindTwoResModel.class);
		if (data == null || data.res == null) {
			return;
		}
		FmFindTwoResModel.ResBean res = data.res;

		// A pull-down replaces the list; a load-more appends to it.
		if (isPullDown) {
			items.clear();
			if (!AppUtils.isCollectionEmpty(res.content)) {
				noMoreData = false;
				items.addAll(res.content);
			}
		} else {
			if (!AppUtils.isCollectionEmpty(res.content)) {
				items.addAll(res.content);
			}
		}
		// An empty content list marks the end even on a pull-down, so load-more stays off until a
		// later pull-down returns content.
		if (AppUtils.isCollectionEmpty(res.content)) {
			noMoreData = true;
		}
		// Only the first category fills the header and title; other entries are ignored.
		if (!AppUtils.isCollectionEmpty(res.category) && res.category.get(0) != null) {
			headerTitle.setText(res.category.get(0).desc);
			headerImage.setDefaultImageResId(R.drawable.empty_photo);
			headerImage.setImageUrl(res.category.get(0).pic);
			actionBar.setTitle(res.category.get(0).title);
		}
		adapter.notifyDataSetChanged();
	}

	private void findViews() {
		refreshLayout = (SwipeToLoadLayout) rootView.findViewById(R.id.swipe_load_layout);
		listView = (ListView) rootView.findViewById(R.id.mListView);
		actionBar = (ActionBars) rootView.findViewById(R.id.action_bar);
		// This title shows until a response with a category replaces it.
		actionBar.setTitle("二级分类标题");
		actionBar.setLeftImgBack(this);
		actionBar.setBackgroundColor(Color.WHITE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//减去列表头
		position -= 1;
		// With one header row, a tap on the first item gives position 1, which becomes index 0. A
		// tap on the header gives -1 and is ignored.
		if (AppUtils.isCollectionEmpty(items) || position < 0 || position > items.size() - 1) {
			return;
		}
		FmFindTwoResModel.ResBean.ContentBean bean = items.get(position);
		if (bean != null) {
			startActivity(new Intent(getActivity(), FMDetailActivity.class).putExtra("fm_id", bean.id).putExtra("isFromOtherPager", true));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_image:
				handleBackPressed();
				break;
		}
	}

	@Override
	public void onRefresh() {
		if (CommonUtils.checkNetworkAndStopRefresh(getActivity(), refreshLayout)) {
			requestPage(true, false);
		}
	}

	@Override
	public void onLoadMore() {
		if (noMoreData) {
			refreshLayout.setLoadingMore(false);
		} else {
			requestPage(false, false);
		}
	}

	//ListView适配器
	class SecondAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The header row is not counted here; ListView adds it itself.
			return items == null ? 0 : items.size();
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
			SecondViewHolder holder;
			if (convertView == null) {
				holder = new SecondViewHolder();
				convertView = LayoutInflater.from(hostActivity).inflate(R.layout.adapter_fm_find_second, null);
				holder.title = (TextView) convertView.findViewById(R.id.tvTitle);
				convertView.setTag(holder);
			} else {
				holder = (SecondViewHolder) convertView.getTag();
			}

			// Only the title is bound; a null bean leaves the recycled row's old text.
			if (!AppUtils.isCollectionEmpty(items)) {
				FmFindTwoResModel.ResBean.ContentBean bean = items.get(position);
				if (bean != null) {
					holder.title.setText(bean.title);
				}
			}
			return convertView;
		}

		class SecondViewHolder {
			TextView title;
		}
	}
}
