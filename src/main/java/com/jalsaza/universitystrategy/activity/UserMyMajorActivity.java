/*
 * Shows the list of majors the signed-in user follows, and lets them open one, unfollow one with a
 * swipe, or go to a screen to add more. initData builds a fresh list and adapter and then calls
 * initNetData. initNetData fetches the list through RequestManager, or reads the cached copy when
 * there is no network. setNetResponse parses that response and appends the majors to the list
 * shared with the adapter. Successful network responses are cached under their URL, which is where
 * loadDataByCache later reads them from.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.RequestCallback;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.CenterMyMajorModel;
import com.jalsaza.universitystrategy.model.interfaceModel.CenterMyMajorModel.MyMajorModel;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.util.CacheManager;
import com.jalsaza.universitystrategy.utils.LogUtil;
import com.jalsaza.universitystrategy.widget.MyAppTitle;
import com.jalsaza.universitystrategy.widget.ToastUtil;
import com.swipeList.ui.library.adapter.SwipeAdapter;
import com.swipeList.ui.library.view.SwipeListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 我关注的专业
 * 
 */
public class UserMyMajorActivity extends mBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, SwipeAdapter.OnSwipDeleteClickListener {
	
	private SwipeListView mSwipeListView;
	private String user_id;
	private String user_pic;
	/**
	 * Set true in onStart and cleared in onFinsh and onErrorResponse; while true, initNetData does
	 * nothing.
	 */
	boolean isLoading = false;
	/**
	 * Replaced by a new list on each initData call; the adapter holds this list and setNetResponse
	 * appends to it.
	 */
	List<MyMajorModel> majorList;
	SwipeAdapter adapter;
	
