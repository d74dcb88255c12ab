/*
 * Shows a paged, pull-to-refresh list of teachers and opens a teacher's user-centre screen when a
 * row is tapped. onCreate finds the list, wires the pull listeners, sets up the title bar and then
 * loads the first page through initNetData. initNetData builds the page URL from an offset and
 * then either replays the cached response for that URL when offline or requests it through
 * RequestManager. Successful JSON goes through setNetResponse, which fills or extends the shared
 * teacherList and updates the paging state in mNetRequestStateBean. The isLoading flag stops a new
 * network request from starting while one is still in flight.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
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
import com.jalsaza.universitystrategy.model.MyInterface.NetRequestStateBean;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.TeacherListModel;
import com.jalsaza.universitystrategy.model.interfaceModel.TeacherListResponseModel;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.util.CacheManager;
import com.jalsaza.universitystrategy.widget.MyAppTitle;
import com.jalsaza.universitystrategy.widget.MyAppTitle.OnLeftButton2ClickListener;
import com.jalsaza.universitystrategy.widget.ToastUtil;
import com.jalsaza.universitystrategy.widget.ViewTeacherItem;

import java.util.ArrayList;
import java.util.List;

public class TeacherListActivity extends mBaseActivity implements
		OnItemClickListener {
	/**
	 * Pull-to-refresh wrapper; initLayout sets it to Mode.BOTH, so both pull-down and pull-up
	 * trigger the listeners wired in initListener.
	 */
	PullToRefreshListView src_data;
	private MyAdapter mAdapter;
	/**
	 * Backing data for MyAdapter; setNetResponse replaces it on a header load and appends to it on
	 * a footer load.
	 */
	List<TeacherListModel> teacherList;
	/**
	 * Paging state: hasData is whether the last page was non-empty, and requestCount is how many
	 * pages have been appended since the last header load.
	 */
	NetRequestStateBean mNetRequestStateBean;
	/**
	 * Set in onStart and cleared in onFinsh or onErrorResponse, so it only covers network
	 * requests; offline cache loads never set it.
	 */
	boolean isLoading = false;
	private MyAppTitle mNewAppTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// initLayout must run before initListener and setMyAppTitle because they use the views it
		// looks up, and initData runs last because it sets the adapter and starts the first load.
		setContentView(R.layout.activity_teacherlist);
		initLayout();
		initListener();
		setMyAppTitle();
		initData();
	}

	private void initListener() {
		src_data.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A pull-down always reloads from offset 0 without the loading tip, replacing the
				// list.
				initNetData(true, false, 0);

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The offset is derived from the number of pages already appended: after the first
				// page requestCount is 0, so start is 30; after one pull-up it is 1, so start is
				// 60.
				int start;
				if (mNetRequestStateBean.hasData)
					start = (mNetRequestStateBean.requestCount + 1)
							* 30;
				else
					start = -1;
				// With no more data the request is skipped, but the refresh spinner still has to
				// be stopped, here after a one-second delay.
				if (teacherList == null || start == -1) {
					// 没有更多数据时，延时结束刷新状态
					src_data.postDelayed(new Runnable() {
						@Override
						public void run() {
							src_data.onRefreshComplete();
						}
					}, 1000);
					return;
				} else
					initNetData(false, false, start);

			}
		});
		src_data.setOnItemClickListener(this);
	}

	private void initData() {
		mNetRequestStateBean = new NetRequestStateBean();
		teacherList = new ArrayList<TeacherListModel>();
		mAdapter = new MyAdapter();
		// The adapter is wrapped twice for row animations, and setAbsListView binds the outer
		// wrapper to the inner ListView so it can drive them.
		ScaleInAnimationAdapter animAdapter = new ScaleInAnimationAdapter(
				new SwingBottomInAnimationAdapter(mAdapter));
		animAdapter.setAbsListView(src_data.getRefreshableView());
		src_data.setAdapter(animAdapter);
		// The first load starts at offset 0, replaces the list and shows the loading tip.
		initNetData(true, true, 0);
	}

	private void initLayout() {
		src_data = (PullToRefreshListView) findViewById(R.id.src_data);
		src_data.setMode(Mode.BOTH);
	}

	private void setMyAppTitle() {
		mNewAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
		mNewAppTitle.setTitleItemsVisible(false, true, true, false, true);
		mNewAppTitle.setAppTitle(getResources().getString(
				R.string.all_famous_teacher));
		mNewAppTitle.setLeftButton(true, AppConstants.leftButtonIcon, 0);
		mNewAppTitle.setLeftButtonText(-1, -1, "返回");

		mNewAppTitle
				.setOnLeftButton2ClickListener(new OnLeftButton2ClickListener() {

					@Override
					public void onLeftButton2Click(View v) {
						onBackPressed();

					}
				});
	}

	final void initNetData(final boolean isHeader, final boolean showProgress,
			final int start) {
		// Calls made while a request is running are dropped, so a pull during a load just ends
		// without new data once that load finishes.
		if (isLoading) {
			return;
		}
		// The URL includes the offset, so each page is cached under its own key and an offline
		// load of the same offset gets the matching page.
		final String urlStr = String.format(AppConstants.teacherListUrl, start,
				AppConstants.pageSize);
		if (!AppUtils.isNetworkConnected(this.getApplicationContext())) {
			// 没网，加载缓存
			loadDataByCache(urlStr, isHeader);
			// The offline branch ends the refresh state itself because no request callback will do
			// it.
			src_data.post(new Runnable() {
				@Override
				public void run() {
					src_data.onRefreshComplete();
				}
			});
		} else {
			// 有网，从网络加载数据
			System.out.println(urlStr);
			RequestCallback restRequestCallback = new RequestCallback() {

				@Override
				public void onStart() {
					if (showProgress)
						getStatusTip().showLoading();
					isLoading = true;
				}

				@Override
				public void onResponse(String string) {
					InterfaceResponseBase requestBase;
					try {
						Gson gson = TeacherListActivity.gson;
						// The response is parsed once as the generic envelope only to check
						// errcode and errmsg; the full list model is parsed again in
						// setNetResponse.
						requestBase = (InterfaceResponseBase) (!(gson instanceof Gson)
								? gson.fromJson(string, InterfaceResponseBase.class)
								: GsonInstrumentation.fromJson(gson, string,
										InterfaceResponseBase.class));
					} catch (Exception e) {
						// 服务端要求的jsoN格式不对
						ToastUtil
								.show(getApplicationContext(), R.string.info_json_error,
										1000);
						return;
					}
					if (requestBase == null) {
						ToastUtil
								.show(getApplicationContext(), R.string.info_json_error,
										1000);
						return;
					}
					// An errcode of "0" means success; any other value shows the server's errmsg
					// and leaves the list and cache untouched.
					if (!"0".equals(requestBase.errcode)) {
						// 服务端要求的错误提示。
						ToastUtil.show(getApplicationContext(), requestBase.errmsg,
								1000);
					} else {
						try {
							setNetResponse(string, isHeader);
						} catch (Exception e) {
							ToastUtil
									.show(getApplicationContext(),
											R.string.info_loaddata_error, 1000);
						}
						try {
							// The raw response is cached only after a successful errcode, even if
							// setNetResponse failed; cache write errors are ignored.
							CacheManager.getInstance(
									getApplicationContext()).put(urlStr, string);
						} catch (Exception e) {
						}
					}
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					// isLoading is cleared here as well as in onFinsh, so a failed request never
					// leaves later pulls blocked.
					isLoading = false;
					// 连接服务器失败
					ToastUtil.show(getApplicationContext(),
							R.string.connect_server_fail, 1000);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							src_data.onRefreshComplete();
						}
					});
				}

				@Override
				public void onFinsh() {

					getStatusTip().hideLoading();
					isLoading = false;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							src_data.onRefreshComplete();
						}
					});
				}
			};
			RequestManager.request(urlStr, restRequestCallback);
		}
	}

	private void loadDataByCache(final String urlStr, boolean isHeader) {
		// An empty or absent cache entry leaves the list as it was.
		String result = CacheManager.getInstance(getApplicationContext()).get(urlStr);
		if (!TextUtils.isEmpty(result))
			setNetResponse(result, isHeader);
		new Thread() {
			public void run() {
			};
		}.start();
	}

	/**
	 * Parses the response as the list model and applies it as page data; a null model or null res
	 * changes nothing, not even the adapter.
	 */
	final void setNetResponse(final String string, boolean isheader) {
		TeacherListResponseModel showNowModel;
		try {
			Gson gson = TeacherListActivity.gson;
			String trimmed = string.trim();
			showNowModel = (TeacherListResponseModel) (!(gson instanceof Gson)
					? gson.fromJson(trimmed, TeacherListResponseModel.class)
					: GsonInstrumentation.fromJson(gson, trimmed,
							TeacherListResponseModel.class));
			if (showNowModel == null)
				return;
		} catch (Exception e) {
			// Json格式错误
			ToastUtil.show(getApplicationContext(), R.string.info_json_error,
					1000);
			return;
		}
		if (showNowModel.res != null) {
			// A header load resets requestCount to 0, so the next pull-up asks for offset 30
			// again.
			if (isheader) {
				teacherList.clear();
				teacherList.addAll(showNowModel.res);
				// 是否还有数据
				mNetRequestStateBean.hasData = (showNowModel.res.size() > 0);
				mNetRequestStateBean.requestCount = 0;
			} else {
				teacherList.addAll(showNowModel.res);
				// An empty page sets hasData to false, which makes the next pull-up end without a
				// request.
				mNetRequestStateBean.hasData = (showNowModel.res.size() > 0);
				mNetRequestStateBean.requestCount++;
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return teacherList.size();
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
			if (convertView == null) {
				holder = new ViewHolder();
				final ViewTeacherItem item = new ViewTeacherItem(
						TeacherListActivity.this);
				holder.mViewTeacherItem = item;
				convertView = item;
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			// Rows are built from teacherList by position, reusing the ViewTeacherItem stored in
			// the view's tag; the good-rating count comes from the first teach_stat entry.
			TeacherListModel curModel = teacherList.get(position);
			if (curModel != null)
				holder.mViewTeacherItem.bind(curModel.user_id,
						curModel.nickname, curModel.teach_subject,
						curModel.teach_stat.get(0).good_total,
						curModel.avatar, curModel.teach_point);
			return convertView;
		}

		class ViewHolder {
			ViewTeacherItem mViewTeacherItem;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position is shifted down by one, so the row reported at position 1 opens teacherList
		// index 0.
		position--;
		if (teacherList == null || position >= teacherList.size())
			return;
		Intent intent = new Intent(this,
				CommunityTeacherUserCenterActivity.class);
		intent.putExtra("user_id", teacherList.get(position).user_id);
		startActivity(intent);
	}

	private void unRegisterListener() {
		if (src_data != null)
			src_data.setOnItemClickListener(null);
	}

	@Override
	protected void onDestroy() {
		try {
			// Any failure while clearing the listener is swallowed so that super.onDestroy still
			// runs.
			unRegisterListener();
		} catch (Exception e) {
		}
		super.onDestroy();
	}
}
