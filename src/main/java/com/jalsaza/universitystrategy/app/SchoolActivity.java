/*
 * Builds the school home screen: a grid of school tags and a list of featured schools fetched from
 * Constant.URL_GET_SCHOOLINDEX_20. onCreate shows only a loading view. The real layout, listeners,
 * EventBus registration and first fetch happen in InitIndexData for page index 3. initData fetches
 * online or, when offline, falls back to the body cached under the same url, and setResponse
 * parses that body into the response field and rebuilds both the grid and the list. The response
 * field is read by the grid adapter, the tag click handler and InitIndexData's guard, while
 * isLoading keeps a pull-down refresh from starting a second request.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import de.greenrobot.event.EventBus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.RequestCallback;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.Constant;
import com.jalsaza.universitystrategy.activity.IndexSchoolRankActivity;
import com.jalsaza.universitystrategy.activity.MainActivity;
import com.jalsaza.universitystrategy.activity.MajorQueryActivity;
import com.jalsaza.universitystrategy.activity.SchoolInfoActivity;
import com.jalsaza.universitystrategy.activity.SchoolListBySchoolTagActivity;
import com.jalsaza.universitystrategy.activity.SearchSchool;
import com.jalsaza.universitystrategy.activity.SearchSchoolByArea;
import com.jalsaza.universitystrategy.model.EventBusModel.OnNewNotificationEvent;
import com.jalsaza.universitystrategy.model.EventBusModel.onSlidingMenuEvent;
import com.jalsaza.universitystrategy.model.EventBusModel.onUserLoginEvent;
import com.jalsaza.universitystrategy.model.MyInterface.IIndexViewPagerInitData;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.SchoolIndexResModel;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.util.CacheManager;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.jalsaza.universitystrategy.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 院校首页
 *
 */
public class SchoolActivity extends mBaseActivity implements OnClickListener,IIndexViewPagerInitData{

	private GridView gvHotTag;
	private LinearLayout llSchoolList;
	private RoundedImageView myInfo;
	/**
	 * Set by setResponse and null until a body has parsed; InitIndexData and the tag click handler
	 * both check it.
	 */
	SchoolIndexResModel response;

	/**
	 * True from a request's onStart to its onFinsh; while it is set, initData and pull-down
	 * refresh do nothing.
	 */
	boolean isLoading = false;
	PullToRefreshScrollView src_data;
	private ImageView ivNotificationDot;
    
    /**
     * Login and logout both reload the avatar and then re-check the notification dot; a null event
     * is ignored.
     */
    public void onUserLoginEvent(onUserLoginEvent event){
		if(event != null){
			if(event.isLogin){
				AppUtils.loadUserAvatar(this,myInfo);
			}else{
			    AppUtils.loadUserAvatar(this,myInfo);
			}
			AppUtils.updateMessageRedDot(this,mUserInfo,ivNotificationDot);
		}
    }
    
    /**
     * The dot is only refreshed when mUserInfo has a non-empty user_id.
     */
    public void onNewNotificationEvent(OnNewNotificationEvent event){
    	if(event != null && !TextUtils.isEmpty(mUserInfo.user_id)){
    	    AppUtils.updateMessageRedDot(this,mUserInfo,ivNotificationDot);
    	}
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the loading view is shown here, so src_data, gvHotTag and the other view fields
		// stay null until InitIndexData sets the real layout.
		loadingView = View.inflate(this, R.layout.view_loading_layout, null);
		setContentView(loadingView);

		MainActivity.addMonitort(this);
	}
	
	/**
	 * Loading placeholder; InitIndexData drops this reference once the real layout replaces it.
	 */
	private View loadingView = null;
	
    @Override
    public void InitIndexData(int positon) {
		// Runs only for position 3 and only while response is null, so once a body has parsed,
		// later calls leave the page as it is.
		if(response == null && positon == 3) {
			if(loadingView!=null){
				loadingView = null;
			}
			// Order matters: initLayout fills src_data, gvHotTag and myInfo, which initListener,
			// initData and the AppUtils calls below then use.
			setContentView(R.layout.activity_school);
			initLayout();
			initListener();
			// Cleared before initData so that its !isLoading check lets the first fetch through.
			isLoading = false;
			initData();
			initEventBus();
			AppUtils.loadUserAvatar(this,myInfo);	
			AppUtils.updateMessageRedDot(this,mUserInfo,ivNotificationDot);
		}
	}
	
	/**
	 * Registers the two handlers by method name; any exception thrown while registering is
	 * swallowed, and the screen then gets no login or notification updates.
	 */
	private void initEventBus(){
		try{
			EventBus.getDefault().register(this, "onUserLoginEvent");
			EventBus.getDefault().register(this, "onNewNotificationEvent");
		}catch(Exception e){
			
		}
	}