	private MyAppTitle mNewAppTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_my_major);
		init();
		initIntentData();
		initLayout();
		setMyAppTitle();
		initListener();
		initData();
	}
	
	 private void setMyAppTitle(){
	    	mNewAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
			mNewAppTitle.setViewsVisible(false, true, true, false,true);
			
		    
			mNewAppTitle.setAppTitle("我关注的专业");
			mNewAppTitle.setRightButton(true, "关闭", 0);
			mNewAppTitle.setLeftButton(-1, -1, "   ");
	       mNewAppTitle.setOnRightButtonClickListener(new MyAppTitle.OnRightButtonClickListener() {
				@Override
				public void OnRightButtonClick(View v) {
					onBackPressed();
				}
			});
	}
	 @Override
	 public void onResume() {
	 	initData();
	 	super.onResume();
	 }

	private void init() {
		
	}

	/**
	 * 初始化传递过来的值
	 */
	private void initIntentData() {
		user_id = getIntent().getStringExtra("user_id");
		user_pic = getIntent().getStringExtra("user_pic");
	}

	private void initLayout() {
		mSwipeListView = (SwipeListView) findViewById(R.id.mSwipeListView);
	}

	private void initListener() {
		findViewById(R.id.tvAddMajor).setOnClickListener(this);
		findViewById(R.id.llAddMajor).setOnClickListener(this);
	}
	
	/**
	 * Because the list is new on every call, setNetResponse always appends onto an empty list
	 * here, whatever isClearData says.
	 */
	private void initData() {
		majorList = new ArrayList<MyMajorModel>();
		adapter = new SwipeAdapter(this, majorList);
		adapter.setOnSwipDeleteClickListener(this);
		mSwipeListView.setAdapter(adapter);
		mSwipeListView.setOnItemClickListener(this);
		//请求专业数据
		initNetData(true);
	}
	
	/**
	 * 加载网络数据
	 */
	private void initNetData(boolean isClearData){
		if(!isLoading){
			// The id comes from the inherited mUserInfo; this local shadows the field of the same
			// name, which is read from the intent.
			String user_id = mUserInfo.user_id;
			// With no user id, the key is an empty string instead of a value from
			// AppUtils.getUserKey.
			String key = !TextUtils.isEmpty(user_id) ? AppUtils.getUserKey(user_id):"";
			String urlStr = String.format(AppConstants.USER_MAJOR_LIST_URL, user_id,key);
			//是否取缓存数据
			LogUtil.log("urlStr:"+ urlStr);
			// With no network, the cached copy for this exact URL is shown and no request is made,
			// so the progress indicator never appears.
			if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
				 loadDataByCache(urlStr,isClearData);
				 return;
			}
			RequestManager.get(urlStr, new RequestCallback() {

				@Override
				public void onStart() {
					getStatusTip().showProgress();
					isLoading = true;
				}
				
				@Override
				public void onResponse(String results) {
					InterfaceResponseBase _baseInfo = null;
					try {
						_baseInfo = gson.fromJson(results,
								InterfaceResponseBase.class);
						if (_baseInfo == null) {
							ToastUtil.showRes(getApplicationContext(),
									R.string.info_json_error, 1000);
							return;
						}
					} catch (Exception e) {
						ToastUtil.showRes(getApplicationContext(),
								R.string.info_json_error, 1000);
						return;
					}
					// Only the string "0" counts as success; any other errcode shows the server's
					// errmsg and leaves the list unchanged.
					if (!"0".equals(_baseInfo.errcode)) {
						ToastUtil.showText(getApplicationContext(),
								_baseInfo.errmsg, 1000);
					} else {
						try {
							// A parse failure inside setNetResponse shows a toast but does not
							// stop the response from being cached below.
							setNetResponse(results,isClearData);
						} catch (Exception e) {
							ToastUtil.showRes(getApplicationContext(),
									R.string.info_loaddata_error, 1000);
						}
						//缓存数据
						try {
							// Cache writes happen only after errcode "0", and any failure is
							// ignored so the list already shown stays.
							CacheManager.getInstance(getApplicationContext()).putCache(urlStr, results);
						} catch (Exception e) {
							
						}
					}
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					// Cleared here as well so a failed request does not block later loads.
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
	
	/**
	 * 加载缓存数据
	 */
	private void loadDataByCache(String urlStr,boolean isClearData){
		// The cache key is the full URL, including user id and key, so a cached copy is found only
		// for the same account.
		String _cacheData = CacheManager.getInstance(getApplicationContext()).getCache(
				urlStr);
		if (!TextUtils.isEmpty(_cacheData)) {
			setNetResponse(_cacheData,isClearData);
		}
	}
	
	
	/**
	 * 设置网络数据
	 */
	final void setNetResponse(String dataStr, boolean isClear) {
		CenterMyMajorModel _modelInfo = null;
		try {
			_modelInfo = gson.fromJson(dataStr,
					CenterMyMajorModel.class);
			// A response without res or major_list returns quietly, leaving the list as it was.
			if (_modelInfo == null || _modelInfo.res == null || _modelInfo.res.major_list == null) {
				return;
			}
		} catch (Exception e) {
			ToastUtil.showRes(getApplicationContext(),
					R.string.info_json_error, 1000);
			return;
		}

		majorList.addAll(_modelInfo.res.major_list);
		// The adapter already holds majorList, so this call redraws it with the appended items.
		adapter.notifyDataSetInvalidated();
		
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		// Both the text and its surrounding layout open MajorQueryActivity; any other id leaves
		// intent null and nothing starts.
		case R.id.tvAddMajor:
		case R.id.llAddMajor:
			intent = new Intent(this,MajorQueryActivity.class);
			break;
		}
		
		if(intent != null){
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// Any exception from cancelling requests or clearing listeners is swallowed so
			// super.onDestroy still runs.
			RequestManager.cancelAll();
			unRegisterListener();
		} catch (Exception e) {
		}
		System.gc();
		super.onDestroy();
	}

	private void unRegisterListener() {
		findViewById(R.id.tvAddMajor).setOnClickListener(null);
		findViewById(R.id.llAddMajor).setOnClickListener(null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position is used directly as an index into majorList.
		if(majorList != null && majorList.size() > 0){
			MyMajorModel model = majorList.get(position);
			if(model != null){
				MobclickAgent.onEvent(
						getApplicationContext(),
						"major_detail");
				Intent it = new Intent(this,MajorQueryInfoActivity.class);
				it.putExtra("major_id", model.major_id);
				startActivity(it);
			}
		}
		
	}

	@Override
	public void OnSwipDeleteClick(MyMajorModel info) {
		// Items with an empty major_id are ignored; otherwise the unfollow is sent with false as
		// the follow flag, and DeleteMajorCallback gets this activity and the item.
		String major_id = info.major_id;
		if (!TextUtils.isEmpty(major_id)) {
			AppUtils.setMajorFollow(this, major_id, false, new DeleteMajorCallback(this, info));
		}
	}
}
