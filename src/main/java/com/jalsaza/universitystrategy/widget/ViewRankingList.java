/*
 * Shows a pull-to-refresh ranking of users, fetched page by page over HTTP, with cached JSON used
 * as a fallback. reload or a pull gesture calls requestData. It builds the URL for the chosen rank
 * type with an offset of 0 for a refresh or the current list size otherwise, then reads the cache
 * when offline or sends the request. Responses go through parseResponse, which replaces or extends
 * rankList and tells RankingAdapter to redraw. The isLoading flag, set by the request callbacks,
 * drops new requests while one is in flight, and tapping a row opens a teacher or student center
 * depending on the user's role.
 */
package com.jalsaza.universitystrategy.widget;

import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.AppUtils;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nhaarman.listviewanimations.swinginadapters.prepared.ScaleInAnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.app.CommunityTeacherUserCenterActivity;
import com.jalsaza.universitystrategy.app.CommunityUserCenterActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.GoodRankResModel.UserCommunityGoodRankModel;
import com.jalsaza.universitystrategy.model.interfaceModel.GoodRankResModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.util.ContextHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 红人榜/水王榜列表
 */
public class ViewRankingList extends LinearLayout implements
		OnItemClickListener {

	Context context;
	PullToRefreshListView listView;
	List<UserCommunityGoodRankModel> rankList;
	private RankingAdapter adapter;
	private String userId;
	/**
	 * Set in onBeforeSend and cleared in afterSend or on error code -4. While it is true
	 * requestData ignores calls, so a pull during a load starts no second request.
	 */
	boolean isLoading = false;
	/**
	 * Holds the URL of the latest request; the success and error callbacks read this field to save
	 * or look up cached JSON under the same key.
	 */
	String requestUrl = "";
	/**
	 * Sent as the last URL argument; only reload changes it, so load-more requests repeat the same
	 * value while the offset advances.
	 */
	private int page = 1;

	private int rankType = 0;// 0：红人榜，1：水王榜
	ContextHelper dataHelper;

	public ViewRankingList(Context context) {
		super(context);
		init(context);
	}

	/**
	 * The layout must be inflated before findViews looks up the list, and the list must exist
	 * before the refresh listener and adapter are attached to it.
	 */
	private void init(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.view_user_ranking_list,
				this);
		findViews();
		setupRefresh();
		setupAdapter();
		dataHelper = new ContextHelper(this.context);
	}

	/**
	 * rankList is created here, before any request can run, so parseResponse and the adapter see a
	 * non-null list after init.
	 */
	private void setupAdapter() {
		rankList = new ArrayList<UserCommunityGoodRankModel>();
		adapter = new RankingAdapter();

		// The adapter is wrapped twice for entry animations, and the outer animation adapter is
		// given the inner ListView held by the pull-to-refresh wrapper.
		ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(
				new SwingBottomInAnimationAdapter(adapter));
		scaleAdapter.setAbsListView(listView.getRefreshableView());

		listView.setAdapter(scaleAdapter);
		listView.setOnItemClickListener(this);

	}

	/**
	 * Passes isRefresh as false, so the offset is the current list size and parsed rows are added
	 * after any rows already shown rather than replacing them.
	 */
	public void reload(int rankType, int page, String userId) {
		this.rankType = rankType;
		this.page = page;
		this.userId = userId;
		requestData(false, true);

	}

	private void setupRefresh() {
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(context,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Do work to refresh the list here.
				requestData(refreshView.getCurrentMode() != Mode.PULL_FROM_END, false);

			}
		});

	}

	private void findViews() {
		listView = (PullToRefreshListView) findViewById(R.id.lv_mypost_list);
		// Pulling down and pulling up both reach the same listener. Pulling down restarts from
		// offset 0 and replaces the list; pulling up appends the next rows.
		listView.setMode(Mode.BOTH);
	}

	/**
	 * Looks up JSON saved by an earlier success under the same URL; a null or empty entry leaves
	 * the list as it is. The refresh indicator is stopped either way, by posting onRefreshComplete
	 * to the list's UI-thread queue from a short-lived thread.
	 */
	private void loadFromCache(String urlStr, boolean isRefresh) {
		String jsonStr = InterfaceCacheDao.getInstance().getJson(urlStr);

		if (!TextUtils.isEmpty(jsonStr)) {
			parseResponse(jsonStr, isRefresh);
		}

		Thread loadThread = (new Thread() {
			@Override
			public void run() {
				listView.post(new Runnable() {
					@Override
					public void run() {
						listView.onRefreshComplete();
					}
				});
			}
		});

		loadThread.start();
	}

	/**
	 * Does nothing while isLoading is true. Offset example: a refresh gives 0, while a load-more
	 * with 20 rows shown gives 20, so the server is asked for rows after those already held.
	 */
	private void requestData(final boolean isRefresh, boolean isFirstLoad) {
		if (!isLoading) {

			int offset;
			if (isRefresh) {
				offset = 0;
			} else if (rankList != null)
				offset = rankList.size();
			else
				offset = 0;

			// A rankType other than 0 or 1 builds no new URL, leaving requestUrl as the last one
			// built.
			if (rankType == 0)// 红人榜
			{
				requestUrl = String.format(AppConstants.GOOD_RANK_URL, userId,
						AppUtils.computeUserToken(userId), offset, AppConstants.PAGE_SIZE, page);
				System.out.println("红人榜urlStr：" + requestUrl);
			} else if (rankType == 1) {
				requestUrl = String.format(AppConstants.POST_RANK_URL, userId,
						AppUtils.computeUserToken(userId), offset, AppConstants.PAGE_SIZE, page);
				System.out.println("水王榜urlStr：" + requestUrl);
			}

			// When offline, no request is sent; cached JSON for this URL is shown instead and the
			// method returns.
			if (!AppUtils.isNetworkConnected()) {
				loadFromCache(requestUrl, isRefresh);
				return;
			}

			final boolean isFirst = isFirstLoad;
			HttpUtils.getInstance().request(requestUrl,
					new HttpParamCommonCallBack(context) {
						@Override
						public void onSuccess(int resultCode, String content) {
							// The raw response is cached after parsing, keyed by the URL, for
							// later offline or error fallback.
							parseResponse(content, isRefresh);
							listView.onRefreshComplete();

							InterfaceCacheDao.getInstance().saveJson(requestUrl, content);
						}

						@Override
						public void onBeforeSend() {
							isLoading = true;
						}

						@Override
						public void onPassError(int responseCode,
								String content) {
							// Error code -4 only clears the loading flag; any other error code
							// falls back to cached JSON for this URL.
							if (responseCode == -4) {
								isLoading = false;
								return;
							}
							loadFromCache(requestUrl, isRefresh);
						}

						public void afterSend(int resultCode) {
							isLoading = false;
						};
					});
		}
	}

	/**
	 * A parse exception shows a toast and returns, and a null model or null res list also returns
	 * early, so in those cases rankList and the adapter stay as they were.
	 */
	final void parseResponse(String content, boolean isRefresh) {

		GoodRankResModel responseModel = null;
		try {
			Gson gson = new GsonBuilder().create();
			responseModel = GsonInstrumentation.fromJson(gson, content,
					GoodRankResModel.class);

			if (responseModel == null)
				return;
		} catch (Exception e) {
			ToastUtil.show(context, R.string.info_json_error, 1000);
			return;
		}

		if (responseModel.res != null) {
			// Example: with 20 rows held and 20 returned, a refresh leaves 20 rows and a load-more
			// leaves 40; notifyDataSetChanged then redraws through the animation wrappers.
			if (isRefresh) {
				rankList.clear();
				rankList.addAll(responseModel.res);
			} else {
				rankList.addAll(responseModel.res);
			}
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Rows are drawn straight from rankList; getItem returns the position itself, not the model.
	 */
	class RankingAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return rankList == null ? 0 : rankList.size();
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
			// Rows are recycled: a new view is inflated only when convertView is null, and its
			// child views are cached in a holder stored as the view's tag.
			RankingItemHolder holder;
			if (convertView == null) {
				holder = new RankingItemHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.adapter_rankinglist_item, null);
				holder.rankNumView = (TextView) convertView
						.findViewById(R.id.rankNum);
				holder.goodNumView = (TextView) convertView
						.findViewById(R.id.goodNum);
				holder.avatarView = (RoundedImageView) convertView
						.findViewById(R.id.ivHeadView);
				holder.nickNameView = (TextView) convertView
						.findViewById(R.id.nickName);
				holder.itemRoot = (RelativeLayout) convertView
						.findViewById(R.id.rl_item_root);
				holder.rankImage = (ImageView) convertView
						.findViewById(R.id.imnum);
				holder.heartImage = (ImageView) convertView
						.findViewById(R.id.redHeart);
				convertView.setTag(holder);
			} else {
				holder = (RankingItemHolder) convertView.getTag();
			}

			// The icon follows rankType: 0 gets the red heart, any other value the yellow post
			// icon.
			if (rankType == 0) {
				holder.heartImage.setImageResource(R.drawable.redheart);
			} else {
				holder.heartImage.setImageResource(R.drawable.yellowpost);
			}

			UserCommunityGoodRankModel rankModel = rankList.get(position);
			// A row with no user is returned without binding, so a recycled view keeps what it
			// last showed.
			if (rankModel == null || rankModel.user == null || rankModel.user.size() <= 0)
				return convertView;

			UserInfoModelNew userInfo = rankModel.user.get(0);
			// Positions 0 to 2 show a medal image and hide the number; from position 3 on, the
			// number shows position plus one, so position 3 reads "4".
			if (position == 0) {
				holder.rankImage.setImageResource(R.drawable.rankingnum1);
				holder.rankNumView.setVisibility(View.GONE);
				holder.rankImage.setVisibility(View.VISIBLE);
			} else if (position == 1) {
				holder.rankImage.setImageResource(R.drawable.rankingnum2);
				holder.rankNumView.setVisibility(View.GONE);
				holder.rankImage.setVisibility(View.VISIBLE);
			} else if (position == 2) {
				holder.rankImage.setImageResource(R.drawable.rankingnum3);
				holder.rankNumView.setVisibility(View.GONE);
				holder.rankImage.setVisibility(View.VISIBLE);
			} else {
				holder.rankImage.setVisibility(View.GONE);
				holder.rankNumView.setVisibility(View.VISIBLE);
				holder.rankNumView.setText(position + 1 + "");
			}

			holder.goodNumView
					.setText(CommonUtils.formatCount(rankModel.num));

			// 设置默认头像
			holder.avatarView.setImageResource(R.drawable.topic_default_header_icon);
			// The default avatar is set first so a recycled row does not keep the previous user's
			// picture. A remote image is loaded only if the URL is non-blank after trimming.
			if (null != userInfo.avatar
					&& !TextUtils.isEmpty(userInfo.avatar.trim())) {
				AppUtils.loadImage(holder.avatarView,
						userInfo.avatar);
			}

			holder.nickNameView.setText(userInfo.nickname);

			// The row whose user_id equals userId gets the highlight colors. Other rows get
			// default text colors and a background that alternates by position, with even
			// positions using the select color; that color replaces the default background set
			// just before.
			if (userInfo.user_id.equals(userId)) {
				holder.itemRoot.setBackgroundColor(getResources().getColor(
						R.color.medal_rank_mine));
				holder.goodNumView.setTextColor(getResources().getColor(
						R.color.community_good_rank_mine_color));
				holder.nickNameView.setTextColor(getResources().getColor(
						R.color.community_good_rank_mine_color));
			} else {
				holder.itemRoot.setBackgroundColor(getResources().getColor(
						R.color.medal_rank_default));
				holder.goodNumView.setTextColor(getResources().getColor(
						R.color.community_user_ranking_good_num_text_color));
				holder.nickNameView.setTextColor(getResources().getColor(
						R.color.medal_rank_default_item_text_name));
				if (position % 2 == 0) {
					holder.itemRoot.setBackgroundColor(getResources().getColor(
							R.color.medal_rank_select_bg));
				} else {
					holder.itemRoot.setBackgroundColor(getResources().getColor(
							R.color.medal_rank_unselect_bg));
				}
			}

			return convertView;
		}

		class RankingItemHolder {
			ImageView rankImage;
			TextView rankNumView;
			RoundedImageView avatarView;
			TextView nickNameView;
			TextView goodNumView;
			RelativeLayout itemRoot;
			ImageView heartImage;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (rankList == null)
			return;

		// The tapped position is one higher than the list index, so position 1 opens the first
		// entry.
		int index = position - 1;

		if (index >= rankList.size() || index >= rankList.size())
			return;

		UserCommunityGoodRankModel rankModel = rankList.get(index);
		if (rankModel == null || rankModel.user == null
				|| rankModel.user.isEmpty() || rankModel.user.get(0) == null)
			return;

		String userID = rankModel.user.get(0).user_id;
		String avatar = rankModel.user.get(0).avatar;

		// Role "2" opens the teacher center with only the user id; any other role logs the
		// "homepage" analytics event and opens the student center with id and avatar.
		if("2".equals(rankModel.user.get(0).role)){//如果用户身份老师，
			Intent intent = new Intent(context,
					CommunityTeacherUserCenterActivity.class);
			intent.putExtra("user_id", rankModel.user.get(0).user_id);
			context.startActivity(intent);
		}else{//用户身份学生
			
			MobclickAgent.onEvent(context, "homepage");
			Intent intent = new Intent(context,
					CommunityUserCenterActivity.class);
			intent.putExtra("user_id", userID);
			intent.putExtra("user_pic", avatar);
			context.startActivity(intent);
		}
	}
}
