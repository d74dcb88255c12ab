/*
 * Shows one community post and its replies in a pull-to-refresh list, and lets the user like,
 * reply to, share, report or delete the post. Loading runs through initNetData, which builds a
 * paged URL and fetches it with RequestManager, or reads the cached response for that URL when
 * offline or when a refresh fails. The JSON then goes to setNetResponse, which fills the header
 * through updateData and replaces or extends communityReplyList for MyAdapter. A reply travels
 * from the InputViewT callbacks through optional picture uploads collected in upLoadSuccesssMap,
 * then into initReplyData and setReplyResponse, which insert the new reply locally with
 * addToLacalList instead of reloading. The shared isLoading flag gates both page loads and reply
 * submission, and onCreate must read the intent extras before initData issues the first request.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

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
import com.jalsaza.universitystrategy.model.MyInterface.IShareListener;
import com.jalsaza.universitystrategy.model.MyInterface.ImageUploadCallback;
import com.jalsaza.universitystrategy.model.MyInterface.NetRequestStateBean;
import com.jalsaza.universitystrategy.model.MyInterface.RequestCallback2;
import com.jalsaza.universitystrategy.model.MyInterface.StringResponseCallBack;
import com.jalsaza.universitystrategy.model.interfaceModel.CommunityPostDetaiInfolModel;
import com.jalsaza.universitystrategy.model.interfaceModel.CommunityPostDetaiReplylModel;
import com.jalsaza.universitystrategy.model.interfaceModel.CommunityPostDetailModel;
import com.jalsaza.universitystrategy.model.interfaceModel.CommunityPostDetailReplyResponseModel;
import com.jalsaza.universitystrategy.model.interfaceModel.CommunityPostDetailResponseModel;
import com.jalsaza.universitystrategy.model.interfaceModel.CommunityTopicDetailJoinModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.util.PeriscopeLayout;
import com.jalsaza.universitystrategy.util.ImageUploadManager;
import com.jalsaza.universitystrategy.util.SubjectClickListener;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.util.CacheManager;
import com.jalsaza.universitystrategy.util.VersionUtil;
import com.jalsaza.universitystrategy.util.ImageSelectManager;
import com.jalsaza.universitystrategy.util.PicSelectCache;
import com.jalsaza.universitystrategy.util.ContentLongClickListener;
import com.jalsaza.universitystrategy.util.UserAvatarClickListener;
import com.jalsaza.universitystrategy.util.LogUtil;
import com.jalsaza.universitystrategy.widget.CommunityPicture;
import com.jalsaza.universitystrategy.widget.FloatKeyboardMonitor;
import com.jalsaza.universitystrategy.widget.InputViewT;
import com.jalsaza.universitystrategy.widget.LoadingFailreViewProgrammer;
import com.jalsaza.universitystrategy.widget.RoundedImageView;
import com.jalsaza.universitystrategy.widget.ViewCommunityTopicHeader;
import com.jalsaza.universitystrategy.widget.ViewCoummunityMoreComentItem;
import com.jalsaza.universitystrategy.widget.ViewGenderAndXingzuo;
import com.jalsaza.universitystrategy.widget.PostOptionPopup;
import com.jalsaza.universitystrategy.widget.TaskProgressPopup;
import com.jalsaza.universitystrategy.widget.ConfirmDialog;
import com.jalsaza.universitystrategy.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*此类是社区topic帖子界面*/
public class CommunityPostDetailActivity extends mBaseActivity implements OnClickListener,OnInputViewClickListener,IShareListener,LoadingFailreViewProgrammer.OnLoadingFailreClickListener,ViewCommunityTopicHeader.OnHeaderInterClickListener,PostOptionPopup.PostOptionListener,ConfirmDialog.ConfirmDialogListener{

	/**
	 * Post id taken from the intent; every detail, praise, report, delete and reply request
	 * carries it, and the share and attention actions do nothing while it is empty.
	 */
	private String post_id;
	private String post_title;
	PullToRefreshListView src_data;
	ListView lv;
	MyAdapter mAdapter;
	List<CommunityPostDetaiReplylModel> communityReplyList;
	CommunityPostDetaiInfolModel info;
	/**
	 * Target of the next reply: "0" means a top-level reply to the post, otherwise the id of the
	 * reply being answered; initReplyData sends it as reply_id.
	 */
	String replyId;
	private ImageView ivCommunityOwnerAttention,ivCommunityOwnerReply;
	TextView tvCommunityOwnerAttention;
	private TextView tvCommunityOwnerReply;
	private TextView tvTitle;
	/**
	 * requestCount holds the index of the last loaded page (reset to 0 by a refresh), so pull-up
	 * asks for requestCount + 1; hasData decides whether pull-up sends a request at all.
	 */
	NetRequestStateBean mNetRequestStateBean;
	private PeriscopeLayout mPeriscopeLayout;
	/**
	 * The "zero" default is overwritten by the intent extra in initIntentData. When the value
	 * equals "zero" the page loads with the plain detail URL; otherwise it uses the reply URL and
	 * scrolls to that reply after a refresh.
	 */
	String intentReplyId = "zero";
	String intentReplyReplyId = "zero";
	private ImageView ivThreePoint;
	/**
	 * isPush is compared with FLAG_POSTISPUSH, both when deciding to restore app state on launch
	 * and when deciding whether back should reopen MainActivity.
	 */
	private String post_nickName,userId,isPush = "notPush";
	
