/*
 * Shows a community user's profile page: a header with the user's info, follow button, stats and
 * liked-by avatars above a paged, pull-to-refresh timeline of that user's posts and replies.
 * onCreate wires views and listeners, then initNetData fetches one page of 30 entries from
 * AppConstants.userCenterUrl, or from CacheManager when offline. setNetResponse parses the page: a
 * refresh rebuilds the header through updateData and replaces post_list, while a load-more appends
 * to it. handlerPostListDataTime then marks which rows start a new month.day group, and MyAdapter
 * renders post_list. Follow and unfollow go through AppUtils.requestAttention and
 * AttentionManager, and the final follow state is posted over EventBus on back press.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.jalsaza.universitystrategy.model.EventBusModel.onFinishPageEvent;
import com.jalsaza.universitystrategy.model.MyInterface.IShareListener;
import com.jalsaza.universitystrategy.model.MyInterface.NetRequestStateBean;
import com.jalsaza.universitystrategy.model.MyInterface.StringResulCallback;
import com.jalsaza.universitystrategy.model.interfaceModel.CommunityTopicDetailJoinModel;
import com.jalsaza.universitystrategy.model.interfaceModel.CommunityUserCenterModel;
import com.jalsaza.universitystrategy.model.interfaceModel.CommunityUserCenterResponseModel;
import com.jalsaza.universitystrategy.model.interfaceModel.CommunityUserPostModel;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.MedalModel;
import com.jalsaza.universitystrategy.model.interfaceModel.StringResponseModel;
import com.jalsaza.universitystrategy.model.interfaceModel.StringResResponseModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.util.CacheManager;
import com.jalsaza.universitystrategy.util.ContentClickListener;
import com.jalsaza.universitystrategy.util.ContentLongClickListener;
import com.jalsaza.universitystrategy.util.ImageLoader;
import com.jalsaza.universitystrategy.util.SubjectClickListener;
import com.jalsaza.universitystrategy.widget.CommunityPicture;
import com.jalsaza.universitystrategy.widget.ConfirmDialog;
import com.jalsaza.universitystrategy.widget.ConfirmDialog.ConfirmDialogListener;
import com.jalsaza.universitystrategy.widget.LoadingFailreViewProgrammer.OnLoadingFailreClickListener;
import com.jalsaza.universitystrategy.widget.ToastUtil;
import com.jalsaza.universitystrategy.widget.ViewCommunityCircle;
import com.jalsaza.universitystrategy.widget.ViewCommunityTopicHeader;
import com.jalsaza.universitystrategy.widget.ViewCommunityTopicHeader.OnHeaderInterClickListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements several callbacks for itself: view clicks, share results, the retry on the
 * loading-failure view, taps on the liked-by header, and the confirm of the unfollow dialog. The
 * profile being viewed is see_user_id, which is not always the logged-in user in mUserInfo.
 */
