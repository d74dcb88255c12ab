/*
 * Hosts a three-step form for filling in choices, with each step a page in a LazyViewPager. The
 * pages receive this activity and share state through its public accessors: source, location,
 * subject type and the selected Volunteer2Pager.Bean. They move between steps with changePage. A
 * dot-and-line indicator is redrawn on every page change. Area selection sends a random flag to
 * SelectAreaActivity, and only an onSelectAreaChangedEvent carrying that same flag updates the
 * chosen area.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.BaseInfo.VolunteerPagerAdapter;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.EventBusModel.onSelectAreaChangedEvent;
import com.jalsaza.universitystrategy.util.MessageToast;
import com.jalsaza.universitystrategy.widget.CustomPullToRefreshScrollView;
import com.jalsaza.universitystrategy.widget.LazyViewPager;
import com.jalsaza.universitystrategy.widget.MyAppTitle;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索型填志愿功能按钮
 * 
 */

public class ToolSearchVolunteerActivity extends mBaseActivity implements View.OnClickListener, LazyViewPager.OnPageChangeListener{
	/**
	 * Dots and connecting lines of the step indicator, one dot per page.
	 */
	private View iv_dot1, iv_dot2, iv_dot3;
	private View iv_line1, iv_line2;
	private LazyViewPager nvp_content;
	private TextView tvSelectArea;
	/**
	 * Null until a page sets them through changePage or setSubjectType.
	 */
	private String mSubjectType, mSource, mLocation;
	/**
	 * Starts at 0 and is replaced in initData by the user's default province id.
	 */
	private int selectAreaID = 0;
	/**
	 * Random double in [0,1) that marks this screen as the sender of an area-selection request.
	 */
	private double selectAreaFromFlag = 0;
	private Volunteer2Pager.Bean bean;
	private CustomPullToRefreshScrollView src_data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the base class already has these views when
		// it runs.
		setContentView(R.layout.activity_tool_searchvolunteer);
		super.onCreate(savedInstanceState);
		initLayout();
		initListener();
		initData();
		setMyAppTitle();
	}

	private void initLayout() {
		iv_dot1 = findViewById(R.id.iv_dot1);
		// The first dot is pre-selected so the indicator shows step one before any page change is
		// reported.
		iv_dot1.setSelected(true);
		iv_dot2 = findViewById(R.id.iv_dot2);
		iv_dot3 = findViewById(R.id.iv_dot3);
		
		iv_line1 = findViewById(R.id.iv_line1);
		iv_line2 = findViewById(R.id.iv_line2);
		
		nvp_content = (LazyViewPager)findViewById(R.id.nvp_content);
		// List order fixes the step indices 0, 1 and 2 that changePage and onPageSelected use.
		List viewList = new ArrayList<>();
		viewList.add(new Volunteer1Pager(this));
		viewList.add(new Volunteer2Pager(this));
		viewList.add(new Volunteer3Pager(this));
		nvp_content.setAdapter(new VolunteerPagerAdapter(viewList));
		nvp_content.setOnPageChangeListener(this);
	}

	private void initListener() {
	}

	private void initData() {
		selectAreaFromFlag = Math.random();
		// parseInt needs the stored default province id to be a decimal integer string, otherwise
		// NumberFormatException aborts onCreate.
		selectAreaID = Integer.parseInt(mUserInfo.getDefaultProvID());
	}
	
	/**
	 * Source and location are stored before switching, so the target page can read them with
	 * getSource and getLocation.
	 */
	public void changePage(int position,String source,String location){
		mSource = source;
		mLocation = location;
		nvp_content.setCurrentItem(position);
	}
	
	public void changePage(int position){
		nvp_content.setCurrentItem(position);
	}
	
	public String getSource(){
		return mSource;
	}
	
	public String getLocation(){
		return mLocation;
	}
	
	public void setSubjectType(String subjectType){
		mSubjectType = subjectType;
	}
	
	public String getSubjectType(){
		return mSubjectType;
	}
	
	/**
	 * 选中省份的事件返回
	 */
	public void onSelectAreaChangedEvent(onSelectAreaChangedEvent event) {
		// Exact double equality with the flag sent in selectArea drops null events and events
		// answering another screen's request.
		if (event != null && event.fromFlag == selectAreaFromFlag) {
			selectAreaID = event.areaID;
			// With no label view, the id is still updated but no text is shown.
			if (tvSelectArea != null) {
				tvSelectArea.setText(event.areaName);
			}
		}
	}
	
	private void setMyAppTitle() {
		MyAppTitle appTitle = (MyAppTitle)findViewById(R.id.myNewAppTitle);
        appTitle.setViewsVisible(false, true, true, false, true);
        appTitle.setAppTitle(getString(R.string.toptitle_tool_toolsearchvolunteer));
        appTitle.setTitleStyle(true, AppConstants.TITLE_STYLE, 0);
        appTitle.setLeftButton(-1, -1, "返回");
        appTitle.setOnLeftButton2ClickListener(new MyAppTitle.OnLeftButton2ClickListener(){
			@Override
			public void onLeftButton2Click(View v) {
				onBackPressed();
			}
        });
	}
	
	/**
	 * 选择地区
	 */
	private void selectArea() {
		// Uses plain startActivity, so no activity result comes back. The new area reaches
		// onSelectAreaChangedEvent only with a matching fromFlag.
		Intent intent = new Intent(this,SelectAreaActivity.class);
		intent.putExtra(IndexActivity.SELECT_AREA_SELECTID, selectAreaID);
		intent.putExtra("SELECT_AREA_FROM_LONG_FLAG", selectAreaFromFlag);
		startActivity(intent);
	}
	
	@Override
	public void onBackPressed() {
		// While the status tip is showing, back cancels loading instead of leaving: the tip hides,
		// requests are cancelled and any refresh is ended. A second press then finishes.
		if (getStatusTip().isShowing()) {
			getStatusTip().hide();
			RequestManager.cancelAll();
			if (src_data != null) {
				src_data.onRefreshComplete();
			}
		}else{
			finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.tvSearch:
				this.selectArea();
				break;
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int position) {
		if (position == 0) {
			iv_dot1.setSelected(true);
			iv_dot2.setSelected(false);
			iv_line1.setBackgroundColor(MessageToast.getColor(R.color.text_darkgrey));
			iv_line2.setBackgroundColor(MessageToast.getColor(R.color.text_darkgrey));
		} else if (position == 1) {
			iv_dot1.setSelected(true);
			iv_dot2.setSelected(true);
			iv_dot3.setSelected(false);
			iv_line1.setBackgroundColor(Color.BLACK);
			iv_line2.setBackgroundColor(MessageToast.getColor(R.color.text_darkgrey));
		} else {
			iv_dot2.setSelected(true);
			iv_dot3.setSelected(true);
			iv_line1.setBackgroundColor(Color.BLACK);
			iv_line2.setBackgroundColor(Color.BLACK);
		}
	}
	
	/**
	 * Holds the Bean chosen on one page so other pages can read it; null until set.
	 */
	public void setSelectBean(Volunteer2Pager.Bean bean){
		this.bean = bean;
	}
	
	 public Volunteer2Pager.Bean getSelectBean(){
		 return bean;
	 }
}
