/*
 * Shows one community topic as a header (follower and post counts, description, avatars of joined
 * users, a follow button) above a pull-to-refresh list of posts that loads page by page. onCreate
 * reads the topic id and title from the intent, adds the header to the list, wires the listeners
 * and requests the first page. Every page request goes through initNetData, which reads the cached
 * response for the same URL when offline, and both the network and cache paths feed
 * setNetResponse; that method fills communityPostList, updates the paging state in
 * mNetRequestStateBean and refreshes the header. The follow button's label text also serves as the
 * follow state, so clicks, the unfollow confirmation and the event posted on back all read it.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.android.volley.VolleyError;
import de.greenrobot.event.EventBus;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.RequestCallback;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.manager.AttentionManager;
import com.jalsaza.universitystrategy.model.EventBusModel.onAttentionStateEvent;
import com.jalsaza.universitystrategy.model.MyInterface.IShareListener;
import com.jalsaza.universitystrategy.model.MyInterface.NetRequestStateBean;
import com.jalsaza.universitystrategy.model.interfaceModel.CommunityTopicDetaiPostModel;
import com.jalsaza.universitystrategy.model.interfaceModel.CommunityTopicDetailJoinModel;
import com.jalsaza.universitystrategy.model.interfaceModel.CommunityTopicDetailModel;
import com.jalsaza.universitystrategy.model.interfaceModel.CommunityTopicDetailResponseModel;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.StringResResponseModel;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.util.CacheManager;
import com.jalsaza.universitystrategy.widget.ConfirmDialog;
import com.jalsaza.universitystrategy.widget.LoadingFailreViewProgrammer;
import com.jalsaza.universitystrategy.widget.ToastUtil;
import com.jalsaza.universitystrategy.widget.ViewCommunityPost;
import com.jalsaza.universitystrategy.widget.ViewCommunityTopicHeader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements several callback interfaces so the activity itself receives view clicks, share
 * results, retry taps on the failure view, header avatar taps and the unfollow confirmation.
 */
public class CommunityTopicDetailActivity extends mBaseActivity implements OnClickListener, IShareListener,LoadingFailreViewProgrammer.OnLoadingFailreClickListener, ViewCommunityTopicHeader.OnHeaderInterClickListener, ConfirmDialog.ConfirmDialogListener {
    
