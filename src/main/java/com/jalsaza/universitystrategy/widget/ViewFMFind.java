/*
 * Shows a pull-to-refresh list in which each row is a titled grid of child items plus a "more"
 * button. The data comes from a per-user URL, and each non-empty response is stored under that URL
 * so it can be shown when the device is offline. Construction runs findViews, then setupAdapter
 * (which starts the first request), then setListeners. requestData and refreshes feed JSON into
 * renderData. renderData replaces the shared data field that FindAdapter reads. Taps on "more" and
 * on grid cells go to the OnFmClickListener with codes 21 and 2.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.MyInterface.OnFmClickListener;
import com.jalsaza.universitystrategy.model.interfaceModel.FMHomeResModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ViewFMFind extends LinearLayout implements View.OnClickListener, OnRefreshListener {

	private Context context;
	private UserInfoModelNew user;
	private ListView listView;
	private SwipeToLoadLayout swipeLayout;
	private FindAdapter adapter;
	private List<FMHomeResModel.ResBean> data;
	private int itemWidth = 0;
	private OnFmClickListener listener;

	public ViewFMFind(Context context) {
		this(context, null);
	}

	public void setOnFmClickListener(OnFmClickListener listener) {
		this.listener = listener;
	}

	public ViewFMFind(Context context, AttributeSet attrs) {
		super(context, attrs);
		// An analytics event is logged on every construction, whichever constructor is used,
		// because the one-argument constructor delegates here.
		MobclickAgent.onEvent(context, "fm_more");
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		View.inflate(context, R.layout.view_fm_find, this);
		// Three cells share the screen width after 42dp of spacing. Integer division drops the
		// remainder: a 1080px screen at density 3 gives (1080 - 126) / 3 = 318px per cell.
		itemWidth = (AppUtils.getScreenWidth() - AppUtils.dpToPx(42.0F)) / 3;
		// The user is read once, so every later refresh uses this same user id to build the URL.
		user = SpUtils.getUserInfo();
		// findViews must run first, because setupAdapter uses listView and its requestData call
		// uses swipeLayout.
		findViews();
		setupAdapter();
		setListeners();
	}

	private void setListeners() {
		swipeLayout.setOnRefreshListener(this);
	}


	private void setupAdapter() {
		adapter = new FindAdapter();
		listView.setAdapter(adapter);
		requestData();
	}

	private void findViews() {
		listView = (ListView) findViewById(R.id.mListView);
		swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
		// Only pull-to-refresh is enabled; all rows come from a single response.
		swipeLayout.setLoadMoreEnabled(false);
	}

	/**
	 * Reads the JSON saved under the same URL key. Empty or missing cache is skipped, and a parse
	 * failure is printed, so the current rows stay on screen.
	 */
	private void loadCachedData(String url) {
		final String json = InterfaceCacheDao.getInstance().getJson(url);
		if (!TextUtils.isEmpty(json)) {
			try {
				renderData(json);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void requestData() {
		// The same URL string is the request and the cache key, so each user id gets its own cache
		// entry.
		final String url = HttpUtils.buildUrl(AppConstants.FM_FIND_URL, user.user_id, AppUtils.computeUserToken(user.user_id));
		// When offline, the spinner is stopped at once and cached rows are shown instead.
		if (!AppUtils.isNetworkConnected()) {
			swipeLayout.setRefreshing(false);
			loadCachedData(url);
		} else {
			HttpUtils.getInstance().get(url, new ResponseListener() {
				@Override
				public void onResponse(String response) {
					swipeLayout.setRefreshing(false);
					// Empty responses are not cached, but renderData still runs on them; any
					// exception it throws is caught below.
					if (!TextUtils.isEmpty(response)) {
						InterfaceCacheDao.getInstance().saveJson(url, response);
					}
					try {
						renderData(response);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					super.onErrorResponse(error);
					// On a network error only the spinner stops; the cache is not read, so the
					// list keeps its previous rows.
					swipeLayout.setRefreshing(false);
				}
			});
		}
	}

	private void renderData(String json) {
		FMHomeResModel model = HttpUtils.fromJson(json, FMHomeResModel.class);
		// Rows are replaced only by a non-empty list, so an empty or unparsable response leaves
		// the old rows in place.
		if (model != null && model.res != null && model.res.size() > 0) {
			data = model.res;
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onRefresh() {
		requestData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tvMore:
				// The tag is the row's bean id, set in getView when the row has children.
				String id = (String) v.getTag();
				if (!TextUtils.isEmpty(id)) {
					if (listener != null) {
						listener.onFmClick(21, null, 1, 1L, id);
					}
				}
				break;

		}
	}

	//数据适配器
	class FindAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count reads the shared data field, so notifyDataSetChanged in renderData is
			// enough to redraw.
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the bean; callers that need the bean index data directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FindHolder holder;
			final FMHomeResModel.ResBean bean;
			// A recycled row reuses its holder from the tag, avoiding repeated inflation and
			// lookups.
			if (convertView == null) {
				holder = new FindHolder();
				convertView = View.inflate(context, R.layout.adapter_fm_find, null);
				holder.grid = (MyGridView) convertView.findViewById(R.id.mMyGridView);
				holder.title = (TextView) convertView.findViewById(R.id.tvTitle);
				holder.moreButton = (TextView) convertView.findViewById(R.id.tvMore);
				convertView.setTag(holder);
			} else {
				holder = (FindHolder) convertView.getTag();
			}
			if (!AppUtils.isCollectionEmpty(data)) {
				bean = data.get(position);
			} else {
				bean = null;
			}
			// The grid, its click listener and the "more" tag are set only when the bean has a
			// non-empty child list.
			if (bean != null) {
				holder.title.setText(bean.title);
				if (!AppUtils.isCollectionEmpty(bean.child)) {
					// A fresh ChildAdapter and ChildClickListener are built on each bind over the
					// same child list, so grid positions match click positions.
					holder.grid.setAdapter(new ChildAdapter(bean.child));
					holder.grid.setOnItemClickListener(new ChildClickListener(bean.child));
					holder.moreButton.setTag(bean.id);
					holder.moreButton.setOnClickListener(ViewFMFind.this);

				}

			}
			return convertView;
		}

		class FindHolder {

			MyGridView grid;
			TextView title;
			TextView moreButton;
		}
	}

	//数据适配器
	class ChildAdapter extends BaseAdapter {

		private List<FMHomeResModel.ResBean.ChildBean> items;

		public ChildAdapter(List<FMHomeResModel.ResBean.ChildBean> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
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
			ChildHolder holder = null;
			FMHomeResModel.ResBean.ChildBean childBean = null;
			if (convertView == null) {
				holder = new ChildHolder();
				convertView = View.inflate(context, R.layout.adapter_fm_find_subject, null);
				holder.image = (NetImageView) convertView.findViewById(R.id.subPic);
				holder.title = (TextView) convertView.findViewById(R.id.subName);
				holder.container = (LinearLayout) convertView.findViewById(R.id.llItemRoot);
				convertView.setTag(holder);
			} else {
				holder = (ChildHolder) convertView.getTag();
			}
			if (!AppUtils.isCollectionEmpty(items)) {
				childBean = items.get(position);
			}
			//设置宽度
			LinearLayout.LayoutParams containerParams = (LayoutParams) holder.container.getLayoutParams();
			// Cell height is the image square plus a 30dp title strip: with itemWidth 318px at
			// density 3 that is 318 + 90 = 408px.
			containerParams.width = itemWidth;
			containerParams.height = itemWidth + AppUtils.dpToPx(30.0F);
			holder.container.setLayoutParams(containerParams);

			LinearLayout.LayoutParams imgParam = (LayoutParams) holder.image.getLayoutParams();
			imgParam.width = itemWidth;
			imgParam.height = itemWidth;
			holder.image.setLayoutParams(imgParam);
			holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);

			LinearLayout.LayoutParams titleParam = (LayoutParams) holder.title.getLayoutParams();
			titleParam.width = itemWidth;
			titleParam.height = AppUtils.dpToPx(30.0F);
			holder.title.setLayoutParams(titleParam);


			// The placeholder is set before the URL, so a cell without a bean still has a default
			// image.
			holder.image.setDefaultImageResId(R.drawable.empty_photo);
			if (childBean != null) {
				holder.title.setText(childBean.title);

				holder.image.setImageUrl(childBean.pic);
			}
			return convertView;
		}

		class ChildHolder {

			NetImageView image;
			TextView title;
			LinearLayout container;

		}
	}

	//子项点击事件
	class ChildClickListener implements AdapterView.OnItemClickListener {

		private List<FMHomeResModel.ResBean.ChildBean> children;

		public ChildClickListener(List<FMHomeResModel.ResBean.ChildBean> children) {
			this.children = children;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position comes from the grid whose adapter wraps this same list, so it indexes
			// children directly.
			if (!AppUtils.isCollectionEmpty(children)) {
				FMHomeResModel.ResBean.ChildBean bean = children.get(position);
				if (bean != null) {
					if (listener != null) {
						listener.onFmClick(2, null, 1, 1L, bean.id);
					}
				}
			}
		}
	}
}
