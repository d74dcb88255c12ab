/*
 * Shows one question post as a reply thread, or swaps the same list to similar recommended posts,
 * and lets a logged-in user reply with text and pictures. initNetData builds one of three URLs,
 * fetches it (or reads the per-URL cache when offline or after a failed call), and passes the JSON
 * to setNetResponse or setRecommendResponse, which fill the two lists behind MyAdapter. The
 * isRecommend flag is shared by the adapter, the fetch path and the click handlers, and decides
 * which list and URL are in use, while isLoading holds back new fetches and replies. The bottom
 * bar comes from the post's start and end times, price and permission, and event-bus notifications
 * drive a one-minute banner.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.chinark.apppickimagev3.ui.PhotoWallTActivity;
import com.chinark.apppickimagev3.utils.ScreenUtils;
import de.greenrobot.event.EventBus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.huang.androidemojidemo.OnInputViewClickListener;
import com.huang.androidemojidemo.ParseEmojiMsgUtil;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.EventBusModel.onChangeHomaTabEvent;
import com.jalsaza.universitystrategy.model.EventBusModel.onNewNotificationEvent;
import com.jalsaza.universitystrategy.model.EventBusModel.onUserLoginEvent;
import com.jalsaza.universitystrategy.model.MyInterface.IShareListener;
import com.jalsaza.universitystrategy.model.MyInterface.NetRequestStateBean;
import com.jalsaza.universitystrategy.model.interfaceModel.CommunityPostDetaiInfolModel;
import com.jalsaza.universitystrategy.model.interfaceModel.CommunityPostDetaiReplylModel;
import com.jalsaza.universitystrategy.model.interfaceModel.CommunityPostDetailReplyResponseModel;
import com.jalsaza.universitystrategy.model.interfaceModel.CommunityPostDetailResponseModel;
import com.jalsaza.universitystrategy.model.interfaceModel.LiveListModel;
import com.jalsaza.universitystrategy.model.interfaceModel.LiveListResponseModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.util.PeriscopeLayout;
import com.jalsaza.universitystrategy.util.StatusTip;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.util.CacheManager;
import com.jalsaza.universitystrategy.util.VersionUtil;
import com.jalsaza.universitystrategy.util.ImageSelectManager;
import com.jalsaza.universitystrategy.util.PicSelectCache;
import com.jalsaza.universitystrategy.util.LogUtil;
import com.jalsaza.universitystrategy.util.ImageUploadManager;
import com.jalsaza.universitystrategy.widget.FloatKeyboardMonitor;
import com.jalsaza.universitystrategy.widget.InputViewTT;
import com.jalsaza.universitystrategy.widget.ViewHandleQuestionLiveItem;
import com.jalsaza.universitystrategy.widget.ViewLiveItem;
import com.jalsaza.universitystrategy.widget.ViewQuestionTopTime;
import com.jalsaza.universitystrategy.widget.TipDialog;
import com.jalsaza.universitystrategy.widget.PostOptionPopup;
import com.jalsaza.universitystrategy.widget.TaskRewardPopup;
import com.jalsaza.universitystrategy.widget.UnlockPopup;
import com.jalsaza.universitystrategy.widget.ConfirmDialog;
import com.jalsaza.universitystrategy.widget.ToastUtil;
import com.jalsaza.universitystrategy.widget.ReportPopup;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the listener for its own widgets, the input view, share callbacks, the countdown view
 * and each popup and dialog it opens, which get this activity through their setListener calls.
 */
