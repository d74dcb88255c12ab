/*
 * Shows the user's saved volunteer tables in a pull-to-refresh list, paged by an offset that steps
 * by 30. Pulling down reloads from offset 0, and pulling up requests the next page and appends it
 * to lists. First-page responses are cached under their URL, and a refresh with no network shows
 * the cached copy and disables pulling. Tapping a row opens the recommendation result for that
 * table's id.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.BaseListAdapter;
import com.jalsaza.universitystrategy.BaseInfo.ViewHolder;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.interfaceModel.MyVolunteers;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.util.CacheManager;
import com.jalsaza.universitystrategy.util.ContextHelper;
import com.jalsaza.universitystrategy.util.JsonRequestBuilder;
import com.jalsaza.universitystrategy.util.MessageToast;
import com.jalsaza.universitystrategy.util.ResponseListener;
import com.jalsaza.universitystrategy.widget.MyAppTitle;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的志愿表
 */
public class MyVolunteerActivity extends mBaseActivity implements AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {


	private MyAppTitle mNewAppTitle;
	private MyListAdapter myListAdapter;
	/**
	 * Shared with the adapter: cleared on refresh and appended to on later pages, so it must be
	 * the same list object for the adapter's life.
	 */
	private List<MyVolunteers.Volunteer> lists;
	/**
	 * Request offset: 0 after a refresh, raised by 30 per pull-up and lowered again when a page
	 * fails or reports a total of "0".
	 */
	private int breakCount;

