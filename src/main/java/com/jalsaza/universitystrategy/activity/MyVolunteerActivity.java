/*
 * Lists the user's saved volunteer tables in a pull-to-refresh, load-more list, paging through the
 * server by offset. A refresh resets the offset to 0 and replaces the rows, while load-more moves
 * the offset forward by PAGE_SIZE and appends. Successful first-page responses are cached under
 * their URL, and a refresh with no network renders that cached JSON instead. pageOffset and
 * isLastPage are shared by loadVolunteers, showVolunteers and onLoadMore, and are stepped back
 * when a page fails or comes back with total "0". Tapping a row opens its result screen by
 * volunteer id.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.interfaceModel.MyVolunteers;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyVolunteerActivity extends BaseLoadActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnLoadMoreListener, OnRefreshListener  {

	private List<MyVolunteers.Volunteer> volunteers;
	private ListView listView;
	/**
	 * Offset of the last requested page. With PAGE_SIZE 10, a refresh gives 0, then load-more
	 * gives 10 and 20; a failed or empty page subtracts 10 again.
	 */
	private int pageOffset;
	/**
	 * Set when the server reports total "0", so onLoadMore stops the spinner instead of
	 * requesting; cleared on every refresh.
	 */
	private boolean isLastPage;
	private VolunteerAdapter adapter;
	private SwipeToLoadLayout swipeLayout;
	private View emptyView;
	private UserInfoModelNew userInfo;

	@Override
	protected void initData() {
		setActionBarEnabled(true);
		userInfo =  SpUtils.getUserInfo();
	}

	@Override
	public int setContentView() {
		return R.layout.activity_my_volunteers;
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		actionBars.setTitle(CommonUtils.getAppString(R.string.toptitle_myvolunteer_list));
		actionBars.setLeftImgBack(this);
		listView = (ListView) findViewById(R.id.lv_my_volunteers);
		swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
		swipeLayout.setOnLoadMoreListener(this);
		swipeLayout.setOnRefreshListener(this);
		emptyView = findViewById(R.id.tv_no_data);
		volunteers = new ArrayList<MyVolunteers.Volunteer>();
		setLoading(true);
		loadVolunteers(true);
	}

	@Override
	public void onLoadMore() {
		// Stops the load-more indicator without sending a request.
		if (isLastPage) {
			swipeLayout.setLoadingMore(false);
		}else{
			loadVolunteers(false);
		}
	}
	

	private void loadVolunteers(final boolean isRefresh) {
		// The offset is computed before the key is built, so each page has its own key.
		pageOffset = (isRefresh) ? 0: (pageOffset + AppConstants.PAGE_SIZE);
		final String cacheKey = HttpUtils.formatUrl(
				AppConstants.MY_VOLUNTEERS_URL, userInfo.user_id,
				AppUtils.computeUserToken(userInfo.user_id), pageOffset, AppConstants.PAGE_SIZE);
		// 无网络时刷新读取缓存
		if (!AppUtils.isNetworkConnected() && isRefresh) {
			setLoading(false);
			CommonUtils.stopRefreshing(swipeLayout);
			// Whatever the cache returns goes through showVolunteers, so text that does not parse
			// shows the empty view and the parse-error tip.
			showVolunteers(InterfaceCacheDao.getInstance().getJson(cacheKey),true);
		} else {
			HttpUtils.getInstance()
					.request(cacheKey,
							new ResponseListener() {
								@Override
								public void onResponse(String json) {
									setLoading(false);
									CommonUtils.stopRefreshing(swipeLayout);
									showVolunteers(json,isRefresh);
									// Only first pages are cached; their key always has offset 0,
									// which is the same key an offline refresh reads.
									if(isRefresh){
										InterfaceCacheDao.getInstance().saveJson(cacheKey, json);
									}
								}
								@Override
								public void onErrorResponse(VolleyError error) {
									super.onErrorResponse(error);
									setLoading(false);
									CommonUtils.stopRefreshing(swipeLayout);
									// A failed refresh hides the whole swipe layout behind the
									// empty view. A failed load-more steps the offset back so the
									// next attempt requests the same page.
									if(isRefresh){										
										emptyView.setVisibility(View.VISIBLE);
										swipeLayout.setVisibility(View.GONE);
									} else {
										pageOffset = pageOffset - AppConstants.PAGE_SIZE;
									}
								}
							}).setTag(toString());
		}
	}

	private void showVolunteers(String json,boolean isRefresh) {
		MyVolunteers result = HttpUtils.parseJson(
				json, MyVolunteers.class);
		if (result == null) {
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			CommonUtils.showErrorTip(this, R.string.info_json_error);
		} else if (!"0".equals(result.errcode)) {
			CommonUtils.showErrorTip(this, result.errmsg);
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else if (result.res!= null) {
			// A total of "0" marks the end: load-more stops, and the offset steps back to the last
			// page that had data. On a refresh, the block below clears the flag again.
			if ("0".equals(result.res.total)) {
				isLastPage = true;
				pageOffset = pageOffset - AppConstants.PAGE_SIZE;
			} 
			if(isRefresh){
				isLastPage = false;
				volunteers.clear();
				// An empty first page shows the empty view and returns before addAll is reached.
				if(result.res.list == null || result.res.list.size() == 0){
					emptyView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					return;
				}
				emptyView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				// Shown again because a failed refresh hides it.
				swipeLayout.setVisibility(View.VISIBLE);
			}
			// Load-more pages append after the existing rows.
			volunteers.addAll(result.res.list);
			if (adapter == null) {
				adapter = new VolunteerAdapter(volunteers);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(this);
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onRefresh() {
		// Loads only when the network helper returns true.
		if (CommonUtils.checkNetworkAndStopRefresh(this,
				swipeLayout)) {
			loadVolunteers(true);
		}
	}

	@Override
	public void onClick(View v) {
		// The back image is the only view given this listener.
		onBackPressed();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions map straight to list indexes, since no header row is added.
		MyVolunteers.Volunteer volunteer = volunteers.get(position);
		MobclickAgent.onEvent(getApplicationContext(), "detail_zhiyuan");//统计志愿表详情数据
		startActivity(new Intent(this,RobotRecResultActivity.class).putExtra("volunteer_id", volunteer.id));
	}
	
	/**
	 * Holds the activity's list instance, so clear and addAll there only need a notify.
	 */
	private static class VolunteerAdapter extends BaseAdapter {

		private List<MyVolunteers.Volunteer> volunteers;

		VolunteerAdapter(List<MyVolunteers.Volunteer> volunteers) {
			this.volunteers = volunteers;
		}

		@Override
		public int getCount() {
			return volunteers.size();
		}

		@Override
		public Object getItem(int position) {
			return getVolunteer(position);
		}

		public MyVolunteers.Volunteer getVolunteer(int position) {
			return volunteers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			VolunteerViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new VolunteerViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.adapter_my_volunteer, parent, false);
				viewHolder.timeView = (TextView) convertView
						.findViewById(R.id.tv_time);
				viewHolder.sourceView = (TextView) convertView
						.findViewById(R.id.tv_source);
				viewHolder.indexView = (TextView) convertView
						.findViewById(R.id.tv_index);
				viewHolder.dataView = (TextView) convertView
						.findViewById(R.id.tv_datas);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (VolunteerViewHolder) convertView.getTag();
			}
			MyVolunteers.Volunteer volunteer = getVolunteer(position);
			viewHolder.timeView.setText(volunteer.date);
			viewHolder.sourceView.setText(volunteer.score + "分");
			// The label number is the 1-based row position, not a server id.
			viewHolder.indexView.setText("志愿表"+(position+1));
			
			StringBuilder universitys = new StringBuilder();
			// Names are joined with a space after each one, so ["A","B"] shows as "A B ".
			for(String str: volunteer.school){
				universitys.append(str);
				universitys.append(" ");
			}
			viewHolder.dataView.setText(universitys.toString());
			return convertView;
		}

	}
	
	static class VolunteerViewHolder {
		TextView timeView;
		TextView sourceView;
		TextView indexView;
		TextView dataView;
	}
	
}