    /**
     * Topic id from the intent; used in the page URL, the send-post intent, the share link and the
     * follow requests.
     */
    private String subject_id;
    /**
     * Shown in the title bar until a response arrives; updateData then replaces it with the
     * server's title.
     */
    private String subject_title;
    private PullToRefreshListView src_data;
    private LinearLayout llCommunityTopicHeader;
    private ViewCommunityTopicHeader mViewCommunityTopicHeader;
    private TextView tvFansNum;
    private TextView tvPostNum;
    private TextView tvAttention;
    private TextView tvTitle;
    private TextView tvSendPost;
    private TextView tvCommunityContent;
    private TextView tvCommunityTitle;
    private ImageView ivHeadView;
    /**
     * 网络请求状态对象，用来一些状态判断
     */
    NetRequestStateBean mNetRequestStateBean;
    /**
     * Backs MyAdapter; setNetResponse replaces its contents on a first-page load and appends to it
     * on later pages.
     */
    List<CommunityTopicDetaiPostModel> communityPostList;
    private MyAdapter mAdapter;
    /**
     * 屏幕宽度减去边距
     */
    private int screenWidth = 0; 
    /**
     * Width passed to setPictures for post images: if dip2px(26) yields 78 px, a 1080 px screen
     * gives 1002.
     */
    private void init(){
	screenWidth = AppUtils.getScreenWidth(this) - AppUtils.dip2px(26, this);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_community_topicdetail);
	// Order matters: the intent data must exist before initData builds the title, and initLayout
	// must find the views before initListener attaches to them.
	init();
	initIntentData();
	initLayout();
	initListener();
	initData();
	AppUtils.init(getApplicationContext());
    }
    
    private void initIntentData() {
	// A missing extra is null, and the title then reads "#null#" until server data replaces it.
	subject_id = getIntent().getStringExtra("subject_id");
	subject_title = getIntent().getStringExtra("subject_title");
    }
    
    private void initLayout() {
	this.tvSendPost = (TextView) this.findViewById(R.id.tvSendPost);
	// 顶部头布局
	View header = LayoutInflater.from(this).inflate(R.layout.header_topicdetail_view, null);
	tvFansNum = (TextView) header.findViewById(R.id.tvFansNum);
	tvPostNum = (TextView) header.findViewById(R.id.tvPostNum);
	tvAttention = (TextView) header.findViewById(R.id.tvAttention);
	llCommunityTopicHeader = (LinearLayout) header.findViewById(R.id.llCommunityTopicHeader);
	mViewCommunityTopicHeader = (ViewCommunityTopicHeader) header.findViewById(R.id.mViewCommunityTopicHeader);
	tvCommunityContent = (TextView) header.findViewById(R.id.tvCommunityContent);
	tvCommunityTitle = (TextView) header.findViewById(R.id.tvCommunityTitle);
	ivHeadView = (ImageView) header.findViewById(R.id.ivHeadView);
	// 顶部标题
	tvTitle = (TextView) this.findViewById(R.id.tvTitle);
	src_data = (PullToRefreshListView) this.findViewById(R.id.lvCommunityDetailList);
	// Added before initData calls setAdapter, the order older ListView versions require for header
	// views.
	src_data.getRefreshableView().addHeaderView(header);
	// BOTH enables pull-down to reload and pull-up to load the next page.
	src_data.setMode(Mode.BOTH);
    }
    
    private void initListener() {
	tvAttention.setOnClickListener(this);
	tvSendPost.setOnClickListener(this);
	findViewById(R.id.tvBack).setOnClickListener(this);
	findViewById(R.id.tvPostShare).setOnClickListener(this);
	mViewCommunityTopicHeader.setOnHeaderInterClickListener(this);
	src_data.setOnRefreshListener(new OnRefreshListener2<ListView>() {

	    @Override
	    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down always reloads offset 0, without the progress tip.
		initNetData(true, 0, false);
	    }

	    @Override
	    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// -1 marks that no further page should be requested.
		int offset = -1;
		if (mNetRequestStateBean.hasData) {
		    // With a PAGE_SIZE of 20, the first page leaves requestCount at 0, so this gives
		    // offset 20; after one appended page, requestCount is 1 and the offset is 40.
		    offset = (mNetRequestStateBean.requestCount + 1) * AppConstants.PAGE_SIZE;
		}
		if (communityPostList != null && offset != -1) {
		    initNetData(false, offset, false);
		} else {
		    // Nothing is requested here, so the pull-up indicator is collapsed after 1000 ms
		    // instead of waiting for a callback.
		    src_data.postDelayed(new Runnable() {

			@Override
			public void run() {
			    src_data.onRefreshComplete();
			}
		    }, 1000);
		}
	    }
	});
    }

    private void initData() {
	tvTitle.setText("#" + subject_title + "#");
	// 分页对象初始化
	mNetRequestStateBean = new NetRequestStateBean();
	// 列表数据初始化
	communityPostList = new ArrayList<CommunityTopicDetaiPostModel>();
	mAdapter = new MyAdapter();
	src_data.setAdapter(mAdapter);
	// 初始化数据
	initNetData(true, 0, true);
    }
    /**
     * Guards against overlapping requests; onStart sets it, and onErrorResponse and onFinsh clear
     * it, while the offline path never touches it.
     */
    boolean isLoading = false;
    /**
     * 从网络初始化数据
     * 
     * @param isFromHead
     * @param offset
     */
    final void initNetData(final boolean isFromHead, int offset, final boolean showProgress) {
	if(isLoading){
	    return;
	}
	// The URL includes the offset, page size, topic id, user id and a signature derived from the
	// user id. It is also the cache key, so each offset and each user has its own cache entry.
	final String urlStr = String.format(AppConstants.topicDetailUrl, Integer.valueOf(offset), Integer.valueOf(AppConstants.PAGE_SIZE), subject_id, mUserInfo.user_id,AppUtils.getUserSign(mUserInfo.user_id));
	System.out.println("话题详情urlStr："+ urlStr);
	// When offline, cached data is shown, and refresh completion is posted to the list's queue so
	// it runs after the current refresh callback returns.
	if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
	    loadDataByCache(urlStr, isFromHead);
	    src_data.post(new Runnable() {
		@Override
		public void run() {
		    src_data.onRefreshComplete();
		}
	    });
	    return;
	}
	RequestManager.get(urlStr, new RequestCallback() {

	    @Override
	    public void onStart() {
		if (showProgress) {
		    getStatusTip().show();
		}
		isLoading = true;
	    }

	    @Override
	    public void onResponse(String response) {
		InterfaceResponseBase mInterfaceResponseBase = null;
		try {
		    // Parses only the common envelope here to check errcode; setNetResponse parses the
		    // full topic model.
		    mInterfaceResponseBase = gson.fromJson(response, InterfaceResponseBase.class);
		    if (mInterfaceResponseBase == null) {
			ToastUtil.showToastRes(getApplicationContext(), R.string.info_json_error, 1000);
			return;
		    }
		} catch (Exception e) {
		    ToastUtil.showToastRes(getApplicationContext(), R.string.info_json_error, 1000);
		    return;
		}
		// Any errcode other than "0", null included, shows the server message and skips both
		// display and caching.
		if (!"0".equals(mInterfaceResponseBase.errcode)) {
		    ToastUtil.showToast(getApplicationContext(), mInterfaceResponseBase.errmsg, 1000);
		    return;
		}
		// Display errors are caught separately so the caching step below still runs.
		try {
		    setNetResponse(response, isFromHead);
		} catch (Exception e) {
		    ToastUtil.showToastRes(getApplicationContext(), R.string.info_loaddata_error, 1000);
		}
		try {
		    // Only responses with errcode "0" are stored, keyed by the full URL; loadDataByCache
		    // reads them back when offline.
		    CacheManager.getInstance(getApplicationContext()).putCache(urlStr, response);
		} catch (Exception e) {
		}
	    }

	    @Override
	    public void onErrorResponse(VolleyError error) {
		// Only a failed first-page load replaces the screen with the retry view; a failed
		// load-more only shows the toast.
		if (isFromHead) {
		    shouLoadingFailreView();
		}
		isLoading = false;
		ToastUtil.showToastRes(getApplicationContext(), R.string.connect_server_fail, 1000);
		// Routed through runOnUiThread so the list is updated on the UI thread whichever thread
		// delivers the callback.
		runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
			src_data.onRefreshComplete();
		    }
		});
	    }

	    @Override
	    public void onFinsh() {
		// Dismisses the tip even when showProgress was false, and ends the loading guard.
		getStatusTip().dismiss();
		isLoading = false;
		runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
			src_data.onRefreshComplete();
		    }
		});
	    }
	});
    }
    /**
     * Registers this activity as the retry listener each time the view is shown;
     * onLoadingFailreClick with action 1 then reloads the first page.
     */
    final void shouLoadingFailreView() {
	getLoadingFailreView().show();
	getLoadingFailreView().failreViewProgrammer.setOnLoadingFailreClickListener(this);
    }
    /**
     * 从缓存读取数据
     * 
     * @param urlStr
     * @param isFromHead
     */
    private void loadDataByCache(String urlStr, boolean isFromHead) {
	// A missing or empty cache entry shows the retry view for a first-page load and does nothing
	// for a load-more.
	String response = CacheManager.getInstance(getApplicationContext()).getCache(urlStr);
	if (!TextUtils.isEmpty(response)) {
	    try {
		setNetResponse(response, isFromHead);
	    } catch (Exception e) {
		ToastUtil.showToastRes(getApplicationContext(), R.string.info_loaddata_error, 1000);
	    }
	} else {
	    if (isFromHead) {
		shouLoadingFailreView();
	    }
	}
    }
    /**
     * 给出相应时的反应
     * @param response
     * @param isFromHead
     */
    final void setNetResponse(String response, boolean isFromHead) {
	CommunityTopicDetailResponseModel mCommunityTopicDetailResponseModel = null;
	try {
	    mCommunityTopicDetailResponseModel = gson.fromJson(response, CommunityTopicDetailResponseModel.class);
	    // A null model returns without touching the list or the header.
	    if (mCommunityTopicDetailResponseModel == null) {
		return;
	    }
	} catch (Exception e) {
	    ToastUtil.showToastRes(getApplicationContext(), R.string.info_json_error, 1000);
	    return;
	}
	if (isFromHead) {
	    // An empty first page keeps the old posts, but hasData becomes false, so pull-up stops
	    // requesting until the next pull-down.
	    if (mCommunityTopicDetailResponseModel.res.post.size() > 0) {
		communityPostList.clear();
		communityPostList.addAll(mCommunityTopicDetailResponseModel.res.post);
	    }
	    // 判断分页数据
	    mNetRequestStateBean.hasData = mCommunityTopicDetailResponseModel.res.post.size() > 0 ? true : false;
	    // Resetting to 0 makes the next pull-up ask for offset PAGE_SIZE.
	    mNetRequestStateBean.requestCount = 0;
	} else {
	    if (mCommunityTopicDetailResponseModel.res.post.size() > 0) {
		communityPostList.addAll(mCommunityTopicDetailResponseModel.res.post);
	    }
	    // 判断分页数据
	    mNetRequestStateBean.hasData = mCommunityTopicDetailResponseModel.res.post.size() > 0 ? true : false;
	    // Counts appended pages; with requestCount at 0, a load-more at offset PAGE_SIZE raises it
	    // to 1, so the next request uses 2 × PAGE_SIZE.
	    mNetRequestStateBean.requestCount = mNetRequestStateBean.requestCount + 1;
	}
	// The list is refreshed before the header so posts still appear when updateData returns early.
	mAdapter.notifyDataSetChanged();
	updateData(mCommunityTopicDetailResponseModel.res);
    }
    
    /**
     * 更新相关的状态数据
     * @param mCommunityTopicDetailModel
     */
    private void updateData(CommunityTopicDetailModel mCommunityTopicDetailModel){
	// Without info, the header keeps its previous values and the follow button is not made
	// visible.
	if (mCommunityTopicDetailModel.info == null) {
	    return;
	}
	// Only "1" counts as followed; any other value, null included, shows the follow label. onClick
	// and notifyAttentionChange compare these exact label strings, so they must stay the same.
	if("1".equals(mCommunityTopicDetailModel.info.is_focus)){
	    tvAttention.setText("已关注");
	    tvAttention.setBackgroundResource(R.drawable.rounded_rectangle_hasattention);
	    tvAttention.setTextColor(0xffffffff);
	    int left = AppUtils.dip2px(15, getApplicationContext());
	    tvAttention.setPadding(left, 0, left, 0);
	}else{
	    tvAttention.setText("+关注");
	    tvAttention.setBackgroundResource(R.drawable.icon_green_attention);
	    tvAttention.setTextColor(0xff79d6fb);
	    int left = AppUtils.dip2px(15, getApplicationContext());
	    tvAttention.setPadding(left, 0, left, 0);
	}
	tvAttention.setVisibility(View.VISIBLE);
	tvFansNum.setText("关注" + AppUtils.formatNum(mCommunityTopicDetailModel.info.fans_num));
	tvPostNum.setText("帖子" + AppUtils.formatNum(mCommunityTopicDetailModel.info.post_num));
	tvCommunityContent.setText(mCommunityTopicDetailModel.info.desc);
	tvCommunityTitle.setText("#" + mCommunityTopicDetailModel.info.title + "#");
	tvTitle.setText("#" + mCommunityTopicDetailModel.info.title + "#");
	// 更新用户头像列表
	List<CommunityTopicDetailJoinModel> join_user = mCommunityTopicDetailModel.info.join_user;
	// The avatar strip is shown only when at least one joined user is present; join_num is passed
	// separately as the total.
	if (join_user != null) {
	    if (join_user.size() > 0) {
		if (mViewCommunityTopicHeader != null) {
		    llCommunityTopicHeader.setVisibility(View.VISIBLE);
		    mViewCommunityTopicHeader.setData(join_user, mCommunityTopicDetailModel.info.join_num, 0);
		}

	    } else {
		llCommunityTopicHeader.setVisibility(View.GONE);
	    }
	} else {
	    llCommunityTopicHeader.setVisibility(View.GONE);
	}
	// Without an image path, whatever ivHeadView already shows is left in place.
	if (TextUtils.isEmpty(mCommunityTopicDetailModel.info.img)) {
	    return;
	}
	// A rounded placeholder is shown first, then the remote image loads at an 80 dp width with the
	// same corner radius of 15.
	BitmapDrawable mBitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.empty_photo);
	ivHeadView.setImageBitmap(AppUtils.toRoundCorner(mBitmapDrawable.getBitmap(), 15));
	String url = AppConstants.imageBaseUrl + mCommunityTopicDetailModel.info.img;
	int width = AppUtils.dip2px(80, this);
	AppUtils.loadRoundImage(width, ivHeadView, url, 15);
    }
    
    /**
     * 设置关注图标
     * @param isFocus
     * @param image
     */
    private void setAttentionStata(String isFocus, ImageView image){
	// Any numeric value above 0 selects the icon, so "2" shows selected and "0" unselected; a
	// non-numeric value makes parseInt throw.
	if(TextUtils.isEmpty(isFocus)){
	    image.setImageResource(R.drawable.icon_community_attention);
	}else{
	    int isAttention = Integer.parseInt(isFocus);
	    if(isAttention>0){
		image.setImageResource(R.drawable.icon_community_attention_selected);
	    }else{
		image.setImageResource(R.drawable.icon_community_attention);
	    }
	}
    }
    
    @Override
    public void onClick(View v) {
	Intent mIntent = null;
	// Only the send-post case sets mIntent, which is started once after the switch.
	switch (v.getId()) {
	case R.id.tvBack:
	    onBackPressed();
	    break;
	case R.id.tvAttention:
	    // Following needs a logged-in user; otherwise the login popup is centred over llMyContent.
	    if (TextUtils.isEmpty(mUserInfo.user_id)) {
		PopupWindow loginPopupWindow = getLoginPop(ThirdLoginActivity.ThiredLoginSource_MyIndexLogin);
		loginPopupWindow.showAtLocation(findViewById(R.id.llMyContent), Gravity.CENTER, 0, 0);
		loginPopupWindow.update();
		return;
	    }
	    // The trimmed label decides the action: the follow label follows directly, while the
	    // followed label opens a confirmation whose state 1 reaches onCancelFocusClick and
	    // unfollows.
	    if("+关注".equals(tvAttention.getText().toString().trim())){
		attentionTopic(true);
	    }else if("已关注".equals(tvAttention.getText().toString().trim())){
		ConfirmDialog dialog = new ConfirmDialog(CommunityTopicDetailActivity.this, R.style.mydialog_dialog);
		dialog.setMessage("确定取消关注？");
		dialog.setConfirmDialogListener(this);
		dialog.show();
	    }
	    break;
	case R.id.tvSendPost:
	    if (TextUtils.isEmpty(mUserInfo.user_id)) {
		PopupWindow loginPopupWindow = getLoginPop(ThirdLoginActivity.ThiredLoginSource_MyIndexLogin);
		loginPopupWindow.showAtLocation(findViewById(R.id.llMyContent), Gravity.CENTER, 0, 0);
		loginPopupWindow.update();
		return;
	    }
	    //统计发帖量到友盟
	    MobclickAgent.onEvent(getApplicationContext(), "ask_topic");
	    mIntent = new Intent(this, CommunitySendPostActivity.class);
	    mIntent.putExtra("topicId", subject_id);
	    mIntent.putExtra("topicName", subject_title);
	    break;
	case R.id.tvPostShare:
	   shareTopic();
	    break;
	default:
	    break;
	}
	if (mIntent != null) {
	    startActivity(mIntent);
	}
    }
    /**
     * 分享话题
     */
    private PopupWindow shareLoginPop;
    private void shareTopic(){
	// Share is refused when offline. Guests get a generic title and an empty image, while
	// logged-in users get their nickname and avatar.
	if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
	    ToastUtil.showToastRes(getApplicationContext(), R.string.has_no_network, 1000);
	    return;
	}
	if (TextUtils.isEmpty(mUserInfo.user_id)) {
	    shareImage = "";
	    shareNewAppTitle = "高考帮" + "  " + "问你敢不敢回答";
	} else {
	    shareImage = mUserInfo.avatar;
	    shareNewAppTitle = mUserInfo.nickname  + "  " + "问你敢不敢回答";
	}
	shareTitle = "#" + subject_title + "#";
	shareNotDownADRESS = AppConstants.shareTopicUrl + "sid=" + subject_id+"&uid="+mUserInfo.user_id;
		
	// These share fields and opreateType are set before getShareLogin builds the popup.
	opreateType = 0 ; 
	shareLoginPop = getShareLogin(this);
	shareLoginPop.showAtLocation(findViewById(R.id.llMyContent), Gravity.CENTER, 0, 0);
	shareLoginPop.update();
    }
    
    
    /**
     * 关注话题
     * @param isAttention :是否进行关注操作
     */
    private void attentionTopic(final boolean isAttention){
	// The button is disabled from onStart until onFinsh, so repeated taps cannot send overlapping
	// follow requests.
	RequestCallback callback = new RequestCallback() {
	    @Override
	    public void onErrorResponse(VolleyError error) {
		ToastUtil.showToastRes(CommunityTopicDetailActivity.this, R.string.connect_server_fail, 1000);
	    }
	    
	    @Override
	    public void onFinsh() {
		tvAttention.setClickable(true);
	    }
	    
	    @Override
	    public void onResponse(String response) {
		setAttendResponse(isAttention, response);
	    }
	    
	    @Override
	    public void onStart() {
		tvAttention.setClickable(false);
	    }};
	AppUtils.requestTopicAttention(this, isAttention, this.subject_id, callback);
    }
    /**
     * 关注接口回调反应
     * @param isAttention
     * @param response
     */
    protected void setAttendResponse(final boolean isAttention, String response) {
	// Parse failures and a null model return silently. On errcode "0" the button is restyled like
	// in updateData, and AttentionManager records or removes the topic id under the literal "2".
	StringResResponseModel mStringResResponseModel = null;
	try {
	    Gson gson = new GsonBuilder().create();
	    mStringResResponseModel = gson.fromJson(response, StringResResponseModel.class);
	    if (mStringResResponseModel == null) {
		return;
	    }
	} catch (Exception e) {
	    return;
	}
	if (!"0".equals(mStringResResponseModel.errcode)) {
	    ToastUtil.showToast(getApplicationContext(), mStringResResponseModel.errmsg, 1000);
	} else {
	    if(isAttention){
		tvAttention.setText("已关注");
		tvAttention.setBackgroundResource(R.drawable.rounded_rectangle_hasattention);
		tvAttention.setTextColor(0xffffffff);
		int left = AppUtils.dip2px(15, getApplicationContext());
		tvAttention.setPadding(left, 0, left, 0);
		AttentionManager.getInstance().addAttention( "2","0", subject_id);
	    }else{
		tvAttention.setText("+关注");
		tvAttention.setBackgroundResource(R.drawable.icon_green_attention);
		tvAttention.setTextColor(0xff79d6fb);
		int left = AppUtils.dip2px(15, getApplicationContext());
		tvAttention.setPadding(left, 0, left, 0);
		AttentionManager.getInstance().removeAttention( "2", subject_id);
	    }
	}
    }
    
    /**
     * getItem returns the position, not the post, so callers needing the model must index
     * communityPostList.
     */
    class MyAdapter extends BaseAdapter {

	@Override
	public int getCount() {
	    return communityPostList == null ? 0 : communityPostList.size();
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
	    ViewHolder holder = null;
	    // Each row is a ViewCommunityPost kept in a holder through the view tag; recycled rows are
	    // filled again from the post at this position.
	    if (convertView == null) {
		holder = new ViewHolder();
		convertView = new ViewCommunityPost(CommunityTopicDetailActivity.this);
		holder.mViewCommunityPost = (ViewCommunityPost) convertView;
		convertView.setTag(holder);
	    } else {
		holder = (ViewHolder) convertView.getTag();
	    }
	    CommunityTopicDetaiPostModel bean = communityPostList.get(position);
	    if(bean != null){
		holder.mViewCommunityPost.setPostContent(bean.content);
		holder.mViewCommunityPost.setContentActionListener(bean.id,bean.content,bean.type);
		//设置更新时间
		holder.mViewCommunityPost.setReplyTime("0", bean.reply_time, "");
	        //设置点赞数
		holder.mViewCommunityPost.setGoodNum(bean.good_num);
	        //设置看我数
		holder.mViewCommunityPost.setSeeMeNum(bean.view_num);
		holder.mViewCommunityPost.setPictures(bean.img, true, screenWidth);
	        //设置加精等图标
		holder.mViewCommunityPost.setSealAndTop(bean.top, bean.tag_id, true);
		holder.mViewCommunityPost.setSealAndTop(bean.top, bean.tag_id, false);
		// Area and subject are reset to defaults before the post's first user, if any, overwrites
		// them.
		holder.mViewCommunityPost.setDefaultAreaSubject();
		if(bean.user != null && bean.user.size() > 0){
		    holder.mViewCommunityPost.setUserName(bean.user.get(0).nickname);
			// Null province or subject names fall back to fixed default labels.
			String provName = "北京";
			if (bean.user.get(0).prov_name != null) {
			    provName = bean.user.get(0).prov_name;
			}
			String subject_name = "理科";
			if (bean.user.get(0).subject_name != null) {
			    subject_name = bean.user.get(0).subject_name;
			}
		    holder.mViewCommunityPost.setAreaSubject(provName, subject_name);
		    holder.mViewCommunityPost.setGenderAndXingzuo(bean.user.get(0).gender,bean.user.get(0).xingzuo_id);
		    holder.mViewCommunityPost.setUserHeader(bean.user.get(0).avatar);
		    holder.mViewCommunityPost.setAvatarClickListener(bean.user.get(0).user_id, bean.user.get(0).avatar,bean.user.get(0).role);
		    holder.mViewCommunityPost.setNickNameClickListener(bean.user.get(0).user_id, bean.user.get(0).avatar,bean.user.get(0).role);
		}
		holder.mViewCommunityPost.setPostType("0");
		String feed_block_type = "0";
		// An empty feed_block_type becomes "0" before it is passed to both click listeners.
		if(TextUtils.isEmpty(bean.feed_block_type)){
		    feed_block_type = "0";
		}else{
		    feed_block_type = bean.feed_block_type;
		}
		holder.mViewCommunityPost.setPostClickListener(feed_block_type, bean.redirect_type, bean.id, bean.redirect_post, bean.redirect_url,bean.type);
		holder.mViewCommunityPost.setContentClickListener(feed_block_type, bean.redirect_type, bean.id, bean.redirect_post, bean.redirect_url,bean.type);
	    }
	    return convertView;
	}
	
	class ViewHolder {
	    ViewCommunityPost mViewCommunityPost;
	}
    }
    @Override
    public void onHeaderInterClick(CommunityTopicDetailJoinModel model, int position, int action) {
	// Only action 0 is handled. Role "2" opens the teacher user center; any other role opens the
	// regular user center with the avatar, and an empty user_id does nothing after the analytics
	// event.
	switch (action) {
	case 0: // 点击
	    MobclickAgent.onEvent(getApplicationContext(), "topic_person_list");
	    if (model != null) {
		String user_id = model.user_id;
		if (!TextUtils.isEmpty(user_id)) {
		    if("2".equals(model.role)){
			Intent intent = new Intent(this, CommunityTeacherUserCenterActivity.class);
			intent.putExtra("user_id", user_id);
			startActivity(intent);
		    }else{
			MobclickAgent.onEvent(getApplicationContext(), "homepage");
			Intent intent = new Intent(this, CommunityUserCenterActivity.class);
			intent.putExtra("user_id", user_id);
			intent.putExtra("user_pic", model.avatar);
			startActivity(intent);
		    }
		}
	    }
	    break;
	}
    }
    @Override
    public void onLoadingFailreClick(int action) {
	switch (action) {
	// Action 1 hides the failure view and reloads the first page with the progress tip.
	case 1:
	    getLoadingFailreView().hide();
	    initNetData(true, 0, true);
	    break;
	}
    }
    
    /**
     * Called from onDestroy to detach the views' click listeners.
     */
    private void unRegisterListener(){
	if(tvAttention != null){
	    tvAttention.setOnClickListener(null);
	}
	findViewById(R.id.tvBack).setOnClickListener(null);
	findViewById(R.id.tvPostShare).setOnClickListener(null);
	if(mViewCommunityTopicHeader != null){
	    mViewCommunityTopicHeader.setOnHeaderInterClickListener(this);
	}
    }

    @Override
    public void OnShareCancel(Platform platform) {
	// Cancelling also hides the loading failure view.
	OnPopClose();
	ToastUtil.showToast(getApplicationContext(), "取消分享！", 1000);
	getLoadingFailreView().hide();
    }

    @Override
    public void OnShareError(Platform platform, String throwable) {
	OnPopClose();
	ToastUtil.showToast(getApplicationContext(), throwable, 1000);
	
    }

    @Override
    public void OnShareComplete(Platform platform) {
	OnPopClose();
	ToastUtil.showToast(getApplicationContext(), "分享成功！", 1000);
    }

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
    
    @Override
    protected void onDestroy() {
	// Exceptions are swallowed so super.onDestroy always runs after cancelling requests and
	// detaching listeners.
	try {
	    RequestManager.cancelAll();
	    unRegisterListener();
	} catch (Exception e) {
	} 
	System.gc();
	super.onDestroy();
    }

    @Override
    public void onCancelFocusClick(int state, int typeAction) {
	// Only state 1 from the confirmation dialog triggers the unfollow request; other states are
	// ignored.
	switch (state) {
	case 1:
	    attentionTopic(false);
	    break;
	default:
	    break;
	}
    }
    
    @Override
    public void onBackPressed() {
	// The follow state is posted before the activity finishes.
	notifyAttentionChange();
        super.onBackPressed();
    }
    
    private void notifyAttentionChange(){
	// The event is sent only when the caller passed attentionPosition. For example, position 3
	// with the followed label posts position 3 and attentionIsFocus 1; if the label matches
	// neither string, attentionIsFocus keeps its default.
	int ps = getIntent().getIntExtra("attentionPosition",-1);
	if(ps!=-1){
	    onAttentionStateEvent event = new onAttentionStateEvent();
	    event.attentionPosition = ps;
	    if(this.tvAttention!=null){
		if(this.tvAttention.getText().toString().equals("+关注")){
		    event.attentionIsFocus = 0;
		}else if(this.tvAttention.getText().toString().equals("已关注")){
		    event.attentionIsFocus = 1;
		}
	    }
	    EventBus.getDefault().post(event);
	}
    }
    
}
