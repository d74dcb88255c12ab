/*
 * Shows a scrolling grid of one school's images, fetched page by page from the server and appended
 * to a shared list. loadData builds the request from the school id and type read out of the
 * Intent, using the number of items already held as the offset. The reply is checked, then handed
 * to setResponse, which appends the new items and refreshes MyAdapter. Pulling up at the end of
 * the grid asks for the next page. The isLoading flag keeps a second request from starting while
 * one is in flight, and the back key cancels a pending request before it closes the screen.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.RequestCallback;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.activity.SchoolInfoBeautifulInfoActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.EverydayListResModel;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.EverydayListResModel.EverydayInfo;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SchoolInfoBeautifulListActivity1 extends mBaseActivity {

	PullToRefreshGridView src_data;

	/**
	 * Intent extra keys read in initIntentData; the values they carry become uni_id and
	 * beautifulType for every request URL.
	 */
	private String UNI_ID_FLAG = "UNI_ID_FLAG";
	private String uni_id = "";

	private String UNI_BEAUTIFUL_TYPE_FLAG = "UNI_BEAUTIFUL_TYPE_FLAG";
	private String UNI_BEAUTIFUL_TYPE_XIAOHUA_FLAG = "0";
	private String UNI_BEAUTIFUL_TYPE_XIAOCAO_FLAG = "1";
	private String beautifulType = "";

	EverydayListResModel response;
	/**
	 * Number of items held in listInfos, sent as the offset of the next page; it is reset to
	 * listInfos.size() after each append.
	 */
	int listCounts = 0;
	List<EverydayInfo> listInfos;
	private MyAdapter adapter;
	/**
	 * Set in the request's onStart and cleared in onFinsh or on back press; while true, pull-up
	 * and loadData start no new request.
	 */
	boolean isLoading = false;
	/**
	 * Side of each square cell image, half of AppUtils.getScreenWidth(this); for example 720 gives 360. It is set in
	 * initData before the adapter is attached.
	 */
	int imgSize = 0;

	/**
	 * Reads activity.listInfos directly, so that list must exist before the adapter is attached;
	 * initData creates it first.
	 */
	class MyAdapter extends BaseAdapter {
		final SchoolInfoBeautifulListActivity1 activity;

			MyAdapter(SchoolInfoBeautifulListActivity1 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return activity.listInfos.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the EverydayInfo; the item is read from
			// listInfos in getView.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final EverydayInfo info = activity.listInfos.get(position);
			if (info == null)
				return null;
			final ViewHolder holder;
			// A new cell is inflated and its views cached in a ViewHolder tag only when no
			// recycled view is supplied.
			if (convertView == null) {
				holder = new ViewHolder(this);
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_school_info_beautiful_list, null);

				holder.ivButifulImage = (ImageView) convertView.findViewById(R.id.ivButifulImage);
				holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Every bind forces the image to an imgSize by imgSize square, so recycled cells also
			// get the size.
			android.view.ViewGroup.LayoutParams layoutParams = holder.ivButifulImage.getLayoutParams();
			layoutParams.width = imgSize;
			layoutParams.height = imgSize;
			holder.ivButifulImage.setLayoutParams(layoutParams);
			holder.ivButifulImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

			// Resets to the placeholder before loading, so a recycled cell does not keep showing
			// the previous item's image while the new one loads.
			holder.ivButifulImage.setImageResource(R.drawable.def_avatar);
			AppUtils.loadImage(holder.ivButifulImage, info.img_url);

			holder.tvName.setText(info.img_title);
			
			// The listener is replaced on every bind so a recycled cell opens the URL of the item
			// it now shows.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity,SchoolInfoBeautifulInfoActivity.class);
					intent.putExtra("STUDENT_IMAGE_URL_FLAG", info.img_url);
					activity.startActivity(intent);
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView ivButifulImage;
			TextView tvName;
			final MyAdapter adapter;
			ViewHolder(MyAdapter adapter) {
				this.adapter = adapter;
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_school_info_beautiful_list);
		super.onCreate(savedInstanceState);
		// initIntentData must run before initData, because the first loadData reads uni_id and
		// beautifulType; initLayout must precede initListener, which uses src_data.
		initIntentData();

		initLayout();
		initListener();
		initData();
	}

	private void initIntentData() {
		uni_id = getIntent().getStringExtra(UNI_ID_FLAG);
		beautifulType = getIntent().getStringExtra(UNI_BEAUTIFUL_TYPE_FLAG);//1：小草，0：校花
	}

	private void initLayout() {
		src_data = (PullToRefreshGridView) findViewById(R.id.src_data);
		// Only pull-up at the end is enabled, so onPullDownToRefresh is left empty.
		src_data.setMode(Mode.PULL_FROM_END);
	}

	private void initListener() {

		// 上拉加载
		src_data.setOnRefreshListener(new OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				if (!isLoading) {
					loadData();
				}
			}
		});
	}

	private void initData() {
		imgSize = AppUtils.getScreenWidth(SchoolInfoBeautifulListActivity1.this) / 2;
		
		// Created before the adapter is attached because getCount reads its size.
		listInfos = new ArrayList<EverydayInfo>();
		adapter = new MyAdapter(SchoolInfoBeautifulListActivity1.this);
		src_data.setAdapter(adapter);
		// 初始加载
		loadData();
	}

	/**
	 * 加载。
	 */
	final void loadData() {
		if (!isLoading) {
			// Arguments fill AppConstants.SCHOOL_HUACAO_URL in this order: school id, type ("0" or "1"), then the count
			// already loaded as the offset.
			String RequestURL = String.format(AppConstants.SCHOOL_HUACAO_URL, uni_id,beautifulType, listCounts);
			RequestManager.request(RequestURL, new RequestCallback() {

				@Override
				public void onStart() {
					isLoading = true;
				}

				@Override
				public void onResponse(String response) {
					InterfaceResponseBase interfaceResponseBase = null;
					try {
						interfaceResponseBase = gson.fromJson(response, InterfaceResponseBase.class);
					} catch (Exception e) {
						ToastUtil.show(getApplicationContext(), R.string.toast_err_parsing_response_data, 1000);
						return;
					}
					if (interfaceResponseBase == null) {
						ToastUtil.show(getApplicationContext(), R.string.toast_err_parsing_response_data, 1000);
						return;
					}

					// An errcode of "0" means success; any other value shows the server's errmsg
					// and leaves the list unchanged.
					if (!"0".equals(interfaceResponseBase.errcode)) {
						ToastUtil.show(getApplicationContext(), interfaceResponseBase.errmsg, 1000);
					} else {
						try {
							// A success whose errmsg equals the error_zero_result_info string
							// means there are no more rows, so nothing is parsed.
							if (getResources().getString(R.string.error_zero_result_info).equals(interfaceResponseBase.errmsg)) {
								ToastUtil.show(getApplicationContext(), "没有更多数据！", 1000);
							} else {
								setResponse(response);
							}
						} catch (Exception e) {
							ToastUtil.show(getApplicationContext(), R.string.info_loaddata_error, 1000);
						}
					}

				}

				@Override
				public void onFinsh() {
					// Ends the pull-up spinner and releases isLoading so the next pull can load.
					src_data.onRefreshComplete();
					isLoading = false;
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					ToastUtil.show(getApplicationContext(), R.string.toast_err_networking, 1000);
				}
			});
		}
	}

	final void setResponse(String json) {
		try {
			response = gson.fromJson(json, EverydayListResModel.class);
		} catch (Exception e) {
			ToastUtil.show(getApplicationContext(), R.string.toast_err_parsing_response_data, 1000);
			return;
		}
		if (response != null) {
			// If the offset already equals the server total, nothing new is appended; for example
			// 20 held and total "20" shows the no-new-data toast. A non-numeric total throws here
			// and is caught in onResponse.
			if (listCounts == Integer.parseInt(response.res.total)) {
				ToastUtil.show(getApplicationContext(), R.string.toast_err_network_no_latest, 1000);
			} else {
				if (response.res.list.size() > 0) {
					listInfos.addAll(response.res.list);
				}
				// For example 20 held plus 10 new gives listCounts 30, the next request's offset.
				listCounts = listInfos.size();
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The first back press during a request cancels all pending requests and clears isLoading;
		// only a press while idle finishes the screen.
		if (isLoading) {
			src_data.onRefreshComplete();
			isLoading = false;
			RequestManager.cancelAll();
		} else {
			finish();
		}
	}

}
