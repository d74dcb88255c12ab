/*
 * Shows a pull-to-refresh list of users loaded page by page from the server, and reads a cached
 * response instead when the device is offline. onCreate reads the intent extras, binds the views
 * and listeners, and registers for events before initData creates the list state and asks for the
 * first page. initNetData builds the URL and sends the request. setNetResponse replaces or extends
 * fansList and updates the shared paging state that pull-up reads to choose the next offset. When
 * subType is 2, rows show a follow button whose result updates is_focus. Focus changes reported
 * through EventBus update the matching row.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import de.greenrobot.event.EventBus;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.haarman.listviewanimations.swinginadapters.prepared.ScaleInAnimationAdapter;
import com.haarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalsaza.universitystrategy.BaseInfo.RequestCallback;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.manager.AttentionStateManager;
import com.jalsaza.universitystrategy.model.EventBusModel.onAttentionStateEvent;
import com.jalsaza.universitystrategy.model.MyInterface.NetRequestStateBean;
import com.jalsaza.universitystrategy.model.MyInterface.StringTrueFalseResulCallback;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.SeeMeUserInfoModel;
import com.jalsaza.universitystrategy.model.interfaceModel.StringResResponseModel;
import com.jalsaza.universitystrategy.model.interfaceModel.UserSeeMeResponseModel;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.util.CacheManager;
import com.jalsaza.universitystrategy.util.UserAvatarClickListener;
import com.jalsaza.universitystrategy.util.LogUtil;
import com.jalsaza.universitystrategy.widget.MyAppTitle;
import com.jalsaza.universitystrategy.widget.RoundedImageView;
import com.jalsaza.universitystrategy.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 粉丝,关注列表Activity
 */
public class UserFansActivity extends mBaseActivity implements AdapterView.OnItemClickListener {
	
	private MyAppTitle mNewAppTitle;
	
	PullToRefreshListView src_data;
	/*空页面*/
	private LinearLayout llEmptyMessageLayout;
	/**
	 * Paging state: hasData records whether the last parsed page had any rows, and requestCount
	 * counts appended pages since the last full reload.
	 */
	NetRequestStateBean mNetRequestStateBean;
	
	
	/**
	 * Both come from intent extras and default to 1; only type 1 builds a request URL, and subType
	 * 1 or 2 chooses whether rows show a description or a follow button.
	 */
	private int type = 1;
	private int subType = 1;
	
	/**
	 * Last URL requested; it is also the cache key, so an offline load reads back whatever page
	 * that URL last returned.
	 */
	String urlStr;
	List<SeeMeUserInfoModel> fansList;
	private MyAdapter mAdapter;

