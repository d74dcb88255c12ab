/*
 * Builds the home screen. After the views and listeners are wired, it requests the index JSON,
 * first rendering a cached copy for logged-in users. The parsed payload fills an endlessly looping
 * ad banner with dot indicators, live and teacher rows, a red-envelope icon, a speed-news line and
 * a tool grid. A single-thread scheduler increments currentIndex every tick and messages mHandler,
 * which moves the pager on the main thread. Taps become Intents or an EventBus tab-change event,
 * many of them gated by checkLogin, and the daily-login and force-update checks run once from
 * onCreate.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.BaseInfo.RequestCallback;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.Constant;
import com.jalsaza.universitystrategy.GKApplication;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.BrowserActivity;
import com.jalsaza.universitystrategy.activity.BrushGameCameraActivity;
import com.jalsaza.universitystrategy.activity.CommunityHotTopicActivity;
import com.jalsaza.universitystrategy.activity.CommunityPostDetailActivity;
import com.jalsaza.universitystrategy.activity.CommunitySendPostActivity;
import com.jalsaza.universitystrategy.activity.CommunityTeacherUserCenterActivity;
import com.jalsaza.universitystrategy.activity.ForecastActivity;
import com.jalsaza.universitystrategy.activity.HandleQuestionActivity;
import com.jalsaza.universitystrategy.activity.IndexSchoolRankActivity;
import com.jalsaza.universitystrategy.activity.LiveListActivity;
import com.jalsaza.universitystrategy.activity.MainActivity;
import com.jalsaza.universitystrategy.activity.MajorQueryActivity;
import com.jalsaza.universitystrategy.activity.NewsIndexActivity;
import com.jalsaza.universitystrategy.activity.TeacherListActivity;
import com.jalsaza.universitystrategy.activity.ThirdLoginActivity;
import com.jalsaza.universitystrategy.activity.UserBindPhoneActivity;
import com.jalsaza.universitystrategy.activity.UserBrushFaceActivity;
import com.jalsaza.universitystrategy.activity.UserCompletePersonalInfoActivity;
import com.jalsaza.universitystrategy.model.EventBusModel.OnChangeHomaTabEvent;
import com.jalsaza.universitystrategy.model.MyInterface.IIndexViewPagerInitData;
import com.jalsaza.universitystrategy.model.MyInterface.StringResulCallback;
import com.jalsaza.universitystrategy.model.interfaceModel.DayLoginResModel;
import com.jalsaza.universitystrategy.model.interfaceModel.ForceUpdateResModel;
import com.jalsaza.universitystrategy.model.interfaceModel.ForceUpdateResModel.ForceUpdateModel;
import com.jalsaza.universitystrategy.model.interfaceModel.FunctionIconBean;
import com.jalsaza.universitystrategy.model.interfaceModel.IndexResponseModel;
import com.jalsaza.universitystrategy.model.interfaceModel.IndexResponseModel.ResBean;
import com.jalsaza.universitystrategy.model.interfaceModel.IndexResponseModel.ResBean.RedbagBean;
import com.jalsaza.universitystrategy.model.interfaceModel.IndexResponseModel.ResBean.TopAdBean;
import com.jalsaza.universitystrategy.model.interfaceModel.IndexSpeedNewsModel;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.LiveListModel;
import com.jalsaza.universitystrategy.model.interfaceModel.TeacherListModel2;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.util.CacheManager;
import com.jalsaza.universitystrategy.util.TimeUtil;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.LogUtil;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jalsaza.universitystrategy.widget.ForceUpdateDialog;
import com.jalsaza.universitystrategy.widget.MyGridView;
import com.jalsaza.universitystrategy.widget.NetImageView;
import com.jalsaza.universitystrategy.widget.TipDialog;
import com.jalsaza.universitystrategy.widget.IconMenuPopup;
import com.jalsaza.universitystrategy.widget.ToastUtil;
import com.jalsaza.universitystrategy.widget.ViewLiveItem;
import com.jalsaza.universitystrategy.widget.ViewTeacherItem;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 首页
 */
