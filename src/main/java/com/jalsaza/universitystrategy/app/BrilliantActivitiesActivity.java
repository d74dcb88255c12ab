/*
 * Shows a pull-to-refresh list of activity banners that are fetched from the server page by page.
 * When the device is offline, it shows a cached response instead. onCreate wires the views, the
 * title bar and the listeners, then requests the first page. Pulling down reloads from index 0,
 * and pulling up requests the next offset, derived from mNetRequestStateBean. Network and cache
 * responses both pass through setNetResponse, which either replaces or appends to postList and
 * updates the paging state before the adapter refreshes. Tapping a row maps its redirect_type to a
 * screen or an event, and some destinations require login.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;

import com.android.volley.VolleyError;
import de.greenrobot.event.EventBus;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.haarman.listviewanimations.swinginadapters.prepared.ScaleInAnimationAdapter;
import com.haarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.RequestCallback;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.EventBusModel.onChangeHomaTabEvent;
import com.jalsaza.universitystrategy.model.MyInterface.NetRequestStateBean;
import com.jalsaza.universitystrategy.model.interfaceModel.BrilliantActivitiesResponseModel;
import com.jalsaza.universitystrategy.model.interfaceModel.BrilliantActivitiesResponseModel.BrilliantActivitiesResModel.BrilliantActivitiesListModel;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.util.CacheManager;
import com.jalsaza.universitystrategy.util.LogUtil;
import com.jalsaza.universitystrategy.widget.MyAppTitle;
import com.jalsaza.universitystrategy.widget.MyAppTitle.OnLeftButton2ClickListener;
import com.jalsaza.universitystrategy.widget.NetImageView;
import com.jalsaza.universitystrategy.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BrilliantActivitiesActivity extends mBaseActivity implements OnItemClickListener {
	private MyAppTitle mNewAppTitle;//自定义标题栏

	PullToRefreshListView src_data;
	NetRequestStateBean mNetRequestStateBean;
	/**
	 * Set true in onStart and false in onErrorResponse and onFinsh. While it is true, initNetData
	 * returns at once, so a pull that arrives during a request is dropped.
	 */
	boolean isLoading = false;
	private MyAdapter mAdapter;
	/**
	 * Shared by the adapter and setNetResponse. It is created in initData, and it is also the
	 * bound for click positions.
	 */
	List<BrilliantActivitiesListModel> postList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brilliant_activities);
		initLayout();
		setMyAppTitle();
		initListener();
		initData();
	}

	private void initLayout() {
		src_data = (PullToRefreshListView) findViewById(R.id.src_data);
	}

	private void initListener() {
		src_data.setOnItemClickListener(this);
		src_data.setOnRefreshListener(new OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase arg0) {
				initNetData(true, false, 0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase arg0) {
				// With a page size of 10, the first pull-up after a header load gives (0 + 1) * 10
				// = 10. After one append, requestCount is 1, so the next offset is 20. Once
				// hasData is false, no further page is requested.
				int nextNum = mNetRequestStateBean.hasData ? ((mNetRequestStateBean.requestCount + 1) * AppConstants.PAGE_SIZE)
						: -1;// 没有更多数据时为-1，只结束刷新
				if (postList == null || nextNum == -1) {
					// No request is sent here, but the refresh spinner is still dismissed after a
					// second so it does not stay open.
					src_data.postDelayed(new Runnable() {

						@Override
						public void run() {
							src_data.onRefreshComplete();
						}
					}, 1000L);
				} else {
					initNetData(false, false, nextNum);
				}
			}
		});
	}

	private void initData() {
		// Mode.BOTH enables both pulling down to reload and pulling up to load more.
		src_data.setMode(Mode.BOTH);
		postList = new ArrayList<BrilliantActivitiesListModel>();
		mNetRequestStateBean = new NetRequestStateBean();
		mAdapter = new MyAdapter();
		// The adapter is wrapped twice for row animations. The outer wrapper needs the inner
		// ListView from getRefreshableView to drive them.
		ScaleInAnimationAdapter animAdapter = new ScaleInAnimationAdapter(new SwingBottomInAnimationAdapter(mAdapter));
		animAdapter.setAbsListView(src_data.getRefreshableView());
		src_data.setAdapter(animAdapter);

		// The first load shows the progress tip. Because isHeader is true, its result replaces the
		// list.
		initNetData(true, true, 0);
	}

	private void setMyAppTitle() {
		mNewAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
		mNewAppTitle.setButtonsVisible(false, true, true, false, true);
		mNewAppTitle.setAppTitle("精彩活动");
		mNewAppTitle.setRightButton(true, AppConstants.rightButtonIcon, 0);
		mNewAppTitle.setLeftButton2(-1, -1, "返回");
		mNewAppTitle.setOnLeftButton2ClickListener(new OnLeftButton2ClickListener() {
			@Override
			public void onLeftButton2Click(View view) {
				onBackPressed();
			}
		});
	}

	/**
	 * isHeader chooses between replacing the list and appending to it. startIndex is the server
	 * offset, and showProgress controls the status tip in onStart.
	 */
	final void initNetData(boolean isHeader, boolean showProgress, int startIndex) {
		if (isLoading) {
			return;
		}
		// The full URL, including the user id and signature, is also the cache key. Each page and
		// each user therefore has its own cache entry.
		String url = String.format(AppConstants.activityListUrl, startIndex, AppConstants.PAGE_SIZE, mUserInfo.user_id,
				AppUtils.getUserSign(mUserInfo.user_id));
		LogUtil.logInfo(url);

		// The offline path never sets isLoading. It fills the list from the cache, if there is an
		// entry, and ends the refresh.
		if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
			loadDataByCache(url, isHeader);
			return;
		}

		RequestManager.request(url, new RequestCallback() {
			@Override
			public void onStart() {
				if (showProgress) {
					getStatusTip().show();
				}
				isLoading = true;
			}

			@Override
			public void onResponse(String response) {
				InterfaceResponseBase responseModel = null;
				try {
					Gson gson = new GsonBuilder().create();
					// The body is parsed twice. It is parsed here into the base model to read
					// errcode and errmsg, and again in setNetResponse into the full list model.
					responseModel = gson.fromJson(response, InterfaceResponseBase.class);
					if (responseModel == null)
						return;
				} catch (Exception e) {
					ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
					return;
				}

				// Only the string "0" counts as success. Any other code shows the server's errmsg,
				// and the response is neither displayed nor cached.
				if (!"0".equals(responseModel.errcode)) {// 接口错误码
																							// code
																							// 不为
																							// 0时提示错误信息
					ToastUtil.show(getApplicationContext(), responseModel.errmsg, 1000);
				} else {
					try {
						setNetResponse(response, isHeader);
					} catch (Exception e) {
						ToastUtil.show(getApplicationContext(), R.string.info_loaddata_error, 1000);
					}
					// The cache is written only for a successful errcode, and this happens after
					// setNetResponse has run. Errors from caching are swallowed so they cannot
					// change what is displayed.
					try {
						CacheManager.getInstance(getApplicationContext()).putCache(url, response);
					} catch (Exception e) {
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// The error path clears isLoading and ends the refresh itself, after showing a
				// connection-failure toast.
				isLoading = false;
				ToastUtil.show(getApplicationContext(), R.string.connect_server_fail, 1000);
				src_data.postDelayed(new Runnable() {
					@Override
					public void run() {
						src_data.onRefreshComplete();
					}
				}, 1000L);
			}

			@Override
			public void onFinsh() {
				getStatusTip().hide();
				isLoading = false;
				src_data.postDelayed(new Runnable() {
					@Override
					public void run() {
						src_data.onRefreshComplete();
					}
				}, 1000L);
			}
		});
	}

	/**
	 * A missing or empty cache entry leaves postList and the paging state as they were. The pull
	 * spinner is still completed.
	 */
	private void loadDataByCache(String url, boolean isHeader) {
		String cache = CacheManager.getInstance(getApplicationContext()).getCache(url);

		if (!TextUtils.isEmpty(cache)) {
			setNetResponse(cache, isHeader);
		}
		src_data.postDelayed(new Runnable() {
			@Override
			public void run() {
				src_data.onRefreshComplete();
			}
		}, 1000L);
	}

	/**
	 * Shared by the network and cache paths. The data only changes when the parsed res and
	 * activity_list are both non-null.
	 */
	final void setNetResponse(String response, boolean isHeader) {
		BrilliantActivitiesResponseModel responseModel = null;
		try {
			Gson gson = new GsonBuilder().create();
			responseModel = gson.fromJson(response, BrilliantActivitiesResponseModel.class);
			if (responseModel == null)
				return;
		} catch (Exception e) {
			ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
			return;
		}

		if (responseModel.res != null && responseModel.res.activity_list != null) {
			// A header load clears the list even when the new page is empty, so an empty first
			// page shows an empty list.
			if (isHeader)
				postList.clear();
			if (responseModel.res.activity_list.size() > 0)
				postList.addAll(responseModel.res.activity_list);
			if (isHeader) {
				if (responseModel.res != null) {
					// A header load resets requestCount to 0, and an append increments it. After a
					// header load and two appends, requestCount is 2, so the next pull-up asks for
					// offset 3 * PAGE_SIZE. An empty page sets hasData false and stops paging.
					mNetRequestStateBean.hasData = (responseModel.res.activity_list.size() > 0);
					mNetRequestStateBean.requestCount = 0;
				}
			} else {
				if (responseModel.res != null) {
					mNetRequestStateBean.hasData = (responseModel.res.activity_list.size() > 0);
					mNetRequestStateBean.requestCount++;
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Callback method to be invoked when an item in this AdapterView has been
	 * clicked.
	 * <p>
	 * Implementers can call getItemAtPosition(position) if they need to access
	 * the data associated with the selected item.
	 * 
	 * @param parent
	 *            The AdapterView where the click happened.
	 * @param view
	 *            The view within the AdapterView that was clicked (this will be
	 *            a view provided by the adapter)
	 * @param position
	 *            The position of the view in the adapter.
	 * @param id
	 *            The row id of the item that was clicked.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The pull-to-refresh list places its header row before the data rows, so the adapter
		// index is one less than the clicked position.
		position--;
		if (postList == null || postList.size() <= 0 || position >= postList.size())
			return;
		BrilliantActivitiesListModel listModel = postList.get(position);
		// Rows with an empty url are ignored. This applies even to type 8, which navigates by
		// redirect_value instead.
		if (listModel == null || TextUtils.isEmpty(listModel.url)) {
			return;
		}
		// Type "8" passes redirect_value, which is used as a post id. Every other type passes url,
		// which only type 0 reads.
		if ("8".equals(listModel.redirect_type))
			changeAdPage(listModel.redirect_type, listModel.redirect_value);
		else
			changeAdPage(listModel.redirect_type, listModel.url);
	}

	private void changeAdPage(String type, String value) {
		if (TextUtils.isEmpty(type))
			return;
		Intent intent = null;
		// The type string is parsed as an integer. A value outside 0–8 leaves intent null, so
		// nothing happens.
		switch (Integer.parseInt(type)) {
		case 0:
			if (!TextUtils.isEmpty(value)) {
				intent = new Intent(BrilliantActivitiesActivity.this, BrowserActivity.class);
				intent.putExtra("BROWSER_URL_INFO", value);
				intent.putExtra("SHARE_OPT_TYPE", 0);
			}
			break;
		// Cases 1, 2, 3 and 7 require login. If the user is not logged in, checkLogin shows the
		// login popup and the method returns without navigating.
		case 1:
			if (!checkLogin())
				return;
			intent = new Intent(BrilliantActivitiesActivity.this, UserBindPhoneActivity.class);
			break;
		case 2:
			if (!checkLogin())
				return;
			intent = new Intent(BrilliantActivitiesActivity.this, UserBrushFaceActivity.class);
			break;
		case 3:
			if (!checkLogin())
				return;
			MobclickAgent.onEvent(getApplicationContext(), "edit_info");
			intent = new Intent(BrilliantActivitiesActivity.this, UserCompletePersonalInfoActivity.class);
			intent.putExtra("flag", "edit");
			// The edit-profile screen receives the current user's id and type from mUserInfo.
			intent.putExtra("user_id", mUserInfo.user_id);
			intent.putExtra("type", mUserInfo.type);
			break;
		case 4:
			intent = new Intent(BrilliantActivitiesActivity.this, IndexSchoolRankActivity.class);
			break;
		case 5:
			// Case 5 starts no activity. It posts an event asking the home screen to switch to tab
			// 1.
			onChangeHomaTabEvent event = new onChangeHomaTabEvent();
			event.tabIndex = 1;
			EventBus.getDefault().post(event);
			break;
		case 6:
			intent = new Intent(BrilliantActivitiesActivity.this, MajorQueryActivity.class);
			break;
		case 7:
			if (!checkLogin())
				return;
			intent = new Intent(BrilliantActivitiesActivity.this, BrushGameCameraActivity.class);
			break;
		case 8:
			if (TextUtils.isEmpty(value))
				return;
			MobclickAgent.onEvent(getApplicationContext(), "detail_thread");
			// Opens the community post whose id came from redirect_value. The reply ids are set to
			// "zero" and the title is left blank.
			intent = new Intent(this, CommunityPostDetailActivity.class);
			intent.putExtra("post_id", value);
			intent.putExtra("post_title", "");
			intent.putExtra("intentReplyId", "zero");
			intent.putExtra("intentReplyReplyId", "zero");
			break;
		}
		if (intent != null)
			startActivity(intent);
	}

	/**
	 * An empty mUserInfo.user_id counts as logged out. In that case, a login popup is shown
	 * centred on llMyContent and false is returned.
	 */
	private boolean checkLogin() {
		boolean isHasLogin = true;
		// 是否登录
		if (TextUtils.isEmpty(mUserInfo.user_id)) {
			PopupWindow pop = getLoginPop(ThirdLoginActivity.ThiredLoginSource_MyIndexLogin);
			pop.showAtLocation(findViewById(R.id.llMyContent), Gravity.CENTER, 0, 0);
			pop.update();
			isHasLogin = false;
		}
		return isHasLogin;
	}

	/**
	 * Reads postList directly, so every change to the list must be followed by
	 * notifyDataSetChanged. getItem returns the position, not the model.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return postList == null ? 0 : postList.size();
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
			ViewHolder holder = null;
			// A new row is inflated only when there is no view to recycle. A recycled row reuses
			// the ViewHolder stored in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(BrilliantActivitiesActivity.this).inflate(R.layout.adapter_brilliant_activities, null);
				holder.nIvPic = (NetImageView) convertView.findViewById(R.id.nIvPic);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			// The placeholder is set on every bind, including recycled rows, before the new image
			// URL is applied.
			holder.nIvPic.setDefaultImageResId(R.drawable.empty_photo);
			BrilliantActivitiesListModel listModel = postList.get(position);
			// The model's img field is a path appended to the app's image base URL.
			String picUrl = AppConstants.imageBaseUrl + listModel.img;
			holder.nIvPic.setImageUrl(picUrl);
			return convertView;
		}

		class ViewHolder {
			NetImageView nIvPic;
		}
	}
}