	/**
	 * FLAG_POSTISPUSH serves both as the extra's key and as the value that marks a launch from a
	 * push message.
	 */
	public final static String FLAG_POSTID = "post_id",FLAG_POSTTITLE = "post_title",FLAG_POSTISPUSH = "isPush";
	public final static String FLAG_INTENTREPLYID = "intentReplyId",FLAG_INTENTREPLYREPLYID = "intentReplyReplyId";
	/**
	 * Width handed to each reply's picture grid: the screen width minus 88dp, computed once in
	 * init.
	 */
	private int screenWidth = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_postdetail);

		init();
		initIntentData();
		initLayout();
		initListener();
		initData();
		AppUtils.initAppContext(getApplicationContext()); 
	}

	
	/**
	 * Creates the upload map and the paging state before any request or upload can touch them, and
	 * computes the width used for reply pictures.
	 */
	private void init(){
		screenWidth = AppUtils.getScreenWidth(this) - AppUtils.dip2px(88.0F, this);
		ScreenUtils.initScreen(this);
		upLoadSuccesssMap = new HashMap<Integer, String>();
		mNetRequestStateBean = new NetRequestStateBean();
	}
	
	/**
	 * A push launch may reach this screen without the usual startup, so RequestManager, the stored
	 * app data and the HTTP headers are set up again before any request. Exceptions from that
	 * setup are printed and ignored.
	 */
	private void initIntentData(){
		isPush = getIntent().getStringExtra(FLAG_POSTISPUSH);
		// Calling equals on the constant keeps a missing extra (null isPush) on the normal path.
		if(FLAG_POSTISPUSH.equals(isPush)){
			try {
			RequestManager.init(getApplicationContext());
			AppUtils.restoreAppData(getApplicationContext());
			setBaseHttpClientHeader();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		post_id = getIntent().getStringExtra(FLAG_POSTID);
		post_title = getIntent().getStringExtra(FLAG_POSTTITLE);
		// Every screen starts by replying to the post itself until a reply row is tapped.
		replyId = "0";
		intentReplyId = getIntent().getStringExtra(FLAG_INTENTREPLYID);
		intentReplyReplyId = getIntent().getStringExtra(FLAG_INTENTREPLYREPLYID);
	}
	
	private LinearLayout llBottom;
	InputViewT mInputViewT;
	private TextView tvCommunitContent,tvCommunitReplyTime,tvOwnerAreaSubject;
	private ViewCommunityTopicHeader mViewUserGoodHeader;
	
	private CommunityPicture mCommunityPicture;
	private TextView tvTopicTitle,tvCommunityNickName;
	private FloatKeyboardMonitor mFloatKeyboardMonitor;
	private View vGoodHeaderBottomLine;
	private ViewGenderAndXingzuo mViewGenderAndXingzuo;
	private RoundedImageView ivOwnerHeadView;
	
	/**
	 * The post itself lives in a header view added to the ListView, so it scrolls together with
	 * the replies and sits before them in list positions, which getTargetPosition allows for. The
	 * bottom input bar starts hidden and only showSoftInput reveals it.
	 */
	private void initLayout(){
		mFloatKeyboardMonitor = (FloatKeyboardMonitor) findViewById(R.id.mFloatKeyboardMonitor);
		View headerView = LayoutInflater.from(this).inflate(R.layout.header_postdetail_view, null);
		headerView.findViewById(R.id.llAnim).setOnClickListener(this);
		headerView.findViewById(R.id.llShare).setOnClickListener(this);
		headerView.findViewById(R.id.llAttention).setOnClickListener(this); 
		headerView.findViewById(R.id.llReport).setOnClickListener(this);
		headerView.findViewById(R.id.llOwnerReply).setOnClickListener(this);
		vGoodHeaderBottomLine = headerView.findViewById(R.id.vGoodHeaderBottomLine);
		
		mViewUserGoodHeader = (ViewCommunityTopicHeader) headerView.findViewById(R.id.mViewUserGoodHeader);
		mViewGenderAndXingzuo = (ViewGenderAndXingzuo) headerView.findViewById(R.id.mViewGenderAndXingzuo);
		ivThreePoint = (ImageView) headerView.findViewById(R.id.ivThreePoint);
		tvCommunitContent = (TextView) headerView.findViewById(R.id.tvCommunitContent);
		tvCommunityNickName = (TextView) headerView.findViewById(R.id.tvCommunityNickName);
		tvCommunitReplyTime = (TextView) headerView.findViewById(R.id.tvCommunitReplyTime);
		
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvOwnerAreaSubject = (TextView) headerView.findViewById(R.id.tvOwnerAreaSubject);
		ivOwnerHeadView = (RoundedImageView) headerView.findViewById(R.id.ivOwnerHeadView);
		
		ivCommunityOwnerAttention = (ImageView) headerView.findViewById(R.id.ivCommunityOwnerAttention);
		ivCommunityOwnerReply = (ImageView) headerView.findViewById(R.id.ivCommunityOwnerReply);
		
		tvCommunityOwnerAttention = (TextView) headerView.findViewById(R.id.tvCommunityOwnerAttention);
		tvCommunityOwnerReply = (TextView) headerView.findViewById(R.id.tvCommunityOwnerReply);
		
		tvTopicTitle = (TextView) headerView.findViewById(R.id.tvTopicTitle);
		mCommunityPicture = (CommunityPicture) headerView.findViewById(R.id.mCommunityPicture);
		mCommunityPicture.setPicBgColor(getResources().getColor(R.color.community_postdetail_bg_color));
		llBottom = (LinearLayout) findViewById(R.id.llBottom);
		llBottom.setVisibility(View.GONE);
		mInputViewT = (InputViewT) findViewById(R.id.mInputViewT);
		mInputViewT.setScreenWidth(AppUtils.getScreenWidth(this));
		mInputViewT.setOnInputViewClickListener(this);
		src_data = (PullToRefreshListView) findViewById(R.id.lvCommunityDetailList);
		lv = src_data.getRefreshableView();
		// The header is added here, before initData sets the adapter; older ListView versions
		// require that order.
		lv.addHeaderView(headerView);
		// BOTH enables pull-down refresh and pull-up paging, which the onRefresh listener in
		// initListener tells apart.
		src_data.setMode(PullToRefreshBase.Mode.BOTH);
		tvCommunityReplyPost = (TextView) findViewById(R.id.tvCommunityReplyPost);
		mPeriscopeLayout = (PeriscopeLayout) findViewById(R.id.mPeriscopeLayout);

	}
	
	private void initListener(){
		findViewById(R.id.tvBack).setOnClickListener(this);
		tvCommunityReplyPost.setOnClickListener(this);
		
		ivCommunityOwnerAttention.setOnClickListener(this);
		ivCommunityOwnerReply.setOnClickListener(this);
		ivThreePoint.setOnClickListener(this);
		src_data.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down always reloads page 0 with the plain URL, so the reply-targeted view
				// chosen at launch is not requested again.
				if(refreshView.isHeaderShown()){
					//下拉刷新
					initNetData(true, false, false, 0);
				}
				if(refreshView.isFooterShown()){
					// For example, right after a refresh requestCount is 0 and this asks for page
					// 1; after one successful load-more it asks for page 2.
					int page = mNetRequestStateBean.requestCount + 1;
					// With no more data, the end-of-list toast is shown and the refresh indicator
					// is closed without sending a request.
					if(mNetRequestStateBean.hasData == false){
						String end = String.format("%s", getResources().getString(R.string.loadmore_end));
						ToastUtil.show(getApplicationContext(), end, 1000);
						src_data.onRefreshComplete();
					}else{
						// Load-more always uses the reply-mode URL, so intentReplyId is part of
						// every paged request.
						initNetData(false, true, true, page);
					}
				}
			}
		});
		tvCommunitContent.setOnLongClickListener(new ContentLongClickListener(this));
		
		// When the keyboard closes, the floating input bar is hidden as well, so the bar never
		// stays on screen without its keyboard.
		mFloatKeyboardMonitor.setOnKeyBoardStateChangeListener(new FloatKeyboardMonitor.OnKeyBoardStateChangeListener() {
			@Override
			public void onKeyBoardStateChange(boolean isVisiable) {
				if(checkActAlive()){
					if(!isVisiable){
						if(llBottom.getVisibility() == View.VISIBLE){
							llBottom.setVisibility(View.GONE);
						}
					}
					
				}
			}
		});
	}
	
	/**
	 * Adds the client headers to RequestManager for every later request: the version code, a fixed
	 * app type and the device id. Any failure is silently ignored.
	 */
	public void setBaseHttpClientHeader() {
		try {
			RequestManager.addHeader("User-Agent", "android");
			RequestManager.addHeader("GK_VERSION", VersionUtil.getVersionCode(this)+"");
			RequestManager.addHeader("GK_APPTYPE", "1");
			RequestManager.addHeader("GK_UUID", AppUtils.getDeviceId(getApplicationContext()));
		} catch (Exception e) {
		}
	}
	
	/**
	 * The title from the intent is shown at once and replaced in updateData once the server
	 * answers. The list and adapter must exist before initNetData, because setNetResponse writes
	 * into them.
	 */
	private void initData(){
		SpannableString s = AppUtils.parseEmoji(this, post_title,false);
		tvTitle.setText(s);
		
		slectedPicPath = new ArrayList<String>();
		communityReplyList = new ArrayList<CommunityPostDetaiReplylModel>();
		mAdapter = new MyAdapter();
		src_data.setAdapter(mAdapter);
		// Reply mode is used only when the launch named a target reply.
		if("zero".equals(intentReplyId)){
			initNetData(true, true, false, 0);
		}else{
			initNetData(true, true, true, 0);
		}
		
	}
	String urlStr;
	boolean isLoading = false;
	/**
	 * isRefresh decides whether the response rebuilds the header and replaces the list, or only
	 * appends; isReplyMode picks the URL that carries intentReplyId. The page size is fixed at 30.
	 */
	final void initNetData(final boolean isRefresh,boolean showFailure,boolean isReplyMode,int page){
		// The request is dropped while isLoading is set; onBegin sets the flag, callBack clears
		// it, and picture uploads also set it.
		if(!isLoading){
			if(!isReplyMode){
				// Format arguments in order: post id, page, page size 30, the token for the user,
				// and the user id; the reply URL adds intentReplyId at the end.
				urlStr = String.format(AppConstants.URL_POST_DETAIL,post_id,page,30,AppUtils.getToken(mUserInfo.user_id),mUserInfo.user_id);
			}else{
				urlStr = String.format(AppConstants.URL_POST_DETAIL_WITH_REPLY,post_id,page,30,AppUtils.getToken(mUserInfo.user_id),mUserInfo.user_id,intentReplyId);
			}
			// Offline, the last cached response for exactly this URL is shown instead, and no
			// request is made.
			if(!AppUtils.isNetworkAvailable(getApplicationContext())){
				loadDataByCache(urlStr, isRefresh);
				return;
			}
			RequestManager.get(urlStr,new StringResponseCallBack() {
				@Override
				public void callBack(String urlString, int errType, String charset,String Response) {
					// isLoading is cleared before the activity check, so a response that arrives
					// after the screen closed still releases the guard.
					isLoading = false;
					// View work is skipped once the activity is finishing, since the callback can
					// arrive after it is gone.
					if(checkActAlive()){
						getLoadingFailreView().hide();
					if(errType == 0) {
						setNetResponse(Response, isRefresh);
						src_data.onRefreshComplete();
					} else {
						// A failed refresh falls back to the cache, which may show the failure
						// view; a failed load-more only shows a toast and closes the refresh
						// indicator.
						if(isRefresh){
							loadDataByCache(urlStr, isRefresh);
						}else{
							ToastUtil.showRes(getApplicationContext(), R.string.info_loaddata_error, 1000);
				        	src_data.onRefreshComplete();
						}
						
					}
					}
				}
				@Override
				public void onBegin() {
					isLoading = true;
					if(checkActAlive()){
					// On a refresh, onBegin toggles the loading view: it is shown if hidden and
					// hidden if it was already visible.
					if(isRefresh){
						if(getLoadingFailreView().getVisibility() == View.GONE){
							getLoadingFailreView().show();
						}else{
							getLoadingFailreView().hide();
						}
					}
					}
				}
			});
		}
	}
	
	/**
	 * The cache is keyed by the full URL string, so the page, the token and the reply id all
	 * select the entry. An empty entry shows the failure view on a refresh and does nothing on
	 * load-more.
	 */
	private void loadDataByCache(String urlString,boolean isRefresh){
		String data = CacheManager.getInstance(getApplicationContext()).getCache(urlString);
		if(!TextUtils.isEmpty(data)){
			setNetResponse(data, isRefresh);
		}else{
			if(isRefresh){
				shouLoadingFailreView();
			}
		}
	}
	
	/**
	 * Shows the failure view and registers this activity for its retry click, which
	 * onLoadingFailreClick handles.
	 */
	final void shouLoadingFailreView(){
		getLoadingFailreView().show();
		getLoadingFailreView().failreViewProgrammer.setOnLoadingFailreClickListener(CommunityPostDetailActivity.this);
	}
	
	/**
	 * Parses the detail response with gson; a null result returns quietly and a parse error shows
	 * a JSON error toast.
	 */
	final void setNetResponse(String Response,boolean isRefresh){
		CommunityPostDetailResponseModel netDataModel = null;
		try {
			netDataModel = gson.fromJson(Response, CommunityPostDetailResponseModel.class);
			if (netDataModel == null) {
				return;
			}
		} catch (Exception e) {
			ToastUtil.showRes(getApplicationContext(), R.string.info_json_error, 1000);
			return;
		}
		if(netDataModel.res!=null){
			// Only a refresh rebuilds the post header; load-more pages add replies only.
			if(isRefresh){
				updateData(netDataModel.res);
			}
			// A page with no replies changes neither the list nor the paging state.
			if(netDataModel.res.reply.size()>0){
				if(isRefresh){//页面刷新
					communityReplyList.clear();
					communityReplyList.addAll(netDataModel.res.reply);
					mNetRequestStateBean.hasData = netDataModel.res.reply.size() > 0;
					// A refresh resets requestCount to 0 and load-more increments it, so it always
					// equals the last page index that returned replies.
					mNetRequestStateBean.requestCount = 0;
				}else{//加载更多
					communityReplyList.addAll(netDataModel.res.reply);
					mNetRequestStateBean.hasData = netDataModel.res.reply.size() > 0;
					mNetRequestStateBean.requestCount++;
				}
			}
			mAdapter.notifyDataSetChanged();
			// After a refresh in reply mode, the list is moved to the reply named at launch.
			if(isRefresh){
				if(!"zero".equals(intentReplyId)){
					// The scroll is queued on the UI thread, so it runs after the
					// notifyDataSetChanged above.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// setSelection puts the target row at the top; getTargetPosition adds
							// the offset for the rows ahead of the replies.
							src_data.getRefreshableView().setSelection(getTargetPosition());
							if(communityReplyList!=null){
								for (int i = 0; i < communityReplyList.size(); i++) {
									CommunityPostDetaiReplylModel model = communityReplyList.get(i);
									if(model!=null){
										if(intentReplyId.equals(model.id)){
											if(model.reply!=null&&model.reply.size()>0){
												// Scrolls on by 300px for each nested reply so the
												// thread under the target comes into view. For
												// example, two nested replies give 600px over one
												// second, then the delayed -300px and +60px scrolls
												// below adjust the final position.
												lv.smoothScrollBy(model.reply.size()*300, 1000);
												//多次smoothScrollby 防止部分手机顶部定位不精准问题
												lv.postDelayed(new Runnable() {
													@Override
													public void run() {
														lv.smoothScrollBy(-3*100, 1000);
													}
												}, 800);
												lv.postDelayed(new Runnable() {
													@Override
													public void run() {
														lv.smoothScrollBy(3*20, 1000);
													}
												}, 1000);
											}
											// Only the first reply whose id matches is used.
											break;
										}
									}
								}
							}
						}
					});
				}
			}			
		}
	}
	
	/**
	 * Returns the list position for setSelection: the reply's index plus 2 for the rows the
	 * ListView holds ahead of the replies. For example, a target at index 3 gives 5. A list with
	 * no match, or with one reply or fewer, returns 0, the top.
	 */
	protected int getTargetPosition(){
		//headerView 要算古头部
		int target = 0;
		if(communityReplyList==null||communityReplyList.size()<=1){
			return target;
		}
		for (int i = 0; i < communityReplyList.size(); i++) {
			CommunityPostDetaiReplylModel model = communityReplyList.get(i);
			if(model!=null){
				if(intentReplyId.equals(model.id)){
					return i + 2;
				}
			}
		}
		return target;
	}
	/**
	 * Fills the post header from model.info and keeps it in info, so addToLacalList can later bump
	 * reply_num and onHeaderInterClick can read the post id. Only the first entry of each user and
	 * subject list is used.
	 */
	private void updateData(CommunityPostDetailModel model){
		if(model==null)
			return;
		if(model.info!=null){
			info = model.info;
			String post_created_time = model.info.create_time;
			tvCommunitReplyTime.setText(post_created_time);
			tvOwnerAreaSubject.setText(getResources().getString(R.string.community_default_areaandsubject));
			// The avatar URL stays empty when there is no author entry, and loadAvatar is still
			// called with it.
			String headerPic = "";
			if(model.info.user!=null){
	        	if(model.info.user.size()>0){
					userId = model.info.user.get(0).user_id;
		        	post_nickName = model.info.user.get(0).nickname;
		        	headerPic= model.info.user.get(0).avatar;
		        	String area = getResources().getString(R.string.community_default_area);
		        	if(!TextUtils.isEmpty(model.info.user.get(0).prov_name)){
		        		area = model.info.user.get(0).prov_name;
		        	}
		        	String subject = getResources().getString(R.string.community_default_subject);
		        	if(!TextUtils.isEmpty(model.info.user.get(0).subject_name)){
		        		subject = model.info.user.get(0).subject_name;
		        	}
		        	tvOwnerAreaSubject.setText(area+"  |  "+subject);
	        	}
			}
			if(model.info.user!=null&&model.info.user.size()>0){
				mViewGenderAndXingzuo.bind(model.info.user.get(0).gender, model.info.user.get(0).xingzuo_id);
			}
			AppUtils.loadAvatar(ivOwnerHeadView, headerPic);
			if(model.info.user!=null&&model.info.user.size()>0){
				ivOwnerHeadView.setOnClickListener(new UserAvatarClickListener(
						CommunityPostDetailActivity.this, model.info.user.get(0).user_id,
						model.info.user.get(0).avatar, model.info.user.get(0).role));
				tvCommunityNickName.setOnClickListener(new UserAvatarClickListener(
						CommunityPostDetailActivity.this, model.info.user.get(0).user_id,
						model.info.user.get(0).avatar, model.info.user.get(0).role));
			}
			// The title bar switches from the intent title to the post content, and post_title is
			// updated so sharing uses the loaded text.
			SpannableString s = AppUtils.parseEmoji(CommunityPostDetailActivity.this,model.info.content,false);
			tvTitle.setText(s);
			post_title = model.info.content;
			//头部
			tvCommunitContent.setText(s);
			//此处添加了link的支持
			SpannableStringBuilder builder = handlerContentText(model.info.content);
			tvCommunitContent.setText(builder);
			tvCommunitContent.setMovementMethod(LinkMovementMethod.getInstance());
			tvCommunityNickName.setText(AppUtils.formatNickName(post_nickName));
			// An empty or "0" like count shows the default label; any other value goes through
			// AppUtils.formatGoodNum.
			if(TextUtils.isEmpty(model.info.good_num)){
				tvCommunityOwnerAttention.setText("赞");
			}else{
				if("0".equals(model.info.good_num)){
					tvCommunityOwnerAttention.setText("赞");
				}else{
					tvCommunityOwnerAttention.setText(AppUtils.formatGoodNum(model.info.good_num));
				}
			}
			
			//pic
			if(model.info.img!=null){
				if(model.info.img.size()>0){
					mCommunityPicture.setVisibility(View.VISIBLE);
					// The post's picture grid gets the screen width minus 10dp, wider than the
					// 88dp-inset width used for replies.
					mCommunityPicture.setImages(model.info.img, true,  AppUtils.getScreenWidth(this) - AppUtils.dip2px(10.0F, this));
				}else{
					mCommunityPicture.setVisibility(View.GONE);
				}
			}else{
				mCommunityPicture.setVisibility(View.GONE);
			}
			//topic info
			if(model.info.subject_info!=null){
				if(model.info.subject_info.size()>0){
					// The first subject is shown between # marks and opens that topic through
					// SubjectClickListener.
					tvTopicTitle.setText("#"+model.info.subject_info.get(0).title+"#");
					tvTopicTitle.setOnClickListener(new SubjectClickListener(
							this, model.info.subject_info.get(0).id,
							model.info.subject_info.get(0).title));
					tvTopicTitle.setVisibility(View.VISIBLE); 
				}else{
					tvTopicTitle.setVisibility(View.GONE);
				}
			}else{
				tvTopicTitle.setVisibility(View.GONE);
			}
			
			setReplyNumber(model.info);
			setJoinUserHeader(model.info.good_user);
		}
	
	}
	
	
	/**
	 * Shows the default label when the count is empty or "0", otherwise the formatted count.
	 * addToLacalList calls it again after raising info.reply_num.
	 */
	private void setReplyNumber(CommunityPostDetaiInfolModel infoModel){
		if(TextUtils.isEmpty(infoModel.reply_num)){
			tvCommunityOwnerReply.setText("回复");
		}else{
			if("0".equals(infoModel.reply_num)){
				tvCommunityOwnerReply.setText("回复");
			}else{
				tvCommunityOwnerReply.setText(AppUtils.formatReplyNum(infoModel.reply_num));
			}
		}
	}
	
	/**设置点赞用户列表
	 * @param mList
	 */
	final void setJoinUserHeader(List<UserInfoModelNew> mList){
		// Turns each liking user into a CommunityTopicDetailJoinModel for the header view. The
		// total number of users is passed as a string, together with 3, and an empty list hides
		// both the header and its divider line.
		List<CommunityTopicDetailJoinModel> res = new ArrayList<CommunityTopicDetailJoinModel>();
		for (UserInfoModelNew model : mList) {
			CommunityTopicDetailJoinModel topic = new CommunityTopicDetailJoinModel();
			topic.avatar = model.avatar;
			topic.nickname = model.nickname;
			topic.user_id = model.user_id;
			topic.role = model.role;
			res.add(topic);
		}
		if(res.size()>0){
			mViewUserGoodHeader.setVisibility(View.VISIBLE);
			vGoodHeaderBottomLine.setVisibility(View.VISIBLE);
			//此处添加了前三个 这个
			mViewUserGoodHeader.setData(res,String.valueOf(res.size()),3);
			// Taps on avatars or on the more entry come back to onHeaderInterClick.
			mViewUserGoodHeader.setOnHeaderInterClickListener(this);
		}else{
			mViewUserGoodHeader.setVisibility(View.GONE);
			vGoodHeaderBottomLine.setVisibility(View.GONE);
		}
	}
	
	private SpannableStringBuilder handlerContentText(String text){
		SpannableStringBuilder spbuilder = new SpannableStringBuilder();
		try {
			if(!TextUtils.isEmpty(text)){
				if(text.contains("http")){
					String[] paragraphTemp = text.split("http");
				    if(paragraphTemp.length >1){//一行中存在link
				    	 spbuilder.append(AppUtils.parseEmoji(CommunityPostDetailActivity.this,paragraphTemp[0],false));
				    	for (int i = 1; i < paragraphTemp.length; i++) {
				    		String temp = "http"+paragraphTemp[i];
							String url  = temp;
							String	afterUrl = "";
							if(temp.contains(" ")){
								url  = temp.substring(0, temp.indexOf(" "));
								// The text after the URL keeps its leading space, so the spacing
								// around the link is preserved.
								afterUrl = temp.substring(temp.indexOf(" "), temp.length());
							}
							Matcher matcher = Pattern.compile("(^http|^https)\\:\\/\\/.+").matcher(url);
							if(matcher.find()){
								SpannableString ss = new SpannableString(url);
								ss.setSpan(new MyURLSpan(CommunityPostDetailActivity.this,url), 0, url.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								spbuilder.append(ss);
							}else{
								spbuilder.append(AppUtils.parseEmoji(CommunityPostDetailActivity.this,url,false));
							}
							spbuilder.append(AppUtils.parseEmoji(CommunityPostDetailActivity.this,afterUrl, false));	
						}
				    }else{
				    	spbuilder.append(AppUtils.parseEmoji(CommunityPostDetailActivity.this,text,false));
				    }
				}else{
					spbuilder.append(AppUtils.parseEmoji(CommunityPostDetailActivity.this, text, false));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return spbuilder;
	}
	
	/**
	 * 使lable的文字支持超链接
	 */
	private static class MyURLSpan extends ClickableSpan{
		private String mUrl;
		private Context mContext;
		MyURLSpan(Context context,String url){
			this.mUrl = url;
			this.mContext = context;
		}
		@Override
		public void onClick(View widget) {
			Toast.makeText(mContext, mUrl,Toast.LENGTH_LONG).show();
			if(!TextUtils.isEmpty(mUrl)){
				Intent mIntent = new Intent(mContext,BrowserActivity.class);
				mIntent.putExtra("BROWSER_URL_INFO",mUrl);
				mIntent.putExtra("SHARE_OPT_TYPE", 0);
				mContext.startActivity(mIntent);
			}else{
				ToastUtil.showRes(mContext, R.string.info_loaddata_error, 1000);
			}
		}
	}
	
	/**
	 * Reveals the bottom bar and focuses the input. isPost true marks a reply to the post with a
	 * generic hint; false marks a reply to a comment and puts the commenter's formatted nickname
	 * in the hint.
	 */
	final void showSoftInput(String nickName,boolean isPost) {
		llBottom.setVisibility(View.VISIBLE);
		mInputViewT.requestInputFocus();
		if(isPost){
			mInputViewT.setHintText("请输入");
			mInputViewT.setReplyObject(true);
		}else{
			mInputViewT.setReplyObject(false);
			mInputViewT.setHintText("回复"+AppUtils.formatNickName(nickName));
		}
	}
	
	
	
	private TextView tvCommunityReplyPost;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvBack://返回
			onBackPressed();
			break;
		// Three different views start a top-level reply; replyId is reset to "0" so an earlier tap
		// on a reply row does not redirect this one.
		case R.id.tvCommunityReplyPost:case R.id.llOwnerReply:case R.id.ivCommunityOwnerReply:
			//回复
			if(checkLogin()){
				MobclickAgent.onEvent(getApplicationContext(),"state_reply");
				replyId = "0";
				showSoftInput(post_nickName,true);
			}
			break;
		// The popup gets type 0 when the logged-in user wrote the post and type 1 otherwise,
		// including when there is no user info; its choice comes back in OnPostOptClick.
		case R.id.ivThreePoint:
			PostOptionPopup mPostOptionPopup = new PostOptionPopup(this);
			if(mUserInfo!=null){
				if(userId!=null&&userId.equals(mUserInfo.user_id)){
					mPostOptionPopup.setType(0);
				}else{
					mPostOptionPopup.setType(1);
				}
			}else{
				mPostOptionPopup.setType(1);
			}
			mPostOptionPopup.setPostOptionListener(CommunityPostDetailActivity.this);
			mPostOptionPopup.showAtLocation(findViewById(R.id.llMyContent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.llShare:
			this.sharePost();
			break;
		case R.id.llAttention:case R.id.ivCommunityOwnerAttention:
			//attention
			if(checkLogin()){
				if(!TextUtils.isEmpty(post_id)){
					attentionOwnerPost();
				}
			}
			break;
		case R.id.llAnim://全屏点击事件 ，用来隐藏软键盘login
			hideSoftInput();
			break;
		case R.id.llReport:
			if(checkLogin()){
				MobclickAgent.onEvent(getApplicationContext(),"report");
				if(!TextUtils.isEmpty(post_id)){
					reportPost(post_id,"");
				}
			}
			break;
		}
	}
	/**
	 * Treats an empty user_id as logged out: it shows the login popup over the main content and
	 * returns false, and callers skip their action.
	 */
	final boolean checkLogin(){
		boolean isLogin = false;
		if(TextUtils.isEmpty(mUserInfo.user_id)){
			isLogin = false;
			
			PopupWindow pop = getLoginPop(ThirdLoginActivity.ThiredLoginSource_MyIndexLogin);
			pop.showAtLocation(findViewById(R.id.llMyContent), Gravity.CENTER, 0, 0);
			pop.update();
		}else{
			isLogin = true;
		}
		return isLogin;
	}
	
	private void changeReplyText(boolean isReply){
		if(isReply){
			tvCommunityReplyPost.setText("回复");
		}else{
			tvCommunityReplyPost.setText("提交");
		}
	}
	
	/**
	 * Checks login again and then reports the post, or a reply when reply_id is not empty. The
	 * server's msg is shown if present, otherwise a default success text.
	 */
	private void reportPost(String post_id,String reply_id){
		if(checkLogin()){//举报
			
			AppUtils.requestReport(CommunityPostDetailActivity.this, post_id, reply_id, new RequestCallback2() {
				@Override
				public void onBegin() {
					showLoadingProgress();
				}
				@Override
				public void callBack(String charset, int errType, String errMsg, JSONObject json) {
					LoadingProgressDismiss();
					if(errType == 0) {
						try {
							if(json.has("msg")){
								ToastUtil.show(getApplicationContext(), json.getString("msg"),1500);
							}else{
								ToastUtil.show(getApplicationContext(), "举报成功", 1500);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}
	
	
	
	/**
	 * Stores the share fields that the popup from getShareLogin reads: the post title,
	 * SHARE_POST_URL followed by post_id, an empty image and the app title. The outcome comes back
	 * through the IShareListener callbacks.
	 */
	private void sharePost(){
		if(!AppUtils.isNetworkAvailable(getApplicationContext())){
			ToastUtil.showRes(getApplicationContext(), R.string.has_no_network, 1000);
			return;
		}
		MobclickAgent.onEvent(getApplicationContext(),"share_thread");
		shareTitle = post_title;
		shareNotDownADRESS = AppConstants.SHARE_POST_URL+post_id;
		shareImage = "";
		shareNewAppTitle = AppConstants.SHARE_APP_TITLE;
		shareLoginPop = getShareLogin(this);
		shareLoginPop.showAtLocation(findViewById(R.id.llMyContent), Gravity.CENTER, 0, 0);
		shareLoginPop.update();
	}
	private PopupWindow shareLoginPop;
	
	/**
	 * Counts the analytics event before the login check, then plays the like animation from the
	 * icon's window location and sends the praise with an empty reply id. The animation runs
	 * inside its own try, so a failure there does not stop the request.
	 */
	private void attentionOwnerPost(){
		MobclickAgent.onEvent(getApplicationContext(),"upvote_thread");
		if(checkLogin()){
			try {
				int[] location = new int[2];
				ivCommunityOwnerAttention.getLocationInWindow(location);
				AppUtils.showPraiseAnim(CommunityPostDetailActivity.this, mPeriscopeLayout, location, AppUtils.dip2px(50.0F, this));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			AppUtils.requestPraise(CommunityPostDetailActivity.this, post_id, "", new RequestCallback2() {
				@Override
				public void onBegin() {
				}
				@Override
				public void callBack(String charset, int errType, String errMsg, JSONObject json) {
					LoadingProgressDismiss();
					if(errType == 0) {
						try {
							if(json.has("errmsg")){
								ToastUtil.show(getApplicationContext(), json.getString("errmsg"),1500);
							}
							// The like label is rewritten only when errcode is 0 and res[0]
							// carries good_nums; any other reply leaves the label as it was.
							if(json.has("errcode")){
								int errcode = json.getInt("errcode");
								if(errcode == 0){
									if(json.has("res")){
										JSONArray arr = json.getJSONArray("res");
										if(arr.length()>0){
											JSONObject obj = arr.getJSONObject(0);
											if(obj.has("good_nums")){
												tvCommunityOwnerAttention.setText(AppUtils.formatGoodNum(obj.getString("good_nums")));
											}
										}
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			
		}
	}
	
	/**
	 * Returns true when any user in the list has the same user_id as mUser; a null or empty list,
	 * or a null mUser, gives false.
	 */
	final boolean findUserByUid(List<UserInfoModelNew> userList,UserInfoModelNew mUser){
		boolean has = false;
		if(userList == null){
			return has;
		}
		if(userList.size() <= 0 || mUser == null){
			return has;
		}
		for (UserInfoModelNew model : userList) {
			if(model.user_id.equals(mUser.user_id)){
				has = true;
				break;
			}
		}
		return has;
	}
	
	/**
	 * Adapter over communityReplyList; getCount treats a null list as empty, and getItem returns
	 * the position instead of the model.
	 */
	class MyAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return communityReplyList==null?0:communityReplyList.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder;
			// New rows inflate the layout and cache their child views in a ViewHolder tag;
			// recycled rows reuse that holder.
			if(convertView==null){
				mHolder = new ViewHolder();
				convertView = LayoutInflater.from(CommunityPostDetailActivity.this).inflate(R.layout.adapter_community_postdetail, null);
				mHolder.tvItemCommunityNickName =  (TextView) convertView.findViewById(R.id.tvItemCommunityNickName);
				mHolder.tvItemCommunitContent = (TextView) convertView.findViewById(R.id.tvItemCommunitContent);
				mHolder.llRepleyReplyContent = (LinearLayout) convertView.findViewById(R.id.llRepleyReplyContent);
				
				mHolder.tvItemCommunitReplyTime = (TextView) convertView.findViewById(R.id.tvItemCommunitReplyTime);
				mHolder.tvAreaSubject = (TextView) convertView.findViewById(R.id.tvAreaSubject);
				mHolder.tvCommunityItemReply = (TextView) convertView.findViewById(R.id.tvCommunityItemReply);
				mHolder.ivHeadView = (RoundedImageView) convertView.findViewById(R.id.ivHeadView);
				mHolder.mViewCoummunityMoreComentItem = (ViewCoummunityMoreComentItem) convertView.findViewById(R.id.mViewCoummunityMoreComentItem);
				mHolder.tvItemCommunitFloorNum = (TextView) convertView.findViewById(R.id.tvItemCommunitFloorNum);

				mHolder.mViewGenderAndXingzuo = (ViewGenderAndXingzuo) convertView.findViewById(R.id.mViewGenderAndXingzuo);
				mHolder.llReplyPicContent = (LinearLayout) convertView.findViewById(R.id.llReplyPicContent);
				mHolder.mReplyPicture = (CommunityPicture) convertView.findViewById(R.id.mReplyPicture);
				mHolder.mReplyPicture.setPicBgColor(getResources().getColor(R.color.community_postdetail_bg_color));
				
				mHolder.ivExpoTarget = (ImageView) convertView.findViewById(R.id.ivExpoTarget);
				mHolder.ivCommunityAttention = (ImageView) convertView.findViewById(R.id.ivCommunityAttention);
				mHolder.tvCommunityItemAttention = (TextView) convertView.findViewById(R.id.tvCommunityItemAttention);
				mHolder.llAttention = (LinearLayout) convertView.findViewById(R.id.llAttention);
				mHolder.llItemReply = (LinearLayout) convertView.findViewById(R.id.llItemReply);
				convertView.setTag(mHolder);
			}else{
				mHolder = (ViewHolder) convertView.getTag();
			}
			// Each branch below sets visibility and text both ways, because a recycled row still
			// shows the previous reply's state.
			final CommunityPostDetaiReplylModel model = communityReplyList.get(position);
			mHolder.tvAreaSubject.setText(getResources().getString(R.string.community_default_areaandsubject));
			if(model!=null){
				// The reply opened from the launch intent hides its floor label; INVISIBLE keeps
				// the label's space so the layout does not shift.
				if(intentReplyId.equals(model.id)){
					mHolder.tvItemCommunitFloorNum.setText("");
					mHolder.tvItemCommunitFloorNum.setVisibility(View.INVISIBLE);
				}else{
					mHolder.tvItemCommunitFloorNum.setText(model.floor_num+"楼");
					mHolder.tvItemCommunitFloorNum.setVisibility(View.VISIBLE);
				}
				mHolder.tvItemCommunitReplyTime.setText(model.reply_time);
				
				SpannableString s = AppUtils.parseEmoji(CommunityPostDetailActivity.this,model.content,false);
				mHolder.tvItemCommunitContent.setText(s);
				
				if(TextUtils.isEmpty(model.good_num)){
					mHolder.tvCommunityItemAttention.setText("赞");
				}else{
					if("0".equals(model.good_num)){
						mHolder.tvCommunityItemAttention.setText("赞");
					}else{
						mHolder.tvCommunityItemAttention.setText(AppUtils.formatGoodNum(model.good_num));
					}
				}
				
				if(model.img!=null){
					if(model.img.size()>0){
						mHolder.llReplyPicContent.setVisibility(View.VISIBLE);
						// Reply pictures use the narrower width computed in init.
						mHolder.mReplyPicture.setImages(model.img, true, screenWidth);
					}else{
						mHolder.llReplyPicContent.setVisibility(View.GONE);
					}
				}else{
					mHolder.llReplyPicContent.setVisibility(View.GONE);
				}
				
				
				if(model.reply!=null){
					if(model.reply.size()>0){
						mHolder.llRepleyReplyContent.setVisibility(View.VISIBLE);
						// Nested replies get the post author's id and the nested reply id from the
						// intent, for that view's own display.
						mHolder.mViewCoummunityMoreComentItem.setReplies(model.reply,userId,intentReplyReplyId);
					}else{
						mHolder.llRepleyReplyContent.setVisibility(View.GONE);
					}
				}else{
					mHolder.llRepleyReplyContent.setVisibility(View.GONE);
				}
				String nickname ="";
				String headPic = "";
				String subject = "";
				String area = "";
				if(model.user!=null){
					if(model.user.size()>0){
						nickname = model.user.get(0).nickname;
						headPic = model.user.get(0).avatar;
						subject = model.user.get(0).subject_name;
						area = model.user.get(0).prov_name;
						String currentUserId = model.user.get(0).user_id;
						// Replies written by the post author, whose id updateData stored in
						// userId, use a separate content colour; every other row uses the default
						// colour.
						if(userId.equals(currentUserId)){
							mHolder.tvItemCommunitContent.setTextColor(getResources().getColor(R.color.community_post_reply_self_color));
						}else{
							mHolder.tvItemCommunitContent.setTextColor(getResources().getColor(R.color.community_post_reply_other_color));
						}
					}else{
						mHolder.tvItemCommunitContent.setTextColor(getResources().getColor(R.color.community_post_reply_other_color));
					}
				}else{
					mHolder.tvItemCommunitContent.setTextColor(getResources().getColor(R.color.community_post_reply_other_color));
				}
				// An empty nickname falls back to the default community name before formatting.
				nickname = TextUtils.isEmpty(nickname)?getResources().getString(R.string.community_default_name):nickname;
				mHolder.tvItemCommunityNickName.setText(AppUtils.formatNickName(nickname));
				//用户名的点击事件
				if(model.user!=null&&model.user.size()>=1){
					mHolder.tvItemCommunityNickName.setOnClickListener(new UserAvatarClickListener(
							CommunityPostDetailActivity.this, model.user.get(0).user_id,
							model.user.get(0).avatar, model.user.get(0).role));
				}
						
				AppUtils.loadAvatar(mHolder.ivHeadView, headPic);
				
				if(model.user!=null&&model.user.size()>=1){
					//头像的点击事件
					mHolder.ivHeadView.setOnClickListener(new UserAvatarClickListener(
							CommunityPostDetailActivity.this, model.user.get(0).user_id,
							model.user.get(0).avatar, model.user.get(0).role));
					mHolder.tvItemCommunitContent.setOnLongClickListener(new ContentLongClickListener(CommunityPostDetailActivity.this));
					mHolder.mViewGenderAndXingzuo.bind(model.user.get(0).gender, model.user.get(0).xingzuo_id);
				}
				
				area = TextUtils.isEmpty(area)?getResources().getString(R.string.community_default_area):area;
				subject = TextUtils.isEmpty(subject)?getResources().getString(R.string.community_default_subject):subject;
				mHolder.tvAreaSubject.setText(area+"  |  "+subject);
			
				// 添加点击item的事件
			}
			// Highlights the row while pressed and clears it on release; returning false lets the
			// row's clicks and long clicks still fire.
			convertView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundColor(getResources().getColor(R.color.community_post_reply_item_press_bg_color));
					} else if(event.getAction() == MotionEvent.ACTION_UP){
						v.setBackgroundColor(Color.TRANSPARENT);
					}
					return false;
				}
			});
			
			// Tapping reply on a row points replyId at this reply and puts its author's nickname
			// in the input hint.
			mHolder.llItemReply.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(checkLogin()){
						MobclickAgent.onEvent(CommunityPostDetailActivity.this.getApplicationContext(), "reply_thread");
						replyId = model.id;
						showSoftInput(model.user.get(0).nickname,false);
					}
				}
			});
			// Each bind creates new listeners that hold this position and this row's views, so a
			// like reply updates the label of the row it was tapped on.
			mHolder.ivCommunityAttention.setOnClickListener(new AttentionClickListener(
					CommunityPostDetailActivity.this.post_id, position, 
					mHolder.ivExpoTarget, mHolder.tvCommunityItemAttention, mHolder.ivCommunityAttention));
			mHolder.llAttention.setOnClickListener(new AttentionClickListener(
					CommunityPostDetailActivity.this.post_id, position, 
					mHolder.ivExpoTarget, mHolder.tvCommunityItemAttention, mHolder.ivCommunityAttention));
			return convertView;
		}
		
		/**
		 * Child views of one reply row, looked up once when the row is inflated.
		 */
		class ViewHolder{
			LinearLayout llAttention,llItemReply,llRepleyReplyContent
			,llReplyPicContent;
			TextView tvItemCommunityNickName,tvItemCommunitContent,tvItemCommunitReplyTime,
			tvAreaSubject,tvItemCommunitFloorNum,tvCommunityItemAttention,tvCommunityItemReply;
			RoundedImageView ivHeadView;
			ImageView ivExpoTarget,ivCommunityAttention;
			ViewCoummunityMoreComentItem mViewCoummunityMoreComentItem;
			ViewGenderAndXingzuo mViewGenderAndXingzuo;
			CommunityPicture mReplyPicture;
		}
	}
	
	/**
	 * Likes a single reply. The model is read from communityReplyList at click time using the
	 * position captured at bind time, and the server's good_nums is written into the row's like
	 * label.
	 */
	class AttentionClickListener implements OnClickListener{
		int position;
		private String post_id;
		private ImageView ivItemExpoT;
		TextView tvCommunityItemAttention;
		private ImageView ivCommunityAttention;

		public AttentionClickListener(String post_id,
				int position,ImageView ivItemExpoT,TextView tvCommunityItemAttention,ImageView ivCommunityAttention) {
			this.position = position;
			this.post_id = post_id;
			this.ivItemExpoT = ivItemExpoT;
			this.tvCommunityItemAttention = tvCommunityItemAttention;
			this.ivCommunityAttention = ivCommunityAttention;
		}
		@Override
		public void onClick(View v) {
			// The analytics event is sent before the login check, so logged-out taps are counted
			// too.
			MobclickAgent.onEvent(CommunityPostDetailActivity.this.getApplicationContext(), "upvote_thread");
			if(checkLogin()){
				CommunityPostDetaiReplylModel model = communityReplyList.get(position);

				try {
					int[] location = new int[2];
					ivCommunityAttention.getLocationInWindow(location);
					AppUtils.showPraiseAnim(CommunityPostDetailActivity.this, mPeriscopeLayout, location,AppUtils.dip2px(50.0F, CommunityPostDetailActivity.this));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// Sends the post id together with the reply id, so the like applies to the reply
				// rather than the post.
				AppUtils.requestPraise(CommunityPostDetailActivity.this, post_id,  model.id,new RequestCallback2() {
					@Override
					public void onBegin() {
					}
					@Override
					public void callBack(String charset, int errType, String errMsg, JSONObject json) {
						if(errType == 0) {
							try {
								if(json.has("errmsg")){
									ToastUtil.show(getApplicationContext(), json.getString("errmsg"),1500);
								}
								if(json.has("errcode")){
									int errcode = json.getInt("errcode");
									if(errcode == 0){
										if(json.has("res")){
											JSONArray arr = json.getJSONArray("res");
											if(arr.length()>0){
												JSONObject obj = arr.getJSONObject(0);
												if(obj.has("good_nums")){
													tvCommunityItemAttention.setText(AppUtils.formatGoodNum(obj.getString("good_nums")));
												}
											}
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
		}
	}
	
	
	@Override
	public void onInputViewClick(int operator, int currentViewId,  String data) {
		switch (operator) {
		case 4:
			//未选图片时打开图片选择
			if(slectedPicPath.size()<=0){
				ImageSelectManager.getInstance().clear();
				// The picker's result arrives in onActivityResult under COMMUNITY_CODE_PICTURE,
				// which adds the selected paths to slectedPicPath.
				startActivityForResult(new Intent(CommunityPostDetailActivity.this,PhotoWallTActivity.class), COMMUNITY_CODE_PICTURE);
			}
			break;
		case 6:
			//删除已选图片
			slectedPicPath.remove(currentViewId);
			// After a removal the preview is redrawn and PicSelectCache is reloaded, so it mirrors
			// slectedPicPath.
			mInputViewT.setPreviewPictures(slectedPicPath,true);
			PicSelectCache.getInstance().clear();
			PicSelectCache.getInstance().setPaths(slectedPicPath);
			break;
		case 7:
			ImageSelectManager.getInstance().clear();
			startActivityForResult(new Intent(CommunityPostDetailActivity.this,PhotoWallTActivity.class), COMMUNITY_CODE_PICTURE);
			break;
		case 8:
			//预览已选图片
			if(slectedPicPath!=null&&slectedPicPath.size()>0){
				ArrayList<String> imgs = new ArrayList<String>();
				for (String path : slectedPicPath) {
					if(!TextUtils.isEmpty(path)){
						imgs.add(path);
					}
				}
				MobclickAgent.onEvent(CommunityPostDetailActivity.this, "view_pic");
				Intent intent = new Intent(CommunityPostDetailActivity.this,CommunityPreviewPicActivity.class);
				intent.putStringArrayListExtra("imgs", imgs);
				intent.putExtra("needLocation", true);
				intent.putExtra("isNetPic", false);
				intent.putExtra("index", currentViewId);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onInputViewClick(int operator, int currentViewId, Editable reply_content) {
		switch (operator) {
		case 3:
			
			if(TextUtils.isEmpty(reply_content)){
				ToastUtil.show(getApplicationContext(), "请输入内容", 1000);
				return;
			}	
			if(reply_content.length()<1){
				ToastUtil.show(getApplicationContext(), "内容长度必须大于1个字符", 1000);
				return;
			}
			if(reply_content.length()>300){
				ToastUtil.show(getApplicationContext(), "内容长度必须小于于300个字符", 1000);
				return;
			}
			llBottom.setVisibility(View.GONE);
			if(mInputViewT!=null){
				mInputViewT.hideKeyboard();
			}
			if(slectedPicPath.size()>0){
				// The status tip stays on screen while the pictures upload.
				getStatusTip().show();
				uploadPicToServer(reply_content);
			}else{
				initReplyData(reply_content,true);
			}
			break;
		}
	}

	@Override
	public void onInputViewClick(int operator, int currentViewId,
			SpannableString data) {
	
	}
	
	Map<Integer,String> upLoadSuccesssMap;
	/**
	 * Each selected picture is rotated to its stored orientation, saved as temp-uploadpicN.jpg in
	 * the cache, and uploaded under index N. Successful ids go into upLoadSuccesssMap by index.
	 * Once the counter of finished uploads, successes and failures alike, reaches the number of
	 * pictures, the reply is sent. For example, with 3 pictures and 1 failure, the reply carries
	 * the 2 ids that succeeded.
	 */
	private void uploadPicToServer(final Editable reply_content){
		upLoadSuccesssMap.clear();
		if(slectedPicPath.size()>0){
			// isLoading blocks initNetData and initReplyData until an upload callback clears it.
			isLoading = true;
			// A one-element array gives the anonymous callbacks a counter they can all increment,
			// since they can only capture final variables.
			final int[] finished = new int[1];
			for (int i = 0; i < slectedPicPath.size(); i++) {
				String temp = slectedPicPath.get(i);
				Bitmap bmToUpload = AppUtils.rotateBitmap(AppUtils.readPictureDegree(temp), AppUtils.decodeBitmap(temp));
				AppUtils.saveBitmap(getApplicationContext(), bmToUpload, "temp-uploadpic"+i+".jpg");
				String temppicpath = AppUtils.getCacheFilePath(getApplicationContext(), "temp-uploadpic"+i+".jpg");
				ImageUploadManager.getInstance().init(CommunityPostDetailActivity.this);
				ImageUploadManager.getInstance().upload(CommunityPostDetailActivity.this, temppicpath, i, 
						1,new ImageUploadCallback() {
							@Override
							public void onSuccess(int position, JSONObject json,String picPath) {
								isLoading = false;
								if(checkActAlive()){
								try {
									if(json.has("res")){
										upLoadSuccesssMap.put(position, json.getString("res"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
								finished[0]++;
								if(finished[0] == slectedPicPath.size()){
									initReplyData(reply_content,false);
								}
								}
							}
							@Override
							public void onFail(int position, int errType, String errMsg) {
								//还是响应这个请求
								isLoading = false;
								if(checkActAlive()){
								finished[0]++;
								if(finished[0] == slectedPicPath.size()){
									initReplyData(reply_content,false);
								}
								}
							}
							@Override
							public void onBegin(int onBegin) {
							}
						});
			}
		}
	}
	
	/**
	 * Joins the uploaded picture ids with '#' after sorting by picture index, so the order follows
	 * the selection and not the completion order. For example, {2:"c", 0:"a"} gives "a#c", and an
	 * empty map gives "".
	 */
	private String getUploadImgIds(){
		String imgData = "";
		if(upLoadSuccesssMap!=null){
			if(upLoadSuccesssMap.size()>0){
				Object[] key = upLoadSuccesssMap.keySet().toArray();
				Arrays.sort(key);
				for (int i = 0; i < key.length; i++) {
					int index = (Integer) key[i];
					String pic_id = upLoadSuccesssMap.get(index);
					LogUtil.log(index+"       "+pic_id);
					imgData += pic_id+"#";
				}
			}
		}
		if(imgData.endsWith("#")){
			imgData = imgData.substring(0, imgData.length() -1);
		}
		return imgData;
	}
	
	/**
	 * Does nothing while isLoading is set. The emoji spans are converted to message text first,
	 * the length check repeats the one in onInputViewClick, and when offline it returns without
	 * any message.
	 */
	final void initReplyData(final Editable reply_content,boolean isNormalBack){
		if(!isLoading){
		String content = ParseEmojiMsgUtil.convertToMsg(reply_content,CommunityPostDetailActivity.this);
		if(TextUtils.isEmpty(reply_content)){
			ToastUtil.show(CommunityPostDetailActivity.this, "请输入内容！", 1000);
			return;
		}
		if(reply_content.length()<1){
			ToastUtil.show(getApplicationContext(), "内容长度必须大于1个字符", 1000);
			return;
		}
		if(reply_content.length()>300){
			ToastUtil.show(getApplicationContext(), "内容长度必须小于于300个字符", 1000);
			return;
		}
		// String.format without arguments returns the reply URL unchanged.
		String urlStr = String.format(AppConstants.URL_POST_REPLY);
		LogUtil.log("urlStr:"+urlStr);
		if(!AppUtils.isNetworkAvailable(getApplicationContext())){
			return;
		}
		String img = getUploadImgIds();
		if(TextUtils.isEmpty(img)){
			img = "";
		}
		// Form fields: the user id and token, the post, replyId ("0" for the post itself), the
		// converted text, and the '#'-joined picture ids, which may be empty.
		HashMap<String,String> p = new HashMap<String, String>();
		p.put("uid",  mUserInfo.user_id);
		p.put("gkptoken",  AppUtils.getToken(mUserInfo.user_id));
		p.put("post_id", post_id);
		p.put("reply_id", replyId);
		p.put("content", content);
		p.put("img",img);
		RequestManager.post(urlStr,p,new StringResponseCallBack() {
			@Override
			public void callBack(String urlString, int errType, String charset,String Response) {
				LoadingProgressDismiss();
				if(checkActAlive()){
				if(errType==0){
					setReplyResponse(Response);
				}else{
					ToastUtil.showRes(getApplicationContext(),R.string.has_exception, 1000);
				}
				}
			}
			@Override
			public void onBegin() {
				showLoadingProgress();
			}
		});
		}
	}
	
	/**
	 * A non-"0" errcode or a "0" state shows the server's errmsg. Otherwise, when res is not
	 * empty, the input is cleared, a task popup may be shown, the first returned reply is merged
	 * into the list, and the picture selection is reset.
	 */
	final void setReplyResponse(String Response){
		CommunityPostDetailReplyResponseModel netDataModel = null;
		try {
			netDataModel = gson.fromJson(Response, CommunityPostDetailReplyResponseModel.class);
			if (netDataModel == null) {
				return;
			}
		} catch (Exception e) {
			ToastUtil.showRes(getApplicationContext(),R.string.info_json_error,1000);
			return;
		}
		if(!"0".equals(netDataModel.errcode)){
			ToastUtil.show(getApplicationContext(),netDataModel.errmsg,1000);
		}else{
			if("0".equals(netDataModel.state)){
				ToastUtil.show(getApplicationContext(),netDataModel.errmsg,1000);
			}else{
				if(netDataModel.res.size()>0){
					if(mInputViewT!=null){
						mInputViewT.clearContent();
					}
					ToastUtil.show(getApplicationContext(), "回复成功", 1000);
					
					
					if(netDataModel.ext_1!=null){
						if(netDataModel.ext_1.size()>0&&netDataModel.ext_1.get(0)!=null){
							// The task progress popup appears only when the first ext_1 entry has
							// show_task "1".
							if("1".equals(netDataModel.ext_1.get(0).show_task)){
								TaskProgressPopup mTaskProgressPopup = new TaskProgressPopup(getApplicationContext());
								mTaskProgressPopup.setTaskProcess(netDataModel.ext_1.get(0).task_process);
								mTaskProgressPopup.showAtLocation(findViewById(R.id.llMyContent), Gravity.CENTER, 0, 0);
							}
						}
					}
					
					
					
					CommunityPostDetaiReplylModel model = netDataModel.res.get(0);
					addToLacalList(model);
					mAdapter.notifyDataSetChanged();
					// Clears the selected paths and upload ids, then redraws the preview from the
					// now empty list.
					clearPicSelectData();
					mInputViewT.setPreviewPictures(slectedPicPath,true);
					
				}
			}
		}
	}
	
	/**
	 * 将新回复添加到本地列表
	 * @param model
	 */
	private void addToLacalList(CommunityPostDetaiReplylModel model){
		// A reply_id of "0" puts the new reply at the top of the list and raises the post's reply
		// count. Otherwise it is appended under its parent reply with the current user attached,
		// and when the parent is not in the list it goes to the top as a top-level reply. The
		// count goes from, say, "12" to "13"; a value that does not parse leaves it unchanged and
		// prints the exception.
		if(communityReplyList!=null){
			if("0".equals(model.reply_id)){
				//添加到第一位
				communityReplyList.add(0,model);
				try {
					info.reply_num = String.valueOf((Integer.parseInt(info.reply_num)+1));
					setReplyNumber(info);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				int pos = getMatchIndex(model.reply_id);
				if(pos!=-1){
					// The nested reply's user entry is built from the logged-in user's nickname,
					// openpic and id.
					List<UserInfoModelNew> users = new ArrayList<UserInfoModelNew>();
					UserInfoModelNew user = new UserInfoModelNew();
					user.nickname = mUserInfo.nickname;
					user.avatar = mUserInfo.openpic;
					user.user_id = mUserInfo.user_id;
					users.add(user);
					model.user = users;
					if(communityReplyList.get(pos).reply!=null){
						// Adding at index size() appends, so the new nested reply shows last under
						// its parent.
						communityReplyList.get(pos).reply.add(communityReplyList.get(pos).reply.size(),model);
					}else{
						ArrayList<CommunityPostDetaiReplylModel> mList = new ArrayList<CommunityPostDetaiReplylModel>();
						communityReplyList.get(pos).reply = mList;
						communityReplyList.get(pos).reply.add(0, model);
					}
				}else{
					communityReplyList.add(0, model);
					try {
						info.reply_num = String.valueOf((Integer.parseInt(info.reply_num)+1));
						setReplyNumber(info);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Returns the index of the first reply whose id equals reply_id, or -1 when there is none or
	 * the list is null.
	 */
	private int getMatchIndex(String reply_id){
		int pos = -1;
		if(communityReplyList==null){
			return pos;
		}
		if(communityReplyList.size()>0){
			for (int i = 0; i < communityReplyList.size(); i++) {
				if(reply_id.equals(communityReplyList.get(i).id)){
					pos = i;
					break;
				}
			}
		}
		return pos;
	}

	
	@Override
	public void onBackPressed() {
		boolean isOpen = false;
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
		isOpen = imm.isActive();
		if(mInputViewT!=null){
			if(mInputViewT.getEmotionIsShow()){
				mInputViewT.hideAllPanels();
				llBottom.setVisibility(View.GONE);
				return;
			}
			this.changeMainTab();
		} else {
			if(isOpen){
				if(mInputViewT!=null){
					mInputViewT.hideKeyboard();
				}
				this.changeMainTab();
			}else{
				this.changeMainTab();
			}
		}
		super.onBackPressed();
	}
	
	/**
	 * A push launch reopens MainActivity and posts a tab-change event with index 2 on EventBus
	 * before finishing; every other launch just finishes.
	 */
	private void changeMainTab() {
		if(TextUtils.isEmpty(isPush)){
			finish();
		}else if(FLAG_POSTISPUSH.equals(isPush)){
			Intent intent = new Intent(CommunityPostDetailActivity.this,MainActivity.class);
			startActivity(intent);
			onChangeHomaTabEvent tabEvent = new onChangeHomaTabEvent();
			tabEvent.tabIndex = 2;
			EventBus.getDefault().post(tabEvent);
			finish();
		}else{
			finish();
		}
	}
	
	/**
	 * Request code for the picker started from onInputViewClick.
	 */
	public final static int COMMUNITY_CODE_PICTURE = 120;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case COMMUNITY_CODE_PICTURE:
			if(slectedPicPath!=null&&ImageSelectManager.getInstance().getSelectedPaths()!=null){
				if(ImageSelectManager.getInstance().getSelectedPaths().size()>0){
					slectedPicPath.addAll(ImageSelectManager.getInstance().getSelectedPaths());
				}
				mInputViewT.setPreviewPictures(slectedPicPath,false);
				ImageSelectManager.getInstance().clear();
				PicSelectCache.getInstance().clear();
				PicSelectCache.getInstance().setPaths(slectedPicPath);
			}
			break;
		}
	}
	
	/**
	 * Local paths of the pictures chosen for the pending reply; created in initData and emptied
	 * after a reply succeeds or the screen is destroyed.
	 */
	List<String> slectedPicPath;
	@Override
	public void onLoadingFailreClick(int operType) {
		switch (operType) {
		case 1:
			getLoadingFailreView().hide();
			initNetData(true, true, false, 0);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Each share callback closes the share popup, shows a toast and hides the loading view.
	 */
	@Override
	public void OnShareCancel(Platform platform) {
		OnPopClose();
		ToastUtil.show(getApplicationContext(), "取消分享！", 1000);
		getLoadingFailreView().hide();
	}

	@Override
	public void OnShareError(Platform platform, String errorMsg) {
		OnPopClose();
		ToastUtil.show(getApplicationContext(), errorMsg, 1000);
		getLoadingFailreView().hide();
	}

	@Override
	public void OnShareComplete(Platform platform) {
		OnPopClose();
		ToastUtil.show(getApplicationContext(), "分享成功！", 1000);	
		getLoadingFailreView().hide();
	}
	@Override
	public void OnPopClose() {
		try {
			if(shareLoginPop!=null){
				shareLoginPop.dismiss();
				shareLoginPop = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		getLoadingFailreView().hide();
	}
	
	@Override
	public void onResume() {
		RequestManager.init(getApplicationContext());
		super.onResume();
	}
	
	final void hideSoftInput() {
		llBottom.setVisibility(View.GONE);
		mInputViewT.hideKeyboard();
	}
	
	/**
	 * Detaches the listeners that initListener attached, null-checking each view.
	 */
	private void unRegisterListener() {
		findViewById(R.id.tvBack).setOnClickListener(null);
		if(tvCommunityReplyPost!=null){
			tvCommunityReplyPost.setOnClickListener(null);
		}
		if(ivCommunityOwnerAttention!=null){
			ivCommunityOwnerAttention.setOnClickListener(null);
		}
		if(ivCommunityOwnerReply!=null){
			ivCommunityOwnerReply.setOnClickListener(null);
		}
		if(ivThreePoint!=null){
			ivThreePoint.setOnClickListener(null);
		}
		if(tvCommunitContent!=null){
			tvCommunitContent.setOnLongClickListener(null);
		}
		if(mFloatKeyboardMonitor!=null){
			mFloatKeyboardMonitor.setOnKeyBoardStateChangeListener(null);
		}
	}
	
	@Override
	protected void onDestroy() {
		try {
			RequestManager.cancelAll();
			clearPicSelectData();
			if(communityReplyList!=null){
				communityReplyList.clear();
				communityReplyList = null;
			}
			if(info!=null){
				info = null;
			}
			unRegisterListener();
		} catch (Exception e) {
		}
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * Clears the local path list, the uploaded ids, and both picture singletons, so the next
	 * picker session starts empty.
	 */
	private void clearPicSelectData(){
		slectedPicPath.clear();
		upLoadSuccesssMap.clear();
		ImageSelectManager.getInstance().clear();
		PicSelectCache.getInstance().clear();
	}
	
	@Override
	public void onHeaderInterClick(CommunityTopicDetailJoinModel mTopicModel,
			int position,int optType) {
		if(optType == 0)
		{
			MobclickAgent.onEvent(getApplicationContext(), "topic_person_list");
			if(mTopicModel!=null){
				String user_id = mTopicModel.user_id;
				if(!TextUtils.isEmpty(user_id)){
					//用户的个人中心的点击事件
					if("2".equals(mTopicModel.role)){
						Intent mIntent = new Intent(CommunityPostDetailActivity.this,CommunityTeacherUserCenterActivity.class);
						mIntent.putExtra("user_id",user_id);
						startActivity(mIntent);
					}else{
						MobclickAgent.onEvent(getApplicationContext(), "homepage");
						Intent mIntent = new Intent(CommunityPostDetailActivity.this,CommunityUserCenterActivity.class);
						mIntent.putExtra("user_id",user_id);
						mIntent.putExtra("user_pic",mTopicModel.avatar);
						startActivity(mIntent);
					}
				}
			}
		}else if(optType == 100){
			//点击更多的时候需要跳转到新的列表页
			if(info != null && !TextUtils.isEmpty(info.id)){
				MobclickAgent.onEvent(getApplicationContext(), "upvote_list");
				Intent intent = new Intent(CommunityPostDetailActivity.this,UserGoodListActivity.class);
				intent.putExtra("mId", info.id);
				intent.putExtra("optType", 0);
				startActivity(intent);
			}
		}
	}
	
	@Override
	public void OnPostOptClick(int optType) {
		switch (optType) {
		case 0:
			reportPost(post_id,"");
			break;
		case 1:
			//删除贴子
			deletePost();
			break;
		}
	}
	
	/**
	 * Shows a confirmation dialog; the user's choice arrives in onCancelFocusClick.
	 */
	private void deletePost(){
		checkLogin();
		ConfirmDialog mConfirmDialog = new ConfirmDialog(CommunityPostDetailActivity.this,R.style.mydialog_dialog);
		mConfirmDialog.setMessage("记忆无法抹去，确定要删除？");
		mConfirmDialog.setButtonText("再想想", "确定");
		mConfirmDialog.setConfirmDialogListener(this);
		mConfirmDialog.show();
	}
	
	
	@Override
	public void onCancelFocusClick(int clickType, int position) {
		final int type = clickType;
		switch (type) {
		case 1:
			//确定
			showLoadingProgress();
			AppUtils.requestDeletePost(CommunityPostDetailActivity.this, post_id, new RequestCallback2() {
				@Override
				public void onBegin() {
				}
				@Override
				public void callBack(String charset, int errType, String errMsg, JSONObject json) {
					LoadingProgressDismiss();
					if(errType == 0) {
						try {
							if(json.has("errmsg")){
								ToastUtil.show(getApplicationContext(), json.getString("errmsg"),1500);
							}
							if(json.has("errcode")){
								int errcode = json.getInt("errcode");
								if(errcode == 0){
									//删除本地列表
									EventBus.getDefault().post(AppConstants.ACTION_REFRESH_ALL_SUBJECT_POST_LIST);
									finish();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			break;
		}
	}

	/**
	 * Opens the picture preview for a list of image URLs, skipping empty entries; for example, a
	 * URL containing /thumb/a.jpg is sent as /a.jpg.
	 */
	class PreviewPicClickListener implements OnClickListener{
		private List<String> img;

		public PreviewPicClickListener(List<String> img) {
			this.img = img;
		}
		@Override
		public void onClick(View v) {
			if(img!=null&&img.size()>0){
				ArrayList<String> imgs = new ArrayList<String>();
				for (int i = 0; i < img.size(); i++) {
					String url = img.get(i);
					if(!TextUtils.isEmpty(url)){
						//缩略图地址换成原图地址
						if(url.contains("/thumb/")){
							url = url.replace("/thumb/", "/");
						}
						imgs.add(url);
					}
				}
				MobclickAgent.onEvent(CommunityPostDetailActivity.this, "view_pic");
				Intent intent = new Intent(CommunityPostDetailActivity.this,CommunityPreviewPicActivity.class);
				intent.putStringArrayListExtra("imgs", imgs);
				startActivity(intent);
			}
		}
	}

}
