/*
 * Shows the user's own questions and own answers as two swipeable pages, each page being the
 * window of a separate list activity run inside this one through a LocalActivityManager. onCreate
 * first reads the intent extras for the starting page and for whether the screen was opened from a
 * push, then finds views, wires listeners and builds the pager. The two header tabs and the pager
 * stay in step: tapping a tab and swiping both end in openXiaoHua or openXiaoCao, which restyle
 * the tabs and move the pager. On back, a screen opened from a push returns through MainActivity
 * instead of simply finishing.
 */
package com.jalsaza.universitystrategy.app;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.MainActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.EverydayListResModel;
import com.jalsaza.universitystrategy.widget.ToastUtil;

import java.util.ArrayList;

/**关于我的问答列表*/
public class TopicAboutMyActivity extends mBaseActivity implements
		View.OnClickListener,ViewPager.OnPageChangeListener {
	
	/**
	 * Replaced in initIntentData by the extra under TOPIC_OPERATE_TYPE, or by "noPush" when that
	 * extra is absent; onBackPressed only treats "isPush" specially.
	 */
	public String operateType="noPush";//记录是否通过推送进入，若是则返回键需要推送至首页
	/**
	 * Intent extra key for the starting page; loadData opens page 0 for "0" and page 1 for any
	 * other value.
	 */
	public static String TOPIC_ABOUTMY_TYPE="TOPIC_ABOUTMY_TYPE";
	public static String TOPIC_ABOUTMY_TYPE_MYQUESTION="0";
	public static String TOPIC_ABOUTMY_TYPE_MYANSWER="1";
	
	/**
	 * The extra key here is the literal "push", while TOPIC_ABOUTMY_TYPE_PUSH is the value that
	 * makes back navigation go to MainActivity.
	 */
	public static String TOPIC_OPERATE_TYPE="push";
	public static String TOPIC_ABOUTMY_TYPE_PUSH="isPush";
	
	private ViewPager vpContent;
	private ArrayList<View> lisView;	

	private EverydayListResModel response=null;	
	
	private TextView tvMyQuestion,tvMyAnswer;
	private String type=TOPIC_ABOUTMY_TYPE_MYQUESTION;
	
	/**
	 * Runs the embedded list activities; created in single mode and fed the saved state in
	 * onCreate before any child is started.
	 */
	private LocalActivityManager manager = null; 	
	boolean isLoading = false;
	private int total = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		manager=new LocalActivityManager(this, true);  
		manager.dispatchCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_aboutme);
		super.onCreate(savedInstanceState);
		
		initIntentData();
		
		initLayout();
		initListener();
		initData();
	}
		
	@Override
	public void onBackPressed() {
		if(lisView!=null){
			for(int i=0;i<lisView.size();i++){
				lisView.remove(i);
			}
		}
		if(operateType==null){
			finish();
		}else{
			// Passes MainActivity its own push marker so it can be told the user came from this
			// push screen; every other value only finishes.
			if(operateType.equals("isPush")){
				Intent intent=new Intent(TopicAboutMyActivity.this,MainActivity.class);
				intent.putExtra(MainActivity.TOPIC_OPERATE_TYPE, MainActivity.TOPIC_ABOUTMY_TYPE_PUSH);
				startActivity(intent);
				finish();
			}else{
				finish();
			}
		}
	}
	
	private void initIntentData() {
		type = getIntent().getStringExtra(TOPIC_ABOUTMY_TYPE);	
		operateType = getIntent().getStringExtra(TOPIC_OPERATE_TYPE);
		if(operateType==null){
			operateType="noPush";
		}
	}

	private void initLayout() {
		tvMyQuestion=(TextView) findViewById(R.id.tvMyQuestion);
		tvMyAnswer=(TextView) findViewById(R.id.tvMyAnswer);
		vpContent=(ViewPager) findViewById(R.id.vpContent);
	}

	private void initListener() {
		findViewById(R.id.ivClose).setOnClickListener(this);
		tvMyQuestion.setOnClickListener(this);
		tvMyAnswer.setOnClickListener(this);
		vpContent.setOnPageChangeListener(this);
	}
	
	/**
	 * Any exception while embedding the pages becomes a load-error toast shown for 1000 ms instead
	 * of a crash.
	 */
	private void initData() {
		try {
			loadData();
		} catch (Exception e) {
			ToastUtil.show(getApplicationContext(), R.string.info_loaddata_error, 1000);
		}
	}
	
	/**
	 * Each child activity is started under a fixed id ("A", "B") and its decor view becomes a
	 * page, so page 0 is the question list and page 1 the answer list, matching the positions
	 * handled in onPageSelected.
	 */
	private void loadData() {
		lisView =new ArrayList<View>();		
		
		Intent intentMyQuestion = new Intent(this, MyQuestionListActivity.class);
		Intent intentMyAnswer = new Intent(this, MyAnswersListActivity.class);
		
		lisView.add(manager.startActivity("A",intentMyQuestion).getDecorView());
		lisView.add(manager.startActivity("B",intentMyAnswer).getDecorView());
		
		vpContent.setAdapter(new MyPagerAdapter(lisView));
		if(type.equals(TOPIC_ABOUTMY_TYPE_MYQUESTION)){
			vpContent.setCurrentItem(0);
		}else{
			vpContent.setCurrentItem(1);
		}
		 
		// Delivers a stop to the embedded activities once their views have been handed to the
		// pager.
		manager.dispatchStop();
	}

	@Override
	protected void onDestroy() {
		// Destroys the embedded activities together with this host.
		manager.removeAllActivities();
		super.onDestroy();
	}
	
	/**
	 * Pages over a fixed list of views: instantiateItem adds the stored view to the pager and
	 * returns that same view as the page key, which is why isViewFromObject is an identity check
	 * and destroyItem removes list.get(position).
	 */
	public class MyPagerAdapter extends PagerAdapter
	{
		ArrayList<View> list = new ArrayList<View>();
		public MyPagerAdapter(ArrayList<View> list)
		{
			this.list = list;
		}
		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			ViewPager pViewPager = ((ViewPager)container);
			pViewPager.removeView(list.get(position));
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0==arg1;
		}
		
		@Override
		public int getCount()
		{
			return list.size();
		}
		
		@Override
		public Object instantiateItem(View container, int position)
		{
			ViewPager pViewPager = ((ViewPager)container);
			pViewPager.addView(list.get(position));
			return list.get(position);
		}
	}
	
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int arg0) {
		// Only positions 0 and 1 exist; a swipe reuses the same tab methods as a header tap.
		if(arg0==0){
			openXiaoHua();
		}else if(arg0==1){
			openXiaoCao();
		}
	}
	
	/**
	 * Highlights the questions tab, dims the answers tab and shows page 0; reached both from a tab
	 * tap and from onPageSelected.
	 */
	private void openXiaoHua() {
		tvMyQuestion.setTextColor(getResources().getColor(R.color.scoreinfo_button_select_textcolor));
		tvMyQuestion.setBackgroundResource(R.drawable.schoolinfo_beautiful_hua_select);
		tvMyAnswer.setTextColor(getResources().getColor(R.color.scoreinfo_button_unselect_textcolor));
		tvMyAnswer.setBackgroundResource(R.drawable.schoolinfo_beautiful_cao_unselect);
		vpContent.setCurrentItem(0);
	}
	
	/**
	 * Mirror of openXiaoHua for the answers tab and page 1.
	 */
	private void openXiaoCao() {
		tvMyQuestion.setTextColor(getResources().getColor(R.color.scoreinfo_button_unselect_textcolor));
		tvMyQuestion.setBackgroundResource(R.drawable.schoolinfo_beautiful_hua_unselect);
		tvMyAnswer.setTextColor(getResources().getColor(R.color.scoreinfo_button_select_textcolor));
		tvMyAnswer.setBackgroundResource(R.drawable.schoolinfo_beautiful_cao_select);
		vpContent.setCurrentItem(1);		
	}	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivClose:				
			onBackPressed();
			break;
		case R.id.tvMyQuestion:
			openXiaoHua();
			break;
		case R.id.tvMyAnswer:				
			openXiaoCao();
			break;
		default:
			break;
		}
	}
}