public class IndexActivity extends mBaseActivity implements
		OnPageChangeListener, OnClickListener, OnItemClickListener,
		IIndexViewPagerInitData {
	/**
	 * Banner pager. Its adapter reports Integer.MAX_VALUE pages and maps each position onto
	 * picList with modulo, so both swipes and auto-scroll run past the last ad.
	 */
	ViewPager mViewPager;
	/**
	 * Holds one dot view per top ad. updatePage rebuilds the dots and setEmotionPagerStata
	 * highlights the one at the current ad index.
	 */
	private LinearLayout llVpPoint;
	PullToRefreshScrollView src_data;
	private MyGridView gvTools;
	private LinearLayout llLiveContent;
	private LinearLayout llTeacherContent;
	/**
	 * Ads read by MyPagerAdapter. updatePage clears and refills this same list instance rather
	 * than replacing it, so the adapter always sees the latest ads.
	 */
	private List<TopAdBean> picList;
	private IndexResponseModel response = null;
	private MyPagerAdapter mPagerAdapter;
	private MyToolAdapter mToolAdapter;
	private TextView tvSpeedNesTitle;
	private TextView tvIndexTitle;
	/**
	 * Pixel height given to every tool grid cell. It is computed once in init from the screen
	 * width.
	 */
	private int toolItemHeight;
	private IconMenuPopup titlePopup;
	private ImageView ivGrabRedEnvelope;
	/**
	 * Last payload passed to updatePage. The live, teacher, red-envelope and speed-news click
	 * handlers read from it, so a tap before any data has been rendered does nothing.
	 */
	private ResBean res;
	/**
	 * Backing list of MyToolAdapter, cleared and refilled in place from res.function_icon.
	 */
	private List<FunctionIconBean> toosList;
	public static String SELECT_AREA_SELECTID = "SELECT_AREA_SELECTID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The setup calls below depend on their order. initLayout looks up the views that
		// initListener and initData use, and initData starts the first load.
		setContentView(R.layout.avtivity_index);
		super.onCreate(savedInstanceState);
		// Any Exception or Error thrown during setup is printed and swallowed. The activity then
		// stays open with whatever was set up before the failure.
		try {
			MainActivity.addMonitort(IndexActivity.this);
			init();
			initLayout();
			initListener();
			initData();
			userDayLogin();
			initForceUpdate();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	private void userDayLogin() {
		// The callback reads the JSON only when resul is true. A parse exception or a null model
		// ends it without any message.
		AppUtils.checkDayLogin(this, new StringResulCallback() {

			@Override
			public void onStringResul(String json, boolean resul) {
				LogUtil.log("每日登陆" + json);
				if (resul) {
					DayLoginResModel dayLoginResponseModel;
					try {
						Gson gson = IndexActivity.gson;
						dayLoginResponseModel = gson.fromJson(json,
								DayLoginResModel.class);
						if (dayLoginResponseModel == null) {
							return;
						}
					} catch (Exception e) {
						return;
					}

					// The task notice needs errcode "0", a state other than "0", a non-null ext_1
					// and show_task "1". For example, errcode "0", state "1" and show_task "1"
					// show it with ext_1.task_process.
					if ("0".equals(dayLoginResponseModel.errcode)
							&& !"0".equals(dayLoginResponseModel.state)
							&& dayLoginResponseModel.ext_1 != null
							&& "1".equals(dayLoginResponseModel.ext_1.show_task)) {
						CommonUtils.showTaskFinishNotice(getApplicationContext(),
								2, 5,
								dayLoginResponseModel.ext_1.task_process);
					}

				}
			}
		});
	}

	private void init() {
		// This is a quarter of the screen width minus two 0.5dp borders. For example, 1080px at a
		// density where 0.5dp is 1px gives 270 - 2 = 268px.
		this.toolItemHeight = AppUtils.getScreenWidth(this) / 4
				- AppUtils.dip2px(0.5f, getApplicationContext()) * 2;
	}

	/**
	 * 检查强制升级政策
	 */
	private void initForceUpdate() {
		// A parse failure or null model shows the JSON-error toast, and a non-zero errcode shows
		// the server's errmsg. Any other reply goes to showForceUpdate.
		AppUtils.checkForceUpdate(IndexActivity.this,
				new StringResulCallback() {

					@Override
					public void onStringResul(String json, boolean resul) {
						if (resul) {
							ForceUpdateResModel forceUpdateResponseModel;
							try {
								Gson gson = new GsonBuilder().create();
								forceUpdateResponseModel = gson.fromJson(json,
										ForceUpdateResModel.class);
							} catch (Exception e) {
								ToastUtil.show(IndexActivity.this,
										R.string.info_json_error,
										1000);
								return;
							}
							if (forceUpdateResponseModel == null) {
								ToastUtil.show(IndexActivity.this,
										R.string.info_json_error,
										1000);
								return;
							}

							if (!"0".equals(forceUpdateResponseModel.errcode)) {
								ToastUtil.show(IndexActivity.this,
										forceUpdateResponseModel.errmsg,
										1000);
							} else {
								if (forceUpdateResponseModel.res != null
										&& "1".equals(forceUpdateResponseModel.res.type)) {

								}
								// This runs for every errcode "0" reply whatever res.type is. The
								// download check inside showForceUpdate is the only filter.
								showForceUpdate(forceUpdateResponseModel.res);
							}
						}
					}
				});
	}

	protected void showForceUpdate(ForceUpdateModel res) {
		// The dialog appears only when the model carries a non-empty download value. A null model
		// or empty download changes nothing.
		if (res != null && !TextUtils.isEmpty(res.download)) {
			ForceUpdateDialog dialog = new ForceUpdateDialog(this);
			dialog.setModel(res);
			dialog.show();
		}
	}

	private void initLayout() {
		// The popup menu is built first. From here on titlePopup is non-null for onClick and
		// onTouchEvent.
		initDataAddMenu();
		src_data = (PullToRefreshScrollView) findViewById(R.id.src_data);
		// Only pull-down refresh is enabled, which matches the empty onPullUpToRefresh below.
		src_data.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		gvTools = (MyGridView) findViewById(R.id.gvTools);
		llLiveContent = (LinearLayout) findViewById(R.id.llLiveContent);
		llTeacherContent = (LinearLayout) findViewById(R.id.llTeacherContent);
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);
		tvSpeedNesTitle = (TextView) findViewById(R.id.tvSpeedNesTitle);
		tvIndexTitle = (TextView) findViewById(R.id.tvIndexTitle);
		llVpPoint = (LinearLayout) findViewById(R.id.llVpPoint);
		ivGrabRedEnvelope = (ImageView) findViewById(R.id.ivGrabRedEnvelope);
	}

	private void initListener() {
		src_data.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase refreshView) {
				// A pull made while a request is in flight starts nothing new; the spinner is
				// later closed by that request's callbacks.
				if (!isLoading) {
					loadData();
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase refreshView) {

			}
		});
		gvTools.setOnItemClickListener(this);
		findViewById(R.id.ivLiveList).setOnClickListener(this);
		findViewById(R.id.ivTeacherList).setOnClickListener(this);
		findViewById(R.id.ivAddmenu).setOnClickListener(this);
		ivGrabRedEnvelope.setOnClickListener(this);
		findViewById(R.id.ivHeadLines).setOnClickListener(this);
		findViewById(R.id.llExpressNews).setOnClickListener(this);
		// Swipes report through onPageSelected, which keeps currentIndex and the dots in step with
		// the page shown.
		mViewPager.setOnPageChangeListener(this);
	}

	private void initData() {
		picList = new ArrayList<TopAdBean>();
		mPagerAdapter = new MyPagerAdapter();
		// The adapter is attached while picList is still empty. updatePage attaches it again once
		// ads have been loaded.
		mViewPager.setAdapter(mPagerAdapter);
		toosList = new ArrayList<FunctionIconBean>();
		mToolAdapter = new MyToolAdapter();
		gvTools.setAdapter(mToolAdapter);
		// The load is requested before the scheduler starts. The first auto-scroll tick therefore
		// comes a fixed delay after the request is sent, not after the data arrives.
		loadData();
		// Only the scheduler thread runs ViewPagerTask, which never touches views itself.
		// onDestroy shuts this executor down.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// 每隔5秒轮播一次图片
		scheduledExecutorService.scheduleWithFixedDelay(new ViewPagerTask(), 5,
				5, TimeUnit.SECONDS);

	}

	/** 设置指示器的显示状态 */
	private void setEmotionPagerStata(int index) {
		// An index equal to or beyond the dot count is ignored and all dots stay as they are.
		// Otherwise exactly the dot at index gets the selected drawable and every other dot the
		// normal one.
		if (llVpPoint != null) {
			int childCount = llVpPoint.getChildCount();
			if (index < childCount) {
				for (int i = 0; i < childCount; i++) {
					View childview = llVpPoint.getChildAt(i);
					if (i == index) {
						childview
								.setBackgroundResource(R.drawable.icon_index_banner_selected);
					} else {
						childview
								.setBackgroundResource(R.drawable.icon_index_banner_normal);
					}
				}
			}
		}
	}

	/**
	 * Set true in the request's onStart and false in onFinsh. It stops loadData and
	 * pull-to-refresh from starting overlapping requests.
	 */
	boolean isLoading = false;
	/**
	 * True when cached JSON for the index URL was found in this load. It keeps the progress tip
	 * hidden and suppresses the offline error toast.
	 */
	boolean hasCache = false;

	final void loadData() {
		if (!isLoading) {
			final String url = Constant.URL_INDEX_INTERFACE;
			LogUtil.log("首页：" + url);
			// The cache is read only for logged-in users. A guest always waits for the network
			// and, when offline, gets the error path.
			if (GKApplication.getInstance().isLogin()) {
				hasCache = loadDataByCache(url);
			}

			// When offline, no request is made. After one second, if nothing came from cache and
			// the tip is still showing, the tip is hidden and a load-error toast appears; the
			// refresh spinner is closed in either case.
			if (!AppUtils.isNetworkAvailable(IndexActivity.this)) {
				src_data.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (!hasCache && getStatusTip().isShowing()) {
							getStatusTip().hideProgress();
							ToastUtil.show(getApplicationContext(),
									R.string.info_loaddata_error,
									1000);
							onError();
						}
						src_data.onRefreshComplete();
					}
				}, 1000);
				return;
			}
			RequestManager.get(url, new RequestCallback() {

				@Override
				public void onStart() {
					// Progress is shown only for a non-pull load with nothing rendered from cache.
					// A cached screen or an active pull spinner is therefore not covered by it.
					if (src_data.getState() != PullToRefreshBase.State.REFRESHING && !hasCache)
						getStatusTip().showProgress();
					isLoading = true;
				}

				@Override
				public void onResponse(String json) {
					InterfaceResponseBase serverResponse;
					try {
						Gson gson = RequestManager.getGson();
						serverResponse = gson.fromJson(json,
								InterfaceResponseBase.class);
					} catch (Exception e) {
						ToastUtil.show(IndexActivity.this,
								R.string.info_json_error,
								1000);
						return;
					}
					if (serverResponse == null) {
						ToastUtil.show(IndexActivity.this,
								R.string.info_json_error,
								1000);
						return;
					}

					// A non-zero errcode shows the server message and leaves both the screen and
					// the cache unchanged.
					if (!"0".equals(serverResponse.errcode)) {
						ToastUtil.show(IndexActivity.this,
								serverResponse.errmsg,
								1000);
					} else {
						try {
							// setResponse parses the same JSON again as IndexResponseModel and
							// handles its own Gson errors. Only an exception thrown while
							// updatePage fills the views reaches the catch here.
							setResponse(json);
						} catch (Exception e) {
							ToastUtil.show(IndexActivity.this,
									R.string.info_loaddata_error,
									1000);
							onError();
							return;
						}
						// The raw JSON is stored under the request URL, the same key
						// loadDataByCache reads. It is not stored when rendering it threw.
						try {// 写入缓存
							CacheManager.getInstance(IndexActivity.this)
									.putString(url, json);
						} catch (Exception e) {
						}
					}
				}

				@Override
				public void onFinsh() {
					// 停留1秒
					src_data.postDelayed(new Runnable() {

						@Override
						public void run() {
							src_data.onRefreshComplete();
						}
					}, 1000);
					// The tip and isLoading are reset at once, while the pull spinner closes only
					// through the delayed post above. A new pull can therefore be accepted before
					// the spinner disappears.
					getStatusTip().hideProgress();
					isLoading = false;
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					// Content already rendered from cache stays on screen. This path only hides
					// the tip, shows a connection-failure toast and closes the spinner after a
					// second.
					getStatusTip().hideProgress();
					ToastUtil.show(IndexActivity.this,
							R.string.inf_connect_server_fail,
							1000);
					// 停留1秒
					src_data.postDelayed(new Runnable() {

						@Override
						public void run() {
							src_data.onRefreshComplete();
						}
					}, 1000);
				}
			});
		}
	}

	private boolean loadDataByCache(final String url) {
		// The cache key is the request URL. Any non-empty entry is handed to setResponse and
		// reported as true, even if that call then rejects the JSON.
		String json = CacheManager.getInstance(IndexActivity.this)
				.getString(url);
		boolean resul = false;
		if (!TextUtils.isEmpty(json)) {
			LogUtil.log("使用了缓存了。。。。。。。。。。。。。");
			setResponse(json);
			resul = true;
		}
		return resul;
	}

	/** 返回成功时 */
	final void setResponse(String json) {
		// This is a local variable, not the response field. A Gson exception shows a toast, a null
		// parse returns silently, and only response.res reaches updatePage.
		IndexResponseModel response;
		try {
			Gson gson = RequestManager.getGson();
			response = gson.fromJson(json, IndexResponseModel.class);
			if (response == null) {
				return;
			}
		} catch (Exception e) {
			ToastUtil.show(this, R.string.info_json_error,
					1000);
			return;
		}
		LogUtil.log("设置界面：====》");
		updatePage(response.res);

	}

	/** 设置界面数据 */
	private void updatePage(ResBean res) {
		// res is stored before the null check. A payload without res therefore clears what the
		// click handlers read while leaving the views as they were.
		this.res = res;
		if (res != null) {
			// The countdown title joins current_year and days. For example, days 30 yields
			// 距<current_year>高考30天.
			tvIndexTitle.setText("距" + res.current_year + "高考"
					+ String.valueOf(res.days) + "天");
		}
		if (res == null) {
			return;
		}
		// Only the first speed_news title is shown, and SpeedNews opens that same first entry on
		// tap.
		if (res.speed_news != null && res.speed_news.size() > 0) {
			tvSpeedNesTitle.setText(res.speed_news.get(0).title);
		}
		// 直播列表
		llLiveContent.removeAllViews();
		List<LiveListModel> live = res.live;
		// A null entry still adds a blank item view, only without a listener. This keeps each
		// row's position equal to its index in res.live.
		for (int i = 0; live != null && i < live.size(); i++) {
			LiveListModel liveModel = live.get(i);
			ViewLiveItem liveItem = new ViewLiveItem(IndexActivity.this);
			if (liveModel != null) {
				// The nickname and teach_source come from the first user only. With no users, both
				// are passed as null.
				boolean noUser = liveModel.user == null || liveModel.user.isEmpty();
				liveItem.bind(0, liveModel.type, liveModel.icon, liveModel.title,
						noUser ? null : liveModel.user.get(0).nickname,
						noUser ? null : liveModel.user.get(0).teach_source,
						liveModel.start_time, liveModel.live_tag,
						liveModel.live_status);
				liveItem.setOnClickListener(new OnLiveItemClickListener(i));
			}
			llLiveContent.addView(liveItem);
		}
		// 名师列表
		llTeacherContent.removeAllViews();
		List<TeacherListModel2> teacher = res.teacher;
		// As with the live rows, a null teacher still adds an unbound view, so click positions
		// stay aligned with res.teacher.
		for (int i = 0; teacher != null && i < teacher.size(); i++) {
			TeacherListModel2 teacherModel = teacher.get(i);
			ViewTeacherItem teacherItem = new ViewTeacherItem(
					IndexActivity.this);
			if (teacherModel != null) {
				// Only the first teach_stat entry supplies the good_total count; with none it
				// shows 0.
				teacherItem.bind(teacherModel.user_id, teacherModel.nickname,
						teacherModel.teach_subject,
						teacherModel.teach_stat == null || teacherModel.teach_stat.isEmpty() ? null
								: teacherModel.teach_stat.get(0).good_total,
						teacherModel.avatar, teacherModel.teach_point);
				teacherItem
						.setOnClickListener(new OnTeacherItemClickListener(i));
			}
			llTeacherContent.addView(teacherItem);
		}
		// 顶部ViewPager
		List<TopAdBean> top_ad = res.top_ad;
		// picList is refilled in place. MyPagerAdapter keeps no copy of its own, so it reads the
		// new ads directly.
		picList.clear();
		if (top_ad != null) {
			picList.addAll(top_ad);
		}
		llVpPoint.removeAllViews();
		// Each ad gets a square dot 5dp wide with a 5dp left margin. For example, three ads take 3
		// × (5 + 5) = 30dp.
		if (top_ad != null && top_ad.size() > 0) {
			for (int i = 0; i < top_ad.size(); i++) {
				View point = new View(IndexActivity.this);
				point.setBackgroundResource(R.drawable.icon_index_banner_normal);
				int dimen = AppUtils.dip2px(5, IndexActivity.this);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						dimen, dimen);
				layoutParams.setMargins(dimen, 0, 0, 0);
				point.setLayoutParams(layoutParams);
				llVpPoint.addView(point);
			}
		}
		// Setting the adapter again makes the pager rebuild its pages from the refilled picList.
		// Dot 0 is then marked as selected.
		mViewPager.setAdapter(mPagerAdapter);
		setEmotionPagerStata(0);
		// 领取红包
		ivGrabRedEnvelope.setVisibility(View.GONE);
		List<RedbagBean> redbag = res.redbag;
		if (redbag != null && redbag.size() > 0 && redbag.get(0) != null) {
			ivGrabRedEnvelope.setVisibility(View.VISIBLE);
			AppUtils.loadImage(ivGrabRedEnvelope, redbag.get(0).icon);
		}
		// 工具
		if (toosList != null) {
			// An absent function_icon list leaves the grid empty rather than keeping the old
			// tools.
			toosList.clear();
			if (res.function_icon != null)
				toosList.addAll(res.function_icon);
		}
		if (mToolAdapter != null) {
			mToolAdapter.notifyDataSetChanged();
		}
	}

	final void onError() {
	}

	@Override
	public void onClick(View v) {
		// Rapid repeat taps are dropped by TimeUtil before any branch runs.
		if (TimeUtil.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.ivAddmenu:// 三个加好
			if (titlePopup != null) {
				MobclickAgent.onEvent(getApplicationContext(), "bar_menu");
			}
			titlePopup.show(v);
			break;
		case R.id.ivTeacherList:// 名师列表
			MobclickAgent.onEvent(getApplicationContext(), "teacher_list");
			openTeacherList();
			break;
		case R.id.ivHeadLines:// 头条
			MobclickAgent.onEvent(getApplicationContext(), "bar_news");
			openHeadLine();
			break;
		case R.id.llExpressNews:// 快讯
			MobclickAgent.onEvent(getApplicationContext(), "news");
			SpeedNews();
			break;
		case R.id.ivLiveList:// 直播列表
			MobclickAgent.onEvent(getApplicationContext(), "live_list");
			openLiveList();
			break;
		case R.id.ivGrabRedEnvelope:// 抢红包
			MobclickAgent.onEvent(getApplicationContext(), "gift");
			openRedBag();
			break;
		default:
			break;
		}
	}

	/** 打开新闻 */
	private void openHeadLine() {
		Intent intent = new Intent(this, NewsIndexActivity.class);
		startActivity(intent);
	}

	/** 打开红包 */
	private void openRedBag() {
		// The tap needs a logged-in user, otherwise the login popup opens, and at least one redbag
		// entry. The first entry's redirect_type and url go through the same dispatcher as banner
		// taps.
		if (checkLogin() && res != null && res.redbag != null
				&& res.redbag.size() > 0) {
			if (checkLogin()) {
				changeAdPage(res.redbag.get(0).redirect_type,
						res.redbag.get(0).url);
			}
		}
	}

	/** 点击快讯 */
	private void SpeedNews() {
		// The first speed_news url opens in BrowserActivity with share type 0. With no res or no
		// entries, the tap does nothing.
		if (res != null) {
			List<IndexSpeedNewsModel> speed_news = res.speed_news;
			if (speed_news != null && speed_news.size() > 0) {
				IndexSpeedNewsModel speedNewsModel = speed_news.get(0);
				if (speedNewsModel != null) {
					Intent intent = new Intent(IndexActivity.this,
							BrowserActivity.class);
					intent.putExtra("BROWSER_URL_INFO",
							speedNewsModel.url);
					intent.putExtra("SHARE_OPT_TYPE", 0);
					startActivity(intent);
				}
			}

		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity closes the plus-button menu.
		this.titlePopup.dismiss();
		return super.onTouchEvent(event);
	}

	private void initDataAddMenu() {
		// The four items are added in the fixed order that the switch below maps by position.
		titlePopup = new IconMenuPopup(IndexActivity.this);
		titlePopup.addItem(new IconMenuPopup.Item(IndexActivity.this, CommonUtils
				.getAppString(R.string.home_right_menu01),
				R.drawable.icon_look_for_person));
		titlePopup.addItem(new IconMenuPopup.Item(IndexActivity.this, CommonUtils
				.getAppString(R.string.home_right_menu02),
				R.drawable.icon_search_topic));
		titlePopup.addItem(new IconMenuPopup.Item(IndexActivity.this, CommonUtils
				.getAppString(R.string.home_right_menu03),
				R.drawable.icon_discovery));
		titlePopup
				.addItem(new IconMenuPopup.Item(IndexActivity.this, CommonUtils
						.getAppString(R.string.home_right_menu04),
						R.drawable.icon_send_post_in_community));
		titlePopup
				.setOnItemSelectListener(new IconMenuPopup.OnItemSelectListener() {
					@Override
					public void onItemSelected(IconMenuPopup.Item item, int position) {
						Intent intent = null;
						// Positions follow the order of the addItem calls above, 0 to 3. Each
						// entry requires login.
						switch (position) {
						// 找人，找热门话题，每日精选超赞达人
						case 0:
							if (!checkLogin()) {
								return;
							}
							MobclickAgent.onEvent(getApplicationContext(),
									"find_user");
							// Positions 0 to 2 open the same screen and differ only in the
							// selectIndex extra: 0, 1 or 2.
							intent = new Intent(IndexActivity.this,
									CommunityHotTopicActivity.class).putExtra(
									"selectIndex", 0);
							break;
						case 1:
							if (!checkLogin()) {
								return;
							}
							MobclickAgent.onEvent(getApplicationContext(),
									"topic_home");
							intent = new Intent(IndexActivity.this,
									CommunityHotTopicActivity.class).putExtra(
									"selectIndex", 1);
							break;
						case 2:
							if (!checkLogin()) {
								return;
							}
							MobclickAgent.onEvent(getApplicationContext(),
									"day_select");
							intent = new Intent(IndexActivity.this,
									CommunityHotTopicActivity.class).putExtra(
									"selectIndex", 2);
							break;
						// 发帖提问
						case 3:
							if (!checkLogin()) {
								return;
							}
							MobclickAgent.onEvent(getApplicationContext(),
									"ask_home");
							intent = new Intent(IndexActivity.this,
									CommunitySendPostActivity.class);
							break;
						default:
							break;
						}
						// An unexpected position leaves intent null, so nothing starts.
						if (intent != null) {
							startActivity(intent);
						}
					}
				});
	}

	/**
	 * 直播列表
	 */
	private void openLiveList() {
		Intent live = new Intent(IndexActivity.this, LiveListActivity.class);
		live.putExtra("optType", 0);
		live.putExtra("uid", "");
		startActivity(live);
	}

	/**
	 * 老师列表
	 */
	private void openTeacherList() {
		Intent live = new Intent(IndexActivity.this, TeacherListActivity.class);
		startActivity(live);
	}

	@Override
	public void onBackPressed() {
		// While the status tip shows, back only hides it and cancels all pending requests, so a
		// second back is needed to leave. Otherwise the press goes to a MainActivity parent or,
		// without one, finishes this activity.
		if (getStatusTip().isShowing()) {
			getStatusTip().hideProgress();
			RequestManager.cancelAll();
		} else {
			src_data.onRefreshComplete();
			if (getParent() instanceof MainActivity) {
				((MainActivity) getParent()).onBackPressed();
			} else {
				finish();
			}
		}
	}

	private boolean mFunctionState(FunctionIconBean tool) {
		// This decides whether a tool is enabled. Id "7" always is; icon_type "0" needs a
		// non-empty url; icon_type "1" counts unless the id is 2, 3, 4, 5, 6 or 8; a null tool or
		// any other icon_type does not. For example, id "4" with icon_type "0" and a url is
		// enabled, but with icon_type "1" it is not.
		boolean result = false;
		if (tool != null) {
			if ("7".equals(tool.id)) {
				result = true;
			} else if ("0".equals(tool.icon_type)) {
				if (!TextUtils.isEmpty(tool.url)) {
					result = true;
				}
			} else if ("1".equals(tool.icon_type)) {
				if ("2".equals(tool.id) || "3".equals(tool.id)
						|| "4".equals(tool.id) || "5".equals(tool.id)
						|| "6".equals(tool.id) || "8".equals(tool.id)) {

				} else {
					result = true;
				}
			}
		}
		return result;
	}

	class MyToolAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The grid shows every entry of toosList, including null ones, which getView leaves
			// unfilled.
			return toosList == null ? 0 : toosList.size();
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
		public View getView(int i, View view, ViewGroup arg2) {
			ViewHolder holder;
			// Each cell is inflated once and then reused through the ViewHolder stored in its tag.
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.adapter_index_tool, null);
				holder.ivToolImg = (NetImageView) view
						.findViewById(R.id.ivToolImg);
				holder.tvToolName = (TextView) view
						.findViewById(R.id.tvToolName);
				holder.ivToolOpen = (ImageView) view
						.findViewById(R.id.ivToolOpen);
				holder.rlToolRoot = (RelativeLayout) view
						.findViewById(R.id.rlToolRoot);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			FunctionIconBean tool = toosList.get(i);
			if (tool != null) {
				// A tool without a title hides its image, name and open marker.
				if (!TextUtils.isEmpty(tool.title)) {
					holder.ivToolImg
							.setDefaultImageResId(R.drawable.empty_pic);
					holder.ivToolImg.setImageUrl(tool.icon,
							NetImageView.ShapeType.DEFAULT);
					holder.tvToolName.setText(tool.title);
					holder.ivToolOpen.setVisibility(View.INVISIBLE);
				} else {
					holder.ivToolImg.setVisibility(View.INVISIBLE);
					holder.tvToolName.setVisibility(View.INVISIBLE);
					holder.ivToolOpen.setVisibility(View.INVISIBLE);
				}
			}

			// This overrides the marker visibility set above. The marker is shown exactly for
			// tools that mFunctionState rejects, including a null tool.
			if (mFunctionState(tool)) {
				holder.ivToolOpen.setVisibility(View.INVISIBLE);
			} else {
				holder.ivToolOpen.setVisibility(View.VISIBLE);
			}
			// Each cell root gets the column width and the toolItemHeight computed in init.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, toolItemHeight);
			holder.rlToolRoot.setLayoutParams(layoutParams);
			return view;
		}

		class ViewHolder {
			public RelativeLayout rlToolRoot;
			public NetImageView ivToolImg;
			public TextView tvToolName;
			public ImageView ivToolOpen;
		}
	}

	@Override
	public void InitIndexData(int pager) {
	}

	@Override
	protected void onDestroy() {
		try {
			// The scheduler is stopped and pending handler messages are dropped so no tick moves a
			// destroyed pager. Pending requests are cancelled and EventBus is unregistered, and
			// any failure here is printed and ignored.
			if (scheduledExecutorService != null) {
				scheduledExecutorService.shutdownNow();
			}
			mHandler.removeCallbacksAndMessages(null);
			RequestManager.cancelAll();
			EventBus.getDefault().unregister(this);
			unRegisterListener();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
		super.onDestroy();
	}

	private void unRegisterListener() {
		// This undoes the click, item and page listeners that initListener set on the same views.
		if (gvTools != null) {
			gvTools.setOnItemClickListener(null);
		}
		findViewById(R.id.ivLiveList).setOnClickListener(null);
		findViewById(R.id.ivTeacherList).setOnClickListener(null);
		findViewById(R.id.ivAddmenu).setOnClickListener(null);
		if (ivGrabRedEnvelope != null) {
			ivGrabRedEnvelope.setOnClickListener(null);
		}
		findViewById(R.id.ivHeadLines).setOnClickListener(null);
		findViewById(R.id.llExpressNews).setOnClickListener(null);
		mViewPager.setOnPageChangeListener(null);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// The tap is handled only for a tool that is in range and non-null, has show other than
		// "0", has a non-empty id and passes mFunctionState. Its numeric id, not its grid
		// position, then selects the action.
		if (toosList == null || position >= toosList.size()) {
			return;
		}
		FunctionIconBean tool = toosList.get(position);
		if (tool == null || "0".equals(tool.show) || TextUtils.isEmpty(tool.id)) {
			return;
		}
		if (tool != null && !mFunctionState(tool)) {
			return;
		}
		int id = Integer.parseInt(tool.id);
		Intent intent = null;
		switch (id) {
		// 在线模考
		case 2:
			// For ids 2, 3, 4, 5, 6 and 8 only icon_type "0" with a url opens the browser.
			// mFunctionState has already rejected icon_type "1" for these ids, so those taps
			// return earlier.
			MobclickAgent.onEvent(getApplicationContext(), "mokao");
			if ("0".equals(tool.icon_type)) {
				if (!TextUtils.isEmpty(tool.url)) {
					intent = new Intent(IndexActivity.this,
							BrowserActivity.class);
					intent.putExtra("BROWSER_URL_INFO", tool.url);
					intent.putExtra("SHARE_OPT_TYPE", 0);
				} else {
					return;
				}
			}
			break;
		// 免费刷题
		case 7:
			if (!checkLogin()) {
				return;
			}
			MobclickAgent.onEvent(getApplicationContext(), "free");
			// The URL is formatted from FREE_EXERCISE_URL with the user id and an MD5 of the user
			// id joined to a fixed suffix. checkLogin above ensures that user_id is non-empty.
			String url = String.format(AppConstants.FREE_EXERCISE_URL,
					mUserInfo.user_id,
					AppUtils.md5("".valueOf(mUserInfo.user_id) + "YOUR_SIGN_SALT"));
			intent = new Intent(IndexActivity.this, BrowserActivity.class);
			intent.putExtra("BROWSER_URL_INFO", url);
			intent.putExtra("SHARE_OPT_TYPE", 0);
			break;
		case 3:
			if (!checkLogin()) {
				return;
			}
			if ("0".equals(tool.icon_type)) {
				if (!TextUtils.isEmpty(tool.url)) {
					intent = new Intent(IndexActivity.this,
							BrowserActivity.class);
					intent.putExtra("BROWSER_URL_INFO", tool.url);
					intent.putExtra("SHARE_OPT_TYPE", 0);
				} else {
					return;
				}

			}
			break;
		// 热点新闻
		case 4:
			MobclickAgent.onEvent(getApplicationContext(), "study_news");
			if ("0".equals(tool.icon_type)) {
				if (!TextUtils.isEmpty(tool.url)) {
					intent = new Intent(IndexActivity.this,
							BrowserActivity.class);
					intent.putExtra("BROWSER_URL_INFO", tool.url);
					intent.putExtra("SHARE_OPT_TYPE", 0);
				} else {
					return;
				}

			}
			break;
		// 名师说
		case 5:
			MobclickAgent.onEvent(getApplicationContext(), "teacher_say");
			if ("0".equals(tool.icon_type)) {
				if (!TextUtils.isEmpty(tool.url)) {
					intent = new Intent(IndexActivity.this,
							BrowserActivity.class);
					intent.putExtra("BROWSER_URL_INFO", tool.url);
					intent.putExtra("SHARE_OPT_TYPE", 0);
				} else {
					return;
				}
			}
			break;

		case 6:
			MobclickAgent.onEvent(getApplicationContext(), "article");
			if ("0".equals(tool.icon_type)) {
				if (!TextUtils.isEmpty(tool.url)) {
					intent = new Intent(IndexActivity.this,
							BrowserActivity.class);
					intent.putExtra("BROWSER_URL_INFO", tool.url);
					intent.putExtra("SHARE_OPT_TYPE", 0);
				} else {
					return;
				}
			}
			break;
		case 1:

			MobclickAgent.onEvent(getApplicationContext(), "exercise_tab");
			// Id 1 opens ForecastActivity whatever its icon_type or url.
			intent = new Intent(this, ForecastActivity.class);
			break;
		case 8:

			if ("0".equals(tool.icon_type)) {
				if (!TextUtils.isEmpty(tool.url)) {
					intent = new Intent(IndexActivity.this,
							BrowserActivity.class);
					intent.putExtra("BROWSER_URL_INFO", tool.url);
					intent.putExtra("SHARE_OPT_TYPE", 0);
				} else {
					return;
				}
			}
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	final boolean checkLogin() {
		// A user counts as logged in when mUserInfo.user_id is non-empty. Otherwise a login popup
		// is centred over llMyContent and false is returned, so every caller simply stops.
		if (TextUtils.isEmpty(mUserInfo.user_id)) {
			PopupWindow popWindow = getLoginPop(ThirdLoginActivity.ThiredLoginSource_MyIndexLogin);
			popWindow.showAtLocation((View) findViewById(R.id.llMyContent),
					Gravity.CENTER, 0, 0);
			popWindow.update();
			return false;
		}
		return true;
	}

	class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// The page count is effectively endless so the banner can keep advancing.
			// instantiateItem folds each position back onto picList.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view added by instantiateItem is itself the page key, which is why
			// isViewFromObject compares by identity.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			View view = LayoutInflater.from(IndexActivity.this).inflate(
					R.layout.adapter_index_ad, null);
			NetImageView ivIndexAd = (NetImageView) view
					.findViewById(R.id.ivIndexAd);
			// With no ads the page is an empty layout with no click listener. For example, with
			// three ads, position 7 shows picList.get(7 % 3), the second ad.
			if (picList != null && picList.size() > 0) {
				ivIndexAd.setDefaultImageResId(R.drawable.empty_photo);
				TopAdBean indexTopAdModel = picList.get(position
						% picList.size());
				ivIndexAd.setImageUrl(indexTopAdModel.pic, NetImageView.ShapeType.DEFAULT);
				// These values are copied into finals, so a tap uses this page's ad even after
				// picList is refilled.
				final String redirectType = indexTopAdModel.redirect_type;
				final String url = indexTopAdModel.url;
				ivIndexAd.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						changeAdPage(redirectType, url);
					}

				});
			}
			((ViewPager) container).addView(view);
			return view;
		}
	}

	class OnLiveItemClickListener implements OnClickListener {
		private int position;

		public OnLiveItemClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (position == -1) {
				return;
			}
			// The position is applied to res.live as read at click time. It matches the rows that
			// the last updatePage built from that same res.
			if (res == null || res.live == null || res.live.size() <= 0) {
				return;
			}
			// A live item of type "1" opens the question screen for its post_id, with an empty
			// title and "zero" reply ids. Any other type only shows a TipDialog.
			if (res.live.get(position).type.equals("1")) {
				Intent intent = new Intent(IndexActivity.this,
						HandleQuestionActivity.class);
				intent.putExtra("post_id", res.live.get(position).post_id);
				intent.putExtra("post_title", "");
				intent.putExtra("intentReplyId", "zero");
				intent.putExtra("intentReplyReplyId", "zero");
				startActivity(intent);

			} else {
				TipDialog dialog = new TipDialog(IndexActivity.this,
						R.style.mydialog_dialog);
				dialog.show();
			}

		}
	}

	class OnTeacherItemClickListener implements OnClickListener {
		private int position;

		public OnTeacherItemClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (position == -1) {
				return;
			}
			if (res == null || res.teacher == null || res.teacher.size() <= 0) {
				return;
			}
			Intent intent = new Intent(IndexActivity.this,
					CommunityTeacherUserCenterActivity.class);
			// The teacher's user_id is read from res at click time, using the position captured
			// when the row was built.
			intent.putExtra("user_id", res.teacher.get(position).user_id);
			startActivity(intent);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// This folds the large pager position back to an ad index. For example, position 5 with 3
		// ads gives 5 % 3 = 2 and lights the third dot. The index is kept in currentIndex, which
		// the next tick increments.
		if (picList.size() > 0) {
			currentIndex = position % picList.size();
			setEmotionPagerStata(currentIndex);
		}
	}

	private int currentIndex;

	private class ViewPagerTask implements Runnable {
		public void run() {
			// This runs on the scheduler thread, so it only bumps the counter. The pager is moved
			// in mHandler on the main thread.
			currentIndex++;
			mHandler.sendEmptyMessage(0);
		}

	}

	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * The Handler is created with the activity on the main thread. Any message moves the pager to
	 * currentIndex.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			mViewPager.setCurrentItem(currentIndex);
		};
	};

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	/** 切换主页面到指定的页面 */
	final void changeAdPage(String redirect_type, String url) {
		/* redirect_type 0:跳转url 1：绑定手机 2人脸刷题 3完善个人资料 4学校排名 5切换首页tab
		 * 6专业查询 7拍照刷题 8问答帖子，对于0和8，如果url为空，则什么都不用做
		 */
		if (TextUtils.isEmpty(redirect_type)) {
			// An empty redirect_type does nothing, and a type outside 0 to 8 leaves intent null.
			// Types 1, 2, 3 and 7 also require login.
			return;
		}
		int type = Integer.parseInt(redirect_type);
		Intent intent = null;
		switch (type) {
		case 0:
			// 跳转url
			if (!TextUtils.isEmpty(url)) {
				intent = new Intent(IndexActivity.this, BrowserActivity.class);
				intent.putExtra("BROWSER_URL_INFO", url);
				intent.putExtra("SHARE_OPT_TYPE", 0);
			}
			break;
		case 1:
			if (!checkLogin()) {
				return;
			}
			// Type 1 opens the phone-binding screen once checkLogin has passed.
			intent = new Intent(IndexActivity.this, UserBindPhoneActivity.class);
			break;
		case 2:
			if (!checkLogin()) {
				return;
			}
			intent = new Intent(IndexActivity.this, UserBrushFaceActivity.class);
			break;
		case 3:

			if (!checkLogin()) {
				return;
			}
			MobclickAgent.onEvent(getApplicationContext(), "edit_info");
			intent = new Intent(IndexActivity.this,
					UserCompletePersonalInfoActivity.class);
			intent.putExtra("flag", "edit");
			// The current user's id and type go along with the "edit" flag.
			intent.putExtra("user_id", mUserInfo.user_id);
			intent.putExtra("type", mUserInfo.type);
			break;
		case 4:
			intent = new Intent(IndexActivity.this, IndexSchoolRankActivity.class);
			break;
		case 5:
			// Type 5 starts no activity. It posts an OnChangeHomaTabEvent with tabIndex 1 for
			// whichever subscriber switches the home tab.
			OnChangeHomaTabEvent e = new OnChangeHomaTabEvent();
			e.tabIndex = 1;
			EventBus.getDefault().post(e);
			break;
		case 6:
			intent = new Intent(IndexActivity.this, MajorQueryActivity.class);
			break;
		case 7:
			if (!checkLogin()) {
				return;
			}
			intent = new Intent(IndexActivity.this,
					BrushGameCameraActivity.class);

			break;
		case 8:
			if (!TextUtils.isEmpty(url)) {
				MobclickAgent.onEvent(getApplicationContext(), "detail_thread");
				intent = new Intent(IndexActivity.this,
						CommunityPostDetailActivity.class);
				// For type 8, the url field carries the post id.
				intent.putExtra("post_id", url);
				intent.putExtra("post_title", "");
				intent.putExtra("intentReplyId", "zero");
				intent.putExtra("intentReplyReplyId", "zero");
			}
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}
}