	ContextHelper statusTip;
	PullToRefreshListView lv_my_volunteers;
	View view_no_data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_volunteers);
		initLayout();
		setMyAppTitle();
		initData();
	}

	private void initData() {
		lists = new ArrayList<MyVolunteers.Volunteer>();
		statusTip = getStatusTip();
		// The tip covers only the first load; changeState hides it on the first response or error.
		statusTip.show();
		initNetData(true);
	}

	/**
	 * The cache key is the full request URL, so only a URL with offset 0 can hit an entry; an
	 * empty entry leaves the list as it is.
	 */
	private void loadCache(String url, boolean isRefresh) {
		String json = CacheManager.getInstance(getApplicationContext()).getString(url);
		if (!TextUtils.isEmpty(json)) {
			setResponse(json, isRefresh);
		}
	}

	private void setMyAppTitle() {
		mNewAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
		mNewAppTitle.setVisibleButtons(false, true, true, false, true);
		mNewAppTitle.setAppTitle(getString(R.string.toptitle_myvolunteer_list));
		mNewAppTitle.setLeftButton2(-1, -1, "返回");

		// 事件监听
		mNewAppTitle.setOnLeftButton2ClickListener(new MyAppTitle.OnLeftButton2ClickListener() {
			@Override
			public void onLeftButton2Click(View view) {
				onBackPressed();
			}
		});

	}

	private void initLayout() {
		mNewAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
		lv_my_volunteers = (PullToRefreshListView) findViewById(R.id.lv_my_volunteers);
		lv_my_volunteers.setOnRefreshListener(this);
		// BOTH allows pull-up paging; the mode is later narrowed to PULL_FROM_START or DISABLED.
		lv_my_volunteers.setMode(PullToRefreshBase.Mode.BOTH);
		view_no_data = findViewById(R.id.view_no_data);
		view_no_data.setVisibility(View.GONE);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		initNetData(true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		initNetData(false);
	}

	private void initNetData(final boolean isRefresh) {
		// For example, a refresh gives 0, then two pull-ups give 30 and 60.
		breakCount = isRefresh ? 0 : breakCount + 30;
		final String url = String.format(AppConstants.MY_VOLUNTEER_URL, mUserInfo.user_id,
				AppUtils.getSign(mUserInfo.user_id), breakCount, AppConstants.VOLUNTEER_PAGE_SIZE);
		// Offline handling applies only to refresh; an offline pull-up still sends the request and
		// lands in onErrorResponse.
		if (!AppUtils.isNetworkAvailable(this) && isRefresh) {
			loadCache(url, isRefresh);
			lv_my_volunteers.setMode(PullToRefreshBase.Mode.DISABLED);
			if (statusTip.isShowing()) {
				statusTip.hide();
			}
		} else {
			JsonRequestBuilder.getInstance().request(url, new ResponseListener() {

				@Override
				public void onResponse(String response) {
					changeState();
					setResponse(response, isRefresh);
					if (isRefresh) {
						// Only first-page responses are cached, so the offline view shows at most
						// the first page.
						CacheManager.getInstance(getApplicationContext()).putString(url, response);
					}
				}

				private void changeState() {
					// Hides the first-load tip if it is showing; otherwise ends the pull
					// animation.
					if (statusTip.isShowing()) {
						statusTip.hide();
					} else if (lv_my_volunteers.isRefreshing()) {
						lv_my_volunteers.onRefreshComplete();
					}
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					super.onErrorResponse(error);
					changeState();
					if (isRefresh) {
						view_no_data.setVisibility(View.VISIBLE);
						lv_my_volunteers.setVisibility(View.GONE);
					} else {
						// A failed pull-up rolls the offset back, for example 60 back to 30, so
						// the next pull-up asks for the same page again.
						breakCount -= 30;
					}
				}

			}).execute(this);
		}
	}

	protected void setResponse(String content, boolean isRefresh) {
		MyVolunteers mVolunteers = JsonRequestBuilder.getInstance().parse(content, MyVolunteers.class);
		// A body that fails to parse or has no res replaces the list with the no-data view.
		if (mVolunteers == null || mVolunteers.res == null) {
			view_no_data.setVisibility(View.VISIBLE);
			lv_my_volunteers.setVisibility(View.GONE);
			MessageToast.show(R.string.info_json_error);
			return;
		}

		if (!"0".equals(mVolunteers.errcode)) {
			MessageToast.show(mVolunteers.errmsg);
			view_no_data.setVisibility(View.VISIBLE);
			lv_my_volunteers.setVisibility(View.GONE);
			return;
		}
		// A total of "0" turns off pull-up and rolls the offset back by one page.
		if ("0".equals(mVolunteers.res.total)) {
			lv_my_volunteers.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			breakCount -= 30;
		}
		// A refresh that returns no rows shows the no-data view instead of an empty list.
		if (isRefresh) {
			lists.clear();
			if (mVolunteers.res.list == null || mVolunteers.res.list.size() == 0) {
				view_no_data.setVisibility(View.VISIBLE);
				lv_my_volunteers.setVisibility(View.GONE);
				return;
			}
		}
		// 添加
		lists.addAll(mVolunteers.res.list);
		// 更新UI
		if (myListAdapter == null) {
			myListAdapter = new MyListAdapter(lists, R.layout.adapter_my_volunteer);
			lv_my_volunteers.getRefreshableView().setAdapter(myListAdapter);
			lv_my_volunteers.getRefreshableView().setOnItemClickListener(this);
		} else {
			myListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is skipped and rows are read at position - 1, because the list puts one
		// header row ahead of the data.
		if (position != 0) {
			MyVolunteers.Volunteer volunteer = lists.get(position - 1);

			MobclickAgent.onEvent(getApplicationContext(), "detail_zhiyuan");
			startActivity(new Intent(this,RobotRecommendResultActivity.class).putExtra("volunteer_id",volunteer.id));
		}
	}

	static class MyListAdapter extends BaseListAdapter<MyVolunteers.Volunteer> {

		public MyListAdapter(List<MyVolunteers.Volunteer> datas, int layoutId) {
			super(datas, layoutId);
		}

		@Override
		public void convert(ViewHolder viewHolder, int positon, MyVolunteers.Volunteer item) {
			viewHolder.setText(R.id.tv_time, item.date);
			viewHolder.setText(R.id.tv_source, item.score + "分");
			// Labels are numbered from 1 in display order.
			viewHolder.setText(R.id.tv_index, "志愿表" + (positon + 1));
			StringBuilder schoolText = new StringBuilder();
			// School names are joined with single spaces, leaving a trailing space.
			for (String temp : item.school) {
				schoolText.append(temp + " ");
			}
			viewHolder.setText(R.id.tv_datas, schoolText.toString());
		}
	}

}
