/*
 * Shows the signed-in user's visitor list (people who viewed their page) as a pull-to-refresh
 * list, loaded from the server 30 entries per page. initNetData builds the page URL and either
 * requests it or, when offline, falls back to the response last cached under that same URL.
 * setNetResponse parses either source into seemeList, updates the paging state in
 * mNetRequestStateBean and notifies MyAdapter, which renders the rows. Pull-down reloads from
 * offset 0 and replaces the list, while pull-up appends the next page. Tapping a row opens the
 * visitor's user center, choosing the screen by role.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.haarman.listviewanimations.swinginadapters.prepared.ScaleInAnimationAdapter;
import com.haarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.RequestCallback;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.MyInterface.NetRequestStateBean;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.SeeMeUserInfoModel;
import com.jalsaza.universitystrategy.model.interfaceModel.UserSeeMeResponseModel;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.util.CacheManager;
import com.jalsaza.universitystrategy.util.UserAvatarClickListener;
import com.jalsaza.universitystrategy.widget.MyAppTitle;
import com.jalsaza.universitystrategy.widget.MyAppTitle.OnLeftButton2ClickListener;
import com.jalsaza.universitystrategy.widget.RoundedImageView;
import com.jalsaza.universitystrategy.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class UserSeeMeActivity extends mBaseActivity implements OnItemClickListener { 
	/**
	 * Pull-to-refresh list whose inner ListView is wrapped by the animation adapters in initData.
	 */
	PullToRefreshListView src_data;
	/**
	 * Backing data for MyAdapter, shared by the network, cache and click paths; pages are appended
	 * in request order.
	 */
	List<SeeMeUserInfoModel> seemeList;
	private MyAdapter mAdapter;
	private MyAppTitle mNewAppTitle;
	private LinearLayout llEmptyMessageLayout;

	/**
	 * Paging state: hasData says whether the last page was non-empty, and requestCount counts the
	 * pages loaded since the last reload.
	 */
	NetRequestStateBean mNetRequestStateBean;
	/**
	 * Set in the request's onStart and cleared in onErrorResponse or onFinsh, so overlapping pulls
	 * are dropped instead of adding pages twice.
	 */
	boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_seeme);
		// Order matters: the views must exist before listeners are attached, and initData starts
		// the first request only after both are in place.
		initLayout();
		initListener();
		initData();
	}
	
	private void initLayout() {
		mNewAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
		setMyAppTitle();
		src_data = (PullToRefreshListView) findViewById(R.id.lvMessageSeeme);
		llEmptyMessageLayout=(LinearLayout)findViewById(R.id.llEmptyMessageLayout);
	}
	
	private void initListener() {
		//刷新监听
		src_data.setOnRefreshListener(new OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				initNetData(true, false, 0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// The next offset is derived from the pages loaded so far: after the first page
				// requestCount is 0, giving 30; after one successful pull-up it is 1, giving 60.
				int pageStart = -1;
				if(mNetRequestStateBean.hasData){
					pageStart = (mNetRequestStateBean.requestCount + 1) * 30;
				}
				//如果没有seemeList，或者pageStart为-1，则认为没有更多(可能没有更多，也可能是seemeList还没有初始化完成)
				if(seemeList==null || pageStart==-1){
					// The refresh is completed after a one-second delay, so the pull indicator
					// stays briefly visible before the toast and reset.
					src_data.postDelayed(new Runnable(){
						@Override
						public void run() {
							ToastUtil.showToast(getApplicationContext(),R.string.tip_no_more_data,Toast.LENGTH_SHORT);
							src_data.onRefreshComplete();
						}
					}, 1000);
					return;
				}
				//如果有更多，则正常请求
				else{
					initNetData(false, false, pageStart);
				}
			}
		});
		src_data.setOnItemClickListener(this);
	}
	
	private void initData() {
		// The state bean is created here, so pull-up must not run before initData; onCreate
		// guarantees this order.
		mNetRequestStateBean = new NetRequestStateBean();
		seemeList = new ArrayList<SeeMeUserInfoModel>();
		mAdapter = new MyAdapter(this);
		src_data.setMode(Mode.BOTH);	
		// The scale-in adapter wraps the swing-in adapter, which wraps MyAdapter;
		// notifyDataSetChanged on mAdapter still reaches the list through this chain.
		ScaleInAnimationAdapter adapter = new ScaleInAnimationAdapter(new SwingBottomInAnimationAdapter(mAdapter));      
        adapter.setAbsListView(src_data.getRefreshableView());      
        src_data.setAdapter(adapter); 
		// The first load starts at offset 0 as a header load, so it replaces the list and shows
		// the loading indicator.
		initNetData(true, true, 0);
	}
	
	private void setMyAppTitle() {
		mNewAppTitle.setViewsVisible(false, true, true, false, true);
		mNewAppTitle.setRightTitle(true,AppConstants.SEEME_RIGHT_TITLE,0);
		mNewAppTitle.setAppTitle(getResources().getString(R.string.user_message_seeme));
		mNewAppTitle.setLeftTitle(-1, -1, "返回");
		mNewAppTitle.setOnLeftButton2ClickListener(new OnLeftButton2ClickListener() {
			
			@Override
			public void onLeftButton2Click(View v) {
				onBackPressed();
			}
		});
		
	}
	
	/**
	 * isHeader selects replace versus append in setNetResponse, showProgress controls the loading
	 * overlay, and requestStart is the item offset sent to the server.
	 */
	final void initNetData(final boolean isHeader,final boolean showProgress, final int requestStart) {
		if(isLoading){
			return;
		}
		// The URL holds the user id, a signature derived from it, the offset and the page size 30;
		// because the offset is part of it, each page is cached under its own key.
		final String url = String.format(AppConstants.URL_USER_SEEME, mUserInfo.user_id,
				AppUtils.getUserSign(mUserInfo.user_id), requestStart, 30);
		if (!AppUtils.isNetworkConnected(getApplicationContext())) {
			// Offline, the cached copy of this exact URL is used, so only pages fetched earlier at
			// the same offset can be shown.
			loadDataByCache(url, isHeader);
			return;
		}
		RequestManager.request(url, new RequestCallback() {
			@Override
			public void onStart() {
				if(showProgress){
					getStatusTip().showLoading();	
				}
				isLoading = true;
			}

			@Override
			public void onResponse(String paramT) {
				InterfaceResponseBase mInterfaceResponseBase;
				try {
					mInterfaceResponseBase = gson.fromJson(paramT,
							InterfaceResponseBase.class);
				} catch (Exception e1) {
					ToastUtil.showToast(getApplicationContext(), R.string.info_json_error, 1000);
					return;
				}
				if (mInterfaceResponseBase == null) {
					ToastUtil.showToast(getApplicationContext(), R.string.info_json_error, 1000);
					return;
				}
				// Only an errcode of "0" is treated as success; any other code shows the server's
				// errmsg, and nothing is parsed or cached.
				if ("0".equals(mInterfaceResponseBase.errcode)) { 
					try {
						setNetResponse(paramT, isHeader);
					} catch (Exception e2) {
						ToastUtil.showToast(getApplicationContext(), R.string.info_loaddata_error, 1000);
					}
					// 将这次请求到的数据保存起来
					try{CacheManager.getInstance(getApplicationContext()).putCache(url, paramT);}catch(Exception e){}				
				} else {
					ToastUtil.showToastText(getApplicationContext(), mInterfaceResponseBase.errmsg, 1000);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// isLoading is cleared here as well as in onFinsh, so a failed request does not
				// block later pulls.
				isLoading = false;
				ToastUtil.showToast(getApplicationContext(), R.string.connect_server_fail, 1000);
				runOnUiThread(new Runnable() {				
					@Override
					public void run() {
						src_data.onRefreshComplete();
					}
				});

			}

			@Override
			public void onFinsh() {
				// Hides the loading overlay and resets the refresh indicator whether or not the
				// response was usable.
				getStatusTip().hideLoading();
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
	 * isRefresh is passed through as the header flag, so a cached reload replaces the list just as
	 * a network reload would.
	 */
	private void loadDataByCache(final String url, boolean isRefresh) {
		String resultFromCache = CacheManager.getInstance(getApplicationContext()).getCache(url);
		// When the cache has no entry the list is left unchanged, but the indicator is still reset
		// below.
		if (!TextUtils.isEmpty(resultFromCache)) {
			setNetResponse(resultFromCache, isRefresh);
		}
		// The thread only posts back to the UI thread, so the loading overlay and pull indicator
		// are reset after the cached data has been applied.
		Thread thread = new Thread() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getStatusTip().hideLoading();
						src_data.onRefreshComplete();
					}
				});
			}
		};
		thread.start();
	}
	
	/**
	 * Parsing failure shows a toast, while a null model or a null res returns silently; in both
	 * cases the list and paging state stay unchanged.
	 */
	final void setNetResponse(String json, boolean isHeader) {
		UserSeeMeResponseModel mUserSeeMeResponseModel;
		try {
			mUserSeeMeResponseModel = gson.fromJson(json,UserSeeMeResponseModel.class);
			if(mUserSeeMeResponseModel==null){return;}
		} catch (Exception e) {
			ToastUtil.showToast(getApplicationContext(),R.string.info_json_error,1000);
			return;
		}
		if(mUserSeeMeResponseModel.res==null){
			return;
		}
		if (isHeader) {
			// A header load discards all earlier pages and resets requestCount to 0, so the next
			// pull-up asks for offset 30.
			seemeList.clear();
			if(mUserSeeMeResponseModel.res==null){
			}
			else{
				if(mUserSeeMeResponseModel.res.size()>0){
					seemeList.addAll(mUserSeeMeResponseModel.res);
				}
				// An empty page sets hasData to false, after which pull-up stops requesting and
				// only shows the no-more-data toast.
				mNetRequestStateBean.hasData = mUserSeeMeResponseModel.res.size()>0;
				mNetRequestStateBean.requestCount = 0;
			}	
		} else {
			if(mUserSeeMeResponseModel.res==null){
			}
			else{
				if(mUserSeeMeResponseModel.res.size()>0){
					seemeList.addAll(mUserSeeMeResponseModel.res);
				}
				mNetRequestStateBean.hasData = mUserSeeMeResponseModel.res.size()>0;
				// Each non-null appended page advances requestCount, even an empty one; hasData is
				// then false, so no further offset is computed.
				mNetRequestStateBean.requestCount = mNetRequestStateBean.requestCount+1;
			}	
		}
		// The empty-state view is updated only on header loads, so an empty appended page never
		// hides a list that already has rows.
		if(isHeader){
			if (seemeList == null) {
				setEmptyPageState(true);
			} else if (seemeList.size() > 0) {
				setEmptyPageState(false);
			} else {
				setEmptyPageState(true);
			}
		}
		mAdapter.notifyDataSetChanged();
	}
	
	private void setEmptyPageState(boolean isEmpty) {
		if (isEmpty) {
			llEmptyMessageLayout.setVisibility(View.VISIBLE);
		} else {
			llEmptyMessageLayout.setVisibility(View.GONE);
		}
	}
	
	@Override  
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(seemeList==null){
			return;
		}
		if(seemeList.size()<=0){
			return;
		}
		// Position 0 is treated as the list's header row, so position 1 maps to index 0 of
		// seemeList.
		int index = position - 1;
		if(index<seemeList.size()){}else{return;}
		SeeMeUserInfoModel mSeeMeUserInfoModel = seemeList.get(index);
		if(mSeeMeUserInfoModel==null){
			return;
		}
		// Role "2" opens the teacher user center with only the user id; every other role is logged
		// as a "homepage" event and also passes the avatar.
		if ("2".equals(mSeeMeUserInfoModel.role)) {
			Intent mIntent3 = new Intent(UserSeeMeActivity.this,
					CommunityTeacherUserCenterActivity.class);
			mIntent3.putExtra("user_id", mSeeMeUserInfoModel.user_id);
			startActivity(mIntent3);
		} else {
			MobclickAgent.onEvent(getApplicationContext(), "homepage");
			Intent mIntent3 = new Intent(UserSeeMeActivity.this, CommunityUserCenterActivity.class);
			mIntent3.putExtra("user_id", mSeeMeUserInfoModel.user_id);
			mIntent3.putExtra("user_pic", mSeeMeUserInfoModel.avatar);
			startActivity(mIntent3);
		}
	}
	
	private void unRegisterListener() {
		if(src_data!=null){
			src_data.setOnItemClickListener(null);
		}
	}
	
	@Override
	protected void onDestroy() {
		try {
			unRegisterListener();
			// Pending requests are cancelled so their callbacks cannot touch views after
			// destruction; exceptions from this cleanup are ignored.
			RequestManager.cancelAll();
		} catch (Exception e) {}	
		System.gc();
		super.onDestroy();
	}
	
	class MyAdapter extends BaseAdapter {
		private Context mContext;
		public MyAdapter(Context mContext) {
			this.mContext = mContext;
		}
		
		@Override
		public int getCount() {
			// Returns 0 for a null list, so the adapter can be asked for its size before any data
			// exists.
			return (seemeList == null) ? 0 : seemeList.size();
		}

		@Override
		public Object getItem(int position) {

			// Returns the position rather than the model; callers needing the entry read seemeList
			// directly, as onItemClick does.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Caches the row's child views in the row tag, so recycled rows skip the findViewById
		 * lookups.
		 */
		class ViewHolder {
			RoundedImageView ivHeadView;
			TextView tvSeeMeNickName;
			ImageView ivGender;
			ImageView ivXingzuo;
			TextView  tvAreaSubject;          
			ImageView ivIconHomeView;
			TextView  tvIconHomeView;
			ImageView ivIconPostSend;
			TextView  tvIconPostSend;
			ImageView ivIconReplyPost;
			TextView  tvIconReplyPost;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_message_seeme, null);
				holder.ivHeadView = (RoundedImageView)convertView.findViewById(R.id.ivHeadView);
				holder.tvSeeMeNickName = (TextView)convertView.findViewById(R.id.tvSeeMeNickName);
				holder.ivGender = (ImageView)convertView.findViewById(R.id.ivGender);
				holder.ivXingzuo = (ImageView)convertView.findViewById(R.id.ivXingzuo);
				holder.tvAreaSubject = (TextView)convertView.findViewById(R.id.tvAreaSubject);
               //头像后面的3个ImageView(访客，发帖，回帖) 
				holder.ivIconHomeView = (ImageView)convertView.findViewById(R.id.ivIconHomeView);
				holder.tvIconHomeView = (TextView)convertView.findViewById(R.id.tvIconHomeView);
				holder.ivIconPostSend = (ImageView)convertView.findViewById(R.id.ivIconPostSend);
				holder.tvIconPostSend = (TextView)convertView.findViewById(R.id.tvIconPostSend);
				holder.ivIconReplyPost = (ImageView)convertView.findViewById(R.id.ivIconReplyPost);
				holder.tvIconReplyPost = (TextView)convertView.findViewById(R.id.tvIconReplyPost);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			SeeMeUserInfoModel mSeeMeUserInfoModel = seemeList.get(position);
			if (mSeeMeUserInfoModel != null) {			
				holder.tvSeeMeNickName.setText(AppUtils.formatNickName(mSeeMeUserInfoModel.nickname));
				// 3.地域--理科
				String prov_name = "北京";
				if (mSeeMeUserInfoModel.prov_name != null) {
					prov_name = mSeeMeUserInfoModel.prov_name;
				}
				String subject_name = "理科";
				if (mSeeMeUserInfoModel.subject_name != null) {
					subject_name = mSeeMeUserInfoModel.subject_name;
				}
				holder.tvAreaSubject.setText(prov_name + "  |  " + subject_name);
				//1星座 图标
				// 插入星座,性别图标处理
				if ("1".equals(mSeeMeUserInfoModel.gender)) {
					holder.ivGender.setImageResource(R.drawable.icon_community_man);
				}else{
					holder.ivGender.setImageResource(R.drawable.icon_community_woman);
				}
				// The constellation icon is shown only when an id is present and is hidden
				// otherwise, so a recycled row never keeps an older icon.
				if (mSeeMeUserInfoModel.xingzuo_id != null) {
					holder.ivXingzuo.setVisibility(View.VISIBLE);
					AppUtils.setXingzuoIcon(holder.ivXingzuo,
							mSeeMeUserInfoModel.xingzuo_id);
				} else {
					holder.ivXingzuo.setVisibility(View.GONE);
				}
				//2.头像处理
				holder.ivHeadView.setImageResource(R.drawable.topic_default_header_icon);
				if (mSeeMeUserInfoModel.avatar != null
						&& !TextUtils.isEmpty(mSeeMeUserInfoModel.avatar.trim())) {
					AppUtils.loadAvatar(holder.ivHeadView,mSeeMeUserInfoModel.avatar);
				}
				// 添加点击事件
				holder.ivHeadView.setOnClickListener(new UserAvatarClickListener(UserSeeMeActivity.this,
						mSeeMeUserInfoModel.user_id,
						mSeeMeUserInfoModel.avatar,
						mSeeMeUserInfoModel.role));
			}
			// Only the first stat entry is used for the visitor, post and reply counts; rows with
			// no stats leave these texts as they are.
			if (mSeeMeUserInfoModel != null && mSeeMeUserInfoModel.stat != null
					&& mSeeMeUserInfoModel.stat.size() > 0) {
				String good_total = mSeeMeUserInfoModel.stat.get(0).good_total;
				String reply_total = mSeeMeUserInfoModel.stat.get(0).reply_total;
				String post_total = mSeeMeUserInfoModel.stat.get(0).post_total;
				String home_view_total = mSeeMeUserInfoModel.stat.get(0).home_view_total;
				holder.tvIconHomeView.setText("访客"+home_view_total);
				holder.tvIconPostSend.setText("发帖"+post_total);
				holder.tvIconReplyPost.setText("回帖"+reply_total);
			}
			
			return convertView;
		}

	}
	

}