	/**
	 * Set in the request's onStart and cleared on finish or error, so a pull that arrives during a
	 * request is ignored.
	 */
	boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_fans);
		initIntentData();
		initLayout();
		setMyAppTitle();
		initListener();
		initEventBus();
		initData();

	}


	private void initIntentData() {
		type = getIntent().getIntExtra("type", 1);
		subType = getIntent().getIntExtra("subType", 1);

	}

	private void initLayout() {
		mNewAppTitle = (MyAppTitle)findViewById(R.id.myNewAppTitle);
		setMyAppTitle();
		src_data = (PullToRefreshListView)findViewById(R.id.lvMessageSeeme);
		llEmptyMessageLayout = (LinearLayout)findViewById(R.id.llEmptyMessageLayout);
	}


	private void initListener() {
		src_data.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				initNetData(true, false,0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Offset of the next page; requestCount 0 gives 30 and requestCount 1 gives 60. It
				// stays -1 once a page came back empty.
				int start = -1;
				if (mNetRequestStateBean.hasData) {
					start = (mNetRequestStateBean.requestCount + 1) * 30;
				}
				// With nothing more to fetch, no request is sent and the refresh indicator is
				// closed after one second.
				if(fansList==null || start==-1) {
					src_data.postDelayed(new Runnable() {
						@Override
						public void run() {
							src_data.onRefreshComplete();
						}
					}, 1000);
				}else {
					initNetData(false,false,start);
				}
			}
		});
		src_data.setOnItemClickListener(this);
	}

	private void initData() {
		mNetRequestStateBean = new NetRequestStateBean();
		fansList = new ArrayList<SeeMeUserInfoModel>();
		mAdapter = new MyAdapter();
		src_data.setMode(Mode.BOTH);
		ScaleInAnimationAdapter mScaleInAnimationAdapter = new ScaleInAnimationAdapter(
				new SwingBottomInAnimationAdapter(mAdapter));
		mScaleInAnimationAdapter.setAbsListView(src_data.getRefreshableView());
		src_data.setAdapter(mScaleInAnimationAdapter);

		// First load replaces the list and shows the status tip.
		initNetData(true, true, 0);
	}


	private void setMyAppTitle() {
		mNewAppTitle.setVisibleFlags(false, true, true, false, true);
		mNewAppTitle.setLeftButton(true, AppConstants.LEFT_ICON,0);
		mNewAppTitle.setAppTitle(getResources().getString(R.string.user_message_fans));

		mNewAppTitle.setLeftButton2(-1, -1, "返回");
		mNewAppTitle.setOnLeftButton2ClickListener(new MyAppTitle.OnLeftButton2ClickListener() {
			@Override
			public void onLeftButton2Click(View v) {
				onBackPressed();
			}
		});

	}

	final void initNetData(final boolean needCover, final boolean showProgress, int start) {
		if (isLoading) {
			return;
		}
		if (type==1) {
			urlStr = String.format(AppConstants.FANS_URL,mUserInfo.user_id,AppUtils.getUserSign(mUserInfo.user_id),start,AppConstants.PAGE_SIZE);
		}

		LogUtil.d("urlStr:" + urlStr);

		// Offline, the cached copy of the same URL is rendered and no request is made.
		if(!AppUtils.isNetworkConnected(getApplicationContext())) {
			loadDataByCache(urlStr,needCover);
			return;
		}

		RequestManager.request(urlStr, new RequestCallback() {
			@Override
			public void onStart() {
				if(showProgress){
					getStatusTip().show();
				}
				isLoading = true;
			}

			@Override
			public void onResponse(String response) {
				// The response is first parsed only as the common envelope, to check errcode,
				// before the full list model is parsed.
				InterfaceResponseBase mInterfaceResponseBase = null;
				try {
					mInterfaceResponseBase = gson.fromJson(response,InterfaceResponseBase.class);
					if (mInterfaceResponseBase == null) {
						ToastUtil.show(getApplicationContext(), R.string.info_json_error,1000);
						return;
					}
				}catch (Exception e) {
					ToastUtil.show(getApplicationContext(), R.string.info_json_error,1000);
					return;
				}
				// Any errcode other than "0" shows the server's errmsg, and the list is left
				// unchanged.
				if (!"0".equals(mInterfaceResponseBase.errcode)) {
					ToastUtil.show(getApplicationContext(), mInterfaceResponseBase.errmsg, 1000);
				}else {
					try {
						setNetResponse(response, needCover);
					} catch (Exception e) {
						ToastUtil.show(getApplicationContext(), R.string.info_loaddata_error,1000);
					}
					try {
						// Only successful responses are cached, keyed by this URL; cache failures
						// are ignored.
						CacheManager.getInstance(getApplicationContext()).putCache(urlStr,response);
					} catch (Exception e) {
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				isLoading = false;
				ToastUtil.show(getApplicationContext(), R.string.connect_server_fail,1000);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						getStatusTip().hide();
					}
				});
			}

			@Override
			public void onFinsh() {
				// Runs after the response is handled; the adapter refresh and closing the pull
				// indicator are posted to the UI thread.
				getStatusTip().hide();
				isLoading = false;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mAdapter.notifyDataSetChanged();
						src_data.onRefreshComplete();
					}
				});
			}
		});
	}

	private void loadDataByCache(String urlStr, boolean needCover) {
		// If no cache exists nothing is rendered, but the tip and refresh indicator are still
		// closed below.
		String mCache = CacheManager.getInstance(getApplicationContext()).getCache(urlStr);

		if(!TextUtils.isEmpty(mCache)) {
			setNetResponse(mCache,needCover);
		}

		// Posting from a separate thread queues the hide and the refresh-complete call as a later
		// UI message instead of running them inside the current call.
		new Thread() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getStatusTip().hide();
						src_data.onRefreshComplete();
					}
				});
			}
		}.start();
	}

	/**
	 * A reload (needCover) clears fansList and resets requestCount to 0; an append adds rows and
	 * increments it. Example: a reload with 30 rows sets hasData true and requestCount 0; a later
	 * empty append sets hasData false and requestCount 1, so the next pull-up sends no request.
	 */
	final void setNetResponse(String response, boolean needCover) {
		UserSeeMeResponseModel mUserSeeMeResponseModel = null;
		try {
			mUserSeeMeResponseModel = gson.fromJson(response, UserSeeMeResponseModel.class);

			if(mUserSeeMeResponseModel==null) {
				return;
			}
		} catch (Exception e) {
			ToastUtil.show(getApplicationContext(), R.string.info_json_error,1000);
			return;
		}

		if (mUserSeeMeResponseModel.res!=null) {
			if (needCover) {
				fansList.clear();
				if (mUserSeeMeResponseModel.res!=null) {
					if (mUserSeeMeResponseModel.res.size() > 0) {
						fansList.addAll(mUserSeeMeResponseModel.res);
					}
					mNetRequestStateBean.hasData = mUserSeeMeResponseModel.res.size() > 0;
					mNetRequestStateBean.requestCount = 0;
				}

			}else {
				if(mUserSeeMeResponseModel.res!=null) {
					if (mUserSeeMeResponseModel.res.size() > 0) {
						fansList.addAll(mUserSeeMeResponseModel.res);
					}
					mNetRequestStateBean.hasData = mUserSeeMeResponseModel.res.size() > 0;
					mNetRequestStateBean.requestCount += 1;
				}
			}
			// The empty layout is only updated on a reload, so an empty appended page never hides
			// a list that already has rows.
			if(needCover){
				if (fansList == null) {
					setEmptyPageState(true);
				} else if (fansList.size() > 0) {
					setEmptyPageState(false);
				} else {
					setEmptyPageState(true);
				}
			}
			mAdapter.notifyDataSetChanged();
		}

	}

	private void setEmptyPageState(boolean isEmpty){
		if (isEmpty){
			llEmptyMessageLayout.setVisibility(View.VISIBLE);
		}else {
			llEmptyMessageLayout.setVisibility(View.GONE);
		}
	}


	/**
	 *Item点击事件
	 * */

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions reported here are one ahead of fansList indices, so the bound check and the
		// lookup subtract one.
		if (fansList==null || fansList.size()==0 || position-1>=fansList.size()) {
			return;
		}
		position = position-1;
		SeeMeUserInfoModel itemInfo = fansList.get(position);
		// Role "2" opens the teacher profile, and any other role opens the student profile, which
		// also gets the avatar and logs an analytics event. Both pass the row index as
		// attentionPosition, the same field name onAttentionStateEvent reads to update a row.
		if ("2".equals(itemInfo.role)) {
			//老师
			Intent intent = new Intent(UserFansActivity.this,CommunityTeacherUserCenterActivity.class);
			intent.putExtra("user_id",itemInfo.user_id);
			intent.putExtra("attentionPosition",position);
			startActivity(intent);
		}else {
			//学生
			MobclickAgent.onEvent(getApplicationContext(), "homepage");
			Intent intent = new Intent(UserFansActivity.this,CommunityUserCenterActivity.class);
			intent.putExtra("user_id",itemInfo.user_id);
			intent.putExtra("user_pic",itemInfo.avatar);
			intent.putExtra("attentionPosition",position);
			startActivity(intent);
		}
	}

	class MyAdapter extends BaseAdapter {

		public MyAdapter() {

		}

		@Override
		public int getCount() {
			return fansList == null ? 0 : fansList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the model, and nothing in this file calls it.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse their ViewHolder, so every field that depends on the row is set
			// again below.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(UserFansActivity.this).inflate(R.layout.adapter_message_fans, null);
				holder.ivHeadView = (RoundedImageView) convertView.findViewById(R.id.ivHeadView);
				holder.tvFansName = (TextView) convertView.findViewById(R.id.tvFansName);
				holder.tvFansDesc = (TextView) convertView.findViewById(R.id.tvFansDesc);
				holder.tvAttention = (TextView) convertView.findViewById(R.id.tvAttention);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (fansList != null && fansList.get(position) != null) {

				final SeeMeUserInfoModel userModel = fansList
						.get(position);
				// Only for subType 2 does the follow button appear, and only while is_focus is
				// "0"; it carries its own listener for this row's position.
				if(type==1 && subType==1) {
					holder.tvAttention.setVisibility(View.GONE);
					holder.tvFansDesc.setVisibility(View.VISIBLE);
					holder.tvAttention.setOnClickListener(null);
				}else if(type==1 && subType==2) {
					if("0".equals(userModel.is_focus)) {
						holder.tvAttention.setVisibility(View.VISIBLE);
					}else {
						holder.tvAttention.setVisibility(View.GONE);
					}
					holder.tvFansDesc.setVisibility(View.GONE);
					holder.tvAttention.setOnClickListener(new OnAttentionListClickListener(holder.tvAttention,position));
				}

				if(TextUtils.isEmpty(userModel.nickname)) {
					holder.tvFansName.setText(getResources().getString(R.string.community_default_name));
				}else {
					holder.tvFansName.setText(userModel.nickname);
				}
				// The default avatar is set first so a recycled row never shows the previous
				// user's image while the new one loads or when there is none.
				holder.ivHeadView.setImageResource(R.drawable.topic_default_header_icon);

				if (userModel.avatar != null&& !TextUtils.isEmpty(userModel.avatar.trim())) {
					AppUtils.loadImage(holder.ivHeadView, userModel.avatar);
				}

				holder.ivHeadView.setOnClickListener(new UserAvatarClickListener(UserFansActivity.this,userModel.user_id,userModel.avatar,userModel.role));

			}

			return convertView;
		}

		class ViewHolder {
			RoundedImageView ivHeadView;
			TextView tvFansName;
			TextView tvFansDesc;
			TextView tvAttention;
		}

	}

	/**
	 * Keeps the row's button and index captured when the row was bound.
	 */
	class OnAttentionListClickListener implements View.OnClickListener {
		TextView tvAttention;
		int position;
		public OnAttentionListClickListener(TextView tvAttention, int position) {
			this.tvAttention = tvAttention;
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			// The list may have been reloaded since binding, so the index is checked again before
			// use.
			if (fansList==null || position>=fansList.size()) {
				return;
			}

			SeeMeUserInfoModel itemInfo = fansList.get(position);
			if(itemInfo==null) {
				return;
			}
			String touser_id = itemInfo.user_id;
			AppUtils.requestAttention(getApplicationContext(),true,touser_id,new StringTrueFalseResulCallback() {
				
				@Override
				public void onStringResul(String response, boolean yesOrNo,
						boolean netIsFull) {
					// The response is applied only when the callback reports success.
					if(yesOrNo) {
						setAttendResponse(position,tvAttention,response);
					}
				}
			});
		}

	}

	/**
	 * On errcode "0" the follow button is hidden, the row's is_focus becomes "1", and the shared
	 * AttentionStateManager is told, so later binds keep the button hidden. Any parse failure is
	 * silently ignored.
	 */
	protected void setAttendResponse(int position, TextView tvAttention, String response) {
		StringResResponseModel mStringResResponseModel = null;
		try {
			Gson mGson = new GsonBuilder().create();
			mStringResResponseModel = mGson.fromJson(response, StringResResponseModel.class);
			if(mStringResResponseModel==null) {
				return;
			}
		} catch (Exception e) {
			return;
		}

		if(!"0".equals(mStringResResponseModel.errcode)) {
			ToastUtil.show(getApplicationContext(), mStringResResponseModel.errmsg, 1000);
		}else {
			tvAttention.setVisibility(View.GONE);

			if (fansList!= null && position<fansList.size() && fansList.get(position)!=null) {
				fansList.get(position).is_focus = "1";
				AttentionStateManager.getInstance().updateState("1","",fansList.get(position).user_id);
			}
		}
	}


	private void initEventBus() {
		try {
			// Registers this activity with EventBus using the handler method name
			// "onAttentionStateEvent"; a failure is only printed.
			EventBus.getDefault().register(this, "onAttentionStateEvent");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies only to the follow-button mode (type 1, subType 2). Index -1 means no row;
	 * attentionIsFocus 1 maps to "1" and any other value to "0", followed by a redraw.
	 */
	public void onAttentionStateEvent(onAttentionStateEvent mEvent) {
		if (mEvent!=null && fansList != null) {
			int attentionPosition = mEvent.attentionPosition;
			if (attentionPosition<fansList.size() && attentionPosition!=-1
					&& type==1 && subType==2) {
				int attentionIsFocus = mEvent.attentionIsFocus;
				LogUtil.d("attentionIsFocus:"+attentionIsFocus);
				fansList.get(attentionPosition).is_focus = attentionIsFocus==1 ? "1" : "0";
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	private void unRegisterListener(){
		if (src_data!=null){
			src_data.setOnItemClickListener(null);
		}
	}

	@Override
	protected void onDestroy() {
		// Exceptions are swallowed so super.onDestroy always runs.
		try {
			EventBus.getDefault().unregister(this);
			unRegisterListener();
		} catch (Exception e) {
		}
		super.onDestroy();
	}
	

}
