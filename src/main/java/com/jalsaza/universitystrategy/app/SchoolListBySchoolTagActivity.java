/*
 * Shows a paged list of schools for a tag id passed in the launching Intent, using the same flow
 * as the city list. onCreate reads the extras, sets up the pull-to-refresh list and title bar, and
 * loads the first page. Pulling down reloads from offset 0, and pulling up requests the next page
 * at an offset equal to the current row count. Replies are checked as an envelope and then
 * appended to mSchool_list, which the inner adapter renders. The "no more" check runs only after a
 * page has been appended, never before a request.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.haarman.listviewanimations.swinginadapters.prepared.ScaleInAnimationAdapter;
import com.haarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.RequestCallback;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.SchoolRankListResponseModel;
import com.jalsaza.universitystrategy.model.usuallyModel.SchoolInfo;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.widget.MyAppTitle;
import com.jalsaza.universitystrategy.widget.RoundedImageView;
import com.jalsaza.universitystrategy.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/*
 * Paged list of the schools carrying one tag, with pull-to-refresh and load-more.
 */
public class SchoolListBySchoolTagActivity extends mBaseActivity {
	
	/**
	 * Intent extra key for the tag id; the value read into tag_id is formatted into the request
	 * URL.
	 */
	private String SCHOOL_TAG_ID = "SCHOOL_TAG_ID";
	private String tag_id = "";
    /**
     * Intent extra key for the tag name; the value becomes the title bar text.
     */
    private String SCHOOL_TAG_NAME = "SCHOOL_TAG_NAME";
    private String tag_name = "";

	PullToRefreshListView src_data;
	private mAdapter mSchoolListAdapter;
	/**
	 * Rows gathered across pages: cleared on refresh, appended after each good page, and read by
	 * mAdapter.
	 */
	private List<SchoolInfo> mSchool_list;
	
	private SchoolRankListResponseModel response;
	private LinearLayout llEmpty; //空数据提示父layout
	
	/**
	 * Set in onStart and cleared in onFinsh or during a back press; the pull listeners and
	 * loadData refuse to start a load while it is true.
	 */
	boolean isLoading=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This screen uses the city list layout, so it expects the same src_data, llEmpty and
		// myNewAppTitle ids.
		setContentView(R.layout.activity_schoollist_bycity);
		super.onCreate(savedInstanceState);
		
