/*
 * Shows the signed-in user's system notifications in a swipeable list. Messages already stored by
 * UserMessageDao are shown first; then a request carrying the mid from getLastMid fetches more,
 * which are put at the top of the list, persisted, and announced through UserNotifyDao and an
 * EventBus event. When offline, the JSON cached for the same request URL is replayed through the
 * same handling. The adapter holds the activity's own messages list, so the clear button and each
 * row's delete action both change the list the RecyclerView reads. setupList reads currentUser, so
 * initData must have set it first.
 */
package com.jalsaza.universitystrategy.activity;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.database.UserMessageDao;
import com.jalsaza.universitystrategy.database.UserNotifyDao;
import com.jalsaza.universitystrategy.model.EventBusModel.OnNewNotificationEvent;
import com.jalsaza.universitystrategy.model.MyInterface.UserSystemMessageResponseModel;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.UserSystemMessage;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.MyLinearLayoutManager;
import com.jalsaza.universitystrategy.utils.PromptType;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.SwipeView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class UserNotificationActivity extends BaseLoadActivity implements View.OnClickListener {
	private RecyclerView recyclerView;
	private List<UserSystemMessage> messages;
	private NotificationAdapter adapter;
	private View emptyLayout;
	/**
	 * Read from SpUtils in initData; every DAO call and request in this screen is keyed by its
	 * user_id.
	 */
	private UserInfoModelNew currentUser;

	@Override
	protected void initData() {
		setActionBarEnabled(true);
		currentUser = SpUtils.getUserInfo();
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		actionBars.setTitle("系统通知");
		actionBars.setLeftImgBack(this);
		TextView rightButton = actionBars.getRightButton();
		rightButton.setText("清空");
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(this);
		recyclerView = (RecyclerView) findViewById(R.id.rv_my_ntfs);
		emptyLayout = findViewById(R.id.llEmptyMessageLayout);
		setupList();
	}

	@Override
	public int setContentView() {
		return R.layout.activity_user_mynotification;
	}

	/**
	 * Records an unreceived type-4 notify entry and posts an OnNewNotificationEvent of the same
	 * type; any exception is only printed.
	 */
	private void notifyNewMessage() {
		try {
			UserNotifyDao.getInstance().saveNotify(currentUser.user_id, 4, 0, "", false);
			OnNewNotificationEvent event = new OnNewNotificationEvent();
			event.isReceive = false;
			event.type = 4;
			EventBus.getDefault().post(event);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setupList() {
		// The stored messages are copied into a new ArrayList because handleResponse inserts into
		// it and the adapter removes from it, so it must be mutable and shared with the adapter.
		messages = new ArrayList<>(UserMessageDao.getInstance().getMessages(currentUser.user_id));
		adapter = new NotificationAdapter(this, messages);
		recyclerView.setLayoutManager(new MyLinearLayoutManager(this));
		recyclerView.setAdapter(adapter);
		// The stored rows are on screen before the network result arrives; the response then adds
		// to this same list.
		loadMessages(true);
	}

	private void loadMessages(final boolean addToList) {
		// The URL built below includes this mid plus the user id and token, so loadFromCache only
		// finds a response that was saved while the same mid was stored.
		int mid = UserMessageDao.getInstance().getLastMid(currentUser.user_id);
		final String requestUrl = HttpUtils.formatUrl(AppConstants.USER_SYSTEM_MESSAGE_URL, mid, currentUser.user_id, AppUtils.computeUserToken(currentUser.user_id));
		// Offline, the cached response goes through handleResponse exactly as a fresh one would,
		// including saving its messages again.
		if (!AppUtils.isNetworkConnected()) {
			loadFromCache(requestUrl, addToList);
			return;
		}
		HttpUtils.getInstance().get(requestUrl, new ResponseListener() {
			@Override
			public void onResponse(String response) {
				InterfaceResponseBase baseBean = HttpUtils.parseJson(response, InterfaceResponseBase.class);
				if (baseBean == null) {
					CommonUtils.showErrorTip(UserNotificationActivity.this, R.string.info_json_error);
					return;
				}
				// Any errcode other than "0" shows the server's errmsg and skips both handling and
				// caching.
				if (!"0".equals(baseBean.errcode)) {
					CommonUtils.showErrorTip(UserNotificationActivity.this, baseBean.errmsg);
					return;
				}
				handleResponse(response, addToList);
				// The response is cached only after handleResponse and only for errcode "0", so a
				// failed reply never replaces a cached one.
				InterfaceCacheDao.getInstance().saveJson(requestUrl, response);
			}
		});
	}

	private void loadFromCache(String requestUrl, boolean addToList) {
		String cacheJson = InterfaceCacheDao.getInstance().getJson(requestUrl);
		// An empty or missing cache entry leaves the list as loaded from the database, with no
		// tip.
		if (!TextUtils.isEmpty(cacheJson)) {
			//解析json生成对应bean
			handleResponse(cacheJson, addToList);
		}
	}

	private void handleResponse(String response, boolean addToList) {
		UserSystemMessageResponseModel dataBean = HttpUtils.parseJson(response, UserSystemMessageResponseModel.class);
		if (dataBean == null) {
			CommonUtils.showErrorTip(this, R.string.info_json_error);
			return;
		}
		if (dataBean.res == null) {
			CommonUtils.showErrorTip(this, dataBean.errmsg);
		} else {
			// New messages go to index 0, above the stored ones, and are saved only when addToList
			// is true and the batch is non-empty; the empty view and notifyDataSetChanged run in
			// every case.
			if (addToList && dataBean.res.size() > 0) {
				messages.addAll(0, dataBean.res);
				saveMessages(dataBean.res);
			}
			if (messages.size() > 0) {
				setEmptyVisible(false);
			} else {
				setEmptyVisible(true);
			}
			adapter.notifyDataSetChanged();
		}
	}

	private void setEmptyVisible(boolean isEmpty) {
		if (isEmpty) {
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			emptyLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Each non-null message is inserted with its id parsed as an int; the stored url is
	 * redirect_url when redirect_type is "0" and redirect_post otherwise, the same fields the
	 * adapter opens on click.
	 */
	private void saveMessages(List<UserSystemMessage> notifications) {
		try {
			for (UserSystemMessage notification : notifications) {
				if (notification != null && !TextUtils.isEmpty(currentUser.user_id)) {
					String url = "0".equals(notification.redirect_type) ? notification.redirect_url : notification.redirect_post;
					// A non-numeric id throws NumberFormatException, which ends the loop, leaves
					// the later messages unsaved and skips notifyNewMessage.
					UserMessageDao.getInstance().insertMessage(Integer.parseInt(notification.id),
							currentUser.user_id, notification.type, notification.redirect_type, notification.title, notification.create_time, url);
				}
			}
			notifyNewMessage();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.right_button:
				clearAllMessages();
				break;
			case R.id.left_image:
				onBackPressed();
				break;
		}
	}

	private void clearAllMessages() {
		// The list is cleared only when markAllDeleted reports success, so the screen stays in
		// step with the database.
		if (!TextUtils.isEmpty(currentUser.user_id)) {
			try {
				boolean result = UserMessageDao.getInstance().markAllDeleted(currentUser.user_id);
				if (result) {
					// The count is taken before clear() because notifyItemRangeRemoved needs how
					// many rows disappeared; with 7 messages it removes positions 0 to 6.
					int removedCount = messages.size();
					messages.clear();
					CommonUtils.showSnackbar(this, "清空成功！",PromptType.SUCCESS);
					setEmptyVisible(true);
					adapter.notifyItemRangeRemoved(0, removedCount);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	static class NotificationViewHolder extends RecyclerView.ViewHolder {
		SwipeView swipeView;
		View contentView, deleteView;
		TextView titleText, dateText;

		public NotificationViewHolder(View view) {
			super(view);
			swipeView = (SwipeView) view.findViewById(R.id.swipeView);
			contentView = view.findViewById(R.id.content);
			deleteView = view.findViewById(R.id.delete);
			titleText = (TextView) view.findViewById(R.id.tv_nitce);
			dateText = (TextView) view.findViewById(R.id.tv_nitce_date);
		}
	}

	/**
	 * Reads and edits the activity's messages list and tracks open SwipeViews, so that opening one
	 * row closes any other.
	 */
	static class NotificationAdapter extends RecyclerView.Adapter implements View.OnClickListener, SwipeView.OnSwipeStatusChangeListener {
		private UserNotificationActivity activity;
		private List<UserSystemMessage> messages;
		private List<SwipeView> swipeViews;

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindViewHolder((NotificationViewHolder) holder, position);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return newViewHolder(parent, viewType);
		}

		NotificationAdapter(UserNotificationActivity activity, List<UserSystemMessage> messages) {
			this.activity = activity;
			this.messages = messages;
			swipeViews = new ArrayList<>();
		}

		public NotificationViewHolder newViewHolder(ViewGroup parent, int viewType) {
			return new NotificationViewHolder(View.inflate(activity, R.layout.adapter_user_system_notify_left, null));
		}

		public void bindViewHolder(NotificationViewHolder holder, int position) {
			UserSystemMessage message = messages.get(position);
			if (message != null) {
				holder.titleText.setText(message.title);
				holder.dateText.setText(message.create_time);
			} else {
				holder.titleText.setText("");
				holder.dateText.setText("");
			}
			// Listeners and tags are set on every bind because a recycled holder may still carry
			// an earlier row's message.
			holder.swipeView.setOnSwipeStatusChangeListener(this);
			holder.deleteView.setTag(message);
			holder.contentView.setTag(message);
			holder.deleteView.setOnClickListener(this);
			holder.contentView.setOnClickListener(this);
		}

		@Override
		public int getItemCount() {
			return messages.size();
		}

		@Override
		public void onSwipeOpened(SwipeView swipeView) {
			// Closes every other tracked row, then keeps only this one, so after each open the
			// list holds at most one SwipeView.
			for (SwipeView item : swipeViews) {
				if (swipeView != item) {
					item.close();
				}
			}
			swipeViews.clear();
			swipeViews.add(swipeView);
		}

		@Override
		public void onSwipeClosed(SwipeView swipeView) {
			swipeViews.remove(swipeView);
		}

		@Override
		public void onSwipeMoving(SwipeView swipeView) {
		}

		@Override
		public void onClick(View v) {
			UserSystemMessage message = (UserSystemMessage) v.getTag();
			// Clicks are told apart by view id; the tag from bindViewHolder supplies the message,
			// whose id must be non-empty before it is parsed.
			if (v.getId() == R.id.delete && !TextUtils.isEmpty(message.id)) {
				UserMessageDao.getInstance().markDeleted(SpUtils.getUserInfo().user_id, Integer.parseInt(message.id));
				for (SwipeView item : swipeViews) {
					item.close();
				}
				swipeViews.clear();
				// The position is looked up from the tagged message rather than taken from the
				// holder, since earlier removals shift rows.
				int position = messages.indexOf(message);
				messages.remove(position);
				notifyItemRemoved(position);
				// Rebinds the rows after the removed one; with 5 messages and position 1, the list
				// drops to 4 and rows 1 to 3 are refreshed.
				notifyItemRangeChanged(position, messages.size() - position);
				if (messages.size() == 0) {
					activity.setEmptyVisible(true);
				}
			} else if (v.getId() == R.id.content && !TextUtils.isEmpty(message.redirect_type)) {
				// A redirect_type of "0" opens redirect_url in BrowserActivity, and "1" opens
				// PostDetailActivity for redirect_post; other values do nothing.
				if ("0".equals(message.redirect_type) && !TextUtils.isEmpty(message.redirect_url)) {
					activity.startActivity(new Intent(activity, BrowserActivity.class).putExtra("BROWSER_URL_INFO", message.redirect_url));
				} else if ("1".equals(message.redirect_type) && !TextUtils.isEmpty(message.id)) {
					MobclickAgent.onEvent(activity, "detail_thread");
					Intent intent = new Intent(activity, PostDetailActivity.class);
					intent.putExtra("post_id", message.redirect_post);
					intent.putExtra("post_title", "");
					intent.putExtra("intentReplyId", "zero");
					intent.putExtra("intentReplyReplyId", "zero");
					activity.startActivity(intent);
				}
			}
		}
	}
}
