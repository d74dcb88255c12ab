/*
 * Runs the community home screen, which has two tabs: a recommended feed and a list of followed
 * users, topics and experts. Each tab is a pull-to-refresh list drawn by an adapter straight from
 * an in-memory list. onCreate only binds the new-follow dot and registers two EventBus handlers.
 * The full build (config, the other handlers, views, listeners, first load) runs in InitIndexData
 * when flag is 2 and the feed list is still empty. initNetData builds the URL for one tab, may
 * first pass a cached copy to the feed parser, then fetches and hands the reply to setNetResponse
 * or setAttentionResponse. Those methods replace the list or append a page to it.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import de.greenrobot.event.EventBus;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.activity.BrowserActivity;
import com.jalsaza.universitystrategy.activity.BrushGameCameraActivity;
import com.jalsaza.universitystrategy.activity.CommunityHotTopicActivity;
import com.jalsaza.universitystrategy.activity.CommunityHotTopicSearchActivity;
import com.jalsaza.universitystrategy.activity.CommunityPostDetailActivity;
import com.jalsaza.universitystrategy.activity.CommunityPreviewPicActivity;
import com.jalsaza.universitystrategy.activity.CommunitySendPostActivity;
import com.jalsaza.universitystrategy.activity.CommunityTeacherUserCenterActivity;
import com.jalsaza.universitystrategy.activity.CommunityTopicDetailActivity;
import com.jalsaza.universitystrategy.activity.CommunityUserCenterActivity;
import com.jalsaza.universitystrategy.activity.FindPersonActivity;
import com.jalsaza.universitystrategy.activity.HandleQuestionActivity;
import com.jalsaza.universitystrategy.activity.IndexSchoolRankActivity;
import com.jalsaza.universitystrategy.activity.MainActivity;
import com.jalsaza.universitystrategy.activity.MajorQueryActivity;
import com.jalsaza.universitystrategy.activity.ThirdLoginActivity;
import com.jalsaza.universitystrategy.activity.UserBindPhoneActivity;
import com.jalsaza.universitystrategy.activity.UserBrushFaceActivity;
import com.jalsaza.universitystrategy.activity.UserCompletePersonalInfoActivity;
import com.jalsaza.universitystrategy.activity.UserMyMessageActivity;
import com.jalsaza.universitystrategy.activity.UserRankingListActivity;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.BaseInfo.RequestListener;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.GKApplication;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.dao.AttentionManager;
import com.jalsaza.universitystrategy.model.EventBusModel.onAttentionChangeEvent;
import com.jalsaza.universitystrategy.model.EventBusModel.OnAttentionStateEvent;
import com.jalsaza.universitystrategy.model.EventBusModel.OnChangeHomaTabEvent;
import com.jalsaza.universitystrategy.model.EventBusModel.onCommunityRefreshEvent;
import com.jalsaza.universitystrategy.model.EventBusModel.onHasNewAttentionEvent;
import com.jalsaza.universitystrategy.model.EventBusModel.OnNewNotificationEvent;
import com.jalsaza.universitystrategy.model.EventBusModel.onUserLoginEvent;
import com.jalsaza.universitystrategy.model.MyInterface.IIndexViewPagerInitData;
import com.jalsaza.universitystrategy.model.MyInterface.IShareListener;
import com.jalsaza.universitystrategy.model.MyInterface.NetRequestStateBean;
import com.jalsaza.universitystrategy.model.MyInterface.StringResulCallback;
import com.jalsaza.universitystrategy.model.interfaceModel.FeedBaseBean;
import com.jalsaza.universitystrategy.model.interfaceModel.HomeResponseModel;
import com.jalsaza.universitystrategy.model.interfaceModel.CommSelectTopicModel;
import com.jalsaza.universitystrategy.model.interfaceModel.FocusCenterModel;
import com.jalsaza.universitystrategy.model.interfaceModel.FocusCenterResponseModel;
import com.jalsaza.universitystrategy.model.interfaceModel.StrRspModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.util.CacheManager;
import com.jalsaza.universitystrategy.util.VersionUtil;
import com.jalsaza.universitystrategy.utils.LogUtil;
import com.jalsaza.universitystrategy.widget.LoadingFailreViewProgrammer;
import com.jalsaza.universitystrategy.widget.ViewCommunityPost;
import com.jalsaza.universitystrategy.widget.TipDialog;
import com.jalsaza.universitystrategy.widget.IconMenuPopup;
import com.jalsaza.universitystrategy.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves as the listener for button clicks, follow-list row taps, index-page setup,
 * share results and the retry button of the loading-failure view, so every callback works on the
 * same fields.
 */
public class CommunityActivity extends mBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, IIndexViewPagerInitData, IShareListener, LoadingFailreViewProgrammer.OnLoadingFailreClickListener{
	
	/**
	 * Recommended feed list. Its refresh listener always reloads page 0, so pulling from either
	 * end reloads the first page and never fetches a later one.
	 */
	PullToRefreshListView src_data;
	
	private TextView tvAdContent;//广告内容
	
	private RelativeLayout llNoticeContent;
	private RelativeLayout rlNotifyContent;
	private TextView tvNotify;
	/**
	 * Type of the last notification shown, or -1 before any. A withdrawal event collapses the
	 * banner only when its type equals this value.
	 */
	private int lastNotifyType=-1;
	/**
	 * Keeps the notification banner open for one minute. A new notification cancels it and
	 * replaces it, and logout or a banner tap ends it early.
	 */
	private MyCutDownTimer mMyCutDownTimer;
	
	private IconMenuPopup titlePopup;
	
	LinearLayout llRecommendContent;
	LinearLayout llAttentionContent;
	View viewLineAttention;
	View viewLineRecommend;
	/**
	 * Static, so every instance of this class shares it. setShowState writes it. Login changes,
	 * the retry button, InitIndexData and onItemClick read it to decide which list to reload or
	 * index into.
	 */
	protected static boolean isRecommed=true;	//是否为推荐页面，是就为true，否则就为false
	
	List<FeedBaseBean> communityList;
	/**
	 * Paging state of the feed. hasData records whether the last page had items, and requestCount
	 * is the last page index loaded. mNetRequestStateBeanAtt holds the same for the follow list,
	 * which is the only list whose pull-up reads it.
	 */
	NetRequestStateBean mNetRequestStateBean;
	NetRequestStateBean mNetRequestStateBeanAtt;
	private MyAdapter mAdapter;	//适配器
	PullToRefreshListView lvAttentLista;
	private MyAttentionAdapter mAttentionAdapter;
	List<FocusCenterModel> attentionList;

	
	private String notifyText;//通知内容
	
	/**
	 * Width handed to the post views for laying out pictures: screen width minus 26dp. For
	 * example, a 1080px screen at density 3 gives 1080 - 78 = 1002.
	 */
	private int screenWidth = 0;
	
	/**
	 * Last URL built by initNetData. The success callback caches the response under whatever this
	 * holds when it runs, and InitIndexData reads the cache under it again.
	 */
	String urlStr;
	/**
	 * Set in onStart and cleared in onSuccess, onFailure and onFinish. While it is true,
	 * initNetData drops new calls, so a second pull does not start another request.
	 */
	boolean isLoading=false;

	/**
	 * Type code and target of the first ad in the last full feed response. changeAdPage reads both
	 * when the ad row is tapped.
	 */
	private String adType;
	private String adUrl;
	private PopupWindow shareLoginPop;

	private View v_attention_icon;
	
