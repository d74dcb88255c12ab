/*
 * Shows a school's photos as a two-column grid of square thumbnails, loaded in pages from the
 * server and extended each time the user pulls up at the end of the grid. onCreate reads the
 * school id and category from the intent, wires the grid, then calls loadData, which requests one
 * page starting at offset listCounts. The response is checked by its errcode, then setResponse
 * appends the new entries to listInfos and refreshes MyAdapter. isLoading is shared by the pull
 * handler, the request callback and the back key, so only one page is requested at a time. Tapping
 * a tile opens the detail screen with that photo's URL.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.RequestCallback;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.interfaceModel.EverydayListResModel;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.EverydayListResModel.EverydayInfo;
import com.jalsaza.universitystrategy.activity.SchoolInfoBeautifulInfoActivity;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SchoolInfoBeautifulListActivity extends mBaseActivity{

	private PullToRefreshGridView src_data;
	
	private MyAdapter adapter;
	private List<EverydayInfo> listInfos;
	EverydayListResModel response;
	
	private String UNI_ID_FLAG = "UNI_ID_FLAG";
	/**
	 * Filled from the intent in initIntentData; getStringExtra returns null when the extra is
	 * absent, which then goes into the formatted URL.
	 */
	private String uni_id = "";//此intent传进来的学校id
	
	private String UNI_BEAUTIFUL_TYPE_FLAG = "UNI_BEAUTIFUL_TYPE_FLAG";//类别的intnet标
	private String UNI_BEAUTIFUL_TYPE_XIAOHUA_FLAG = "0";//类别：校花的
	private String UNI_BEAUTIFUL_TYPE_XIAOCAO_FLAG = "1";//类别:校草的
	/**
	 * Expected to be "0" or "1" (the two constants above); it is passed into the URL as given,
	 * without checking.
	 */
	private String beautifulType = "";//此intent传的类别：校花or校草
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_schoolinfo_beautifullist1);
		super.onCreate(savedInstanceState);
		// Intent data must be read before initData, because loadData formats the request URL with
		// uni_id and beautifulType.
		initIntentData();
		initLayout();
		initListener();
		initData();
	}
	//初始化传过来的intent值
	private void initIntentData() {
		uni_id = getIntent().getStringExtra(UNI_ID_FLAG);
		beautifulType = getIntent().getStringExtra(UNI_BEAUTIFUL_TYPE_FLAG);
	}

	private void initLayout() {
		src_data = (PullToRefreshGridView)findViewById(R.id.src_data);
		// Only pulling up from the end triggers a refresh, which is why onPullDownToRefresh is
		// left empty.
		src_data.setMode(Mode.PULL_FROM_END);
	}

	private void initData() {
		// Set before the adapter is attached so getView can size every tile to a square half the
		// screen wide, giving two tiles per row.
		imgSize = AppUtils.getScreenWidth(this) / 2;//图片长度为屏幕宽度的一半
		
		listInfos = new ArrayList<EverydayInfo>();
		adapter = new MyAdapter();
		src_data.setAdapter(adapter);
		loadData();
	}

	private void initListener() {
		src_data.setOnRefreshListener(new OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				if(!isLoading){
					loadData();
				}
			}
		});
	}
	
	/**
	 * Set true in onStart and reset in onFinsh or onBackPressed; while true, new pull-ups are
	 * ignored so the same offset is not requested twice.
	 */
	boolean isLoading = false;
	/**
	 * Offset of the next page: always equal to the number of entries already in listInfos.
	 */
	int listCounts = 0;
	final void loadData() {
		if(!isLoading){
			// For example, after two pages of 10 items listCounts is 20, so the third request asks
			// the server for items from offset 20.
			String everydayUrl = String.format(AppConstants.EVERYDAY_LIST_URL,
					uni_id,beautifulType, listCounts);
			
			RequestManager.get(everydayUrl, new RequestCallback() {
				
				@Override
				public void onStart() {
					isLoading = true;
				}

				@Override
				public void onResponse(String text) {
					InterfaceResponseBase response;
					try {
						response = gson.fromJson(text,
								InterfaceResponseBase.class);
					} catch (Exception e) {
						ToastUtil.show(getApplicationContext(), R.string.info_json_error,
								1000);
						return;
					}
					if (response == null) {
						ToastUtil.show(getApplicationContext(), R.string.info_json_error,
								1000);
						return;
					}
					// Only errcode "0" counts as success; any other code shows the server's errmsg
					// and leaves the list as it is.
					if (!"0".equals(response.errcode)) {
						ToastUtil.show(getApplicationContext(), response.errmsg,
								1000);
						return;
					}
					try {
						// The server reports the end of the data through errmsg, so it is compared
						// with a string resource instead of checking the list length.
						if(getResources().getString(R.string.no_more_data_for_beautiful).equals(response.errmsg)){
							ToastUtil.show(getApplicationContext(),"没有更多数据！", 1000);
						}else{
							setResponse(text);
						}
					} catch (Exception e) {
						ToastUtil.show(getApplicationContext(), R.string.info_loaddata_error,
								1000);
					}
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					ToastUtil.show(getApplicationContext(), R.string.connect_server_fail,
							1000);
				}

				@Override
				public void onFinsh() {
					// Runs after both success and error, so the pull indicator and isLoading are
					// always reset.
					src_data.onRefreshComplete();
					isLoading = false;
				}
			});
		}
	}

	final void setResponse(String text) {
		try {
			response = gson.fromJson(text, EverydayListResModel.class);
		} catch (Exception e) {
			ToastUtil.show(getApplicationContext(), R.string.info_json_error,
					1000);
			return;
		}
		if (response != null) {
			// With total "25" and 25 items already loaded, the next response only shows "no more"
			// and appends nothing; if the server returns the same items again, they are still
			// added while the counts differ.
			if(listCounts==Integer.parseInt(response.res.total)){
				//如果要加载的条数等于总条数，就认为没有更多数据了
				ToastUtil.show(getApplicationContext(), R.string.info_nomore_string,
						1000);
			}else{
				if(response.res.list.size()>0){
					listInfos.addAll(response.res.list);
				}
				// Recomputed from the list size, not from the page size, so it stays in step with
				// what the grid shows.
				listCounts=listInfos.size();
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// A first back press during a request stops the refresh and cancels requests through
		// RequestManager; only a back press while idle closes the screen.
		if (isLoading) {
			src_data.onRefreshComplete();
			isLoading = false;
			RequestManager.cancel();
		} else {
			finish();
		}
	}
	
	private int imgSize = 0;
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listInfos.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the EverydayInfo; callers needing data read listInfos
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final EverydayInfo info = listInfos.get(position);
			if (info == null) {
				// Returning null here would break the grid, so entries in listInfos are expected
				// never to be null.
				return null;
			}
			ViewHolder viewHolder = null;
			// Recycled views keep their ViewHolder in the tag, so findViewById runs only once per
			// inflated tile.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(SchoolInfoBeautifulListActivity.this).inflate(R.layout.adapter_image_schoolbutiful_item, null);
				viewHolder.ivButifulImage = (ImageView) convertView.findViewById(R.id.ivButifulImage);
				viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			//给每张图片设定宽高
			LayoutParams lp = viewHolder.ivButifulImage.getLayoutParams();
			lp.width = imgSize;
			lp.height = imgSize;
			viewHolder.ivButifulImage.setLayoutParams(lp);
			viewHolder.ivButifulImage.setScaleType(ScaleType.CENTER_CROP);
			// The placeholder is set first so a recycled tile does not show the previous row's
			// picture while the new one loads.
			viewHolder.ivButifulImage.setImageResource(R.drawable.empty_photo);
			AppUtils.loadImage(viewHolder.ivButifulImage, info.img_url);
			
			viewHolder.tvName.setText(info.img_title);
			
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SchoolInfoBeautifulListActivity.this,
							SchoolInfoBeautifulInfoActivity.class);
					// The detail screen receives only the image URL, under this literal key.
					intent.putExtra("STUDENT_IMAGE_URL_FLAG", info.img_url);
					startActivity(intent);
				}
			});
			
			return convertView;
		}

		class ViewHolder {
			ImageView ivButifulImage;
			TextView tvName;
		}
	}
	
}
