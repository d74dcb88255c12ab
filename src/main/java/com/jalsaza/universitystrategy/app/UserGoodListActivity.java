/*
 * Shows a grid of the users returned by a paged list request for the item given by the "mId"
 * extra, 30 at a time, built from one of two URL formats picked by the "optType" extra. Pull-down
 * reloads from offset 0 and pull-up asks for the next offset, which is worked out from the
 * counters in mNetRequestStateBean. Each response is parsed with gson and either replaces or
 * extends userList, the list behind MyAdapter. Successful responses are cached under their request
 * URL, and that cache is read back when there is no network. Tapping a user opens one of two
 * user-center screens, chosen by role.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.RequestCallback;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.MyInterface.NetRequestStateBean;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.SeeMeUserInfoModel;
import com.jalsaza.universitystrategy.model.interfaceModel.UserGoodListResponseModel;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.util.CacheManager;
import com.jalsaza.universitystrategy.util.LogUtil;
import com.jalsaza.universitystrategy.widget.MyAppTitle;
import com.jalsaza.universitystrategy.widget.RoundedImageView;
import com.jalsaza.universitystrategy.widget.ToastUtil;
import com.jalsaza.universitystrategy.widget.ViewGenderAndXingzuo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 用户点赞列表
 */
public class UserGoodListActivity extends mBaseActivity implements
		AdapterView.OnItemClickListener {

	// 适配器
	private MyAdapter mAdapter;
	//新标题栏
	private MyAppTitle mNewAppTitle;
	// 上下拉刷新view
	PullToRefreshGridView src_data;

	/**
	 * Backs MyAdapter, so grid positions index straight into it; a header load clears it and a
	 * load-more appends to it.
	 */
	List<SeeMeUserInfoModel> userList;

	private String mId;
	/**
	 * Only 0 and 1 build a URL; any other value leaves urlStr as it was before, which starts out
	 * empty.
	 */
	private int optType;
	private GridView goodList;
	/**
	 * Holds the paging state: hasData tells whether the last page had rows, and requestCount
	 * counts the extra pages loaded since the last header load.
	 */
	NetRequestStateBean mNetRequestStateBean;
	/**
	 * Set in onStart and cleared in onFinsh or onErrorResponse, so a second call to initNetData
	 * while a request is running is dropped.
	 */
	boolean isLoading = false;
	/**
	 * The last URL that was built, also used as the cache key.
	 */
	String urlStr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_good_list);
		// Order matters here: the views must be found before the title and listeners use them, and
		// initData creates the paging state that the pull callbacks read.
		initIntentData();
		initLayout();
		setMyAppTitle();
		initListerner();
		initData();
	}

	/**
	 * 设置标题栏
	 */
	private void setMyAppTitle() {
		mNewAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
		mNewAppTitle.setViewsVisibility(false, true, true, false, true);
		mNewAppTitle.setAppTitle("\u70b9\u8d5e\u5217\u8868");
		mNewAppTitle.setTitleStyle(true, AppConstants.TITLE_STYLE, 0);
		mNewAppTitle.setLeftButton2(-1, -1, "\u8fd4\u56de");
		mNewAppTitle
				.setOnLeftButton2ClickListener(new MyAppTitle.OnLeftButton2ClickListener() {

					@Override
					public void onLeftButton2Click(View v) {
						onBackPressed();
					}
				});
	}

	private void initListerner() {
		goodList.setOnItemClickListener(this);

		src_data.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// A pull-down always restarts at offset 0 with no progress dialog, and the list is
				// replaced.
				int start = 0;
				initNetData(true, false, start);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				int start = -1;
				// Example: after the first page requestCount is 0, so start = (0+1)*30 = 30; once
				// that page is appended, requestCount becomes 1 and the next start is 60. If the
				// last page was empty, hasData is false and start stays -1.
				if (mNetRequestStateBean.hasData) {
					// 如果 有数据 才按 count随的方式加载更多
					start = (mNetRequestStateBean.requestCount + 1)
							* 30;
				}
				if (userList == null || start == -1) {
					// With nothing more to load, the toast and onRefreshComplete run after 1000 ms
					// so the pull indicator is reset.
					src_data.postDelayed(new Runnable() {
						@Override
						public void run() {
							ToastUtil.show(getApplicationContext(), R.string.nohave_more_data, 1000);
							src_data.onRefreshComplete();
						}
					}, 1000);
				} else {
					initNetData(false, false, start);
				}
			}
		});
	}

	private void initIntentData() {
		mId = getIntent().getStringExtra("mId");
		// Defaults to 0, the first URL format, when the extra is absent.
		optType = getIntent().getIntExtra("optType", 0);
	}

	/**
	 * 初始化列表并请求第一页数据
	 */
	private void initData() {
		mNetRequestStateBean = new NetRequestStateBean();
		userList = new ArrayList<SeeMeUserInfoModel>();
		mAdapter = new MyAdapter();
		goodList.setAdapter(mAdapter);
		// The first load is a header load and is the only one that shows the progress dialog.
		initNetData(true, true, 0);
	}

	private void initLayout() {
		src_data = (PullToRefreshGridView) findViewById(R.id.goodList);
		// The adapter and the item listener go on the inner GridView, not on the pull-to-refresh
		// wrapper.
		goodList = src_data.getRefreshableView();
	}

	final void initNetData(final boolean isHeader,
			final boolean showProgress, final int start) {
		// When a request is already running, this call does nothing; the running request's onFinsh
		// or onErrorResponse completes the refresh indicator.
		if (!isLoading) {
			String user_id = mUserInfo.user_id;
			String gkptoken = "";
			// The token is only computed for a non-empty user_id; otherwise an empty token is
			// sent.
			if (!TextUtils.isEmpty(user_id)) {
				gkptoken = AppUtils.getToken(user_id);
			}
			if (optType == 0) {
				// The page size of 30 must match the multiplier in onPullUpToRefresh, or offsets
				// will skip or repeat rows.
				urlStr = String
						.format(AppConstants.GOOD_LIST_URL,
								mId, start, 30);
			} else if (optType == 1) {
				urlStr = String
						.format(AppConstants.GOOD_LIST_URL_ALT,
								mId, start, 30);
			}
			LogUtil.log("urlStr:" + urlStr);
			// Offline, the cached response for this exact URL (same offset) is replayed, and
			// completing the refresh is posted so it runs after the current pull handling.
			if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
				// 无网络时读取缓存
				loadDataByCache(urlStr, isHeader);
				src_data.post(new Runnable() {
					public void run() {
						src_data.onRefreshComplete();
					}
				});
			} else {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("uid", user_id);
				params.put("gkptoken", gkptoken);
				RequestManager
						.sendRequest(urlStr, params, new RequestCallback() {
	
							@Override
							public void onStart() {
								if (showProgress) {
									getStatusTip().show();
								}
								isLoading = true;
							}
	
							@Override
							public void onResponse(final String response) {
								// The response is parsed first as the common envelope, only to
								// check errcode before the full model is parsed.
								InterfaceResponseBase responseBase = null;
								try {
									responseBase = gson.fromJson(response,
											InterfaceResponseBase.class);
								} catch (Exception e) {
									ToastUtil.show(getApplicationContext(),
											R.string.info_json_error, 1000);
									return;
								}
								// Any errcode other than "0" shows errmsg and leaves the list
								// unchanged.
								if (!"0".equals(responseBase.errcode)) {
									ToastUtil.show(getApplicationContext(),
											responseBase.errmsg, 1000);
								} else {
									try {
										// A failure while applying the data is reported but does
										// not stop the raw response from being cached.
										setNetResponse(response, isHeader);
									} catch (Exception e) {
										ToastUtil.show(getApplicationContext(),
												R.string.info_loaddata_error,
												1000);
									}
									// Cache write errors are ignored; the cache is only a fallback
									// for offline loads.
									try {
										// 加入缓存
										CacheManager
												.getInstance(getApplicationContext())
												.put(urlStr,
														response);
									} catch (Exception e) {
	
									}
								}
							}
	
							@Override
							public void onErrorResponse(VolleyError error) {
								// Resets the loading flag so the next pull can send a new request.
								isLoading = false;
								ToastUtil.show(getApplicationContext(),
										R.string.connect_server_fail, 1000);
								runOnUiThread(new Runnable() {
									public void run() {
										src_data.onRefreshComplete();
									}
								});
							}
	
							@Override
							public void onFinsh() {
								// Hides the progress dialog, frees the loading flag and completes
								// the pull indicator on the UI thread.
								getStatusTip().dismiss();
								isLoading = false;
								runOnUiThread(new Runnable() {
									public void run() {
										src_data.onRefreshComplete();
									}
								});
							}
						});
			}
		}

	}

	private void loadDataByCache(String loadUrlStr, boolean isHeader) {
		String lastDataCache = CacheManager
				.getInstance(getApplicationContext()).get(
						loadUrlStr);
		// A missing or empty cache entry leaves the current list as it is.
		if (!TextUtils.isEmpty(lastDataCache)) {
			setNetResponse(lastDataCache, isHeader);
		}
	}

	final void setNetResponse(final String response, final boolean isHeader) {
		UserGoodListResponseModel dataBean = null;
		try {
			dataBean = gson.fromJson(response, UserGoodListResponseModel.class);
			// gson gives null for empty input, so nothing changes in that case.
			if (dataBean == null) {
				return;
			}
		} catch (Exception e) {
			ToastUtil.show(getApplicationContext(),
					R.string.info_json_error, 1000);
			return;
		}
		// A header load resets requestCount to 0, while a load-more adds 1; both leave hasData and
		// requestCount alone when res is null.
		if (isHeader) {
			userList.clear();
			if (dataBean.res != null) {
				mNetRequestStateBean.hasData = dataBean.res.size() > 0;
				mNetRequestStateBean.requestCount = 0;
			}
		} else {
			if (dataBean.res != null) {
				mNetRequestStateBean.hasData = dataBean.res.size() > 0;
				mNetRequestStateBean.requestCount = mNetRequestStateBean.requestCount + 1;
			}
		}
		// A null res appends nothing, but the adapter is still notified.
		if (dataBean.res != null) {
			userList.addAll(dataBean.res);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SeeMeUserInfoModel tempUser = userList.get(position);
		if (tempUser != null && !TextUtils.isEmpty(tempUser.user_id)) {
			// Role "2" opens the teacher center with only user_id; every other role logs a
			// "homepage" analytics event and also passes the avatar.
			if ("2".equals(tempUser.role)) {
				Intent intent = new Intent(this,
						CommunityTeacherUserCenterActivity.class);
				intent.putExtra("user_id", tempUser.user_id);
				startActivity(intent);
			} else {
				MobclickAgent.onEvent(getApplicationContext(), "homepage");
				Intent intent = new Intent(this,
						CommunityUserCenterActivity.class);
				intent.putExtra("user_id", tempUser.user_id);
				intent.putExtra("user_pic", tempUser.avatar);
				startActivity(intent);
			}
		}
	}

	/**
	 * 注销点击事件
	 */
	private void unRegisterListener() {
		if (goodList != null) {
			goodList.setOnItemClickListener(null);
		}
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count follows userList, so the grid shows exactly the loaded users.
			return userList == null ? 0 : userList.size();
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
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored in the tag instead of looking up their
			// child views again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(UserGoodListActivity.this)
						.inflate(R.layout.adapter_good_girdview_item, null);
				holder.headerImage = (RoundedImageView) convertView
						.findViewById(R.id.headerImage);
				holder.userName = (TextView) convertView
						.findViewById(R.id.userName);
				holder.mViewGenderAndXingzuo = (ViewGenderAndXingzuo) convertView
						.findViewById(R.id.mViewGenderAndXingzuo);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			SeeMeUserInfoModel model = userList.get(position);
			if (model != null) {
				String headerImage = model.avatar;
				// An empty avatar falls back to the default header drawable, which also clears any
				// image left over from a recycled row.
				if (TextUtils.isEmpty(headerImage)) {
					holder.headerImage
							.setImageResource(R.drawable.topic_default_header_icon);
				} else {
					AppUtils.loadImage(holder.headerImage,
							headerImage);
				}
				holder.userName.setText(model.nickname);
				holder.mViewGenderAndXingzuo.bind(model.gender,
						model.xingzuo_id);
			}

			return convertView;
		}
	}

	class ViewHolder {
		// 头像
		RoundedImageView headerImage;
		// 用户名称
		TextView userName;
		ViewGenderAndXingzuo mViewGenderAndXingzuo;
	}

	@Override
	protected void onDestroy() {
		// Removes the item listener and cancels pending requests; any exception is swallowed so
		// super.onDestroy still runs.
		try {
			unRegisterListener();
			RequestManager.cancelAll();
		} catch (Exception e) {

		}
		System.gc();
		super.onDestroy();
	}
}
