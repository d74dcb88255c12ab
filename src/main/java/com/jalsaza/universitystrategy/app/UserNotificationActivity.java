/*
 * Shows the signed-in user's system notifications in a swipeable list. It first fills the list
 * with up to 30 messages from the local store, then asks the server for messages past the last
 * stored message id. New server messages go to the head of the list and into the local store, and
 * the raw response is cached under its request URL; with no network, that cached response is
 * replayed instead. The title's right button clears all stored messages, a swipe deletes one, and
 * a tap opens a web page or a community post depending on redirect_type. messageList, the adapter
 * and the empty-page layout are shared, so each change to the list is followed by an adapter
 * notification.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import de.greenrobot.event.EventBus;
import com.haarman.listviewanimations.swinginadapters.prepared.ScaleInAnimationAdapter;
import com.haarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.RequestCallback;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.EventBusModel.onNewNotificationEvent;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.UserSystemMessageModel;
import com.jalsaza.universitystrategy.model.interfaceModel.UserSystemMessageResponseModel;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.util.CacheManager;
import com.jalsaza.universitystrategy.widget.MyAppTitle;
import com.jalsaza.universitystrategy.widget.MyAppTitle.OnLeftButton2ClickListener;
import com.jalsaza.universitystrategy.widget.MyAppTitle.OnRightButtonClickListener;
import com.jalsaza.universitystrategy.widget.ToastUtil;
import com.swipeList.ui.library.adapter.SwipeSystemNotifyAdapter;
import com.swipeList.ui.library.view.SwipeListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class UserNotificationActivity extends mBaseActivity implements
		AdapterView.OnItemClickListener, SwipeSystemNotifyAdapter.OnSwipDeleteClickListener {
	private SwipeListView src_data;
	SwipeSystemNotifyAdapter mAdapter;
	List<UserSystemMessageModel> messageList;

	private LinearLayout llEmptyMessageLayout;

	// 自定义titlebar
	private MyAppTitle mNewAppTitle;

	/**
	 * Set when a request starts and reset on finish or error, so initNetData skips a second
	 * request while one is in flight.
	 */
	boolean isLoading = false;

	/**
	 * Order matters: initLayout finds the views that initListener attaches to and that initData
	 * builds the adapter over.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_mynotification);
        initLayout();
        initListener();
		initData();
	}

	/**
	 * Records notification state for type 4 with count 0 and an empty value, then posts an
	 * onNewNotificationEvent of the same type with isReceive false; any failure is only printed.
	 */
	private void clearSysNotify() {
		try {
			CacheManager.getInstance(getApplicationContext()).saveNotifyState(mUserInfo.user_id, 4, 0,
					"", false);
			onNewNotificationEvent event = new onNewNotificationEvent();
			event.isReceive = false;
			event.type = 4;
			EventBus.getDefault().post(event);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initLayout() {
		mNewAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
		setMyAppTitle();

		src_data = (SwipeListView) findViewById(R.id.mSwipeListView);
		llEmptyMessageLayout = (LinearLayout) findViewById(R.id.llEmptyMessageLayout);

	}

	private void initListener() {
		src_data.setOnItemClickListener(this);
	}

	/**
	 * Looks up the store index of the last listed message and appends up to 30 stored messages
	 * starting one before it. When the id is not found (-1) nothing is appended but the adapter is
	 * still refreshed. The list must be non-empty and the last id numeric.
	 */
	protected void loadLocalData() {
		UserSystemMessageModel temp = messageList.get(messageList.size() - 1);
		int index = CacheManager
				.getInstance(getApplicationContext())
				.getMessageIndex(mUserInfo.user_id,
                        Integer.parseInt(temp.id));

		if (index != -1) {
			List<UserSystemMessageModel> localData = CacheManager.getInstance(
					getApplicationContext()).getMessages(
					mUserInfo.user_id, index - 1, 30);
			messageList.addAll(messageList.size(), localData);
		}

		mAdapter.notifyDataSetChanged();
	}

	/**
	 * The list is filled from the store before the adapter is built, so the first draw shows
	 * stored messages. The adapter is wrapped in two animation adapters before the network fetch
	 * runs as a header load with progress shown.
	 */
	private void initData() {
		messageList = new ArrayList<UserSystemMessageModel>();
		List<UserSystemMessageModel> localData = CacheManager.getInstance(
				getApplicationContext()).getMessages(
				mUserInfo.user_id, 0, 30);
		messageList.addAll(localData);

		mAdapter = new SwipeSystemNotifyAdapter(UserNotificationActivity.this,
				messageList);

		ScaleInAnimationAdapter animAdapter = new ScaleInAnimationAdapter(
				new SwingBottomInAnimationAdapter(mAdapter));
		animAdapter.setAbsListView(src_data);

		src_data.setAdapter(animAdapter);

		mAdapter.setOnSwipDeleteClickListener(this);

		initNetData(true, true);
	}

	private void setMyAppTitle() {
		mNewAppTitle.setButtonsVisibility(false, true, true,
				false, true);
		mNewAppTitle.setRightButton(true, "清空", 0);
		mNewAppTitle.setAppTitle("系统通知");
		mNewAppTitle.setLeftButton(-1, -1, "返回");
		mNewAppTitle.setOnLeftButton2ClickListener(new OnLeftButton2ClickListener() {

			@Override
			public void onLeftButton2Click(View v) {
				onBackPressed();
			}
		});
		mNewAppTitle
				.setOnRightButtonClickListener(new OnRightButtonClickListener() {

					@Override
					public void OnRightButtonClick(View v) {
						ToastUtil.show(
								getApplicationContext(), "点击清空", 1000);
						// The in-memory list is cleared and the empty page shown only when
						// clearMessages returns true; without a user id nothing is cleared.
						if (!TextUtils.isEmpty(mUserInfo.user_id)) {
							try {
								boolean result = CacheManager.getInstance(
										getApplicationContext()).clearMessages(
										mUserInfo.user_id);
								if (result) {
									messageList.clear();
									ToastUtil.show(
											getApplicationContext(), "清空成功！",
											1000);
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											mAdapter.notifyDataSetChanged();
											setEmptyPageState(true);
										}
									});
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}
				});
	}

	/**
	 * The URL carries the last stored message id, the user id and the user's signature. For
	 * example, with 120 as the last stored id, 120 is the first format argument, so the URL
	 * changes whenever newer messages are stored.
	 */
	private void initNetData(final boolean isHeader,
			final boolean showProgress) {
		if (!isLoading) {
			int localEnd = CacheManager.getInstance(getApplicationContext())
					.getLastMessageId(mUserInfo.user_id);
			final String url = String
					.format(AppConstants.SYSTEM_MESSAGE_URL_FORMAT, localEnd,
                            mUserInfo.user_id,
							AppUtils.getUserSign(mUserInfo.user_id));

			// Offline, the response cached under this exact URL is replayed. A hit therefore only
			// happens while the last stored id is unchanged.
			if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
				loadDataByCache(url, isHeader);
			} else {
				RequestManager.get(url, new RequestCallback() {

					@Override
					public void onStart() {
						if (showProgress) {
							getStatusTip().showProgress();
						}
						isLoading = true;
					}

					@Override
					public void onResponse(String response) {
						InterfaceResponseBase tempRes;
						try {
							tempRes = gson.fromJson(
									response, InterfaceResponseBase.class);
						} catch (Exception e) {
							ToastUtil.showRes(getApplicationContext(),
									R.string.info_json_error, 1000);
							return;
						}
						// The body is parsed twice: here only as the envelope to check errcode,
						// then in setNetResponse as the full message model.
						if (tempRes == null) {
							return;
						}
						// Only errcode "0" counts as success; any other code shows the server's
						// errmsg and leaves the list untouched.
						if (!"0".equals(tempRes.errcode)) {
							ToastUtil
									.show(getApplicationContext(),
											tempRes.errmsg, 1000);
						} else {
							try {
								setNetResponse(response, isHeader);
							} catch (Exception ex) {
								ToastUtil.showRes(getApplicationContext(),
										R.string.info_loaddata_error, 1000);
							}

							// Caching happens only after errcode "0", so loadDataByCache never
							// replays an error response; a failed cache write is ignored.
							try {
								CacheManager.getInstance(getApplicationContext())
										.saveCache(url, response);
							} catch (Exception ex) {

							}

						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						// Resets the flag here as well as in onFinsh, so a failed request never
						// blocks later loads.
						isLoading = false;
						ToastUtil.showRes(getApplicationContext(),
								R.string.connect_server_fail, 1000);
					}

					@Override
					public void onFinsh() {
						getStatusTip().hideProgress();
						isLoading = false;
					}
				});
			}
		}
	}

	/**
	 * Replays the cached response through setNetResponse with the same isHeader flag when the
	 * cache is non-empty.
	 */
	private void loadDataByCache(final String baseUrl, final boolean isHeader) {
		String cache = CacheManager.getInstance(getApplicationContext())
				.getCache(baseUrl);
		if (!TextUtils.isEmpty(cache)) {
			setNetResponse(cache, isHeader);
		}
		new Thread() {
			public void run() {

				runOnUiThread(new Runnable() {

					@Override
					public void run() {

					}
				});
			};
		}.start();
	}

	/**
	 * When res is null, nothing changes, not even the empty page. For a header load, all returned
	 * messages are inserted at index 0 in server order and saved. For example, 30 stored messages
	 * plus 2 returned gives 32, with the new ones at positions 0 and 1.
	 */
	final void setNetResponse(String response, boolean isHeader) {
		UserSystemMessageResponseModel tempData = null;

		try {
			tempData = gson.fromJson(response,
					UserSystemMessageResponseModel.class);
			if (tempData == null) {
				return;
			}
		} catch (Exception e) {
			ToastUtil.showRes(getApplicationContext(),
					R.string.info_json_error, 1000);
			return;
		}

		if (tempData.res != null) {
			if (isHeader) {
				if (tempData.res != null && tempData.res.size() > 0) {
					messageList.addAll(0, tempData.res);
					savaToDb(tempData.res);
				}
			}

			// The empty page follows the list size after the merge, so stored messages keep it
			// hidden even when the server returns none.
			if (messageList != null) {
				if (messageList.size() > 0) {
					setEmptyPageState(false);
				} else {
					setEmptyPageState(true);
				}
			} else {
				setEmptyPageState(true);
			}

			mAdapter.notifyDataSetChanged();
		}
	}

	final void setEmptyPageState(boolean isShow) {
		if (isShow) {
			llEmptyMessageLayout.setVisibility(View.VISIBLE);
		} else {
			llEmptyMessageLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Each non-null message stores one redirect value: redirect_url when redirect_type is "0",
	 * otherwise redirect_post. clearSysNotify runs once after the loop, even for an empty list. A
	 * non-numeric id throws, which stops the loop and skips clearSysNotify; the error is only
	 * printed.
	 */
	private void savaToDb(List<UserSystemMessageModel> datas) {
		try {
			for (UserSystemMessageModel data : datas) {
				if (data != null) {
					if (!TextUtils.isEmpty(mUserInfo.user_id)) {
						String redirectUrl = "";
						if ("0".equals(data.redirect_type)) {
							redirectUrl = data.redirect_url;
						} else {
							redirectUrl = data.redirect_post;
						}
						CacheManager
								.getInstance(getApplicationContext())
								.saveMessage(Integer.parseInt(data.id),
                                        mUserInfo.user_id, data.type,
										data.redirect_type, data.title,
										data.create_time, redirectUrl);
					}
				}
			}

			clearSysNotify();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * position indexes messageList directly. Type "0" opens the browser only with a non-empty
	 * redirect_url. Type "1" needs a non-empty id, logs an analytics event and passes
	 * redirect_post as the post id. Any other type leaves intent null, so nothing starts.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (messageList == null || messageList.size() <= 0) {
			return;
		}

		UserSystemMessageModel tempModel = messageList.get(position);
		if (tempModel == null) {
			return;
		}

		if (TextUtils.isEmpty(tempModel.redirect_type)) {
			return;
		}

		Intent intent = null;
		if ("0".equals(tempModel.redirect_type)) {
			if (!TextUtils.isEmpty(tempModel.redirect_url)) {
				intent = new Intent(UserNotificationActivity.this,
						BrowserActivity.class);

				intent.putExtra("BROWSER_URL_INFO", tempModel.redirect_url);
				intent.putExtra("SHARE_OPT_TYPE", 0);
			}

		} else if ("1".equals(tempModel.redirect_type)
				&& !TextUtils.isEmpty(tempModel.id)) {
			MobclickAgent.onEvent(getApplicationContext(), "detail_thread");
			intent = new Intent(UserNotificationActivity.this,
					CommunityPostDetailActivity.class);

			intent.putExtra("post_id", tempModel.redirect_post);
			intent.putExtra("post_title", "");
			intent.putExtra("intentReplyId", "zero");
			intent.putExtra("intentReplyReplyId", "zero");
		}

		if (intent != null) {
			startActivity(intent);
		}
	}

	/**
	 * An empty id does nothing. Otherwise the message is deleted from the store by its numeric id
	 * and the same object is removed from the list, showing the empty page when the last one goes.
	 */
	@Override
	public void OnSwipDeleteClick(UserSystemMessageModel data) {
		if (!TextUtils.isEmpty(data.id)) {
			CacheManager.getInstance(
					getApplicationContext()).deleteMessage(
					mUserInfo.user_id,
					Integer.parseInt(data.id));

			messageList.remove(data);
			if (messageList.size() == 0) {
				setEmptyPageState(true);
			}
			mAdapter.notifyDataSetInvalidated();
		}
	}

	private void unRegisterListener() {
		if (src_data != null) {
			src_data.setOnItemClickListener(null);
		}
	}

	/**
	 * Detaches the item listener and cancels pending requests before the base teardown; exceptions
	 * from either are ignored.
	 */
	@Override
	protected void onDestroy() {
		try {
			unRegisterListener();
			RequestManager.cancelAll();
		} catch (Exception e) {
		}
		System.gc();
		super.onDestroy();
	}

}