	/**
	 * isLoading blocks overlapping requests: onStart sets it and onFinsh clears it. When AppUtils.isNetworkAvailable
	 * returns false, no request is made, so the refresh state is ended here instead of in onFinsh.
	 */
	final void initData() {
		if (!isLoading) {
			// The same url is the cache key for both putCache in onResponse and loadDataByCache.
			final String url = Constant.URL_GET_SCHOOLINDEX_20;
			if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
				// Offline, the last cached body is shown if one exists; with nothing cached, the
				// grid and the list stay empty.
				loadDataByCache(url);
				src_data.onRefreshComplete();
			} else {
				RequestManager.request(url,
						new RequestCallback() {

							@Override
							public void onErrorResponse(VolleyError error) {
								// Only a toast is shown here; isLoading and the refresh state are
								// reset by onFinsh.
								ToastUtil.show(SchoolActivity.this.getApplicationContext(),R.string.error_default_tip, 1000);
								
							}

							@Override
							public void onResponse(String responseInfo) {
							  	// This first parse reads only the envelope to check errcode;
							  	// setResponse then parses the full body again into
							  	// SchoolIndexResModel.
							  	InterfaceResponseBase r = null;
								try {
									r = gson.fromJson(responseInfo, InterfaceResponseBase.class);
								} catch (Exception e) {
									ToastUtil.show(SchoolActivity.this.getApplicationContext(),R.string.error_data, 1000);
									return;
								}
								if(r == null) {
									ToastUtil.show(SchoolActivity.this.getApplicationContext(),R.string.error_data, 1000);
									return;
								}
								// Only errcode "0" goes on. Any other value passes errmsg to ToastUtil.show
								// and returns, so neither setResponse nor the cache call below runs.
								if(!"0".equals(r.errcode)) {
									ToastUtil.show(SchoolActivity.this.getApplicationContext(), r.errmsg, 1000);
									return;
								} else {
									try {
										// setResponse catches its own JSON errors and returns
										// normally, so this catch only sees failures after
										// parsing, such as a missing res or list.
										setResponse(responseInfo);
									} catch (Exception e) {
										ToastUtil.show(SchoolActivity.this.getApplicationContext(),R.string.error_data_format, 1000);
										return;
									}
								}
								// The raw body is kept under url only if setResponse did not throw.
								// loadDataByCache looks it up by the same url.
								try {
									CacheManager.getInstance(getApplicationContext()).putCache(url, responseInfo);
								} catch (Exception e) {

								}
								}

							@Override
							public void onStart() {
								// getStatusTip().showProgress() is skipped while the pull-to-refresh view is
								// already in REFRESHING state.
								if (src_data.getState() != State.REFRESHING) {
									getStatusTip().showProgress();
								}
								isLoading = true;
							}

							@Override
							public void onFinsh() {
								// Ends both the pull-to-refresh state and the progress tip, then
								// lets the next request start.
								src_data.onRefreshComplete();
								getStatusTip().hideProgress();
								isLoading = false;
							}
						});

			}
		}

	}

	/**
	 * Must run after setContentView(R.layout.activity_school); against the loading view, every
	 * lookup here would return null.
	 */
	private void initLayout() {
		src_data = (PullToRefreshScrollView) findViewById(R.id.src_data);
		gvHotTag = (GridView) findViewById(R.id.gvHotTag);
		llSchoolList = (LinearLayout) findViewById(R.id.llSchoolList);
		myInfo = (RoundedImageView) findViewById(R.id.last_bar_image);
        ivNotificationDot = (ImageView) findViewById(R.id.ivNotificationDot);
	}

	private void initListener() {
		findViewById(R.id.etSearchKeyWord).setOnClickListener(this);
		findViewById(R.id.ivSearch).setOnClickListener(this);
		findViewById(R.id.imgbtn_search).setOnClickListener(this);

		findViewById(R.id.llsearch_special).setOnClickListener(this);
		findViewById(R.id.llbachelor_major).setOnClickListener(this);
		findViewById(R.id.llspecial_search).setOnClickListener(this);

		findViewById(R.id.ll_search_by_location).setOnClickListener(this);
		findViewById(R.id.ll_local_to_rank).setOnClickListener(this);
		findViewById(R.id.ll_lower_to_rank).setOnClickListener(this);
		findViewById(R.id.ll_overseas_to_rank).setOnClickListener(this);
		findViewById(R.id.ll_three_set_to_rank).setOnClickListener(this);
		findViewById(R.id.ll_two_set_to_rank).setOnClickListener(this);
		
		// Clicking the avatar ends up in onClick, which posts onSlidingMenuEvent.
		myInfo.setOnClickListener(this);
		
		
		src_data.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// A pull while a request is in flight is ignored; that request's onFinsh ends the
				// refresh state.
				if (!isLoading){
					initData();
				}

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {

			}
		});

		gvHotTag.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions 0 to 2 each log their own analytics event before the list opens; other
				// positions log nothing.
				if(position == 0){
					MobclickAgent.onEvent(getApplicationContext(), "985ListButton");
				}else if(position == 1){
					MobclickAgent.onEvent(getApplicationContext(), "211ListButton");
				}else if(position == 2){
					MobclickAgent.onEvent(getApplicationContext(), "duliListButton");
				}
				// size >= position + 1 is the same as position < size. With 5 tags, position 4
				// passes and opens tag_list.get(4). Before any response, a click does nothing.
				if(response != null && response.res.tag_list.size() >= position + 1){
					Intent i = new Intent(SchoolActivity.this,
							SchoolListBySchoolTagActivity.class);
					i.putExtra("SCHOOL_TAG_ID", response.res.tag_list.get(position).tag_id);
					i.putExtra("SCHOOL_TAG_NAME", response.res.tag_list.get(position).tag_name);
					startActivity(i);
				}				
				
			}

		});
	}
	
	// 本地化
	private void loadDataByCache(String url) {
		// This local response shadows the field; setResponse assigns the field itself.
		String response = CacheManager.getInstance(getApplicationContext()).getCache(url);
		// An empty or missing cache entry leaves the screen as it was.
		if(!TextUtils.isEmpty(response)) {
			setResponse(response);
		}
	}

	private void openSearch() {
		MobclickAgent.onEvent(getApplicationContext(), "search_college");
		Intent i = new Intent(SchoolActivity.this, SearchSchool.class);
		startActivity(i);
	}

	private void openSearchBySpecialty() {
		MobclickAgent.onEvent(getApplicationContext(), "search_as_major");
		Intent i = new Intent(SchoolActivity.this, MajorQueryActivity.class);
		// Passes AppConstants.MAJOR_QUERY_URL and share option type 0 as extras to
		// MajorQueryActivity.
		i.putExtra("BROWSER_URL_INFO", AppConstants.MAJOR_QUERY_URL);
		i.putExtra("SHARE_OPT_TYPE", 0);
		startActivity(i);
	}

	private void openByArea() {
		String prov_id ;
		String prov_name;
		// The province falls back in order: the user's own prov_id, then gps_prov_id, then a fixed
		// default pair. At each step "0" counts as unset.
		if(!getUserInfo().prov_id.equals("0")){
			prov_id	= getUserInfo().prov_id;
			prov_name = getUserInfo().prov_name;
		}else{
			if(!getUserInfo().gps_prov_id.equals("0")){
				prov_id	= getUserInfo().gps_prov_id;
				prov_name = getUserInfo().gps_prov_name;
			}else{
				prov_id = "11";//默认北京
				prov_name = "北京";
			}
			
		}
		Intent i = new Intent(SchoolActivity.this, SearchSchoolByArea.class);
		i.putExtra("SEARCHSCHOOLBYAREA_PROV_ID_FLAG", prov_id);
		i.putExtra("SEARCHSCHOOLBYAREA_PROV_NAME_FLAG", prov_name);
		
		startActivity(i);
	}

	private void openSchoolRank() {
		Intent i = new Intent(SchoolActivity.this, IndexSchoolRankActivity.class);
		startActivity(i);
	}
     
	
	@Override
	public void onClick(View v) {
		// Ids map to four actions: keyword search, major search, search by area and school rank.
		// The avatar id posts a sliding-menu event instead.
		switch (v.getId()) {
		case R.id.etSearchKeyWord:
		case R.id.ivSearch:
		case R.id.imgbtn_search:
			openSearch();
			break;
		case R.id.llsearch_special:
		case R.id.llbachelor_major:
		case R.id.llspecial_search:
			openSearchBySpecialty();
			break;
		case R.id.ll_search_by_location:
		case R.id.ll_local_to_rank:
		case R.id.ll_lower_to_rank:
			MobclickAgent.onEvent(getApplicationContext(), "search_as_area");
			openByArea();
			break;
		case R.id.ll_overseas_to_rank:
		case R.id.ll_three_set_to_rank:
		case R.id.ll_two_set_to_rank:
			MobclickAgent.onEvent(getApplicationContext(), "college_rank");
			openSchoolRank();
			break;
		case R.id.last_bar_image:
			onSlidingMenuEvent event = new onSlidingMenuEvent();
			// Posted on the default EventBus; this class only posts the event and opens nothing
			// itself.
			EventBus.getDefault().post(event);
		}
	}

	// 解析数据
	final void setResponse(String responseInfo) {
		
			try {
				// If fromJson throws, the field keeps its previous value and nothing is redrawn.
				response = gson.fromJson(responseInfo, SchoolIndexResModel.class);
			} catch (Exception e) {
				ToastUtil.show(SchoolActivity.this.getApplicationContext(),R.string.error_data, 1000);
				return;
			}
		
		if (response != null) {
		    // With an empty tag_list, the grid's height and adapter are left untouched.
		    if (response.res.tag_list.size() > 0) {
				ViewGroup.LayoutParams lp = gvHotTag.getLayoutParams();
				// Height assumes 3 columns and rounds the row count up. With 7 tags, 7/3 = 2 with
				// remainder 1, giving 3 rows × AppUtils.dip2px(45.0F, …).
				int fullRows = response.res.tag_list.size() / 3;
				lp.height = response.res.tag_list.size() % 3 != 0 ? (fullRows + 1)
						* AppUtils.dip2px(45.0F, getApplicationContext()) : fullRows
						* AppUtils.dip2px(45.0F, getApplicationContext());
				gvHotTag.setLayoutParams(lp);
				gvHotTag.setAdapter(new BaseAdapter() {

					@Override
					public int getCount() {
						// Reads the activity's response field at call time, so it reflects
						// whatever setResponse assigned most recently.
						return response.res.tag_list.size();
					}

					@Override
					public Object getItem(int arg0) {
						return null;
					}

					@Override
					public long getItemId(int arg0) {
						return 0;
					}

					@Override
					public View getView(int arg0, View arg1, ViewGroup arg2) {
						// A new row is inflated on every call; the recycled view passed in as arg1
						// is not used.
						View v = View.inflate(getApplicationContext(),
								R.layout.item_school_tag, null);
						((TextView) v.findViewById(R.id.tv_school_index_tag))
								.setText(response.res.tag_list.get(arg0).tag_name);
						return v;
					}

					public void unregisterDataSetObserver(
							DataSetObserver observer) {
						// Null observers are dropped before they reach BaseAdapter's own
						// unregister.
						if (observer != null) {
							super.unregisterDataSetObserver(observer);
						}
					}

				});
			}

			// Old rows are removed first, so a refresh replaces the list instead of appending to
			// it.
			if (llSchoolList != null && llSchoolList.getChildCount() > 0) {
				llSchoolList.removeAllViews();
			}
			for (int i = 0, size = response.res.school_list.size(); i < size; i++) {
				// Copied into a final local so that each row's click listener keeps its own school
				// id.
				final String uni_id = response.res.school_list.get(i).uni_id;
				View rl = View.inflate(getApplicationContext(),
						R.layout.item_school_school_list, null);
				RoundedImageView head = (RoundedImageView) rl
						.findViewById(R.id.iv_live_head);
				TextView tv_name = (TextView) rl.findViewById(R.id.tvUniName);
				ImageView image = (ImageView) rl.findViewById(R.id.ivBigPic);
				TextView tv_intro = (TextView) rl.findViewById(R.id.tvUniIntro);
				// Sizes are given in dp and converted with dip2px: 25 dp for the logo, and 70 and
				// 90 dp for the big picture.
				AppUtils.setSchoolLogo(head,response.res.school_list.get(i).uni_id, AppUtils.dip2px(25.0F, getApplicationContext()));
				tv_name.setText(response.res.school_list.get(i).uni_name);
				AppUtils.loadSchoolImage(image, response.res.school_list.get(i).uni_id,
						AppUtils.dip2px(70.0F, getApplicationContext()), AppUtils.dip2px(90.0F, getApplicationContext()));
				tv_intro.setText(response.res.school_list.get(i).uni_intro);
				rl.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(getApplicationContext(), "college_detail");
						Intent i = new Intent(
								SchoolActivity.this, SchoolInfoActivity.class);
						i.putExtra("UNI_ID_FLAG", uni_id);
						startActivity(i);
					}
				});
				llSchoolList.addView(rl);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Both calls share one try block. If RequestManager.cancelAll() throws, unregister is skipped.
		try{
			RequestManager.cancelAll();
			EventBus.getDefault().unregister(this);
		}catch(Exception e){
			e.printStackTrace();
		}
		System.gc();
		super.onDestroy();
	}


	@Override
	public void onBackPressed() {

		// When getStatusTip().isShowing() is true, back only runs hideProgress() and cancelAll() and the activity stays
		// open. Otherwise it ends the refresh and hands back to a MainActivity parent if there is
		// one, or else finishes.
		if( getStatusTip().isShowing()){
			getStatusTip().hideProgress();
			RequestManager.cancelAll();
		}else{
			src_data.onRefreshComplete();
			// Inside a MainActivity host, back is forwarded to the host, which decides what
			// happens, instead of this activity finishing on its own.
			if(getParent()!=null && (getParent() instanceof MainActivity)){
				((MainActivity)getParent()).onBackPressed();
			} else{
				finish();
			}
		}
	}
	
}