public class HandleQuestionActivity extends mBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		CompoundButton.OnCheckedChangeListener, OnInputViewClickListener,
		IShareListener, ViewQuestionTopTime.TopTimeChangeListener,
		PostOptionPopup.PostOptionListener, UnlockPopup.UnlockListener,
		ConfirmDialog.ConfirmDialogListener {
	private ViewQuestionTopTime mViewQuestionTopTime;
	private RelativeLayout rlUnlock;
	private TextView tvUnlock;
	
	/**
	 * Intent extra keys. The push extra holds the literal "isPush" when the screen is opened from
	 * a push, which changes startup and back navigation; the two reply-id extras carry "zero" when
	 * no reply is targeted.
	 */
	public static final String FLAG_POSTID = "post_id";
	public static final String FLAG_POSTISPUSH = "isPush";
	public static final String FLAG_POSTTITLE = "post_title";
	public static final String FLAG_INTENTREPLYID="intentReplyId";
	public static final String FLAG_INTENTREPLYREPLYID="intentReplyReplyId";
	
	private StatusTip mStatusTip2;
	InputViewTT mInputViewTT;
	PullToRefreshListView src_data;
	ListView lv;
	CheckBox cbOrderByDesc, cbFloorHost;
	/**
	 * Last fetch URL built by initNetData, which is also the cache key; the response callbacks
	 * read this field, not a local copy, so they use whatever URL was built most recently.
	 */
	String urlStr;

	List<CommunityPostDetaiReplylModel> communityReplyList;
	private List<LiveListModel> recommendList;
	private CommunityPostDetaiInfolModel info;

	private MyAdapter mAdapter;
	private View footView;
	private PeriscopeLayout mPeriscopeLayout;
	private FloatKeyboardMonitor mFloatKeyboardMonitor;
	private RelativeLayout rlBottom, rlLivwEnd;
	/**
	 * requestCount holds the index of the last reply page that returned rows; setNetResponse
	 * resets it to 0 on refresh and load-more asks for requestCount + 1.
	 */
	NetRequestStateBean mNetRequestStateBean;
	private RelativeLayout RlGoodPost;
	private TextView tvGoodNumber;
	private String post_id, post_title, replyId;
	List<String> slectedPicPath;
	/**
	 * Maps a picture's index in slectedPicPath to the image id the server returned for it;
	 * getUploadImgIds joins the ids in index order.
	 */
	Map<Integer, String> upLoadSuccesssMap;
	private PopupWindow shareLoginPop;

	/**
	 * Guards initNetData, initReplyData and pull-to-refresh; it is set during uploads and replies
	 * and cleared when their requests finish or fail.
	 */
	boolean isLoading = false;
	boolean isRecommend;
	/**
	 * Index of the last recommendation page that returned rows; reset to 0 on refresh, advanced
	 * only by non-empty load-more pages.
	 */
	private int recommendPage = 0;

	private TextView tvShowRecommend, tvAllReply, tvShowLive;
	private View tvShowLiveLine, tvShowRecommendLine, viewLineHeader;
	private TextView tvTectureTitle, tvTeacherNameSource;
	private RelativeLayout rlLiveOptItem;
	private ImageView ivThreePoint, cbFloorHostIcon, cbOrderByDescIcon;
	private TextView tvNoticTeacherName;
	private String notifyText, currentTeaderId;
	private LinearLayout llNotifyContent;
	private String notify_reply_id;

	private MyCutDownTimer mMyCutDownTimer;
	/**
	 * Type of the last notification that started the banner; a later cancel event hides the banner
	 * only when it matches and is type 1.
	 */
	private int lastNotifyType = -1;
	/**
	 * Width handed to every reply item view: screen width less 32 dp converted to pixels.
	 */
	private int itemWidth = 0;
	public static final int COMMUNITY_CODE_PICTURE = 120;
	private String isPush = "notPush";

	/**
	 * The literal "zero" marks that no reply should be located; any other value makes the first
	 * fetch use the locate URL and jump to that reply.
	 */
	private String intentReplyId="zero";
	private String intentReplyReplyId="zero";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_handlequestion);
		init();
		initIntentData();
		initLayout();
		initEventBus();
		initListener();
		initData();
		setNotifyState(false);
		setUnlockState(2);
	}

	private void init() {
		isRecommend = false;
		ScreenUtils.initScreen(this);
		// Computed once, so a later screen-size change does not update item widths.
		itemWidth = AppUtils.getScreenWidth(this) - AppUtils.dip2px(32.0F, this);
		slectedPicPath = new ArrayList<String>();
		upLoadSuccesssMap = new HashMap<Integer, String>();
		mStatusTip2 = new StatusTip(HandleQuestionActivity.this);
	}

	private void initIntentData() {
		post_id = getIntent().getStringExtra(FLAG_POSTID);
		isPush = getIntent().getStringExtra(FLAG_POSTISPUSH);
		// When opened from a push, the request layer and app info are initialised here and the
		// default headers added, before initData sends the first request.
		if ("isPush".equals(isPush)) {
			try {
				RequestManager.init(getApplicationContext());
				AppUtils.initAppInfo(getApplicationContext());
				setBaseHttpClientHeader();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		post_id = getIntent().getStringExtra(FLAG_POSTID);
		post_title = getIntent().getStringExtra(FLAG_POSTTITLE);
		replyId = "0";
		intentReplyId=getIntent().getStringExtra(FLAG_INTENTREPLYID);
		intentReplyReplyId=getIntent().getStringExtra(FLAG_INTENTREPLYREPLYID);
	}

	private void initLayout() {
		tvNoticTeacherName = (TextView) findViewById(R.id.tvNoticTeacherName);
		llNotifyContent = (LinearLayout) findViewById(R.id.llNotifyContent);
		ivThreePoint = (ImageView) findViewById(R.id.ivThreePoint);
		RlGoodPost = (RelativeLayout) findViewById(R.id.RlGoodPost);
		tvGoodNumber = (TextView) findViewById(R.id.tvGoodNumber);
		mPeriscopeLayout = (PeriscopeLayout) findViewById(R.id.mPeriscopeLayout);
		mFloatKeyboardMonitor = (FloatKeyboardMonitor) findViewById(R.id.mFloatKeyboardMonitor);
		rlUnlock = (RelativeLayout) findViewById(R.id.rlUnlock);
		rlBottom = (RelativeLayout) findViewById(R.id.rlBottom);
		rlLivwEnd = (RelativeLayout) findViewById(R.id.rlLivwEnd);
		mInputViewTT = (InputViewTT) findViewById(R.id.mInputViewTT);
		tvUnlock = (TextView) findViewById(R.id.tvUnlock);
		mInputViewTT.setScreenWidth(AppUtils.getScreenWidth(this));
		mInputViewTT.setOnInputViewClickListener(this);
		src_data = (PullToRefreshListView) findViewById(R.id.src_data);
		lv = src_data.getRefreshableView();
		View v = LayoutInflater.from(HandleQuestionActivity.this).inflate(
				R.layout.header_handlequestion_live, null);
		src_data.getRefreshableView().addHeaderView(v);
		cbOrderByDesc = (CheckBox) v.findViewById(R.id.cbOrderByDesc);
		cbOrderByDescIcon = (ImageView) v.findViewById(R.id.cbOrderByDescIcon);
		cbFloorHost = (CheckBox) v.findViewById(R.id.cbFloorHost);
		cbFloorHostIcon = (ImageView) v.findViewById(R.id.cbFloorHostIcon);
		tvAllReply = (TextView) v.findViewById(R.id.tvAllReply);

		tvShowRecommend = (TextView) v.findViewById(R.id.tvShowRecommend);
		tvShowLive = (TextView) v.findViewById(R.id.tvShowLive);
		tvShowRecommendLine = v.findViewById(R.id.tvShowRecommendLine);
		tvShowLiveLine = v.findViewById(R.id.tvShowLiveLine);
		rlLiveOptItem = (RelativeLayout) v.findViewById(R.id.rlLiveOptItem);
		viewLineHeader = (View) v.findViewById(R.id.viewLineHeader);
		tvTectureTitle = (TextView) v.findViewById(R.id.tvTectureTitle);
		tvTeacherNameSource = (TextView) v
				.findViewById(R.id.tvTeacherNameSource);
		mViewQuestionTopTime = (ViewQuestionTopTime) findViewById(R.id.mViewQuestionTopTime);
	}

	/**
	 * True only when info has a non-empty permiss list whose first entry is "1"; any null along
	 * the way gives false.
	 */
	private boolean hasPermiss() {
		return null != info && null != info.permiss && info.permiss.size() > 0
				&& null != info.permiss.get(0) && "1".equals(info.permiss.get(0));
	}

	/**
	 * 设置底部显示状态
	 * 
	 * @param state
	 */
	final void setUnlockState(int state) {
		// States 0 and 3 produce the same layout (input shown without hint, end bar visible). Any
		// other value, including the -1 that getBottomShowState returns on a parse failure, leaves
		// the views as they are.
		switch (state) {
		// 可以进行聊天
		case 1:
			mInputViewTT.setHintText("请输入内容");
			mInputViewTT.setVisibility(View.VISIBLE);
			rlUnlock.setVisibility(View.GONE);
			rlLivwEnd.setVisibility(View.GONE);
			break;
		// 默认
		case 0:
			mInputViewTT.hideSoftKeyboard();
			mInputViewTT.setHintText("");
			mInputViewTT.setVisibility(View.VISIBLE);
			rlUnlock.setVisibility(View.GONE);
			rlLivwEnd.setVisibility(View.VISIBLE);
			break;
		// 未解锁 显示解锁按钮
		case 2:
			mInputViewTT.hideSoftKeyboard();
			mInputViewTT.setVisibility(View.GONE);
			rlUnlock.setVisibility(View.VISIBLE);
			rlLivwEnd.setVisibility(View.GONE);
			break;
		// 回答结束
		case 3:
			mInputViewTT.hideSoftKeyboard();
			mInputViewTT.setHintText("");
			mInputViewTT.setVisibility(View.VISIBLE);
			rlUnlock.setVisibility(View.GONE);
			rlLivwEnd.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	private void initListener() {
		findViewById(R.id.tvBack).setOnClickListener(this);
		findViewById(R.id.tvUnlock).setOnClickListener(this);
		RlGoodPost.setOnClickListener(this);
		ivThreePoint.setOnClickListener(this);
		tvShowRecommend.setOnClickListener(this);
		tvShowLive.setOnClickListener(this);
		llNotifyContent.setOnClickListener(this);
		rlLivwEnd.setOnClickListener(this);
		cbOrderByDesc.setOnCheckedChangeListener(this);
		cbFloorHost.setOnCheckedChangeListener(this);
		src_data.setOnItemClickListener(this);
		src_data.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// While a request is running the pull is ended at once so the spinner does not
				// stay up; the input view is collapsed before a new fetch.
				if (!isLoading) {
					mInputViewTT.resetState(-1);
					// Pull from the top reloads page 0 with the current order and floor-host
					// filters.
					if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
						initNetData(true, true, false, cbOrderByDesc
								.isChecked(), cbFloorHost.isChecked(), false,0);
					} else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
						// Load-more asks for the page after the last one that returned rows;
						// setNetResponse keeps requestCount and setRecommendResponse keeps
						// recommendPage.
						initNetData(false, true, false, cbOrderByDesc
								.isChecked(), cbFloorHost.isChecked(), false,
								(isRecommend ? recommendPage
										: mNetRequestStateBean.requestCount) + 1);
					}
				} else {
					refreshView.onRefreshComplete();
				}
			}
		});
		mFloatKeyboardMonitor
				.setOnKeyBoardStateChangeListener(new FloatKeyboardMonitor.OnKeyBoardStateChangeListener() {

					@Override
					public void onKeyBoardStateChange(int state, int height) {
						switch (state) {
						case FloatKeyboardMonitor.OnKeyBoardStateChangeListener.KEYBOARD_STATE_SHOW:
							rlBottom.setVisibility(View.GONE);
							break;
						case FloatKeyboardMonitor.OnKeyBoardStateChangeListener.KEYBOARD_STATE_HIDE:
							rlBottom.setVisibility(View.VISIBLE);
							break;
						default:
							break;
						}

					}
				});

		src_data.getRefreshableView().setOnScrollListener(
				new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// Collapses the input panel as soon as the user starts dragging the list.
						if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
							if (mInputViewTT != null)
								mInputViewTT.resetState(-1);
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {

					}
				});

	}
	
	private void initEventBus(){
		try {
			// Subscribes by handler method name; both Exception and Error are caught so a failed
			// registration does not stop onCreate.
			EventBus.getDefault().register(this,"onUserLoginEvent");
			EventBus.getDefault().register(this,"onNewNotificationEvent");
		} catch (Exception e) {
			e.printStackTrace();
		}catch (Error e) {
			e.printStackTrace();
		}
	}
	public void onUserLoginEvent(onUserLoginEvent event) {
		if (event != null) {
			// Login and logout trigger the same full refresh without the loading animation, so the
			// permission and unlock state are rebuilt for the new user.
			if (event.isLogin) {// 登录
				initNetData(true, false, false, cbOrderByDesc.isChecked(),
						cbFloorHost.isChecked(), false,0);
			} else {// 退出
				initNetData(true, false, false, cbOrderByDesc.isChecked(),
						cbFloorHost.isChecked(), false,0);
			}
		}
	}

	// 新消息通知
	public void onNewNotificationEvent(onNewNotificationEvent event) {
		System.out.println("答疑详情界面 新消息的通知---" + event.content);
		// Only acts for a logged-in user and for notifications whose first field, split on
		// "sys#7", equals this post's id.
		if (event != null && !TextUtils.isEmpty(mUserInfo.user_id)) {
			if (isThePostNotification(event.content)) {
				if (event.isReceive) {
					// For a received type 1 or 6 event the banner text and reply id are taken from
					// fixed positions of the split content: for type 1 the reply id is field 2 and
					// the text is the last field; for type 6 the text is field 1 and there is no
					// reply id. A content string for type 1 that does not start with "sys#7" is
					// dropped.
					if (event.type == 1
							|| event.type == 6) {
						lastNotifyType = event.type;
						if (event.type == 1) {
							// 防止新消息通知解析异常
							if (!event.content.startsWith("sys#7")) {
								return;
							}
							String arrays[] = AppUtils.splitContent("sys#7",
									event.content);
							notifyText = arrays[arrays.length - 1];
							notify_reply_id = AppUtils.splitContent(
									"sys#7", event.content)[2];
						} else if (event.type == 6) {
							notify_reply_id = "";
							notifyText = AppUtils.splitContent(
									"sys#6", event.content)[1];
						}
						if (mMyCutDownTimer != null) {
							mMyCutDownTimer.cancel();
						}
						// Restarts a 60,000 ms (1 × 60 × 1000) countdown with 1,000 ms ticks;
						// building the timer shows the banner and its finish hides it, so a second
						// event restarts the full minute.
						mMyCutDownTimer = new MyCutDownTimer(1 * 60 * 1000, 1000);
						mMyCutDownTimer.start();
					}
				} else {
					// A cancel event (isReceive false) hides the banner only when it is type 1 and
					// the banner was last raised by type 1.
					if (lastNotifyType == event.type
							&& event.type == 1) {
						setNotifyState(false);
					}
				}

			}
		}
	}

	/**
	 * Splits with the "sys#7" marker for every type, so field 0 must be the post id for both type
	 * 1 and type 6 contents.
	 */
	private boolean isThePostNotification(String content) {
		String aries[] = AppUtils.splitContent("sys#7", content);
		boolean isTheUser = !TextUtils.isEmpty(mUserInfo.user_id);
		boolean isThePost = !TextUtils.isEmpty(post_id)
				&& aries[0].equals(post_id);
		return isTheUser && isThePost;
	}

	/**
	 * Zeroes the stored notification count for this user and type, then posts a cancel event; this
	 * activity also receives it, and for type 1 that hides its own banner.
	 */
	private void clearNotification(int type) {
		CacheManager.getInstance(getApplicationContext()).updateNotification(mUserInfo.user_id,
				type, 0, "", false);
		onNewNotificationEvent event = new onNewNotificationEvent();
		event.isReceive = false;
		event.type = type;
		EventBus.getDefault().post(event);
	}

	/**
	 * Both lists and the request-state bean are created here, before the first fetch, because
	 * setNetResponse and the adapter read them.
	 */
	private void initData() {
		mInputViewTT.setRedDotShowState(1);
		src_data.setMode(PullToRefreshBase.Mode.BOTH);
		mNetRequestStateBean = new NetRequestStateBean();
		communityReplyList = new ArrayList<CommunityPostDetaiReplylModel>();
		recommendList = new ArrayList<LiveListModel>();
		mAdapter = new MyAdapter();
		src_data.setAdapter(mAdapter);
		
		// With no target reply the normal detail URL is used; otherwise the locate URL, which
		// carries intentReplyId, is requested and setNetResponse scrolls to that reply.
		if("zero".equals(intentReplyId)){
			initNetData(true, true, false, cbOrderByDesc.isChecked(),
					cbFloorHost.isChecked(), false,0);
		}else{
			initNetData(true, true, false, cbOrderByDesc.isChecked(),
					cbFloorHost.isChecked(), true,0);
		}
		// Runs after the request is issued; it switches to the live tab look and installs a fresh
		// adapter, and since the adapter reads the shared lists, rows already loaded show through
		// it.
		setContentShowState(false);
	}

	/**
	 * 设置消息通知
	 * 
	 * @param show
	 */
	final void setNotifyState(boolean show) {
		if (show) {
			llNotifyContent.setVisibility(View.VISIBLE);
			tvNoticTeacherName.setText(notifyText);
		} else {
			llNotifyContent.setVisibility(View.GONE);
		}
	}

	/**
	 * isRefresh replaces the list instead of appending; showLoading shows the animation only
	 * together with isRefresh; mForceToRequest skips writing the cache and the cache fallback on
	 * failure; positionForHead selects the locate URL; pageindex is the page number, with 30 rows
	 * per page.
	 */
	final void initNetData(final boolean isRefresh, final boolean showLoading,
			final boolean mForceToRequest, final boolean isOrderByDesc,
			final boolean isFloorHost, final boolean positionForHead,final int pageindex) {
		if (!isLoading) {
			// The recommend URL ignores the order and floor-host flags; both reply URLs send them
			// as 1 or 0.
			if (isRecommend) {
				urlStr = String.format(AppConstants.URL_LIVE_RECOMMEND, mUserInfo.user_id,
						AppUtils.getToken(mUserInfo.user_id), post_id, pageindex,
						30);
			} else {
				if(!positionForHead){
					urlStr = String.format(
							AppConstants.URL_POST_DETAIL, post_id,pageindex,
							30, AppUtils
							.getToken(mUserInfo.user_id), mUserInfo.user_id,
							isOrderByDesc ? 1 : 0, isFloorHost ? 1 : 0);
				}else{
					urlStr = String.format(
							AppConstants.URL_POST_DETAIL_LOCATE, post_id,pageindex,
							30, AppUtils
							.getToken(mUserInfo.user_id), mUserInfo.user_id,
							isOrderByDesc ? 1 : 0, isFloorHost ? 1 : 0,intentReplyId);
				}
				
			}

			LogUtil.d("urlStr" + urlStr);
			// Offline, the last cached response for the exact same URL is shown instead, which can
			// differ by page, order and filter.
			if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
				loadDataByCache(urlStr, isRefresh);
			} else {
				RequestManager.get(urlStr, new TextHttpResponseHandler() {
					@Override
					public void onStart() {
						if (showLoading && isRefresh)
							showLoadingAnim();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							final String responseString) {
						// The raw response is cached on a background thread, keyed by the URL, so
						// it can be replayed offline; forced requests are not cached.
						if (!mForceToRequest) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									CacheManager.getInstance(getApplicationContext())
											.saveCache(urlStr, responseString);
								}
							}).start();
						}
						if (isRecommend) {
							setRecommendResponse(responseString, isRefresh);
						} else {
							setNetResponse(responseString, isRefresh);
						}
						hideLoadingAnim();
						isLoading = false;
						src_data.onRefreshComplete();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String errorString, Throwable throwable) {
						isLoading = false;
						hideLoadingAnim();
						// After a failed non-forced request the cached copy for the URL is shown
						// if one exists.
						if (!mForceToRequest)
							loadDataByCache(urlStr, isRefresh);
						src_data.onRefreshComplete();
					}

				});
			}
		}
	}

	/**
	 * An empty or missing cache entry leaves the screen unchanged.
	 */
	private void loadDataByCache(String url, boolean isRefresh) {
		String cacheStr = CacheManager.getInstance(getApplicationContext())
				.getCache(url);
		if (!TextUtils.isEmpty(cacheStr)) {
			if (isRecommend) {
				setRecommendResponse(cacheStr, isRefresh);
			} else {
				setNetResponse(cacheStr, isRefresh);
			}
		}
	}

	/**
	 * Parses a reply page into communityReplyList. A null model returns quietly; a parse exception
	 * shows a toast and returns. A refresh clears the list first even if the new page is empty.
	 */
	final void setNetResponse(String responseString, boolean isRefresh) {
		String decodedString = responseString;
		CommunityPostDetailResponseModel model = null;
		try {
			model = gson.fromJson(decodedString,
					CommunityPostDetailResponseModel.class);
			if (model == null) {
				return;
			}
		} catch (Exception e) {
			ToastUtil.show(getApplicationContext(),
					R.string.info_json_error, 1000);
			return;
		}
		if (null != model.res) {
			if (isRefresh && communityReplyList != null) {
				communityReplyList.clear();
			}
			// Empty pages leave requestCount alone, so load-more repeats the same page. Example:
			// requestCount 2, load-more asks page 3, it comes back empty, requestCount stays 2 and
			// the next pull asks page 3 again.
			if (model.res.reply.size() > 0) {
				if (isRefresh) {
					communityReplyList.addAll(model.res.reply);
					mNetRequestStateBean.hasData = model.res.reply
							.size() > 0;
					mNetRequestStateBean.requestCount = 0;
				} else {
					communityReplyList.addAll(model.res.reply);
					mNetRequestStateBean.hasData = model.res.reply
							.size() > 0;
					mNetRequestStateBean.requestCount = mNetRequestStateBean.requestCount + 1;
				}
			}
			mAdapter.notifyDataSetChanged();
			// info is replaced on every parsed page, including load-more, and the bottom bar is
			// recomputed from its times; header texts are only rebuilt on a refresh in live mode.
			info = model.res.info;
			if (null != info) {
				setUnlockState(getBottomShowState(info.start_time,
						info.end_time));
				if (isRefresh && !isRecommend) {
					updatePagedate();
				}
			} else {
				if (isRefresh && !isRecommend) {
					setUnlockState(getBottomShowState("", ""));
				}
			}

			// On refresh an empty list gets the footer notice, a non-empty one has it removed;
			// then, if a target reply was given, the list jumps to it.
			if (isRefresh) {
				if (communityReplyList.size() <= 0) {
					addFootNotice(true);
				} else {
					addFootNotice(false);
				}
				
				//当存在intentReplyId时候，跳转到回复位置
				if(!"zero".equals(intentReplyId)){
					runOnUiThread(new Runnable(){
	
						@Override
						public void run() {
							int position=getTargetPosition();
							if(lv!=null && position!=0)
							lv.setSelection(position);
						}});
				}
			}
		}
	}

	/**
	 * 
	 * @param start_time
	 * @param end_time
	 * @return 0:默认 1:底部显示评论框 2：底部显示解锁框 3：底部显示-回答结束框
	 */
	private int getBottomShowState(String start_time, String end_time) {
		// Returns 0 when either time is empty, -1 when a time cannot be parsed with pattern
		// yyyy-MM-dd HH:mm:ss, 3 once the end has passed, otherwise 1 or 2 by price and
		// permission. Example: start an hour ahead, end two hours ahead, price "5", permission "1"
		// gives 1; without permission it gives 2.
		int state = 0;
		if (!TextUtils.isEmpty(start_time) && !TextUtils.isEmpty(end_time)) {
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			try {
				Date dateStart = format.parse(start_time);
				Date dateEnd = format.parse(end_time);
				long time_start = dateStart.getTime();
				long time_end = dateEnd.getTime();
				long time_now = new Date().getTime();
				// A window of 1,000 ms or less, including an end earlier than the start, counts as
				// finished (state 3) whatever the current time.
				if (time_end - time_start <= 1000) {
					state = 3;
				} else {
					if (time_now >= time_end) {
						state = 3;
					} else if (time_now < time_start) {
						if (getPriceIsZero()) {
							state = 1;
						} else {
							if (hasPermiss()) {
								state = 1;
							} else {
								state = 2;
							}
						}
					} else if (time_now >= time_start
							&& time_now < time_end) {
						if (getPriceIsZero()) {
							state = 1;
						} else {
							if (hasPermiss()) {
								state = 1;
							} else {
								state = 2;
							}
						}
					} else {
						state = -1;
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
				state = -1;
			}
		} else {
			state = 0;
		}
		return state;
	}

	/**
	 * Compares the price text with "0" exactly, so "0.0" or an empty price counts as paid.
	 */
	private boolean getPriceIsZero() {
		return null != info && "0".equals(info.price);
	}

	/**
	 * Parses a recommendation page; the response is trimmed before parsing. On refresh the list is
	 * replaced and recommendPage set to 0; on load-more rows are appended and recommendPage
	 * advances only when the page is non-empty.
	 */
	final void setRecommendResponse(String responseString, boolean isRefresh) {
		String decodedString = responseString.trim();
		LiveListResponseModel model = null;
		try {
			model = gson.fromJson(decodedString,
					LiveListResponseModel.class);
			if (model == null) {
				return;
			}
		} catch (Exception e1) {
			ToastUtil.show(getApplicationContext(),
					R.string.info_json_error, 1000);
			return;
		}
		if (null != model.res) {
			if (isRefresh) {
				recommendList.clear();
				recommendList.addAll(model.res);
				recommendPage = 0;
			} else {
				recommendList.addAll(model.res);
				if (model.res.size() > 0) {
					recommendPage = recommendPage + 1;
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Copies info into the header views and the unlock label, replaces post_title with the server
	 * title, and records the first user's id as currentTeaderId, which the adapter passes to every
	 * reply item. With info null nothing changes, so the onResume call before any response is
	 * harmless.
	 */
	private void updatePagedate() {
		if (null != info) {
			setGoodNumber(false);
			tvTectureTitle.setText(info.title);
			post_title = info.title;
			tvUnlock.setText(info.price + "金砖解锁");
			tvAllReply.setText(info.reply_num);
			String teach_subject = "";
			String nickName = "";
			if (null != info.user) {
				if (info.user.size() > 0 && info.user.get(0) != null) {
					teach_subject = info.user.get(0).teach_subject;
					nickName = info.user.get(0).nickname;
					currentTeaderId = info.user.get(0).user_id;
				}
				tvTeacherNameSource.setText(new StringBuilder()
						.append(nickName).append(" | ").append(teach_subject)
						.toString());
			}

			if (mViewQuestionTopTime != null) {
				if (null != info) {
					mViewQuestionTopTime.setTime(info.start_time, info.end_time);
					mViewQuestionTopTime.setOnTopTimeChangeListener(this);
				}
			} else {
				if (mViewQuestionTopTime != null) {
					mViewQuestionTopTime.setTime("", "");
				}
			}
		}
	}

	/**
	 * With isAdd, the count is parsed, increased by one, formatted and written back into
	 * info.good_num from the label text; if parsing throws, the label is left as it was. Example:
	 * good_num "41" becomes label and good_num formatNumber("42").
	 */
	final void setGoodNumber(boolean isAdd) {
		if (isAdd) {
			if (null != info) {
				if (!TextUtils.isEmpty(info.good_num)) {
					try {
						int number = Integer.parseInt(info.good_num);
						tvGoodNumber
								.setText(AppUtils.formatNumber(String.valueOf(number + 1)));
						info.good_num = tvGoodNumber.getText().toString().trim();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					tvGoodNumber.setText("0");
				}
			} else {
				tvGoodNumber.setText("0");
			}
		} else {
			if (TextUtils.isEmpty(info.good_num)) {
				tvGoodNumber.setText("0");
			} else {
				tvGoodNumber.setText(AppUtils.formatNumber(info.good_num));
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The unlock popup gets price "0" when info has not loaded yet; unlocking needs a login
		// first.
		switch (v.getId()) {
		case R.id.tvBack:// 返回
			onBackPressed();
			break;
		case R.id.ivThreePoint: {
			PostOptionPopup mPostOptionPopup = new PostOptionPopup(this);
			mPostOptionPopup.setType(2);
			mPostOptionPopup.setListener(this);
			mPostOptionPopup.showAtLocation(
					findViewById(R.id.llMyContent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
					0, 0);
			break;
		}
		case R.id.tvUnlock: {
			if (checkLogin()) {
				UnlockPopup mUnlockPopup = new UnlockPopup(this);
				mUnlockPopup.setPrice(null==info?"0":info.price);
				mUnlockPopup.setListener(this);
				mUnlockPopup.showAtLocation(
						findViewById(R.id.llMyContent), Gravity.CENTER,
						0, 0);
			}
			break;
		}
		case R.id.llNotifyContent:// 消息通知
			clickNotifyContent();
			break;
		case R.id.RlGoodPost:// 点赞
			goodPost();
			break;
		// Switching back to the live tab always refetches page 0, while switching to
		// recommendations reuses a list already loaded; the like button is hidden on the recommend
		// tab.
		case R.id.tvShowLive:// 在场聊
			if (isRecommend) {
				setContentShowState(false);
				if (RlGoodPost.getVisibility() != View.VISIBLE) {
					RlGoodPost.setVisibility(View.VISIBLE);
				}
				initNetData(true, false, false, cbOrderByDesc.isChecked(),
						cbFloorHost.isChecked(), false,0);
			}
			break;
		case R.id.tvShowRecommend:// 相似推荐
			if (!isRecommend) {
				MobclickAgent.onEvent(getApplicationContext(),
						"similar_live");
				setContentShowState(true);
				if (RlGoodPost.getVisibility() != View.GONE) {
					RlGoodPost.setVisibility(View.GONE);
				}
				if (recommendList.size() > 0) {
					mAdapter.notifyDataSetChanged();

				} else {
					initNetData(true, true, false, cbOrderByDesc.isChecked(),
							cbFloorHost.isChecked(), false,0);
				}
			}
			break;
		}
	}

	/**
	 * Hides the banner first; the report popup opens only for a logged-in user when both a post id
	 * and a reply id are known, and the reply id is cleared afterwards so a second tap does
	 * nothing until a new type 1 notification.
	 */
	private void clickNotifyContent() {
		cancelCutDownTimer();
		setNotifyState(false);
		if (checkLogin()) {
			if (!TextUtils.isEmpty(post_id)
					&& !TextUtils.isEmpty(notify_reply_id)) {
				clearNotification(1);
				ReportPopup mReportPopup = new ReportPopup(this);
				mReportPopup.setData(mUserInfo.user_id, post_id,
						notify_reply_id, "1");
				mReportPopup.showAtLocation(
						findViewById(R.id.llMyContent), Gravity.CENTER,
						0, 0);
				notify_reply_id = "";
			}
		}
	}

	/**
	 * cancel() alone does not run onFinish, so it is called by hand to hide the banner.
	 */
	private void cancelCutDownTimer() {
		try {
			if (mMyCutDownTimer != null) {
				mMyCutDownTimer.cancel();
				mMyCutDownTimer.onFinish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the tab underline, the header controls and the bottom bar for the chosen mode and flips
	 * isRecommend. A new adapter is installed each time so the list starts without recycled views
	 * from the other mode, which the holder casts in getView rely on.
	 */
	private void setContentShowState(boolean isRecommend1) {
		if (isRecommend1) {
			tvShowLiveLine.setVisibility(View.INVISIBLE);
			tvShowRecommendLine.setVisibility(View.VISIBLE);
			rlLiveOptItem.setVisibility(View.GONE);
			viewLineHeader.setVisibility(View.GONE);
			rlBottom.setVisibility(View.GONE);
			this.isRecommend = true;
		} else {
			tvShowLiveLine.setVisibility(View.VISIBLE);
			tvShowRecommendLine.setVisibility(View.INVISIBLE);
			rlLiveOptItem.setVisibility(View.VISIBLE);
			viewLineHeader.setVisibility(View.VISIBLE);
			rlBottom.setVisibility(View.VISIBLE);
			this.isRecommend = false;
		}
		mAdapter = new MyAdapter();
		src_data.setAdapter(mAdapter);
	}

	/**
	 * Treats an empty user id as logged out and shows the login popup; callers stop when this
	 * returns false.
	 */
	private boolean checkLogin() {
		if (TextUtils.isEmpty(mUserInfo.user_id)) {
			PopupWindow mThirdLoginPopupWindow = getLoginPop(ThirdLoginActivity.ThiredLoginSource_MyIndexLogin);
			mThirdLoginPopupWindow.showAtLocation(
					findViewById(R.id.llMyContent), Gravity.CENTER,
					0, 0);
			mThirdLoginPopupWindow.update();
			return false;
		} else {
			return true;
		}
	}

	/**
	 * The like animation is started before the request and its failures are swallowed; the count
	 * only rises when the server reports success.
	 */
	private void goodPost() {
		MobclickAgent.onEvent(getApplicationContext(), "upvote_thread");
		if (checkLogin()) {
			try {
				int flag[] = new int[2];
				RlGoodPost.getLocationInWindow(flag);
				AppUtils.showPraiseAnim(this, mPeriscopeLayout, flag,
						AppUtils.dip2px(50.0F, getApplicationContext()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			AppUtils.praisePost(this, post_id, "", new AppUtils.OnPraiseOK() {

				@Override
				public void onSuccess() {
					setGoodNumber(true);
				}
			});
		}
	}

	/**
	 * Only type 1 starts the unlock payment; on success the page is reloaded and any picked
	 * pictures are dropped.
	 */
	@Override
	public void OnUnlockClick(int type) {
		switch (type) {
		case 1:
			AppUtils.unlockPost(this, "1", post_id,
					new AppUtils.OnPayForUnlockSuccess() {

						@Override
						public void onSuccess() {
							initNetData(true, false, false,
									cbOrderByDesc.isChecked(),
									cbFloorHost.isChecked(), false,0);
							clearPicSelectData();
						}

						@Override
						public void onFail() {

						}
					});
			break;

		default:
			break;
		}
	}

	/**
	 * Does not call the parent handler: an expanded input panel is collapsed first, and only from
	 * its default state does the screen leave through changeMainTab.
	 */
	@Override
	public void onBackPressed() {
		if (mInputViewTT != null) {
			LogUtil.d("mInputViewTT.isInputViewDefault():"
					+ mInputViewTT.isInputViewDefault());
			if (!mInputViewTT.isInputViewDefault()) {
				mInputViewTT.resetState(-1);
			} else {
				changeMainTab();
			}
		}
	}

	/**
	 * A missing or empty push extra just finishes; "isPush" opens the main screen and posts a tab
	 * event selecting tab 0 before finishing, since there may be no screen beneath this one.
	 */
	private void changeMainTab() {
		if (TextUtils.isEmpty(isPush)) {
			this.finish();
		} else if ("isPush".equals(isPush)) {
			startActivity(new Intent(this, MainActivity.class));
			onChangeHomaTabEvent onChangeHomaTabEvent = new onChangeHomaTabEvent();
			onChangeHomaTabEvent.tabIndex = 0;
			EventBus.getDefault().post(onChangeHomaTabEvent);
			finish();
		} else {
			finish();
		}
	}

	@Override
	public void onInputViewClick(int state, int pos, String content) {
		switch (state) {
		case 4:
		case 7:
			if (slectedPicPath.size() >= 5) {
				ToastUtil.show(getApplicationContext(), "最多只能选择5张图片哦",
						1000);
			} else {
				ImageSelectManager.getInstance().clear();
				startActivityForResult(new Intent(
						HandleQuestionActivity.this,
						PhotoWallTActivity.class),
						COMMUNITY_CODE_PICTURE);
			}
			break;
		case 8:
			if (null != slectedPicPath && slectedPicPath.size() > 0) {
				ArrayList<String> temp = new ArrayList<String>();
				for (String url : slectedPicPath) {
					if (!TextUtils.isEmpty(url)) {
						temp.add(url);
					}
				}
				MobclickAgent.onEvent(getApplicationContext(),
						"view_pic");
				Intent mIntent = new Intent(HandleQuestionActivity.this,
						CommunityPreviewPicActivity.class);
				mIntent.putStringArrayListExtra("imgs", temp);
				mIntent.putExtra("needLocation", true);
				mIntent.putExtra("isNetPic", false);
				mIntent.putExtra("index", pos);
				startActivity(mIntent);
			}
			break;
		case 6:
			final ConfirmDialog mConfirmDialog = new ConfirmDialog(
					HandleQuestionActivity.this,
					R.style.mydialog_dialog);
			mConfirmDialog.setMessage("要删除这张图片吗？");
			mConfirmDialog.setPosition(pos);
			mConfirmDialog.setListener(this);
			mConfirmDialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onInputViewClick(int state, int pos, Editable content) {
		switch (state) {
		case 3:
			if (!checkLogin()) {
				mInputViewTT.hideSoftKeyboard();
			} else {
				if (TextUtils.isEmpty(content)) {
					ToastUtil.show(getApplicationContext(), "请输入内容",
							1000);
				} else if (content.length() < 1) {
					ToastUtil.show(getApplicationContext(),
							"内容长度必须大于1个字符", 1000);
				} else if (content.length() > 300) {
					ToastUtil.show(getApplicationContext(),
							"内容长度必须小于于300个字符", 1000);
				} else {
					if (mInputViewTT != null)
						mInputViewTT.resetState(-1);

					if (slectedPicPath.size() > 0) {
						getStatusTip().show();
						uploadPicToServer(content);
					} else {
						initReplyData(content, true);
					}
				}
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onInputViewClick(int state, int pos, SpannableString content) {

	}

	/**
	 * Maps the reward prefixes, checked in the order 1, 10, 50, to type "1", "2" or "3"; text
	 * without one of these prefixes gives "".
	 */
	private String getRewardInfoType(String content) {
		if (content.toString().startsWith(
				getResources().getString(
						R.string.string_inputview_reward_1))) {
			return "1";
		} else if (content.toString().startsWith(
				getResources().getString(
						R.string.string_inputview_reward_10))) {
			return "2";
		} else if (content.toString().startsWith(
				getResources().getString(
						R.string.string_inputview_reward_50))) {
			return "3";
		} else {
			return "";
		}
	}

	/**
	 * Removes the first matching reward prefix, checked in the same order as getRewardInfoType,
	 * and leaves other text unchanged.
	 */
	private String getRewardInfoContent(String content) {
		if (content.toString().startsWith(
				getResources().getString(
						R.string.string_inputview_reward_1))) {
			content = content.substring(
					getResources().getString(
							R.string.string_inputview_reward_1).length(),
					content.length());
		} else if (content.toString().startsWith(
				getResources().getString(
						R.string.string_inputview_reward_10))) {
			content = content.substring(
					getResources().getString(
							R.string.string_inputview_reward_10).length(),
					content.length());
		} else if (content.toString().startsWith(
				getResources().getString(R.string.string_inputview_reward_50))) {
			content = content.substring(
					getResources().getString(
							R.string.string_inputview_reward_50)
							.length(), content.length());
		}
		return content;
	}

	/**
	 * Converts the emoji spans to message text, takes the reward type and strips its prefix,
	 * validates the rest again (empty or over 300 characters is refused), and posts the reply
	 * form. Nothing is sent offline or while isLoading is set.
	 */
	final void initReplyData(Editable content, boolean isEmoji) {
		if (!isLoading) {
			String liveType = "";
			String liveContent = ParseEmojiMsgUtil
					.convertToMsg(content, this);
			// 类型需根据去掉打赏前缀之前的内容判断
			liveType = getRewardInfoType(liveContent);
			liveContent = getRewardInfoContent(liveContent);
			LogUtil.d("livetype:" + liveType);
			LogUtil.d("liveContent:" + liveContent);
			if (TextUtils.isEmpty(liveContent)) {
				ToastUtil.show(this, "请输入内容！", 1000);
			} else if (liveContent.length() < 1) {
				ToastUtil.show(getApplicationContext(),
						"内容长度必须大于1个字符", 1000);
			} else if (liveContent.length() > 300) {
				ToastUtil.show(getApplicationContext(),
						"内容长度必须小于于300个字符", 1000);
			} else {
				final String urlStr = String.format(AppConstants.URL_POST_REPLY);
				LogUtil.d("urlStr:" + urlStr);
				if (AppUtils.isNetworkAvailable(getApplicationContext())) {
					String mImgIdStr = "";
					// Image ids from a finished upload, joined with "#"; empty when the reply has
					// no pictures.
					String img_s = getUploadImgIds();
					if (!TextUtils.isEmpty(img_s)) {
						mImgIdStr = img_s;
					} else {
						mImgIdStr = "";
					}
					// reply_id is empty, so the reply goes to the post itself; the user token is
					// added next to uid.
					HashMap<String, String> mHashMap = new HashMap<String, String>();
					mHashMap.put("uid", mUserInfo.user_id);
					mHashMap.put("gkptoken",
							AppUtils.getToken(mUserInfo.user_id));
					mHashMap.put("post_id", post_id);
					mHashMap.put("reply_id", "");
					mHashMap.put("content", liveContent);
					mHashMap.put("img", mImgIdStr);
					mHashMap.put("rtype", liveType);

					RequestManager.post(urlStr, mHashMap,
							new TextHttpResponseHandler() {
								@Override
								public void onStart() {
									showLoadingAnim();
									isLoading = true;
								}

								@Override
								public void onSuccess(int statusCode,
										Header[] headers,
										final String responseString) {
									new Thread(new Runnable() {
										@Override
										public void run() {
											CacheManager
													.getInstance(getApplicationContext())
													.saveCache(urlStr,
															responseString);
										}
									}).start();
									setReplyResponse(responseString);
									hideLoadingAnim();
									isLoading = false;
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers,
										String errorString, Throwable throwable) {
									isLoading = false;
									hideLoadingAnim();
								}

							});

				}

			}
		}
	}

	/**
	 * A reply counts as accepted only when errcode is "0" and state is not "0"; otherwise errmsg
	 * is shown. On success the input and picked pictures are cleared, a task popup may appear, and
	 * the new reply is merged into the list.
	 */
	final void setReplyResponse(String responseString) {
		String decodedString = responseString;
		CommunityPostDetailReplyResponseModel model = null;
		try {
			model = gson.fromJson(decodedString,
					CommunityPostDetailReplyResponseModel.class);
			if (model == null) {
				return;
			}
		} catch (Exception e) {
			ToastUtil.show(getApplicationContext(),
					R.string.info_json_error, 1000);
			return;
		}
		if (!"0".equals(model.errcode)) {
			ToastUtil.show(getApplicationContext(), model.errmsg,
					1000);
		} else {
			if ("0".equals(model.state)) {
				ToastUtil.show(getApplicationContext(), model.errmsg,
						1000);
			} else {
				if (null != model.ext_1 && model.ext_1.size() > 0
						&& null != model.ext_1.get(0)
						&& "1".equals(model.ext_1.get(0).show_task)) {
					TaskRewardPopup mTaskRewardPopup = new TaskRewardPopup(
							this);
					mTaskRewardPopup.setData(
							model.ext_1.get(0).task_process, false);
					mTaskRewardPopup.showAtLocation(
							findViewById(R.id.llMyContent),
							Gravity.CENTER, 0, 0);
				}
				if (model.res.size() > 0) {// 回复帖子成功
					if (mInputViewTT != null) {
						mInputViewTT
								.clearContent();
					}
					ToastUtil.show(getApplicationContext(), "回复成功",
							1000);
					clearPicSelectData();
					mInputViewTT.setSelectedPics(slectedPicPath,
							true);
					// isLoading is cleared so the forced reload is not skipped; unchecking the box
					// also fires onCheckedChanged, which asks for the unfiltered list as well.
					if (cbFloorHost.isChecked()) {
						isLoading = false;
						cbFloorHost.setChecked(false);
						initNetData(true, false, true, cbOrderByDesc.isChecked(),
								false, false,0);
					} else {
						// In descending mode the new reply is appended and the list scrolls to the
						// end; otherwise it is inserted at the top and the list scrolls to the
						// start.
						if (cbOrderByDesc.isChecked()) {
							addToLacalList(model.res.get(0),false);
							if (communityReplyList.size() > 0) {  
								addFootNotice(false);
							} else {
								addFootNotice(false);
							}
							mAdapter.notifyDataSetChanged();
							scorllToLastPosition();
						} else {
							addToLacalList(model.res.get(0),true);
							if (communityReplyList.size() > 0) {
								addFootNotice(false);
							} else {
								addFootNotice(true);
							}
							mAdapter.notifyDataSetChanged();
							scorllToFirstPosition();
						}
					}
				}
			}
		}
	}

	private void scorllToFirstPosition() {
		if (null != lv) {
			lv.setSelection(0);
		}
	}

	private void scorllToLastPosition() {
		if (null != communityReplyList) {
			int position = getLastPosition();
			if (null != lv) {
				lv.setSelection(position);
			}
		}
	}

	/**
	 * Returns the list row of the reply whose id matches intentReplyId, offset by two for the rows
	 * ahead of the adapter data (the same offset onItemClick removes). Returns 0, meaning no jump,
	 * when no reply matches or the list holds one reply or none.
	 */
	protected int getTargetPosition(){
		int position=0;
		if (null != communityReplyList && communityReplyList.size()>1) {
			for(int i=0;i<communityReplyList.size();i++){
				CommunityPostDetaiReplylModel mCommunityPostDetaiReplylModel=communityReplyList.get(i);
				if(null!=mCommunityPostDetaiReplylModel 
						&& intentReplyId.equals(mCommunityPostDetaiReplylModel.id)){
					return i+2;
				}
			}
		}
		return position;
	}
	
	/**
	 * Returns the reply count as the row to scroll to, or 0 when there is one reply or none.
	 */
	private int getLastPosition() {
		int position = 0;
		if (null != communityReplyList && communityReplyList.size() > 1) {
			position = communityReplyList.size();
		}
		return position;
	}

	/**
	 * Resets the local selection, the upload results and both shared selection singletons
	 * together, so a later picker session starts empty.
	 */
	private void clearPicSelectData() {
		slectedPicPath.clear();
		upLoadSuccesssMap.clear();
		ImageSelectManager.getInstance().clear();
		PicSelectCache.getInstance().clear();
	}


	/**
	 * A reply_id of "0" is a top-level reply and is inserted at the top or appended. Otherwise it
	 * is nested at the end of the parent's reply list, created if null, with the current user's
	 * nickname, avatar and id set as its user; if no parent with that id is loaded it is placed
	 * like a top-level reply.
	 */
	private void addToLacalList(CommunityPostDetaiReplylModel mCommunityPostDetaiReplylModel, boolean needToTop) {
		if(null != communityReplyList){
			if("0".equals(mCommunityPostDetaiReplylModel.reply_id)){
				if(needToTop){
				communityReplyList.add(0,mCommunityPostDetaiReplylModel);
				}else{
					communityReplyList.add(mCommunityPostDetaiReplylModel);
				}
			}else{
				int index = getMatchIndex(mCommunityPostDetaiReplylModel.reply_id);
				if(index!=-1){
					List<UserInfoModelNew> mUserInfoModelNewList = new ArrayList<UserInfoModelNew>();
					UserInfoModelNew mUserInfoModelNew = new UserInfoModelNew();
					mUserInfoModelNew.nickname = mUserInfo.nickname;
					mUserInfoModelNew.avatar = mUserInfo.openpic;
					mUserInfoModelNew.user_id = mUserInfo.user_id ;
					mUserInfoModelNewList.add(mUserInfoModelNew);
					mCommunityPostDetaiReplylModel.user = mUserInfoModelNewList;
					if(null != communityReplyList.get(index).reply){
						communityReplyList.get(index).reply.add(communityReplyList.get(index).reply.size(), mCommunityPostDetaiReplylModel);
				    }else{
				    	ArrayList<CommunityPostDetaiReplylModel> mLocalList = new ArrayList<CommunityPostDetaiReplylModel>();
						communityReplyList.get(index).reply = mLocalList;
					    communityReplyList.get(index).reply.add(0, mCommunityPostDetaiReplylModel);
				    }
				}else{
					if(needToTop){
					communityReplyList.add(0,mCommunityPostDetaiReplylModel);
					}else{
						communityReplyList.add(mCommunityPostDetaiReplylModel);
					}
				}
			}
		}
	}

	/**
	 * Returns the index of the first top-level reply whose id equals the given reply id, or -1
	 * when none matches or the list is empty or null.
	 */
	private int getMatchIndex(String mReply_id) {
		int index = -1;
		if (null == communityReplyList) {
			index = -1;
		} else {
			if (communityReplyList.size() > 0) {
				for (int i = 0; i < communityReplyList.size(); i++) {
					if (mReply_id.equals(communityReplyList.get(i).id)) {
						return i;
					}
				}
			}
		}
		return index;
	}

	/**
	 * Keys are sorted so ids follow the picture order, not hash order. Example: {1 → "b", 0 → "a",
	 * 2 → "c"} gives "a#b#c"; the trailing "#" is cut off and an empty map gives "".
	 */
	private String getUploadImgIds() {
		String img_s = "";
		if (upLoadSuccesssMap != null && upLoadSuccesssMap.size() > 0) {
			Object[] key_arry = upLoadSuccesssMap.keySet().toArray();
			Arrays.sort(key_arry);
			for (int i = 0; i < key_arry.length; i++) {
				int key = (Integer) key_arry[i];
				String img_id = upLoadSuccesssMap.get(key);
				LogUtil.d(key + "       " + img_id);
				img_s += img_id + "#";
			}
		}
		if (img_s.endsWith("#"))
			img_s = img_s.substring(0, img_s.length() - 1);
		return img_s;
	}

	/**
	 * Each picture is rotated by its stored orientation, saved as temp-uploadpic<i>.jpg in the
	 * cache folder and uploaded with its index i as the request tag. Uploads run in parallel and
	 * isLoading stays set until they report back.
	 */
	private void uploadPicToServer(final Editable content) {
		upLoadSuccesssMap.clear();
		if (slectedPicPath.size() > 0) {
			isLoading = true;
			for (int i = 0; i < slectedPicPath.size(); i++) {
				String path = slectedPicPath.get(i);
				Bitmap bm = AppUtils.rotateBitmap(AppUtils.readPictureDegree(path),
						AppUtils.decodeBitmap(path));
				AppUtils.saveBitmap(getApplicationContext(), bm,
						new StringBuilder().append("temp-uploadpic").append(i)
								.append(".jpg").toString());
				path = AppUtils.getCacheFilePath(
						getApplicationContext(), new StringBuilder()
								.append("temp-uploadpic").append(i)
								.append(".jpg").toString());
				ImageUploadManager.getInstance().init(getApplicationContext());
				ImageUploadManager.getInstance().upload(this, path, i, 1,
						new ImageUploadManager.UploadImgeCallBack() {
							@Override
							public void onUploadSuccess(int what, String img_id) {
								// The reply is sent only once every selected picture has an id. A
								// failure clears isLoading and hides the tip without sending, and
								// earlier ids stay in the map until the next upload clears it.
								upLoadSuccesssMap.put(what, img_id);
								if (upLoadSuccesssMap.size() == slectedPicPath
										.size()) {
									LogUtil.d("图片上传成功！");
									isLoading = false;
									getStatusTip().hide();
									initReplyData(content, false);
								}
							}

							@Override
							public void onUploadFailure(int what, String error) {
								isLoading = false;
								getStatusTip().hide();
							}

						});

			}
		}
	}

	/**
	 * Needs a login and a network; the success callback does nothing extra here.
	 */
	private void reportPost(String post_id1, String reply_id) {
		if (checkLogin()) {
			if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
				ToastUtil.show(getApplicationContext(),
						R.string.has_no_network, 1000);
			} else {
				AppUtils.reportPost(this, post_id1, reply_id,
						new AppUtils.OnReport() {
							@Override
							public void onReportSuccess() {

							}
						});
			}
		}
	}

	/**
	 * Fills the share fields inherited from the base activity (title from the post content, link
	 * from the share base URL plus post id) before building the share popup, which reads them.
	 */
	private void sharePost() {
		if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
			ToastUtil.show(getApplicationContext(),
					R.string.has_no_network, 1000);
		} else {
			MobclickAgent.onEvent(getApplicationContext(),
					"share_thread");
			shareTitle = info == null ? "" : info.content;
			shareNotDownADRESS = new StringBuilder()
					.append(AppConstants.URL_SHARE_POST).append(post_id)
					.toString();
			shareImage = "";
			shareNewAppTitle = AppConstants.SHARE_APP_TITLE;
			shareLoginPop = getShareLogin(this);
			shareLoginPop.showAtLocation(
					findViewById(R.id.llMyContent), Gravity.CENTER,
					0, 0);
			shareLoginPop.update();
		}
	}

	/**
	 * Adds the default client, version, app type and device id headers; any exception is ignored
	 * so startup continues without them.
	 */
	public void setBaseHttpClientHeader() {
		try {
			RequestManager.addHeader("User-Agent", "android");
			RequestManager.addHeader("GK_VERSION", new StringBuilder()
					.append(VersionUtil.getVersion(this)).toString());
			RequestManager.addHeader("GK_APPTYPE", "1");
			RequestManager.addHeader("GK_UUID",
					AppUtils.getUuid(getApplicationContext()));
		} catch (Exception e) {
		}
	}

	/**
	 * Each share outcome closes the popup, shows a toast and hides the failure view.
	 */
	@Override
	public void OnShareCancel(Platform mParame) {
		OnPopClose();
		ToastUtil.show(getApplicationContext(), "取消分享！", 1000);
		getLoadingFailreView().hide();
	}

	@Override
	public void OnShareError(Platform mParame, String errorMsg) {
		OnPopClose();
		ToastUtil.show(getApplicationContext(), errorMsg, 1000);
		getLoadingFailreView().hide();
	}

	@Override
	public void OnShareComplete(Platform mParame) {
		OnPopClose();
		ToastUtil.show(getApplicationContext(), "分享成功！", 1000);
		getLoadingFailreView().hide();
	}

	@Override
	public void OnPopClose() {
		try {
			if (null != shareLoginPop) {
				shareLoginPop.dismiss();
				shareLoginPop = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		getLoadingFailreView().hide();
	}

	@Override
	public void OnPostOptClick(int type) {
		switch (type) {
		case 3:// 分享
			sharePost();
			break;

		case 0:// 举报
			reportPost(post_id, "");
			break;
		default:
			break;
		}
	}

	/**
	 * Only the picture request is handled, and resultCode is not checked; newly picked paths are
	 * appended, the input view is refreshed, and the shared cache is refilled with the full local
	 * list.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case COMMUNITY_CODE_PICTURE:// 选择图片返回
			if (slectedPicPath != null
					&& ImageSelectManager.getInstance().getSelectedPaths() != null) {
				if (ImageSelectManager.getInstance().getSelectedPaths().size() > 0) {
					slectedPicPath.addAll((List<String>) ImageSelectManager
							.getInstance().getSelectedPaths());
				}
				mInputViewTT.setSelectedPics(slectedPicPath, false);
				ImageSelectManager.getInstance().clear();
				PicSelectCache.getInstance().clear();
				PicSelectCache.getInstance().setPaths(slectedPicPath);
			}
			break;
		}
	}

	/**
	 * Both toggles refresh page 0 with a forced request, so the result is neither cached nor
	 * replaced by cached data on failure; the order toggle also relabels itself.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.cbFloorHost:
			MobclickAgent.onEvent(getApplicationContext(),
					"only_teacher");
			setFloorHostIcon();
			initNetData(true, false, true, cbOrderByDesc.isChecked(),
					isChecked, false,0);
			break;
		case R.id.cbOrderByDesc:
			MobclickAgent.onEvent(getApplicationContext(),
					"order");
			setOrderByDescIcon();
			initNetData(true, false, true, isChecked,
					cbFloorHost.isChecked(), false,0);
			if (!cbOrderByDesc.isChecked()) {
				cbOrderByDesc.setText("正序");
			} else {
				cbOrderByDesc.setText("倒序");
			}
			break;
		default:
			break;
		}

	}

	private void setOrderByDescIcon() {
		if (cbOrderByDesc.isChecked()) {
			cbOrderByDescIcon
					.setImageResource(R.drawable.icon_order_desc_checked);
		} else {
			cbOrderByDescIcon
					.setImageResource(R.drawable.icon_order_desc_unchecked);
		}
	}

	private void setFloorHostIcon() {
		if (cbFloorHost.isChecked()) {
			cbFloorHostIcon.setImageResource(R.drawable.icon_floor_checked);
		} else {
			cbFloorHostIcon.setImageResource(R.drawable.icon_floor_unchecked);
		}
	}

	/**
	 * The list position is reduced by two to index the adapter's list. A recommendation of type
	 * "1" opens this screen again for that post with no target reply; other types show a tip
	 * dialog. In live mode a tap only collapses the input panel.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		position = position - 2;
		if (isRecommend) {
			if (recommendList != null && position >= 0
					&& position < recommendList.size()) {
				if (null != recommendList.get(position)) {
					if ("1".equals(recommendList
							.get(position).type)) {
						Intent mIntent = new Intent(HandleQuestionActivity.this,
								HandleQuestionActivity.class);
						mIntent.putExtra("post_id",
								recommendList.get(position).post_id);
						mIntent.putExtra("post_title", "");
						mIntent.putExtra(FLAG_INTENTREPLYID, "zero");
						mIntent.putExtra(FLAG_INTENTREPLYREPLYID, "zero");
						startActivity(mIntent);
					} else {
						new TipDialog(HandleQuestionActivity.this,
								R.style.mydialog_dialog).show();
					}
				}
			}
		} else {
			if (!isRecommend) {
				if (mInputViewTT != null && !mInputViewTT.isInputViewDefault()) {
					mInputViewTT.resetState(-1);
				}
			}
		}

	}

	/**
	 * Reads isRecommend on each call to choose the list and item view type; getItem and getItemId
	 * both return the position.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (isRecommend) {
				if (recommendList != null) {
					return recommendList.size();
				}
			} else {
				if (communityReplyList != null)
					return communityReplyList.size();
			}
			return 0;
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
			// Relies on views of the other mode never being recycled here, which
			// setContentShowState ensures by installing a new adapter on each switch.
			if (isRecommend) {
				ViewHolder1 holder = null;
				if (convertView == null) {
					holder = new ViewHolder1();
					ViewLiveItem view = new ViewLiveItem(HandleQuestionActivity.this);
					holder.mViewLiveItem = view;
					view.setTag(holder);
					convertView = view;
				} else {
					holder = (ViewHolder1) convertView.getTag();
				}
				LiveListModel mLiveListModel = recommendList.get(position);
				if (mLiveListModel != null) {
					holder.mViewLiveItem.setLayoutParams(1);
					holder.mViewLiveItem.setData(0, mLiveListModel);
				}
			} else {
				ViewHolder2 holder = null;
				if (convertView == null) {
					holder = new ViewHolder2();
					ViewHandleQuestionLiveItem view = new ViewHandleQuestionLiveItem(
							HandleQuestionActivity.this);
					holder.mViewHandleQuestion = view;
					view.setTag(holder);
					convertView = view;
				} else {
					holder = (ViewHolder2) convertView.getTag();
				}
				CommunityPostDetaiReplylModel mCommunityPostDetaiReplylModel = communityReplyList
						.get(position);
				if (null != mCommunityPostDetaiReplylModel) {
					holder.mViewHandleQuestion.setData(mCommunityPostDetaiReplylModel,currentTeaderId,intentReplyReplyId,itemWidth);
				}
			}
			return convertView;
		}

		class ViewHolder2 {
			ViewHandleQuestionLiveItem mViewHandleQuestion;
		}

		class ViewHolder1 {
			ViewLiveItem mViewLiveItem;
		}

	}

	/**
	 * Type 3 from the countdown view switches the bottom bar to the finished state; other types
	 * are ignored.
	 */
	@Override
	public void onTopTimeChange(int type, long time) {
		switch (type) {
		case 3:
			setUnlockState(3);
			break;

		default:
			break;
		}
	}

	/**
	 * Detaches every listener set in initListener, with null checks for fields that may not have
	 * been found.
	 */
	private void unRegisterListener() {
		findViewById(R.id.tvBack).setOnClickListener(null);
		findViewById(R.id.tvUnlock).setOnClickListener(null);
		if (null != RlGoodPost) {
			RlGoodPost.setOnClickListener(null);
		}
		if (null != ivThreePoint) {
			ivThreePoint.setOnClickListener(null);
		}
		if (null != tvShowRecommend) {
			tvShowRecommend.setOnClickListener(null);
		}

		if (null != tvShowLive) {
			tvShowLive.setOnClickListener(null);
		}

		if (null != llNotifyContent) {
			llNotifyContent.setOnClickListener(null);
		}

		if (null != rlLivwEnd) {
			rlLivwEnd.setOnClickListener(null);
		}
		if (null != cbOrderByDesc) {
			cbOrderByDesc.setOnCheckedChangeListener(null);
		}
		if (null != cbFloorHost) {
			cbFloorHost.setOnCheckedChangeListener(null);
		}

		if (null != src_data) {
			src_data.setOnItemClickListener(null);
		}

		if (null != mFloatKeyboardMonitor) {
			mFloatKeyboardMonitor.setOnKeyBoardStateChangeListener(null);
		}

		if (null != src_data) {
			src_data.getRefreshableView().setOnScrollListener(null);
		}
	}

	/**
	 * Building an instance shows the banner, and onFinish hides it; onTick does nothing, so the
	 * banner simply stays for the whole period.
	 */
	class MyCutDownTimer extends CountDownTimer {// 计算的时间长度 countDownInterval倒计时的间隔
		public MyCutDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setNotifyState(true);
				}
			});

		}

		@Override
		public void onFinish() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setNotifyState(false);
				}
			});
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}
	}

	@Override
	public void onResume() {
		updatePagedate();
		super.onResume();
	}

	@Override
	protected void onStop() {
		if(mViewQuestionTopTime!=null){
			mViewQuestionTopTime.stop();
			mViewQuestionTopTime.setOnTopTimeChangeListener(null);
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		try {
			if(mViewQuestionTopTime!=null){
				mViewQuestionTopTime.stop();
				mViewQuestionTopTime.setOnTopTimeChangeListener(null);
			}
			EventBus.getDefault().unregister(this);
			RequestManager.cancelAll();
			clearPicSelectData();
			unRegisterListener();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	final void showLoadingAnim() {
		if (mStatusTip2 != null) {
			mStatusTip2.show();
		}
	}

	final void hideLoadingAnim() {
		if (mStatusTip2 != null) {
			mStatusTip2.hide();
		}
	}

	@Override
	public void onCancelFocusClick(int type, int pos) {
		switch (type) {
		case 1:
			slectedPicPath.remove(pos);
			if (mInputViewTT != null)
				mInputViewTT.setSelectedPics(slectedPicPath, true);
			PicSelectCache.getInstance().clear();
			PicSelectCache.getInstance().setPaths(slectedPicPath);
			break;
		default:
			break;
		}
	}

	/**
	 * Inflates the footer once and reuses it. When showing, it is removed first if already
	 * attached so it is never added twice.
	 */
	private void addFootNotice(boolean istrue) {
		if (footView == null) {
			footView = LayoutInflater.from(HandleQuestionActivity.this).inflate(
					R.layout.view_foot_notice, null);
		}
		if (istrue) {
			if (footView.getParent() != null) {
				lv.removeFooterView(footView);
			}
			lv.addFooterView(footView);
		} else {
			lv.removeFooterView(footView);
		}

	}

}
