/*
 * Shows a teacher's profile page. It reads the profile owner's id from the launching intent and
 * requests that profile for the current viewer; when offline it reads the cached response for the
 * same URL instead. The response fills the header, up to three specialty tags, an expandable
 * experience text, and live and news lists built as child views. The follow button's label doubles
 * as its state: clicks compare the label to choose between following and a confirm-to-unfollow
 * dialog, the follow response rewrites it, and on back navigation it is read again to post an
 * EventBus event to the list that opened this page.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import de.greenrobot.event.EventBus;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.RequestCallback;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.manager.AttentionManager;
import com.jalsaza.universitystrategy.model.EventBusModel.onAttentionStateEvent;
import com.jalsaza.universitystrategy.model.interfaceModel.CommunityUserCenterModel;
import com.jalsaza.universitystrategy.model.interfaceModel.CommunityUserCenterResponseModel;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.LiveListModel;
import com.jalsaza.universitystrategy.model.interfaceModel.StringResResponseModel;
import com.jalsaza.universitystrategy.model.interfaceModel.TeacherNewsModel;
import com.jalsaza.universitystrategy.model.interfaceModel.UserCenterTeachPointModel;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.util.CacheManager;
import com.jalsaza.universitystrategy.util.LogUtil;
import com.jalsaza.universitystrategy.widget.ConfirmDialog;
import com.jalsaza.universitystrategy.widget.MyExpandableTextView;
import com.jalsaza.universitystrategy.widget.RoundedImageView;
import com.jalsaza.universitystrategy.widget.TipDialog;
import com.jalsaza.universitystrategy.widget.ToastUtil;
import com.jalsaza.universitystrategy.widget.ViewLiveItem;
import com.jalsaza.universitystrategy.widget.ViewTeacherNewsItem;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Serves as the click listener for its own views, receives expand-state callbacks from the
 * experience text, and receives the unfollow confirmation from ConfirmDialog.
 */
