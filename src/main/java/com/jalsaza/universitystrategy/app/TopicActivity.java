/*
 * Shows the question-and-answer index: a pull-to-refresh list of question cards plus a summary of
 * the user's own question and reply counts with an unread badge. The screen starts on a loading
 * layout; the real layout, listeners and EventBus subscriptions are only set up when the host
 * calls InitIndexData(3) while no response exists. initData builds a paged URL from the number of
 * cards already shown, fetches it through mBaseHttpClient or, when offline, reads the cached body
 * for that URL, and setResponse parses the body and appends cards. isLoading blocks overlapping
 * requests; it is set in the request's onStart and cleared in onFinsh. Topic-change events reload
 * from the top, and push events refresh the unread badge.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import de.greenrobot.event.EventBus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jalsaza.universitystrategy.BaseInfo.VolleyInterFace;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.BaseInfo.mBaseHttpClient;
import com.jalsaza.universitystrategy.Constant;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.EventBusModel.onPushTopicEvent;
import com.jalsaza.universitystrategy.model.EventBusModel.onTopicChangedEvent;
import com.jalsaza.universitystrategy.model.MyInterface.IIndexViewPagerInitData;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.TopicIndexInfoResponseModel;
import com.jalsaza.universitystrategy.model.usuallyModel.PostsBasicInfoModel;
import com.jalsaza.universitystrategy.util.Utility;
import com.jalsaza.universitystrategy.util.mDataBaseHelper;
import com.jalsaza.universitystrategy.widget.CustomPullToRefreshScrollView;
import com.jalsaza.universitystrategy.widget.CustomToast;
import com.jalsaza.universitystrategy.widget.RoundedImageView;

public class TopicActivity extends mBaseActivity implements View.OnClickListener,IIndexViewPagerInitData{
	private CustomPullToRefreshScrollView src_data;
	private LinearLayout llList,llMyInfo;
	private TextView tvMyquestion_sum,tvMyreply_sum,tvMyQuestionPushIocn;
	
	private boolean isLoading = false;
	/**
	 * Stays null until a body parses; onError resets it to null, and while it is null
	 * InitIndexData(3) rebuilds the layout.
	 */
	TopicIndexInfoResponseModel response = null;
	private View loadingView=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Placeholder layout kept until InitIndexData swaps in the real content view.
		loadingView = View.inflate(this, R.layout.activity_loading, null);
		setContentView(loadingView);
		super.onCreate(savedInstanceState);
		MainActivity.addMonitort(this);
	}
	
	private void initLayout() {
		src_data = (CustomPullToRefreshScrollView) findViewById(R.id.src_data);
		// BOTH lets pull-down reload from the start and pull-up fetch the next page.
		src_data.setMode(PullToRefreshBase.Mode.BOTH);
		
		llList = (LinearLayout) findViewById(R.id.llList);
		
		llMyInfo = (LinearLayout) findViewById(R.id.llMyInfo);
		tvMyquestion_sum=(TextView) findViewById(R.id.tvMyquestion_sum);
		tvMyreply_sum=(TextView) findViewById(R.id.tvMyreply_sum);
		tvMyQuestionPushIocn=(TextView) findViewById(R.id.tvMyQuestionPushIocn);
	}
	
	private void initListener() {
		findViewById(R.id.tvAsk).setOnClickListener(this);
		findViewById(R.id.rlMyquestion_sum).setOnClickListener(this);
		findViewById(R.id.llMyreply_sum).setOnClickListener(this);
		src_data.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase refreshView) {
				if (!isLoading)
					initData(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				if (!isLoading)
					initData(false);
			}
		});
	}
	
	/**
	 * The offset is the number of cards already shown: with 20 cards, a pull-up formats the URL
	 * with 20, while a pull-down clears the list and uses 0.
	 */
	private void initData(final boolean isHeader) {
		if (isLoading)
			return;
		int break_count;
		if (isHeader) {
			llList.removeAllViews();
			break_count = 0;
		} else {
			break_count = llList.getChildCount();
		}
			
		final String urlStr = String.format(Constant.URL_GET_QUESTION_ANSWER_INDEX,
				break_count);
		// The cache is keyed by the full URL, so offline paging only finds bodies for offsets
		// fetched earlier; the refresh indicator is closed here because no request callbacks will
		// run.
		if (!Utility.isNetWorkEnabled(getApplicationContext())) {
			loadDataByCache(urlStr, isHeader);
			src_data.onRefreshComplete();
		} else {
			mBaseHttpClient.HttpGet(urlStr, new VolleyInterFace() {
				
				@Override
				public void onStart() {
					// A pull gesture already shows its own refresh indicator, so the progress tip
					// appears only for refreshes started in code.
					if (src_data.getState() != PullToRefreshBase.State.REFRESHING){
						getStatusTip().showProgress();
					}
					isLoading = true;
				}
				
				@Override
				public void onResponse(String content) {
					InterfaceResponseBase interFaceResponse = null;
					try {						
						interFaceResponse = gson.fromJson(content, InterfaceResponseBase.class);
					} catch (Exception e) {
						CustomToast.makeText(getApplicationContext(), R.string.info_json_error, 1000);
						return;
					}

					// errcode "0" means success; any other value shows the server's errmsg and
					// leaves the list as it was.
					if (!"0".equals(interFaceResponse.errcode)) {
						CustomToast.makeText(getApplicationContext(), interFaceResponse.errmsg, 1000);
					}else{						
						try {
							// If building the cards fails, onError empties the list and drops the
							// response, so a half-built page is not kept.
							setResponse(content,isHeader);
						} catch (Exception e) {
							CustomToast.makeText(getApplicationContext(), R.string.info_loaddata_error,1000);
							onError();
						}
						try {
							// Stores the raw body under its URL for loadDataByCache; a cache write
							// failure is ignored.
							mDataBaseHelper.getDBInstance(getApplicationContext()).AddInterFaceCache(urlStr, content);
						} catch (Exception e) {
						}
					}
				}
				
				@Override
				public void onErrorResponse(VolleyError response) {
					CustomToast.makeText(getApplicationContext(), R.string.connect_server_fail,
							1000);
					
				}
				
				@Override
				public void onFinsh() {
					src_data.onRefreshComplete();
					getStatusTip().hideProgress();
					isLoading = false;
				}
			});
		}
	}
	
	private void loadDataByCache(String interfaceURL, boolean isHeader) {
		String content = mDataBaseHelper.getDBInstance(getApplicationContext())
				.GetInterFaceCache(interfaceURL);
		if (!TextUtils.isEmpty(content))
			setResponse(content, isHeader);
	}
	
	/**
	 * Parses the body, updates the summary block, then appends one card per question; an
	 * unparsable body shows a JSON-error toast and changes nothing.
	 */
	private void setResponse(String content, boolean isHeader) {
		try {
			response = gson.fromJson(content, TopicIndexInfoResponseModel.class);
		} catch (Exception e) {
			CustomToast.makeText(getApplicationContext(), R.string.info_json_error,
					1000);
			return;
		}
		if(response==null)
			return;
		
		
		// Users whose is_complete is "1" never see the summary; the same value makes the ask
		// button open a login popup.
		if("1".equals(mUserInfo.is_complete)){
			llMyInfo.setVisibility(android.view.View.GONE);
		}else{
			// The summary is hidden when both counts are "0"; the unread badge is only read when a
			// user_id is present.
			if("0".equals(response.res.myask_sum)&&"0".equals(response.res.myreply_sum)){
				llMyInfo.setVisibility(android.view.View.GONE);
			}else{
				llMyInfo.setVisibility(android.view.View.VISIBLE);
				tvMyquestion_sum.setText(response.res.myask_sum);
				tvMyreply_sum.setText(response.res.myreply_sum);
				if (!TextUtils.isEmpty(mUserInfo.user_id)) {
					showUnReadQuestion();
				}
			}
		}
		
		int counts = response.res.question_list.size();
		for (int i = 0; i < counts; i++) {
			PostsBasicInfoModel postsBasicInfoModel=response.res.question_list.get(i);
			// Copied into a final local so each card's click listener opens the detail screen for
			// its own question.
			final String question_id=postsBasicInfoModel.question_id;
			View viewItem = View.inflate(getApplicationContext(), R.layout.view_topic_question_item, null);
			RoundedImageView riAsk_user_iconn=(RoundedImageView) viewItem.findViewById(R.id.riAsk_user_iconn);
			TextView tvAsk_user_name=(TextView) viewItem.findViewById(R.id.tvAsk_user_name);
			TextView tvAsk_user_desc=(TextView) viewItem.findViewById(R.id.tvAsk_user_desc);
			TextView tvQuestion_title=(TextView) viewItem.findViewById(R.id.tvQuestion_title);
			TextView tvQuestion_time=(TextView) viewItem.findViewById(R.id.tvQuestion_time);
			TextView tvReply_num=(TextView) viewItem.findViewById(R.id.tvReply_num);
			
			Utility.setUserHeaderIcon(riAsk_user_iconn, postsBasicInfoModel.ask_user_icon);
			tvAsk_user_name.setText(postsBasicInfoModel.ask_user_name);
			if(TextUtils.isEmpty(postsBasicInfoModel.ask_user_desc)){
				tvAsk_user_desc.setVisibility(android.view.View.GONE);
			}else{
				tvAsk_user_desc.setVisibility(android.view.View.VISIBLE);
				tvAsk_user_desc.setText(postsBasicInfoModel.ask_user_desc);
			}
			tvQuestion_title.setText(postsBasicInfoModel.question_title);
			tvQuestion_time.setText(postsBasicInfoModel.question_time);			
			tvReply_num.setText(postsBasicInfoModel.reply_num);
			
			viewItem.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent(TopicActivity.this,TopicPostsInfoActivity.class);
					intent.putExtra(TopicPostsInfoActivity.TOPIC_POSTSINFO_ID_FLAG, question_id);
					startActivity(intent);
				}
			});
			
			llList.addView(viewItem);
		}
		// On a pull-up, once the card count equals the server total (for example 45 cards and
		// total "45"), a "no more" toast is shown.
		if(!isHeader&&(llList.getChildCount()==Integer.parseInt(response.res.total))){
			CustomToast.makeText(getApplicationContext(),
					getString(R.string.info_nomore_string), 1000);
		}			
	}
	
	private void onError() {
		try {
			response = null;
			llList.removeAllViews();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Subscribes these two handler methods by name; any registration error is ignored.
	 */
	private void initEventBus() {
		try {
			EventBus.getDefault().register(this,"onTopicChangedEvent");
			EventBus.getDefault().register(this,"onPushTopicEvent");
		} catch (Exception e) {
		}
	}
	
	/**
	 * Any non-null topic-change event reloads the list from offset 0.
	 */
	public void onTopicChangedEvent(
			onTopicChangedEvent eventModel) {
		if (eventModel == null)
			return;
		initData(true);
	}
	
	
	/**
	 * Both branches refresh the badge, so every push event, including a null one, ends in
	 * showUnReadQuestion.
	 */
	public void onPushTopicEvent(
			onPushTopicEvent eventModel) {
		if (eventModel == null ||!eventModel.isShowStyle||TextUtils.isEmpty(mUserInfo.user_id)){
			showUnReadQuestion();
		}else{
			showUnReadQuestion();
		}
	}
	
	
	/**
	 * Reads the unread count for the current user from the local database; 0 hides the badge and
	 * resets its text.
	 */
	private void showUnReadQuestion() {
		int questionCounts = mDataBaseHelper.getDBInstance(getApplicationContext())
				.getTopicUnReadQuestionCouns(mUserInfo.user_id);
		if (questionCounts != 0) {
			tvMyQuestionPushIocn.setText(questionCounts + "");
			tvMyQuestionPushIocn.setVisibility(android.view.View.VISIBLE);
		} else {
			tvMyQuestionPushIocn.setText("0");
			tvMyQuestionPushIocn.setVisibility(android.view.View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intentItem=null;
		switch (v.getId()) {
		case R.id.rlMyquestion_sum:
			intentItem=new Intent(TopicActivity.this,TopicAboutMyActivity.class);
			intentItem.putExtra(TopicAboutMyActivity.TOPIC_ABOUTMY_TYPE, TopicAboutMyActivity.TOPIC_ABOUTMY_TYPE_MYQUESTION);
			break;
		case R.id.llMyreply_sum:
			intentItem=new Intent(TopicActivity.this,TopicAboutMyActivity.class);
			intentItem.putExtra(TopicAboutMyActivity.TOPIC_ABOUTMY_TYPE, TopicAboutMyActivity.TOPIC_ABOUTMY_TYPE_MYANSWER);
			break;
		case R.id.tvAsk:
			// A user with is_complete "1" gets the login popup centred on llTopicContent and
			// returns early, so the release screen is not opened.
			if("1".equals(getUserInfo().is_complete)){
				PopupWindow pop=getLoginPop(ThirdLoginActivity.ThiredLoginSource_Release);
				pop.showAtLocation(findViewById(R.id.llTopicContent), Gravity.CENTER, 0, 0);
				pop.update();
				return;
			}
			
			intentItem=new Intent(TopicActivity.this,ReleaseQuestionActivity.class);
			break;
		default:
			break;
		}
		if(intentItem!=null){
			startActivity(intentItem);
		}
	}
	
	@Override
	protected void onDestroy() {
		try {
			EventBus.getDefault().unregister(this);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// While progress is showing, back cancels the HTTP request instead of leaving; otherwise
		// it hands back to a MainActivity parent or finishes.
		if(getStatusTip().isShowing()){
			getStatusTip().hideProgress();
			mBaseHttpClient.StopHttpRequest();
		}else{
			src_data.onRefreshComplete();
			if (getParent() instanceof MainActivity) {
				((MainActivity) getParent()).onBackPressed();
			} else {
				finish();
			}
		}
	}
	
	@Override
	public void InitIndexData(int position) {
		if (response == null) {
			if (position == 3) {
				if (loadingView != null){
					loadingView = null;				
				}
				setContentView(R.layout.avtivity_topic);
				initLayout();
				initListener();
				initEventBus();
				isLoading = false;
				initData(true);
			}
		}		
	}
}
