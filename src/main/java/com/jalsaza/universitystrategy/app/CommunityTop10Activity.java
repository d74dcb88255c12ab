/*
 * Shows a pull-to-refresh list of top community posts fetched from a single URL built from the
 * user id and token, and falls back to the cached copy of the last good response when the network
 * is down. initNetData issues the request, and a response with errcode "0" goes through
 * setNetResponse. That method parses top10 into communityList, updates the paging state in
 * mNetRequestStateBean and notifies MyAdapter, which binds each model onto a ViewCommunityPost
 * row. The isLoading flag is shared by the request callbacks and blocks overlapping requests. The
 * share callbacks close the popup kept in shareLoginPop, and onCreate must find the list view
 * before initListener and initData use it.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;

import cn.sharesdk.framework.Platform;

import com.android.volley.VolleyError;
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
import com.jalsaza.universitystrategy.model.MyInterface.IShareListener;
import com.jalsaza.universitystrategy.model.MyInterface.NetRequestStateBean;
import com.jalsaza.universitystrategy.model.MyInterface.StringResulCallback;
import com.jalsaza.universitystrategy.model.interfaceModel.CommunityHomeModel;
import com.jalsaza.universitystrategy.model.interfaceModel.CommunityHomeResponseModel;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.RecommendTopicResponseModel;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.util.CacheManager;
import com.jalsaza.universitystrategy.widget.MyAppTitle;
import com.jalsaza.universitystrategy.widget.MyAppTitle.OnLeftButton2ClickListener;
import com.jalsaza.universitystrategy.widget.ToastUtil;
import com.jalsaza.universitystrategy.widget.ViewCommunityPost;
import com.jalsaza.universitystrategy.widget.ViewCommunityPost.OnPostClickListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CommunityTop10Activity extends mBaseActivity implements IShareListener
{
	private MyAppTitle mNewAppTitle;
	PullToRefreshListView src_data;
	NetRequestStateBean mNetRequestStateBean;
	List<CommunityHomeModel> communityList;// 高考圈的数据列表
	private MyAdapter mAdapter;
	private PopupWindow shareLoginPop;

	boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_communitytop10);
		init();
		initLayout();
		setMyAppTitle();
		initListener();
		initData();
	}

	private void init()
	{
		// Width handed to setPictures for laying out post images: the screen width in pixels minus
		// 26 dp converted by dip2px. It must be set before initData starts loading, since rows
		// bound earlier would see the field's initial 0.
		screenWidth = AppUtils.getScreenWidth(this) - AppUtils.dip2px(26.0F, this);
	}

	private void initLayout()
	{
		src_data = (PullToRefreshListView) findViewById(R.id.src_data);
	}

	private void initListener()
	{
		src_data.setOnRefreshListener(new OnRefreshListener2()
		{

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView)
			{
				// A pull-down always asks for the first page; isHeader true makes setNetResponse
				// replace the list instead of appending.
				initNetData(true, false, 0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView)
			{
				// Offset counts the pages already loaded: after a refresh requestCount is 0, so
				// offset is one PAGE_SIZE, and after one successful load-more it is two PAGE_SIZE.
				// When the last page came back empty, hasData is false and the offset is -1.
				int offset = mNetRequestStateBean.hasData ? (mNetRequestStateBean.requestCount + 1) * AppConstants.PAGE_SIZE : -1;
				if (communityList == null || offset == -1)
				{
					// Nothing to load, but the pull indicator still has to be released, so
					// onRefreshComplete is posted after one second.
					src_data.postDelayed(new Runnable()
					{

						@Override
						public void run()
						{
							src_data.onRefreshComplete();
						}
					}, 1000);
				}
				else
				{
					initNetData(false, false, offset);
				}

			}
		});
	}

	/**
	 * 初始化展示数据
	 */
	private void initData()
	{
		// These must exist before the first request, because setNetResponse writes to
		// communityList, mNetRequestStateBean and mAdapter.
		mNetRequestStateBean = new NetRequestStateBean();
		communityList = new ArrayList<CommunityHomeModel>();
		mAdapter = new MyAdapter();
		// Only the pull-down gesture is enabled for this list.
		src_data.setMode(Mode.PULL_DOWN_TO_REFRESH);
		src_data.setAdapter(mAdapter);
		initNetData(true, false, 0);
	}

	/**
	 * 顶部栏
	 */
	private void setMyAppTitle()
	{
		mNewAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
		mNewAppTitle.initViewsVisible(false, true, true, false,true);
		mNewAppTitle.setAppTitle("高考帮帖子TOP10");
		mNewAppTitle.setRightButton(true, AppConstants.TITLE_RIGHT_BUTTON, 0);// 按钮
		mNewAppTitle.setLeftButton(-1, -1, "返回");

		mNewAppTitle.setOnLeftButton2ClickListener(new OnLeftButton2ClickListener()
		{
			@Override
			public void onLeftButton2Click(View view)
			{
				onBackPressed();
			}
		});
	}

	/**
	 * 网络请求
	 */
	final void initNetData(final boolean isHeader, final boolean showProgress, final int offset)
	{
		// isLoading is set in onStart and cleared in onFinsh or onErrorResponse, so a call made
		// while a request is in flight is dropped rather than queued.
		if (isLoading)
		{
			return;
		}
		// The same string is the cache key for putCache here and getCache in loadDataByCache.
		final String urlStr = String.format(AppConstants.URL_COMMUNITY_TOP10, mUserInfo.user_id, AppUtils.getUserToken(mUserInfo.user_id));
		// Offline: show the cached copy and return without starting a request or touching
		// isLoading.
		if (!AppUtils.isNetworkAvailable(getApplicationContext()))
		{
			loadDataByCache(urlStr, isHeader);
			return;
		}
		RequestManager.request(urlStr, new RequestCallback()
		{

			@Override
			public void onStart()
			{
				if (showProgress)
				{// 导致刷新 转动
					// Every call in this class passes false for showProgress, so the status tip is
					// only dismissed here and the pull indicator is the visible progress.
					getStatusTip().show();
				}
				isLoading = true;
			}

			@Override
			public void onFinsh()
			{
				getStatusTip().dismiss();
				isLoading = false;
				// Ends the pull-to-refresh animation one second after the request finishes,
				// whatever its outcome.
				src_data.postDelayed(new Runnable()
				{

					@Override
					public void run()
					{
						src_data.onRefreshComplete();
					}
				}, 1000);

			}

			@Override
			public void onErrorResponse(VolleyError error)
			{
				isLoading = false;
				ToastUtil.show(getApplicationContext(), R.string.connect_server_fail, 1000);
				src_data.postDelayed(new Runnable()
				{

					@Override
					public void run()
					{
						src_data.onRefreshComplete();
					}
				}, 1000);
			}

			@Override
			public void onResponse(String json)
			{
				// Parsed into the base type only to read errcode and errmsg; the full list parse
				// happens in setNetResponse.
				InterfaceResponseBase response = null;
				try
				{
					response = new GsonBuilder().create().fromJson(json, InterfaceResponseBase.class);
				}
				catch (Exception e)
				{
					ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
					return;
				}
				if (response == null)
				{
					ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
					return;
				}
				// Only an errcode of "0" is shown and cached. A failure to write the cache is
				// ignored, so the list already updated by setNetResponse stays on screen.
				if ("0".equals(response.errcode))
				{
					try
					{
						setNetResponse(json, isHeader);
					}
					catch (Exception e)
					{
						ToastUtil.show(getApplicationContext(), R.string.info_loaddata_error, 1000);
					}
					try
					{
						CacheManager.getInstance(getApplicationContext()).putCache(urlStr, json);
					}
					catch (Exception e)
					{
					}
				}
				else
				{
					ToastUtil.show(getApplicationContext(), response.errmsg, 1000);
				}
			}
		});
	}

	/**
	 * 加载离线数据
	 * 
	 * @param urlStr
	 * @param isHeader
	 *            是否是下拉 true: 和loading时候的冲突
	 */
	private void loadDataByCache(String urlStr, boolean isHeader)
	{
		// A missing or empty cache entry leaves the list unchanged. Either way a first-page
		// request is posted one second later; if the device is still offline that request comes
		// back here, so the cache is read again each second until the network returns.
		String json = CacheManager.getInstance(getApplicationContext()).getCache(urlStr);
		if (!TextUtils.isEmpty(json))
		{
			setNetResponse(json, isHeader);
		}
		// 获取最新数据
		src_data.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				initNetData(true, false, 0);
			}
		}, 1000);
	}

	/**
	 * 置顶
	 * 
	 * @param post
	 * @param recommendTopicId
	 * @param recommendTopicName
	 * @param topicId
	 * @param topicName
	 */
	final void changeRecommendTopic(final ViewCommunityPost post, final String recommendTopicId, final String recommendTopicName, final String topicId, final String topicName)
	{
		// 获取置顶的topic
		AppUtils.requestRecommendTopic(this, recommendTopicId, topicId, new StringResulCallback()
		{
			@Override
			public void onStringResul(String result, boolean isOk)
			{
				// Only a response with errcode "0" and state "1" changes the post. It then shows
				// the returned topic, is marked type "2", and gets mOnPostClickListener again with
				// the new topic id and title, so the next click passes those values back to this
				// method. Parse errors and any other result leave the post as it was.
				if (isOk)// 成功返回
				{
					RecommendTopicResponseModel response = null;
					try
					{
						response = new GsonBuilder().create().fromJson(result, RecommendTopicResponseModel.class);
					}
					catch (Exception e)
					{
						return;
					}

					if ("0".equals(response.errcode) && "1".equals(response.state))// 成功获取置顶话题
					{
						post.setTopicTitle(recommendTopicName);
						post.setTopicMessage(response.res.title);
						post.setRecommendTopicClickListener(mOnPostClickListener, post, recommendTopicId, recommendTopicName, response.res.id, response.res.title);
						post.setPostType("2");
					}
				}
			}
		});

	}

	/**
	 * 我想说
	 * 
	 * @param topicId
	 * @param topicName
	 */
	final void wantToSay(String topicId, String topicName)
	{
		// Composing needs a signed-in user. checkLogin shows the login popup centred on
		// llMyContent and returns false when user_id is empty.
		if (!checkLogin())
		{
			return;
		}
		MobclickAgent.onEvent(getApplicationContext(), "ask_topic");
		Intent intent = new Intent(this, CommunitySendPostActivity.class);
		intent.putExtra("topicId", topicId);
		intent.putExtra("topicName", topicName);
		startActivity(intent);
	}

	/**
	 * 判断登陆
	 */
	private boolean checkLogin()
	{
		if (TextUtils.isEmpty(mUserInfo.user_id))
		{// 没有登陆,弹出dialog 提示
			PopupWindow loginPop = getLoginPop(ThirdLoginActivity.ThiredLoginSource_MyIndexLogin);
			loginPop.showAtLocation(findViewById(R.id.llMyContent), Gravity.CENTER, 0, 0);
			loginPop.update();
			return false;
		}
		return true;
	}

	/**
	 * 朋友帮帖子回答
	 */
	final void friendAnswer(String id, String topicTitle)
	{
		// A guest shares with an empty image and a generic title, and a signed-in user with their
		// avatar and nickname. The link below still appends uid, which is empty for a guest.
		if (TextUtils.isEmpty(mUserInfo.user_id))
		{
			shareImage = "";
			shareNewAppTitle = "高考帮  问你敢不敢回答";

		}
		else
		{
			shareImage = mUserInfo.avatar;
			shareNewAppTitle = mUserInfo.nickname + "  问你敢不敢回答";
		}
		// friendAnswer and callThem set fromType and opreateType to the same values before
		// getShareLogin builds the popup.
		fromType = 1;
		opreateType = 0;
		shareTitle = "#" + topicTitle + "#";
		shareNotDownADRESS = AppConstants.URL_SHARE_TOPIC + "sid=" + id + "&uid=" + mUserInfo.user_id;
		// Kept in the field so that OnPopClose can dismiss it when a share callback arrives.
		shareLoginPop = getShareLogin(CommunityTop10Activity.this);
		shareLoginPop.showAtLocation(findViewById(R.id.llMyContent), Gravity.CENTER, 0, 0);
		shareLoginPop.update();

	}

	/**
	 * 分享给好友
	 */
	final void callThem(String shareNewAppTitle, String shareTitle, String shareNotDownADRESS)
	{
		// Shares without an image. From case 4 of the listener, recommendTopicName becomes the app
		// title, topicName the share title and topicTitle the link.
		shareImage = "";
		fromType = 1;
		opreateType = 0;
		this.shareTitle = shareTitle;
		this.shareNotDownADRESS = shareNotDownADRESS;
		this.shareNewAppTitle = shareNewAppTitle;
		shareLoginPop = getShareLogin(CommunityTop10Activity.this);
		shareLoginPop.showAtLocation(findViewById(R.id.llMyContent), Gravity.CENTER, 0, 0);
		shareLoginPop.update();
	}

	/**
	 * 网络请求返回
	 * 
	 * @param json
	 * @param isFrealsh
	 *            是否是 刷新
	 */
	final void setNetResponse(String json, boolean isFrealsh)
	{
		// Gson returns null for empty input, and that case returns without a toast, while
		// malformed JSON shows the parse error.
		CommunityHomeResponseModel response = null;
		try
		{
			response = new GsonBuilder().create().fromJson(json, CommunityHomeResponseModel.class);
			if (response == null)
			{
				return;
			}
		}
		catch (Exception e)
		{
			ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
			return;
		}

		// When res or top10 is missing, both the list and the paging state stay untouched.
		if (null != response.res && null != response.res.top10)// 高考圈数据
		{
			// A refresh replaces the list, while a load-more appends the new page after the
			// existing items.
			if (isFrealsh)
			{
				communityList.clear();// 刷新列表数据
			}
			if (response.res.top10.size() > 0)
			{
				communityList.addAll(response.res.top10);
			}

			if (isFrealsh)
			{// 刷新
				if (null != response.res && null != response.res.top10)// 数据
				{
					// An empty page sets hasData to false, which makes the next pull-up compute
					// offset -1 and skip the request.
					mNetRequestStateBean.hasData = response.res.top10.size() > 0 ? true : false;
					mNetRequestStateBean.requestCount = 0;
				}
			}
			else
			{// 加载
				if (null != response.res && null != response.res.top10)// 数据
				{
					mNetRequestStateBean.hasData = response.res.top10.size() > 0 ? true : false;
					mNetRequestStateBean.requestCount += 1;
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	/************************************************ 所有用于post监听 *******************************************************/
	ViewCommunityPost.OnPostClickListener mOnPostClickListener = new OnPostClickListener()
	{

		@Override
		public void onPostClick(ViewCommunityPost post, int type, String recommendTopicId, String recommendTopicName, String topicId, String topicName, String topicTitle)
		{
			// Type codes: 1 fetches a recommended topic into the clicked post, 2 opens the
			// composer, 3 shares the topic, 4 shares a call to friends; any other code is ignored.
			switch (type)
			{
				case 1:
					changeRecommendTopic(post, recommendTopicId, recommendTopicName, topicId, topicName);
					break;
				case 2:
					wantToSay(topicId, topicName);
					break;
				case 3:
					MobclickAgent.onEvent(getApplicationContext(), "feed_topic_share");
					friendAnswer(topicId, topicName);
					break;
				case 4:
					MobclickAgent.onEvent(getApplicationContext(), "feed_call");
					callThem(recommendTopicName, topicName, topicTitle);
					break;
				default:
					break;
			}
		}
	};

	private int screenWidth = 0;

	@Override
	public void OnShareCancel(Platform platform)
	{
		// The popup is closed first, then the toast is shown and the loading failure view is
		// hidden.
		OnPopClose();
		ToastUtil.show(getApplicationContext(), "取消分享！", 1000);
		getLoadingFailreView().hide();
	}

	@Override
	public void OnShareError(Platform platform, String error)
	{
		OnPopClose();
		ToastUtil.show(getApplicationContext(), error, 1000);
	}

	@Override
	public void OnShareComplete(Platform platform)
	{
		OnPopClose();
		ToastUtil.show(getApplicationContext(), "分享成功！", 1000);
	}

	/**
	 * The field is cleared after dismissing, so later calls do nothing until a share method opens
	 * a new popup.
	 */
	@Override
	public void OnPopClose()
	{
		// 关闭弹出框
		try
		{
			if(shareLoginPop!=null){
			    shareLoginPop.dismiss();
			    shareLoginPop = null;
			}
		}
		catch (Exception ex)
		{
		    ex.printStackTrace();
		}
	}

	/************************************************ 各种数据类 *******************************************************/
	/**
	 * 高考圈bar
	 */
	class MyAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			// Guards against a null list, since the adapter can be asked for its count before
			// initData has filled communityList.
			return communityList == null ? 0 : communityList.size();
		}

		@Override
		public Object getItem(int position)
		{
			// Returns the position, not the model; code that needs the data must index
			// communityList itself.
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// The ViewCommunityPost is itself the row view, and the holder that points to it is
			// stored in the view's tag for reuse.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = new ViewCommunityPost(CommunityTop10Activity.this);
				holder.mViewCommunityPost = (ViewCommunityPost) convertView;
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			CommunityHomeModel model = communityList.get(position);// 数据
			if (model != null)
			{
				holder.mViewCommunityPost.setPostContent(model.content);// 设置内容
				holder.mViewCommunityPost.setReplyTime("0", model.reply_time, model.title);// 几分钟前+话题标题
				holder.mViewCommunityPost.setGoodNum(model.good_num);// 赞
				holder.mViewCommunityPost.setSeeMeNum(model.view_num);// 浏览
				holder.mViewCommunityPost.setPictures(model.img, true, screenWidth);// 图片
				holder.mViewCommunityPost.setSealAndTop(model.top, model.tag_id, true);// 设置加精置顶
				holder.mViewCommunityPost.setSealAndTop(model.top, model.tag_id, false);// 设置加精置顶
				// The area and subject are reset first; when the post has a user, null prov_name
				// and subject_name fall back to 北京 and 理科.
				holder.mViewCommunityPost.setDefaultAreaSubject();// 默认地域
				if (null != model.user && model.user.size() > 0)
				{
					holder.mViewCommunityPost.setUserName(model.user.get(0).nickname);// 昵称
					String areaName = model.user.get(0).prov_name == null ? "北京" : model.user.get(0).prov_name;// 地域
					String subjectName = model.user.get(0).subject_name == null ? "理科" : model.user.get(0).subject_name;// 科目
					holder.mViewCommunityPost.setAreaSubject(areaName, subjectName);
					holder.mViewCommunityPost.setGenderAndXingzuo(model.user.get(0).gender, model.user.get(0).xingzuo_id);
					holder.mViewCommunityPost.setUserHeader(model.user.get(0).avatar);
					holder.mViewCommunityPost.setAvatarClickListener(model.user.get(0).user_id, model.user.get(0).avatar, model.user.get(0).role);// 头像监听
					holder.mViewCommunityPost.setNickNameClickListener(model.user.get(0).user_id, model.user.get(0).avatar, model.user.get(0).role);// 昵称监听
				}
				// An empty tag is set when subject_info is null or empty, so a recycled row does
				// not keep the previous post's topic.
				if (null != model.subject_info)
				{
					if (model.subject_info.size() > 0)
					{
						holder.mViewCommunityPost.setTopicTag(model.subject_info.get(0).title, model.subject_info.get(0).id);
					}
					else
					{
						holder.mViewCommunityPost.setTopicTag("", "");
					}
				}
				else
				{
					holder.mViewCommunityPost.setTopicTag("", "");
				}

				// Rows are reused, so the old post's listeners are cleared before this post's ids
				// and redirects are bound.
				holder.mViewCommunityPost.clearActionListeners();
				holder.mViewCommunityPost.setPostClickListener("0", model.redirect_type, model.id, model.redirect_post, model.redirect_url,model.type);// 内容监听
				holder.mViewCommunityPost.setContentClickListener("0", model.redirect_type, model.id, model.redirect_post, model.redirect_url,model.type);
				holder.mViewCommunityPost.setPostType("0");
			}

			return convertView;
		}

		class ViewHolder
		{
			ViewCommunityPost mViewCommunityPost;
		}

	}
}
