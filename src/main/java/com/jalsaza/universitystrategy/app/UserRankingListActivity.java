/*
 * Shows two user ranking boards, one for received likes (获赞) and one for posts (发帖), each as a
 * four-page pager that does not swipe, with four tabs indexed 0 to 3 above each board. The shared
 * field optType (0 or 1) records which board is active, and tab clicks move the underline and
 * pager of that board only. onCreate runs init, initLayout, initListener and initData in that
 * order, because the listener and data steps dereference the view fields that initLayout binds.
 * Every page is a ViewRankingList that loads itself from the board type, a page value taken from
 * vpList, and the current user's id.
 */
package com.jalsaza.universitystrategy.app;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.util.LogUtil;
import com.jalsaza.universitystrategy.widget.NoScrollViewPager;
import com.jalsaza.universitystrategy.widget.ViewRankingList;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class UserRankingListActivity extends mBaseActivity implements
		View.OnClickListener {
	private Button btCancel;

	private LinearLayout llGoodRankContent;
	private LinearLayout llPostRankContent;
	private TextView tvGoodRankingName;
	private TextView tvPostRankingName;
	private RelativeLayout rlGoodHour;
	private RelativeLayout rlGoodDay;
	private RelativeLayout rlGoodWeek;
	private RelativeLayout rlGoodYear;
	private TextView goodHour;
	private TextView goodDay;
	private TextView goodWeek;
	private TextView goodYear;
	private View hourLine1;
	private View dayLine1;
	private View weekLine1;
	private View yearLine1;
	private RelativeLayout rlPostHour;
	private RelativeLayout rlPostDay;
	private RelativeLayout rlPostWeek;
	private RelativeLayout rlPostYear;
	private TextView postHour;
	private TextView postDay;
	private TextView postWeek;
	private TextView postYear;
	private View hourLine2;
	private View dayLine2;
	private View weekLine2;
	private View yearLine2;
	
	/**
	 * Both pagers have swiping turned off in initLayout, so the page changes only through
	 * setCurrentItem calls from tab clicks.
	 */
	private NoScrollViewPager vpGoodPostContent;
	private NoScrollViewPager vpSendtPostContent;
	//获赞
	private MyGoodPagerAdapter mGoodAdapter;
	//发帖
	private MyPostPagerAdapter mPostAdapter;
	/**
	 * Holds the values 1 to 4, one per page; its size is the page count of both adapters, and each
	 * value is passed as the second argument of ViewRankingList.reload.
	 */
	private List<Integer> vpList;//vp数据
	/**
	 * Changed only by changeRankingType; changeTopTabLineState and setChangeRanking both read it
	 * to decide which board a tab index applies to.
	 */
	private int optType;//操作类型，0，获赞，1，发帖
	private String userid;//用户id
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rankinglist);
		init();
		initIntnetData();
		initLayout();
		initListener();
		initData();
	}

	private void init(){
		optType = 0;
		// Taken from mUserInfo in the base activity and passed unchanged to every page reload.
		userid = mUserInfo.user_id;
	}
	
	private void initData(){
		// The list is filled before the adapters are attached, so each pager sees a count of 4 on
		// its first layout pass.
		vpList = new ArrayList<Integer>();
		vpList.add(1);
		vpList.add(2);
		vpList.add(3);
		vpList.add(4);	
		mGoodAdapter = new MyGoodPagerAdapter();
		mPostAdapter = new MyPostPagerAdapter();
		vpGoodPostContent.setAdapter(mGoodAdapter);
		vpSendtPostContent.setAdapter(mPostAdapter);
		// Index 0 is underlined on both boards to match the pagers, which start on item 0.
		hourLine1.setVisibility(View.VISIBLE);
		dayLine1.setVisibility(View.INVISIBLE);
		weekLine1.setVisibility(View.INVISIBLE);
		yearLine1.setVisibility(View.INVISIBLE);	
		hourLine2.setVisibility(View.VISIBLE);
		dayLine2.setVisibility(View.INVISIBLE);
		weekLine2.setVisibility(View.INVISIBLE);
		yearLine2.setVisibility(View.INVISIBLE);	
	}
	
	/**
	 * Only the TextViews receive clicks; the rl* containers around them get no listener and are
	 * not used after binding.
	 */
	private void initListener() {
		btCancel.setOnClickListener(this);
		goodHour.setOnClickListener(this);
		goodDay.setOnClickListener(this);
		goodWeek.setOnClickListener(this);
		goodYear.setOnClickListener(this);
		postHour.setOnClickListener(this);
		postDay.setOnClickListener(this);
		postWeek.setOnClickListener(this);
		postYear.setOnClickListener(this);
		tvGoodRankingName.setOnClickListener(this);
		tvPostRankingName.setOnClickListener(this);			
	}

	private void initLayout() {
		vpGoodPostContent = (NoScrollViewPager) findViewById(R.id.vpGoodPostContent);
		vpGoodPostContent.setNoScroll(true);
		vpSendtPostContent = (NoScrollViewPager) findViewById(R.id.vpSendtPostContent);
		vpSendtPostContent.setNoScroll(true);
		
		btCancel = (Button) findViewById(R.id.btCancel);
		goodHour = (TextView) findViewById(R.id.goodHour);
		goodDay = (TextView) findViewById(R.id.goodDay);
		goodWeek = (TextView) findViewById(R.id.goodWeek);
		goodYear = (TextView) findViewById(R.id.goodYear);
		postHour = (TextView) findViewById(R.id.postHour);
		postDay = (TextView) findViewById(R.id.postDay);
		postWeek = (TextView) findViewById(R.id.postWeek);
		postYear = (TextView) findViewById(R.id.postYear);		
		tvGoodRankingName = (TextView) findViewById(R.id.tvGoodRankingName);
		tvPostRankingName = (TextView) findViewById(R.id.tvPostRankingName);
		llGoodRankContent = (LinearLayout) findViewById(R.id.llGoodRankContent);
		llPostRankContent = (LinearLayout) findViewById(R.id.llPostRankContent);
		rlGoodHour = (RelativeLayout) findViewById(R.id.rlGoodHour);
		rlGoodDay = (RelativeLayout) findViewById(R.id.rlGoodDay);
		rlGoodWeek = (RelativeLayout) findViewById(R.id.rlGoodWeek);
		rlGoodYear = (RelativeLayout) findViewById(R.id.rlGoodYear);
		rlPostHour = (RelativeLayout) findViewById(R.id.rlPostHour);
		rlPostDay = (RelativeLayout) findViewById(R.id.rlPostDay);
		rlPostWeek = (RelativeLayout) findViewById(R.id.rlPostWeek);
		rlPostYear = (RelativeLayout) findViewById(R.id.rlPostYear);
		hourLine1 = findViewById(R.id.hourLine1);
		dayLine1 = findViewById(R.id.dayLine1);
		weekLine1 = findViewById(R.id.weekLine1);
		yearLine1 = findViewById(R.id.yearLine1);
		hourLine2 = findViewById(R.id.hourLine2);
		dayLine2 = findViewById(R.id.dayLine2);
		weekLine2 = findViewById(R.id.weekLine2);
		yearLine2 = findViewById(R.id.yearLine2);
	}

	private void initIntnetData() {

	}

	@Override
	public void onClick(View v) {
		// The two board-name views switch boards, and each tab maps to index 0 to 3 (goodHour and
		// postHour to 0, up to goodYear and postYear to 3); only the like-board tabs also record
		// an analytics event through MobclickAgent.
		switch (v.getId()) {
		case R.id.btCancel:
			finish();
			break;
		case R.id.tvGoodRankingName://获赞
			changeRankingType(0);
			break;
		case R.id.tvPostRankingName://发帖
			changeRankingType(1);
			break;
		case R.id.goodHour:
			changeTopTabState(0);
			MobclickAgent.onEvent(getApplicationContext(),
					"rank_person_hour");
			break;
		case R.id.goodDay:
			changeTopTabState(1);
			MobclickAgent.onEvent(getApplicationContext(),
					"rank_person_day");
			break;
		case R.id.goodWeek:
			changeTopTabState(2);
			MobclickAgent.onEvent(getApplicationContext(),
					"rank_person_week");
			break;
		case R.id.goodYear:
			changeTopTabState(3);
			MobclickAgent.onEvent(getApplicationContext(),
					"rank_person_all");
			break;
		case R.id.postHour:
			changeTopTabState(0);
			break;
		case R.id.postDay:
			changeTopTabState(1);
			break;
		case R.id.postWeek:
			changeTopTabState(2);
			break;
		case R.id.postYear:
			changeTopTabState(3);
			break;
		default:
			break;
		}
	}
	//改变顶部状态
	private void changeTopTabState(int position) {
		changeTopTabLineState(position);
		setChangeRanking(position);
	}
	//改变tab状态
	private void changeTopTabLineState(int position){
		switch (position) {
		case 0:
			if (optType == 0) {
				hourLine1.setVisibility(View.VISIBLE);
				dayLine1.setVisibility(View.INVISIBLE);
				weekLine1.setVisibility(View.INVISIBLE);
				yearLine1.setVisibility(View.INVISIBLE);	
			}else if(optType == 1){
				hourLine2.setVisibility(View.VISIBLE);
				dayLine2.setVisibility(View.INVISIBLE);
				weekLine2.setVisibility(View.INVISIBLE);
				yearLine2.setVisibility(View.INVISIBLE);	
			}
			break;
		case 1:
			if (optType == 0) {
				hourLine1.setVisibility(View.INVISIBLE);
				dayLine1.setVisibility(View.VISIBLE);
				weekLine1.setVisibility(View.INVISIBLE);
				yearLine1.setVisibility(View.INVISIBLE);	
			}else if(optType == 1){
				hourLine2.setVisibility(View.INVISIBLE);
				dayLine2.setVisibility(View.VISIBLE);
				weekLine2.setVisibility(View.INVISIBLE);
				yearLine2.setVisibility(View.INVISIBLE);	
			}
			break;
		case 2:
			if (optType == 0) {
				hourLine1.setVisibility(View.INVISIBLE);
				dayLine1.setVisibility(View.INVISIBLE);
				weekLine1.setVisibility(View.VISIBLE);
				yearLine1.setVisibility(View.INVISIBLE);	
			}else if(optType == 1){
				hourLine2.setVisibility(View.INVISIBLE);
				dayLine2.setVisibility(View.INVISIBLE);
				weekLine2.setVisibility(View.VISIBLE);
				yearLine2.setVisibility(View.INVISIBLE);	
			}
			break;
		case 3:
			if (optType == 0) {
				hourLine1.setVisibility(View.INVISIBLE);
				dayLine1.setVisibility(View.INVISIBLE);
				weekLine1.setVisibility(View.INVISIBLE);
				yearLine1.setVisibility(View.VISIBLE);	
			}else if(optType == 1){
				hourLine2.setVisibility(View.INVISIBLE);
				dayLine2.setVisibility(View.INVISIBLE);
				weekLine2.setVisibility(View.INVISIBLE);
				yearLine2.setVisibility(View.VISIBLE);	
			}
			break;

		default:
			break;
		}
	}
	
	//设置排行数据
	private void setChangeRanking(int position){
		if (optType == 0) {//获赞
			vpGoodPostContent.setCurrentItem(position);
		}else if(optType == 1){//发帖排行
			vpSendtPostContent.setCurrentItem(position);
		}
	}
	
	//改变排行类型
	private void changeRankingType(int type){
		switch (type) {
		case 0:// 获赞
			llGoodRankContent.setVisibility(View.VISIBLE);
			llPostRankContent.setVisibility(View.GONE);
			optType = 0;
			changeRankTypeSelected(0);
			break;
		case 1:// 发帖
			llGoodRankContent.setVisibility(View.GONE);
			llPostRankContent.setVisibility(View.VISIBLE);
			optType = 1;
			changeRankTypeSelected(1);
			break;
		default:
			break;
		}
	}
	//改变排行类型选中状态
	private void changeRankTypeSelected(int type){
		switch (type) {
		case 0:
			tvGoodRankingName
					.setBackgroundResource(R.drawable.rankingborder_left_selected);
			tvPostRankingName
					.setBackgroundResource(R.drawable.rankingborder_right_unselected);
			tvGoodRankingName.setTextColor(Color.WHITE);
			tvPostRankingName.setTextColor(0xff48c8f7);
			break;
		case 1:
			tvGoodRankingName
					.setBackgroundResource(R.drawable.rankingborder_left_unselected);
			tvPostRankingName
					.setBackgroundResource(R.drawable.rankingborder_right_selected);
			tvPostRankingName.setTextColor(Color.WHITE);
			tvGoodRankingName.setTextColor(0xff48c8f7);
			break;
		default:
			break;
		}
	}
	

	/**
	 * Each view is null-checked because onDestroy can run before initLayout has bound every field.
	 */
	private void unRegisterListener() {
		if (btCancel != null) {
			btCancel.setOnClickListener(null);
		}
		if (goodHour != null) {
			goodHour.setOnClickListener(null);
		}
		if (goodDay != null) {
			goodDay.setOnClickListener(null);
		}
		if (goodWeek != null) {
			goodWeek.setOnClickListener(null);
		}
		if (goodYear != null) {
			goodYear.setOnClickListener(null);
		}
		if (postHour != null) {
			postHour.setOnClickListener(null);
		}
		if (postDay != null) {
			postDay.setOnClickListener(null);
		}
		if (postWeek != null) {
			postWeek.setOnClickListener(null);
		}
		if (postYear != null) {
			postYear.setOnClickListener(null);
		}
		if (tvGoodRankingName != null) {
			tvGoodRankingName.setOnClickListener(null);
		}
		if (tvPostRankingName != null) {
			tvPostRankingName.setOnClickListener(null);
		}
	}

	@Override
	protected void onDestroy() {
		try {
			unRegisterListener();
			RequestManager.cancelAll();
		} catch (Exception e) {

		}
		System.gc();
		super.onDestroy();
	}

	/**
	 * 点赞排行适配器
	 * */
	class MyGoodPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Returns 0 until initData creates vpList, and 4 after that.
			return vpList == null ? 0 : vpList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so identity comparison is
			// enough.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
			LogUtil.log("item--"+position);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			ViewRankingList rankingGoodView = new ViewRankingList(
					UserRankingListActivity.this);
			rankingGoodView.reload(optType, vpList.get(position),userid);
			((ViewPager) container).addView(rankingGoodView);
		
			return rankingGoodView;
		}

	}

	/**
	 * 发帖排行适配器
	 * */
	class MyPostPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return vpList == null ? 0 : vpList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			ViewRankingList rankingPostView = new ViewRankingList(
					UserRankingListActivity.this);
			rankingPostView.reload(1, vpList.get(position),userid);
			((ViewPager) container).addView(rankingPostView);

			return rankingPostView;
		}
	}
	
}
