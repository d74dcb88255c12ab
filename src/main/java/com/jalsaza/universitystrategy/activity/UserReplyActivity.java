/*
 * Shows the signed-in user's own replies in a list that pulls to refresh and loads more pages at
 * the bottom. loadReplies works out the page offset and builds a URL from the user id, a token and
 * the paging values. When online it fetches that URL; when offline it reads cached JSON stored
 * under the same URL. Both paths hand the JSON to showReplies, which fills replyList and notifies
 * ReplyAdapter. The fields offset and noMoreData carry paging state between calls, and tapping a
 * row opens a detail screen chosen by the post's type.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.ReplyPostModel;
import com.jalsaza.universitystrategy.model.interfaceModel.UserReplyPostModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.EmojiSpannableUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.utils.UserClickListener;
import com.jalsaza.universitystrategy.widget.CommunityPicture;
import com.jalsaza.universitystrategy.widget.NetImageView;
import com.jalsaza.universitystrategy.widget.NetImageView2;
import com.jalsaza.universitystrategy.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的回复
 */
public class UserReplyActivity extends BaseLoadActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnRefreshListener, OnLoadMoreListener {
	/**
	 * Its refresh and load-more callbacks drive paging, and every request path, including failures
	 * and cache reads, stops its spinner.
	 */
	private SwipeToLoadLayout swipeLoadLayout;
	private ListView listView;
	private ReplyAdapter adapter;
	private List<UserReplyPostModel> replyList;
	private View emptyLayout;
	/**
	 * Start index of the most recently requested page: 0 after a refresh, then raised by PAGE_SIZE
	 * on each load-more, so with a page size of 20 three loads ask for 0, 20 and 40.
	 */
	private int offset;
	/**
	 * Set once a page comes back with no rows and cleared only by a refresh that returns rows;
	 * while set, onLoadMore just stops the spinner instead of requesting.
	 */
	private boolean noMoreData;

	@Override
	protected void initData() {
		// Turns on the base-class action bar that initView then titles through actionBars.
		setActionBarEnabled(true);
	}

	@Override
	public void initView(Bundle bundle) {
		actionBars.setTitle("回复");
		actionBars.setLeftImgBack(this);
		swipeLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
		listView = (ListView) findViewById(R.id.lvMessageReply);
		emptyLayout = findViewById(R.id.llEmptyMessageLayout);

		swipeLoadLayout.setOnLoadMoreListener(this);
		swipeLoadLayout.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);

