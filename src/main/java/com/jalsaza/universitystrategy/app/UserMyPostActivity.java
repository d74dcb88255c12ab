/*
 * Shows two tabs of the user's forum posts, one for sent posts and one for replies. Each tab is a
 * ViewUserMyPostList page inside a ViewPager that has swiping switched off. Pages are built by
 * MyPagerAdapter from a type code (0 sent, 1 replied), the intent's user_id and a width worked out
 * in init. Tab clicks in onClick switch the indicator views and the current page together.
 * onCreate runs init and initIntnetData before initData creates the adapter, so the width and
 * user_id are set before any page is built.
 */
package com.jalsaza.universitystrategy.app;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.widget.MyAppTitle;
import com.jalsaza.universitystrategy.widget.NoScrollViewPager;
import com.jalsaza.universitystrategy.widget.ViewUserMyPostList;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心 我的帖子
 * 
 * 
 */
public class UserMyPostActivity extends mBaseActivity implements
		View.OnClickListener {
	
	/**
	 * Read from the intent and handed to each page; never taken from a logged-in account here.
	 */
	private String user_id;
	private NoScrollViewPager vpPostContent;
	/**
	 * Position i in the pager shows the page type vpList.get(i); getCount is its size.
	 */
	private List<Integer> vpList ;
	private MyPagerAdapter mAdapter;
	/**
	 * Screen width minus 26 dp in pixels; on a 1080 px screen where 26 dp is 78 px this gives
	 * 1002.
	 */
	private int screenWidth = 0;
	private TextView tvMyRpleyPost,tvMySendPost;
	private View view1,view2;
	
	private MyAppTitle mNewAppTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_mypost);
		init();
		initIntnetData();
		initLayout();
		setMyAppTitle();
		initListener();
		initData();
	}
	
	 private void setMyAppTitle(){
	    	mNewAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
			mNewAppTitle.initViewsVisible(false, true, true, false,true);
			
		    
			mNewAppTitle.setAppTitle("我的帖子");
			mNewAppTitle.setRightButton(true, AppConstants.TITLE_RIGHT_TEXT, 0);
			mNewAppTitle.setLeftButton(-1, -1, "返回");
	       mNewAppTitle.setOnLeftButton2ClickListener(new MyAppTitle.OnLeftButton2ClickListener() {
				
				@Override
				public void onLeftButton2Click(View v) {
					onBackPressed();
				}
			});
	}

	/**
	 * 初始化传递过来的值
	 */
	private void initIntnetData(){
		user_id = getIntent().getStringExtra("user_id");
	}
	
	/**
	 * 初始化变量
	 */
	private void init() {
		screenWidth = AppUtils.getScreenWidth(this) - AppUtils.dip2px(26.0F, this);
	}

	/**
	 * 初始化布局参数
	 */
	private void initLayout() {
		vpPostContent = (NoScrollViewPager) findViewById(R.id.vpPostContent);
		// With scrolling turned off, pages change only through setCurrentItem in onClick.
		vpPostContent.setNoScroll(true);
		tvMySendPost = (TextView) findViewById(R.id.tvMySendPost);
		tvMyRpleyPost = (TextView) findViewById(R.id.tvMyRpleyPost);
		view1 = findViewById(R.id.view1);
		view2 = findViewById(R.id.view2);
		// The first tab's indicator starts visible to match page 0, which the pager shows first.
		view1.setVisibility(View.VISIBLE);
		view2.setVisibility(View.GONE);
	}

	private void initListener() {
		findViewById(R.id.RlMyReply).setOnClickListener(this);
		findViewById(R.id.RlMyPost).setOnClickListener(this);
		tvMyRpleyPost.setOnClickListener(this);
		tvMySendPost.setOnClickListener(this);
	}

	private void initData() {
		vpList = new ArrayList<Integer>();
		//0 我发出的帖子 1 我回复的帖子
		vpList.add(0);
		vpList.add(1);
		mAdapter = new MyPagerAdapter();
		vpPostContent.setAdapter(mAdapter);
	}

	class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return vpList == null ? 0 : vpList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so identity is the right test.
			return view == object;
		}

		/**
		 * Removes the page view; if that position comes back, instantiateItem builds a new
		 * ViewUserMyPostList.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			((ViewPager) container)
					.removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			ViewUserMyPostList view = new ViewUserMyPostList(UserMyPostActivity.this);
			view.setParams(vpList.get(position),user_id,screenWidth);
			((ViewPager) container).addView(view);
			return view;
		}
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Either the reply area or its text shows view2, hides view1, and moves to page 1; the
		// post area or its text does the reverse with page 0.
		case R.id.RlMyReply:
		case R.id.tvMyRpleyPost:
			MobclickAgent.onEvent(
					getApplicationContext(),
					"my_reply_tab");
			view1.setVisibility(View.GONE);
			view2.setVisibility(View.VISIBLE);
			vpPostContent.setCurrentItem(1);
			break;
		case R.id.RlMyPost:
		case R.id.tvMySendPost:
			MobclickAgent.onEvent(
					getApplicationContext(),
					"my_thread");
			view1.setVisibility(View.VISIBLE);
			view2.setVisibility(View.GONE);
			vpPostContent.setCurrentItem(0);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Listeners are cleared before requests are cancelled; exceptions are ignored so
		// super.onDestroy still runs.
		try {
			unRegisterListener();
			RequestManager.cancelAll();
		} catch (Exception e) {
		}
		System.gc();
		super.onDestroy();
	}

	private void unRegisterListener() {
		findViewById(R.id.RlMyReply).setOnClickListener(null);
		findViewById(R.id.RlMyPost).setOnClickListener(null);
		// Guarded because these fields are null until initLayout has run.
		if(tvMyRpleyPost != null)
		tvMyRpleyPost.setOnClickListener(null);
		if(tvMySendPost != null)
		tvMySendPost.setOnClickListener(null);
	}
}