	/**
	 * Shared store of followed items and read marks. It decides the per-row new dot and is updated
	 * on follow, tap and every follow-list response.
	 */
	private AttentionManager attentionDao;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community);
		v_attention_icon = findViewById(R.id.v_attention_icon);
		MainActivity.addMonitort(this);
		attentionDao = AttentionManager.getInstance();
		try {
			// These two handlers are registered before the rest of setup, so tab-change and
			// new-follow messages can arrive even if InitIndexData has not built the screen yet.
			// The other four are registered in initEventBus. EventBus chooses each handler by the
			// method name given.
			EventBus.getDefault().register(this, "onChangeHomaTabEvent");
			EventBus.getDefault().register(this, "onHasNewAttentionEvent");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 初始化控件
	 */
	private void initLayout() {
		
		// Must run before any feed row is bound, because MyAdapter passes screenWidth to
		// setPictures.
		screenWidth = AppUtils.getScreenWidth(this) - AppUtils.dipToPx(26.0F, this);

		src_data=(PullToRefreshListView) findViewById(R.id.lvCommunity);
		
		tvAdContent=(TextView) findViewById(R.id.tvAdContent);
		
		llNoticeContent=(RelativeLayout) findViewById(R.id.llNoticeContent);
		rlNotifyContent=(RelativeLayout) findViewById(R.id.rlNotifyContent);
		tvNotify=(TextView) findViewById(R.id.tvNotify);
		
		llRecommendContent=(LinearLayout) findViewById(R.id.llRecommendContent);
		llAttentionContent=(LinearLayout) findViewById(R.id.llAttentionContent);
		viewLineAttention=findViewById(R.id.viewLineAttention);
		viewLineRecommend=findViewById(R.id.viewLineRecommend);
		lvAttentLista=(PullToRefreshListView) findViewById(R.id.lvAttentLista);
		// BOTH lets the follow list reload from the top and fetch the next page from the bottom,
		// as its refresh listener in initListener decides.
		lvAttentLista.setMode(Mode.BOTH);

		// The menu popup is only created here. The add-menu button checks titlePopup for null
		// before showing it.
		initDataAddMenu();
	}
	
	/**
	 * 注册点击事件
	 */
	private void initListener() {
		// Must run after initLayout, because rlNotifyContent, src_data and lvAttentLista are only
		// assigned there.
		findViewById(R.id.llNoticeContent).setOnClickListener(this);
		findViewById(R.id.tvCommunitySendPost).setOnClickListener(this);
		findViewById(R.id.tvRecommend).setOnClickListener(this);
		findViewById(R.id.tvAttention).setOnClickListener(this);
		findViewById(R.id.ivAddmenu).setOnClickListener(this);
		findViewById(R.id.ivRanking).setOnClickListener(this);
		rlNotifyContent.setOnClickListener(this);
		lvAttentLista.setOnItemClickListener(this);
		// 1. 设置事件监听器
		src_data.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				initNetData(true,0,false,true);
			}
		});
		// 2. 设置滑动到底部监听器
		lvAttentLista.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling down reloads page 0. Pulling up asks for requestCount + 1, but only if
				// the last page had items. For example, after the first page requestCount is 0, so
				// page 1 is requested, and setAttentionResponse raises the count to 1 on success.
				if (refreshView.getCurrentMode() == Mode.PULL_FROM_START) {
					initNetData(true, 0, false, false);
				} else if (mNetRequestStateBeanAtt.hasData) {
					initNetData(false, mNetRequestStateBeanAtt.requestCount+1, false, false);
				} else {
					// The spinner has to be stopped by hand here, because no request is made that
					// would stop it.
					lvAttentLista.onRefreshComplete();
					//判断是否有网的时候才提示
					if (AppUtils.isNetworkAvailable(getApplicationContext())) {
						// The toast appears only when online. Offline, initNetData has already
						// ended both refreshes without a request.
						ToastUtil.showRes(getApplicationContext(), R.string.no_more_data, 1000);
					}
				}
			}
		});
	}

	/**
	 * 增加接受实时消息
	 */
	private void initEventBus() {
		// Called once from the setup branch of InitIndexData. Errors as well as exceptions are
		// caught, so a failed registration does not stop the screen being built.
		try {
			EventBus.getDefault().register(this, "onUserLoginEvent");
			EventBus.getDefault().register(this, "onCommunityRefreshEvent");
			EventBus.getDefault().register(this, "onNewNotificationEvent");
			EventBus.getDefault().register(this, "onAttentionStateEvent");
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e2) {
			e2.printStackTrace();
		}

	}
	/**
	 * Lets the follow-tab dot be shown once per login. onUserLoginEvent sets it back to true on
	 * login.
	 */
	private boolean isFirst = true;
	/**
	 * 是否有关注变化的实时消息
	 * @param event
	 */
	public void onHasNewAttentionEvent(onHasNewAttentionEvent event) {
		// The dot shows only for the first event that has hasNew after login. Any later event
		// hides it, even one with hasNew true. For example, after login a hasNew=true event shows
		// the dot and clears isFirst, and the next hasNew=true event hides it.
		if (isFirst && event.hasNew) {
			v_attention_icon.setVisibility(View.VISIBLE);
			isFirst = false;
		} else {
			v_attention_icon.setVisibility(View.GONE);
		}
	}
	/**
	 * 处理登录和退出的实时消息
	 * 
	 * @param event
	 */
	public void onUserLoginEvent(onUserLoginEvent event) {
		// The follow URL carries the user id and token, so on both login and logout a visible
		// follow tab reloads page 0. Logout also hides the dot and collapses any notification
		// banner.
		if (event != null) {
			if (event.isLogin) {
				isFirst = true;
				if(!isRecommed){
					initNetData(true, 0,false, false);
				}
			} else {
				v_attention_icon.setVisibility(View.GONE);
				if(!isRecommed){
					initNetData(true, 0,false, false);
				}
				notifyExitStyte();
			}
		}
	}
	
	/**
	 * 退出时的样式变化
	 */
	private void notifyExitStyte() {
		// cancel stops the timer's own callback. onFinish is then called directly so the banner
		// collapse is queued at once. setNotifyState(false) collapses it immediately as well.
		// Exceptions are swallowed so logout handling can finish.
		try {
			if (mMyCutDownTimer != null) {
				mMyCutDownTimer.cancel();
				mMyCutDownTimer.onFinish();
			}
			// 缩回广播区域高度
			setNotifyState(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 处理实时刷新
	 * 
	 * @param event
	 */
	public void onCommunityRefreshEvent(onCommunityRefreshEvent event) {
		// Reloads feed page 0 with the failure view disabled, so a failed refresh leaves the
		// current list in place.
		if (event != null && event.needRefresh) {
			initNetData(true, 0,false, true);
		}
	}
	
	/**
	 * 处理消息实时通知
	 * 
	 * @param event
	 */
	public void onNewNotificationEvent(OnNewNotificationEvent event) {
		System.out.println("社区首页收到 新消息的通知---"
				+ event.content);
		// Notifications are handled only for a logged-in user. isReceive true shows a banner, and
		// false withdraws one.
		if (event != null && !TextUtils.isEmpty(mUserInfo.user_id)) {
			if (event.isReceive) {
				lastNotifyType=event.type;

				// Only types 1 to 6 show a banner. Other types still overwrite lastNotifyType.
				if (event.type == 1 || event.type == 2 || event.type == 3
						|| event.type == 4 || event.type == 5
						|| event.type == 6) {
					// 把广播通知写在tvNotify文本框上
						if(event.content.startsWith("sys#6")){
							notifyText = AppUtils.splitNotify("sys#6",event.content)[1];
						}else{
							notifyText = AppUtils.getNotifyText(getApplicationContext(),event.type,
									event.content);
						}
					if(tvNotify!=null){
						tvNotify.setTag(event.content);
					}
					// 开始倒计时，设置1分钟
					if (mMyCutDownTimer != null) {
						mMyCutDownTimer.cancel();
						mMyCutDownTimer = null;
					}
					// The MyCutDownTimer constructor itself posts setNotifyState(true), so the
					// banner opens as soon as the timer is created. onFinish collapses it after
					// 60000 ms. The old timer is cancelled first so it cannot collapse the new
					// banner early.
					mMyCutDownTimer = new MyCutDownTimer(1 * 60 * 1000, 1000);
					if (mMyCutDownTimer != null) {
						mMyCutDownTimer.start();
					}
				}
			} else {
				// A withdrawal only acts when its type equals the last shown type. For example, if
				// type 3 was shown last, a type 5 withdrawal does nothing.
				if (lastNotifyType == event.type) {
					if (event.type == 1 || event.type == 2 || event.type == 3
							|| event.type == 4 || event.type == 5
							|| event.type == 6) {
						notifyExitStyte();
					}
				}
			}
		}
	}
	
	/**
	 * 设置广播区域的
	 * 
	 * @param state
	 *            false为缩回显示区域，true为展开显示区域
	 */
	final void setNotifyState(boolean state) {
		// The banner row and the ad row are never visible together. Expanding shows notifyText in
		// place of the ad, and collapsing clears the text and brings the ad back.
		tvNotify.setText("");
		if (state) {
			tvNotify.setText(notifyText);
			rlNotifyContent.setVisibility(View.VISIBLE);
			llNoticeContent.setVisibility(View.GONE);

		} else {
			rlNotifyContent.setVisibility(View.GONE);
			llNoticeContent.setVisibility(View.VISIBLE);

		}
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(boolean isRecommend) {
		// Creates fresh paging state, lists and adapters for both tabs, then loads the chosen tab
		// with the failure view enabled. Both adapters read these lists directly, so they must
		// exist before any data arrives.
		mNetRequestStateBean=new NetRequestStateBean();
		mNetRequestStateBeanAtt=new NetRequestStateBean();
		communityList=new ArrayList<FeedBaseBean>();
		mAdapter=new MyAdapter();
		src_data.setMode(Mode.BOTH);
		// 设置数据到ListView上显示
		src_data.setAdapter(mAdapter);
		
		attentionList=new ArrayList<FocusCenterModel>();
		mAttentionAdapter=  new MyAttentionAdapter();
		lvAttentLista.setAdapter(mAttentionAdapter);
		
		if(isRecommend){
			initNetData(true, 0,true, true);
		}else{
			initNetData(true, 0,true, false);
		}
	}

	/**
	 * 加载网络数据，isRecommend为true时加载推荐列表，否则加载关注列表
	 */
	final void initNetData(final boolean isFirstLoad,final int index,final boolean is,final boolean isRecommend){

		if (isLoading) {
			return;
		}
		if(isRecommend){
			// The two endpoints take their arguments in different orders: the feed takes page,
			// page size, token, user id, and the follow list takes user id, token, page, page
			// size.
			urlStr = String.format(AppConstants.COMMUNITY_FEED_URL, index, AppConstants.pageSize,AppUtils.getToken(mUserInfo.user_id),mUserInfo.user_id);
		}else{
			urlStr= String.format(AppConstants.attentionListUrl, mUserInfo.user_id,AppUtils.getToken(mUserInfo.user_id),index,AppConstants.pageSize);
		}
		LogUtil.log("刷脸首页urlStr："+urlStr);
		//判断本地是否有缓存有的话就先读缓存
		if (GKApplication.getInstance().isUseCache()) {
			loadDataByCache(urlStr, isFirstLoad);
		}

		//判断网络状态
		if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
			src_data.onRefreshComplete();
			lvAttentLista.onRefreshComplete();
			return;
		}
		
		// 请求网络
		RequestManager.get(urlStr, new RequestListener() {
			
			@Override
			public void onSuccess(String response) {
				
				isLoading = false;

				if (isRecommend) {
					// Routing uses the captured flag, so a reply lands in the list that asked for
					// it even if the user has switched tabs since.
					setNetResponse(response, isFirstLoad);
				} else {
					setAttentionResponse(response, isFirstLoad);
				}

				// 添加到缓存
				if (!TextUtils.isEmpty(response)) {
					// The key is the full URL, including page index and token. A later call with
					// the same URL finds this response in loadDataByCache.
					CacheManager.getInstance(getApplicationContext()).putCache(urlStr,
							response);
				}

				// Both lists stop refreshing after any reply, because either one may have a pull
				// in progress.
				src_data.onRefreshComplete();
				lvAttentLista.onRefreshComplete();
			}
			
			@Override
			public void onFinish() {
				isLoading = false;
				super.onFinish();
			}
			
			@Override
			public void onStart() {
				isLoading = true;
				super.onStart();
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				isLoading = false;

				// The failure view appears only for a first load that asked for it.
				// Pull-to-refresh and event-driven reloads pass false, so they keep the current
				// list.
				if (isFirstLoad && is) {
					shouLoadingFailreView();
				}
				src_data.onRefreshComplete();
				lvAttentLista.onRefreshComplete();
			}
		});
	}

	/**
	 * 加载关注列表数据
	 * @param response
	 * @param is
	 */
	protected void setAttentionResponse(String response, boolean is) {
		// Uses the base class's gson. A null result returns quietly, and a parse exception shows a
		// JSON-error toast first. Either way the list is left as it was.
		FocusCenterResponseModel mFocusCenterResponseModel=null;
		
		try {
			mFocusCenterResponseModel= gson.fromJson(response, FocusCenterResponseModel.class);
			if (null == mFocusCenterResponseModel) {
				return;
			}
		} catch (Exception e) {
			ToastUtil.showRes(getApplicationContext(), R.string.info_json_error, 1000);
			return;
		}

		// Both res and focus_center must be present. The database's full focus set is updated from
		// focus_all before the visible list changes.
		if (null!=mFocusCenterResponseModel.res&&null!=mFocusCenterResponseModel.res.focus_center) {
			getLoadingFailreView().setVisibility(View.GONE);
			//更新我的关注到数据库
			attentionDao.updateFocusAll(mFocusCenterResponseModel.res.focus_all);

			// A first load replaces the list and resets requestCount to 0. A page load appends and
			// increments it. hasData follows the size of this page, so an empty page makes the
			// next pull-up show the no-more-data toast.
			if (is) {
				attentionList.clear();
				attentionList.addAll(mFocusCenterResponseModel.res.focus_center);
				mNetRequestStateBeanAtt.hasData = mFocusCenterResponseModel.res.focus_center.size() > 0;
				mNetRequestStateBeanAtt.requestCount = 0;
				
			} else {
				attentionList.addAll(mFocusCenterResponseModel.res.focus_center);
				mNetRequestStateBeanAtt.hasData = mFocusCenterResponseModel.res.focus_center.size() > 0;
				mNetRequestStateBeanAtt.requestCount++;
			}
			
			mAttentionAdapter.notifyDataSetChanged();
		}

	}
	
	/**
	 * Shows the full-screen failure view and sends its retry click to onLoadingFailreClick.
	 */
	final void shouLoadingFailreView() {
		getLoadingFailreView().setVisibility(View.VISIBLE);
		getLoadingFailreView().setOnLoadingFailreClickListener(this);
	}
	
	private void loadDataByCache(String url, boolean is) {
		// A non-empty cached response is shown as the feed. If the cache is empty and this is a
		// first load, the failure view is shown instead.
		String result1 =CacheManager.getInstance(getApplicationContext()).getCache(url);

		if (!TextUtils.isEmpty(result1)) {
			setNetResponse(result1, is);
		}else {
			if (is) {
				shouLoadingFailreView();
			}
		}
		
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(AppConstants.TIMER);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
		
	}
	
	/**
	 * A first load is marked by is true, and any other call appends a page. Returns without
	 * changes when res or res.feed is missing. Otherwise it hides the failure view.
	 */
	final void setNetResponse(String result, boolean is) {
		LogUtil.log("设置数据===》");
		HomeResponseModel mCommunityHomeResponseModel=null;
		
		try {
			mCommunityHomeResponseModel= gson.fromJson(result, HomeResponseModel.class);
			if (null == mCommunityHomeResponseModel) {
				return;
			}
		} catch (Exception e) {
			ToastUtil.showRes(getApplicationContext(), R.string.info_json_error, 1000);
			return;
		}
		
		//feed字段的内容判断 
		if (null==mCommunityHomeResponseModel.res
				|| null==mCommunityHomeResponseModel.res.feed) {
			return;
		}
		
		getLoadingFailreView().setVisibility(View.GONE);
		
		// On a first load the list is replaced only when the new page has items, so an empty reply
		// keeps the old feed on screen. The ad is refreshed, and requestCount goes back to 0.
		if (is) {
			
			if (mCommunityHomeResponseModel.res.feed.size()>0) {
				communityList.clear();
				communityList.addAll(mCommunityHomeResponseModel.res.feed);
			}
				//设置适配器
			if (communityList.size()>0) {
				// The adapter is set again once the list has items.
				src_data.setAdapter(mAdapter);
			}
			//更新广告
			updateAd(mCommunityHomeResponseModel.res);

			mNetRequestStateBean.hasData = mCommunityHomeResponseModel.res.feed.size() > 0;
			mNetRequestStateBean.requestCount = 0;
			
		} else {
			
			// Appending leaves the ad unchanged and moves requestCount forward by one. An empty
			// page sets hasData to false.
			if (mCommunityHomeResponseModel.res.feed.size()>0) {
				communityList.addAll(mCommunityHomeResponseModel.res.feed);
			}
			
			mNetRequestStateBean.hasData = mCommunityHomeResponseModel.res.feed.size() > 0;
			mNetRequestStateBean.requestCount++;
		}
		
		mAdapter.notifyDataSetChanged();

	}

	/**
	 * Only the first ad is used. A missing, empty or null-first ad list leaves the previous
	 * adType, adUrl and text in place.
	 */
	private void updateAd(HomeResponseModel.CommunityHomePostModel ob) {
		if (null == ob
				|| null == ob.ad
				|| ob.ad.size() <= 0
				|| null == ob.ad.get(0)) {
			return;
		}
		tvAdContent.setText(ob.ad.get(0).summary);
		adType=ob.ad.get(0).type;
		adUrl=ob.ad.get(0).url;

	}
	
		/**
		 * 让我来回答
		 * @param postId
		 * @param topicName
		 */ 
		final void friendAnswer(String postId,String topicName) {
			
			//换成头像，文字
			if (TextUtils.isEmpty(mUserInfo.user_id)) {
				// Sets the share fields inherited from the base class before building the popup. A
				// guest gets no image and a fixed title, and a logged-in user's avatar and
				// nickname are used otherwise.
				shareImage = "";
				shareNewAppTitle = "高考帮  问你敢不敢回答";
			} else {
				shareImage = mUserInfo.avatar;
				shareNewAppTitle = mUserInfo.nickname+"  问你敢不敢回答";
			}
		
			fromType = 1;
			opreateType = 0;
			shareTitle = "#"+topicName+"#";
			// For example, post id 42 and user id 7 give TOPIC_SHARE_URL followed by sid=42&uid=7.
			// A guest gets an empty uid.
			shareNotDownADRESS = AppConstants.TOPIC_SHARE_URL+"sid="+postId+"&uid="+mUserInfo.user_id;
			// Kept in a field so OnPopClose can dismiss it after any share result.
			shareLoginPop = getShareLogin(this);
			shareLoginPop.showAtLocation((View) findViewById(R.id.llMyContent), Gravity.CENTER, 0, 0);
			shareLoginPop.update();
		}

	/**
	 * 呼他
	 */
	final void callThem(String title,String desc,String url) {
		// Shares with no image. title becomes the app title, desc the share text and url the link.
		shareImage = "";
		
		fromType = 1;
		opreateType = 0;
		shareTitle = desc;
		shareNotDownADRESS = url;
		shareNewAppTitle = title;
		shareLoginPop = getShareLogin(this);
		shareLoginPop.showAtLocation((View) findViewById(R.id.llMyContent), Gravity.CENTER, 0, 0);
		shareLoginPop.update();
	}
	final void togetherSay(String subject_id,String title) {
		//讨论帖 友盟统计
		if(!TextUtils.isEmpty(subject_id)){
			MobclickAgent.onEvent( getApplicationContext(), "topic_detail") ;
			Intent	intent = new Intent(CommunityActivity.this,CommunityTopicDetailActivity.class);
			intent.putExtra("subject_id", subject_id);
			intent.putExtra("subject_title", title);
			startActivity(intent);
		}

	}
	private void wantToSay(String topicId, String topicName) {
		// A guest gets the login popup, and the post page is not opened.
		if (!checkLogin()) {
			return;
		}
		//话题贴 友盟统计
		MobclickAgent.onEvent( getApplicationContext(), "ask_topic") ;
		Intent	intent = new Intent(CommunityActivity.this,CommunitySendPostActivity.class);
		intent.putExtra("topicId", topicId);
		intent.putExtra("topicName", topicName);
		startActivity(intent);
	}

	/**
	 * Asks the server to move the post to recTopicId. On success the row shows the new topic
	 * title, and on failure the server's reason is shown as a toast if there is one.
	 */
	final void changeRecommendTopic(final ViewCommunityPost view, final String postId, final String recTopicTitle,final String recTopicId, final String topicId) {
		AppUtils.requestChangeTopic(CommunityActivity.this, postId, recTopicId, new StringResulCallback() {
			@Override
			public void onStringResul(String resaon, boolean mode) {
				if (mode) {
					view.setTopicMessage(recTopicTitle);
				}else{
					if (!TextUtils.isEmpty(resaon)) {
						ToastUtil.show(getApplicationContext(), resaon, 1000);
					}
				}
			}
		});
	}

	/**
	 * is true shows the recommend tab and false the follow tab. isRecommed is set first, so
	 * callers see the new tab at once. With animation, the other panel fades while the target
	 * slides in, and the other panel is hidden and the underlines swapped only when the slide
	 * ends.
	 */
	private void setShowState(boolean is,boolean isAnima){
		if (is) {
			isRecommed=true;
			if (isAnima) {
				Animation mHiddenAction = AnimationUtils.loadAnimation(this, R.anim.alpha_hide);

				llAttentionContent.startAnimation(mHiddenAction);
				
				Animation mShowAction = AnimationUtils.loadAnimation(this, R.anim.pull_left_in);
				llRecommendContent.startAnimation(mShowAction);
				
				mShowAction.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {

						llAttentionContent.setVisibility(View.GONE);
						viewLineAttention.setVisibility(View.INVISIBLE);
						viewLineRecommend.setVisibility(View.VISIBLE);
					}
				});
				
				
			}else{
				

				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						llAttentionContent.setVisibility(View.GONE);
						viewLineAttention.setVisibility(View.INVISIBLE);
						viewLineRecommend.setVisibility(View.VISIBLE);
					}
				});
				
			}
			
			
		}else{//关注tab
			// Counted every time the follow tab is shown, including the first unanimated setup
			// when initMode is 1.
			MobclickAgent.onEvent( getApplicationContext(), "follow_list") ;
			isRecommed=false;
			if (isAnima) {
				llAttentionContent.setVisibility(View.VISIBLE);
				Animation mHiddenAction = AnimationUtils.loadAnimation(this, R.anim.alpha_hide);

				llRecommendContent.startAnimation(mHiddenAction);
				
				Animation mShowAction = AnimationUtils.loadAnimation(this, R.anim.pull_right_in);
				llAttentionContent.startAnimation(mShowAction);
				
				mShowAction.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						llRecommendContent.setVisibility(View.GONE);
						viewLineRecommend.setVisibility(View.INVISIBLE);
						viewLineAttention.setVisibility(View.VISIBLE);
					}
				});
				
				
			}else{
				viewLineRecommend.setVisibility(View.INVISIBLE);
				viewLineAttention.setVisibility(View.VISIBLE);
				llRecommendContent.setVisibility(View.GONE);
				llAttentionContent.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Cases that need a plain start only set intent, which is started after the switch. Cases
		// that start their own page or return early leave it null.
		Intent intent=null;
		switch (v.getId()) {
		
		//社区排行榜
		case R.id.ivRanking:
			//友盟统计
			MobclickAgent.onEvent( getApplicationContext(), "rank_community") ;
			MobclickAgent.onEvent( getApplicationContext(), "rank_person") ;

			intent=new Intent(this, UserRankingListActivity.class);
			break;
		// With feed items, the feed is redrawn and the tab switched if needed, without a network
		// call. With an empty feed, the tab is switched and page 0 is loaded with the failure view
		// enabled.
		case R.id.tvRecommend://推荐页面
			if(communityList.size()>0){
				if (isRecommed) {
					mAdapter.notifyDataSetChanged();
				}else{
					setShowState(true,true);
					mAdapter.notifyDataSetChanged();
				}
			}else{
				setShowState(true,true);
				initNetData(true,0,true,true);
			}
			break;
			
		case R.id.tvAttention://关注页面
			// Tapping the follow tab always clears the dot and posts onAttentionChangeEvent. It
			// redraws without a request only when the follow tab is already shown and has items.
			// Otherwise changeToAttentionStyle switches and loads if the list is empty.
			v_attention_icon.setVisibility(View.GONE);
			EventBus.getDefault().post(new onAttentionChangeEvent());

			if (!isRecommed) {
				if (attentionList.size() > 0) {
					mAttentionAdapter.notifyDataSetChanged();
				} else {
					changeToAttentionStyle();
				}
			}else {
				changeToAttentionStyle();
			}
			break;
		case R.id.ivAddmenu:
			if (titlePopup!=null) {
				MobclickAgent.onEvent( getApplicationContext(), "bar_menu") ;
				titlePopup.show(v);
			}
			break;
		case R.id.tvCommunitySendPost://社区发帖按钮
			// Returning here skips the startActivity after the switch, so a guest only sees the
			// login popup.
			if (!checkLogin()) {
				return;
			}
			//社区发帖统计
			MobclickAgent.onEvent( getApplicationContext(), "ask_home") ;
			intent=new Intent(this, CommunitySendPostActivity.class);
			break;
		case R.id.llNoticeContent://广告点击事件
			MobclickAgent.onEvent( getApplicationContext(), "ad_home") ;
			changeAdPage();
			break;
		case R.id.rlNotifyContent://动态消息点击事件
			// Tapping the banner first stops the timer and collapses the banner, then opens a
			// target chosen by the raw content stored in the tag.
			try {
				if (mMyCutDownTimer != null) {
					mMyCutDownTimer.cancel();
					mMyCutDownTimer.onFinish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 缩回广播区域高度
			setNotifyState(false);
			if(tvNotify!=null){
				// For content starting with "sys#6", element 0 of splitNotify is the post id,
				// which opens the answer page. Any other content opens the message list.
				if(((String)tvNotify.getTag()).startsWith("sys#6")){
					String replaceReg = "sys#6";
					String tempStr=((String)tvNotify.getTag());
					String postIdNew = AppUtils.splitNotify(replaceReg,tempStr)[0];
					// notifyText now holds the post id until the next notification overwrites it.
					notifyText=postIdNew;

					if (TextUtils.isEmpty(postIdNew)) {
						return;
					}
					Intent intent1=new Intent(this, HandleQuestionActivity.class);
					intent1.putExtra("post_id", postIdNew);
					intent1.putExtra("post_title", "");
					intent1.putExtra("intentReplyId", "zero");
					intent1.putExtra("intentReplyReplyId", "zero");
					startActivity(intent1);
					
				}else{
					Intent intent1=new Intent(this, UserMyMessageActivity.class);
					startActivity(intent1);
				}
			}
			
			break;
		}
		if (intent!=null) {
			startActivity(intent);
		}
	}

	/**
	 * Hides the dot and animates to the follow tab. It fetches page 0 only when the follow list is
	 * empty, so existing items are kept.
	 */
	private void changeToAttentionStyle() {
		//隐藏关注的新消息提示
		v_attention_icon.setVisibility(View.GONE);
		setShowState(false,true);
		if (attentionList.size() <= 0) {
			initNetData(true,0,true,false);
		}
	}

	/**
	 * 推荐列表中帖子各区域的点击处理
	 */
	ViewCommunityPost.OnPostClickListener mOnPostClickListener = new ViewCommunityPost.OnPostClickListener() {

		// The view sends 0 change topic, 1 want to say, 2 friend answer (postId, post title, topic
		// id, topic name) and 3 call them (title, message, url).
		@Override
		public void onPostClick(ViewCommunityPost view, int clickType, String trackId, String type, String m, String m1, String m2) {
			// The three strings reach the methods in a different order per code. Code 0 passes
			// trackId as post id, m as topic id and m1 as topic name. Code 1 passes m1 as name and
			// m as id. Code 2 passes trackId and m1. Code 3 passes m as url, trackId as title and
			// type as message. Any other code is ignored.
			switch (clickType) {
			case 0:
				seeOtherRecommendTopic(view, trackId, m, m1);
				break;
			case 1:
				wantToSayClick(m1, m);
				break;
			case 2:
				friendAnswerClick(trackId, m1);
				break;
			case 3:
				callThemClick(m, trackId, type);
				break;
			}
		}

		public void recommedTopicClick(String topicId, String topicName, String preTopicId,String preTopicName,int pos) {
			
		}

		// Type "0" opens the post detail with its title. Type "1" opens the answer page with an
		// empty title. Any other type shows TipDialog instead. Errors from building the dialog are
		// caught.
		public void postClick(String post_id, String post_title,
				String type) {
			if ("0".equals(type)) {
				MobclickAgent.onEvent( getApplicationContext(), "detail_thread") ;
				Intent i=new Intent(CommunityActivity.this, CommunityPostDetailActivity.class);
				i.putExtra("post_id",post_id);
				i.putExtra("post_title",post_title);
				i.putExtra("intentReplyId", "zero");
				i.putExtra("intentReplyReplyId","zero");
				startActivity(i);
			}else if ("1".equals(type)) {
				Intent i=new Intent(CommunityActivity.this, HandleQuestionActivity.class);
				i.putExtra("post_id",post_id);
				i.putExtra("post_title","");
				i.putExtra("intentReplyId", "zero");
				i.putExtra("intentReplyReplyId","zero");
				startActivity(i);
				}
			else{
				try {
					TipDialog dia=new TipDialog(CommunityActivity.this, R.style.mydialog_dialog);
					dia.show();
				} catch (Exception e) {
					e.printStackTrace();
				} catch (Error e) {
					e.printStackTrace();
				}
			}

		}

		public void callThemClick(String url, String title, String message) {
			//粉红呼他设置友盟
			MobclickAgent.onEvent( getApplicationContext(), "call_red") ;
			callThem(title, message, url);
		}

		public void friendAnswerClick(String postId, String topicName) {
			//粉红回答设置友盟
			MobclickAgent.onEvent( getApplicationContext(), "answer_red") ;

			friendAnswer(postId,topicName);
		}

		public void togetherSayClick(String subjectId, String subjectTitle) {
			//讨论帖更多的点击量统计
			MobclickAgent.onEvent( getApplicationContext(), "detail_topic") ;
			togetherSay(subjectId, subjectTitle);
		}

		// On success the reason string is JSON holding rec_subject_id and rec_subject_title. The
		// change is requested only when that id is non-empty and differs from the current topic.
		// For example, current "12" and recommended "12" does nothing, while "15" moves the post.
		// Bad JSON is ignored.
		public void seeOtherRecommendTopic(final ViewCommunityPost view, final String postId, final String topicId,final String topicName) {
			AppUtils.requestRecommendTopic(CommunityActivity.this, postId, topicId, new StringResulCallback() {
				@Override
				public void onStringResul(String resaon, boolean mode) {
					if (mode) {
						JSONObject jsonTopic;
						try {
							jsonTopic = new JSONObject(resaon);
							String recTopicId = jsonTopic.getString("rec_subject_id");
							String recTopicTitle = jsonTopic.getString("rec_subject_title");
							if (!TextUtils.isEmpty(recTopicId) && !topicId.equals(recTopicId)) {
								changeRecommendTopic(view, postId, recTopicTitle, recTopicId, topicId);
								return;
							}
						} catch (JSONException e) {
							
						}
					
					}else{
						if (!TextUtils.isEmpty(resaon)) {
							ToastUtil.show(getApplicationContext(), resaon, 1000);
						}
					}
				}
			});
		}

		public void wantToSayClick(String topicName, String topicId) {
			// The caller's arguments are name then id, and wantToSay takes id then name.
			wantToSay(topicId, topicName);
		}

	};
	
	/**
	 * Each row is one ViewCommunityPost, reused through the ViewHolder tag. getItem and getItemId
	 * both return the position, not the bean.
	 */
	class MyAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return communityList.size();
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
			ViewHolder mViewHolder=null;
			
			if (convertView == null){
				mViewHolder=new ViewHolder();
				convertView = new ViewCommunityPost(CommunityActivity.this);
				mViewHolder.mViewCommunityPost=(ViewCommunityPost) convertView;
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder=(ViewHolder) convertView.getTag();
			}
			
			//加载数据
			FeedBaseBean ob=communityList.get(position);
			if (null == ob) {
				// A null bean returns the view without binding it.
				return convertView;
			}
			
			/**
			 * feed_block_type:0置顶或1精华2是回话题 3是呼 有feed_block_type字段就是是精华或置顶贴 
			 */
			String feed_block_type=ob.feed_block_type;
			// 普通贴 或者 精华 或者 置顶
			if ("0".equals(feed_block_type) || "1".equals(feed_block_type)) {
				mViewHolder.mViewCommunityPost.setPostContent(ob.content);
				mViewHolder.mViewCommunityPost.setReplyTime(ob.feed_block_type,ob.reply_time,ob.title);
				mViewHolder.mViewCommunityPost.setGoodNum(ob.good_num);
				mViewHolder.mViewCommunityPost.setSeeMeNum(ob.view_num);
				//隐藏 显示图片
				mViewHolder.mViewCommunityPost.setPictures(ob.img,true, screenWidth);
				//设置封号的icon 和 置顶icon
				mViewHolder.mViewCommunityPost.setSealAndTop(ob.top, ob.tag_id, true);
				//设置背景逻辑
				mViewHolder.mViewCommunityPost.setSealAndTop(ob.top, ob.tag_id, false);
				mViewHolder.mViewCommunityPost.setDefaultAreaSubject();
				
				//user 首先判断是否为空，之后判断里面数据是否为空
				if(ob.user!=null && ob.user.size()>0){
					//设置用户名
					mViewHolder.mViewCommunityPost.setUserName(ob.user.get(0).nickname);
					// A null province or subject falls back to a fixed string, so the area line is
					// never blank.
					String areaStr = ob.user.get(0).prov_name==null?"北京":ob.user.get(0).prov_name;
					String subjectStr = ob.user.get(0).subject_name==null?"理科":ob.user.get(0).subject_name;
					//设置地区/科目
					mViewHolder.mViewCommunityPost.setAreaSubject(areaStr, subjectStr);
					//设置性别/星座
					mViewHolder.mViewCommunityPost.setGenderAndXingzuo(ob.user.get(0).gender,ob.user.get(0).xingzuo_id);
					//设置头像
					mViewHolder.mViewCommunityPost.setUserHeader(ob.user.get(0).avatar);
					//设置头像和昵称的点击跳到用户详情
					mViewHolder.mViewCommunityPost.setAvatarClickListener(ob.user.get(0).user_id,ob.user.get(0).avatar,ob.user.get(0).role);
					mViewHolder.mViewCommunityPost.setNickNameClickListener(ob.user.get(0).user_id,ob.user.get(0).avatar,ob.user.get(0).role);
				}

				//设置话题标签
				if(ob.subject_info!=null){
					if (ob.subject_info.size()>0) {
						mViewHolder.mViewCommunityPost.setTopicTag(ob.subject_info.get(0).title,ob.subject_info.get(0).id);
					}else{
						mViewHolder.mViewCommunityPost.setTopicTag("","");
					}
				}else{
					mViewHolder.mViewCommunityPost.setTopicTag("","");
				}
				// Row views are reused across types, so this clearing runs before the post
				// listeners are attached.
				mViewHolder.mViewCommunityPost.clearActionListeners();
				mViewHolder.mViewCommunityPost.setPostClickListener(feed_block_type,ob.redirect_type, ob.id,ob.redirect_post,ob.redirect_url,ob.type);
				mViewHolder.mViewCommunityPost.setContentClickListener(feed_block_type,ob.redirect_type, ob.id,ob.redirect_post,ob.redirect_url,ob.type);
			}else if("2".equals(feed_block_type)){//话题
				//设置题目
				mViewHolder.mViewCommunityPost.setTopicTitle(ob.title);
				//设置结束语
				mViewHolder.mViewCommunityPost.setTopicMessage(ob.show_subject.get(0).title);
				//解除整个布局的点击事件
				mViewHolder.mViewCommunityPost.clearRootClickListener();
				// These ids come back through mOnPostClickListener.onPostClick when a button on
				// the row is pressed.
				mViewHolder.mViewCommunityPost.setPostActionListener(mOnPostClickListener, mViewHolder.mViewCommunityPost, ob.id,ob.title,ob.show_subject.get(0).id,ob.show_subject.get(0).title);
			}else if("3".equals(feed_block_type)){//呼
				//设置副标题
				mViewHolder.mViewCommunityPost.setCallThemTitle(ob.title);
				//设置留言
				mViewHolder.mViewCommunityPost.setCallThemMessage(ob.intro);
				// Both root and action listeners are cleared before the call listener is set,
				// because the view may last have shown a post or topic row.
				mViewHolder.mViewCommunityPost.setCallThemUrl(ob.url);
				//解除点击事件
				mViewHolder.mViewCommunityPost.clearRootClickListener();
				mViewHolder.mViewCommunityPost.clearActionListeners();
				mViewHolder.mViewCommunityPost.setCallThemClickListener(mOnPostClickListener);
			}

			// Runs for every row, including a type matching none of the branches above.
			mViewHolder.mViewCommunityPost.setPostType(ob.feed_block_type);

			return convertView;
		}
		
		class ViewHolder{
			ViewCommunityPost mViewCommunityPost;
		}
	}
	
	/**
	 * 跳转广告对应的页面
	 */
	private void changeAdPage() {
		// adType must be a number. Codes 0 to 8 are handled, and any other code does nothing.
		// Codes 1, 2, 3 and 7 need a login. Codes 0 and 8 need a non-empty adUrl.
		if (TextUtils.isEmpty(adType)) {
			return;
		}
		Intent intent = null;
		switch (Integer.parseInt(adType)) {
		case 0:
			if (!TextUtils.isEmpty(adUrl)) {
				intent = new Intent(CommunityActivity.this, BrowserActivity.class);
				intent.putExtra("BROWSER_URL_INFO", adUrl);
				//可分享url
				intent.putExtra("SHARE_OPT_TYPE", 0);
			}
			break;
		case 1:
			if (!checkLogin()) {
				return;
			}
			
			intent = new Intent(CommunityActivity.this, UserBindPhoneActivity.class);
			break;
		case 2:
			if (!checkLogin()) {
				return;
			}
			
			intent = new Intent(CommunityActivity.this, UserBrushFaceActivity.class);
			break;
		case 3:
			if (!checkLogin()) {
				return;
			}
			//完善个人信息点击统计
			MobclickAgent.onEvent( getApplicationContext(), "edit_info") ;
			intent = new Intent(CommunityActivity.this, UserCompletePersonalInfoActivity.class);
			intent.putExtra("flag", "edit");
			intent.putExtra("user_id", mUserInfo.user_id);
			intent.putExtra("type", mUserInfo.type);
			break;
		case 4:
			intent = new Intent(CommunityActivity.this, IndexSchoolRankActivity.class);
			break;
		// No page is opened. The tab-change event goes to its subscribers, and
		// onChangeHomaTabEvent here only clears the dot because tabIndex is 1.
		case 5:
			//会切掉tab
			OnChangeHomaTabEvent moEvent = new OnChangeHomaTabEvent();
			moEvent.tabIndex=1;
			EventBus.getDefault().post(moEvent);
				break;
		case 6:
			intent = new Intent(CommunityActivity.this, MajorQueryActivity.class);
				break;
		case 7:
			if (!checkLogin()) {
				return;
			}
			intent = new Intent(CommunityActivity.this, BrushGameCameraActivity.class);
			break;
		case 8:
			if (!TextUtils.isEmpty(adUrl)) {
				//详情的统计
				MobclickAgent.onEvent( getApplicationContext(), "detail_thread") ;
				intent = new Intent(CommunityActivity.this, CommunityPostDetailActivity.class);
				// For code 8, adUrl holds a post id rather than a web address.
				intent.putExtra("post_id",adUrl);
				intent.putExtra("post_title","");
				intent.putExtra("intentReplyId", "zero");
				intent.putExtra("intentReplyReplyId","zero");
			}
			break;
		default:
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}
	
	/**
	 * Returns true only when user_id is non-empty. Otherwise it shows the third-party login popup
	 * centred on llMyContent and returns false.
	 */
	final boolean checkLogin() {		
		
		if (TextUtils.isEmpty(mUserInfo.user_id)) {
			PopupWindow qqPop = getLoginPop(ThirdLoginActivity.ThiredLoginSource_MyIndexLogin);
			qqPop.showAtLocation((View) findViewById(R.id.llMyContent), Gravity.CENTER, 0, 0);
			qqPop.update();
			return false;
		}else{
			return true;
		}

	}
	
	/**
	 * The order of the addItem calls sets the positions that onItemSelected switches on: 0 find
	 * person, 1 search topic, 2 discover, 3 send post.
	 */
	private void initDataAddMenu() {
		titlePopup = new IconMenuPopup(this);
		// 给标题栏弹窗添加子类
		titlePopup.addItem(new IconMenuPopup.Item(CommunityActivity.this, CommonUtils.getAppString(R.string.home_right_menu01), R.drawable.icon_look_for_person));
		titlePopup.addItem(new IconMenuPopup.Item(CommunityActivity.this, CommonUtils.getAppString(R.string.home_right_menu02), R.drawable.icon_search_topic));
		titlePopup.addItem(new IconMenuPopup.Item(CommunityActivity.this, CommonUtils.getAppString(R.string.home_right_menu03), R.drawable.icon_discovery));
		titlePopup.addItem(new IconMenuPopup.Item(CommunityActivity.this, CommonUtils.getAppString(R.string.home_right_menu04), R.drawable.icon_send_post_in_community));
		titlePopup.setOnItemSelectListener(new IconMenuPopup.OnItemSelectListener() {
			
			@Override
			public void onItemSelected(IconMenuPopup.Item item, int position) {
				Intent intent;
				switch (position) {
				case 0://搜索用户
					MobclickAgent.onEvent( getApplicationContext(), "look_person") ;
					intent = new Intent(CommunityActivity.this, FindPersonActivity.class);
					startActivity(intent);
					break;
				case 1://搜索话题
					MobclickAgent.onEvent( getApplicationContext(), "search_topic") ;
					intent = new Intent(CommunityActivity.this, CommunityHotTopicSearchActivity.class);
					startActivity(intent);
					break;
				case 2://发现好友
					MobclickAgent.onEvent( getApplicationContext(), "look_people_fri") ;
					// selectIndex 2 tells the hot-topic page which of its sections to open.
					intent =new  Intent(CommunityActivity.this, CommunityHotTopicActivity.class).putExtra("selectIndex", 2);
					startActivity(intent);
					break;
				case 3:
					// Only the send-post entry needs a login. A guest gets the login popup and
					// nothing else.
					if (checkLogin()) {
						//发表贴的统计
						MobclickAgent.onEvent( getApplicationContext(), "ask_menu") ;

						intent = new Intent(CommunityActivity.this, CommunitySendPostActivity.class);
						startActivity(intent);
					}
					break;
				}
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity dismisses the add menu.
		titlePopup.dismiss();
		return super.onTouchEvent(event);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The pull-to-refresh list puts a header row at position 0, so rows are read at position -
		// 1. For example, tapping the first feed item gives position 1 and index 0.
		if (isRecommed) {//推荐贴
			Intent intent=null;
			if (null!=communityList && position - 1<communityList.size()) {
				FeedBaseBean ob=communityList.get(position - 1);
				if (null == ob || TextUtils.isEmpty(ob.id)) {
					return;
				}
				
				// Type "0" opens the post detail. Type "1" follows redirect_type: "0" opens
				// redirect_post as a post and "1" opens redirect_url in the browser. Other types
				// open nothing.
				if ("0".equals(ob.feed_block_type)) {
					MobclickAgent.onEvent( getApplicationContext(), "detail_thread") ;
					intent=new Intent(CommunityActivity.this, CommunityPostDetailActivity.class);
					intent.putExtra("post_id",ob.id);
					intent.putExtra("post_title",ob.content);
					intent.putExtra("intentReplyId", "zero");
					intent.putExtra("intentReplyReplyId","zero");
				}else if ("1".equals(ob.feed_block_type)) {
					if ("0".equals(ob.redirect_type)) {//-跳转类型:0-跳转到帖子;1-跳转到url
						intent=new Intent(CommunityActivity.this, CommunityPostDetailActivity.class);
						intent.putExtra("post_id",ob.redirect_post);
						intent.putExtra("post_title",ob.title);
						intent.putExtra("intentReplyId", "zero");
						intent.putExtra("intentReplyReplyId","zero");
					}else  if ("1".equals(ob.redirect_type)) {//-跳转类型:0-跳转到帖子;1-跳转到url
						intent=new Intent(CommunityActivity.this, BrowserActivity.class);
						intent.putExtra("BROWSER_URL_INFO",ob.redirect_url);
						//可分享的界面
						intent.putExtra("SHARE_OPT_TYPE", 0);
					}
				}
			}
			
			if (intent!=null) {
				startActivity(intent);
			}
			return;
		}
		//关注页面
		if (attentionList != null
				&& position - 1 < attentionList.size()) {
			FocusCenterModel modelBean = attentionList.get(position - 1);

			if (modelBean==null) {
				return;
			}

			if ("1".equals(modelBean.type)) {//帖子
				if (modelBean.post_info != null
						&& modelBean.post_info.size() > 0
						&& modelBean.post_info.get(0) != null) {
					MobclickAgent.onEvent( getApplicationContext(), "detail_thread") ;
					//修改数据库存取
					attentionDao.markRead(modelBean.user_id,  null,modelBean.post_info.get(0).id);
					view.findViewById(R.id.v_attention_list).setVisibility(View.GONE);
					String type = modelBean.post_info.get(0).type;
					
					// Post type "0" opens the detail page and "1" the answer page. Any other type
					// shows TipDialog.
					if ("0".equals(type)) {//普通贴
						Intent 	intent = new Intent(this, CommunityPostDetailActivity.class);
						intent.putExtra("post_id",modelBean.post_info.get(0).id);
						intent.putExtra("post_title",modelBean.post_info.get(0).content);
						intent.putExtra("intentReplyId", "zero");
						intent.putExtra("intentReplyReplyId","zero");
						startActivity(intent);
					}else if ("1".equals(type)) {//回答贴
						Intent 	intent = new Intent(this, HandleQuestionActivity.class);
						intent.putExtra("post_id",modelBean.post_info.get(0).id);
						intent.putExtra("post_title","");
						intent.putExtra("intentReplyId", "zero");
						intent.putExtra("intentReplyReplyId","zero");
						startActivity(intent);
					}else{
						try {
							TipDialog dia=new TipDialog(CommunityActivity.this, R.style.mydialog_dialog);
							dia.show();
						} catch (Exception e) {
							e.printStackTrace();
						} catch (Error e) {
							e.printStackTrace();
						}
					}
				}
			}else if ("2".equals(modelBean.type)) {//话题
				Intent 	intent = new Intent(CommunityActivity.this,CommunityTopicDetailActivity.class);
				intent.putExtra("subject_id", modelBean.subject_id);
				
				String title="";
				if (modelBean.subject_info != null
						&& modelBean.subject_info.size() > 0
						&& modelBean.subject_info.get(0) != null) {
					title=modelBean.subject_info.get(0).title;
				}
				if (modelBean.post_info != null
						&& modelBean.post_info.size() > 0
						&& modelBean.post_info.get(0) != null) {
					attentionDao.markRead(null,  modelBean.subject_id,modelBean.post_info.get(0).id);
				}
				view.findViewById(R.id.v_attention_list).setVisibility(View.GONE);
				intent.putExtra("subject_title", title);
				//返回的时候要对相应的关注消息变灰处理
				intent.putExtra("attentionPosition", position - 1);
				startActivity(intent);
			}else if ("3".equals(modelBean.type)) {//专家
				if (modelBean.post_info != null
						&& modelBean.post_info.size() > 0
						&& modelBean.post_info.get(0) != null) {
					attentionDao.markRead(modelBean.user_id,  null,modelBean.post_info.get(0).id);
					view.findViewById(R.id.v_attention_list).setVisibility(View.GONE);
					String type = modelBean.post_info.get(0).type;
					
					if ("0".equals(type)) {//普通贴
						MobclickAgent.onEvent( getApplicationContext(), "detail_thread") ;
						Intent 	intent = new Intent(this, CommunityPostDetailActivity.class);
						intent.putExtra("post_id",modelBean.post_info.get(0).id);
						intent.putExtra("post_title",modelBean.post_info.get(0).content);
						intent.putExtra("intentReplyId", "zero");
						intent.putExtra("intentReplyReplyId","zero");
						startActivity(intent);
					}else if ("1".equals(type)) {//回答贴
						Intent 	intent = new Intent(this, HandleQuestionActivity.class);
						intent.putExtra("post_id",modelBean.post_info.get(0).id);
						intent.putExtra("post_title","");
						intent.putExtra("intentReplyId", "zero");
						intent.putExtra("intentReplyReplyId","zero");
						startActivity(intent);
					}else{
						try {
							TipDialog dia=new TipDialog(CommunityActivity.this, R.style.mydialog_dialog);
							dia.show();
						} catch (Exception e) {
							e.printStackTrace();
						} catch (Error e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	/**
	 * Binds follow rows from attentionList, reusing the inflated item layout through a ViewHolder.
	 * A null list counts as empty.
	 */
	class MyAttentionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return attentionList == null ? 0 : attentionList.size();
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
			
			ViewHolder  holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView=LayoutInflater.from(CommunityActivity.this).inflate(R.layout.adapter_attention_item, null);
				holder.ivAttentionPic=(ImageView) convertView.findViewById(R.id.ivAttentionPic);
				holder.tvAttentionTitle=(TextView) convertView.findViewById(R.id.tvAttentionTitle);
				holder.tvAttentionTime=(TextView) convertView.findViewById(R.id.tvAttentionTime);
				holder.tvAttentionDesc=(TextView) convertView.findViewById(R.id.tvAttentionDesc);
				holder.tvAttention=(TextView) convertView.findViewById(R.id.tvAttention);
				holder.v_attention_list = convertView.findViewById(R.id.v_attention_list);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String userPic="";
			String title="";
			String time="";
			String desc="";

			FocusCenterModel ob=attentionList.get(position);
			// Texts are reset before filling, because the row view may be reused. A null model
			// leaves them empty.
			holder.tvAttentionTitle.setText("");
			holder.tvAttentionTime.setText(AppUtils.formatTime(""));
			holder.tvAttentionDesc.setText(AppUtils.parseContent(getApplicationContext(), "",true));
			//根据type 分类数据
			if (ob!=null) {
				// Users and experts fill the title and image from user_info[0] and the time and
				// text from post_info[0]. Topics instead wrap the title in # and prefix the image
				// path with imageBaseUrl.
				if ("1".equals(ob.type)) {//用户
					holder.ivAttentionPic.setImageResource(R.drawable.topic_default_header_icon);
					List<UserInfoModelNew> userList = ob.user_info;
					if (userList!=null) {
						if (userList != null
								&& userList.size() > 0) {
							title=userList.get(0).nickname;
							userPic=userList.get(0).avatar;
						}

						if (ob.post_info != null
								&& ob.post_info.size() > 0) {
							time=ob.post_info.get(0).create_time;
							desc=ob.post_info.get(0).content;
						}
					}
				}else if ("2".equals(ob.type)) {//话题
					holder.ivAttentionPic.setImageResource(R.drawable.empty_photo);
					List<CommSelectTopicModel> subjectList = ob.subject_info;
					if (subjectList!=null) {
						if (subjectList != null
								&& subjectList.size() > 0) {
							
							title="#"+subjectList.get(0).title+"#";
							userPic=AppConstants.imageBaseUrl+subjectList.get(0).img;
						}
						
						if (ob.post_info != null
								&& ob.post_info.size() > 0) {
							time=ob.post_info.get(0).create_time;
							desc=ob.post_info.get(0).content;
						}
					}
				}else if ("3".equals(ob.type)) {//专家
					holder.ivAttentionPic.setImageResource(R.drawable.topic_default_header_icon);
					List<UserInfoModelNew> userList = ob.user_info;
					if (userList!=null) {
						if (userList != null
								&& userList.size() > 0) {
							title=userList.get(0).nickname;
							userPic=userList.get(0).avatar;
						}
						
						if (ob.post_info != null
								&& ob.post_info.size() > 0) {
							time=ob.post_info.get(0).create_time;
							desc=ob.post_info.get(0).content;
						}
					}
				}

				// The new-item dot defaults to GONE. With a post, it is VISIBLE when attentionDao
				// reports something new and INVISIBLE otherwise, which keeps its space.
				holder.v_attention_list.setVisibility(View.GONE);
				if (ob.post_info != null
						&& ob.post_info.size() > 0) {
					if (attentionDao.hasNew(ob.type, ob.post_info.get(0))) {
						holder.v_attention_list.setVisibility(View.VISIBLE);
					} else {
						holder.v_attention_list.setVisibility(View.INVISIBLE);
					}
				}

				
				// is_focus "1" shows the time and hides the follow button, removing its listener.
				// Any other value shows the button, wired with this row's index.
				if ("1".equals(ob.is_focus)) {
					setShowAttentionBtn(false,holder.tvAttention,holder.tvAttentionTime);
					holder.tvAttention.setOnClickListener(null);
				} else {
					setShowAttentionBtn(true,holder.tvAttention,holder.tvAttentionTime);
					holder.tvAttention.setOnClickListener(new OnAttentionListClickListener(position,ob,holder.tvAttention,holder.tvAttentionTime));
				}
				
				
				holder.ivAttentionPic.setOnClickListener(new OnAttentionHeaderClickListener(ob,position));
			}

			holder.tvAttentionTitle.setText(title);
			holder.tvAttentionTime.setText(AppUtils.formatTime(time));
			holder.tvAttentionDesc.setText(AppUtils.parseContent(getApplicationContext(), desc,true));
			// The image is loaded only for a non-empty address that is not the literal "null".
			// Otherwise the placeholder picked by type stays.
			if (!TextUtils.isEmpty(userPic)&&!"null".equals(userPic)) {
				//用户头像
				AppUtils.loadRoundImage(AppUtils.dipToPx(60.0F, CommunityActivity.this), holder.ivAttentionPic, userPic, 10);
			}
			return convertView;
		}
		class ViewHolder{
			ImageView ivAttentionPic;
			TextView tvAttentionTitle;
			TextView tvAttentionTime;
			TextView tvAttentionDesc;
			TextView tvAttention;
			View v_attention_list;
		}
		
	}
	class OnAttentionHeaderClickListener implements View.OnClickListener {
		/**
		 * Opens a user page for type "1", the topic page for "2" and the teacher page for "3". The
		 * row index goes along so the opened page can report back.
		 */
		private FocusCenterModel focusCenterModel;
		private int position;
		
		public OnAttentionHeaderClickListener(FocusCenterModel focusCenterModel,int position) {
			this.focusCenterModel = focusCenterModel;
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			if (focusCenterModel != null) {
				if ("1".equals(focusCenterModel.type)) {//用户
					MobclickAgent.onEvent( getApplicationContext(), "homepage") ;
					Intent i = new Intent(CommunityActivity.this, CommunityUserCenterActivity.class);
					i.putExtra("user_id",focusCenterModel.user_id);
					i.putExtra("user_pic", "");
					i.putExtra("attentionPosition", position);
					startActivity(i);
				}else if ("2".equals(focusCenterModel.type)) {//话题
					Intent 	intent = new Intent(CommunityActivity.this,CommunityTopicDetailActivity.class);
					intent.putExtra("subject_id", focusCenterModel.subject_id);
					
					String title = "";
					if (focusCenterModel.subject_info != null
							&& focusCenterModel.subject_info.size() > 0
							&& focusCenterModel.subject_info.get(0) != null) {
						title=focusCenterModel.subject_info.get(0).title;
					}
					intent.putExtra("subject_title", title);
					//返回的时候要对相应的关注消息变灰处理
					intent.putExtra("attentionPosition", position);
					startActivity(intent);
				}else if ("3".equals(focusCenterModel.type)) {//导师
					Intent i = new Intent(CommunityActivity.this, CommunityTeacherUserCenterActivity.class);
					i.putExtra("user_id",focusCenterModel.user_id);
					i.putExtra("attentionPosition", position);
					startActivity(i);
				}
			}
		}
	}
	
	
	/**
	 * 关注按钮点击处理
	 */
	class OnAttentionListClickListener implements View.OnClickListener {
		/**
		 * Holds the row's views and index captured at bind time, so the follow callback updates
		 * the row that was tapped.
		 */
		TextView tvAttention;
		TextView tvAttentionTime;
		int position;

		public OnAttentionListClickListener(int position,FocusCenterModel focusCenterModel, TextView tvAttention,TextView tvAttentionTime) {
			this.focusCenterModel = focusCenterModel;
			this.tvAttention=tvAttention;
			this.tvAttentionTime=tvAttentionTime;
			this.position = position;
		}

		private FocusCenterModel focusCenterModel;

		@Override
		public void onClick(View v) {
			// A null model or a guest user stops here. Types "1" and "3" follow
			// user_info[0].user_id, and type "2" follows subject_info[0].id. An empty target id
			// sends nothing.
			if (focusCenterModel == null) {
				return;
			}

			if (!checkLogin()) {
				return;
			}
			
			if ("1".equals(focusCenterModel.type) || "3".equals(focusCenterModel.type)) {// 关注用户
				String targetId = "";
				if (focusCenterModel.user_info != null
						&& focusCenterModel.user_info.size() > 0
						&& focusCenterModel.user_info.get(0) != null) {
					targetId = focusCenterModel.user_info.get(0).user_id;
				}
				if (!TextUtils.isEmpty(targetId)) {
					MobclickAgent.onEvent( getApplicationContext(), "follow_user") ;
					AppUtils.focusUser(getApplicationContext(), true,targetId, new StringResulCallback() {
						@Override
						public void onStringResul(String resaon, boolean mode) {
							// On success the button is swapped for the time and is_focus becomes
							// "1", so a redraw keeps the button hidden. The follow is recorded in
							// attentionDao with "0" as its post id. Exceptions here are swallowed.
							if (mode) {
								try {
									setShowAttentionBtn(false,tvAttention,tvAttentionTime);
									FocusCenterModel model = attentionList.get(position);
									if (model != null) {
										model.is_focus = "1";
									}
									
									if (model != null
											&& model.user_info!=null
											&& model.user_info.size() > 0) {
										attentionDao.addFocus(model.type,"0", model.user_info.get(0).user_id);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}else{
								if (!TextUtils.isEmpty(resaon)) {
									ToastUtil.show(getApplicationContext(), resaon, 1000);
								}
							}
						}
					});
				}
			}else if ("2".equals(focusCenterModel.type)) {// 关注话题
				String targetId = "";
				if (focusCenterModel.subject_info != null
						&& focusCenterModel.subject_info.size() > 0
						&& focusCenterModel.subject_info.get(0) != null) {
					targetId = focusCenterModel.subject_info.get(0).id;
				}
				
				if (!TextUtils.isEmpty(targetId)) {
					//关注统计 话题
					MobclickAgent.onEvent( getApplicationContext(), "cancel_user") ;
					
					AppUtils.focusTopic(getApplicationContext(), true,targetId, new StringResulCallback() {
						@Override
						public void onStringResul(String resaon, boolean mode) {
							if (mode) {
								try {
									setShowAttentionBtn(false,tvAttention,tvAttentionTime);
									
									FocusCenterModel model = attentionList.get(position);
									if (model != null) {
										model.is_focus = "1";
									}
									
									if (model != null
											&& model.subject_info!=null
											&& model.subject_info.size() > 0
											&& model.subject_info.get(0) != null) {
										attentionDao.addFocus(model.type,"0", model.subject_info.get(0).id);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}else{
								if (!TextUtils.isEmpty(resaon)) {
									ToastUtil.show(getApplicationContext(), resaon, 1000);
								}
							}
						}
					});
				}
			}
		}

	}
	/**
	 * Parses a follow reply. A null or malformed reply returns silently. errcode "0" marks the row
	 * followed and records it in attentionDao. Any other code toasts errmsg.
	 */
	protected void setAttendResponse(int position,TextView tvAttention,TextView tvAttentionTime,String response) {
		StrRspModel m;
		
		try {
			Gson gson = new GsonBuilder().create();
			m = gson.fromJson(response, StrRspModel.class);
			if (null == m) {
				return;
			}
		} catch (Exception e) {
			return;
		}
		
		if (!"0".equals(m.errcode)) {
			ToastUtil.show(getApplicationContext(), m.errmsg,1000);
		}else{//设置本地is_focus并且在数据库更新
			setShowAttentionBtn(false,tvAttention,tvAttentionTime);

			if (attentionList != null && position < attentionList.size()) {
				FocusCenterModel model = attentionList.get(position);
				if (model != null) {
					model.is_focus = "1";
					//修改数据库字段
					if (model.post_info != null
							&& model.post_info.size() > 0) {
						// The stored key is subject_id for topics and user_id otherwise. The post
						// id is the first post's id when one exists, else "0".
						if("2".equals(model.type)){
							//修改数据库存取  关注
							attentionDao.addFocus(model.type,model.post_info.get(0).id,model.subject_id);
						}else{
							//修改数据库存取  关注
							attentionDao.addFocus(model.type,model.post_info.get(0).id, model.user_id);
						}
					}else{
						if("2".equals(model.type)){
							//修改数据库存取  关注
							attentionDao.addFocus(model.type,"0",model.subject_id);
						}else{
							//修改数据库存取  关注
							attentionDao.addFocus(model.type,"0", model.user_id);
						}
					}
				}
			}
		}
		
	}
	
	/**
	 * 设置关注按钮的显示与隐藏
	 * true显示关注按钮，不显示时间；false不显示关注按钮，显示时间
	 */
	private void setShowAttentionBtn(boolean is,TextView tvAttention,TextView tvAttentionTime) {
		if (is) {
			tvAttention.setVisibility(View.VISIBLE);
			tvAttentionTime.setVisibility(View.GONE);
		}else{
			tvAttention.setVisibility(View.GONE);
			tvAttentionTime.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Adds shared headers to every RequestManager request. Any failure is ignored, so requests
	 * still go out without them.
	 */
	public void setBaseHttpClientHeader() {
		try {
			RequestManager.addHeader("User-Agent", "android");
			RequestManager.addHeader("GK_VERSION", VersionUtil.getVersion(this)+"");
			RequestManager.addHeader("GK_APPTYPE", "1");
			RequestManager.addHeader("GK_UUID", AppUtils.getUuid(getApplicationContext()));
		} catch (Exception e) {

		}

	}
	/**
	 * flag 2 with an empty feed builds the whole screen. Any other call redraws the feed, reloads
	 * a visible follow tab, or reloads the feed from cache when its list view has no rows.
	 */
	@Override
	public void InitIndexData(int flag) {

			//数据取不出来的情况做处理
			boolean is=false;

			// The setup branch runs again whenever flag is 2 and the feed list is null or empty.
			if (communityList != null
					&& communityList.size() > 0) {
				is=true;
			}

			if (flag==2&&!is) {
				//初始化程序基本数据
				initConfig();
				//初始化 接收消息的
				initEventBus();
				//初始化界面
				initLayout();
				//注册点击事件
				initListener();
				// initMode 0 opens the recommend tab and 1 the follow tab. Either way it is set
				// back to 0, so the next setup defaults to recommend.
				if (AppConstants.initMode == 0) {
					initData(true);
					//初始化默认样式
					setShowState(true, false);
				}
				if (AppConstants.initMode == 1) {
					initData(false);
					//初始化默认样式
					setShowState(false, false);
				}
				AppConstants.initMode = 0;

			} else {//之外的时候刷新
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
					
				if (!isRecommed) {
					initNetData(true, 0,false, false);
				} else {//推荐
					// The cache fallback runs only when the feed list view has no child rows. It
					// reads under the last urlStr as a first load, so an empty cache shows the
					// failure view.
					if(src_data!=null&&src_data.getRefreshableView()!=null&&src_data.getRefreshableView().getChildCount()<=0){//容错处理，数据加载失败或者没有数据的情况
						loadDataByCache(urlStr, true);
					}
				}
			}

			// Runs on every InitIndexData call. Exceptions and OutOfMemoryError are swallowed.
			saveSharePic();
		}
	
    /**
     * 初始化配置
     */
    private void initConfig(){
        // RequestManager must be initialised before setBaseHttpClientHeader adds headers to it.
        try {
            RequestManager.init(getApplicationContext());
            AppUtils.initConfig(getApplicationContext());
            //设置httpUtil 公用头部参数
            setBaseHttpClientHeader();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
    /**
     * 更新分享图片
     */
    private void saveSharePic() {
         try {
             AppUtils.saveSharePic(getApplicationContext());
         } catch (Exception e) {
             e.printStackTrace();
         } catch (OutOfMemoryError e) {
             e.printStackTrace();
         }
    }
	@Override
	public void onLoadingFailreClick(int type) {
		switch (type) {
		// Retry hides the failure view and reloads page 0 of the current tab with the failure view
		// enabled again.
		case 1://点击重新加载
			getLoadingFailreView().setVisibility(View.GONE);
				initNetData(true, 0, true, isRecommed);
			
			break;

		default:
			break;
		}
	}
    /**
     * 取消监听
     */
    private void unRegisterListener(){
    	findViewById(R.id.llNoticeContent).setOnClickListener(null);
		findViewById(R.id.tvCommunitySendPost).setOnClickListener(null);
		findViewById(R.id.tvRecommend).setOnClickListener(null);
		findViewById(R.id.tvAttention).setOnClickListener(null);
		findViewById(R.id.ivAddmenu).setOnClickListener(null);
		findViewById(R.id.ivRanking).setOnClickListener(null);
		// rlNotifyContent and lvAttentLista stay null until initLayout has run, so they are
		// checked before use.
		if(rlNotifyContent!=null){
			rlNotifyContent.setOnClickListener(null);
		}
		if(lvAttentLista!=null){
			lvAttentLista.setOnItemClickListener(null);
		}
    }
    
	@Override
	protected void onDestroy() {
		try {
			unRegisterListener();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
		super.onDestroy();
	}

	/**
	 * 拦截返回键抬起事件
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returns false without calling super for the back-key release, so the activity's own back
		// handling never runs from here. The key press still goes through super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			return false;
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public void OnShareCancel(Platform platform) {
		// A cancelled share also hides the loading-failure view.
		OnPopClose();
		
		ToastUtil.show(getApplicationContext(), "取消分享！", 1000);
		getLoadingFailreView().setVisibility(View.GONE);
	}
	
	@Override
	public void OnShareError(Platform platform, String reason) {
		OnPopClose();
		ToastUtil.show(getApplicationContext(), reason, 1000);
	}
	
	@Override
	public void OnShareComplete(Platform platform) {
		OnPopClose();
		ToastUtil.show(getApplicationContext(), "分享成功！", 1000);
	}

	/**
	 * The field is cleared after dismissing, so each share builds a new popup and a second close
	 * does nothing.
	 */
	@Override
	public void OnPopClose() {
		try {
			if (shareLoginPop != null) {
				shareLoginPop.dismiss();
				shareLoginPop = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 同步其他页面中关注状态的变化
	 * @param event
	 */
	public void onAttentionStateEvent(OnAttentionStateEvent event) {
		// The position must be in range and not -1. attentionIsFocus 0 reloads follow page 0. Any
		// other value updates that row without a request: 1 sets is_focus "1", and any other
		// value, for example 2, sets "0".
		if (event != null && attentionList != null) {
			int attentionPosition = event.attentionPosition;
			if (attentionPosition < attentionList.size() && attentionPosition != -1) {
				int attentionIsFocus = event.attentionIsFocus;
				if (attentionIsFocus == 0) {
					//重新加载关注列表
					initNetData(true, 0, false, false);
				} else {
					//修改对应条目的is_focus，不重新请求
					attentionList.get(attentionPosition).is_focus = attentionIsFocus == 1 ? "1" : "0";
					mAttentionAdapter.notifyDataSetChanged();
				}
			} 
		}
	}



	/**
	 * 首页tab切换的实时消息，需要时切换到关注页面
	 * @param event
	 */
	public void onChangeHomaTabEvent(OnChangeHomaTabEvent event) {
		// tabIndex -1 is ignored. Any other index clears the follow dot. Only tabIndex 2 with
		// subType 2 switches to the follow tab.
		if (event != null && event.tabIndex != -1) {
			//隐藏关注的新消息提示
			v_attention_icon.setVisibility(View.GONE);
			if (event.tabIndex == 2 && event.subType == 2) {
				changeToAttentionStyle();
			}
		}
	}

	/**
	 * The constructor posts the banner expansion to the UI thread, so creating the timer opens the
	 * banner. onFinish collapses it. The ticks do nothing, so only the full duration matters.
	 */
	class MyCutDownTimer extends CountDownTimer{
		
		public MyCutDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					//展开广播区域
					setNotifyState(true);
				}
			});
		}

		@Override
		public void onFinish() {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					//缩回广播区域高度
					setNotifyState(false);
				}
			});
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}
		
	}
	/**
	 * Opens the picture viewer with the image list. Empty entries are skipped and thumbnail
	 * addresses are turned into full-size ones; for example, ".../thumb/a.jpg" becomes
	 * ".../a.jpg". A null or empty list opens nothing.
	 */
	class PreviewPicClickListener implements View.OnClickListener {
		
		private List<String> img;
		
		public PreviewPicClickListener(List<String> img) {
			this.img = img;
		}
		
		@Override
		public void onClick(View v) {
			if (img==null || img.size()<=0) {
				return;
			}
			ArrayList<String> imgs=new ArrayList<String>();
			for (int i = 0; i < img.size(); i++) {
				if (TextUtils.isEmpty(img.get(i))) {
					continue;
				}
				String imgUrl=img.get(i);
				if (imgUrl.contains("/thumb/")) {
					imgUrl=imgUrl.replace("/thumb/", "/");
				}
				imgs.add(imgUrl);
			}
			MobclickAgent.onEvent( CommunityActivity.this, "view_pic") ;
			Intent intent=new Intent(CommunityActivity.this, CommunityPreviewPicActivity.class);
			intent.putStringArrayListExtra("imgs", imgs);
			startActivity(intent);
		}
	}
}