		// Runs last because it starts the first load, which uses swipeLoadLayout, listView and
		// emptyLayout found above.
		setupList();
	}

	@Override
	public int setContentView() {
		return R.layout.activity_user_myreply;
	}

	private void setupList() {
		// The list must exist before the adapter is attached, since getCount reads
		// replyList.size().
		replyList = new ArrayList<>();
		adapter = new ReplyAdapter();
		listView.setAdapter(adapter);
		// The first load is a refresh, so offset starts at 0 and the loading overlay is shown.
		loadReplies(true, true);
	}

	/**
	 * 加载回复列表
	 */
	private void loadReplies(final boolean refresh, final boolean showLoading) {
		// Kept so a failed network request can roll offset back, and the next load-more asks for
		// the same page again.
		final int previousOffset = offset;
		offset = refresh ? 0 : offset + AppConstants.PAGE_SIZE;
		String user_id = SpUtils.getUserInfo().user_id;
		// The token is derived from the same user id sent in the URL.
		String token = AppUtils.computeUserToken(user_id);
		// The full URL doubles as the cache key, so only a request with identical user, offset and
		// page size finds a cached body.
		final String url = HttpUtils.formatUrl(AppConstants.USER_REPLY_URL, user_id, token, offset, AppConstants.PAGE_SIZE);

		// Offline, the cached body for this URL is shown if present; no request is made.
		if (!AppUtils.isNetworkConnected()) {
			loadCache(url, refresh);
			CommonUtils.stopRefreshing(swipeLoadLayout);
		} else { //有网络
			if (showLoading) {
				setLoading(true);
			}
			HttpUtils.getInstance().get(url, new ResponseListener() {
				@Override
				public void onResponse(String result) {
					setLoading(false);
					CommonUtils.stopRefreshing(swipeLoadLayout);
					// The generic envelope is parsed first to check errcode, where "0" means
					// success; only then is the body parsed again into the list model by
					// showReplies.
					InterfaceResponseBase base = HttpUtils.fromJson(result, InterfaceResponseBase.class);
					if (base == null) {
						CommonUtils.showErrorTip(UserReplyActivity.this, R.string.info_json_error);
					} else if (!"0".equals(base.errcode)) {
						CommonUtils.showErrorTip(UserReplyActivity.this, base.errmsg);
					} else {
						showReplies(result, refresh);
						// Only refreshes save the body, so the cache holds the first page for this
						// user, keyed by its URL.
						if (refresh) {
							InterfaceCacheDao.getInstance().saveJson(url, result);
						}
					}
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					super.onErrorResponse(error);
					// Restores the offset advanced before the request, so a failed load-more does
					// not skip a page.
					offset = previousOffset;
					setLoading(false);
					CommonUtils.stopRefreshing(swipeLoadLayout);
				}
			});
		}
	}

	/**
	 * 读取缓存
	 */
	private void loadCache(String url, boolean showData) {
		// A missing or empty cache entry leaves the list and empty view as they are.
		String cacheReply = InterfaceCacheDao.getInstance().getJson(url);
		if (!TextUtils.isEmpty(cacheReply)) {
			// showData acts as the refresh flag: a cached page replaces the list on refresh and is
			// appended otherwise.
			showReplies(cacheReply, showData);
		}
		CommonUtils.stopRefreshing(swipeLoadLayout);
	}

	private void showReplies(String json, boolean refresh) {
		// Three outcomes: an unparsable body shows an error tip and changes nothing; an empty res
		// marks the end of data and, on refresh, shows the empty view; otherwise the rows are
		// appended, after clearing on refresh.
		ReplyPostModel replyModel = HttpUtils.fromJson(json.trim(), ReplyPostModel.class);
		if (replyModel == null) {
			CommonUtils.showErrorTip(this, R.string.info_json_error);
		} else if (AppUtils.isCollectionEmpty(replyModel.res)) {
			if (refresh) {
				setEmptyVisible(true);
			}
			noMoreData = true;
		} else {
			if (refresh) {
				setEmptyVisible(false);
				// Clearing happens only after the new page is known to have rows, and it resets
				// noMoreData so load-more works again.
				replyList.clear();
				noMoreData = false;
			}
			replyList.addAll(replyModel.res);
			// The adapter reads replyList directly, so it must be notified after each change.
			adapter.notifyDataSetChanged();
		}
	}

	private void setEmptyVisible(boolean isVisibility) {
		if (isVisibility) {
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE, so the hidden empty view takes no space.
			emptyLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// The back arrow was wired to this listener by setLeftImgBack(this).
			case R.id.left_image:
				this.onBackPressed();
				break;
		}
	}

	@Override
	public void onLoadMore() {
		// Once a page came back empty, load-more only stops the spinner and asks the server
		// nothing.
		if (!noMoreData) {
			loadReplies(false, false);
		} else {
			CommonUtils.stopRefreshing(swipeLoadLayout);
		}

	}

	@Override
	public void onRefresh() {
		// The refresh request is made only when checkNetworkAndStopRefresh returns true; no
		// overlay is shown because the pull spinner is already visible.
		if (CommonUtils.checkNetworkAndStopRefresh(this, swipeLoadLayout)) {
			loadReplies(true, false);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
		if (replyList == null) {
			return;
		}
		// position indexes replyList directly, since the adapter reports exactly replyList.size()
		// rows and no header views are added here.
		UserReplyPostModel postModel = replyList.get(position);
		if (postModel == null || postModel.post == null) {
			return;
		}

		//统计
		MobclickAgent.onEvent(this, "detail_thread");
		Intent intentDetail;
		// The target screen follows post.type: "1" question, "5" vote, "4" the 报昭 detail, anything
		// else the topic detail. "zero" is passed where an id is not used.
		if ("1".equals(postModel.post.type)) { //问题
			intentDetail = new Intent(this, HandleQuestionActivity.class);
			intentDetail.putExtra("post_id", postModel.post.id);
			intentDetail.putExtra("post_title", postModel.post.content);
			// For a nested reply (item_type "1" with reply_reply), the parent reply's id goes in
			// intentReplyId and this reply's id in intentReplyReplyId; for example, reply "r9"
			// under floor "r3" sends "r3" and "r9".
			if ("1".equals(postModel.item_type)) {
				if (postModel.reply_reply != null) {//回复楼中楼
					intentDetail.putExtra("intentReplyId", postModel.reply_reply.id);
					intentDetail.putExtra("intentReplyReplyId", postModel.id);
				} else {
					intentDetail.putExtra("intentReplyId", "zero");
					intentDetail.putExtra("intentReplyReplyId", "zero");
				}
			} else {
				// A top-level reply sends its own id as intentReplyId and "zero" for the nested
				// id.
				intentDetail.putExtra("intentReplyId", postModel.id);
				intentDetail.putExtra("intentReplyReplyId", "zero");
			}
		} else if ("5".equals(postModel.post.type)) { //投票
			intentDetail = new Intent(this, VoteDetailActivity.class);
			intentDetail.putExtra("post_id", postModel.post.id);
			if ("1".equals(postModel.item_type)) {
				if (postModel.reply_reply != null) {//回复楼中楼
					intentDetail.putExtra("intentReplyId", postModel.reply_reply.id);
					intentDetail.putExtra("intentReplyReplyId", postModel.id);
				}
			} else {
				intentDetail.putExtra("intentReplyId", postModel.id);
				intentDetail.putExtra("intentReplyReplyId", "zero");
			}
		} else if ("4".equals(postModel.post.type)) { //报昭

			MobclickAgent.onEvent(getApplicationContext(), "detail_thread");
			intentDetail = new Intent(this, BaoZhaoDetailActivity.class);
			intentDetail.putExtra("post_id", postModel.post.id);
			if ("1".equals(postModel.item_type)) {
				if (postModel.reply_reply != null) {//回复楼中楼
					intentDetail.putExtra("intentReplyId", postModel.reply_reply.id);
					intentDetail.putExtra("intentReplyReplyId", postModel.id);
				}
			} else {
				intentDetail.putExtra("intentReplyId", postModel.id);
				intentDetail.putExtra("intentReplyReplyId", "zero");
			}
		} else { //话题
			intentDetail = new Intent(this, PostDetailActivity.class);
			intentDetail.putExtra("post_id", postModel.post.id);
			intentDetail.putExtra("post_title", postModel.post.content);
			if ("1".equals(postModel.item_type)) {
				if (postModel.reply_reply != null) {//回复楼中楼
					intentDetail.putExtra("intentReplyId", postModel.reply_reply.id);
					intentDetail.putExtra("intentReplyReplyId", postModel.id);
				} else {
					intentDetail.putExtra("intentReplyId", "zero");
					intentDetail.putExtra("intentReplyReplyId", "zero");
				}
			} else {
				intentDetail.putExtra("intentReplyId", postModel.id);
				intentDetail.putExtra("intentReplyReplyId", "zero");
			}
		}
		startActivity(intentDetail);
	}

	/**
	 * Binds each UserReplyPostModel to a row that shows the reply itself plus a quoted block of
	 * what it answered.
	 */
	class ReplyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return replyList.size();
		}

		@Override
		public Object getItem(int i) {
			return i;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup viewGroup) {
			ViewHolder holder;
			// A new row inflates its layout once and keeps the looked-up views in a ViewHolder
			// tag; a recycled row reuses them.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(UserReplyActivity.this).inflate(R.layout.adapter_user_myreply, viewGroup, false);
				holder.headerImage = (NetImageView2) convertView.findViewById(R.id.ivReplyHeader);
				holder.headerImage.setOval(true);
				holder.nameView = (TextView) convertView.findViewById(R.id.tvReplyName);
				holder.timeView = (TextView) convertView.findViewById(R.id.tvReplyTime);
				holder.contentView = (TextView) convertView.findViewById(R.id.tvReplyCotent);
				holder.replyPicture = (CommunityPicture) convertView.findViewById(R.id.mReplyPicture);
				holder.postPicView = (NetImageView) convertView.findViewById(R.id.ivPostPic);
				holder.ownerNameView = (TextView) convertView.findViewById(R.id.tvPostOwnerName);
				holder.postContentView = (TextView) convertView.findViewById(R.id.tvPostContent);
				holder.notFoundView = convertView.findViewById(R.id.tvPostNotFind);
				holder.postContentLayout = convertView.findViewById(R.id.llPostContent);
				holder.levelIcon = (ImageView) convertView.findViewById(R.id.iv_user_level);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Reset on every bind because a recycled row still carries the previous row's image
			// state; the post picture is shown again below only if this row has one.
			holder.headerImage.setDefaultImageResId(R.drawable.topic_default_header_icon);
			holder.postPicView.setVisibility(View.GONE);

			UserReplyPostModel postModel = replyList.get(pos);
			if (postModel != null) {
				if (!AppUtils.isCollectionEmpty(postModel.user)) {
					// The first entry of the user list is taken as the reply's author.
					UserInfoModelNew userInfoModel = postModel.user.get(0);
					holder.nameView.setText(userInfoModel.nickname);

					holder.headerImage.setImageUrl(userInfoModel.avatar);
					CommonUtils.setRoleTextColor(holder.levelIcon,holder.nameView,userInfoModel,CommonUtils.getAppColor(R.color.user_message_reply_title_color));

					holder.headerImage.setOnClickListener(new UserClickListener(UserReplyActivity.this, userInfoModel));
				} else {
					// Without user data the name falls back to "未知" and a null URL clears the
					// avatar.
					holder.nameView.setText("未知");
					holder.headerImage.setImageUrl(null);
				}

				// A nested reply quotes the reply it answered (reply_reply); otherwise the quoted
				// block shows the original post.
				if ("1".equals(postModel.item_type) && postModel.reply_reply != null) { //楼中楼
					holder.timeView.setText(postModel.reply_time);
					Spannable span = EmojiSpannableUtils.toEmojiSpannable(postModel.content, true);
					holder.contentView.setText(span);

					if (!AppUtils.isCollectionEmpty(postModel.img)) {
						holder.replyPicture.setVisibility(View.VISIBLE);
						holder.replyPicture.setPicData(postModel.img);
					} else {
						holder.replyPicture.setVisibility(View.GONE);
					}

					if (postModel.reply_reply != null) {
						if (!AppUtils.isCollectionEmpty(postModel.reply_reply.img)) {
							holder.postPicView.setVisibility(View.VISIBLE);
							// Image paths are relative, so the first one is joined to
							// IMAGE_BASE_URL.
							String img = AppConstants.IMAGE_BASE_URL + postModel.reply_reply.img.get(0);
							holder.postPicView.setImageUrl(img);
						}

						// The quoted block is filled only when the post has a non-empty id;
						// otherwise the not-found view replaces it.
						if (postModel.post != null && !TextUtils.isEmpty(postModel.post.id)) {
							switchVisibility(holder.notFoundView, holder.postContentLayout, false);
							if (!AppUtils.isCollectionEmpty(postModel.reply_reply.img)) {
								holder.postPicView.setVisibility(View.VISIBLE);
								holder.postPicView.setDefaultImageResId(R.drawable.empty_photo);
								String img = AppConstants.IMAGE_BASE_URL + postModel.reply_reply.img.get(0);
								holder.postPicView.setImageUrl(img);
							}
							UserInfoModelNew userInfoModel = postModel.reply_reply.user.get(0);
							holder.ownerNameView.setText(userInfoModel.nickname);

							//显示VIP样式
							if (!AppUtils.isCollectionEmpty(userInfoModel.vip_info)) {
								// A vip_level of "100" gets the SVIP color, any other VIP entry
								// the VIP color, and no VIP entry the default name color.
								if ("100".equals(userInfoModel.vip_info.get(0).vip_level)) {
									holder.ownerNameView.setTextColor(CommonUtils.getAppColor(R.color.text_svip));
								} else {
									holder.ownerNameView.setTextColor(CommonUtils.getAppColor(R.color.text_vip));
								}
							} else {
								holder.ownerNameView.setTextColor(CommonUtils.getAppColor(R.color.community_username_color));
							}

							Spannable postSpan = EmojiSpannableUtils.toEmojiSpannable(postModel.reply_reply.content, true);
							holder.postContentView.setText(postSpan);
						} else {
							switchVisibility(holder.notFoundView, holder.postContentLayout, true);
						}
					}
				} else { //楼
					holder.timeView.setText(postModel.reply_time);
					Spannable span = EmojiSpannableUtils.toEmojiSpannable(postModel.content, true);
					holder.contentView.setText(span);

					if (!AppUtils.isCollectionEmpty(postModel.img)) {
						holder.replyPicture.setVisibility(View.VISIBLE);
						holder.replyPicture.setPicData(postModel.img);
					} else {
						holder.replyPicture.setVisibility(View.GONE);
					}

					// Top-level reply: the quoted thumbnail and text come from the original post.
					if (postModel.post != null && !AppUtils.isCollectionEmpty(postModel.post.img)) {
						holder.postPicView.setVisibility(View.VISIBLE);
						String img = AppConstants.IMAGE_BASE_URL + postModel.post.img.get(0);
						holder.postPicView.setImageUrl(img);
					}

					if (postModel.post != null && !TextUtils.isEmpty(postModel.post.id)) {
						switchVisibility(holder.notFoundView, holder.postContentLayout, false);
						if (!AppUtils.isCollectionEmpty(postModel.post.img)) {
							holder.postPicView.setVisibility(View.VISIBLE);
							holder.postPicView.setDefaultImageResId(R.drawable.empty_photo);
							String img = AppConstants.IMAGE_BASE_URL + postModel.post.img.get(0);
							holder.postPicView.setImageUrl(img);
						}

						UserInfoModelNew userInfoModel = postModel.post.user.get(0);
						holder.ownerNameView.setText(userInfoModel.nickname);

						//显示VIP样式
						if (!AppUtils.isCollectionEmpty(userInfoModel.vip_info)) {
							if ("100".equals(userInfoModel.vip_info.get(0).vip_level)) {
								holder.ownerNameView.setTextColor(CommonUtils.getAppColor(R.color.text_svip));
							} else {
								holder.ownerNameView.setTextColor(CommonUtils.getAppColor(R.color.text_vip));
							}
						} else {
							holder.ownerNameView.setTextColor(CommonUtils.getAppColor(R.color.community_username_color));
						}

						Spannable postSpan = EmojiSpannableUtils.toEmojiSpannable(postModel.post.content, true);
						holder.postContentView.setText(postSpan);
					} else {
						switchVisibility(holder.notFoundView, holder.postContentLayout, true);
					}
				}
			}
			return convertView;
		}

		/**
		 * Exactly one of the two views is visible afterwards: first when isNotFind is true, second
		 * otherwise.
		 */
		private void switchVisibility(View first, View second, boolean isNotFind) {
			if (isNotFind) {
				first.setVisibility(View.VISIBLE);
				second.setVisibility(View.GONE);
			} else {
				first.setVisibility(View.GONE);
				second.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Holds the row's looked-up views so a recycled row skips findViewById.
		 */
		class ViewHolder {
			NetImageView2 headerImage;
			TextView nameView, timeView, contentView;
			NetImageView postPicView;
			TextView ownerNameView, postContentView;
			CommunityPicture replyPicture;
			View notFoundView, postContentLayout;
			ImageView levelIcon;
		}
	}
}