public class CommunityTeacherUserCenterActivity extends mBaseActivity implements OnClickListener, MyExpandableTextView.ExpandStateListener, ConfirmDialog.ConfirmDialogListener {
	//教师名称
	private TextView tvTeacherName;
	//教师信息：如江苏 | 数学
	private TextView tvTeacherInfo;
	//教师 赞
	private TextView tvTeacherGood;
	//教师 学生
	private TextView tvTeacherStudent;
	//特长one
	private TextView tvTagOne;
	//特长Two
	private TextView tvTagTwo;
	//特长three
	private TextView tvTagThree;
	//操作 更多
	private TextView tvOptE;
	//关注
	private TextView tvAttention;
	//教师经历
	private MyExpandableTextView mExpandableTextView;
	private ImageView ivTeacherList;
	/**
	 * True only while a profile request is in flight; it is set in onStart and cleared in both
	 * onErrorResponse and onFinsh, so initNetData ignores calls made during a pending request.
	 */
	boolean isLoading = false;
	/**
	 * Id of the profile being viewed; if the intent carries none, initNetData falls back to the
	 * logged-in user's own id, so the page then shows the viewer's own profile.
	 */
	private String see_user_id;
	//根布局
	private RelativeLayout rlLiveRoot,rlNewsRoot;
	private LinearLayout llLiveContent,llNewsContent;
	private RoundedImageView ivTeacherHeader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: the intent id must be read before initNetData uses it, views must be
		// found before listeners are attached, and data loads last because updaPage writes into
		// those views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_usercenter);
		initIntentData();
		initLayout();
		initListener();
		initData();
	}

	private void initListener() {
		tvOptE.setOnClickListener(this);
		tvAttention.setOnClickListener(this);
		findViewById(R.id.tvBack).setOnClickListener(this);
		ivTeacherList.setOnClickListener(this);
	}

	private void initIntentData() {
		see_user_id=getIntent().getStringExtra("user_id");
	}

	private void initData() {
		initNetData(true, true, 0);
	}

	private void initLayout() {
		//教师经历
		mExpandableTextView = (MyExpandableTextView) findViewById(R.id.mExpandableTextView);
		llLiveContent= (LinearLayout) findViewById(R.id.llLiveContent);
		llNewsContent= (LinearLayout) findViewById(R.id.llNewsContent);
		//教师头像
		ivTeacherHeader= (RoundedImageView) findViewById(R.id.ivTeacherHeader);
		//老师名称
		tvTeacherName= (TextView) findViewById(R.id.tvTeacherName);
		//老师信息
		tvTeacherInfo= (TextView) findViewById(R.id.tvTeacherInfo);
		//教师好评
		tvTeacherGood= (TextView) findViewById(R.id.tvTeacherGood);
		//教师学生
		tvTeacherStudent= (TextView) findViewById(R.id.tvTeacherStudent);
		//tagOne
		tvTagOne= (TextView) findViewById(R.id.tvTagOne);
		//tagTwo
		tvTagTwo= (TextView) findViewById(R.id.tvTagTwo);
		//tagThree
		tvTagThree= (TextView) findViewById(R.id.tvTagThree);
		//操作 更多
		tvOptE = (TextView) findViewById(R.id.tvOptE);
		//操作 关注
		tvAttention = (TextView) findViewById(R.id.tvAttention);
		//直播根布局
		rlLiveRoot= (RelativeLayout) findViewById(R.id.rlLiveRoot);
		//资讯根布局
		rlNewsRoot= (RelativeLayout) findViewById(R.id.rlNewsRoot);
		ivTeacherList = (ImageView) findViewById(R.id.ivTeacherList);
	}

	/**
	 * Builds the request URL from the viewer id, its sign, the page, a fixed 30 and the viewed id.
	 * The same URL string is also the cache key, so a cached copy is only reused for an identical
	 * viewer, page and profile.
	 */
	private void initNetData(final boolean isHeader, final boolean showProgress, final int page) {
		if(isLoading)return;
		if(TextUtils.isEmpty(see_user_id))see_user_id = mUserInfo.user_id;
		// Runs after see_user_id has been filled in, so the URL never carries an empty profile id
		// unless the viewer id is empty too.
		final String url = String.format(AppConstants.URL_TEACHER_USER_CENTER, mUserInfo.user_id,AppUtils.getUserSign(mUserInfo.user_id),page,30,see_user_id);
		LogUtil.log("老师的url："+url);
		if (!AppUtils.isNetworkAvailable(getApplicationContext())) {//检测网络
			// The offline path never sets isLoading and never shows the loading tip; it only
			// renders a cached copy if one exists.
			loadDataByCache(url, isHeader);
		} else {
			System.out.println(url);
			RequestManager.request(url, new RequestCallback() {
				@Override
				public void onStart() {
					if (showProgress) {
						getStatusTip().showLoading();
					}
					isLoading = true;
				}
				@Override
				public void onErrorResponse(VolleyError error) {
					isLoading = false;
					ToastUtil.show(getApplicationContext(), com.jalsaza.universitystrategy.R.string.connect_server_fail, 1000);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
						}
					});
				}
				@Override
				public void onResponse(String jsonString) {
					InterfaceResponseBase base;
					try {
						// Parses only the common envelope first; the full model is parsed later in
						// setNetResponse from the same string.
						base = gson.fromJson(jsonString, InterfaceResponseBase.class);
						if (base == null) {
							ToastUtil.show(getApplicationContext(), com.jalsaza.universitystrategy.R.string.info_json_error, 1000);
							return;
						}
					} catch (Exception e) {
						ToastUtil.show(getApplicationContext(), com.jalsaza.universitystrategy.R.string.info_json_error, 1000);
						return;
					}
					// Any errcode other than "0", including a missing one, is shown to the user as
					// the server's errmsg, and nothing is rendered or cached.
					if (!"0".equals(base.errcode)) {
						ToastUtil.show(getApplicationContext(),base.errmsg, 1000);
					} else {
						try {
							setNetResponse(jsonString, isHeader);
						} catch (Exception e) {
							ToastUtil.show(getApplicationContext(), com.jalsaza.universitystrategy.R.string.info_loaddata_error, 1000);
						}
						// 解析完成后 写到缓存
						try {
							// The cache write runs even when setNetResponse threw, because that
							// exception is caught just above; a write failure is silently ignored.
							CacheManager.getInstance(getApplicationContext()).putCache(url,jsonString);
						} catch (Exception e) {
						}
					}
				}

				@Override
				public void onFinsh() {
					// onFinsh hides the loading tip whether or not it was shown, and it clears
					// isLoading again.
					getStatusTip().hideLoading();
					isLoading = false;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
						}
					});
				}
			});
		}
	}

	//取缓存里的文件来解析
	private void loadDataByCache(final String url, final boolean isHeader) {
		//读缓存
		String cacheJson = CacheManager.getInstance(getApplicationContext()).getCache(url);
		// An empty or missing cache entry leaves the page as it is, with no message to the user.
		if (!TextUtils.isEmpty(cacheJson)) {
			setNetResponse(cacheJson, isHeader);
		}
		new Thread() {
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
					}
				});
			};
		}.start();
	}
	final void setNetResponse(String jsonString, boolean isHeader) {
		CommunityUserCenterResponseModel mInitializeResponseModel;
		try {
			// The string is trimmed before parsing. A null result returns silently, while a parse
			// exception shows a JSON error toast.
			mInitializeResponseModel = gson.fromJson(jsonString.trim(), CommunityUserCenterResponseModel.class);
			if (mInitializeResponseModel != null) {
			} else {
				return;
			}
		} catch (Exception e) {
			ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
			return;
		}
		// Pages with a null res are skipped, so the previously shown content stays.
		if (mInitializeResponseModel.res != null) {
			updaPage(mInitializeResponseModel.res);
		}
	}
	private void updaPage(CommunityUserCenterModel datas) {
		if(datas!=null){
			//判断点入的用户是否已关注
			if("0".equals(datas.user_info.is_nofocususer)){
				if("1".equals(datas.is_focus)){
					tvAttention.setText("已关注");
					tvAttention.setBackgroundResource(R.drawable.rounded_rectangle_hasattention);
				}else{
					tvAttention.setText("关注");
					tvAttention.setBackgroundResource(R.drawable.rounded_rectangle_attention);
				}
				tvAttention.setVisibility(View.VISIBLE);
			}else{
				tvAttention.setVisibility(View.GONE);
			}
			if(!see_user_id.equals(mUserInfo.user_id)) {
				tvAttention.setVisibility(View.VISIBLE);
			}else{
				tvAttention.setVisibility(View.GONE);
			}
			String avatar = datas.user_info.avatar;
			ivTeacherHeader.setImageResource(R.drawable.topic_default_header_icon);
			if(!TextUtils.isEmpty(avatar)){
				AppUtils.loadImage(ivTeacherHeader, avatar);
			}
			tvTeacherName.setText(datas.user_info.nickname);
			tvTeacherInfo.setText(datas.user_info.teach_source+"  |  "+datas.user_info.teach_subject);
			// Both counts come from index 0 of stat, when it holds at least one entry.
			if(datas.user_info.stat!=null&&datas.user_info.stat.size()>0) {
				tvTeacherStudent.setText(" 学生"+AppUtils.formatCount(datas.user_info.stat.get(0).fans_num));
				tvTeacherGood.setText(" 赞"+AppUtils.formatCount(datas.user_info.stat.get(0).good_total));
			}
			List<UserCenterTeachPointModel> tagslist = datas.user_info.teach_point;
			//最多显示三个特长标签
			if(tagslist!=null&&tagslist.size()>0) {
				// All three tags are reset to INVISIBLE rather than GONE, so unused slots keep
				// their space. The switch then falls through on purpose: with 2 tags, case 2 fills
				// tvTagTwo from index 1, then case 1 fills tvTagOne from index 0, and tvTagThree
				// stays hidden. With 5 tags the count is capped at 3.
				tvTagOne.setVisibility(View.INVISIBLE);
				tvTagTwo.setVisibility(View.INVISIBLE);
				tvTagThree.setVisibility(View.INVISIBLE);
				int tagsSizes = tagslist.size()>3?3:tagslist.size();
				switch (tagsSizes){
					case 3:
						tvTagThree.setVisibility(View.VISIBLE);
						tvTagThree.setText(tagslist.get(2).name);
					case 2:
						tvTagTwo.setVisibility(View.VISIBLE);
						tvTagTwo.setText(tagslist.get(1).name);
					case 1:
						tvTagOne.setVisibility(View.VISIBLE);
						tvTagOne.setText(tagslist.get(0).name);
						break;
				}
			}
			//填充 教师经历
			mExpandableTextView.setText(datas.user_info.teach_exp);
			// The listener is attached on every refresh; its state callbacks drive the tvOptE
			// label in onETextViewState.
			mExpandableTextView.setOnETextViewStateListener(this);
			//填充 教师-->直播
			llLiveContent.removeAllViews();
			final List<LiveListModel> mLives = datas.live;
			if(mLives!=null){
				if(mLives.size()>0){
					int size = mLives.size();
					for (int i=0;i<size;i++){
						LiveListModel mLive = mLives.get(i);
						ViewLiveItem mLiveItemView = new ViewLiveItem(CommunityTeacherUserCenterActivity.this);
						if(mLive!=null){
							boolean hasUser = mLive.user!=null&&mLive.user.size()>0;
							// The first value is a fixed 1. The teacher name and source come from
							// the first entry of the live's user list, or are empty strings when
							// that list is null or empty.
							mLiveItemView.setData(1,mLive.type,mLive.icon,mLive.title,hasUser?mLive.user.get(0).nickname:"",hasUser?mLive.user.get(0).teach_source:"",mLive.start_time,mLive.live_tag,mLive.live_status);
							// The listener keeps the whole list plus the index, and it reads the
							// entry again when clicked.
							mLiveItemView.setOnClickListener(new OnLiveItemClickListener(mLives,i));
						}
						// A null entry still adds a blank item view, with no data and no click
						// listener.
						llLiveContent.addView(mLiveItemView);
					}
					rlLiveRoot.setVisibility(View.VISIBLE);
					//三个及以上时显示    点击跳出直播列表
					if(size>=3){
						ivTeacherList.setVisibility(View.VISIBLE);
					}else{
						ivTeacherList.setVisibility(View.GONE);
					}
				}else{
					rlLiveRoot.setVisibility(View.GONE);
				}
			}else{
				rlLiveRoot.setVisibility(View.GONE);
			}
			//填充 教师-->资讯
			llNewsContent.removeAllViews();
			if(datas.news!=null){
				if(datas.news.size()>0){
					rlNewsRoot.setVisibility(View.VISIBLE);
					for (int i=0;i<datas.news.size();i++){
						TeacherNewsModel mNew = datas.news.get(i);
						ViewTeacherNewsItem mNewsView = new ViewTeacherNewsItem(CommunityTeacherUserCenterActivity.this);
						// The thumbnail URL is formatted from the news id and 80dp converted to
						// pixels for the current screen, passed twice.
						mNewsView.setData(String.format(AppConstants.URL_NEWS_IMAGE,mNew.id, AppUtils.dip2px(80.0F, getApplicationContext()), AppUtils.dip2px(80.0F, getApplicationContext())),mNew.title,mNew.create_time);
						mNewsView.setOnClickListener(new OnNewItemClickListener(i,mNew.id));
						llNewsContent.addView(mNewsView);
					}
				}else{
					rlNewsRoot.setVisibility(View.GONE);
				}
			}else{
				rlNewsRoot.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The tvBack button goes through onBackPressed so that the attention change is also posted
		// when the user leaves through it.
		switch (v.getId()){
			case R.id.tvBack:
				onBackPressed();
				break;
			case R.id.tvAttention://关注
				if (TextUtils.isEmpty(mUserInfo.user_id)) {
					// With no logged-in user id, a login popup is centred on the llMyContent view
					// instead of changing the follow state.
					PopupWindow popupwindow = getLoginPop(ThirdLoginActivity.ThiredLoginSource_MyIndexLogin);
					popupwindow.showAtLocation(findViewById(R.id.llMyContent), Gravity.CENTER, 0, 0);
					popupwindow.update();
				}else{
					// The label text is the only record of the follow state. Any other text, such
					// as a label never set by updaPage, does nothing.
					if("关注".equals(tvAttention.getText().toString())){
						attentionUser(true);
					}else if("已关注".equals(tvAttention.getText().toString())){
						ConfirmDialog mConfirmDialog = new ConfirmDialog(this, R.style.mydialog_dialog);
						mConfirmDialog.setMessage("确定取消关注？");
						// This activity receives the confirmation in onCancelFocusClick, which
						// unfollows only for cancelType 1.
						mConfirmDialog.setListener(this);
						mConfirmDialog.show();
					}
				}
				break;
			case R.id.tvOptE://更多 或 收缩
				mExpandableTextView.toggle();
				break;
			case R.id.ivTeacherList://直播列表
				MobclickAgent.onEvent(getApplicationContext(), "live_list");
				Intent intent = new Intent(this, LiveListActivity.class);
				intent.putExtra("optType", 1);
				intent.putExtra("uid", see_user_id);
				startActivity(intent);
				break;
		}
	}

	@Override
	public void onETextViewState(int stateInt) {
		// 0 means the text needs no toggle and the button is hidden; 1 shows "展开更多" (show more); 2
		// shows "收缩" (collapse).
		switch (stateInt){
			case 0:
				tvOptE.setVisibility(View.GONE);
				break;
			case 1:
				tvOptE.setVisibility(View.VISIBLE);
				tvOptE.setText("展开更多");
				break;
			case 2:
				tvOptE.setVisibility(View.VISIBLE);
				tvOptE.setText("收缩");
				break;
		}
	}
	/**关注  或者 取消关注**/
	private void attentionUser(final boolean isAttend) {
		if(isAttend){
			MobclickAgent.onEvent(getApplicationContext(), "follow_teacher");
		}else{
			MobclickAgent.onEvent(getApplicationContext(), "cancel_teacher");
		}
		// The server call is delegated to AppUtils.changeAttention. Its raw JSON reply comes back
		// through the callback to setAttendResponse, together with the isAttend value captured
		// here.
		AppUtils.changeAttention(this,isAttend,see_user_id, new onAttendResponse() {
			@Override
			public void onAttended(String jsonString) {
				setAttendResponse(isAttend, jsonString);
			}
		});
	}
	protected void setAttendResponse(boolean isAttend, String jsonString) {
		StringResResponseModel mAddResponseModel;
		try {
			// A null result or a parse failure returns silently, so the label stays as it was and
			// no toast is shown.
			Gson mGson = new GsonBuilder().create();
			mAddResponseModel = mGson.fromJson(jsonString, StringResResponseModel.class);
			if (mAddResponseModel != null) {
			} else {
				return;
			}
		} catch (Exception e) {
			return;
		}

		if (!"0".equals(mAddResponseModel.errcode)) {
			ToastUtil.show(getApplicationContext(), mAddResponseModel.errmsg, 1000);
		} else {
			// Only a successful reply flips the label and updates AttentionManager under type "3"
			// for see_user_id, which keeps the shared follow list in step with the button.
			if(isAttend){//已关注
				tvAttention.setText("已关注");
				tvAttention.setBackgroundResource(R.drawable.rounded_rectangle_hasattention);
				AttentionManager.getInstance().addAttention("3","",see_user_id);
			}else{//关注
				tvAttention.setText("关注");
				tvAttention.setBackgroundResource(R.drawable.rounded_rectangle_attention);
				AttentionManager.getInstance().removeAttention("3",see_user_id);
			}
		}
	}
	/**取消关注 **/
	@Override
	public void onCancelFocusClick(int cancelType, int position) {
		switch (cancelType) {
			case 1:
				attentionUser(false);
				break;
		}
	}
	/**直播 点击 事件**/
	class OnLiveItemClickListener implements OnClickListener {
		private int position;
		private List<LiveListModel> mLives;

		public OnLiveItemClickListener(List<LiveListModel> mLives, int position) {
			this.position = position;
			this.mLives = mLives;
		}
		@Override
		public void onClick(View v) {
			// Guards against a -1 position and a null or empty list before reading the entry.
			if(position!=-1&&mLives!=null&&mLives.size()>0){
				// Only lives of type "1" open HandleQuestionActivity, with "zero" as both reply
				// ids; any other type shows a TipDialog instead.
				if("1".equals(mLives.get(position).type)){
					Intent intent = new Intent(CommunityTeacherUserCenterActivity.this, HandleQuestionActivity.class);
					intent.putExtra("post_id", mLives.get(position).post_id);
					intent.putExtra("post_title", "");
					intent.putExtra("intentReplyId", "zero");
					intent.putExtra("intentReplyReplyId", "zero");
					startActivity(intent);
				}else{
					TipDialog mTipDialog = new TipDialog(CommunityTeacherUserCenterActivity.this, R.style.mydialog_dialog);
					mTipDialog.show();
				}
			}
		}
	}
	/***资讯 点击 事件***/
	class OnNewItemClickListener implements OnClickListener {
		private int position;
		private String id;
		public OnNewItemClickListener(int position, String id) {
			this.position = position;
			this.id = id;
		}
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(CommunityTeacherUserCenterActivity.this,BrowserActivity.class);
			// The detail page URL is built from the news id alone.
			intent.putExtra("BROWSER_URL_INFO", String.format(AppConstants.URL_NEWS_DETAIL,id));
			intent.putExtra("SHARE_OPT_TYPE", 2);
			startActivity(intent);

		}
	}
	private void unRegisterListener() {
		// Each listener is detached only if its view was found; tvBack is looked up again here.
		if (tvOptE != null) {
			tvOptE.setOnClickListener(null);
		}
		if (tvAttention != null) {
			tvAttention.setOnClickListener(null);
		}
		if (ivTeacherList != null) {
			ivTeacherList.setOnClickListener(null);
		}
		findViewById(R.id.tvBack).setOnClickListener(null);
	}

	@Override
	protected void onDestroy() {
		try {
			// Any exception during cleanup is swallowed so that super.onDestroy always runs.
			unRegisterListener();
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The event is posted before the activity finishes, while tvAttention still holds the
		// final label.
		notifyAttentionChange();
		super.onBackPressed();
	}

	/**
	 * 通知关注列表状态已修改
	 */
	private void notifyAttentionChange() {
		// A caller that passed no attentionPosition gets the default -1, so no event is posted.
		int attentionPosition = getIntent().getIntExtra("attentionPosition", -1);
		if (attentionPosition != -1) {
			onAttentionStateEvent attentionEvent = new onAttentionStateEvent();
			attentionEvent.attentionPosition = attentionPosition;
			// If the label matches neither follow text, attentionIsFocus keeps its default value
			// and the event is still posted.
			if (tvAttention != null) {
				if (tvAttention.getText().toString().equals("关注")) {
					attentionEvent.attentionIsFocus = 0;
				} else if (tvAttention.getText().toString().equals("已关注")) {
					attentionEvent.attentionIsFocus = 1;
				}
			}
			EventBus.getDefault().post(attentionEvent);
		}
	}
}