		initIntent();
		initLayout();
		initListener();
		initData();
		setMyAppTitle();
	}
	
	private void initIntent(){
		tag_id = getIntent().getStringExtra(SCHOOL_TAG_ID);
		tag_name = getIntent().getStringExtra(SCHOOL_TAG_NAME);
	}
	
	private void initLayout(){
		src_data = (PullToRefreshListView) findViewById(R.id.src_data);
		src_data.setMode(PullToRefreshBase.Mode.BOTH);
		
		llEmpty = (LinearLayout) findViewById(R.id.llEmpty);
	}
 
	private void initListener() {
		
		src_data.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				if (!isLoading) {
					loadData(true);
				}		
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {	
				if (!isLoading) {
					loadData(false);
				}	
			}
		});
	}
	
	private void initData() {
		mSchool_list = new ArrayList<SchoolInfo>();
		mSchoolListAdapter = new mAdapter();
		// mAdapter is wrapped in two animation adapters; setAbsListView ties the animations to the
		// ListView inside the pull widget.
		ScaleInAnimationAdapter swingBottomAnimationAdapter = new ScaleInAnimationAdapter(
				new SwingBottomInAnimationAdapter(mSchoolListAdapter));
		swingBottomAnimationAdapter.setAbsListView(src_data.getRefreshableView());
		src_data.setAdapter(swingBottomAnimationAdapter);
		
		loadData(true);
	}
	
	/**
	 * Unlike the city list, load-more always sends a request, even when every row is already
	 * loaded.
	 */
	final void loadData(final boolean isRefresh) {
		if (isLoading) {
			return; //正在加载
		}

		int size = 0;
		// A refresh clears the rows and notifies the adapter at once; load-more keeps them and
		// uses their count as the offset.
		if (isRefresh) {
			mSchool_list.clear();
			mSchoolListAdapter.notifyDataSetChanged();
			size = 0;
		} else {
			size = mSchool_list.size();
		}

        // The tag id and offset are formatted into the endpoint template. Example: after 20 rows,
        // the next request asks from offset 20.
        String url =String.format(AppConstants.SCHOOL_LIST_BY_TAG_URL,tag_id,size);
		RequestManager.request( url,new RequestCallback() {
			@Override
			public void onStart() {
				// show() runs only when the pull header is not already in its refreshing state.
				if (src_data.getState() != PullToRefreshBase.State.REFRESHING) {
					getStatusTip().show();
				}

				isLoading = true;
			}

			@Override
			public void onResponse(String result) {
				// 请求成功
				InterfaceResponseBase responseb = null;
				// A parse failure, a null envelope or an errcode other than "0" shows a toast and
				// leaves the list untouched.
				try {
					responseb =  gson.fromJson(result,
							InterfaceResponseBase.class);
				} catch (Exception e) {
					ToastUtil.show(getApplicationContext(),
							R.string.info_json_error, 1000);
					return;
				}
				if (responseb == null) {
					ToastUtil.show(getApplicationContext(),
							R.string.info_json_error, 1000);
					return;
				}
				if (!"0".equals(responseb.errcode)) {
					ToastUtil.show(getApplicationContext(), responseb.errmsg,
							1000);
					return;
				}
				// Exceptions from setResponse, such as a missing res, are reported as a load
				// error.
				try {
					setResponse(result, isRefresh);
					
				} catch (Exception e) {
					ToastUtil.show(getApplicationContext(),
							R.string.info_loaddata_error, 1000);
				}
			}

			// Only a toast is shown here; the pull header, status view and isLoading are reset in
			// onFinsh.
			@Override
			public void onErrorResponse(VolleyError error) {
				// 请求失败
				ToastUtil.show(getApplicationContext(),
						R.string.connect_server_fail, 1000);
			}

			@Override
			public void onFinsh() {
				src_data.onRefreshComplete();
				getStatusTip().hide();
				isLoading = false;
			}
		});
	}
	
	final void setResponse(String result, final boolean isRefresh) {
		try {
			// The JSON is parsed again into the list model and kept in response.
			response = gson.fromJson(result, 
					SchoolRankListResponseModel.class);
		} catch (Exception e) {
			ToastUtil.show(getApplicationContext(), R.string.info_json_error,
					1000);
			return;
		}

		if (response != null) {
			// The page is appended. If the combined list is empty, the list is hidden and the
			// llEmpty hint is shown.
			mSchool_list.addAll(response.res.school_list);
			if (mSchool_list.size() > 0) {
				src_data.setVisibility(View.VISIBLE);
				llEmpty.setVisibility(View.GONE);
				mSchoolListAdapter.notifyDataSetChanged();
				
				// After a load-more, the "no more" toast appears once rows reach total. Example:
				// total "40" with 40 rows shows it, but the rows just fetched stay in the list.
				if (!isRefresh) {
					// 判断下是不是有更多的
					if (mSchool_list.size() >= Integer.parseInt(response.res.total)) {
						// 没有更多数据了
						ToastUtil.show(getApplicationContext(),
								R.string.info_nomore_string, 1000);
					}
				}
				
				
			}else{
				src_data.setVisibility(View.GONE);
				llEmpty.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void setMyAppTitle(){
		MyAppTitle myAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
		
		myAppTitle.setViewsVisible(false, true, true, false,true);
		// The title shows the tag name from the Intent.
		myAppTitle.setAppTitle(tag_name);
		
		myAppTitle.setAppBackground(true,AppConstants.TITLE_BAR_COLOR,0);
		myAppTitle.setLeftButton(-1, -1, "返回");
		myAppTitle.setOnLeftButton2ClickListener(new MyAppTitle.OnLeftButton2ClickListener(){
			@Override
			public void onLeftButton2Click(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// A back press during a load cancels every request and resets the loading state without
		// leaving; a press while idle finishes the activity.
		if (isLoading) {
			src_data.onRefreshComplete();
			getStatusTip().hide();
			isLoading = false;

			RequestManager.cancelAll();
		} else {
			finish();
		}
	}
	
	
	/**
	 * Count comes from mSchool_list; getItem returns null and getItemId returns 0, so rows are
	 * known only by position.
	 */
	class mAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mSchool_list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			viewHolder holder = null;
			// Row views are inflated only when nothing is recycled; their child views are cached
			// in a viewHolder set as the tag.
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.view_schoolinfo_bycitylist_item, null);
				holder = new viewHolder();
				
				holder.riSlogo =(RoundedImageView)convertView.findViewById(R.id.riSlogo);
				holder.tvUni_name = (TextView) convertView.findViewById(R.id.tvUni_name);
				holder.tvUni_intro = (TextView) convertView.findViewById(R.id.tvUni_intro);
				
				convertView.setTag(holder);
			} else {
				holder = (viewHolder) convertView.getTag();
			}

			SchoolInfo item = mSchool_list.get(position);
			final String uni_id = item.uni_id;
				

			// The logo size is 60 dp converted to pixels.
			int mImageSize = AppUtils.dip2px(60.0F, getApplicationContext());
			AppUtils.setSchoolLogo(holder.riSlogo, uni_id, mImageSize);
			
			holder.tvUni_name.setText(item.uni_name);
			holder.tvUni_intro.setText(item.uni_intro);
			
			
			// The listener is reattached on each bind so a recycled row opens its current school.
			// It logs "college_detail" and passes uni_id as "UNI_ID_FLAG".
			convertView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(getApplicationContext(), "college_detail");
					Intent school_info_uni  =new Intent(SchoolListBySchoolTagActivity.this,SchoolInfoActivity.class);
		            school_info_uni.putExtra("UNI_ID_FLAG",uni_id);
		           
		            startActivity(school_info_uni);
					
				}
			});
			return convertView;
		}
		
		class viewHolder {
			RoundedImageView riSlogo;
			TextView tvUni_name;
			TextView tvUni_intro;
		}

		/**
		 * Only non-null observers are passed to BaseAdapter for removal.
		 */
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}

	}
}
