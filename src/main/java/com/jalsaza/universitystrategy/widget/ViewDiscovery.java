/*
 * Shows a discovery panel: a pull-to-refresh list whose header holds up to two top posts and a hot
 * activity, and whose body shows posts two per row. The single-argument constructor inflates the
 * layout, sizes the header pictures, binds views and listeners, then requests the first page.
 * loadPosts builds the request URL from an offset, the page size and the user; online it sends the
 * request with a NetCallback, and offline it reads a cached reply for the same URL. parsePosts
 * decodes the JSON. On refresh it resets the posts and rebinds the header, then appends the page,
 * updates requestState and rebuilds the paired rows the adapter reads. The shared requesting flag
 * is raised when a NetCallback is built and cleared on its reply or error, and while it is raised
 * loadPosts starts nothing.
 */
package com.jalsaza.universitystrategy.widget;

import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.utils.AppUtils;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.android.volley.VolleyError;
import android.widget.ListView;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.BrilliantActivitiesActivity;
import com.jalsaza.universitystrategy.activity.BrowserActivity;
import com.jalsaza.universitystrategy.activity.BrushGameCameraActivity;
import com.jalsaza.universitystrategy.activity.CommunityHotTopicActivity;
import com.jalsaza.universitystrategy.activity.CommunityPostDetailActivity;
import com.jalsaza.universitystrategy.activity.CommunityTop10Activity;
import com.jalsaza.universitystrategy.activity.IndexSchoolRankActivity;
import com.jalsaza.universitystrategy.activity.MajorQueryActivity;
import com.jalsaza.universitystrategy.activity.UserBindPhoneActivity;
import com.jalsaza.universitystrategy.activity.UserBrushFaceActivity;
import com.jalsaza.universitystrategy.activity.UserCompletePersonalInfoActivity;
import com.jalsaza.universitystrategy.model.EventBusModel.OnChangeHomaTabEvent;
import com.jalsaza.universitystrategy.model.MyInterface.NetRequestStateBean;
import com.jalsaza.universitystrategy.model.interfaceModel.FeedBaseBean;
import com.jalsaza.universitystrategy.model.interfaceModel.FindIndexResModel.FindIndexHotActivityModel;
import com.jalsaza.universitystrategy.model.interfaceModel.FindIndexResModel;
import com.jalsaza.universitystrategy.model.interfaceModel.FindIndexResModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.utils.PostClickListener;
import com.jalsaza.universitystrategy.util.ContextHelper;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ViewDiscovery extends LinearLayout implements
		android.view.View.OnClickListener {

	/**
	 * One list row holding two posts side by side; second is null only on the last row when the
	 * post count is odd.
	 */
	public class PostPair {
		public FeedBaseBean first;
		public FeedBaseBean second;
	}

	/**
	 * Adapter over rows rather than posts, so each list item draws two posts; its count is 0 until
	 * initData creates rows.
	 */
	class PostAdapter extends BaseAdapter {

		class ItemHolder {
			ViewDiscoveryItem item;
		}

		@Override
		public int getCount() {
			return rows == null ? 0 : rows.size();
		}

		@Override
		public Object getItem(int pos) {
			// Returns the position itself, not the row object; getView reads rows directly.
			return pos;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder;
			View itemView;
			// A new ViewDiscoveryItem is built only when there is no recycled view; the holder
			// kept in its tag lets a recycled item be rebound without another lookup.
			if (convertView == null) {
				holder = new ItemHolder();
				itemView = new ViewDiscoveryItem(getContext());
				holder.item = (ViewDiscoveryItem) itemView;
				itemView.setTag(holder);
			} else {
				itemView = convertView;
				holder = (ItemHolder) convertView.getTag();
			}
			// setData is called on every bind, so a recycled item always shows the row at this
			// position.
			holder.item.setData(rows.get(position));
			return itemView;
		}

	}
	
	/** Pull down reloads from offset 0; pull up asks for the posts after those shown while the last page had any. */
	static class RefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
		private final ViewDiscovery owner;

		RefreshListener(ViewDiscovery owner) {
			this.owner = owner;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// isCache is false here, so a pull-down reply is not written to the cache; only the
			// initial load saves one.
			owner.loadPosts(true, false, 0);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// hasData turns false after a page with no posts, and then pulling up just stops the
			// spinner without a request.
			if (owner.requestState.hasData) {
				// The offset is the number of posts already held; for example, with 20 posts
				// loaded the next request starts at 20.
				owner.loadPosts(false, false, owner.posts.size());
			} else {
				owner.refreshList.onRefreshComplete();
			}
		}
	}

	/**
	 * Marks the panel as requesting until the reply; the reply is used only while the host shows
	 * this panel (index 2), and the first load's reply is cached under its URL.
	 */
	static class NetCallback extends ResponseListener {
		private final ViewDiscovery owner;
		private final boolean isCache;
		private final boolean isRefresh;
		private final String requestUrl;

		NetCallback(ViewDiscovery owner, boolean isCache, boolean isRefresh, String requestUrl) {
			this.owner = owner;
			this.isCache = isCache;
			this.isRefresh = isRefresh;
			this.requestUrl = requestUrl;
			// The flag is raised as soon as loadPosts builds this callback, before the request
			// goes out, so a second loadPosts call returns early.
			owner.requesting = true;
		}

		@Override
		public void onResponse(String response) {
			owner.requesting = false;
			// A reply that arrives while the host shows another index is dropped whole: the
			// spinner is not stopped, nothing is cached and nothing is parsed, though requesting
			// is already cleared.
			if (!owner.isCurrentIndex(2)) {
				return;
			}
			owner.refreshList.onRefreshComplete();
			// The reply is saved only when caching was asked for, keyed by the exact URL, so
			// loadFromCache finds it only for an identical URL.
			if (isCache) {
				InterfaceCacheDao.getInstance().saveJson(requestUrl, response);
			}
			owner.parsePosts(response, isRefresh);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			owner.requesting = false;
			owner.refreshList.onRefreshComplete();
		}
	}

	static class StopRefreshRunnable implements Runnable {
		private final ViewDiscovery owner;

		StopRefreshRunnable(ViewDiscovery owner) {
			this.owner = owner;
		}

		@Override
		public void run() {
			// Run after a delay by loadFromCache to end the pull spinner on the offline path.
			owner.refreshList.onRefreshComplete();
		}
	}

	ContextHelper contextHelper;

	/**
	 * Every loaded post in server order; refresh clears it and load-more appends to it, and its
	 * size is the next load-more offset.
	 */
	List<FeedBaseBean> posts;
	/**
	 * Rebuilt from posts by buildRows after each parse; the adapter reads only this list.
	 */
	private List<PostPair> rows;
	PullToRefreshListView refreshList;
	/**
	 * Holds hasData, which gates pull-up, and requestCount, the number of load-more pages since
	 * the last refresh.
	 */
	NetRequestStateBean requestState;
	private PostAdapter adapter;
	private ListView listView;
	private TextView moreTop10Button;
	private ViewDiscoveryTop10 top10Second;
	private ViewDiscoveryTop10 top10First;
	private ImageView topPic1;
	private ImageView topPic2;
	private TextView activityTitle;
	private TextView activityDesc;
	private UserInfoModelNew userInfo;
	/**
	 * Header picture size in pixels, computed before bindViews reads it.
	 */
	private int picHeight = 0;
	private int picWidth = 0;
	boolean requesting = false;
	/**
	 * Set only by the single-argument constructor; isCurrentIndex casts it to the host activity.
	 */
	private Context context;

	public ViewDiscovery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
	}

	public ViewDiscovery(Context context) {
		super(context);
		this.context = context;
		initView(context);
	}

	private void computeImageSize() {
		// Two pictures share the screen width minus 30dp. For example, with a 1080 px screen and
		// 30dp = 90 px, the width is (1080 - 90) / 2 = 495.
		picWidth = (AppUtils.getScreenWidth() - AppUtils.dpToPx(30.0F)) / 2;
		// The height keeps a 345:120 ratio, multiplying before dividing so integer division loses
		// less; for a width of 495 it is 59400 / 345 = 172.
		picHeight = 120 * picWidth / 345;
	}

	private void bindListeners() {
		moreTop10Button.setOnClickListener(this);
		topPic1.setOnClickListener(this);
		topPic2.setOnClickListener(this);
	    refreshList.setOnRefreshListener(new RefreshListener(this));
	}

	private void bindViews() {
		refreshList = (PullToRefreshListView) findViewById(R.id.src_data);
		listView = refreshList.getRefreshableView();
		View headerView = LayoutInflater.from(getContext()).inflate(
				R.layout.view_discovery_header, null);
		top10Second = (ViewDiscoveryTop10) headerView
				.findViewById(R.id.mViewDiscoveryTop2);
		top10First = (ViewDiscoveryTop10) headerView
				.findViewById(R.id.mViewDiscoveryTop1);
		moreTop10Button = (TextView) headerView
				.findViewById(R.id.tvMoreTop10);
		topPic1 = (ImageView) headerView
				.findViewById(R.id.ivTopPic1);
		topPic2 = (ImageView) headerView
				.findViewById(R.id.ivTopPic2);
		// One LayoutParams instance is shared by both pictures, so both always get the same size.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				picWidth, picHeight);
		topPic1.setLayoutParams(layoutParams);
		topPic1.setScaleType(ImageView.ScaleType.FIT_XY);
		topPic2.setLayoutParams(layoutParams);
		topPic2.setScaleType(ImageView.ScaleType.FIT_XY);
		activityTitle = (TextView) headerView
				.findViewById(R.id.tvActivitiesTitle);
		activityDesc = (TextView) headerView
				.findViewById(R.id.tvActivitiesDesc);
		// This runs before initData calls setAdapter; ListView before API 19 rejects header views
		// added after an adapter is set.
		listView.addHeaderView(headerView);
	}

	private void initData() {
		// The user is read once here, so a later login or logout is not seen by this panel.
		this.userInfo = SpUtils.getUserInfo();
		// BOTH enables pull-down refresh and pull-up load-more, both handled by RefreshListener.
		this.refreshList.setMode(PullToRefreshBase.Mode.BOTH);
		this.posts = new ArrayList<FeedBaseBean>();
		this.rows = new ArrayList<PostPair>();
		this.requestState = new NetRequestStateBean();
	    adapter = new PostAdapter();
	    refreshList.setAdapter(adapter);
		// The first load is a refresh from offset 0 and is the only call that asks for its reply
		// to be cached.
		loadPosts(true, true, 0);
	}

	private void initView(Context context) {
		this.contextHelper = new ContextHelper(context);
		inflate(context, R.layout.view_discovery, this);
		// Order matters: bindViews needs the picture size, bindListeners needs the bound views,
		// and initData needs refreshList and starts the first request.
		computeImageSize();
		bindViews();
		bindListeners();
		initData();
	}

	/**
	 * Returns true only when the host activity reports this index. A host of another type throws a
	 * ClassCastException, which is caught and yields false.
	 */
	private boolean isCurrentIndex(final int index) {
		int currentIndex = 0;
	    try {
			currentIndex = ((CommunityHotTopicActivity) context).getCurrentIndex();
			if (currentIndex == index) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	    return false;
	}

	final void loadPosts(final boolean isRefresh, final boolean isCache,
			final int offset) {
		// While a request is outstanding, a further call does nothing and starts no request.
		if (requesting) {
			return;
		}
		// The format arguments are offset, page size, user id and a token computed from that id,
		// in that order.
		String requestUrl = String.format(
				AppConstants.findIndexUrl,
				offset, 
				AppConstants.PAGE_SIZE, 
				userInfo.user_id,
				AppUtils.computeUserToken(userInfo.user_id));
		LogUtil.log(requestUrl);
		// The offline path reads the cache no matter what isCache says, because isCache only
		// controls saving.
		if (!AppUtils.isNetworkConnected()) {
			loadFromCache(requestUrl, isRefresh);
		} else {
			HttpUtils.getInstance().request(requestUrl,
					new NetCallback(this, isCache, isRefresh, requestUrl));
		}
	}

	private void loadFromCache(final String requestUrl, final boolean isRefresh) {
		String cacheContent = InterfaceCacheDao.getInstance().getJson(requestUrl);
		if (!TextUtils.isEmpty(cacheContent)) {
			parsePosts(cacheContent, isRefresh);
		}
		// The spinner is stopped 1000 ms later whether or not the cache had content.
		refreshList.postDelayed(new StopRefreshRunnable(this), 1000L);
	}

	final void parsePosts(final String result, final boolean isRefresh) {
		FindIndexResModel resultModel;
		try {
			resultModel = new GsonBuilder()
					.create()
					.fromJson(result,
							FindIndexResModel.class);
			// Gson gives null for empty input, and in that case nothing changes.
			if (resultModel == null) {
				return;
			}
		} catch (Exception e) {
			// On unparsable JSON the user sees a toast and the posts, rows and header stay as they
			// were.
			ToastUtil.show(
					getContext().getApplicationContext(),
					R.string.info_json_error,
					1000);
			return;
		}
		if (resultModel.res != null) {
			// On refresh the old posts are cleared and the header rebound even if this page's post
			// list is null or empty.
			if (isRefresh) {
				posts.clear();
				bindHeader(resultModel.res);
			}
			// When post_tag is null, hasData, rows and the adapter are left untouched, so the list
			// still shows its previous rows even though posts may have been cleared.
			if (resultModel.res.post_tag != null) {
				if (resultModel.res.post_tag.size() > 0) {
					posts.addAll(resultModel.res.post_tag);
				}
				if (isRefresh) {
					if (resultModel.res != null) {
						// An empty first page sets hasData false, which stops pull-up until the
						// next refresh.
						requestState.hasData = (resultModel.res.post_tag
								.size() > 0);
						requestState.requestCount = 0;
					}
				} else if (resultModel.res != null) {
					requestState.hasData = (resultModel.res.post_tag
							.size() > 0 ? true : false);
					// Each load-more reply increments the count, and a refresh resets it to 0.
					requestState.requestCount = (1 + requestState.requestCount);
				}
				// Rows are rebuilt from all posts, not just the new page, then the adapter
				// redraws.
				buildRows();
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void bindHeader(FindIndexResModel.FindIndexRes res) {
		if(res != null){
			// With one top post the second slot is INVISIBLE, so it keeps its space; with two or
			// more, only the first two are shown.
			if (res.top10 != null && res.top10.size() > 0) {
				if (res.top10.size() == 1) {
					top10First.setVisibility(View.VISIBLE);
					top10Second.setVisibility(View.INVISIBLE);
					top10First.setData(res.top10.get(0));
					top10First
							.setOnClickListener(new PostClickListener(res.top10.get(0).id, res.top10.get(0).type));
				} else if (res.top10.size() > 1) {
					top10First.setVisibility(View.VISIBLE);
					top10Second.setVisibility(View.VISIBLE);
					top10First.setData(res.top10.get(0));
					top10First
							.setOnClickListener(new PostClickListener(res.top10.get(0).id, res.top10.get(0).type));
					top10Second.setData(res.top10.get(1));
					top10Second
							.setOnClickListener(new PostClickListener(res.top10.get(1).id, res.top10.get(1).type));
				}
			} else {
				// An empty or missing top list makes both slots visible again, still showing
				// whatever data they last had.
				top10First.setVisibility(View.VISIBLE);
				top10Second.setVisibility(View.VISIBLE);
			}
			// Only the first hot activity is used; it is stored as topPic1's tag and read back in
			// onClick.
			if(res.hot_activity != null && res.hot_activity.size() > 0) {
				topPic1.setTag(res.hot_activity.get(0));
				activityTitle.setText(res.hot_activity.get(0).title);
				activityDesc.setText(res.hot_activity.get(0).desc);
			}
		}
	}

	private void buildRows() {
		rows.clear();
		// Posts are paired by index in steps of two; for example, 5 posts give rows (0,1), (2,3)
		// and (4,null), which is 3 rows.
		for (int i = 0; i < posts.size(); i += 2) {
			PostPair pair = new PostPair();
			pair.first = posts.get(i);
			if (i + 1 == posts.size()) {
				pair.second = null;
			} else {
				pair.second = posts.get(i + 1);
			}
			rows.add(pair);
		}
	}

	@Override
	public void onClick(View v) {
		// Each case records an analytics event before it navigates.
		switch (v.getId()) {
			case R.id.tvMoreTop10: {
				MobclickAgent.onEvent(getContext()
								.getApplicationContext(), "day_select_top");
				getContext().startActivity(
						new Intent(getContext(), CommunityTop10Activity.class));
				break;
			}
			case R.id.ivTopPic1:{
				MobclickAgent.onEvent(getContext()
								.getApplicationContext(), "day_select_hot");
				FindIndexHotActivityModel hotActivity = (FindIndexHotActivityModel) topPic1.getTag();
				if(hotActivity != null){
					// For type "8" the post id comes from redirect_value; every other type passes
					// the activity's url.
					if("8".equals(hotActivity.redirect_type)){
						handleRedirect(hotActivity.redirect_type, hotActivity.redirect_value);
					} else {
						handleRedirect(hotActivity.redirect_type, hotActivity.url);
					}
				}
				break;
			}
			case R.id.ivTopPic2: {
				MobclickAgent.onEvent(getContext()
								.getApplicationContext(), "day_select_more");
				getContext().startActivity(
						new Intent(getContext(), BrilliantActivitiesActivity.class));
				break;
			}
		}
	}

	private void handleRedirect(final String redirectType, final String redirectUrl) {
		if (TextUtils.isEmpty(redirectType)) {
			return;
		}
		int type = Integer.parseInt(redirectType);
		Intent intent = null;
		// A type with no case here leaves intent null, so nothing opens.
		switch (type) {
			case 0: {//网页
				if (!TextUtils.isEmpty(redirectUrl)) {
					intent = new Intent(getContext(), BrowserActivity.class);
					intent.putExtra("BROWSER_URL_INFO", redirectUrl);
					intent.putExtra("SHARE_OPT_TYPE", 0);
				}
				break;
			}
			case 1: {//手机认证
				// Types 1, 2, 3 and 7 need a logged-in user; otherwise nothing happens, with no
				// prompt.
				if (isLoggedIn()) {
					intent = new Intent(getContext(), UserBindPhoneActivity.class);
				}
				break;
			}
			case 2: {//刷脸
				if (isLoggedIn()) {
					intent = new Intent(getContext(), UserBrushFaceActivity.class);
				}
				break;
			}
			case 3: {//编辑个人信息
				if (isLoggedIn()) {
					MobclickAgent.onEvent(getContext()
							.getApplicationContext(), "edit_info");
					intent = new Intent(
							getContext(), UserCompletePersonalInfoActivity.class);
					intent.putExtra("flag", "edit");
					intent.putExtra("user_id", userInfo.user_id);
					intent.putExtra("type", userInfo.type);
					break;
				}
				break;
			}
			case 4: {//大学排行榜
				intent = new Intent(getContext(), IndexSchoolRankActivity.class);
				break;
			}
			case 5: {//切换首页标签
				// Type 5 opens no screen; it posts a tab-change event with tab index 1 and leaves
				// intent null.
				OnChangeHomaTabEvent event = new OnChangeHomaTabEvent();
				event.tabIndex = 1;
				EventBus.getDefault().post(event);
				break;
			}
			case 6: {//专业查询
				intent = new Intent(getContext(), MajorQueryActivity.class);
				break;
			}
			case 7: {
				if (isLoggedIn()) {
					intent = new Intent(getContext(), BrushGameCameraActivity.class);
				}
				break;
			}
			case 8: {//跳转帖子详情
				if (!TextUtils.isEmpty(redirectUrl)) {
					MobclickAgent.onEvent(getContext()
							.getApplicationContext(), "detail_thread");
					intent = new Intent(getContext(), CommunityPostDetailActivity.class);
					// In this case redirectUrl carries the post id rather than a URL.
					intent.putExtra("post_id", redirectUrl);
					intent.putExtra("post_title", "");
					intent.putExtra("intentReplyId", "zero");
					intent.putExtra("intentReplyReplyId", "zero");
				}
				break;
			}
		}
		if(intent != null){
			getContext().startActivity(intent);
		}
	}
	
    /**
     * Logged in means a user object exists and its user_id is non-empty.
     */
    private boolean isLoggedIn() {
        return userInfo != null && !TextUtils.isEmpty(userInfo.user_id);
    }
}
