/*
 * Shows a paged ranking of users in a ListView inside a swipe refresh/load-more layout, using one
 * of two ranking URLs picked by isUserRanking. init builds the offset-0 URL, shows the host's
 * loading dialog when online and renders any cached JSON for that URL. On its first online call it
 * then fetches fresh data through requestPage. requestPage moves pageOffset by
 * AppConstants.PAGE_SIZE, caches refresh responses under the request URL and passes the body to
 * showRankList, which closes the dialog and fills rankList for RankingAdapter. The host must be a
 * UserRankingListActivity, because the dialog is reached through that cast.
 */
package com.jalsaza.universitystrategy.essay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import com.jalsaza.universitystrategy.activity.TeacherCenterActivity;
import com.jalsaza.universitystrategy.activity.UserCenterActivity;
import com.jalsaza.universitystrategy.activity.UserRankingListActivity;
import com.jalsaza.universitystrategy.base.BasePresenter;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.fragment.RankFragment.Period;
import com.jalsaza.universitystrategy.model.interfaceModel.GoodRankResModel;
import com.jalsaza.universitystrategy.model.interfaceModel.GoodRankResModel.UserCommunityGoodRankModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.NetImageView2;
import com.jalsaza.universitystrategy.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class UserRankingFragment extends BasePresenter implements AdapterView.OnItemClickListener,
		OnRefreshListener, OnLoadMoreListener {
	private RankingAdapter adapter;
	private List<UserCommunityGoodRankModel> rankList;
	private SwipeToLoadLayout refreshLayout;
	private ListView listView;
	/**
	 * Keeps the network fetch in init to one call; if init runs offline it stays true, so a later
	 * init call still fetches.
	 */
	private  boolean firstLoad = true;
	/**
	 * Set when a parsed page has no rows, so onLoadMore stops requesting; any page with rows
	 * clears it.
	 */
	private boolean noMoreData;
	private int pageOffset;
	/**
	 * When true, selects GOOD_RANK_URL and the heart icon; when false, POST_RANK_URL and the post
	 * icon.
	 */
	private final boolean isUserRanking;
	private String targetId;
	private Period period;
	/**
	 * Holds the URL of the latest request; init and a refresh both format it with offset 0 and the
	 * same arguments, so the entry a refresh caches is the one init reads next time.
	 */
	private String requestUrl;

	public UserRankingFragment(Activity activity, String targetId, boolean isUserRanking, Period period) {
		super(activity);
		this.isUserRanking = isUserRanking;
		this.targetId = targetId;
		this.period = period;
	}

	@Override
	public void createView(ViewGroup container) {
		view = LayoutInflater.from(activity).inflate(R.layout.page_user_ranking_list,container,false);
		refreshLayout = (SwipeToLoadLayout) view.findViewById(R.id.load_layout);
		listView = (ListView) view.findViewById(R.id.lv_mypost_list);

		refreshLayout.setOnLoadMoreListener(this);
		refreshLayout.setOnRefreshListener(this);

		// Created with the view so showRankList can add rows to it before any adapter exists.
		rankList = new ArrayList<>();
	}

	@Override
	public void init() {
		// 加载缓存数据
		if (isUserRanking){
			requestUrl = HttpUtils.formatUrl(AppConstants.GOOD_RANK_URL, targetId, AppUtils.computeUserToken(targetId), 0, AppConstants.PAGE_SIZE, period);
		}else{
			requestUrl = HttpUtils.formatUrl(AppConstants.POST_RANK_URL, targetId, AppUtils.computeUserToken(targetId), 0, AppConstants.PAGE_SIZE, period);
		}

		// The dialog times out after 80000 ms if nothing dismisses it; when the cache holds data,
		// the cached render below dismisses it at once.
		if (AppUtils.isNetworkConnected()){
			((UserRankingListActivity)activity).getLoadingDialog().showWithTimeout(80000);
		}
		// Renders cached data as a refresh so the screen has rows before the network answers; an
		// empty cache entry is skipped.
		loadFromCache(requestUrl, true);
		if (firstLoad && AppUtils.isNetworkConnected()){
			firstLoad = false;
			requestPage(true);
		}
	}

	private void requestPage(final boolean refresh) {
		final int previousOffset = pageOffset;
		// Offsets step by PAGE_SIZE: a refresh gives 0 and each load-more adds one page; the old
		// value is kept for the error path.
		pageOffset = refresh ? 0 : pageOffset + AppConstants.PAGE_SIZE;
		if (isUserRanking){
			requestUrl = HttpUtils.formatUrl(AppConstants.GOOD_RANK_URL, targetId, AppUtils.computeUserToken(targetId), pageOffset, AppConstants.PAGE_SIZE, period);
		}else{
			requestUrl = HttpUtils.formatUrl(AppConstants.POST_RANK_URL, targetId, AppUtils.computeUserToken(targetId), pageOffset, AppConstants.PAGE_SIZE, period);
		}
		HttpUtils.getInstance().request(requestUrl, new ResponseListener() {
			@Override
			public void onResponse(String response) {
				CommonUtils.stopRefreshing(refreshLayout);
				// Only non-empty refresh responses are cached, matching the offset-0 URL that init
				// looks up.
				if(!TextUtils.isEmpty(response) && refresh){
					InterfaceCacheDao.getInstance().saveJson(requestUrl,response);
				}
				showRankList(response, refresh);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				// Restores the offset from before requestPage, so the next load-more asks for the same
				// page again; for example 60 goes back to 30.
				pageOffset = previousOffset;
				CommonUtils.stopRefreshing(refreshLayout);
				if (((UserRankingListActivity)activity).getLoadingDialog().isShowing()){
					((UserRankingListActivity)activity).getLoadingDialog().dismiss();
				}
			}
		}).setTag(toString());
	}

	private void showRankList(String json, boolean isRefresh) {
		// Every render closes the loading dialog, whether the JSON came from the cache or the
		// network.
		if (((UserRankingListActivity)activity).getLoadingDialog().isShowing()){
			((UserRankingListActivity)activity).getLoadingDialog().dismiss();
		}
		GoodRankResModel res = HttpUtils.fromJson(json,
				GoodRankResModel.class);
		// State "0" is the only error state here; any other value, including a missing one, is
		// handled as success.
		if (res == null) {
			CommonUtils.showErrorTip(activity, R.string.info_json_error);
		} else if ("0".equals(res.state)) {
			// 返回错误
			CommonUtils.showErrorTip(activity, res.errmsg);
		} else {
			// A non-empty page replaces the rows on refresh or is appended on load-more; an empty
			// page, even on refresh, leaves the current rows and only sets noMoreData.
			if (!AppUtils.isCollectionEmpty(res.res)){
				refreshLayout.setVisibility(View.VISIBLE);
				noMoreData = false;
				if (isRefresh){
					rankList.clear();
				}
				rankList.addAll(res.res);
				// The adapter holds rankList itself, so after creation a notify is enough; the
				// click listener is set once, together with the adapter.
				if (adapter == null) {
					adapter = new RankingAdapter(rankList,isUserRanking);
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(this);
				} else {
					adapter.notifyDataSetChanged();
				}
			}else {
				noMoreData = true;
			}
		}
	}

	private void loadFromCache(String url,boolean isRefresh) {

		String responseJson = InterfaceCacheDao.getInstance().getJson(
				url);
		if (!TextUtils.isEmpty(responseJson)){
			showRankList(responseJson,isRefresh);
		}
	}

	@Override
	public void onLoadMore() {
		// Unlike onRefresh this does not check the network; an offline request ends in
		// onErrorResponse, which rolls the offset back and stops the spinner.
		if (noMoreData){
			CommonUtils.stopRefreshing(refreshLayout);
		}else{
			requestPage(false);
		}
	}

	@Override
	public void onRefresh() {
		if (AppUtils.isNetworkConnected()){
			requestPage(true);
		}else{
			refreshLayout.setRefreshing(false);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions map straight onto rankList, and the first entry of the item's user list is the
		// ranked user; rows without one are ignored.
		UserCommunityGoodRankModel item = rankList.get(position);
		if (item == null || item.user == null || item.user.isEmpty() || item.user.get(0) == null){
			return;
		}
		String user_id = item.user.get(0).user_id;
		String avatar = item.user.get(0).avatar;
		// Role "2" opens TeacherCenterActivity with only the user id; any other role logs the
		// analytics event "homepage" and opens UserCenterActivity with the id and avatar.
		if("2".equals(item.user.get(0).role)) {
			Intent intent = new Intent(activity,TeacherCenterActivity.class);
			intent.putExtra("user_id",item.user.get(0).user_id);
			activity.startActivity(intent);
			return;
		}
		MobclickAgent.onEvent(activity.getApplicationContext(), "homepage");
		Intent intent = new Intent(activity,UserCenterActivity.class);
		intent.putExtra("user_id", user_id);
		intent.putExtra("user_pic", avatar);
		activity.startActivity(intent);
	}

	private static class RankingViewHolder {
		/** 头像 */
		NetImageView2 avatarView;
		/** 等级 */
		ImageView levelIcon;
		ImageView heartIcon;
		/** 昵称 */
		TextView nickNameView;
		/** 点赞数 */
		TextView goodNumView;

		LinearLayout rootLayout;
		/***编写文本排名的icon**/
		ImageView rankBadge;
		/***编写文本排名**/
		TextView rankNumView;
	}

	@Override
	public void destroy() {
		super.destroy();
		adapter = null;
		// refreshLayout is null if createView never ran, so it is checked before use.
		if (refreshLayout!=null) {
			if (refreshLayout.isRefreshing()) {
				refreshLayout.setRefreshing(false);
			} else if (refreshLayout.isLoadingMore()) {
				refreshLayout.setLoadingMore(false);
			}
		}
	}

	static class RankingAdapter extends BaseAdapter {
		private List<UserCommunityGoodRankModel> items;
		/**
		 * Receives isUserRanking from the fragment and picks the heart or the post icon for every
		 * row.
		 */
		private boolean showHeart;

		public RankingAdapter(List<UserCommunityGoodRankModel> items, boolean showHeart){
			this.items = items;
			this.showHeart = showHeart;
		}

		public int getCount() {
			return items.size();
		}

		public UserCommunityGoodRankModel getRankItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return getRankItem(position);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			RankingViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater
						.from(parent.getContext())
						.inflate(
								R.layout.adapter_rankinglist_item,
								parent, false);
				holder = new RankingViewHolder();
				holder.levelIcon  = (ImageView)convertView.findViewById(R.id.iv_user_level);
				holder.heartIcon = (ImageView) convertView
						.findViewById(R.id.redHeart);
				holder.avatarView = (NetImageView2) convertView
						.findViewById(R.id.ivHeadView);
				holder.nickNameView = (TextView) convertView
						.findViewById(R.id.nickName);
				holder.goodNumView = (TextView) convertView
						.findViewById(R.id.goodNum);
				holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.rl_item_root);
				holder.rankBadge = (ImageView) convertView.findViewById(R.id.imnum);
				holder.rankNumView = (TextView) convertView.findViewById(R.id.rankNum);

				// 标记上关联关系
				convertView.setTag(holder);
			} else {
				// 已经初始化了View直接取出ViewHolder
				holder = (RankingViewHolder) convertView.getTag();
			}

			UserCommunityGoodRankModel model = getRankItem(position);

			holder.avatarView.setOval(true);// 显示圆形头像
			holder.avatarView
					.setDefaultImageResId(R.drawable.topic_default_header_icon);
			// 设置用户信息
			if (!AppUtils.isCollectionEmpty(model.user)){
				UserInfoModelNew user = model.user.get(0);
				CommonUtils.setRoleTextColor(holder.levelIcon,null,user,Color.BLACK);
				holder.avatarView
						.setImageUrl(user.avatar);
				holder.nickNameView.setText(user.nickname);
				holder.goodNumView.setText(CommonUtils.formatCount(model.num));
				// The signed-in user's row gets the highlight colours. Other rows get the normal
				// count colour and alternating backgrounds, white at even positions and f4f4f4 at
				// odd ones, which replace the f5f5f5 set just before.
				if (user.user_id.equals(SpUtils.getUserId())){
					holder.rootLayout.setBackgroundColor(CommonUtils.getAppColor(R.color.medal_rank_mine));
					holder.goodNumView.setTextColor(CommonUtils.getAppColor(R.color.community_good_rank_mine_color));
				}else{
					holder.rootLayout.setBackgroundColor(CommonUtils.getAppColor(R.color.color_f5f5f5));
					holder.goodNumView.setTextColor(CommonUtils.getAppColor(R.color.community_user_ranking_good_num_text_color));
					if (position%2==0){
						holder.rootLayout.setBackgroundColor(CommonUtils.getAppColor(R.color.white));
					}else{
						holder.rootLayout.setBackgroundColor(CommonUtils.getAppColor(R.color.color_f4f4f4));
					}
				}
			}else{
				holder.avatarView
						.setImageUrl(null);
			}
			if (showHeart){
				holder.heartIcon.setImageResource(R.drawable.redheart);
			}else{
				holder.heartIcon.setImageResource(R.drawable.yellowpost);
			}
			// The top three positions show image badges; later rows show the 1-based rank as text,
			// e.g. position 3 shows "4".
			if (position == 0){
				holder.rankBadge.setVisibility(View.VISIBLE);
				holder.rankBadge.setImageResource(R.drawable.rankingnum1);
				holder.rankNumView.setVisibility(View.GONE);
			}else if (position == 1){
				holder.rankBadge.setVisibility(View.VISIBLE);
				holder.rankBadge.setImageResource(R.drawable.rankingnum2);
				holder.rankNumView.setVisibility(View.GONE);
			}else if (position == 2){
				holder.rankBadge.setVisibility(View.VISIBLE);
				holder.rankBadge.setImageResource(R.drawable.rankingnum3);
				holder.rankNumView.setVisibility(View.GONE);
			}else{
				holder.rankBadge.setVisibility(View.GONE);
				holder.rankNumView.setText(String.valueOf(position+1));
				holder.rankNumView.setVisibility(View.VISIBLE);						
			}
			return convertView;
		}
	}
}
