/*
 * Shows a paged list of the child entries under the category id passed in the "cid" argument.
 * Pages come from the network, or from a per-URL JSON cache when offline. init reads the arguments
 * and user info, then finds views, then creates the adapter, which fires the first pull-down
 * request, then binds listeners. requestPage moves pageOffset and builds the URL, then hands the
 * cached or fresh JSON to parseAndShow. parseAndShow fills the shared items list that FirstAdapter
 * draws. Tapping a row replaces the content frame with FmFindSecondFragment, carrying that row's
 * id.
 */
package com.jalsaza.universitystrategy.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.app.FragmentManager;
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
import com.jalsaza.universitystrategy.base.BaseFragment;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.interfaceModel.FmFindFirstResModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.FragmentUtils;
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
 * 发现模块 一级列表页
 */
public class FmFindFirstFragment extends BaseFragment implements View.OnClickListener, AdapterView
		.OnItemClickListener, OnRefreshListener, OnLoadMoreListener {
	private Context context;

	private ActionBars actionBar;
	private ListView listView;

	//刷新及列表的相关定义
	private SwipeToLoadLayout refreshLayout;
	private FirstAdapter adapter;
	/**
	 * Shared between parseAndShow, which fills it, and FirstAdapter and onItemClick, which read it
	 * by position.
	 */
	private List<FmFindFirstResModel.ResBean.ChildBean> items;

	//fragment和跳转相关的定义
	private FragmentManager activityFragmentManager;
	private String cid;

	//数据和请求相关定义
	private UserInfoModelNew userInfo;
	/**
	 * Offset of the last page asked for; 0 after a pull-down and one PAGE_SIZE further for each
	 * load-more.
	 */
	private int pageOffset;
	/**
	 * Set when a load-more page comes back empty, and cleared only by a pull-down that returns
	 * data.
	 */
	private boolean noMoreData;

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is built once and kept, so returning to this fragment keeps its list. A
		// reused view must first be detached from its old parent, because Android throws if a view
		// that already has a parent is added again.
		if (rootView == null) {
			rootView = View.inflate(hostActivity, R.layout.view_fm_find_first, null);
			init(hostActivity);
		} else {
			if (rootView.getParent() != null) {
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}
		}
		return rootView;
	}

	@Override
	public void initData() {

	}

	/**
	 * Order matters: userInfo and cid must be set, and findViews must run, before initAdapter,
	 * because requestPage uses userInfo.user_id, cid and refreshLayout.
	 */
	private void init(Context context) {
		this.context = context;
		Bundle bundle = getArguments();
		if (bundle != null) {
			cid = bundle.getString("cid");
		}
		userInfo = SpUtils.getUserInfo();

		findViews();
		initAdapter();
		bindListeners();
	}

	private void bindListeners() {
		listView.setOnItemClickListener(this);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setOnLoadMoreListener(this);
	}

	private void initAdapter() {
		items = new ArrayList<>();
		activityFragmentManager = getActivity().getSupportFragmentManager();
		adapter = new FirstAdapter();
		listView.setAdapter(adapter);

		// The first load is a pull-down with the loading dialog shown, so the list starts from
		// offset 0.
		requestPage(true, true);
	}


	/**
	 * A missing or empty cache entry leaves the list as it is; parse errors are printed and
	 * swallowed.
	 */
	private void loadCached(String url, boolean fromPull) {
		String result = InterfaceCacheDao.getInstance().getJson(url);
		if (!TextUtils.isEmpty(result)) {
			try {
				parseAndShow(result, fromPull);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void requestPage(final boolean isPullDown, boolean showDialog) {
		//每页30条
		final int previousOffset = pageOffset;
		// For example, from offset 0 a load-more asks for PAGE_SIZE, and the next one for 2 ×
		// PAGE_SIZE; a pull-down always resets to 0.
		pageOffset = isPullDown ? 0 : pageOffset + AppConstants.PAGE_SIZE;
		final String url = HttpUtils.formatUrl(AppConstants.FM_FIND_FIRST_URL, userInfo.user_id, AppUtils.computeUserToken(userInfo.user_id), cid, pageOffset, AppConstants.PAGE_SIZE);
		if (!AppUtils.isNetworkConnected()) {
			refreshLayout.setLoadingMore(false);
			// The URL was already built with the advanced offset. If that page has no cache entry,
			// the offset is rolled back so the next load-more asks for the same page again.
			if (!isPullDown && TextUtils.isEmpty(InterfaceCacheDao.getInstance().getJson(url))) {
				pageOffset = previousOffset;
			}
			loadCached(url, isPullDown);
		} else {
			// Only the first load passes true; refresh and load-more rely on the swipe layout's
			// own indicator.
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
					// Responses are cached under the full URL, offset included, so each page is
					// stored separately for offline use.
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
					//刷新上传下拉状态
					refreshLayout.setRefreshing(false);
					refreshLayout.setLoadingMore(false);
					((BaseLoadActivity) context).setLoading(false);
					// Restores the offset held before requestPage, so the next load-more asks for
					// the same offset again.
					pageOffset = previousOffset;
				}
			});
		}
	}

	private void parseAndShow(String response, boolean isPullDown) {
		FmFindFirstResModel data = HttpUtils.fromJson(response, FmFindFirstResModel.class);
		// A response without res changes nothing, not even noMoreData.
		if (data == null || data.res == null) {
			return;
		}
		FmFindFirstResModel.ResBean res = data.res;
		actionBar.setTitle(res.title);

		// A pull-down replaces the list; if it returns no children the list stays empty and
		// noMoreData keeps its old value. A load-more appends, and an empty page marks the end.
		if (isPullDown) {
			items.clear();
			if (!AppUtils.isCollectionEmpty(res.child)) {
				noMoreData = false;
				items.addAll(res.child);
			}
		} else {
			if (!AppUtils.isCollectionEmpty(res.child)) {
				items.addAll(res.child);
			}
			if (AppUtils.isCollectionEmpty(res.child)) {
				noMoreData = true;
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void findViews() {
		refreshLayout = (SwipeToLoadLayout) rootView.findViewById(R.id.swipe_load_layout);
		listView = (ListView) rootView.findViewById(R.id.mListView);
		actionBar = (ActionBars) rootView.findViewById(R.id.action_bar);
		actionBar.setLeftImgBack(this);
		actionBar.setBackgroundColor(Color.WHITE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list has no header view, so position indexes items directly; out-of-range taps are
		// ignored.
		if (AppUtils.isCollectionEmpty(items) || position < 0 || position > items.size() - 1) {
			return;
		}
		FmFindFirstResModel.ResBean.ChildBean bean = items.get(position);
		if (bean != null) {
			FmFindSecondFragment secondFragment = new FmFindSecondFragment();
			Bundle b = new Bundle();
			b.putString("id", bean.id);
			secondFragment.setArguments(b);
			FragmentUtils.replaceFragment(activityFragmentManager, R.id.frame_content, secondFragment, true, true);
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
		// A request is made only when this check returns true.
		if (CommonUtils.checkNetworkAndStopRefresh(getActivity(), refreshLayout)) {
			requestPage(true, false);
		}
	}

	@Override
	public void onLoadMore() {
		// Once the end is reached, only the spinner is stopped and no request is sent.
		if (noMoreData) {
			refreshLayout.setLoadingMore(false);
		} else {
			requestPage(false, false);
		}
	}

	//ListView适配器
	class FirstAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the bean; onItemClick reads items itself.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FirstViewHolder holder;
			// Rows are recycled; the holder stored in the tag saves repeated findViewById calls.
			if (convertView == null) {
				holder = new FirstViewHolder();
				convertView = LayoutInflater.from(hostActivity).inflate(R.layout.adapter_fm_find_first, null);
				holder.image = (NetImageView) convertView.findViewById(R.id.fmPic);
				holder.title = (TextView) convertView.findViewById(R.id.tvTitle);
				holder.desc = (TextView) convertView.findViewById(R.id.tvDesc);

				convertView.setTag(holder);
			} else {
				holder = (FirstViewHolder) convertView.getTag();
			}

			// The default image is set on every bind, so a recycled row shows it until the new
			// picture loads.
			holder.image.setDefaultImageResId(R.drawable.empty_photo);
			if (!AppUtils.isCollectionEmpty(items)) {
				FmFindFirstResModel.ResBean.ChildBean bean = items.get(position);
				// A null bean leaves the recycled row showing the previous row's text.
				if (bean != null) {
					holder.image.setImageUrl(bean.pic);
					holder.title.setText(bean.title);
					holder.desc.setText(bean.desc);
				}
			}
			return convertView;
		}

		class FirstViewHolder {
			NetImageView image;
			TextView title;
			TextView desc;
		}
	}
}