public class CommunityUserCenterActivity extends mBaseActivity implements
		OnClickListener, IShareListener, OnLoadingFailreClickListener,
		OnHeaderInterClickListener, ConfirmDialogListener {

	private TextView tvTitleName;
	private TextView tvSetting;
	private TextView tvAttention;
	private LinearLayout llUserCenterInfo;
	private LinearLayout viewGoodAboveLine;
	private TextView tvVisitorNumber;
	private TextView tvUserCenterGoodTotal;
	private TextView tvUserCenterInfo;
	private TextView tvSignature;
	private TextView tvNickname;
	private ImageView ivGender;
	private ImageView ivAvatar;
	ViewCommunityCircle mViewCommunityCircle;

	private TextView tvFansNumber;

	PullToRefreshListView src_data;
	private ViewCommunityTopicHeader mViewUserGoodHeader;

	List<CommunityUserPostModel> post_list;

	/**
	 * Width in pixels available to a post's picture grid, passed to CommunityPicture.setPictures
	 * for every row. init() sets it to the screen width minus 67dp, so if dpToPx returns 201 on a
	 * 1080-pixel-wide screen it becomes 879.
	 */
	public int screenWidth = 0;

	/**
	 * Request code for the edit-info screen; onActivityResult matches it to reload the profile
	 * after editing.
	 */
	private final int FLAG_EDIT_INFO = 150;

	/**
	 * Id of the profile being shown. It comes from the "user_id" extra and falls back to the
	 * logged-in user, so opening without the extra shows one's own page.
	 */
	private String see_user_id;

	String see_user_pic;

	/**
	 * The init steps must run in this order. mNetRequestStateBean and see_user_id must exist
	 * before the pull listener and initData use them, and the views must be found in initLayout
	 * before initListener attaches listeners to them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_usercenter);

		init();
		initIntentData();
		initEventBus();
		initLayout();
		initListener();
		initData();

		AppUtils.refreshSession(getApplicationContext());
	}

	private void init() {
		// Only the picture grid width depends on this value, so it is computed once and never
		// updated.
		screenWidth = AppUtils.getScreenWidth(this)
				- AppUtils.dpToPx(67.0F, this);

		mNetRequestStateBean = new NetRequestStateBean();
	}

	private void initIntentData() {
		see_user_id = getIntent().getStringExtra("user_id");
		see_user_pic = getIntent().getStringExtra("user_pic");

		// Empty extras fall back to the logged-in user's id and picture, so later equality checks
		// against mUserInfo.user_id treat the page as one's own.
		if (TextUtils.isEmpty(see_user_id)) {
			see_user_id = mUserInfo.user_id;
		}

		if (TextUtils.isEmpty(see_user_pic)) {
			see_user_pic = mUserInfo.openpic;
		}
	}

	private void initLayout() {
		tvSetting = (TextView) findViewById(R.id.tvSetting);
		tvTitleName = (TextView) findViewById(R.id.tvTitleName);
		tvAttention = (TextView) findViewById(R.id.tvAttention);

		// The profile header is inflated separately and added as a list header view. Because of
		// that, its widgets are found on headerView and not on the activity, and the header
		// scrolls with the posts.
		View headerView = LayoutInflater.from(this).inflate(
				R.layout.header_userter_view, null);
		llUserCenterInfo = (LinearLayout) headerView
				.findViewById(R.id.llUserCenterInfo);
		viewGoodAboveLine = (LinearLayout) headerView
				.findViewById(R.id.viewGoodAboveLine);
		mViewUserGoodHeader = (ViewCommunityTopicHeader) headerView
				.findViewById(R.id.mViewUserGoodHeader);
		tvVisitorNumber = (TextView) headerView
				.findViewById(R.id.tvVisitorNumber);
		tvUserCenterGoodTotal = (TextView) headerView
				.findViewById(R.id.tvUserCenterGoodTotal);
		tvUserCenterInfo = (TextView) headerView
				.findViewById(R.id.tvUserCenterInfo);
		tvSignature = (TextView) headerView.findViewById(R.id.tvSignature);
		tvNickname = (TextView) headerView.findViewById(R.id.tvNickname);
		ivGender = (ImageView) headerView.findViewById(R.id.ivGender);
		ivAvatar = (ImageView) headerView.findViewById(R.id.niv_user_head);
		mViewCommunityCircle = (ViewCommunityCircle) headerView
				.findViewById(R.id.mViewCommunityCircle);

		tvFansNumber = (TextView) headerView.findViewById(R.id.tvFansNumber);

		src_data = (PullToRefreshListView) findViewById(R.id.lvCommunityDetailList);
		// Mode.BOTH enables both pull-down refresh and pull-up load-more.
		src_data.setMode(Mode.BOTH);

		src_data.getRefreshableView().addHeaderView(headerView);

        tvFansNumber= (TextView) headerView.findViewById(R.id.tvFansNumber);
	}

	private void initListener() {
		findViewById(R.id.tvBack).setOnClickListener(this);
		tvAttention.setOnClickListener(this);
        tvFansNumber.setOnClickListener(this);
		tvSetting.setOnClickListener(this);

		src_data.setOnRefreshListener(new OnRefreshListener2() {

					@Override
					public void onPullDownToRefresh(PullToRefreshBase refreshView) {
						initNetData(true, 0, false);
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase refreshView) {

						// Builds the offset of the next page of 30 entries from the number of
						// load-mores already applied. With requestCount 0 after a refresh the
						// offset is 30; after one successful load-more it is 60.
						int requestPage = -1;
						if (mNetRequestStateBean.hasData) {
							// 下一页的偏移量
							requestPage = (mNetRequestStateBean.requestCount + 1) * 30;
						}

						// When the last page came back empty, hasData is false, requestPage stays
						// -1 and no request is made. The indicator is still closed after a second
						// so the pull does not stay spinning.
						if (post_list == null || requestPage == -1) {
							src_data.postDelayed(new Runnable() {

								@Override
								public void run() {
									src_data.onRefreshComplete();
								}
							}, 1000L);
							return;
						}

						initNetData(false, requestPage, false);
					}
				});
	}

	private void initData() {
		// Shows the settings button only on one's own profile; updateData repeats this once the
		// server response arrives.
		if (!see_user_id.equals(mUserInfo.user_id)) {
			tvSetting.setVisibility(View.GONE);
		}else {
			tvSetting.setVisibility(View.VISIBLE);
		}

		if (!TextUtils.isEmpty(see_user_pic)) {
			// The avatar bitmap is fetched off the main thread and handed to mHandler as a what=0
			// message. This is needed because the ImageView may only be touched on the main
			// thread.
			new Thread() {
				public void run() {
					Bitmap myIcon = ImageLoader.getInstance().getBitmap(see_user_pic);

					if (myIcon != null) {
						Message msg = Message.obtain();
						msg.what = 0;
						msg.obj = myIcon;
						mHandler.sendMessage(msg);
					}
				};
			}.start();
		}

		// post_list and mAdapter must exist before the first request, because setNetResponse
		// writes into the list and notifies the adapter.
		post_list = new ArrayList<CommunityUserPostModel>();

		mAdapter = new MyAdapter();
		
		src_data.setAdapter(mAdapter);
		
		initNetData(true, 0, true);
	}

	/**
	 * Guards against overlapping requests. It is set in onStart and cleared in onFinsh or
	 * onErrorResponse, so a pull made while a request is in flight is ignored.
	 */
	boolean isLoading = false;

	/**
	 * 获取网络数据
	 * 
	 * @param isHeadRefresh
	 *            刷新方式
	 * @param offset
	 *            刷新偏移量标记
	 * @param showProgress
	 *            是否显示加载提示
	 */
	final void initNetData(final boolean isHeadRefresh, final int offset,
			final boolean showProgress) {
		// A pull ignored here gets no onRefreshComplete call from this method.
		if (isLoading)
			return;

		if (TextUtils.isEmpty(see_user_id)) {
			see_user_id = mUserInfo.user_id;
		}

		// The URL carries the viewer's id and signature, the page offset, the fixed page size 30
		// and the viewed user's id. Because the offset is part of it, every page is cached under
		// its own key.
		final String urlStr = String.format(AppConstants.userCenterUrl,
				mUserInfo.user_id,
				AppUtils.buildRequestSign(mUserInfo.user_id), offset,
				30, see_user_id);
		System.out.println("个人主页urlStr：" + urlStr);

		// When offline, the page is served from the cache stored under the exact same URL, and the
		// refresh indicator is closed on the next frame.
		if (!AppUtils.isNetworkConnected(getApplicationContext())) {
			loadDataByCache(urlStr, isHeadRefresh);
			src_data.post(new Runnable() {

				@Override
				public void run() {
					src_data.onRefreshComplete();
				}
			});
			return;
		}

		RequestManager.request(urlStr, new RequestCallback() {
			public void onStart() {
				if (showProgress)
					getStatusTip().show();
				isLoading = true;
			};

			// Parses the response in two passes. InterfaceResponseBase checks errcode and state,
			// and only then does setNetResponse parse the full model.
			public void onResponse(String content) {
				InterfaceResponseBase interfaceResponseBase = null;

				try {
					interfaceResponseBase =  gson.fromJson(content,InterfaceResponseBase.class);
					
					if (interfaceResponseBase == null)
						return;
				} catch (Exception e) {
					ToastUtil.show(getApplicationContext(),
							R.string.info_json_error, 1000);
					return;
				}

				// A nonzero errcode only shows the server message; the list and header are left as
				// they were.
				if (!"0".equals(interfaceResponseBase.errcode)) {
					String errmsg = interfaceResponseBase.errmsg;
					ToastUtil.show(getApplicationContext(), errmsg, 1000);
				} else {
					// state "0" means no usable data. Only a refresh switches to the failure view;
					// a failed load-more keeps the rows already shown.
					if ("0".equals(interfaceResponseBase.state)) {
						if (isHeadRefresh) {
							shouLoadingFailreView();
						}
					} else {
						try {
							setNetResponse(content, isHeadRefresh);
						} catch (Exception e) {
							ToastUtil.show(getApplicationContext(), R.string.info_loaddata_error, 1000);
						}

						// The raw JSON is cached only after setNetResponse has run, so an offline
						// load later replays exactly this response for the same URL.
						try {
							CacheManager.getInstance(getApplicationContext()).putCache(urlStr,
									content);
						} catch (Exception e) {
							if (isHeadRefresh) {
								shouLoadingFailreView();
							}
						}
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// Clears the busy flag here as well, so a later pull can retry after a network
				// error.
				isLoading = false;

				ToastUtil.show(getApplicationContext(), R.string.connect_server_fail, 1000);

				CommunityUserCenterActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						src_data.onRefreshComplete();
					}
				});

				if (isHeadRefresh) {
					shouLoadingFailreView();
				}
			}

			// Runs after a request ends. It resets the failure view, hides the progress tip,
			// clears isLoading and closes the pull indicator.
			public void onFinsh() {
				getLoadingFailreView().findViews();
				getStatusTip().hide();
				isLoading = false;

				CommunityUserCenterActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						src_data.onRefreshComplete();
					}
				});
			};
		});
	}

	/**
	 * An empty or missing cache entry shows the failure view only for a refresh; for load-more the
	 * current list stays as is.
	 */
	private void loadDataByCache(String urlStr, boolean isHeadRefresh) {
		String cache = CacheManager.getInstance(getApplicationContext()).getCache(urlStr);
		if (!TextUtils.isEmpty(cache)) {
			setNetResponse(cache, isHeadRefresh);
		} else {
			if (isHeadRefresh) {
				shouLoadingFailreView();
			}
		}
	}

	/**
	 * 缓存数据不足的时候显示 网络异常ui
	 */
	final void shouLoadingFailreView() {
		// Attaches this activity as the retry handler; onLoadingFailreClick with id 1 then reloads
		// page 0.
		getLoadingFailreView().bindListeners();
		getLoadingFailreView().context.setOnLoadingFailreClickListener(this);
	}

	/**
	 * Paging state shared with the pull-up listener. hasData tells whether the last page had
	 * entries, and requestCount counts the load-more pages applied since the last refresh.
	 */
	NetRequestStateBean mNetRequestStateBean;

	/**
	 * 解析网络数据
	 * 
	 * @param content
	 */
	final void setNetResponse(String content, boolean isRefresh) {
		CommunityUserCenterResponseModel communityTopicDetailResponseModel;
		try {
			// The content is trimmed before parsing so that whitespace around the JSON does not
			// break Gson.
			communityTopicDetailResponseModel = gson.fromJson(content.trim(), CommunityUserCenterResponseModel.class);
			
			if (communityTopicDetailResponseModel == null) 
				return;
		} catch (Exception e) {
			ToastUtil.show(getApplicationContext(),
					R.string.info_json_error, 1000);
			return;
		}
		
		if (isRefresh) {
			updateData(communityTopicDetailResponseModel.res);
			post_list.clear();
			mNetRequestStateBean.hasData = communityTopicDetailResponseModel.res.post_list != null
					&& communityTopicDetailResponseModel.res.post_list
					.size() > 0 ? true : false;
			mNetRequestStateBean.requestCount = 0;
		} else {
			mNetRequestStateBean.hasData = communityTopicDetailResponseModel.res.post_list != null
					&& communityTopicDetailResponseModel.res.post_list
					.size() > 0 ? true : false;
			mNetRequestStateBean.requestCount = mNetRequestStateBean.requestCount + 1;
		}
		
		// After appending, the time grouping is recomputed over the whole list, not just the new
		// page. A group that spans a page boundary is therefore detected too.
		if (communityTopicDetailResponseModel.res.post_list != null) {
			post_list.addAll(communityTopicDetailResponseModel.res.post_list);
			handlerPostListDataTime();
		}
		
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Sets needShowTime and simpleShowTime for every row. The first row always shows its time, and
	 * each later row shows it only when its month.day label differs from the row before. For
	 * labels A, A, B the flags come out true, false, true.
	 */
	private void handlerPostListDataTime() {
		if (post_list != null && post_list.size() > 0) {
			if (post_list.size() == 1) {
				post_list.get(0).needShowTime = true;
				String simpleTime = getSimpleReplyTime(getPostActionTime(post_list.get(0)));
				post_list.get(0).simpleShowTime = simpleTime;
			}else if (post_list.size() > 1) {
				for (int i = 0; i < post_list.size(); i++) {
					if (i == 0) {
						post_list.get(0).needShowTime = true;
						String simpleTime = getSimpleReplyTime(getPostActionTime(post_list.get(0)));
						post_list.get(0).simpleShowTime = simpleTime;
					}else {
						String lastSimpleTime = getSimpleReplyTime(getPostActionTime(post_list.get(i-1)));
						String currentSimpleTime = getSimpleReplyTime(getPostActionTime(post_list.get(i)));
						
						post_list.get(i).simpleShowTime = currentSimpleTime;
						
						if (currentSimpleTime.equals(lastSimpleTime)) {
							post_list.get(i).needShowTime = false;
						}else {
							post_list.get(i).needShowTime = true;
						}
					}
				}
			}
		}
		
	}
	
	/**
	 * Returns the entry's action_time, or "" for a null entry; both action types read the same
	 * field.
	 */
	private String getPostActionTime(CommunityUserPostModel postModel) {
		String simpleTime = "";
		if (postModel != null) {
			if ("1".equals(postModel.action_type)) {
				simpleTime = postModel.action_time;
			} else {
				simpleTime = postModel.action_time;
			}
		}
		return simpleTime;
	}

	/**
	 * Reduces a date-time string whose date part is year-month-day to "month.day": for "y-m-d t"
	 * it returns "m.d". A value that is empty or contains no space yields "", which the grouping
	 * treats as its own label.
	 */
	public String getSimpleReplyTime(String action_time) {
		String simpleTime = "";
		
		if (!TextUtils.isEmpty(action_time) && action_time.contains(" ")) {
			String[] split = action_time.split(" ");
			if (split.length > 0) {
				String[] split2 = split[0].split("-");
				System.out.println(split2[1]+"      "+split2[2]);
				simpleTime = split2[1]+"."+split2[2];
			}
		}
		return simpleTime;
	}
	
	/**
	 * 用户信息界面ui填充
	 * 
	 * @param res
	 */
	private void updateData(CommunityUserCenterModel res) {
		// Fills the header from the first page. It is skipped when res or user_info is missing,
		// which leaves the previous header content in place.
		if (res == null)
			return;
		UserInfoModelNew user_info = res.user_info;
		if (user_info == null)
			return;

		// On another user's page the follow button shows and settings hides; on one's own page it
		// is the reverse.
		if (!see_user_id.equals(mUserInfo.user_id)) {
			tvSetting.setVisibility(View.GONE);
			tvAttention.setVisibility(View.VISIBLE);
		} else {
			tvSetting.setVisibility(View.VISIBLE);
			tvAttention.setVisibility(View.GONE);
		}

		String isnofocususer = user_info.is_nofocususer;
		String isfocus = res.is_focus;

		
		// The follow button appears only when is_nofocususer is "0". Its text then reflects
		// is_focus, and that text is what onClick and notifyAttentionChange later read back as the
		// follow state.
		if ("0".equals(isnofocususer)) {
			if ("1".equals(isfocus)) {
				tvAttention.setText("已关注");
				tvAttention.setBackgroundResource(R.drawable.rounded_rectangle_hasattention);
			}else {
				tvAttention.setText("关注");
				tvAttention.setBackgroundResource(R.drawable.rounded_rectangle_attention);
			}
		}else {
			tvAttention.setVisibility(View.GONE);
		}
		
		/**
		 * 设置背景颜色判断条件 1是男生，其余为女生
		 */
		boolean gender = "1".equals(user_info.gender);
		ivGender
				.setImageResource(gender ? R.drawable.icon_community_man_two
						: R.drawable.icon_community_woman_two);
		llUserCenterInfo.setBackgroundResource(gender ? R.drawable.rounded_rectangle_usercenter_bg_userinfo_man  : R.drawable.rounded_rectangle_usercenter_bg_userinfo_woman );
		
		tvNickname.setText(user_info.nickname);
		tvTitleName.setText(AppUtils.getTitleName(user_info.nickname));
		
		String conName = "";
		
		String defaultArea = getResources().getString(R.string.community_default_area);
		String areaName = TextUtils.isEmpty(user_info.prov_name) ? defaultArea : user_info.prov_name;
		
		String defaultSubject = getResources().getString(R.string.community_default_subject);
		String subjectName = TextUtils.isEmpty(user_info.subject_name) ? defaultSubject : user_info.subject_name;
		
		// Builds the info line as "constellation|area|subject". An empty province or subject is
		// replaced by its default string resource.
		conName +=  AppUtils.getConstellationName(user_info.xingzuo_id) + "|" + areaName +  "|" + subjectName;
		tvUserCenterInfo.setText(conName);

		/**
		 * 个性签名
		 */
		if (!TextUtils.isEmpty(user_info.signature)) {
			String signature = "";
			try {
				signature = user_info.signature.trim();
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println(signature);
			String newSignature = AppUtils.formatText(this, signature, false);
			tvSignature.setText("“" + newSignature + "”");
		}else {
			tvSignature.setText("“"  + "这个家伙太懒了，什么也没有写" + "”");
		}

		/**
		 * 我的脸谱
		 */
		if (user_info.myface_tags != null) {
			mViewCommunityCircle.setTagData(user_info.myface_tags);
		}

		
		/**
		 * 用户头像
		 */
		see_user_pic = user_info.avatar;
		if (!TextUtils.isEmpty(see_user_pic)) {
			new Thread() {
				public void run() {
					Bitmap myIcon = ImageLoader.getInstance()
							.getBitmap(see_user_pic);
					if (myIcon != null) {
						Message msg = Message.obtain();
						msg.what = 0;
						msg.obj = myIcon;
						mHandler.sendMessage(msg);
					}
				};
			}.start();
		}
		
		// The counters come only from the first stat entry. A missing or empty stat list shows "0"
		// for visitors, fans and likes.
		if (user_info.stat != null) {
			if (user_info.stat.size() > 0) {
				tvVisitorNumber.setText(AppUtils.formatCount(user_info.stat.get(0).home_view_total));
				tvFansNumber.setText(AppUtils.formatCount(user_info.stat.get(0).fans_num));
				tvUserCenterGoodTotal.setText("赞" + "  " + AppUtils.formatGoodCount(user_info.stat.get(0).good_total));
			}else {
				tvVisitorNumber.setText("0");
				tvFansNumber.setText("0");
				tvUserCenterGoodTotal.setText("赞"+"  " + "0");
				tvFansNumber.setText("0");
			}
		}else {
			tvVisitorNumber.setText("0");
			tvUserCenterGoodTotal.setText("赞"+"  " + "0");
			tvFansNumber.setText("0");
		}

		// 点赞的用户
		setJoinUserHeader(user_info.good_users);
	}

	/**
	 * Copies avatar, nickname, id and role of each liking user into join models for the header
	 * strip. The strip and its divider are hidden when the list is null or empty.
	 */
	private void setJoinUserHeader(List<UserInfoModelNew> good_users) {
		if (good_users != null) {
			List<CommunityTopicDetailJoinModel> joinList = new ArrayList<CommunityTopicDetailJoinModel>();
			for (UserInfoModelNew userInfoModelNew : good_users) {
				CommunityTopicDetailJoinModel model = new CommunityTopicDetailJoinModel();

				model.avatar = userInfoModelNew.avatar;
				model.nickname = userInfoModelNew.nickname;
				model.user_id = userInfoModelNew.user_id;
				model.role = userInfoModelNew.role;
				
				joinList.add(model);
			}
			
			if (joinList.size() > 0) {
				mViewUserGoodHeader.setVisibility(View.VISIBLE);
				viewGoodAboveLine.setVisibility(View.VISIBLE);
				
				// The list size is passed as the displayed count, and this activity receives the
				// strip's taps in onHeaderInterClick.
				mViewUserGoodHeader.setData(joinList,String.valueOf(joinList.size()),3);//显示
				mViewUserGoodHeader.setOnHeaderInterClickListener(this);
			}else {
				mViewUserGoodHeader.setVisibility(View.GONE);
				viewGoodAboveLine.setVisibility(View.GONE);
			}
		} else {
			mViewUserGoodHeader.setVisibility(View.GONE);
			viewGoodAboveLine.setVisibility(View.GONE);

		}
	}

	/**
	 * 初始化勋章信息
	 * 
	 * @param iv
	 * @param md
	 */
	public void setMedalInfo(ImageView iv, MedalModel md) {
		if (md != null && !TextUtils.isEmpty(md.img)) {
			iv.setVisibility(View.VISIBLE);
			AppUtils.loadImage(iv, AppConstants.imageBaseUrl + md.img);
		}
	}

	private void initEventBus() {
		try {
			// Registers with an explicit handler method name, so the method below must keep the
			// name onFinishPageEvent.
			EventBus.getDefault().register(this, "onFinishPageEvent");
		} catch (Exception e) {
		}
	}

	/**
	 * Closes this page when another screen posts a finish event naming
	 * "CommunityUserCenterActivity".
	 */
	public void onFinishPageEvent(onFinishPageEvent event) {
		if (event != null) {
			if ("CommunityUserCenterActivity".equals(event.finishPageName)) {
				CommunityUserCenterActivity.this.finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvBack:
			onBackPressed();
			break;

		case R.id.tvAttention:
				// A guest without a user id gets the login popup instead of a follow request.
				if (TextUtils.isEmpty(mUserInfo.user_id)) {
					PopupWindow popupWindow = getLoginPop(ThirdLoginActivity.ThiredLoginSource_MyIndexLogin);
					popupWindow.showAtLocation(findViewById(R.id.llMyContent), Gravity.CENTER, 0, 0);
					popupWindow.update();
				} else {
					// The action is chosen by the button's current text. "关注" follows at once,
					// while "已关注" first asks for confirmation; onCancelFocusClick then performs
					// the unfollow.
					if ("关注".equals(tvAttention.getText().toString())) {
						MobclickAgent.onEvent(getApplicationContext(), "follow_user");
						attentionUser(true);
					} else if ("已关注".equals(tvAttention.getText().toString())) {

						ConfirmDialog confirmDialog = new ConfirmDialog(
								CommunityUserCenterActivity.this,
								R.style.mydialog_dialog);
						confirmDialog.setMessage("确定取消关注？");
						confirmDialog.setConfirmListener(CommunityUserCenterActivity.this);
						confirmDialog.show();
					}
				}
			break;
		case R.id.tvSetting:
			MobclickAgent.onEvent(getApplicationContext(), "edit_info");
			// Opens the profile editor for the logged-in user; its result is caught in
			// onActivityResult through FLAG_EDIT_INFO.
			Intent intent = new Intent(this,
					UserCompletePersonalInfoActivity.class);

			intent.putExtra("flag", "edit");
			intent.putExtra("user_id", mUserInfo.user_id);
			intent.putExtra("type", mUserInfo.type);
			startActivityForResult(intent, FLAG_EDIT_INFO);
			break;

		default:
			break;
		}
	}

	/**
	 * isFocus true follows see_user_id and false unfollows. The callback's boolean flags a
	 * successful response, and only then is the reply parsed.
	 */
	private void attentionUser(final boolean isFocus) {
		AppUtils.requestAttention(this, isFocus, see_user_id,
				new StringResulCallback() {

					@Override
					public void onStringResul(String response, boolean showLoadingUi) {
						if (showLoadingUi) {
							setAttendResponse(isFocus, response);
						}else {
							ToastUtil.show(getApplicationContext(), R.string.connect_server_fail, 1000);
						}
					}
				});
	}

	/**
	 * On errcode "0" it flips the button text and background and updates AttentionManager's local
	 * record for see_user_id. Any other errcode shows the server message, and a reply that does
	 * not parse is ignored.
	 */
	protected void setAttendResponse(final boolean isFocus, String content) {
		StringResResponseModel textResponseModel = null;

		try {
			Gson gson = new GsonBuilder().create();
			
			textResponseModel = gson.fromJson(content,StringResResponseModel.class);

			if (textResponseModel == null) {
				return;
			}
		} catch (Exception e) {
			return;
		}

		String errcode = textResponseModel.errcode;
		if (!"0".equals(errcode)) {
			String errmsg = textResponseModel.errmsg;
			ToastUtil.show(getApplicationContext(), errmsg, 1000);
		} else {
			if (isFocus) {
				tvAttention.setText("已关注");
				tvAttention.setBackgroundResource(R.drawable.rounded_rectangle_hasattention);
				
				AttentionManager.getInstance().addFocus("1", "", see_user_id);
			}else{
				AttentionManager.getInstance().removeFocus("1", see_user_id);
				tvAttention.setText("关注");
				tvAttention.setBackgroundResource(R.drawable.rounded_rectangle_attention);
			}
		}
	}

	/**
	 * 适配器
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// getItem and getItemId both return the position; rows read the model from post_list
			// directly.
			return post_list == null ? 0 : post_list.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Rows are recycled through a ViewHolder kept in the view's tag. Every visibility and
			// text that varies per row must therefore be set on each call, or a reused row shows
			// stale values.
			ViewHolder mHolder = null;
			if (convertView == null) {
				mHolder = new ViewHolder();
				convertView = LayoutInflater.from(CommunityUserCenterActivity.this).inflate(R.layout.adapter_community_usercenter, null);
				mHolder.tvCommunitContent = (TextView) convertView.findViewById(R.id.tvCommunitContent);
				mHolder.tvCommunityAttention = (TextView) convertView.findViewById(R.id.tvCommunityAttention);
				mHolder.tvCommunitySeeMe = (TextView) convertView.findViewById(R.id.tvCommunitySeeMe);
				mHolder.tvSubjectInfoTitle = (TextView) convertView.findViewById(R.id.tvSubjectInfoTitle);
				mHolder.tvReplyTime = (TextView) convertView.findViewById(R.id.tvReplyTime);
				mHolder.tvNewReplyTime = (TextView) convertView.findViewById((R.id.tvNewReplyTime));
				mHolder.tvPostListLabel = (TextView) convertView.findViewById(R.id.tvPostListLabel);
				mHolder.ivPostFlag = (TextView) convertView.findViewById(R.id.ivPostFlag);
				mHolder.ivCommunityAttention = (ImageView) convertView.findViewById(R.id.ivCommunityAttention);
				mHolder.llCommunityPicContent = (LinearLayout) convertView.findViewById(R.id.llCommunityPicContent);
				mHolder.mCommunityPicture = (CommunityPicture) convertView.findViewById(R.id.mCommunityPicture);
				mHolder.viewTimePoint = (View) convertView.findViewById(R.id.viewTimePoint);
				mHolder.llItemRoot = (LinearLayout) convertView.findViewById(R.id.llItemRoot);
				
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}

			CommunityUserPostModel mCommunityUserPostModel = post_list.get(position);

			// Row 0 always shows its time, the dot and the posts label. Later rows hide the label
			// and show the time only when needShowTime marks the start of a new day group.
			if (position == 0) {
				if (mCommunityUserPostModel != null) {
					mHolder.tvNewReplyTime.setText(mCommunityUserPostModel.simpleShowTime);
				}
				mHolder.tvNewReplyTime.setVisibility(View.VISIBLE);
				mHolder.viewTimePoint.setVisibility(View.VISIBLE);
				mHolder.tvPostListLabel.setVisibility(View.VISIBLE); //显示帖子
			}else {
				mHolder.tvPostListLabel.setVisibility(View.INVISIBLE);
				if (mCommunityUserPostModel != null) {
					if (mCommunityUserPostModel.needShowTime) {
						mHolder.tvNewReplyTime.setText(mCommunityUserPostModel.simpleShowTime);
						mHolder.tvNewReplyTime.setVisibility(View.VISIBLE);
						mHolder.viewTimePoint.setVisibility(View.VISIBLE);
					}else {
						mHolder.tvNewReplyTime.setText("");
						mHolder.tvNewReplyTime.setVisibility(View.INVISIBLE);
						mHolder.viewTimePoint.setVisibility(View.GONE);
					}
				}
			}

			if (mCommunityUserPostModel != null) {
				/**
				 * 1为帖子；2为回复
				 */
				if ("1".equals(mCommunityUserPostModel.action_type)) {
					mHolder.tvCommunitContent.setText(AppUtils.formatText(CommunityUserCenterActivity.this, mCommunityUserPostModel.content, true));
					mHolder.ivPostFlag.setText("发帖");
					mHolder.ivPostFlag.setBackgroundResource(R.drawable.icon_community_tag_green);
					mHolder.tvReplyTime.setText(mCommunityUserPostModel.reply_time);
					mHolder.tvCommunityAttention.setText(AppUtils.formatGoodCount(mCommunityUserPostModel.good_num));
					if (TextUtils.isEmpty(mCommunityUserPostModel.view_num)) {
						mHolder.tvCommunitySeeMe.setText("0");
					}else {
						mHolder.tvCommunitySeeMe.setText(AppUtils.formatCount(mCommunityUserPostModel.view_num));
					}
				}else {
					if (mCommunityUserPostModel != null) {
						mHolder.tvCommunitContent.setText(AppUtils.formatText(CommunityUserCenterActivity.this, mCommunityUserPostModel.content, true));
					}else {
						mHolder.tvCommunitContent.setText("");
					}
					mHolder.ivPostFlag.setText("回复");
					mHolder.ivPostFlag.setBackgroundResource(R.drawable.icon_community_tag_gray);
					if (mCommunityUserPostModel != null) {
						mHolder.tvReplyTime.setText(mCommunityUserPostModel.reply_time);
						mHolder.tvCommunityAttention.setText(AppUtils.formatGoodCount(mCommunityUserPostModel.good_num));
						if (TextUtils.isEmpty(mCommunityUserPostModel.view_num)) {
							mHolder.tvCommunitySeeMe.setText("0");
						}else {
							mHolder.tvCommunitySeeMe.setText(AppUtils.formatCount(mCommunityUserPostModel.view_num));
						}
					}
				}

				 // The topic title is cleared first so a recycled row does not keep an old topic.
				 // When subject_info has a first entry, the title is shown as #title# and opens
				 // that topic on tap.
				 mHolder.tvSubjectInfoTitle.setText("");
				if (mCommunityUserPostModel.subject_info != null
						&& mCommunityUserPostModel.subject_info.size() > 0 && mCommunityUserPostModel.subject_info.get(0) != null) {
					mHolder.tvSubjectInfoTitle.setText("#"+ mCommunityUserPostModel.subject_info.get(0).title + "#");
					mHolder.tvSubjectInfoTitle.setOnClickListener(new SubjectClickListener(CommunityUserCenterActivity.this,
							mCommunityUserPostModel.subject_info.get(0).id, mCommunityUserPostModel.subject_info.get(0).title));
				}

				/**
				 * 设置图片
				 */
				List<String> mParseData = null;
				if ("1".equals(mCommunityUserPostModel.action_type)) {
					mParseData = mCommunityUserPostModel.img;
				}else {
					if (mCommunityUserPostModel != null) {
						mParseData = mCommunityUserPostModel.img;
					}
				}
				// Picture views show only for a non-empty img list, laid out within screenWidth.
				if (mParseData != null) {
					if (mParseData.size() > 0) {
						mHolder.mCommunityPicture.setVisibility(View.VISIBLE);
						mHolder.llCommunityPicContent.setVisibility(View.VISIBLE);
						mHolder.mCommunityPicture.setPictures(mParseData, true,
								screenWidth);// 显示
					} else {
						mHolder.mCommunityPicture.setVisibility(View.GONE);
						mHolder.llCommunityPicContent.setVisibility(View.GONE);
					}
				} else {
					mHolder.mCommunityPicture.setVisibility(View.GONE);
					mHolder.llCommunityPicContent.setVisibility(View.GONE);
				}

				// A reply (action_type "2") opens its parent post, taking id, content and type
				// from the post field. Any other row opens itself. The defaults "", "" and "0"
				// remain when a reply has no post.
				String postId = "",postContent = "",postIsAnonymous = "0";
				if ("2".equals(mCommunityUserPostModel.action_type)) {
					if (mCommunityUserPostModel.post != null) {
						postId = mCommunityUserPostModel.post.id;
						postContent = mCommunityUserPostModel.post.content;
						postIsAnonymous = mCommunityUserPostModel.post.type;
					}
				}else {
					postId = mCommunityUserPostModel.id;
					postContent = mCommunityUserPostModel.content;
					postIsAnonymous = mCommunityUserPostModel.type;
				}
				mHolder.tvCommunitContent.setOnClickListener(new ContentClickListener(CommunityUserCenterActivity.this,postId,postContent,postIsAnonymous));
				mHolder.llItemRoot.setOnClickListener(new ContentClickListener(CommunityUserCenterActivity.this,postId,postContent,postIsAnonymous));
				mHolder.tvCommunitContent.setOnLongClickListener(new ContentLongClickListener(CommunityUserCenterActivity.this));
			}
			return convertView;
		}

		class ViewHolder {
			View viewTimePoint;
			LinearLayout llItemRoot;
			TextView tvNewReplyTime;
			TextView tvPostListLabel;
			TextView ivPostFlag;
			TextView tvCommunitContent;
			ImageView ivCommunityAttention;
			TextView tvCommunityAttention;
			TextView tvCommunitySeeMe;
			TextView tvSubjectInfoTitle;
			TextView tvReplyTime;
			LinearLayout llCommunityPicContent;
			CommunityPicture mCommunityPicture;
		}
	}

	/**
	 * 设置喜欢
	 * 
	 * @param allow_good
	 * @param ivCommunityAttention
	 */
	private void setAttentionStata(String allow_good,
			ImageView ivCommunityAttention) {
		if (TextUtils.isEmpty(allow_good)) {
			ivCommunityAttention.setImageResource(R.drawable.icon_community_attention);
		}else {
			if (Integer.parseInt(allow_good) > 0) {
				ivCommunityAttention.setImageResource(R.drawable.icon_community_attention_selected);
			}else {
				ivCommunityAttention.setImageResource(R.drawable.icon_community_attention);
			}
		}
	}

	/**
	 * 喜欢
	 */
	class AttentionClickListener implements OnClickListener {

		private String post_id;
		private String allow_good;
		int position;

		public AttentionClickListener(String post_id, String allow_good, int position) {
			this.position = position;
			this.allow_good = allow_good;
			this.post_id = post_id;
		}

		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(getApplicationContext(), "upvote_thread");
			if (TextUtils.isEmpty(mUserInfo.user_id)) {
				PopupWindow popupWindow = getLoginPop(ThirdLoginActivity.ThiredLoginSource_MyIndexLogin);
				popupWindow.showAtLocation(findViewById(R.id.llMyContent), Gravity.CENTER, 0, 0);
				popupWindow.update();
			} else {
				AppUtils.trackClick(v);

				if (!"1".equals(allow_good)) {
					AppUtils.requestPostGood(CommunityUserCenterActivity.this, post_id, "",
							new StringResulCallback() {

								@Override
								public void onStringResul(String response, boolean successResponse) {
									if (successResponse) {
										StringResponseModel textResponseModel = null;

										try {
											textResponseModel = gson.fromJson(response, StringResponseModel.class);
											
											if (textResponseModel == null) {
												return;
											}
										} catch (Exception e) {
											ToastUtil.show(CommunityUserCenterActivity.this.getApplicationContext(), 
													R.string.info_json_error, 1000);
											return;
										}
										
										String res = textResponseModel.res;
										if (res.contains("成功")) {
										}else {
										}
										
										// After a parsed reply, the row's good_num is raised by
										// one and allow_good set to "1", so the row redraws as
										// liked without a reload.
										if (post_list != null) {
											if (post_list.get(position) != null && post_list.get(position).good_num != null) {
												post_list.get(position).good_num = String.valueOf(Integer.parseInt(post_list.get(position).good_num) + 1);
												post_list.get(position).allow_good = "1";
												mAdapter.notifyDataSetChanged();
											}
										}
									}
								}
							});
				}
			}
		}
	}

	MyAdapter mAdapter;

	@Override
	public void onLoadingFailreClick(int viewId) {

		// Id 1 is the retry action: it resets the failure view and reloads page 0 with the
		// progress tip.
		switch (viewId) {
		case 1:
			getLoadingFailreView().findViews();
			initNetData(true,0, true);
			break;

		default:
			break;
		}
	}

	private void unRegisterListener() {
		findViewById(R.id.tvBack).setOnClickListener(null);
		if (tvAttention != null) {
			tvAttention.setOnClickListener(this);
		}
		if (tvSetting != null) {
			tvSetting.setOnClickListener(this);
		}
	}

	@Override
	protected void onDestroy() {
		// Pending requests are cancelled before the page goes away so their callbacks do not touch
		// destroyed views.
		try {
			RequestManager.cancelAll();
			EventBus.getDefault().unregister(this);
			unRegisterListener();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
		super.onDestroy();
	}


	@Override
	public void OnShareCancel(Platform platform) {
		OnPopClose();
		ToastUtil.show(getApplicationContext(), "取消分享！", 1000);
		getLoadingFailreView().findViews();
	}

	@Override
	public void OnShareError(Platform platform, String error) {
		OnPopClose();
		ToastUtil.show(getApplicationContext(), error, 1000);
		getLoadingFailreView().findViews();
	}

	@Override
	public void OnShareComplete(Platform platform) {
		OnPopClose();
		ToastUtil.show(getApplicationContext(), "分享成功！", 1000);
		getLoadingFailreView().findViews();
	}

	@Override
	public void OnPopClose() {
		try {
			getLoadingFailreView().findViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {

		// Reloads page 0 whatever the result code, so the header shows any edited info.
		case FLAG_EDIT_INFO:// 用户信息设置
			initNetData(true,0, true); // 刷新
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onHeaderInterClick(CommunityTopicDetailJoinModel item,
			int position, int clickType) {
		// clickType 0 is a tap on a liking user. Role "2" opens the teacher profile, anyone else
		// opens another instance of this page. clickType 100 opens the full like list for
		// see_user_id with optType 1.
		if (clickType == 0) {
			MobclickAgent.onEvent(getApplicationContext(), "topic_person_list");
			if (item != null) {
				String user_id = item.user_id;
				if (!TextUtils.isEmpty(user_id)) {
					if ("2".equals(item.role)) {
						Intent teacherInfoIntent = new Intent(this,
								CommunityTeacherUserCenterActivity.class);

						teacherInfoIntent.putExtra("user_id", user_id);
						startActivity(teacherInfoIntent);
					} else {
						MobclickAgent.onEvent(getApplicationContext(), "homepage");
						Intent userIntent = new Intent(this,
								CommunityUserCenterActivity.class);
						userIntent.putExtra("user_id", user_id);
						userIntent.putExtra("user_pic", item.avatar);
						startActivity(userIntent);
					}
				}
			}
		}else if (clickType == 100) {
			if (!TextUtils.isEmpty(see_user_id)) {
				Intent intent = new Intent(this, UserGoodListActivity.class);
				intent.putExtra("mId", see_user_id);
				intent.putExtra("optType", 1);// 赞
				startActivity(intent);
			}
		}
	}

	@Override
	public void onCancelFocusClick(int type, int position) {
		// Called when the unfollow dialog is confirmed; type 1 sends the unfollow.
		switch (type) {
		case 1:
			MobclickAgent.onEvent(getApplicationContext(), "cancel_user");
			attentionUser(false);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// The follow state is published before the page closes so the opening screen can update
		// its row.
		notifyAttentionChange();
		super.onBackPressed();
	}
	
	private void notifyAttentionChange() {
		// Posts an event only when the opener passed "attentionPosition". attentionIsFocus is 0
		// for "关注" and 1 for "已关注"; any other text leaves the event's default.
		int attentionPosition = getIntent().getIntExtra("attentionPosition", -1);
		if (attentionPosition != -1) {
			onAttentionStateEvent attentionStateEvent = new onAttentionStateEvent();
			attentionStateEvent.attentionPosition = attentionPosition;
			if (tvAttention != null) {
				if (tvAttention.getText().toString().equals("关注")) {
					attentionStateEvent.attentionIsFocus = 0;
				}else if (tvAttention.getText().toString().equals("已关注")) {
					attentionStateEvent.attentionIsFocus = 1;
				}
			}
			EventBus.getDefault().post(attentionStateEvent);
		}
	}

	/**
	 * 跳转到大图预览
	 */
	class PreviewPicClickListener implements OnClickListener {
		private List<String> img;

		public PreviewPicClickListener(List<String> img) {
			this.img = img;
		}

		@Override
		public void onClick(View v) {
			// Builds the full-size list by removing "/thumb/" from each non-empty URL, then opens
			// the preview with it. An empty list opens nothing.
			if (img != null) {
				if (!(img.size() > 0))
					return;
				
				ArrayList<String> images = new ArrayList<String>();
				for (int i = 0; i < img.size(); i++) {
					String pic = img.get(i);
					if (!TextUtils.isEmpty(pic)) {
						if (pic.contains("/thumb/")) {
							pic = pic.replace("/thumb/", "/");
						}
						images.add(pic);

					}
				}
				
				MobclickAgent.onEvent(CommunityUserCenterActivity.this, "view_pic");
				Intent intent = new Intent(CommunityUserCenterActivity.this,CommunityPreviewPicActivity.class);
				intent.putStringArrayListExtra("imgs", images);
				startActivity(intent);
			}
		}
	}

	/**
	 * Receives avatar bitmaps loaded on background threads. what 0 sets the avatar on the main
	 * thread, and a null bitmap or missing view is ignored.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (ivAvatar != null) {
					if (msg.obj != null) {
						ivAvatar.setImageBitmap((Bitmap) msg.obj);
					}
				}
				break;

			default:
				break;
			}
		};
	};
}
